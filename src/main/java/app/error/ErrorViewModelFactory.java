/*
 * Builds the view model for an error; the snackbar version may return null.
 */
package app.error;

import com.jalteren.android.app.ui.error.ErrorEntity;

public interface ErrorViewModelFactory {

    ErrorViewModel createViewModel(ErrorEntity entity);

}
