/*
 * Creates, shows and dismisses Android dialogs from static methods, so callers pass only a
 * Context, an integer kind and optional listeners and texts. showDialog maps the kind to a private
 * builder and keeps the built dialog both in a per-kind static field and in activeDialog. It then
 * dismisses whatever activeDialog held before showing the new dialog. The CsReason methods build a
 * title and message from a CsStatus.CsReason and follow the same dismiss-then-show path, so
 * dismissDialog() closes the latest dialog, while dismissDialog(int) closes a dialog by kind
 * through its own field.
 */
package com.jalteren.lib.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.text.TextUtils;

import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.view.JalterenProgressDialog;

public final class DialogHelper {
    
    /**
     * Kind ids accepted by showDialog and dismissDialog(int); any other value makes showDialog do
     * nothing and dismissDialog(int) ignore the call.
     */
    public static final int DIALOG_NO_NETWORK = 0;
    public static final int DIALOG_LOADING = 1;
    public static final int DIALOG_2_BTN = 2;
    public static final int DIALOG_BETA_EXPIRED = 3;
    public static final int DIALOG_1_BTN = 4;
    public static final int DIALOG_HEAD_UNIT_CONNECTED = 5;
    public static final int DIALOG_2_BTN_CUSTOM = 6;
    public static final int MODAL_2_BTN_DIALOG = 7;

    /**
     * Per-kind references used by dismissDialog(int); each is overwritten when showDialog builds
     * that kind and set to null when that kind is dismissed. DIALOG_2_BTN and DIALOG_2_BTN_CUSTOM
     * share dialog2Btn, and DIALOG_HEAD_UNIT_CONNECTED and MODAL_2_BTN_DIALOG have no field, so
     * only dismissDialog() reaches them.
     */
    private static Dialog noNetworkDialog = null;
    private static Dialog betaExpiredDialog = null;
    private static Dialog loadingDialog = null;
    private static Dialog dialog2Btn = null;
    private static Dialog dialog1Btn = null;
    /**
     * Most recently shown dialog from any show path, or null after dismissDialog() or a failed
     * show; it may be the same object as one of the per-kind fields.
     */
    private static Dialog activeDialog = null;
    
    /**
     * Shows a dialog with message OK button.
     *
     */
    public static void showMessageDialog(Context ctxt, final String strMessage) {
        // A null Context or a null or empty message returns without showing anything.
        if (ctxt == null || TextUtils.isEmpty(strMessage)) {
            return;
        }
        
        // Closes a spinner through its own field, because the later dismissDialog() inside
        // showDialog reaches only activeDialog, which may by now hold a different dialog.
        dismissDialog(DIALOG_LOADING);
        // With a null listener the OK button has no handler, yet clicking it still closes the
        // dialog, as AlertDialog buttons do.
        showDialog(ctxt, DIALOG_1_BTN, null, strMessage);
    }

    /**
     * The shorter overloads funnel into the seven-argument showDialog with null button texts and
     * cancel listener; those nulls matter only for DIALOG_2_BTN_CUSTOM and MODAL_2_BTN_DIALOG,
     * whose buttons take their labels from them.
     */
    public static void showDialog(Context c, int id, DialogInterface.OnClickListener onOkButtonListener, String customMsg)
    {
        showDialog(c, id, onOkButtonListener, null, null, null, customMsg);
    }
    
    public static void showDialog(Context c, int id, DialogInterface.OnClickListener onOkButtonListener)
    {
        showDialog(c, id, onOkButtonListener, null);
    }
    
    /**
     * Suits kinds that need neither a listener nor a message, such as DIALOG_LOADING.
     */
    public static void showDialog(Context c, int id)
    {
        showDialog(c, id, null, null);
    }
    
