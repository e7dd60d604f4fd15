/*
 * Asks the user whether to quit and finishes the given activity only when the quit button is
 * tapped. showPopUp builds and shows a cancelable dialog and wires the cancel and quit buttons.
 * onClick dismisses first and then checks the id, while a back key or outside touch only
 * dismisses.
 */
package com.jalteren.lib.view.popupwindow;

import android.app.Dialog;
import android.content.DialogInterface;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.jalteren.lib.R;

public class QuitDialog implements View.OnClickListener, DialogInterface.OnCancelListener {

    private Dialog dialog;
    private FragmentActivity activity;

    /**
     * Constructor
     * @param activity
     *       Activity to finish on quit.
     */
    public QuitDialog(final FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the dialog to the user.
     */
    public void showPopUp() {

        dialog = new Dialog(activity, R.style.Theme_Dialog_Jalteren);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_quit);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(this);

        dialog.show();

        dialog.findViewById(R.id.button_cancel).setOnClickListener(this);
        dialog.findViewById(R.id.button_quit).setOnClickListener(this);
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
        // Goes through isShowing, so a null or already hidden dialog is left alone and the
        // reference is cleared only after a real dismiss.
        if (isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public boolean isShowing() {
        return (dialog != null) && dialog.isShowing();
    }

    @Override
    public void onClick(final View view) {

        final int id = view.getId();

        // The id was read beforehand, so dismissing first does not affect the check; the cancel
        // button needs no branch because dismissing is all it does.
        dismiss();
        if (id == R.id.button_quit) {
           this.activity.finish();
        }
    }
}
