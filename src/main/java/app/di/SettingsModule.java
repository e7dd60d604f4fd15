/*
 * Returns a new CancellableRegistry on each call; it carries no @Singleton.
 */
package app.di;

import app.util.CancellableRegistry;

public class SettingsModule {

    public CancellableRegistry provideSettings(){
        return new CancellableRegistry();
    }
}
