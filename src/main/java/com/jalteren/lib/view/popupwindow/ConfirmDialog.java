package com.jalteren.lib.view.popupwindow;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jalteren.lib.R;

/**
 * Two-button confirmation. OK reports true and Cancel reports false. Closing by back press or
 * outside touch reports nothing.
 */
public class ConfirmDialog implements View.OnClickListener, DialogInterface.OnCancelListener {

    private Dialog dialog;
    final Context context;
    private OnConfirmActionListener listener;

    private TextView title;
    private TextView message;

    /**
     * Constructor
     * @param context
     *       Context - expected to be an activity.
     */
    public ConfirmDialog(Context context) {
        this.context = context;
    }

    /**
     * Shows the dialog and sets the "header" and "body" text.
     * @param listener - Callback
     * @param titleResourceId
     * @param messageResourceId
     */
    public void showPopUp(OnConfirmActionListener listener, int titleResourceId, int messageResourceId) {

        // title and message are bound by the one-argument overload, so text can only be set after
        // it returns.
        showPopUp(listener);

        title.setText(titleResourceId);
        message.setText(messageResourceId);
    }

    /**
     * Shows the dialog and sets only "body" text. "Header" is not updated
     * @param listener
     * @param messageResourceId
     */
    public void showPopUp(OnConfirmActionListener listener, int messageResourceId) {

        showPopUp(listener);
        message.setText(messageResourceId);
    }

    /**
     * Shows the dialog and sets only "body" text. "Header" is not updated
     * @param listener
     * @param message - "body" String
     */
    public void showPopUp(OnConfirmActionListener listener, String message) {

        showPopUp(listener);
        this.message.setText(message);
    }

    /**
     * Base overload that the others call first. title and message stay null until this runs, so
     * setTitleText and setMessageText throw NullPointerException before the first show.
     */
    public void showPopUp(OnConfirmActionListener listener) {

        dialog = new Dialog(context, R.style.Theme_Dialog_Jalteren);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_confirm_action);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(this);

        dialog.show();

        dialog.findViewById(R.id.button_ok).setOnClickListener(this);
        dialog.findViewById(R.id.button_cancel).setOnClickListener(this);

        this.listener = listener;

        title = (TextView)dialog.findViewById(R.id.textview_title_label);
        message = (TextView)dialog.findViewById(R.id.action_description);
    }

    public void setTitleText(String titleText) {
        title.setText(titleText);
    }

    public void setMessageText(String messageText) {
        message.setText(messageText);
    }

    // region - Events

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        // Cancel without a button press, so the listener is not called.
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
        if (id == R.id.button_ok) {
            // The listener may be null. The dialog still closes.
            if (listener != null) {
                listener.onConfirmAction(true);
            }
        } else if (id == R.id.button_cancel) {
            if (listener != null) {
                listener.onConfirmAction(false);
            }
        }

        // Runs after the callback, so the listener runs while the dialog is still showing.
        dismiss();
    }

    public interface OnConfirmActionListener {
        /**
         * Called after confirm action complete.
         *
         * @param confirmed - indicates if OK have been done.
         */
        void onConfirmAction(boolean confirmed);
    }
}
