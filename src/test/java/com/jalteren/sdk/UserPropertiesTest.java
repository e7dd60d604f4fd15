package com.jalteren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.jalteren.sdk.model.UserProperties;
import com.jalteren.sdk.stats.StatEntry;
import com.jalteren.sdk.stats.triggers.Trigger;
import com.jalteren.sdk.utils.UserPreferences;
import java.util.Date;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class UserPropertiesTest extends SdkTestBase {
    /** A property saved for the user comes back on the next read. */
    @Test
    public void savedPropertyIsRead() {
        UserPropertyManager ups = JalterenCore.getUserPropertyManager();
        UserProperties props = new UserProperties();
        props.putAppProperty("units", "metric");
        Outcome<Boolean> saved = new Outcome<>();
        ups.saveUserProperties(new UserPropertyManager.SaveUserPropertiesOptions(props),
                saved.as(UserPropertyManager.ISaveUserPropertiesListener.class));
        assertTrue(saved.result());

        Outcome<UserProperties> read = new Outcome<>();
        ups.getUserProperties(new UserPropertyManager.GetUserPropertiesOptions(), read.as(UserPropertyManager.IGetUserPropertiesListener.class));
        assertEquals("metric", read.result().getAllAppProperties().get("units"));
    }

    /** A stats entry cached while the cache's upload waits for the server stays for the next upload; the uploaded one goes. */
    @Test
    public void statsCachedDuringAnUploadStay() throws Exception {
        awaitToken();
        // the device id that the classic app's registration stores
        UserPreferences.setDeviceId("device-1");
        Object uploader = ReflectionHelpers.callConstructor(Class.forName("com.jalteren.sdk.stats.StatsUploadController"),
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
        Object cache = ReflectionHelpers.getField(uploader, "cacheController");
        StatEntry sent = new StatEntry(new Trigger(Trigger.TriggerType.TIME), new Date(1700000000000L));
        StatEntry later = new StatEntry(new Trigger(Trigger.TriggerType.TIME), new Date(1700000060000L));
        ReflectionHelpers.callInstanceMethod(cache, "cacheEntry", ClassParameter.from(StatEntry.class, sent));
        ReflectionHelpers.callInstanceMethod(uploader, "onUploadTriggered");
        ReflectionHelpers.callInstanceMethod(cache, "cacheEntry", ClassParameter.from(StatEntry.class, later));

        await(() -> ReflectionHelpers.<List<?>>callInstanceMethod(cache, "getCachedEntries").size() != 2);
        List<?> left = ReflectionHelpers.callInstanceMethod(cache, "getCachedEntries");
        assertEquals(1, left.size());
        assertEquals(later.getCompositeKey(), ((StatEntry) left.get(0)).getCompositeKey());
    }
}
