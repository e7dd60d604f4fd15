/*
 * Checks Android runtime permissions and runs requests through a headless fragment. The fragment
 * may show a rationale dialog, asks the system, and may send the user to the app's settings
 * screen. It then posts a PermissionResult to an injected Listener and removes itself. The static
 * helpers only read grant state, and requestIfNeeded adds the fragment only when something is
 * missing. The fragment keeps all of its state in its arguments bundle: the request code, the
 * permissions, the Rationale, and flags recording whether the rationale was shown and whether the
 * system advised one at creation.
 */
package app.permission;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jalteren.android.app.permissions.Rationale;

import app.di.AppComponentHolder;
import app.model.Listener;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.inject.Inject;

public abstract class PermissionHelper {

    public static final String[] CONTACTS_PERMISSIONS = new String[]{Manifest.permission.READ_CONTACTS};
    public static final String[] ACCOUNTS_PERMISSIONS = new String[]{Manifest.permission.GET_ACCOUNTS};

    /**
     * Above API 28 this returns the background location permission; otherwise it returns an empty
     * array, so hasBackgroundLocationPermission reports true on older versions because
     * hasPermissions loops zero times.
     */
    public static String[] backgroundLocationPermissions() {
        if (Build.VERSION.SDK_INT > 28) {
            return new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        } else {
            return new String[0];
        }
    }

    /**
     * Stops at the first permission not granted. Any checker result other than PERMISSION_GRANTED,
     * including an app-op denial, counts as missing, and an empty array yields true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String p : permissions) {
            if (androidx.core.content.PermissionChecker.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasLocationPermissions(Context ctx) {
        return hasPermissions(ctx, locationPermissions());
    }

    public static boolean hasBackgroundLocationPermission(Context ctx) {
        return hasPermissions(ctx, backgroundLocationPermissions());
    }

    /**
     * True means the caller should wait for a PermissionResult. It is also returned when an
     * earlier request fragment is still attached and this request is silently dropped.
     */
    public static boolean requestIfNeeded(androidx.appcompat.app.AppCompatActivity activity, String[] permissions, int requestCode, Rationale rationale) {
        if (!hasPermissions(activity, permissions)) {
            RequestFragment.addRequestFragment(activity, requestCode, permissions, rationale);
            return true;
        }
        return false;
    }

    public static String[] locationPermissions() {
        return new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
    }

    /**
     * Lifecycle: onCreate shows a rationale or asks the system; onRequestPermissionsResult or
     * onActivityResult builds the result, posts it, and removes the fragment. Every dialog path
     * eventually funnels into one of those two callbacks.
     */
    public static class RequestFragment extends Fragment {

        private static final String REQUEST_CODE = "request_code";
        private static final String STR_PERMISSIONS = "permissions";
        private static final String RATIONALE = "rationale";
        private static final String RATIONALE_SHOWN = "rationale_shown";
        private static final String SHOULD_SHOW_RATIONALE = "should_show_rationale";

        private static final String FRAGMENT_TAG = "permissions_request_fragment";

        /**
         * Only this code is handled in onActivityResult; any other activity result leaves the
         * fragment attached.
         */
        private static final int APP_SETTINGS_REQUEST_CODE = 4096;

        /**
         * Injected at the start of onCreate; every completion path posts the final
         * PermissionResult here.
         */
        @Inject
        public Listener dispatcher;

        public static void addRequestFragment(androidx.fragment.app.FragmentActivity activity,
                                              int requestCode,
                                              String[] permissions,
                                              Rationale rationale) {

            androidx.fragment.app.FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // At most one request runs at a time, found by tag. A second request with other
            // permissions gets no fragment and never receives a result.
            if (fragmentManager.findFragmentByTag(FRAGMENT_TAG) != null) {
                return; //fragment is already added
            }

            Bundle args = new Bundle();
            args.putInt(REQUEST_CODE, requestCode);
            args.putStringArray(STR_PERMISSIONS, permissions);
            args.putParcelable(RATIONALE, rationale);

            Fragment fragment = new RequestFragment();
            fragment.setArguments(args);

            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(fragment, FRAGMENT_TAG);
            // Allowing state loss lets the add proceed after the activity saved its state, at the
            // cost of the fragment possibly not surviving recreation.
            transaction.commitAllowingStateLoss();
        }

        /**
         * Sorts each permission by its grant value, then by whether the system would show a
         * rationale now. For example, [COARSE, FINE] with no grants becomes [DENIED, DENIED]; if
         * only COARSE still warrants a rationale, the result is rationale [COARSE], denied [FINE].
         * An empty permission array yields three empty lists.
         */
        public final PermissionResult buildResult(String[] permissions, int[] grantResults) {
            List<String> granted = new LinkedList<>();
            List<String> needRationaleAgain = new LinkedList<>();
            List<String> deny = new LinkedList<>();

            if (permissions.length == 0) {
                Toast.makeText(getContext(), "Permissions request is interrupted.", Toast.LENGTH_LONG).show(); //interrupted
            } else if (grantResults.length == 0) {
                grantResults = new int[permissions.length];
                Arrays.fill(grantResults, PackageManager.PERMISSION_DENIED); //interrupted, force process all as DENY
            }

            // Bounded by grantResults, which after the fill above matches permissions whenever
            // permissions is non-empty.
            for (int i = 0; i < grantResults.length; i++) {
                String p = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(p);
                } else if (isRationaleNeeded(p)) {
                    needRationaleAgain.add(p);
                } else {
                    deny.add(p);
                }
            }

            int requestCode = getArguments().getInt(REQUEST_CODE);

