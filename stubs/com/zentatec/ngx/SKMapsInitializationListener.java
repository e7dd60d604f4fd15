// Stand-in for the Zentatec map engine's SKMapsInitializationListener (engine API not served).
package com.zentatec.ngx;

/**
 * Told on the main thread how SKMaps.initializeSKMaps ended.
 */
public interface SKMapsInitializationListener {

    void onLibraryInitialized(boolean successful);

    void onLibraryAlreadyInitialized();
}
