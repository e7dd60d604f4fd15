package com.jalteren.android.app.ui.error;

import app.error.ErrorType;

/**
 * An error posted on the event bus. Presenters compare entities by identity, so each post is a
 * new instance; the view model to show is chosen from its type.
 */
public class ErrorEntity {
    public final ErrorType type;

    public ErrorEntity(ErrorType type) {
        this.type = type;
    }

    public ErrorType getType() {
        return type;
    }
}
