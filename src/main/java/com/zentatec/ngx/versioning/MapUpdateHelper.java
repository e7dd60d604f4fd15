package com.zentatec.ngx.versioning;

import com.zentatec.ngx.util.SKLogging;

import java.util.List;

/**
 * Sets the current map version, choosing it from a list of remote versions.
 */
public class MapUpdateHelper {

    /**
     * logging tag
     */
    public static final String TAG = "MapUpdateHelper";

    /**
     * Delegate. Provides the data that is required for updating the map.
     */
    public VersioningCoreService coreService;


    /**
     * Constructor with {@link com.zentatec.ngx.versioning.VersioningCoreService} parameter
     *
     * @param coreService -- the delegate used for accessing required data
     */
    public MapUpdateHelper(VersioningCoreService coreService) {
        this.coreService = coreService;

    }


    /**
     * Updates the map to the requested version, or to the first remote version
     * if the requested one is not in the list
     *
     * @param requestedMapVersion -- the map version number requested for the update
     * @param remoteVersionList   -- the list of available remote versions
     * @return true is the version was set or false otherwise
     */
    public final boolean updateToRequestedVersion(int requestedMapVersion, List<SKVersionInformation> remoteVersionList) {
        // A null or empty list attempts nothing and returns false.
        if (remoteVersionList != null && !remoteVersionList.isEmpty()) {
            SKVersionInformation mapInfo = null;
            //getting the map from the list
            for (SKVersionInformation versionInfo : remoteVersionList) {
                // The first entry with a matching number wins; later duplicates are ignored.
                if (versionInfo.getVersionNumber() == requestedMapVersion) {
                    mapInfo = versionInfo;
                    break;
                }
            }
            boolean isVersionSet = false;
            // When the requested version is absent, the first list entry is used instead, so the
            // result reports whether that version was set.
            if (mapInfo == null) {
                isVersionSet = coreService.updateToVersion(remoteVersionList
                        .get(0).getVersionNumber());
                SKLogging.writeLog(TAG, " Map was not updated to requested remote version  = " + requestedMapVersion +
                        " because it is not a valid map version", (byte) 0);
                SKLogging.writeLog(TAG, " Map was updated to latest remote version  = " + remoteVersionList
                        .get(0).getVersionNumber() + " mapVersionSet =" + isVersionSet, (byte) 0);
            } else {
                isVersionSet = coreService.updateToVersion(mapInfo.getVersionNumber());
                SKLogging.writeLog(TAG, " Map was updated to requested remote version  = " + requestedMapVersion + " mapVersionSet=" + isVersionSet,
                        (byte) 0);
            }
            // True only if updateToVersion accepted the chosen version.
            return isVersionSet;
        }
        return false;
    }
}