    /**
     * Builds the dialog for id, records it and shows it; arguments a kind does not use are
     * ignored, e.g. customMsg for DIALOG_LOADING. The chained assignments store the dialog in its
     * per-kind field as well as in result.
     */
    public static void showDialog(Context c, int id, DialogInterface.OnClickListener onOkButtonListener, String okButtonText, DialogInterface.OnClickListener onCancelListener, String cancelButtonText, String customMsg)
    {
        Dialog result = null;
        switch (id)
        {
        case DIALOG_NO_NETWORK:
            result = noNetworkDialog = createNoNetworkCriticalDialog(c, onOkButtonListener);
            break;
        case DIALOG_LOADING:
            result = loadingDialog = createProgressDialog(c);
            break;
        case DIALOG_2_BTN:
            result = dialog2Btn = create2BtnDialog(c, onOkButtonListener, customMsg);
            break;
        case DIALOG_BETA_EXPIRED:
            result = betaExpiredDialog = createBetaExpiredDialog(c, onOkButtonListener);
            break;
        case DIALOG_1_BTN:
            result = dialog1Btn = create1BtnDialog(c, onOkButtonListener, customMsg);
            break;
        case DIALOG_HEAD_UNIT_CONNECTED:
            result = createFirstHeadUnitConnection(c, onOkButtonListener);
            break;
        case DIALOG_2_BTN_CUSTOM:
            result = dialog2Btn = create2BtnDialog(c,onOkButtonListener, okButtonText, onCancelListener, cancelButtonText, customMsg);
            break;
        case MODAL_2_BTN_DIALOG:
            result = createModalTwoButtonDialog(c,onOkButtonListener, okButtonText, onCancelListener, cancelButtonText, customMsg);
            break;
        }
        
        // Only a recognized id yields a dialog; an unknown id leaves activeDialog and the dialog
        // on screen untouched.
        if(result != null)
        {
            // The previous dialog is closed only after the new one is built; its per-kind field is
            // not cleared here, so dismissDialog(int) may later call dismiss on it again.
            dismissDialog();
            activeDialog = result;
            // show() can throw when the Context can no longer host a window; the failure is logged
            // and activeDialog cleared, but the per-kind field still holds the unshown dialog.
            try{
                result.show();
            }
            catch (Exception ex) {
                JalterenDebug.LogE("Failed to show dialog. Looks like context is no longer valid");
                activeDialog = null;
            }
        }
    }

    /**
     * Closes whatever activeDialog holds, whichever path showed it; a dismiss failure is only
     * logged, and the finally block clears activeDialog even then, so a second call does nothing.
     */
    public static void dismissDialog() {
        if (activeDialog != null) {
            try {
                activeDialog.dismiss();
            } catch (Exception ex) {
                JalterenDebug.LogE("Failed to dismiss dialog. Looks like context is no longer valid");
            } finally {
                activeDialog = null;
            }
        }
    }
    
    /**
     * Unlike dismissDialog(), an exception from dismiss propagates here, except for DIALOG_LOADING,
     * which logs it and still clears loadingDialog. activeDialog is left set,
     * so a later dismissDialog() calls dismiss on the same dialog again.
     */
    public static void dismissDialog(int id)
    {
        switch (id)
        {
        case DIALOG_NO_NETWORK:
            if (noNetworkDialog != null)
            {
                noNetworkDialog.dismiss();
                noNetworkDialog = null;
            }
            break;
        case DIALOG_LOADING:
            if (loadingDialog != null)
            {
                try {
                    loadingDialog.dismiss();
                } catch (Exception ex) {
                    JalterenDebug.LogE("Failed to dismiss dialog. Looks like context is no longer valid");
                } finally {
                    loadingDialog = null;
                }
            }
            break;
        // Both two-button kinds share dialog2Btn, so either id closes whichever of them was shown
        // last.
        case DIALOG_2_BTN:
        case DIALOG_2_BTN_CUSTOM:
            if (dialog2Btn != null)
            {
                dialog2Btn.dismiss();
                dialog2Btn = null;
            }
            break;
        case DIALOG_BETA_EXPIRED:
            if (betaExpiredDialog != null)
            {
                betaExpiredDialog.dismiss();
                betaExpiredDialog = null;
            }
            break;
        case DIALOG_1_BTN:
            if (dialog1Btn != null)
            {
                dialog1Btn.dismiss();
                dialog1Btn = null;
            }
            break;
        }
    }
    
