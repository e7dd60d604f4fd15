/*
 * Routes error snackbars into whichever AppDialogFragment dialog is currently showing, and falls
 * back to the inherited activity-level display when none is. showSnackbar asks findShowingDialog,
 * which scans the host activity's fragment manager. The manager's showInView then attaches the
 * snackbar to the dialog's decor view and watches for it to detach.
 */
package app.error;

import androidx.fragment.app.Fragment;

import com.jalteren.android.app.ui.fragments.AppDialogFragment;

import app.error.snackbar.ErrorSnackbarManager;
import app.error.snackbar.SnackbarErrorPresenter;

import com.nispok.snackbar.Snackbar;

import java.util.List;

/**
 * Shows error snackbars inside the dialog that is currently showing, if there is one.
 */
public class AppDialogErrorPresenter extends SnackbarErrorPresenter {

    public AppDialogErrorPresenter(ErrorSnackbarManager manager) {
        super(manager);
    }

    @Override public void showSnackbar(Snackbar snackbar) {
        AppDialogFragment fragment = findShowingDialog();
        // Animation is turned off for the in-dialog display; a missing decor view sends the
        // snackbar down the activity-level path instead.
        if (fragment != null && fragment.getDecorView() != null) {
            ErrorSnackbarManager manager = getManager();
            snackbar.animation(false);
            manager.showInView(snackbar, fragment.getDecorView());
        } else {
            super.showSnackbar(snackbar);
        }
    }

    /**
     * Returns the first AppDialogFragment, in fragment-manager order, whose dialog exists and is
     * showing; returns null when the list is null or empty, or when no such dialog is showing.
     */
    public final AppDialogFragment findShowingDialog() {
        AppDialogFragment showingDialogFragment = null;
        List<Fragment> fragments = getHostActivity().getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof AppDialogFragment) {
                    AppDialogFragment dialogFragment = (AppDialogFragment) fragment;
                    if (dialogFragment.getDialog() != null && dialogFragment.getDialog()
                            .isShowing()) {
                        showingDialogFragment = dialogFragment;
                        break;
                    }
                }
            }
        }
        return showingDialogFragment;
    }

    /**
     * Throws ClassCastException if the manager's activity is not a androidx.appcompat.app.AppCompatActivity.
     */
    public final androidx.appcompat.app.AppCompatActivity getHostActivity() {
        return (androidx.appcompat.app.AppCompatActivity) getActivity();
    }

}
