/*
 * Keeps one error snackbar per presenter. showError hides the previous entity, builds a snackbar
 * through the factory's view model and hands it to showSnackbar, which subclasses override to
 * choose where it appears. hideError dismisses that snackbar only while its entity is still
 * pending.
 */
package app.error.snackbar;

import android.app.Activity;

import com.jalteren.android.app.ui.error.ErrorEntity;

import app.error.ErrorPresenter;
import app.error.ErrorViewModelFactory;

import com.nispok.snackbar.Snackbar;

/**
 * Show snackbar base on error entity
 * View model factory is set from the outside.
 * <p/>
 */
public class SnackbarErrorPresenter extends ErrorPresenter {

    public final ErrorSnackbarManager manager;

    public Snackbar snackbar;

    public ErrorEntity pendingEntity;

    public ErrorEntity lastEntity;

    public ErrorViewModelFactory viewModelFactory;

    public SnackbarErrorPresenter(ErrorSnackbarManager manager) {
        this.manager = manager;
    }

    public Activity getActivity() {
        return manager.getActivity();
    }

    public ErrorSnackbarManager getManager() {
        return manager;
    }

    @Override
    public void hideError(final ErrorEntity error) {
        // Entities are compared by identity; hiding anything other than the pending entity, or
        // hiding after it has already been cleared, does nothing.
        if (pendingEntity == null) {
            return;
        }
        if (error == pendingEntity) {
            pendingEntity = null;
            if (snackbar != null) {
                snackbar.dismiss();
            }
        }
    }

    @Override
    public void showError(final ErrorEntity error) {
        if (error == null) {
            return;
        }
        if (lastEntity != null) {
            hideError(lastEntity);
        }
        pendingEntity = error;

        // viewModelFactory must be set before the first call; the view model's result is cast to
        // Snackbar.
        snackbar = (Snackbar) viewModelFactory.createViewModel(error).createResult();
        showSnackbar(snackbar);
        lastEntity = pendingEntity;
    }

    public void showSnackbar(Snackbar snackbar) {
        manager.show(snackbar);
    }

    public void setViewModelFactory(ErrorViewModelFactory viewModelFactory) {
        this.viewModelFactory = viewModelFactory;
    }

}
