package com.jalteren.android.app.ui.fragments;

import java.util.List;

/**
 * Runs on the load thread. It posts the adapter fill and then the UI update to the fragment's
 * handler, or only releases the idling count if the view is gone.
 */
public class PlacesLoadTask implements Runnable {
    public final PlacesFragment fragment;
    public final List list;

    @Override
    public void run() {
        final android.os.Handler handler = fragment.handler;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fragment.placesAdapter.setLocations(list);
                }
            });
        }
        fragment.handlePdaSource(list);
        android.view.View view = fragment.recyclerView;
        if (handler == null || view == null || view.getHandler() == null) {
            fragment.idlingResource.decrement("places_fragment");
        } else {
            handler.post(new PlacesResultPoster(this));
        }
    }

    public PlacesLoadTask(PlacesFragment fragment, List list) {
        this.fragment = fragment;
        this.list = list;
    }
}
