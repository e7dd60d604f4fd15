/*
 * Shows search results as individual map markers loaded through a SearchResultsLoader, and keeps a
 * set of selected results that it highlights again once the markers are drawn.
 * createClusterRenderer builds and stores the SearchResultsRenderer, and most other methods act
 * through that stored renderer, so it is null until the base overlay asks for it. Each successful
 * data load clears renderComplete. The first rendering-complete callback after that sets the flag
 * again and posts a task that reselects every saved result; later callbacks are ignored until the
 * next load.
 */
package g.h.a.a.search.map;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.android.app.search.SearchResult;
import com.jalteren.android.app.search.view.ClusteredSearchResult;
import com.jalteren.android.app.search.view.SearchResultsLoader;
import com.jalteren.sdk.ui.map.AbstractLoader;
import com.jalteren.sdk.ui.map.AbstractOverlay;
import com.jalteren.sdk.ui.map.AbstractRenderer;
import com.jalteren.sdk.ui.map.ClusteringOverlay;
import com.jalteren.sdk.ui.map.MarkerOverlayFragment;

import app.data.PlacesSearchManager;
import com.jalteren.sdk.JalterenCore;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class SearchResultsOverlay
       extends ClusteringOverlay<SearchResult, ClusteredSearchResult, SearchResultsLoader.ResultSupplier>
{
    public SearchResultsRenderer renderer;
    public volatile boolean renderComplete;
    /**
     * Results to highlight, kept here as well as in the renderer so the post-render task can apply
     * them again to freshly drawn markers.
     */
    public final Set<SearchResult> selectedResults = Collections.synchronizedSet(new HashSet<SearchResult>());

    public interface OnResultClickListener
    {
        /**
         * Called when marker is clicked
         *
         * @param items item collection
         * @param position item position
         */
        boolean onMarkerClick(List<SearchResult> items, LatLng position);
    }

    public SearchResultsOverlay(MarkerOverlayFragment fragment,
                                final androidx.loader.app.LoaderManager loaderManager,
                                SearchResultsLoader.ResultSupplier resultsProvider,
                                ExecutorService executor)
    {
        // The last base-class argument is a PlacesSearchManager built from the SDK's global
        // context, not from the fragment.
        super(fragment, loaderManager, resultsProvider, executor, new PlacesSearchManager(JalterenCore.getContext()));
    }

    @Override
    public boolean loadData(boolean forced)
    {
        // Only a true return from the base load resets renderComplete; a load that returns false
        // leaves the flag as it is.
        boolean forcedLoadData = super.loadData(forced);
        if(forcedLoadData)
        {
            this.renderComplete = false;
        }
        return forcedLoadData;
    }

    @Override public int getLoaderId()
    {
        return SearchResultsLoader.loaderId;
    }

    @Override
    public void onMapReady(final com.google.android.gms.maps.GoogleMap map)
    {
        super.onMapReady(map);
        // Clustering is switched off after the base setup, so every result gets its own marker;
        // the renderer's shouldRenderAsCluster also answers false every time.
        setClusteringEnabled(false);
    }

    @Override
    public long getRefreshInterval()
    {
        return Long.MAX_VALUE;
    }

    @Override
    public void recycle()
    {
        super.recycle();
        // The renderer exists only after createClusterRenderer has run, so an overlay recycled
        // before that has no bitmap to release.
        if(this.renderer != null)
        {
            this.renderer.releaseBitmap();
        }
    }

    @Override
    public boolean isOverlayVisibleAtZoomLevel(float mapZoom)
    {
        return true;
    }

    /**
     * Clears this overlay's set, and also the renderer's set and marker icons, so no selection is
     * applied again after the next render.
     */
    public void resetSelectedItems()
    {
        this.selectedResults.clear();
        if(this.renderer != null)
        {
            this.renderer.resetSelectedItems();
        }
    }

    @Override
    public void resume()
    {
        super.resume();
        refresh(true);
    }

    @Override
    public ClusteredSearchResult createClusterItem(SearchResult model)
    {
        return new ClusteredSearchResult(model);
    }

    @Override
    public AbstractLoader<SearchResult, SearchResultsLoader.ResultSupplier> createLoader(Context context, SearchResultsLoader.ResultSupplier supplier, ExecutorService executor)
    {
        return new SearchResultsLoader(context, supplier, executor);
    }

    @Override
    public SearchResultsRenderer createClusterRenderer(Context context, com.google.android.gms.maps.GoogleMap map, com.google.maps.android.clustering.ClusterManager<ClusteredSearchResult> clusterManager)
    {
        this.renderer = new SearchResultsRenderer(context, map, clusterManager);
        this.renderer.setOnRenderingCompleteListener(new AbstractRenderer.IOnRenderingComplete()
        {
            @Override public void onRenderingComplete()
            {
                // Skips the work when the renderer is gone, when this load's selection has already
                // been applied again, or when the overlay has no handler.
                if (renderer == null || isRenderComplete(SearchResultsOverlay.this) || getOverlayHandler(SearchResultsOverlay.this) == null)
                {
                    return;
                }

                setRenderComplete(SearchResultsOverlay.this, true);
                // The reselection runs as a task posted to the overlay's handler, after this
                // callback returns.
                getRenderHandler(SearchResultsOverlay.this).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(getSelectedResults(SearchResultsOverlay.this).isEmpty()){
                            return;
                        }
                        // selectResult adds each result to the same set being iterated; because it
                        // is already a member, the set does not change.
                        for(SearchResult selectedResult: getSelectedResults(SearchResultsOverlay.this))
                        {
                            selectResult(selectedResult);
                        }

                    }
                });
            }
        });

        return this.renderer;
    }

    public static Handler getRenderHandler(SearchResultsOverlay searchResultsOverlay) {
        return searchResultsOverlay.handler;
    }

    public static Set<SearchResult> getSelectedResults(SearchResultsOverlay searchResultsOverlay) {
        return searchResultsOverlay.selectedResults;
    }

    public static Handler getOverlayHandler(SearchResultsOverlay searchResultsOverlay) {
        return searchResultsOverlay.handler;
    }

    public static boolean setRenderComplete(SearchResultsOverlay searchResultsOverlay, boolean renderComplete) {
        searchResultsOverlay.renderComplete = renderComplete;
        return renderComplete;
    }

    public static boolean isRenderComplete(SearchResultsOverlay searchResultsOverlay) {
        return searchResultsOverlay.renderComplete;
    }

    public static SearchResultsRenderer getRenderer(SearchResultsOverlay searchResultsOverlay) {
        return searchResultsOverlay.renderer;
    }

    /**
     * Needs the renderer to exist. The result is recorded first so it is restored after later
     * redraws; then bringToFront supplies the marker item that the renderer highlights.
     */
    public void selectResult(SearchResult selectedResult)
    {
        selectedResults.add(selectedResult);
        ClusteredSearchResult markerItem = bringToFront(selectedResult);
        this.renderer.markSelected(markerItem);
    }

    public void setClickListener(final OnResultClickListener listener)
    {
        // Passing null removes the click handler. Otherwise taps go through
        // SearchResultClickHandler, which updates the highlight, and then reach the listener's
        // onMarkerClick with the same items and position.
        this.clusterClickListener = listener == null ? null : new SearchResultClickHandler(this, new AbstractOverlay.OnMarkerOverlayItemClickListener<SearchResult>()
        {
            @Override
            public boolean onOverlayItemClick(List<SearchResult> items, LatLng location)
            {
                return listener.onMarkerClick(items, location);
            }
        });
    }
}
