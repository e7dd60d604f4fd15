// Stand-in for Cappuccino (com.metova:cappuccino, not served): a named busy/idle flag that
// Espresso tests wait on.
package com.metova.cappuccino;

public class CappuccinoResourceWatcher {

    private final String name;
    private volatile boolean idle = true;

    CappuccinoResourceWatcher(String name) {
        this.name = name;
    }

    public void busy() {
        idle = false;
    }

    public void idle() {
        idle = true;
    }

    public boolean isIdle() {
        return idle;
    }

    public String getName() {
        return name;
    }
}