    /**
     * Returned as a plain Dialog; showDialog stores it in loadingDialog.
     */
    private static Dialog createProgressDialog(Context c) {
        return new JalterenProgressDialog(c);        
    }
    
    /**
     * Not cancelable, so the neutral OK button is the only way to close it; a null onOk is
     * replaced by a listener that just dismisses.
     */
    private static Dialog createFirstHeadUnitConnection(Context c, DialogInterface.OnClickListener onOk)
    {
        final String message = c.getString(R.string.first_time_connected_head_unit_message);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(c);
        alertDialog.setMessage(message);
        // Resource id 0 sets no icon.
        alertDialog.setIcon(0);
        alertDialog.setCancelable(false);
        

        OnClickListener listener = (onOk == null) ? new OnClickListener() {                  
            @Override
            public void onClick(DialogInterface dialog, int which) {                
                dialog.dismiss();                
            }
        } : onOk;
        
        alertDialog.setNeutralButton(c.getString(R.string.button_text_ok), listener);
                
        return alertDialog.create();
    }
    
    /**
     * Being public, it also lets a caller obtain the dialog without showing it, in which case
     * neither noNetworkDialog nor activeDialog refers to it; setCancelable(false) keeps it open
     * until OK is pressed.
     */
    public static Dialog createNoNetworkCriticalDialog(Context c, DialogInterface.OnClickListener onOk) {
        final String title = c.getString(R.string.error_network_unavailable_title);
        final String message = c.getString(R.string.error_network_unavailable);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(c);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setIcon(0);
        alertDialog.setCancelable(false);
        alertDialog.setNeutralButton(c.getString(R.string.button_text_ok), onOk);
        return alertDialog.create();
    }
    
    /**
     * OK and Cancel labels come from resources; Cancel has no listener, so it only closes the
     * dialog. The dialog stays cancelable, so the back key closes it without calling onOk.
     */
    private static Dialog create2BtnDialog(Context c, DialogInterface.OnClickListener onOk, String customMsg)
    {
        return new AlertDialog.Builder(c)
            .setMessage(customMsg)
            .setPositiveButton(c.getString(R.string.button_text_ok), onOk)
            .setNegativeButton(c.getString(R.string.button_text_cancel), null)
            .create();
    }
    
    /**
     * Labels come from the caller; AlertDialog shows a button only when it has text, so a null
     * label leaves that button out.
     */
    private static Dialog create2BtnDialog(Context c, DialogInterface.OnClickListener onOkListener, String okButtonText, DialogInterface.OnClickListener onCancelListener, String cancelButtonText, String customMsg)
    {
        return new AlertDialog.Builder(c)
            .setMessage(customMsg)
            .setPositiveButton(okButtonText, onOkListener)
            .setNegativeButton(cancelButtonText, onCancelListener)
            .create();      
    }
    
    /**
     * Same as the custom two-button dialog except setCancelable(false), so neither the back key
     * nor a touch outside closes it; only a button does.
     */
    private static Dialog createModalTwoButtonDialog(Context c, DialogInterface.OnClickListener onOkListener, String okButtonText, DialogInterface.OnClickListener onCancelListener, String cancelButtonText, String customMsg)
    {
        return new AlertDialog.Builder(c)
        .setMessage(customMsg)
        .setPositiveButton(okButtonText, onOkListener)
        .setNegativeButton(cancelButtonText, onCancelListener)
        .setCancelable(false)
        .create();      
    }
    
    /**
     * Single positive OK button; it is cancelable, so the back key closes it without calling onOk.
     */
    private static Dialog create1BtnDialog(Context c, DialogInterface.OnClickListener onOk, String customMsg)
    {
        return new AlertDialog.Builder(c)
            .setMessage(customMsg)
            .setPositiveButton(c.getString(R.string.button_text_ok), onOk)
            .create();        
    }
    
