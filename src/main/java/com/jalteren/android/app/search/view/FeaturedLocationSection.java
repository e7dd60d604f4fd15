/*
 * A vertical list section that shows up to three location rows, or all of them, above a "more"
 * link, and passes row and link clicks to an ActionListener. The configuration setters only store
 * values. setLocations reads the icon, the more label and the display mode when it builds rows, so
 * these must be set before it is called. Each row gets a travel time from a RouteCache when one is
 * given, and otherwise a straight-line distance from the last known location.
 */
package com.jalteren.android.app.search.view;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalteren.android.app.routes.JalterenRoute;
import app.routes.remote.RouteCache;
import app.routes.remote.RouteListener;
import app.util.LocationUtils;
import app.util.TextFormatter;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.ui.location.LocationSource;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.ui.util.RouteColorUtils;
import com.jalteren.sdk.utils.GeoUtils;
import com.jalteren.sdk.utils.UserPreferences;

import jalteren.android.ui.R;

import java.util.List;

public class FeaturedLocationSection extends LinearLayout implements View.OnClickListener {
    public interface ActionListener<T extends com.jalteren.sdk.model.Location> {
        void onLocationSelected(T location);
        void onMore();
    }

    public enum DisplayMode {
        FIXED,
        ALL
    }

    /**
     * Row height in pixels, read from a dimension resource in initialize.
     */
    public int suggestionHeight;

    @BindView(R.id.moreLink) public TextView moreLink;
    @BindView(R.id.horizontalSeparator) public View horizontalSeparator;

    public ActionListener actionListener;

    public int sectionIcon;
    public int moreLabelResId;
    public DisplayMode displayMode = DisplayMode.FIXED;

    public FeaturedLocationSection(Context context, AttributeSet attrs){
        super(context, attrs);
        initialize();
    }

    public final void initialize(){
        // In layout preview nothing is inflated or bound, so moreLink and horizontalSeparator stay
        // null.
        if (isInEditMode()){
            return;
        }

        suggestionHeight =
                getResources().getDimensionPixelSize(R.dimen.search_result_suggestion_height);

        setOrientation(VERTICAL);
        LinearLayout.inflate(getContext(), R.layout.view_search_suggestion_section, this);
        ButterKnife.bind(this);
    }

    public void setSectionIcon(@DrawableRes int iconId){
        this.sectionIcon = iconId;
    }

    public void setMoreLabelResourceId(@StringRes int moreLabel){
        this.moreLabelResId = moreLabel;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setLocations(List<? extends com.jalteren.sdk.model.Location> items, RouteCache cache){
        // An empty or null list returns before removeLocationViews runs, so any rows already shown
        // stay.
        if (items == null || items.size() == 0){
            return;
        }

        removeLocationViews();
        // Example: five items in FIXED mode give three rows and a visible more link. In ALL mode
        // they give five rows and no link. Three items give three rows and no link in either mode.
        boolean limitItems = displayMode != DisplayMode.ALL && items.size() > 3;
        int count = limitItems ? 3 : items.size();

        for (int i = 0; i < count; i++){
            com.jalteren.sdk.model.Location location = items.get(i);
            FeaturedLocationView view = new FeaturedLocationView(getContext());
            view.setLocation(location);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setOnClickListener(this);
            // Inserting at index i puts the rows, in list order, ahead of the views inflated from
            // the section layout.
            addView(view, i, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    suggestionHeight));

            // Only the first row carries the section icon.
            if (i == 0){
                view.setIconResource(sectionIcon);
            }

            if (cache != null){
                loadRouteEta(cache, view);
            }
            else{
                showDistance(view);
            }
        }

        if (limitItems) {
            moreLink.setText(moreLabelResId);
        }

        moreLink.setVisibility(limitItems ? VISIBLE : GONE);
        horizontalSeparator.setVisibility(limitItems ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        // Every row built in setLocations has this section as its click listener, so the cast
        // matches those rows.
        FeaturedLocationView featuredLocationView = ((FeaturedLocationView) v);
        if (actionListener != null && featuredLocationView != null){
            actionListener.onLocationSelected(featuredLocationView.getLocation());
        }
    }

    @OnClick(R.id.moreLink)
    public void onMoreClick() {
        if (actionListener != null){
            actionListener.onMore();
        }
    }

    public final void loadRouteEta(RouteCache cache, final FeaturedLocationView item){
        // The last location is the route origin. The route request is skipped when LocationUtils
        // reports the destination as more than 100 miles away.
        Location lastLocation = LocationSource.getLastLocation(true);

        if (LocationUtils.isOver100MilesAway(item.getLocation().getGeoPoint())){
            return;
        }

        cache.getRoutesToLocationDefault(com.jalteren.sdk.ui.util.GeoUtils.locationToLatLng(lastLocation),
                item.getLocation(), new RouteListener() {
                    @Override
                    public void onRoutes(List<JalterenRoute> routes) {
                        // Only the first route is used, for both the quality colour and the
                        // formatted time. An empty result, onRoute or onError leaves the row's
                        // time text as it was.
                        if (routes != null && !routes.isEmpty()){
                            JalterenRoute route = routes.get(0);

                            int textColor = RouteColorUtils
                                    .getQualityColor(getContext(), route.getRouteQuality()).textColor;
                            CharSequence routeEta = TextFormatter.formatTravelTime(getContext(), route);
                            item.setTravelTime(routeEta, textColor);
                        }
                    }

                    @Override
                    public void onRoute(JalterenRoute route, boolean isNewRoute) {

                    }

                    @Override
                    public void onError(com.jalteren.sdk.Error error) {

                    }
                });
    }

    public final void showDistance(final FeaturedLocationView item){
        GeoPoint currentLocation = GeoPoint.fromLocation(LocationSource.getLastLocation(true));
        // The distance is computed in kilometres and converted to miles for any unit setting other
        // than METERS.
        double distance = GeoUtils.distanceKM(currentLocation, item.getLocation().getGeoPoint());

        if (UserPreferences.getSettingUnits() != UserPreferences.Unit.METERS){
            distance = GeoUtils.kmToMI(distance);
        }

        String distanceFormat = getContext().getResources().getString(R.string.zen_distance_format);
        CharSequence text = TextFormatter.formatDistance(getContext(), distance, distanceFormat, 0.8f);

        // Distance rows use the primary text colour rather than a route quality colour.
        item.setTravelTime(text, CompatUtils.getColor(getContext(), R.color.text_color_primary));
        item.setTravelTimeVisibility(VISIBLE);
    }

    public final void removeLocationViews(){
        // Iterates from the end so that removals do not shift the indices still to visit. Only
        // location rows are removed, so the more link and the separator stay.
        for (int i = getChildCount() - 1; i >= 0; i--){
            View child = getChildAt(i);

            if (child instanceof FeaturedLocationView){
                removeView(child);
            }
        }
    }
}
