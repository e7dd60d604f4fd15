package app.base.error;

import com.jalteren.android.app.ui.error.ErrorEntity;

import app.error.ErrorPresenter;
import app.error.ErrorTypeHolder;

/**
 * Keeps the one error currently shown and passes show and hide requests to the presenter.
 */
public class ErrorHandler {
    public final ErrorPresenter presenter;

    public ErrorEntity currentError;

    public ErrorHandler(ErrorPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Shows the error; the presenter replaces the one shown before.
     */
    public void showError(ErrorEntity error) {
        currentError = error;
        presenter.showError(error);
    }

    /**
     * Hides the shown error only when it is of the given type.
     */
    public void dismissError(ErrorTypeHolder holder) {
        if (currentError != null && currentError.getType() == holder.getErrorType()) {
            clear();
        }
    }

    public void clear() {
        if (currentError != null) {
            presenter.hideError(currentError);
            currentError = null;
        }
    }
}
