package com.jalteren.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalteren.sdk.model.UserProperties;
import org.junit.Test;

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
}
