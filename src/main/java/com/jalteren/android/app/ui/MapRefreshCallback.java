package com.jalteren.android.app.ui;

/**
 * Implemented by screens whose map content can be reloaded on the user's request.
 */
public interface MapRefreshCallback {
    void onMapRefreshRequested();
}
