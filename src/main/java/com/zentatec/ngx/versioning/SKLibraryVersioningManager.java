package com.zentatec.ngx.versioning;

import com.zentatec.ngx.Config;

public class SKLibraryVersioningManager {

    /**
     * Returns the SDK version
     *
     * @return the SDK version
     */
    public String getSDKVersion() {
        return "3.3.1";
    }

    /**
     * Returns the library's type
     *
     * @return the library type
     */
    public String getLibraryType() {
        return "publicSDK";
    }

    /**
     * Returns the map version file name
     *
     * @return the map version file name
     */
    public String getMapVersionFileName() {
        return Config.VERSION_FILE_NAME;
    }

    /**
     * Returns the environment type for the required version file
     *
     * @return "test", "staging" or "production"
     */
    public String getEnvironment() {
        // Checks run in order: a dev map chunks URL wins over a staging version file name, and
        // anything else is production.
        if (Config.MAP_CHUNKS_URL.contains("ng-dev")) {
            return "test";
        } else if (getMapVersionFileName().contains("staging")) {
            return "staging";
        } else {
            return "production";
        }
    }

    /**
     * Returns whether traffic is used
     *
     * @return always "false"
     */
    public String isTrafficUsed() {
        // Returned as a string, not a boolean.
        return "false";
    }
}
