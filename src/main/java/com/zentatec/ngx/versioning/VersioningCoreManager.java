package com.zentatec.ngx.versioning;

import com.zentatec.ngx.util.SKLogging;

public class VersioningCoreManager {

    static {
        // Loaded once when the class initializes, before any native method here can run.
        System.loadLibrary("ngnative");
    }

    /**
     * Constructor. Registers callbacks using class and method names.
     */
    public VersioningCoreManager() {
        // Native code calls back by these names, so renaming this class, its package or the two
        // private callback methods breaks the callbacks.
        setversioncallbacks("com/zentatec/ngx/versioning/VersioningCoreManager", "newversioncallback",
                "metadatacallback");
    }

    /**
     * callback method called from native code when the version file update status changed
     */
    private void newversioncallback() {
        // Called from native code; the status is read once, and that same value drives both the
        // logging and the action below.
        final SKVersioningManager instance = SKVersioningManager.getInstance();
        final int mapVersionStatus = instance.coreService.getUpdateMapVersionStatus();
        switch (mapVersionStatus) {
            // Status codes: -2 timeout, -1 nothing to update, 0 success, 1 in process; any other
            // code is only logged, at level 1.
            case -2:
                SKLogging.writeLog(SKVersioningManager.TAG, "Version file update status = -2 timeout ", (byte) 0);
                break;
            case -1:
                SKLogging.writeLog(SKVersioningManager.TAG, "Version file update status = -1 nothing to update", (byte) 0);
                break;
            case 0:
                SKLogging.writeLog(SKVersioningManager.TAG, "Version file update status = 0  success ", (byte) 0);
                break;
            case 1:
                SKLogging.writeLog(SKVersioningManager.TAG, "Version file update status = 1 in process", (byte) 0);
                break;
            default:
                SKLogging.writeLog(SKVersioningManager.TAG, "UNKNOWN version file update status", (byte) 1);
        }
        // The startup flag changes only this log and the handling of -1 below.
        if (instance.requestAtStartup) {
            SKLogging.writeLog(SKVersioningManager.TAG, "Request done at  startup ", (byte) 0);
        } else {
            SKLogging.writeLog(SKVersioningManager.TAG, "Request was NOT done at startup ", (byte) 0);
        }

        // Only -2, -1 and 0 lead to an action; 1 and unknown codes are just logged.
        switch (mapVersionStatus) {
            case -2:
                SKLogging.writeLog(SKVersioningManager.TAG, " Timeout for downloading the version file ", (byte) 0);
                VersioningNotifier notifier = instance.notifier;
                // The timeout listener runs through the notifier's messenger rather than directly
                // inside this callback.
                notifier.threadMessenger.execute(new VersioningNotifier.VersionFileDownloadTimeoutNotification(notifier));
                break;
            case -1:
                // At startup -1 is still handled as an updated version file; later it means no new
                // version.
                if (instance.requestAtStartup) {
                    // we got here on start
                    instance.handleVersionFileUpdated();
                } else {
                    SKLogging.writeLog(SKVersioningManager.TAG, " No version detected  status = -1 ", (byte) 0);
                    instance.notifier.notifyNoNewVersionDetected();
                }
                break;
            case 0:
                instance.handleVersionFileUpdated();
                break;
            default:
                // do nothing
        }
    }

    /**
     * callback method used for notification of finished metadata download
     *
     * @param errorCode status of the metadata download
     */
    private void metadatacallback(int errorCode) {
        // Called from native code; errorCode is handed on to the metadata listener through the
        // messenger.
        final SKVersioningManager instance = SKVersioningManager.getInstance();
        SKLogging.writeLog(SKVersioningManager.TAG, "Meta data callback " + errorCode, (byte) 0);
        VersioningNotifier notifier = instance.notifier;
        notifier.threadMessenger.execute(new VersioningNotifier.MetaDataDownloadFinishedNotification(notifier, errorCode));
    }

    /**
     * set up callbacks based on a class and method name
     */
    private native int setversioncallbacks(String classname, String newVersionMethodName,
                                           String metaDataMethodName);

    /**
     * Sends a request to download metadata
     *
     * @param version meta data version
     * @return true if it can be downloaded or false if not
     */
    public native boolean downloadmetadata(int version);

    /**
     * Gets the status of metadata download
     *
     * @param version meta data version
     * @return meta data download status
     */
    public native int metadatastatus(int version);

    /**
     * Deletes the given map version
     *
     * @param version map version to delete
     */
    public native void deletemapversion(int version);

    /**
     * Returns the remote map versions available for update
     *
     * @return a list of remote versions that can be updated
     */
    public native SKVersionInformation[] getremotemapversionlist();

    /**
     * Requests an update of the map to the given version
     *
     * @param version version to update to
     * @return true if version can be downloaded or false if not
     */
    public native boolean updatemapversion(int version);

    /**
     * Gets the version update status
     *
     * @return update status
     */
    public native int updatemapversionstatus();

    /**
     * Returns the local map version
     *
     * @return current local map version
     */
    public native int getlocalmapversion();

    /**
     * Returns the list of local versions
     *
     * @return a list which contains the local versions
     */
    public native int[] getlocalmapversionlist();

    /**
     * Updates to specified version
     *
     * @param version version to be set as current map version
     * @return true if the operation was successful or false if not
     */
    public native boolean updatetoversion(int version);

    /**
     * Returns third party map version
     *
     * @return third party map version
     */
    private native int getlocalmapversionthirdparty();

    /**
     * Returns third party map version list
     *
     * @return a list which contains the third party map version list
     */
    private native int[] getlocalmapversionlistthirdparty();

    /**
     * Updates third party map to specified version
     *
     * @param version version to be set as map version
     * @return true if the operation was successful or false if not
     */
    private native boolean updatetothirdpartyversion(int version);

    /**
     * Deletes third party map version
     */
    private native void deletethirdpartymapversion(int version);
}
