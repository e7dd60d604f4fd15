/*
 * Base for error view models: holds the error entity and builds a result of type TResult. The
 * constructor passes presenter and action to setters that do nothing in this class.
 */
package app.error;

import com.jalteren.android.app.ui.error.ErrorEntity;

public abstract class ErrorViewModel<TPresenter extends ErrorPresenter, TResult> {

    public final ErrorEntity entity;

    public ErrorViewModel(ErrorEntity error, TPresenter presenter, ErrorAction action) {
        setPresenter(presenter);
        setAction(action);
        entity = error;
    }

    public void setPresenter(TPresenter presenter) {}

    public void setAction(ErrorAction action) {}

    public abstract TResult createResult();

}
