/*
 * A fragment base that keeps track of whether the host BaseActivity's snackbar is showing and
 * forwards error snackbar requests to that activity. It registers as a listener in onResume and
 * unregisters in onPause, so show and dismiss callbacks reach it only while it is resumed. On
 * resume it compares its cached flag with the activity's and replays the callback it missed. Every
 * helper returns null or 0 when the host is not a BaseActivity.
 */
package app.ui.injection;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.base.activity.BaseActivity;
import app.error.snackbar.SnackbarListener;

import jalteren.android.ui.R;

public class SnackbarAwareFragment extends Fragment implements
        SnackbarListener,
        com.nispok.snackbar.listeners.ActionClickListener {

    /**
     * Cached snackbar state, kept up to date by onSnackbarShow and onSnackbarDismiss and corrected
     * in onResume.
     */
    public boolean snackbarShown;
    /**
     * Read from a boolean resource in onCreate, so it follows the resource qualifiers of the
     * current configuration.
     */
    public boolean isPhone;

    /**
     * Passes the position to the activity's showErrorSnackbar with false as the second argument,
     * and returns null when the host is not a BaseActivity.
     */
    public com.nispok.snackbar.Snackbar getSnackbarAt(final int position) {
        com.nispok.snackbar.Snackbar snackbar = null;
        if (getActivity() instanceof BaseActivity) {
            snackbar = ((BaseActivity) getActivity()).showErrorSnackbar(position, false);
        }

        return snackbar;
    }

    public com.nispok.snackbar.Snackbar getSnackbarByIndex(int rstringId) {
        com.nispok.snackbar.Snackbar snackbar = null;
        if (getActivity() instanceof BaseActivity) {
            snackbar = ((BaseActivity) getActivity()).showErrorSnackbarResId(rstringId);
        }

        return snackbar;
    }

    public com.nispok.snackbar.Snackbar getSnackbarByTag(String text) {
        com.nispok.snackbar.Snackbar snackbar = null;
        if (getActivity() instanceof BaseActivity) {
            snackbar = ((BaseActivity) getActivity()).showErrorSnackbarText(text);
        }

        return snackbar;
    }

    /**
     * Returns the activity's getSnackbarId() value, or 0 when the host is not a BaseActivity.
     */
    public int getHeaderHeight() {
        int offset = 0;
        if (getActivity() instanceof BaseActivity) {
            offset = ((BaseActivity) getActivity()).getSnackbarId();
        }

        return offset;
    }

    public boolean isFragmentInactive() {
        // True when the fragment is detached, being removed or not resumed, so a paused fragment
        // counts as inactive.
        return isDetached() || isRemoving() || !isResumed();
    }

    public boolean isSnackbarShown() {
        return snackbarShown;
    }

    @Override
    public void onActionClicked(com.nispok.snackbar.Snackbar snackbar) {
        // nothing
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isPhone = getResources().getBoolean(R.bool.is_phone);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering here balances the registration in onResume; snackbar changes while paused
        // are then noticed only through the check on the next resume.
        if (getActivity() instanceof BaseActivity) {
            final BaseActivity activity = (BaseActivity) getActivity();
            activity.detachListener(this);
            activity.removeSnackbarListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() instanceof BaseActivity) {
            final BaseActivity activity = (BaseActivity)getActivity();
            activity.attachListener(this);
            activity.addSnackbarListener(this);

            // Here we check to see if the state of the fragment has changed without a callback.
            if (snackbarShown != activity.isSnackbarShown()) {
                if (snackbarShown) {
                    onSnackbarDismiss(activity.getSnackbar());
                }
                else {
                    onSnackbarShow(activity.getSnackbar());
                }
            }
        }
    }

    @Override
    public void onSnackbarDismiss(final com.nispok.snackbar.Snackbar snackbar) {
        snackbarShown = false;
    }

    @Override
    public void onSnackbarShow(final com.nispok.snackbar.Snackbar snackbar) {
        snackbarShown = true;
    }
}
