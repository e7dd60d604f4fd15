/*
 * Wires the views of a places fragment's layout into the fragment's fields and routes clicks on
 * the add-place view to the fragment's onAddPlaceClick handler. The constructor does every lookup
 * at once, and Utils fails if any required id is missing from source. unbind reverses the work: it
 * nulls those fields and detaches the click listener.
 */
package com.jalteren.android.app.ui.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalteren.android.app.ui.view.PlacesEmptyView;
import com.jalteren.android.app.ui.view.RecyclerViewSwipeRefreshLayout;

import jalteren.android.ui.R;

/**
 * PlacesFragment_ViewBinding generation class
 */
public class PlacesFragment_ViewBinding implements Unbinder {

    /**
     * Fragment being bound. unbind sets it to null, which is how a second unbind call is detected.
     */
    public PlacesFragment target;

    /**
     * Kept apart from the fragment's addPlaceButton field so that unbind can still remove the
     * click listener after the fragment's reference has been cleared.
     */
    public View addPlaceView;
    
    public PlacesFragment_ViewBinding(final PlacesFragment target, View source) {
        this.target = target;
        
        target.progressBar = Utils.findRequiredView(source, R.id.loading_progress, "field 'progressBar'");
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.swipeToRefresh = Utils.findRequiredViewAsType(source, R.id.recycler_view_container, "field 'swipeToRefresh'", RecyclerViewSwipeRefreshLayout.class);
        target.emptyViewContainer = Utils.findRequiredViewAsType(source, R.id.empty_view_container, "field 'emptyViewContainer'", SwipeRefreshLayout.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", PlacesEmptyView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.add_place, "field 'addPlaceButton' and method 'onAddPlaceClick'");
        target.addPlaceButton = view;
        addPlaceView = view;
        // The debouncing listener filters out near-simultaneous repeat clicks, so one tap runs
        // onAddPlaceClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAddPlaceClick();
            }
        });
    }

    @Override
    public void unbind() {
        PlacesFragment target = this.target;
        // Calling unbind twice throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        
        target.progressBar = null;
        target.recyclerView = null;
        target.swipeToRefresh = null;
        target.emptyViewContainer = null;
        target.emptyView = null;
        target.addPlaceButton = null;

        // The listener is detached through this binding's own reference, because
        // target.addPlaceButton was nulled just above.
        addPlaceView.setOnClickListener(null);
        addPlaceView = null;
    }
}
