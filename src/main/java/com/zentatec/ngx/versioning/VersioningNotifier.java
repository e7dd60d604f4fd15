package com.zentatec.ngx.versioning;

import com.zentatec.ngx.util.thread.ThreadMessenger;
import com.zentatec.ngx.versioning.listeners.SKMapVersioningListener;
import com.zentatec.ngx.versioning.listeners.SKMetaDataListener;

/**
 * Delivers versioning events through the ThreadMessenger and never calls listeners directly.
 */
public class VersioningNotifier {

    /**
     * Meta data listener member variable.
     */
    public SKMetaDataListener metaDataListener = new SKMetaDataListener.EMPTY();

    /**
     * Map versioning listener member variable.
     */
    public SKMapVersioningListener mapVersioningListener = new SKMapVersioningListener
            .EMPTY();


    /**
     * Thread messenger member variable.
     */
    public ThreadMessenger threadMessenger;

    /**
     * Constructor.
     *
     * @param messenger the messenger the notifications are executed on
     */
    public VersioningNotifier(ThreadMessenger messenger) {
        // Both listeners start as EMPTY implementations, so notifying before one is registered
        // needs no null check.
        this.threadMessenger = messenger;
    }

    /**
     * Notifies the listener that a new version was detected.
     *
     * @param versionNumber -- the new version number.
     */
    public final void notifyNewVersionDetected(final int versionNumber) {
        // versionNumber is final so the runnable can still use it when it runs later.
        threadMessenger.execute(new Runnable() {
            @Override
            public void run() {
                // The listener field is read when the runnable runs, so a listener set after
                // posting still gets the event.
                mapVersioningListener.onNewVersionDetected(versionNumber);
            }
        });
    }

    /**
     * Notifies the listener that a map version was set.
     *
     * @param versionNumber the version that was set
     */
    public final void notifyMapVersionSet(final int versionNumber) {
        threadMessenger.execute(new Runnable() {
            @Override
            public void run() {
                mapVersioningListener.onMapVersionSet(versionNumber);
            }
        });
    }

    /**
     * Notifies the listener that no new version is detected.
     */
    public final void notifyNoNewVersionDetected() {
        threadMessenger.execute(new Runnable() {
            @Override
            public void run() {
                mapVersioningListener.onNoNewVersionDetected();
            }
        });
    }

    /**
     * Notifies the map versioning listener that the version file download timed out.
     */
    public static class VersionFileDownloadTimeoutNotification implements Runnable {

        public VersioningNotifier notifier;

        public VersionFileDownloadTimeoutNotification(VersioningNotifier versioningNotifier) {
            notifier = versioningNotifier;
        }

        @Override
        public void run() {
            // Runs for status -2 in newversioncallback; the listener is read at run time.
            notifier.mapVersioningListener.onVersionFileDownloadTimeout();
        }


    }

    /**
     * Notifies the metadata listener that the metadata download finished.
     */
    public static class MetaDataDownloadFinishedNotification implements Runnable {

        public int version;
        public VersioningNotifier notifier;

        public MetaDataDownloadFinishedNotification(VersioningNotifier versioningNotifier, int version) {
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
}
