package app.di;

import android.content.Context;

/**
 * Gives out the application Context.
 */
public interface AppContextProvider {
    Context getContext();
}