            return new PermissionResult(requestCode, granted, needRationaleAgain, deny);
        }

        /**
         * Builds the rationale dialog from the stored Rationale. The positive button either opens
         * settings (openSettings) or asks the system again. Any other button, or cancelling,
         * reports an interrupted result so the fragment still posts and removes itself.
         */
        public final void showRationale(final boolean openSettings) {
            final int requestCode = getArguments().getInt(REQUEST_CODE);
            final String[] permissions = getArguments().getStringArray(STR_PERMISSIONS);
            Rationale rationale = getArguments().getParcelable(RATIONALE);

            final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // An empty grant array marks the result as interrupted, so
                    // onRequestPermissionsResult skips its dialog and settings branches and every
                    // permission is processed as denied.
                    onRequestPermissionsResult(requestCode, permissions, new int[0]);
                }
            };

            com.afollestad.materialdialogs.MaterialDialog.Builder builder = new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity());

            builder.content(rationale.message);
            builder.positiveText(rationale.positiveText);
            builder.negativeText(rationale.negativeText);
            builder.onAny((dialog, action) -> {
                switch (action) {
                    case POSITIVE:
                        if (openSettings) {
                            openAppSettings();
                        } else {
                            requestPermissions(permissions, requestCode);
                        }
                        break;
                    default:
                        cancelListener.onCancel(dialog);
                        break;
                }
                // autoDismiss is off, so the dialog is closed here only after the chosen action
                // has started.
                dialog.dismiss();
            });
            builder.autoDismiss(false);
            builder.cancelable(rationale.cancelable);
            builder.cancelListener(cancelListener);
            if (!TextUtils.isEmpty(rationale.title)) {
                builder.title(rationale.title);
            }

            // Recording this before showing means a later denial will not bring up a second
            // rationale dialog.
            getArguments().putBoolean(RATIONALE_SHOWN, true);

            builder.show();
        }

        /**
         * The details screen reports no grant data; onActivityResult re-reads each permission when
         * the user comes back.
         */
        public final void openAppSettings() {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, APP_SETTINGS_REQUEST_CODE);
        }

        public final boolean isRationaleNeeded(String permission) {
            return shouldShowRequestPermissionRationale(permission);
        }

        /**
         * The result code is ignored because the settings screen gives no useful one; the actual
         * grant state is queried live for every stored permission.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            switch (requestCode) {
                case APP_SETTINGS_REQUEST_CODE:
                    String[] permissions = getArguments().getStringArray(STR_PERMISSIONS);
                    int[] grantsResults = new int[permissions.length];
                    for (int i = 0; i < permissions.length; i++) {
                        grantsResults[i] = androidx.core.content.PermissionChecker.checkSelfPermission(getContext(), permissions[i]);
                    }
                    PermissionResult result = buildResult(permissions, grantsResults);
                    dispatcher.post(result);
                    androidx.fragment.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.remove(this);
                    transaction.commitAllowingStateLoss();
                    break;
            }
        }

        /**
         * Injection must come first, because every path ending in a posted result uses dispatcher.
         */
        @Override
        public void onCreate(Bundle data) {
            super.onCreate(data);

            AppComponentHolder.INSTANCE.main().inject(this);

            final int requestCode = getArguments().getInt(REQUEST_CODE);
            String[] permissions = getArguments().getStringArray(STR_PERMISSIONS);
            Rationale rationale = getArguments().getParcelable(RATIONALE);

            boolean shouldShowRationale = false;
            for (String p : permissions) {
                if (isRationaleNeeded(p)) {
                    shouldShowRationale = true;
                    break;
                }
            }
            // Saved now because, after a "don't ask again" denial, the system stops advising a
            // rationale. Keeping the pre-request value lets onRequestPermissionsResult tell a
            // fresh permanent denial from one that was already permanent.
            getArguments().putBoolean(SHOULD_SHOW_RATIONALE, shouldShowRationale);

            // The rationale is shown first when the Rationale asks for its positive button, or
            // when the system advises explaining any of the permissions.
            if (rationale.showPositiveButton || shouldShowRationale) { //show up rationale immediately
                getArguments().putBoolean(RATIONALE_SHOWN, true);
                showRationale(false);
            } else {
                requestPermissions(permissions, requestCode);
            }
        }

        /**
         * Only permissions in the denied list (no rationale advised now) trigger the branches
         * below. Example: a denial with showNegativeButton and no rationale yet shown opens the
         * rationale dialog, whose positive button leads to settings. Otherwise, with
         * showPositiveButton and no rationale advised at creation, settings opens directly. In
         * every other case the result is posted and the fragment removed.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            // Empty grants come from the system cancelling the request or from the dialog's cancel
            // path.
            boolean interrupted = grantResults.length == 0;

            PermissionResult result = buildResult(permissions, grantResults);

            Rationale rationale = getArguments().getParcelable(RATIONALE);

            if (!interrupted) { //permission dialog shown
                if (!result.getDenied().isEmpty()) { //some denied
                    if (rationale.showNegativeButton) { //show dialog with explanation if it required
                        if (!getArguments().getBoolean(RATIONALE_SHOWN, false)) {
                            showRationale(true);
                            return;
                        }
                    }
                    if (rationale.showPositiveButton) { //user choose: never ask again -> show up app settings
                        if (!getArguments().getBoolean(SHOULD_SHOW_RATIONALE, false)) {
                            openAppSettings();
                            return;
                        }
                    }
                }
            }

            //all granted | interrupted | rationale shown | user choose: never ask again
            dispatcher.post(result);

            androidx.fragment.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commitAllowingStateLoss();
        }
    }
}
