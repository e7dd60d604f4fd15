/*
 * A horizontal card that shows one search result's title and address, plus a parking button whose
 * state comes from asynchronous lookups. setSearchResult fills in the text and calls loadDetails,
 * which either resolves an unsaved result first or fetches parking info around the result's route
 * point. Every reply is checked against the current searchResult field, so replies for a result
 * that has since been replaced only release their count. Each lookup is counted on the injected
 * idling counter through startLoad and settled through finishLoad. onDetachedFromWindow cancels
 * all requests still in flight and drains the count. Both clicks post request objects on the bus.
 */
package com.jalteren.android.app.search.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.android.app.analytics.events.SearchOnMapAnalyticsEvent;
import com.jalteren.android.app.search.RecentSearchManager;
import com.jalteren.android.app.search.SearchResult;
import com.jalteren.android.app.ui.fragments.SearchResultsFragment;
import com.jalteren.sdk.ParkingManager;
import com.jalteren.sdk.model.ParkingInfo;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.ui.util.GeoUtils;

import app.analytics.CompositeAnalyticsTracker;
import app.di.AppComponentHolder;
import app.model.Listener;
import app.parking.ParkingInfoCache;
import app.data.CachedGeocoder;
import app.data.SearchResultResolver;
import app.data.ParkingSearchItem;
import app.util.RefCounter;
import app.util.CancellableRegistry;

import jalteren.android.ui.R;

import javax.inject.Inject;
import javax.inject.Named;

public class SearchMapResultDetailsView extends LinearLayout {
    @BindView(butterknife.R.id.title)
    public TextView title;
    @BindView(R.id.address)
    public TextView address;
    @BindView(R.id.parking)
    public TextView parking;
    @BindView(R.id.route_icon)
    public TextView routeIcon;

    @Inject
    public CachedGeocoder searchService;
    @Inject
    public CancellableRegistry requestManager;
    @Inject
    public Listener bus;
    @Inject
    public RecentSearchManager recentSearchManager;
    @Inject
    public ParkingInfoCache parkingProvider;
    @Inject
    @Named("ReferencedCappuccinoIdlingResource")
    public RefCounter idlingResource;

    @BindView(R.id.stacked_lines)
    public View stackedLines;

    public SearchResult searchResult;

    // Lookups counted on the idling resource that have not yet been settled by a callback.
    private int pendingLoads;

