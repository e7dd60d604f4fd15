/*
 * Adapts the native VersioningCoreManager to the VersioningCoreService interface, passing each
 * call straight through under camel-case names. Only the two list getters change a result: they
 * turn a null native array into an empty result, so callers never receive null from them.
 */
package com.zentatec.ngx.versioning;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VersioningCoreWrapper implements VersioningCoreService {

    /**
     * VersioningCoreManager member variable.
     */
    public VersioningCoreManager manager;

    /**
     * Constructor.
     *
     * @param manager the native versioning manager
     */
    public VersioningCoreWrapper(VersioningCoreManager manager) {
        this.manager = manager;
    }

    @Override
    public final boolean downloadMetadata(int version) {
        return manager.downloadmetadata(version);
    }

    @Override
    public final int metadataStatus(int version) {
        return manager.metadatastatus(version);
    }

    @Override
    public final void deleteMapVersion(int version) {
        manager.deletemapversion(version);
    }

    @Override
    public final List<SKVersionInformation> getRemoteMapVersionList() {
        SKVersionInformation[] versionInfoArray = manager.getremotemapversionlist();
        List<SKVersionInformation> versionList = new ArrayList<SKVersionInformation>();
        // A null native array yields an empty ArrayList. Copying into an ArrayList also lets
        // callers add or remove entries, which a bare Arrays.asList view would refuse.
        if (versionInfoArray != null) {
            versionList.addAll(Arrays.asList(versionInfoArray));
        }
        return versionList;
    }

    @Override
    public final boolean updateMapVersion(int version) {
        return manager.updatemapversion(version);
    }

    @Override
    public final int getUpdateMapVersionStatus() {
        return manager.updatemapversionstatus();
    }

    @Override
    public final int getLocalMapVersion() {
        return manager.getlocalmapversion();
    }

    @Override
    public final int[] getLocalMapVersionList() {
        int[] versionList = manager.getlocalmapversionlist();
        // Keeps the return non-null, e.g. a null native list becomes an array of length 0.
        return versionList == null ? new int[0] : versionList;
    }

    @Override
    public final boolean updateToVersion(int version) {
        return manager.updatetoversion(version);
    }
}
