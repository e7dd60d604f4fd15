// Stand-in for the Zentatec map engine's VersioningCoreService (engine API not served): the map version data the
// versioning classes use; VersioningCoreWrapper implements it over the native VersioningCoreManager.
package com.zentatec.ngx.versioning;

import java.util.List;

public interface VersioningCoreService {

    boolean downloadMetadata(int version);

    int metadataStatus(int version);

    void deleteMapVersion(int version);

    List<SKVersionInformation> getRemoteMapVersionList();

    boolean updateMapVersion(int version);

    int getUpdateMapVersionStatus();

    int getLocalMapVersion();

    int[] getLocalMapVersionList();

    boolean updateToVersion(int version);
}
