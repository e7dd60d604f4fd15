package com.jalteren.lib.view.popupwindow;

import android.app.Activity;
import android.view.View;

import com.jalteren.lib.R;
import com.jalteren.lib.util.AddressLocator;

/**
 * Popup for editing a waypoint for the map screen. Basically, it's the same as
 * regular EditWaypointPopup, but the 'Choose On Map' button is not included.
 * 
 */
public class EditWaypointOnMapPopup extends EditWaypointPopup {

    /**
     * Constructor
     * 
     * @param activity
     *            Parent activity for this dialog.
     * @param currentLocationCallback
     *            Current location callback.
     * @param changeCallback
     *            Rename/delete operations callbacks.
     */
    public EditWaypointOnMapPopup(final Activity activity, final AddressLocator.AddressLocatorListCallback currentLocationCallback,
            final EditWaypointPopup.ChangeWaypointCallback changeCallback) {

        super(activity, currentLocationCallback, changeCallback);
    }

    @Override
    public void showPopUp(final boolean showEditModes) {
        // The parent has already wired a click listener on choose_on_map_button. Hiding the button
        // afterwards makes it untappable.
        super.showPopUp(showEditModes);

        // dialog is set by super.showPopUp. The waypoint layout must contain this id.
        this.dialog.findViewById(R.id.choose_on_map_button).setVisibility(View.GONE);
    }

}
