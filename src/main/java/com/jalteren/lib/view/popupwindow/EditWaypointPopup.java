/*
 * Extends the add-place popup with a layout that adds delete and name buttons, reported through
 * ChangeWaypointCallback. The constructor swaps viewID before any showPopUp. showPopUp(boolean)
 * runs the parent's setup first, then either wires the two extra buttons or hides them. onClick
 * handles those two ids itself and passes every other id to the parent.
 */
package com.jalteren.lib.view.popupwindow;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.jalteren.lib.R;
import com.jalteren.lib.util.AddressLocator;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;

public class EditWaypointPopup extends AddPlacePopup implements View.OnClickListener, DialogInterface.OnCancelListener {

    /**
     * Rename and delete operations interface.
     */
    public interface ChangeWaypointCallback {

        void onName();

        void onDelete();
    }

    private ChangeWaypointCallback changeCallback;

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
    public EditWaypointPopup(final Activity activity, final AddressLocator.AddressLocatorListCallback currentLocationCallback,
            final ChangeWaypointCallback changeCallback) {

        super(activity, currentLocationCallback);
        // Must be set before showPopUp so the parent's setContentView inflates the waypoint
        // layout, and that layout must also contain all the buttons the parent looks up.
        this.viewID = R.layout.dialog_edit_waypoint;
        this.changeCallback = changeCallback;
    }

    public void showPopUp(final boolean showEditModes) {
        // The parent also reports its place-edit analytics event, so each display logs two events.
        super.showPopUp();

        if (showEditModes) {

            dialog.findViewById(R.id.delete_waypoint).setOnClickListener(this);
            dialog.findViewById(R.id.name_waypoint).setOnClickListener(this);
        }
        else {

            dialog.findViewById(R.id.delete_waypoint).setVisibility(View.GONE);
            dialog.findViewById(R.id.name_waypoint).setVisibility(View.GONE);
        }
        AnalyticsAssistant.reportEvent(AnalyticsEvent.CUSTOMROUTEEDIT_EDIT_WAYPOINT);
    }

    @Override
    public void onClick(final View view) {

        int id = view.getId();
        if (id == R.id.delete_waypoint) {
            // changeCallback is called without a null check, so a popup shown with edit modes
            // needs a non-null callback.
            changeCallback.onDelete();
        } else if (id == R.id.name_waypoint) {
            changeCallback.onName();
        } else {
            super.onClick(view);
        }
        // On the super.onClick path the parent has already dismissed the dialog and nulled it, so
        // this call finds nothing left to do.
        dismiss();
    }

}
