package com.jalteren.sdk.mobilestats;

import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.config.MobileStatsConfig;

/**
 * Factory class for {@link StatsListener}.
 */
public class StatsListenerProvider {

    public StatsListener statsListener;

    /**
     * Get StatsListener instance. It creates new instance if there isn't already created one.
     *
     * @return Existing or new StatsListener instance.
     */
    public StatsListener getStatsListener() {
        // Builds one StatsCollector lazily, wrapping a phone-state listener and a timer that share
        // one MobileStatsConfig. Later calls return the same instance.
        if (this.statsListener == null) {
            MobileStatsConfig mobileStatsConfig = JalterenCore.getConfiguration().getMobileStatsConfig();
            StatsListener[] statsListeners = {
                    new PhoneStateMonitor(),
                    new TimerStatsListener(mobileStatsConfig)};
            if (this.statsListener == null) {
                this.statsListener = new StatsCollector(mobileStatsConfig, statsListeners);
            }
        }

        return this.statsListener;
    }
}
