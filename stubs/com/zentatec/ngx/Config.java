// Stand-in for the Zentatec map engine's build Config (engine not served). The stand-in engine has no map data
// server, so no map chunks URL or version file is configured.
package com.zentatec.ngx;

public class Config {

    /**
     * Name of the map version file on the map data server; none here.
     */
    public static final String VERSION_FILE_NAME = "";

    /**
     * Base URL of the map chunks server; none here.
     */
    public static final String MAP_CHUNKS_URL = "";
}
