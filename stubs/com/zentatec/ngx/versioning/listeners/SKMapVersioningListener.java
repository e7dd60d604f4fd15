// Stand-in for the Zentatec map engine's SKMapVersioningListener (engine API not served): map version events, with
// EMPTY, the listener that ignores them.
package com.zentatec.ngx.versioning.listeners;

public interface SKMapVersioningListener {

    void onNewVersionDetected(int newVersion);

    void onMapVersionSet(int newVersion);

    void onVersionFileDownloadTimeout();

    void onNoNewVersionDetected();

    class EMPTY implements SKMapVersioningListener {

        @Override
        public void onNewVersionDetected(int newVersion) {
        }

        @Override
        public void onMapVersionSet(int newVersion) {
        }

        @Override
        public void onVersionFileDownloadTimeout() {
        }

        @Override
        public void onNoNewVersionDetected() {
        }
    }
}
