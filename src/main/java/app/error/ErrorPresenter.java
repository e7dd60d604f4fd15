package app.error;

import com.jalteren.android.app.ui.error.ErrorEntity;

/**
 * Base class for presenting UI for the error
 * <p/>
 */
public abstract class ErrorPresenter<TViewModelFactory extends ErrorViewModelFactory, TViewModel extends ErrorViewModel> {

    /**
     * SnackbarErrorPresenter ignores this unless error is the very instance it last showed.
     */
    public abstract void hideError(ErrorEntity error);

    public abstract void showError(ErrorEntity error);
}
