// Stand-in for the Zentatec map engine's SKMapsInitSettings (engine API not served): the storage paths the engine
// is initialized with.
package com.zentatec.ngx;

public class SKMapsInitSettings {

    public String mapResourcesPath;
    public String preinstalledMapsPath;

    public void setMapResourcesPath(String mapResourcesPath) {
        this.mapResourcesPath = mapResourcesPath;
    }

    public String getMapResourcesPath() {
        return mapResourcesPath;
    }

    public void setPreinstalledMapsPath(String preinstalledMapsPath) {
        this.preinstalledMapsPath = preinstalledMapsPath;
    }
}
