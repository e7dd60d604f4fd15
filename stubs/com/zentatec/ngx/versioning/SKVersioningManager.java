// Stand-in for the Zentatec map engine's SKVersioningManager (engine not to be had). It keeps the versioning
// listener and notifier; its core service stays unset, because the only one there is (VersioningCoreWrapper over
// VersioningCoreManager, built by DefaultVersioningFactory) needs libngnative. Without it no map is installed: the
// local map version is -1.
package com.zentatec.ngx.versioning;

import android.os.Handler;
import android.os.Looper;

import com.zentatec.ngx.util.thread.HandlerWrapper;
import com.zentatec.ngx.versioning.listeners.SKMapVersioningListener;

import java.util.List;

public class SKVersioningManager {

    public static final String TAG = "SKVersioningManager";

    public static SKVersioningManager instance;

    public VersioningCoreService coreService;
    public VersioningNotifier notifier = new VersioningNotifier(new HandlerWrapper(new Handler(Looper.getMainLooper())));
    /**
     * True while the version file request made at start-up is pending.
     */
    public boolean requestAtStartup;

    public static synchronized SKVersioningManager getInstance() {
        if (instance == null) {
            instance = new SKVersioningManager();
        }
        return instance;
    }

    public void setMapVersioningListener(SKMapVersioningListener listener) {
        notifier.mapVersioningListener = listener;
    }

    public int getLocalMapVersion() {
        return coreService == null ? -1 : coreService.getLocalMapVersion();
    }

    /**
     * After a new version file: the newest remote version is announced if it is newer than the local one.
     */
    public void handleVersionFileUpdated() {
        requestAtStartup = false;
        int newest = -1;
        List<SKVersionInformation> remoteVersions = coreService.getRemoteMapVersionList();
        for (SKVersionInformation version : remoteVersions) {
            newest = Math.max(newest, version.getVersionNumber());
        }
        if (newest > coreService.getLocalMapVersion()) {
            notifier.notifyNewVersionDetected(newest);
        } else {
            notifier.notifyNoNewVersionDetected();
        }
    }
}
