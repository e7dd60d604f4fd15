/*
 * Shows a cancelable, titleless dialog about airplane mode with a settings button and an OK
 * button. showPopUp sets the global Globals.airplaneDialogShown flag. Any button tap dismisses the
 * dialog and then sends a local broadcast with the action "clear_airplane_mode_dialog" through the
 * application context. Cancelling by back key or an outside touch only dismisses, without the
 * broadcast.
 */
package com.jalteren.lib.view.popupwindow;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;

import com.jalteren.lib.JalterenApplication;
import com.jalteren.lib.R;
import com.jalteren.lib.core.Globals;

public class AirplaneModeDialog implements View.OnClickListener, DialogInterface.OnCancelListener {

    final Context context;
    private Dialog dialog;

    public AirplaneModeDialog(Context context) {
        this.context = context;
    }

    public void showPopUp() {
        dialog = new Dialog(context, R.style.Theme_Dialog_Jalteren);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_airplane_mode);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(this);

        dialog.show();

        dialog.findViewById(R.id.button_settings).setOnClickListener(this);
        dialog.findViewById(R.id.button_ok).setOnClickListener(this);

        // Set once the dialog is on screen; nothing in this class clears it, so it stays true
        // after dismiss.
        Globals.airplaneDialogShown = true;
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
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public boolean isShowing() {
        return (dialog != null) ? dialog.isShowing() : false;
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.button_settings) {
            if (context != null) {
                // Opens the system airplane-mode settings screen; if the context is null this is
                // skipped, but the dialog still closes and the broadcast is still sent.
                context.startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));

            }
        } else if (id == R.id.button_ok) {

        }
        dismiss();

        // Sent after dismiss for both the settings and OK buttons, so receivers registered with
        // LocalBroadcastManager learn that the user closed the dialog through a button.
        Intent intent = new Intent("clear_airplane_mode_dialog");
        LocalBroadcastManager.getInstance(JalterenApplication.getAppContext()).sendBroadcast(intent);

    }
}
