package com.jalteren.android.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Drives activities as a user and the system would: follows started activities, answers permission dialogs, clicks. */
public final class Launcher {
    private Launcher() {}

    private static ShadowActivity.PermissionsRequest answered;

    /** What the system dialog answers to a permission request. */
    public static boolean grantPermissions = true;

    /** The launcher intent of the package, or the named activity (".x.Y" is relative to the package), with extras. */
    public static Intent intent(Context app, String name, String extras) {
        Intent intent;
        if (name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            if (name.startsWith(".")) name = app.getPackageName() + name;
            intent = new Intent().setClassName(app, name);
        }
        for (String pair : extras.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return intent;
    }

    /** Starts the intent's activity and follows the activities it hands on to, until one stays. */
    public static Activity start(Intent intent) throws Exception {
        Activity activity = launch(intent);
        for (int hops = 0; hops < 10; hops++) {
            answerPermissionRequest(activity);
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next == null || next.getComponent() == null) break;
            shadowOf(activity).getNextStartedActivity();
            activity = launch(next);
        }
        return activity;
    }

    /** Clicks the views with these id names, one after another, on the activity's window. */
    public static void click(Activity activity, String... idNames) {
        for (String name : idNames) {
            int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
            View view = activity.getWindow().getDecorView().findViewById(id);
            if (view == null) throw new AssertionError("no view #" + name + " on " + activity.getClass().getSimpleName());
            view.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Answers the last permission request of the activity as the system dialog would. */
    public static void answerPermissionRequest(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) return;
        answered = request;
        List<String> asked = new ArrayList<>(Arrays.asList(request.requestedPermissions));
        int[] results = new int[asked.size()];
        if (grantPermissions) {
            shadowOf(activity.getApplication()).grantPermissions(asked.toArray(new String[0]));
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
