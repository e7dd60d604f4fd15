package com.jalteren.android.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app on the host, as a user would: mvn -q test -Dtest=LaunchApp
 * [-Dactivity=.ui.activities.SearchActivity] [-Dextras=key=value;key2=value2] [-Dqualifiers=w411dp-h891dp-xxhdpi]
 * The Application and the launcher activity come from AndroidManifest.xml. Prints the view tree, saves a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        String qualifiers = System.getProperty("qualifiers", "");
        if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = Launcher.intent(app, System.getProperty("activity", ""), System.getProperty("extras", ""));
        Activity activity = Launcher.start(intent);
        print(app, activity);
    }

    static void print(Application app, Activity activity) throws Exception {
        System.out.println("application: " + app.getClass().getName());
        System.out.println("activity:    " + activity.getClass().getName());
        dump(activity.getWindow().getDecorView(), "");
        File png = Screenshots.save(activity, "launch-" + activity.getClass().getSimpleName());
        System.out.println("screenshot:  " + png.getAbsolutePath());
    }

    static void dump(View v, String indent) {
        StringBuilder s = new StringBuilder(indent).append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            try {
                s.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (Resources.NotFoundException e) {
                s.append(" #0x").append(Integer.toHexString(v.getId()));
            }
        }
        s.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
                .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        if (v.getVisibility() != View.VISIBLE) s.append(" visibility=").append(v.getVisibility());
        if (v instanceof TextView) s.append(" \"").append(((TextView) v).getText()).append('"');
        System.out.println(s);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
