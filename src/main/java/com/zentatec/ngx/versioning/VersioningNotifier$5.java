package com.zentatec.ngx.versioning;

/**
 * Notifies the metadata listener that the metadata download finished.
 */
public class VersioningNotifier$5 implements Runnable {

    public int version;
    public VersioningNotifier notifier;

    public VersioningNotifier$5(VersioningNotifier versioningNotifier, int version) {
        notifier = versioningNotifier;
        this.version = version;
    }

    @Override
    public void run() {
        // The value passed on is the errorCode from metadatacallback, even though the field is
        // named version.
        notifier.metaDataListener.onMetaDataDownloadFinished(version);
    }
}
