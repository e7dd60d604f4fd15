// Stand-in for the Zentatec map engine's SKVersionInformation (engine API not served): one map version, as the
// native versioning core lists them.
package com.zentatec.ngx.versioning;

public class SKVersionInformation {

    public int versionNumber;

    public int getVersionNumber() {
        return versionNumber;
    }
}
