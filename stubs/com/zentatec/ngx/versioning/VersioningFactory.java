// Stand-in for the Zentatec map engine's VersioningFactory (engine API not served): builds the versioning parts;
// DefaultVersioningFactory implements it.
package com.zentatec.ngx.versioning;

public interface VersioningFactory {

    VersioningCoreService getCoreService();

    NewVersionHelper getVersionHelper();

    VersioningNotifier getNotifier();
}