    public SearchMapResultDetailsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchMapResultDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflation must come before ButterKnife.bind so that the bound children exist, and injection
     * fills the service fields before any lookup can start. Dividers are drawn only between
     * children, padded by the vertical_padding dimension.
     */
    public final void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_search_map_result, this);
        AppComponentHolder.INSTANCE.main().inject(this);
        ButterKnife.bind(this);

        setOrientation(HORIZONTAL);

        setDividerDrawable(CompatUtils.getDrawable(getContext(), android.R.drawable.divider_horizontal_bright));
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        setDividerPadding((int) getResources().getDimension(R.dimen.vertical_padding));

        // INVISIBLE rather than GONE, so the button keeps its space in the layout until
        // setAddParking shows it.
        parking.setVisibility(INVISIBLE);
    }

    @OnClick(R.id.parking)
    public void onAddParking() {
        // Reading the field once into a local means the null check and the posted request use the
        // same value.
        SearchResult searchResult = this.searchResult;
        if (searchResult != null) {
            SearchResultsFragment.ParkingNearRequest request = new SearchResultsFragment.ParkingNearRequest(searchResult);
            bus.post(request);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancelling first means no callback can run later and decrement a count that has already
        // been drained.
        requestManager.cancelAll();
        // Cancelled callbacks never run, so release what they would have released.
        while (pendingLoads > 0) finishLoad();
        super.onDetachedFromWindow();
    }

    @OnClick(R.id.route_btn)
    public void onRouteClick() {
        if (searchResult != null) {
            CompositeAnalyticsTracker.getInstance().track(SearchOnMapAnalyticsEvent.route());
            recentSearchManager.addSearch(searchResult);
            bus.post(new ParkingSearchItem(searchResult));
        }
    }

    /**
     * The argument must be non-null, since its title is read at once. Replacing the field turns
     * any reply still pending for the previous result into a stale one.
     */
    public void setSearchResult(SearchResult searchResult) {
        this.searchResult = searchResult;

        title.setText(searchResult.getTitle());
        address.setText(searchResult.getAddress());

        routeIcon.setEnabled(true);
        // Index 1 is the top compound drawable, so the layout must give routeIcon a top drawable.
        // mutate() gives this view its own copy, so the accent tint does not spread to other users
        // of the same drawable.
        Drawable icon = routeIcon.getCompoundDrawables()[1].mutate();
        icon.setColorFilter(CompatUtils.getColor(getContext(), R.color.accent), PorterDuff.Mode.SRC_ATOP);
        routeIcon.setCompoundDrawables(null, icon, null, null);

        // This hides the previous result's parking state until the new lookup settles.
        parking.setVisibility(INVISIBLE);

        loadDetails(searchResult);
    }

    public void setStackedLinesOnClickListener(OnClickListener onClickListener) {
        stackedLines.setOnClickListener(onClickListener);
    }

    public void setStackedLinesVisibility(boolean visible) {
        stackedLines.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * An unsaved result is resolved first, and on success this method runs again with it. The
     * re-entry calls startLoad before the outer finishLoad, so the count goes 1, 2, 1 and never
     * touches zero between the two steps. A saved result with no route point settles at once
     * without any lookup.
     */
    public final void loadDetails(final SearchResult result) {
        if (!result.isSaved()) {
            startLoad();
            requestManager.add(SearchResultResolver.resolve(result, searchService, requestManager, null, new SearchResultResolver.ResolveCallback() {
                @Override
                public void onSuccess() {
                    // An identity check: any newer setSearchResult call makes this reply stale, so
                    // it leaves the views alone.
                    if (result != searchResult) {
                        finishLoad();
                        return;
                    }
                    title.setText(result.getTitle());
                    address.setText(result.getAddress());
                    // Load again now that the result has been resolved
                    loadDetails(result);
                    finishLoad();
                }

                @Override
                public void onError(com.jalteren.sdk.Error error) {
                    if (result != searchResult) {
                        finishLoad();
                        return;
                    }
                    // A failed resolve shows the same "no nearby parking" state as a lookup that
                    // finds nothing.
                    setAddParking(false);
                    finishLoad();
                }
            }));
            return;
        }

        LatLng routePoint = result.getRoutePoint();
        if (routePoint != null) {
            startLoad();
            requestManager.add(parkingProvider.fetchParkingInfoAround(
                GeoUtils.latLngToGeoPoint(routePoint),
                new ParkingManager.IParkingInfoResponseListener() {
                    @Override
                    public void onResult(ParkingInfo parkingInfo) {
                        if (result != searchResult) {
                            finishLoad();
                            return;
                        }
                        setAddParking(parkingInfo.hasAvailableParking());
                        finishLoad();
                    }

                    @Override
                    public void onError(com.jalteren.sdk.Error error) {
                        if (result != searchResult) {
                            finishLoad();
                            return;
                        }
                        setAddParking(false);
                        finishLoad();
                    }
                }));
            return;
        }

        // No route point means no location to search around, so the disabled state is shown at
        // once.
        setAddParking(false);
    }

    private void startLoad() {
        pendingLoads++;
        idlingResource.increment(SearchMapResultDetailsView.class);
    }

    /**
     * The guard keeps the count and the idling counter from going below zero when a callback
     * arrives after onDetachedFromWindow has already drained them.
     */
    private void finishLoad() {
        if (pendingLoads > 0) {
            pendingLoads--;
            idlingResource.decrement(SearchMapResultDetailsView.class);
        }
    }

    /**
     * true gives an enabled, accent-coloured, all-caps "add parking" button, and false gives
     * disabled secondary text. Either way the button becomes visible.
     */
    private void setAddParking(boolean add) {
        parking.setVisibility(VISIBLE);
        if (add) {
            parking.setEnabled(true);
            parking.setTextColor(CompatUtils.getColor(getContext(), R.color.text_color_accent));
            parking.setText(R.string.add_parking);
            parking.setAllCaps(true);
        }
        else {
            parking.setEnabled(false);
            parking.setTextColor(CompatUtils.getColor(getContext(), R.color.text_color_secondary));
            parking.setText(R.string.no_nearby_parking);
            parking.setAllCaps(false);
        }
    }
}
