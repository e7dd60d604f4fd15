// Stand-in for Cappuccino (com.metova:cappuccino, not served): keeps one resource watcher per
// name, for Espresso tests to wait on.
package com.metova.cappuccino;

import java.util.HashMap;
import java.util.Map;

public class Cappuccino {

    private static final Map<String, CappuccinoResourceWatcher> WATCHERS = new HashMap<String, CappuccinoResourceWatcher>();

    public static synchronized CappuccinoResourceWatcher newIdlingResourceWatcher(String name) {
        CappuccinoResourceWatcher watcher = new CappuccinoResourceWatcher(name);
        WATCHERS.put(name, watcher);
        return watcher;
    }

    public static synchronized CappuccinoResourceWatcher getResourceWatcher(String name) {
        return WATCHERS.get(name);
    }
}
