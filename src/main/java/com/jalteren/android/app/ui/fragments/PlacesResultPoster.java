/*
 * Runs on the fragment's handler after the load task: it clears the route caches, updates the list
 * or empty state with the loaded list, then lowers the idling count.
 */
package com.jalteren.android.app.ui.fragments;

public class PlacesResultPoster implements Runnable {
    public final PlacesLoadTask loadTask;

    @Override
    public void run() {
        loadTask.fragment.routesManager.clearCaches();
        loadTask.fragment.updateEmptyState(loadTask.list);
        loadTask.fragment.idlingResource.decrement("places_fragment");
    }

    public PlacesResultPoster(PlacesLoadTask loadTask) {
        this.loadTask = loadTask;
    }
}