    /**
     * Same shape as the no-network dialog with beta-expired texts; since it cannot be cancelled,
     * the OK button is the only way out.
     */
    private static Dialog createBetaExpiredDialog(Context c, DialogInterface.OnClickListener onOk) {
        final String title = c.getString(R.string.beta_expired_title);
        final String message = c.getString(R.string.beta_expired_message);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(c);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setIcon(0);
        alertDialog.setCancelable(false);
        alertDialog.setNeutralButton(c.getString(R.string.button_text_ok), onOk);
        return alertDialog.create();
    }
    
    /**
     * Resolves both texts before showing, so a reason without a case still gets fallback texts.
     * customUnknownMessage is a string resource id, or zero or below for the default.
     */
    private static final void createDialogForCsReason(
            final Context context,
            DialogInterface.OnClickListener listener,
            final CsStatus.CsReason reason,
            final int customUnknownMessage) {
        final String title = resolveTitleForCsReason(context, reason);
        final String message = resolveMessageForCsReason(context, reason, customUnknownMessage);
        final String okText = context.getString(R.string.button_text_ok);
        showAlertDialog(context, listener, title, message, okText);
    }

    /**
     * -1 means no custom message; resolveMessageForCsReason treats any value of zero or below the
     * same way.
     */
    public static final void showDialogForCsReason(
            final Context context,
            final CsStatus.CsReason reason
    ) {
        showDialogForCsReason(context, null, reason, -1);
    }

    public static final void showDialogForCsReason(
            final Context context,
            final CsStatus.CsReason reason,
            final int customUnknownMessage
    ) {
        showDialogForCsReason(context, null, reason, customUnknownMessage);
    }

    /**
     * Single-button dialog with a title; the previous activeDialog is closed before this one is
     * built, and the new one replaces it. No per-kind field is set, so dismissDialog(int) cannot
     * close it, and it stays cancelable by the back key.
     */
    public static final void showAlertDialog(final Context context,
            DialogInterface.OnClickListener listener,
            final String title,
            final String message,
            final String okText) {
        if (listener == null) {
            listener = new OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            };
        }

        // Dismiss current dialog
        dismissDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(okText, listener);
        activeDialog = builder.create();

