package com.zentatec.ngx.versioning;

/**
 * Notifies the map versioning listener that the version file download timed out.
 */
public class VersioningNotifier$4 implements Runnable {

    public VersioningNotifier notifier;

    public VersioningNotifier$4(VersioningNotifier versioningNotifier) {
        notifier = versioningNotifier;
    }

    @Override
    public void run() {
        // Runs for status -2 in newversioncallback; the listener is read at run time.
        notifier.mapVersioningListener.onVersionFileDownloadTimeout();
    }


}
