/*
 * Handles a tap on a search-result marker by letting the base ClusterClickHandler process it
 * first, then moving the renderer's highlight to the tapped item.
 */
package g.h.a.a.search.map;

import com.jalteren.android.app.search.SearchResult;
import com.jalteren.android.app.search.view.ClusteredSearchResult;
import com.jalteren.android.app.search.view.SearchResultsLoader;
import com.jalteren.sdk.ui.map.AbstractOverlay;
import com.jalteren.sdk.ui.map.ClusteringOverlay;

public class SearchResultClickHandler extends ClusteringOverlay<SearchResult, ClusteredSearchResult, SearchResultsLoader.ResultSupplier>.ClusterClickHandler
{
    public final SearchResultsOverlay searchResultsOverlay;
    public SearchResultClickHandler(SearchResultsOverlay overlay, AbstractOverlay.OnMarkerOverlayItemClickListener<SearchResult> clickHandler)
    {
        // The base type is an inner class of ClusteringOverlay, so it has to be bound to an
        // enclosing overlay instance through this qualified super call.
        overlay.super(clickHandler);
        this.searchResultsOverlay = overlay;
    }

    @Override
    public boolean onClusterItemClick(ClusteredSearchResult item)
    {
        // Only the renderer's selection is reset here; the overlay's own selectedResults set stays
        // as it was, and the base result is returned unchanged.
        boolean consume = super.onClusterItemClick(item);
        SearchResultsOverlay.getRenderer(searchResultsOverlay).resetSelectedItems();
        SearchResultsOverlay.getRenderer(searchResultsOverlay).markSelected(item);
        return consume;
    }
}
