/*
 * Shows a titleless, cancelable dialog that offers several ways to pick a place. Each button
 * either starts a current-address lookup or starts an activity for a result on the parent
 * activity. showPopUp builds the dialog from viewID, shows it, then wires the buttons to onClick,
 * and every tap ends in dismiss. The dialog field is the shared state: dismiss nulls it, so
 * isShowing then reports false and a later showPopUp builds a fresh dialog. Subclasses change
 * viewID before showPopUp to use a different layout.
 */
package com.jalteren.lib.view.popupwindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;

import com.jalteren.lib.ActivityRequest;
import com.jalteren.lib.R;
import com.jalteren.lib.activity.AddressSearchActivity;
import com.jalteren.lib.activity.ChooseOnMapActivity;
import com.jalteren.lib.activity.ContactListActivity;
import com.jalteren.lib.activity.SearchActivity;
import com.jalteren.lib.util.AddressLocator;
import com.jalteren.lib.util.DialogHelper;
import com.jalteren.lib.util.Enums;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;

public class AddPlacePopup implements View.OnClickListener, DialogInterface.OnCancelListener {

    protected final Activity context;
    protected final AddressLocator.AddressLocatorListCallback callback;
    /**
     * Null until showPopUp runs and again after dismiss; it is protected so subclasses can reach
     * the extra views in their own layout.
     */
    protected Dialog dialog;
    /**
     * Layout resource that showPopUp inflates; a subclass must overwrite it in its constructor,
     * because once setContentView has run a change has no effect.
     */
    protected int viewID;
    
    /**
     * Add place popup with buttons.
     * 
     * @param activity
     *        Parent activity for this dialog.
     * @param currentLocationCallback
     *        Current location callback.
     */
    public AddPlacePopup(final Activity activity, final AddressLocator.AddressLocatorListCallback currentLocationCallback) {
        this.context = activity;
        this.callback = currentLocationCallback;
        this.viewID = R.layout.dialog_add_place;
    }
    
    public void showPopUp() {
        dialog = new Dialog(context, R.style.ThemeDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(viewID);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(this);

        dialog.show();

        // The views are looked up after show(); the layout must contain each of these five ids,
        // since Dialog.findViewById returns null for a missing id and the setOnClickListener call
        // would then throw.
        dialog.findViewById(R.id.current_location_button).setOnClickListener(this);
        dialog.findViewById(R.id.choose_from_contacts_button).setOnClickListener(this);
        dialog.findViewById(R.id.business_search_button).setOnClickListener(this);
        dialog.findViewById(R.id.choose_on_map_button).setOnClickListener(this);
        dialog.findViewById(R.id.address_text_view).setOnClickListener(this);

        AnalyticsAssistant.reportEvent(AnalyticsEvent.PLACES_EDIT_PLACE);
    }

    // region - Events

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        dismiss();
    }

    // endregion

    /**
     * Dismiss the dialog
     */
    public void dismiss() {
        // The reference is cleared only after a real dismiss, which makes a second dismiss call a
        // no-op and makes isShowing return false.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public boolean isShowing() {
        return (dialog != null) ? dialog.isShowing() : false;
    }

    @Override
    public void onClick(final View view) {
        int id = view.getId();
        if (id == R.id.current_location_button) {
            DialogHelper.showDialog(context, 1);

            // The lookup runs on the application context, and its result goes to the callback
            // passed to the constructor, not back to this popup.
            new AddressLocator(context.getApplicationContext(), callback).getCurrentAddress();

            AnalyticsAssistant.reportEvent(AnalyticsEvent.PLACEEDIT_LOCATION);
        } else if (id == R.id.choose_from_contacts_button) {
            final Intent intent = new Intent(context, ContactListActivity.class);
            // The display mode is passed as the enum's ordinal, so the receiving activity must map
            // the int back using the same enum order.
            intent.putExtra("jalteren_contact_display_mode", Enums.ContactDisplayMode.Address.ordinal());
            // All four activity branches use REQUEST_ADD_LOCATION, so the parent activity gets the
            // chosen place under one request code whichever source the user picked.
            context.startActivityForResult(intent, ActivityRequest.RequestCode.REQUEST_ADD_LOCATION.code());

        }  else if (id == R.id.business_search_button) {
            AnalyticsAssistant.reportEvent(AnalyticsEvent.BUSINESSSEARCH_SEARCH);

            final Intent intent = new Intent(context, SearchActivity.class);
            context.startActivityForResult(intent, ActivityRequest.RequestCode.REQUEST_ADD_LOCATION.code());
        } else if (id == R.id.choose_on_map_button) {
            AnalyticsAssistant.reportEvent(AnalyticsEvent.PLACEEDIT_ONMAP);

            final Intent intent = new Intent(context, ChooseOnMapActivity.class);
            context.startActivityForResult(intent, ActivityRequest.RequestCode.REQUEST_ADD_LOCATION.code());
        } else if (id == R.id.address_text_view) {
            AnalyticsAssistant.reportEvent(AnalyticsEvent.PLACEEDIT_ADDRESS);

            final Intent intent = new Intent(context, AddressSearchActivity.class);
            context.startActivityForResult(intent, ActivityRequest.RequestCode.REQUEST_ADD_LOCATION.code());
        }

        // Runs after every tap, including ids not matched above, so the popup closes as soon as
        // any wired view is touched while the started activity or lookup carries on by itself.
        dismiss();
    }
}
