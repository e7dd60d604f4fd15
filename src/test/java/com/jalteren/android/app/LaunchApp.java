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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app on the host, as a user would: mvn -q test -Dtest=LaunchApp
 * [-Dactivity=.ui.activities.SearchActivity] [-Dextras=key=value;key2=value2] [-Dqualifiers=w411dp-h891dp-xxhdpi]
 * [-Dclicks=start,accept,accept,md_buttonDefaultPositive] [-Dgrant=false] [-Dlocation=47.6062,-122.3321|none]
 * The launcher activity comes from AndroidManifest.xml, the Application is App pointed at the stand-in server
 * (StubServerApp). The clicks (view id names, on the screen or its dialog) default to the first run: intro page,
 * the two consent pages, the location rationale; the system's permission dialog is answered with -Dgrant (granted).
 * The device's GPS reports -Dlocation (default: Seattle, where the stand-in server's traffic data is).
 * Prints the view tree of the activity that stays, saves a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StubServerApp.class)
public class LaunchApp {
    /** The first run: intro page "start", consent page 1 "next", consent page 2 "accept", the rationale's OK. */
    static final String FIRST_RUN = "start,accept,accept,md_buttonDefaultPositive";

    @Test
    public void launch() throws Exception {
        String qualifiers = System.getProperty("qualifiers", "");
        if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = Launcher.intent(app, System.getProperty("activity", ""), System.getProperty("extras", ""));
        Launcher.grantPermissions = Boolean.parseBoolean(System.getProperty("grant", "true"));
        String location = System.getProperty("location", "47.6062,-122.3321");
        Launcher.deviceLocation = location.equals("none") ? null
                : new double[] {Double.parseDouble(location.split(",")[0]), Double.parseDouble(location.split(",")[1])};
        String clicks = System.getProperty("clicks", FIRST_RUN);
        Activity activity = Launcher.run(intent, clicks.isEmpty() ? new String[0] : clicks.split(","));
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
        if (v.getTranslationX() != 0 || v.getTranslationY() != 0) s.append(" moved=").append(v.getTranslationX()).append(',').append(v.getTranslationY());
        if (v instanceof TextView) s.append(" \"").append(((TextView) v).getText()).append('"');
        System.out.println(s);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
