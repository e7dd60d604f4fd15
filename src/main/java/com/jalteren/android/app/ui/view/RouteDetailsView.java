/*
 * Shows a swipeable pager of routes, with a summary line and a second pager of incidents for the
 * selected route. setRoutes rebuilds the route pages and calls loadIncidents, which queues one
 * RouteIncidentsLoader per route on a single background thread. Each loader posts an
 * IncidentsPostTask back to the UI thread, which calls storeIncidents and, for the selected route,
 * onPageSelected. The incidentsPerRoute array is the shared state: loaders fill it by route index,
 * and IncidentPagerAdapter reads the slot of the currently selected route page. Detaching the view
 * stops the worker.
 */
package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalteren.android.app.routes.JalterenRoute;
import com.jalteren.sdk.IncidentUtils;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.ui.map.incidents.IncidentDisplayUtils;
import com.jalteren.sdk.ui.widget.IconPageIndicator;
import com.jalteren.sdk.ui.widget.IconPagerAdapter;

import androidx.collection.SimpleArrayMap;

import app.di.AppComponentHolder;
import app.ui.settings.MapPreferences;
import app.util.IncidentFormat;
import app.util.TextFormatter;

import jalteren.android.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Named;

public class RouteDetailsView extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * One list slot per route, indexed by route position. loadIncidents grows the array when there
     * are more routes than slots and writes a slot for every route.
     */
    public List<Incident>[] incidentsPerRoute = new List[2];
    /**
     * Sorts incidents by ascending distance from the route origin, the value storeIncidents writes
     * with setDistanceKM. Double.compare gives a total order, so the sort cannot fail on NaN.
     */
    public final Comparator<Incident> distanceComparator = new Comparator<Incident>() {
        @Override
        public int compare(Incident i1, Incident i2) {
            return Double.compare(i1.getDistanceKM(), i2.getDistanceKM());
        }
    };
    @BindView(R.id.route_info)
    public TextView summary;
    @BindView(R.id.incidentSelectorContainer)
    public View incidentSelectorContainer;
    @BindView(R.id.routeSelectorPager)
    public ViewPager routeSelectorPager;
    @BindView(R.id.indicator)
    public IconPageIndicator pagerIndicator;
    @BindView(R.id.incidentSelectorPager)
    public ViewPager incidentSelectorPager;
    @BindView(R.id.incident_indicator)
    public IconPageIndicator incidentPagerIndicator;
    @BindView(R.id.camera_details)
    public CameraInlineView cameraInlineView;
    @BindView(R.id.progressBar)
    public View progressBar;
    public IncidentPagerAdapter incidentAdapter;
    public RoutePagerAdapter routeAdapter;
    public List<JalterenRoute> routes;
    public ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * A single worker runs the route loaders one at a time, in the order loadIncidents queues
     * them. loadIncidents recreates it after shutdownNow in onDetachedFromWindow.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Supplies the incident filter used in storeIncidents. It is set by the injection in initView.
     */
    @Inject
    @Named("remote")
    public MapPreferences remoteRepository;

    public RouteDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * IncidentPagerAdapter uses this to choose which incidentsPerRoute slot it shows, so the
     * incident pages always follow the visible route page.
     */
    public int getSelectedRouteIndex() {
        return routeSelectorPager.getCurrentItem();
    }

    /**
     * Pages are found by the tag "route_tag" plus the index, which
     * RoutePagerAdapter.instantiateItem sets. The result is null when no page with that tag is
     * attached, which is the case for pages the ViewPager has not created or has already
     * destroyed.
     */
    public final PlaceDetailsRouteInfoView findRouteInfoView(int index) {
        final String routeTagName = "route_tag" + index;
        View view = routeSelectorPager.findViewWithTag(routeTagName);
        if (view == null) {
            return null;
        }

        return (PlaceDetailsRouteInfoView) view;
    }

    public List<JalterenRoute> getRoutes() {
        return routes;
    }

    public void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    /**
     * The route indicator reports page changes to this view, which forwards them to
     * pageChangeListener. The incident indicator's listener adds the chosen incident to the
     * current route page. The final onPageSelected call returns early while routes is still null,
     * because getRouteAt gives null.
     */
    public final void setupPagers() {
        routeAdapter = new RoutePagerAdapter();
        routeSelectorPager.setAdapter(routeAdapter);
        pagerIndicator.setOnPageChangeListener(this);
        pagerIndicator.setViewPager(routeSelectorPager);

        incidentAdapter = new IncidentPagerAdapter();
        incidentSelectorPager.setAdapter(incidentAdapter);

        incidentPagerIndicator.setViewPager(incidentSelectorPager);
        incidentPagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The selected incident is applied to the route page currently on screen. Nothing
                // happens if that page is not attached.
                final PlaceDetailsRouteInfoView routeInfoView = findRouteInfoView(routeSelectorPager.getCurrentItem());
                if (routeInfoView == null) {
                    return;
                }
                final Incident incident = incidentAdapter.getIncidentAt(position);
                routeInfoView.addIncident(incident);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        onPageSelected(routeSelectorPager.getCurrentItem());
    }

    /**
     * Binding must follow the inflate so that the ids exist, and setupPagers must follow binding
     * because it uses the bound pagers and indicators.
     */
    public final void initView() {
        setOrientation(VERTICAL);
        LinearLayout.inflate(getContext(), R.layout.view_place_route_details, this);
        ButterKnife.bind(this);
        AppComponentHolder.INSTANCE.main().inject(this);

        setupPagers();
    }


    /**
     * Runs on the UI thread through IncidentsPostTask. Entries whose distance is null are dropped,
     * and every kept incident has its distance written into it. For example, {A→2.5, B→null,
     * C→0.8} keeps A and C, filters them, then sorts them to [C, A] before storing the list in the
     * route's slot.
     */
    public final void storeIncidents(SimpleArrayMap<Incident, Double> incidents, int routeIndex) {
        final List<Incident> collection = new ArrayList<>();
        for (int i = 0; i < incidents.size(); i++) {
            final Incident incident = incidents.keyAt(i);
            final Double distance = incidents.get(incident);
            if (distance != null) {
                incident.setDistanceKM(distance);
                collection.add(incident);
            }
        }
        final List<Incident> incidentsCollection = IncidentUtils.applyFilters(collection, remoteRepository.getIncidentFilter());
        Collections.sort(incidentsCollection, distanceComparator);
        incidentsPerRoute[routeIndex] = incidentsCollection;
    }

    /**
     * Requires routes to be set. The array only grows: with 3 routes and 2 slots it is replaced by
     * 3 slots. With 1 route the 2-slot array is kept, and slot 1 keeps its old list. Each used
     * slot is reset to an empty list before its loader is queued, so the incident pager shows
     * nothing for a route until its loader posts.
     */
    public final void loadIncidents() {
        if (incidentsPerRoute.length < routes.size()) {
            incidentsPerRoute = new List[routes.size()];
        }
        // After onDetachedFromWindow has shut the worker down, it would reject new tasks, so a
        // fresh single-thread worker replaces it.
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        for (int i = 0; i < routes.size(); i++) {
            final JalterenRoute route = routes.get(i);
            incidentsPerRoute[i] = new ArrayList<>();
            executor.execute(new RouteIncidentsLoader(this, route, i));
        }
    }

    public void showProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    @Override
    public void onDetachedFromWindow() {
        // shutdownNow discards queued loaders and interrupts the running one. A task that one of
        // them has already posted to the UI thread still runs.
        if (!executor.isShutdown()) {
            executor.shutdownNow();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * Refreshes the summary and the incident pager for the route at position, and returns early
     * when no route is there (routes null or position past the end). Because IncidentPagerAdapter
     * answers POSITION_NONE, notifyDataSetChanged rebuilds every incident page from the new slot.
     */
    @Override
    public void onPageSelected(int position) {
        final JalterenRoute jalterenRoute = routeAdapter.getRouteAt(position);
        if (jalterenRoute == null) {
            return;
        }
        summary.setText(TextFormatter.routeSummary(jalterenRoute));

        incidentAdapter.notifyDataSetChanged();

        incidentPagerIndicator.notifyDataSetChanged();
        // For example, 0 incidents hides the whole container, 1 shows the container but hides the
        // indicator, and 3 shows both.
        boolean show = !incidentsPerRoute[position].isEmpty();
        incidentSelectorContainer.setVisibility(show ? VISIBLE : GONE);

        // a single incident needs no page indicator
        incidentPagerIndicator.setVisibility(show && incidentsPerRoute[position].size() < 2 ? GONE : VISIBLE);

        if (show) {
            incidentPagerIndicator.onPageSelected(0);
        }
        // The external listener is told only after this view has updated its own summary and
        // incident pager.
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    public void setPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    /**
     * Hides the progress bar, rebuilds all route pages, then resets and reloads the incident
     * slots. The closing onPageSelected therefore sees empty lists and hides the incident
     * container until the loaders post their results.
     */
    public void setRoutes(List<JalterenRoute> routes) {
        hideProgress();
        this.routes = routes;

        routeAdapter.notifyDataSetChanged();
        pagerIndicator.notifyDataSetChanged();

        loadIncidents();

        // The route indicator is hidden for zero or one route.
        pagerIndicator.setVisibility(this.routes != null && this.routes.size() < 2 ? GONE : VISIBLE);
        onPageSelected(routeSelectorPager.getCurrentItem());
    }

    /**
     * Makes one PlaceDetailsRouteInfoView per route, tagged with its position so that
     * findRouteInfoView can locate it. POSITION_NONE makes every notifyDataSetChanged recreate all
     * pages.
     */
    public class RoutePagerAdapter extends PagerAdapter implements IconPagerAdapter {

        public JalterenRoute getRouteAt(int position) {
            return (routes == null || position >= routes.size()) ? null : routes.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return routes == null ? 0 : routes.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Returns null without adding a view when there is no route at this position.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            JalterenRoute route = getRouteAt(position);
            if (route == null) {
                return null;
            }

            PlaceDetailsRouteInfoView routeInfoView = new PlaceDetailsRouteInfoView(container.getContext());
            routeInfoView.setRouteModel(route);
            routeInfoView.setTag("route_tag" + position);

            container.addView(routeInfoView);

            return routeInfoView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getIconResId(int index) {
            return R.drawable.route_selector_pager_icon;
        }
    }

    /**
     * Its pages come from the incidentsPerRoute slot of the selected route page, in distance
     * order. Removing any incident page also releases the previews of the single shared
     * CameraInlineView.
     */
    public class IncidentPagerAdapter extends PagerAdapter implements IconPagerAdapter {
        public final Incident getIncidentAt(int position) {
            final int selectedRouteIndex = getSelectedRouteIndex();
            final List<Incident> list = incidentsPerRoute[selectedRouteIndex];
            return list == null || position >= list.size() ? null : list.get(position);
        }

        @Override
        public int getIconResId(int index) {
            return R.drawable.route_selector_pager_icon;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            cameraInlineView.releasePreviews();
        }

        @Override
        public int getCount() {
            // A null slot counts as zero pages.
            return incidentsPerRoute[getSelectedRouteIndex()] == null ? 0 : incidentsPerRoute[getSelectedRouteIndex()].size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Incident incident = getIncidentAt(position);
            if (incident == null) {
                return null;
            }
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.view_place_detail_route_incident, container, false);
            final TextView title = (TextView) view.findViewById(R.id.incident_title);
            title.setText(IncidentDisplayUtils.getTitle(getContext(), incident));
            final TextView desc = (TextView) view.findViewById(R.id.incident_description);
            desc.setText(IncidentFormat.getDescriptionText(getContext(), incident));
            // The page is tagged with its position within the selected route's incident list.
            view.setTag(position);
            container.addView(view);

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
