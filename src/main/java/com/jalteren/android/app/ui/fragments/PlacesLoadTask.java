package com.jalteren.android.app.ui.fragments;

import java.util.List;

/**
 * Runs on the load thread. It fills the adapter and then posts the UI update to the fragment's
 * handler, or only releases the idling count if the view is gone.
 */
public class PlacesLoadTask implements Runnable {
    public final PlacesFragment fragment;
    public final List list;

    @Override
    public void run() {
        fragment.placesAdapter.setLocations(list);
        fragment.handlePdaSource(list);
        if (fragment.recyclerView == null || fragment.recyclerView.getHandler() == null) {
            fragment.idlingResource.decrement("places_fragment");
        } else {
            fragment.handler.post(new PlacesResultPoster(this));
        }
    }

    public PlacesLoadTask(PlacesFragment fragment, List list) {
        this.fragment = fragment;
        this.list = list;
    }
}
