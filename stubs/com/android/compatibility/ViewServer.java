// Stand-in for ViewServer (the debugging server that lets Hierarchy Viewer inspect an app's
// windows; not served): no server is started, it only keeps the registered windows and which
// one has focus.
package com.android.compatibility;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class ViewServer {

    private static ViewServer server;

    private final Map<View, String> windows = new HashMap<View, String>();
    private View focusedWindow;

    private ViewServer() {
    }

    public static synchronized ViewServer get(Context context) {
        if (server == null) {
            server = new ViewServer();
        }
        return server;
    }

    public synchronized void addWindow(Activity activity) {
        windows.put(activity.getWindow().getDecorView(), activity.getTitle() + "/" + activity.getClass().getName());
    }

    public synchronized void removeWindow(Activity activity) {
        View view = activity.getWindow().getDecorView();
        windows.remove(view);
        if (focusedWindow == view) {
            focusedWindow = null;
        }
    }

    public synchronized void setFocusedWindow(Activity activity) {
        focusedWindow = activity.getWindow().getDecorView();
    }
}
