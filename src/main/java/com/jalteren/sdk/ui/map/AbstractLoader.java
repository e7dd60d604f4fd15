package com.jalteren.sdk.ui.map;

import android.content.Context;

import androidx.loader.content.Loader;

import com.google.maps.android.geometry.Bounds;
import com.jalteren.sdk.ui.util.NetworkTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Loader of the map items inside a bounding box (x is longitude, y is latitude). Subclasses start
 * their request in onForceLoad through {@link #executeTask(NetworkTask)} and deliver the items, or
 * null on failure.
 */
public abstract class AbstractLoader<TItem, TManager> extends Loader<List<TItem>> {

    public final Logger logger = LoggerFactory.getLogger(getClass());
    public final TManager manager;
    public final ExecutorService executor;
    /** The box to load; set by the overlay before the first load. */
    public Bounds bounds;
    /** The running request, cleared when its result arrives. */
    public NetworkTask pendingRequest;

    public AbstractLoader(Context context, TManager manager, ExecutorService executor) {
        super(context);
        this.manager = manager;
        this.executor = executor;
    }

    public void setBoundingBox(Bounds bounds) {
        this.bounds = bounds;
    }

    /** Loading needs a box. */
    public boolean canLoad() {
        return bounds != null;
    }

    /** Cancels the running request and runs the given one on the executor. */
    public void executeTask(NetworkTask task) {
        cancelRequest();
        pendingRequest = task;
        executor.execute(task);
    }

    public void cancelRequest() {
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
    }

    @Override
    public void onStartLoading() {
        forceLoad();
    }

    @Override
    public void onStopLoading() {
        cancelRequest();
    }

    @Override
    public void onForceLoad() {
        cancelRequest();
    }

    @Override
    public void onReset() {
        cancelRequest();
    }
}
