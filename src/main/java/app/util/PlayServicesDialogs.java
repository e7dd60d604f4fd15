/*
 * Checks Google Play services availability and returns a dialog for the user, or null when none is
 * needed. A resolvable error yields the library's error dialog tagged with request code 1171. Any
 * other error yields a custom dialog whose OK button closes the activity. handleResolutionResult
 * recognizes results that carry that request code.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zendesk.sdk.R;

import com.afollestad.materialdialogs.MaterialDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayServicesDialogs {
    public static final Logger LOG = LoggerFactory.getLogger(PlayServicesDialogs.class);

    /**
     * Returns null both when services are available and on an emulator that needs a version
     * update, so callers must check for null before showing the dialog.
     */
    public static Dialog createPlayServicesDialog(Activity context) {
        final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int status = apiAvailability.isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS) {
            LOG.warn("Play services connection error: status={}", status);
            if (apiAvailability.isUserResolvableError(status)) {
                if (EmulatorUtils.isEmulator() && status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
                    LOG.warn("Running on emulator and can't update play services");
                    return null;
                }

                // 1171 is the request code checked in handleResolutionResult
                Dialog errorDialog = apiAvailability.getErrorDialog(context,
                        status,
                        1171);
                // Made non-cancelable so a back press cannot dismiss the prompt.
                errorDialog.setCancelable(false);
                return errorDialog;
            } else {
                return createUnsupportedDialog(context);
            }
        }
        return null;
    }

    public static Dialog createUnsupportedDialog(final Activity context) {
        final MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context);
        // With autoDismiss and cancelable both off, the only way out is OK, which dismisses the
        // dialog and then finishes the activity.
        dialogBuilder.autoDismiss(false)
                .cancelable(false)
                .title(R.string.app_name)
                .content(jalteren.android.ui.R.string.gms_services_not_supported)
                .positiveText(android.R.string.ok)
                .positiveColorRes(jalteren.android.ui.R.color.text_color_accent)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        context.finish();
                    }
                });
        return dialogBuilder.build();
    }

    public static boolean handleResolutionResult(Activity context, int requestCode, int resultCode, Intent data) {
        if (requestCode == 1171) {
            // On cancel, the activity finishes and relaunches its own class in a new, cleared
            // task.
            if (resultCode == Activity.RESULT_CANCELED) {
                context.finish();
                Intent intent = new Intent(context, context.getClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
            // Returns true for this request code whatever the result, which tells the caller the
            // result was consumed.
            return true;
        }
        return false;
    }
}
