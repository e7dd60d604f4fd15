/*
 * Base class for a map marker overlay that loads its items through a LoaderManager loader and
 * refreshes them on a timer. Subclasses supply the loader, loader id, refresh interval, loadData
 * and updateOverlay. onCreateLoader gives the new loader a request box from the fragment;
 * onLoadFinished drops results if the fragment is inactive, otherwise it posts updateOverlay to
 * the UI thread. A RefreshNotifier calls onRefreshData, which reloads with a restart, and
 * setRefreshAllowed(true) posts a runnable that forces an immediate refresh. recycle sets the
 * handler and notifier to null, so pause, resume and setRefreshAllowed must not be called after
 * it.
 */
package com.jalteren.sdk.ui.map;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.utils.CollectionUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Defines base class for marker overlays.
 */
public abstract class AbstractOverlay<TDataItem, TManager>
        implements MarkerOverlay, RefreshNotifier.OnRefreshListener,
        LoaderManager.LoaderCallbacks<List<TDataItem>>,
        OverlayFilter.IOnItemSizeRestrictionAvailable
{
    public static final Logger logger = LoggerFactory.getLogger(AbstractOverlay.class);

    /**
     * Posted by setRefreshAllowed(true); setting the last update time to 0 makes the notifier
     * treat the data as stale. It does nothing once the fragment is detached.
     */
    public final Runnable refreshRunnable;
    public final MarkerOverlayFragment fragment;

    /**
     * Passed to every loader built in onCreateLoader.
     */
    public ExecutorService executor;

    public LoaderManager loaderManager;
    public RefreshNotifier refreshNotifier;
    public Handler handler;
    public boolean enabled = true;

    /**
     * Box from the most recent onCreateLoader call, kept on the overlay as well as given to the
     * loader.
     */
    public com.google.maps.android.geometry.Bounds boundingBox;

    @SuppressWarnings("WeakerAccess") public final TManager manager;
    @SuppressWarnings("WeakerAccess") public List<TDataItem> items;
    /**
     * Stays false until the host calls setRefreshAllowed.
     */
    @SuppressWarnings("WeakerAccess") public boolean refreshAllowed = false;

    public AbstractOverlay(MarkerOverlayFragment fragment, LoaderManager loaderManager,
                              TManager overlayManager, ExecutorService executor)
    {
        this.fragment = fragment;
        this.loaderManager = loaderManager;
        this.manager = overlayManager;
        this.executor = executor;
        // getRefreshInterval is called during construction, before subclass field initializers
        // run, so overrides must not depend on subclass instance fields.
        this.refreshNotifier = new RefreshNotifier(getRefreshInterval(), this);
        // The no-argument Handler binds to the constructing thread's looper, so the overlay must
        // be created on a looper thread.
        this.handler = new Handler();
        this.refreshRunnable = new Runnable()
        {
            // Resets the last update time so the notifier refreshes right away.
            @Override
            public void run()
            {
                if (AbstractOverlay.this.fragment.isAdded())
                {
                    AbstractOverlay.this.refreshNotifier.setLastUpdateTime(0);
                    AbstractOverlay.this.refreshNotifier.resumeAutoRefresh();
                }
            }
        };
    }

    /**
     * Default hook: returns no item filter for any camera target.
     */
    @SuppressWarnings("WeakerAccess")
    public CollectionUtils.IPredicate<TDataItem> createItemFilter(LatLng cameraTarget)
    {
        return null;
    }

    /**
     * Default hook: returns no size resolver.
     */
    @SuppressWarnings("WeakerAccess")
    public OverlayFilter.IOverlayItemSizeResolver getItemSizeResolver()
    {
        return null;
    }

    public Context getHostContext()
    {
        // Null while the fragment is not attached to an activity.
        return this.fragment.getActivity();
    }

    @Override public Loader<List<TDataItem>> onCreateLoader(int id, Bundle args)
    {
        AbstractLoader<TDataItem, TManager> loader =
                createLoader(this.fragment.getContext(), this.manager, this.executor);

        // Asks the fragment for a request box with factor 2.0 and records it before handing it to
        // the loader.
        this.boundingBox = this.fragment.generateRequestBox(2.0f);
        loader.setBoundingBox(this.boundingBox);

        return loader;
    }

    public abstract AbstractLoader<TDataItem, TManager> createLoader(Context context, TManager manager,
                                                                       ExecutorService executorService);

    @SuppressWarnings("WeakerAccess")
    public abstract long getRefreshInterval();

    @Override public final boolean onRefreshData(RefreshNotifier notifier)
    {
        // Timer-driven refreshes always restart the loader.
        return loadData(true);
    }

    @Override public void onLoaderReset(Loader<List<TDataItem>> loader)
    {
    }

    @Override public void pause()
    {
        this.refreshNotifier.pauseAutoRefresh();
    }

    /**
     * Order: destroy the loader, clear pending handler work, stop the notifier, then drop items;
     * the null checks make repeated calls harmless.
     */
    @Override public void recycle()
    {
        if (this.loaderManager != null)
        {
            this.loaderManager.destroyLoader(getLoaderId());
        }

        if (this.handler != null)
        {
            this.handler.removeCallbacksAndMessages(null);
            this.handler = null;
        }

        if (this.refreshNotifier != null)
        {
            this.refreshNotifier.pauseAutoRefresh();
            this.refreshNotifier = null;
        }

        this.items = null;
    }

    @SuppressWarnings("WeakerAccess")
    public abstract int getLoaderId();

    @SuppressWarnings("WeakerAccess")
    public abstract boolean loadData(boolean restart);

    @Override public void refresh(boolean forceRefresh)
    {
        // The force flag is passed straight through as loadData's restart flag.
        loadData(forceRefresh);
    }

    @Override public void resume()
    {
        this.refreshNotifier.resumeAutoRefresh();
    }

    public abstract boolean isOverlayVisibleAtZoomLevel(float zoomLevel);

    public final void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    @Override public void setRefreshAllowed(boolean refreshAllowed)
    {
        // Removing before posting keeps at most one queued refresh when this is toggled quickly;
        // false clears every pending message, including that refresh.
        this.refreshAllowed = refreshAllowed;
        if (refreshAllowed)
        {
            this.handler.removeCallbacks(this.refreshRunnable);
            this.handler.post(this.refreshRunnable);
        }
        else
        {
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    @Override public void onLoadFinished(Loader<List<TDataItem>> loader,
            final List<TDataItem> items)
    {
        // A null list or an inactive fragment discards the result without touching the overlay.
        if (this.fragment.isFragmentInactive() || items == null) return;

        logger.debug("{} markers received: {}", this.getClass().getSimpleName(), items.size());
        // The final list is captured and updateOverlay runs on the UI thread.
        CompatUtils.postOnUI(
                new Runnable()
                {
                    @Override public void run()
                    {
                        updateOverlay(items);
                    }
                });
    }

    @SuppressWarnings("WeakerAccess")
    public abstract void updateOverlay(List<TDataItem> items);

    /**
     * Interface to be implemented for suppling an on item click listener.
     *
     * @param <TDataItem> Data model.
     */
    public interface OnMarkerOverlayItemClickListener<TDataItem>
    {
        boolean onOverlayItemClick(List<TDataItem> items, LatLng location);
    }
}
