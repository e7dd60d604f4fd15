/*
 * Holds when the config was last fetched, in epoch milliseconds; zero until stamped.
 */
package com.jalteren.lib.appconfig;

public class AppConfig {
    
    private long lastUpdatedTime = 0;
    
    public long getLastUpatedTime() {
        return lastUpdatedTime;
    }
    
    public void setLastUpdateTime() {
        lastUpdatedTime = System.currentTimeMillis();
    }
    
}
