package com.zentatec.ngx.versioning;

import android.os.Handler;
import android.os.Looper;

import com.zentatec.ngx.util.thread.HandlerWrapper;
import com.zentatec.ngx.util.thread.ThreadMessenger;

public class DefaultVersioningFactory implements VersioningFactory {

    /**
     * VersioningCoreService member variable.
     */
    public VersioningCoreService coreService;

    /**
     * VersioningNotifier member variable.
     */
    public VersioningNotifier notifier;

    public ThreadMessenger messenger;

    /**
     * NewVersionHelper member variable.
     */
    public NewVersionHelper versionHelper;

    /**
     * Default constructor.
     */
    public DefaultVersioningFactory() {
        // Creating VersioningCoreManager loads the native library and registers its callbacks, so
        // this constructor does native setup.
        this.coreService = new VersioningCoreWrapper(new VersioningCoreManager());
        // Notifications are posted to the main looper, so listeners are called on the UI thread.
        messenger = new HandlerWrapper(new Handler(Looper.getMainLooper()));
        this.notifier = new VersioningNotifier(messenger);
        // The helper and MapUpdateHelper share this one core service, so all versioning calls
        // reach the same native manager.
        this.versionHelper = new NewVersionHelper(new MapUpdateHelper(coreService), coreService, notifier);
    }

    /**
     * Provides the versioning core service used for accessing all required data.
     *
     * @return the versioning core service.
     * @see com.zentatec.ngx.versioning.DefaultVersioningFactory#coreService
     */
    @Override
    public final VersioningCoreService getCoreService() {
        return coreService;
    }

    @Override
    public final NewVersionHelper getVersionHelper() {
        return versionHelper;

    }

    @Override
    public final VersioningNotifier getNotifier() {
        return notifier;
    }
}
