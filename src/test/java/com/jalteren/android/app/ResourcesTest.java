package com.jalteren.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The build's resource table: names and the fixed IDs that the code uses resolve under Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void fixedDrawableIdsAndGeneratedIdsResolve() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("ic_close_gray", context.getResources().getResourceEntryName(R$drawable.ic_close_gray));
        assertNotNull(context.getDrawable(R$drawable.ic_close_gray));
        assertEquals("Jalteren Traffic", context.getString(jalteren.android.ui.R.string.app_name));
        View root = LayoutInflater.from(new ContextThemeWrapper(context, jalteren.android.ui.R.style.AppTheme)).inflate(jalteren.android.ui.R.layout.burger_menu_item, null);
        assertNotNull(root.findViewById(jalteren.android.ui.R.id.title));
    }
}
