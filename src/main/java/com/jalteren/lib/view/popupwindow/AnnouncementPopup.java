/*
 * Displays an announcement's title, body and two action names in a confirm-style dialog and
 * reports the user's choice through Callbacks. display builds and shows the dialog, then labels
 * the buttons from the payload's action list: index 0 goes on OK and index 1 on Cancel. OK, Cancel
 * and back-key cancellation all go through triggerActionFromDialog, which dismisses and passes the
 * matching Action to the callbacks. The action list is read once for the labels and again on each
 * tap.
 */
package com.jalteren.lib.view.popupwindow;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jalteren.lib.R;
import com.jalteren.lib.announcements.Action;
import com.jalteren.lib.announcements.Announcement;
import com.jalteren.lib.announcements.Payload;

import java.util.List;

public class AnnouncementPopup {

    /**
     * Callbacks interface to be called when user closes the dialog.
     * 
     */
    public interface Callbacks {
        void onAction(Announcement announce, Action action);
    }

    /** The action for "OK" button tap. */
    private static final int ACTION_INDEX_OPERATION = 0;

    /** The action for "Cancel" button tap. */
    private static final int ACTION_INDEX_CANCEL = 1;

    private final Context context;

    private final Callbacks callbacks;

    /**
     * The payload is read again on each tap, so the Action handed to the callbacks comes from the
     * list as it is at tap time.
     */
    private final Announcement annoucement;

    private Dialog dialog;

    private TextView buttonOK;

    private TextView buttonCancel;
    private TextView titleText;
    private TextView bodyText;

    /**
     * Constructor
     * 
     * @param context
     *        Context.
     * @param announce
     *        Announcement to display.
     * @param callbacks
     *        Action callbacks.
     */
    public AnnouncementPopup(final Context context,
                          final  Announcement announce,
                          final Callbacks callbacks) {
        this.context = context;
        this.annoucement = announce;
        this.callbacks = callbacks;
    }

   final public void display() {
        dialog = new Dialog(context, R.style.Theme_Dialog_Jalteren);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_confirm_action);
        // Outside touches leave the dialog open, but the back key still cancels it, and that is
        // handled exactly like tapping Cancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                triggerActionFromDialog(dialog, ACTION_INDEX_CANCEL);
            }
        });

        dialog.show();

        buttonOK = (TextView)dialog.findViewById(R.id.button_ok);
        buttonCancel = (TextView)dialog.findViewById(R.id.button_cancel);
        titleText = (TextView)dialog.findViewById(R.id.textview_title_label);
        bodyText = (TextView)dialog.findViewById(R.id.action_description);


        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                triggerActionFromDialog(dialog, ACTION_INDEX_OPERATION);
            }

        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                triggerActionFromDialog(dialog, ACTION_INDEX_CANCEL);
            }

        });

        Payload payload = annoucement.getPayload();

        List<Action> actions = payload.getActions();
        // display needs a non-null action list with at least two entries: for example, a
        // one-element list makes get(1) throw, even though triggerActionFromDialog itself accepts
        // a null or empty list.
        buttonOK.setText(actions.get(ACTION_INDEX_OPERATION).getName());
        buttonCancel.setText(actions.get(ACTION_INDEX_CANCEL).getName());
        titleText.setText(payload.getTitle());
        bodyText.setText(payload.getBody());
    }

    private final void triggerActionFromDialog(final DialogInterface dialog,
            final int actionIndex) {
        final List<Action> actions = this.annoucement.getPayload().getActions();
        // With no actions the dialog just closes and the callbacks are never called, so the caller
        // gets no answer for that announcement.
        if (actions == null || actions.isEmpty()) {
            dialog.dismiss();
        } else {
            final Action action = this.annoucement.getPayload().getActions()
                    .get(actionIndex);
            // Dismisses before calling back, so the callback runs with the dialog already closed;
            // if callbacks is null, the choice is dropped.
            dialog.dismiss();
            if (this.callbacks != null) {
                this.callbacks.onAction(this.annoucement, action);
            }
        }
    }

    /**
     * There is no null check, so this may only be called after display has created the dialog.
     */
    public void dismiss() {
        dialog.dismiss();
    }
}
