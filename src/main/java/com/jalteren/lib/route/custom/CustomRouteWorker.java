/*
 * Base for tasks that act on one custom route for a manager and report to a callback of type T.
 * Subclasses do the work in run.
 */
package com.jalteren.lib.route.custom;

import com.jalteren.lib.connectedservices.CsEvent;

abstract class CustomRouteWorker<T> {

    protected T callback;
    protected CustomRoute route;
    protected CustomRouteManager manager;

    abstract public void run();

    public CustomRouteWorker(CustomRouteManager manager, CustomRoute route, T callback) {
        // All three arguments are required; any null throws before fields are set.
        if (callback == null || manager == null || route == null) {
            throw new IllegalArgumentException();
        }
        this.manager = manager;
        this.route = route;
        this.callback = callback;
    }

    public interface IOnWorkerResult {
        void onComplete(CustomRoute route);

        void onError(CsEvent event);
    }
}
