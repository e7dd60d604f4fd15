package com.jalteren.sdk;

import static org.junit.Assert.assertTrue;

import com.jalteren.sdk.config.NetworkingConfig;
import com.jalteren.sdk.config.NotificationConfig;
import com.jalteren.sdk.config.SdkConfigSyncTask;
import org.junit.Test;

public class SdkConfigTest extends SdkTestBase {
    /** The sync task fetches the remote SDK configuration; the notification switch it carries (off) takes effect. */
    @Test
    public void syncAppliesRemoteConfig() {
        NotificationConfig notifications = JalterenCore.getConfiguration().getNotificationConfig();
        assertTrue(notifications.isNotificationParkingEventEnabled());
        new SdkConfigSyncTask(JalterenCore.getContext()).sync();
        await(() -> !notifications.isNotificationParkingEventEnabled());
    }

    /** The other sections' values take effect too: the server's request timeout (30 s) replaces the default 10 s. */
    @Test
    public void syncAppliesOtherSections() {
        NetworkingConfig networking = JalterenCore.getConfiguration().getNetworkingConfig();
        new SdkConfigSyncTask(JalterenCore.getContext()).sync();
        await(() -> networking.getRequestTimeout() == 30000);
    }
}
