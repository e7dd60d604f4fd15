// Stand-in for the Zentatec map engine's NewVersionHelper (engine API not served): holds the parts that handle a
// new map version. Only DefaultVersioningFactory builds it, and nothing in the app asks it for an update.
package com.zentatec.ngx.versioning;

public class NewVersionHelper {

    public MapUpdateHelper mapUpdateHelper;
    public VersioningCoreService coreService;
    public VersioningNotifier notifier;

    public NewVersionHelper(MapUpdateHelper mapUpdateHelper, VersioningCoreService coreService, VersioningNotifier notifier) {
        this.mapUpdateHelper = mapUpdateHelper;
        this.coreService = coreService;
        this.notifier = notifier;
    }
}
