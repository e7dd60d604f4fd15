/*
 * Builds one multi-line Snackbar on the presenter's activity and configures it through setters;
 * createResult returns that same instance. Tapping the snackbar's action runs the ErrorAction
 * given to the constructor.
 */
package app.error.snackbar;

import android.app.Activity;

import com.jalteren.android.app.ui.error.ErrorEntity;

import app.error.ErrorAction;
import app.error.ErrorViewModel;

import com.nispok.snackbar.Snackbar;

public class SnackbarErrorViewModel extends
        ErrorViewModel<SnackbarErrorPresenter, Snackbar> {

    public Snackbar snackbar;

    public SnackbarErrorViewModel(ErrorEntity error,
            SnackbarErrorPresenter presenter, final ErrorAction action) {
        super(error, presenter, action);
        Activity activity = presenter.getActivity();
        snackbar = Snackbar.with(activity);
        snackbar.type(com.nispok.snackbar.enums.SnackbarType.MULTI_LINE);
        // The action is captured here, because the base class's setAction does not store it.
        snackbar.actionListener(new com.nispok.snackbar.listeners.ActionClickListener() {
            @Override
            public void onActionClicked(Snackbar snackbar) {
                action.run();
            }
        });
    }

    @Override
    public Snackbar createResult() {
        return snackbar;
    }

    public void setActionColor(int color) {
        snackbar.actionColor(color);
    }

    public void setActionTextResId(int resId) {
        snackbar.actionLabel(resId);
    }

    /**
     * true selects LENGTH_LONG and false selects LENGTH_INDEFINITE, so setDuration(false) gives a
     * snackbar with no timeout.
     */
    public void setDuration(boolean expanded) {
        snackbar.duration(expanded ? Snackbar.SnackbarDuration.LENGTH_LONG
                : Snackbar.SnackbarDuration.LENGTH_INDEFINITE);
    }

    public void setSwipeDismissible(boolean dismissible) {
        snackbar.swipeToDismiss(dismissible);
    }

    /**
     * Controls whether tapping the action also dismisses the snackbar.
     */
    public void setCancelable(boolean cancelable) {
        snackbar.dismissOnActionClicked(cancelable);
    }

    public void setTextResId(int resId) {
        snackbar.text(resId);
    }
}