        try{
            activeDialog.show();
        }
        catch (Exception ex) {
            JalterenDebug.LogE("Failed to show dialog. Looks like context is no longer valid");
            activeDialog = null;
        }
    }
    
    /**
     * Shows a dialog to the user based on the CS reason.
     * @param context Context to use within the parent activity.
     */
    public static final void showDialogForCsReason(
            final Context context,
            final String okButtonText,
            final DialogInterface.OnClickListener okListener,
            final String cancelButtonText,
            final DialogInterface.OnClickListener cancelListener,
            final CsStatus.CsReason reason
            ) {

        // This variant accepts no custom message, so NetworkError and Unknown always get their
        // default texts.
        final String title = resolveTitleForCsReason(context, reason);
        final String message = resolveMessageForCsReason(context, reason, -1);

        // Dismiss current dialog
        dismissDialog();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(okButtonText, okListener);
        builder.setNegativeButton(cancelButtonText, cancelListener);
        // Not cancelable, so the user must pick a button; a button with a null listener still
        // closes the dialog on click.
        builder.setCancelable(false);
        activeDialog = builder.create();

        try{
            activeDialog.show();
        }
        catch (Exception ex) {
            JalterenDebug.LogE("Failed to show dialog. Looks like context is no longer valid");
            activeDialog = null;
        }
    }

    /**
     * Shows a dialog to the user based on the CS reason.
     * @param context Context to use within the parent activity.
     * @param listener Click listener to use, or null for default.
     */
    public static final void showDialogForCsReason(
            final Context context,
            DialogInterface.OnClickListener listener,
            final CsStatus.CsReason reason,
            final int customUnknownMessage) {
        
        if (listener == null) {
            listener = new OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            };
        }

        createDialogForCsReason(context, listener, reason, customUnknownMessage);
    }

    /**
     * customErrorMessage is a string resource id used only for NetworkError and Unknown, and only
     * when above zero. With -1 or 0, NetworkError yields csreason_network_error_mesage and Unknown
     * yields csreason_server_unavailable_message; with a positive id, both return that string.
     * reason must be non-null, since switching on a null enum throws NullPointerException.
     */
    public static final String resolveMessageForCsReason(
            final Context context,
            final CsStatus.CsReason reason,
            final int customErrorMessage
    ) {
        String message = null;
        switch (reason) {
            case BadTokenId:
                message = context.getString(R.string.csreason_badtoken_message);
                break;
            case LocationNameInUse:
                message = context.getString(R.string.csreason_location_name_in_use_message);
                break;
            case DisplayNameTooLong:
                message = context.getString(R.string.csreason_display_name_too_long_message);
                break;
            case DisplayNameInvalid:
                message = context.getString(R.string.csreason_display_name_invalid_message);
                break;
            case NetworkError:
                message = context.getString(
                        customErrorMessage <= 0 ?
                                R.string.csreason_network_error_mesage :
                                customErrorMessage);
                break;
            case UserAuthenticationFailed:
            case InvalidPassword:
                message = context.getString(R.string.csreason_invalid_password);
                break;
            case EmailAlreadyInUse:
                message = context.getString(R.string.existing_user_notification);
                break;
            case UnknownServiceError:
                message = context.getString(R.string.csreason_server_unavailable_message);
                break;
        case Unknown:
            message = context.getString(customErrorMessage <= 0 ? R.string.csreason_server_unavailable_message :customErrorMessage);
            break;
            // Reasons without a case, UnroutableWaypoint among them, log a warning and get the
            // generic unknown message, even though the title method has a case for
            // UnroutableWaypoint.
            default:
                JalterenDebug.LogW("Unknown type of CS reason. Unable to resolve dialog message: " + reason);
                message = context.getString(R.string.csreason_unknown_message);
        }

        return message;
    }

    /**
     * Same non-null requirement on reason as the message method; UnknownServiceError and Unknown
     * share the server-unavailable title.
     */
    public static final String resolveTitleForCsReason(
            final Context context,
            final CsStatus.CsReason reason)  {
        String title = null;
        switch (reason) {
            case BadTokenId:
                title = context.getString(R.string.csreason_badtoken_title);
                break;
            case LocationNameInUse:
                title = context.getString(R.string.csreason_location_name_in_use_title);
                break;
            case DisplayNameTooLong:
                title = context.getString(R.string.csreason_display_name_too_long_title);
                break;
            case DisplayNameInvalid:
                title = context.getString(R.string.csreason_display_name_invalid_title);
                break;
            case NetworkError:
                title = context.getString(R.string.csreason_network_error_title);
                break;
            case UserAuthenticationFailed:
            case InvalidPassword:
                title = context.getString(R.string.csreason_invalid_password_title);
                break;
            case UnknownServiceError:
                title = context.getString(R.string.csreason_server_unavailable_title);
                break;
        case Unknown:
            title = context.getString(R.string.csreason_server_unavailable_title);
            break;
        case UnroutableWaypoint:
            title = context.getString(R.string.csreason_unroutable_waypoint);
            break;
            default:
                JalterenDebug.LogW("Unknown type of CS reason. Unable to resolve dialog title: " + reason);
                // The fallback title appends, in parentheses, the value
                // CsStatus.getStatusIdByReason returns; a value of 42, for example, gives the
                // unknown title followed by " (42)", so unmapped reasons can be told apart.
                title = context.getString(R.string.csreason_unknown_title) + " (" + CsStatus.getStatusIdByReason(reason) + ")";
        }

        return title;
    }    
}
