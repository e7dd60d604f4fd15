/*
 * Shows a selectable list of routes for one location, merging dynamic routes from the dynamic
 * route manager with the location's custom routes that have waypoints. resetContent bumps
 * requestId and fires both requests, and each callback checks its captured id so that answers to
 * an older request are dropped. Both result paths rebuild the shared routes list through
 * setContent, which posts the rebuild to the Handler's thread. When the location is known to the
 * locations manager, an extra footer row offering a different route follows the routes.
 */
package com.jalteren.lib.trafficnews.routeselect;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.connectedservices.entities.RouteEntity;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.location.LocationsManagerAdapter;
import com.jalteren.lib.route.IOnRoutesResultListener;
import com.jalteren.lib.route.JalterenRoute;
import com.jalteren.lib.route.RoutesCollection;
import com.jalteren.lib.route.custom.CustomRoute;
import com.jalteren.lib.route.custom.CustomRouteManager;
import com.jalteren.lib.route.dynamic.DynamicRouteManager;
import com.jalteren.lib.util.DialogHelper;
import com.jalteren.lib.util.ZoomLevelManager;
import com.jalteren.lib.view.msgbox.MessageBoxBroadcasts;

import java.util.ArrayList;
import java.util.Collection;

public class RouteSelectorAdapter extends BaseAdapter {

    /**
     * Displayed rows: dynamic routes first, then custom routes, rewritten as a whole by
     * setContent; getView indexes into it.
     */
    private ArrayList<JalterenRoute> routes = new ArrayList<JalterenRoute>();
    /**
     * Partial results kept between callbacks so that each rebuild can combine both kinds.
     */
    private ArrayList<JalterenRoute> dynamicRoutes = new ArrayList<JalterenRoute>();
    private ArrayList<JalterenRoute> customRoutes = new ArrayList<JalterenRoute>();

    private Context context;
    /**
     * Bound to the looper of the thread that constructs the adapter, so rebuilds posted through it
     * run on that thread.
     */
    private Handler uiThread = new Handler();
    /**
     * Format strings are loaded from resources on the first route row that is bound, then reused.
     */
    private String dHrMinFormat = "";
    private String hrMinFormat = "";
    private String minFormat = "";
    private LocationEntity model;
    private boolean enableChooseCustomRoute = false;
    /**
     * Incremented on each reset; callbacks compare it with the value they captured and ignore
     * results from older requests.
     */
    private int requestId = 0;

    public RouteSelectorAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // we have additional row for 'Choose other custom route'
        int plus = enableChooseCustomRoute ? 1 : 0;
        // Example: 2 dynamic and 1 custom route with the footer enabled gives 4 rows, and position
        // 3 is the footer.
        return routes.size() + plus;
    }

    public ArrayList<JalterenRoute> getContent() {
        return routes;
    }

    @Override
    public Object getItem(int position) {
        // The footer position returns null, so callers must not cast the item without checking.
        if (position >= 0 && position < routes.size()) {
            return routes.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setModel(LocationEntity model) {
        this.model = model;
        // The model must not be null; the footer is shown only when its location id is known to
        // the locations manager.
        enableChooseCustomRoute = LocationsManagerAdapter.getInstance(context).isLocationIdPresent(model.getLocationId());
    }

    public void resetContent() {
        // With location services off, this returns before the list is cleared or requestId
        // changes, so old rows and pending callbacks stay valid.
        if (!Globals.areLocationServicesEnabled) {
            MessageBoxBroadcasts.sendLocationServicekError();
            return;
        }
        // Incrementing before the requests start makes every callback still pending from an
        // earlier reset stale.
        requestId++;
        routes.clear();
        notifyDataSetChanged();
        // With no model nothing is requested and the list stays empty.
        if (model != null) {
            // request custom routes
            getCustomRoutes();
            // request dynamic routes
            getDynamicRoutes();
        }

    }

    /**
     * Requests custom routes for present model
     */
    private void getCustomRoutes() {
        customRoutes.clear();
        // Captured now so that onComplete can tell whether a newer reset happened while travel
        // info was loading.
        final int id = requestId;
        // Find custom routes which have waypoints and request travel info for them
        CustomRouteManager customRouteManager = CustomRouteManager.getInstance();
        Collection<CustomRoute> customRouteCollection = customRouteManager.getCustomRoutesForLocation(model.getLocationId());

        for (CustomRoute route : customRouteCollection) {
            // Routes without waypoints are skipped entirely and never appear in the list.
            if (!route.getWaypoints().isEmpty()) {
                CustomRoute.IOnIATResultListener listener = new CustomRoute.IOnIATResultListener() {

                    @Override
                    public void onError(CustomRoute route, CsEvent csEvent) {
                        // Errors are reported even for stale requests, because no id check is done
                        // here.
                        DialogHelper.dismissDialog(1);
                        if (csEvent != null && csEvent.csStatus != null) {
                            MessageBoxBroadcasts.sendCSError(csEvent.csStatus.csReason);
                        } else {
                            MessageBoxBroadcasts.sendServerError();
                        }
                    }

                    @Override
                    public void onComplete(CustomRoute route) {
                        DialogHelper.dismissDialog(1);
                        // Each route that completes is added on its own, so custom rows appear one
                        // at a time in completion order.
                        if (id == requestId) {
                            addCustomRoute(route);
                        }
                    }
                };
                route.requestIAT(listener, 0, false, false);
            }
        }

    }

    /**
     * Requests dynamic routes for present model
     */
    private void getDynamicRoutes() {
        dynamicRoutes.clear();
        if (Globals.hasLocation) {
            DynamicRouteManager dynamicRouteManager = DynamicRouteManager.getInstance();
            // The listener is built here, after requestId was incremented, so it captures the id
            // of this request.
            dynamicRouteManager.requestRoutePoints(Globals.getCurrentLocation(), model, 0, new DynamicRoutesListener(), false, ZoomLevelManager
                    .getTolerance(11), true);
        } else {
            // no location
            DialogHelper.dismissDialog(1);
            // Without a current location the dynamic list stays empty and only custom routes can
            // fill the list.
            MessageBoxBroadcasts.sendNetworkError();
        }
    }

    /**
     * Sets list of dynamic routes
     */
    private void setDynamicRoutes(RoutesCollection dynamicRoutes) {
        DialogHelper.dismissDialog(1);
        if (dynamicRoutes != null) {
            // A null collection, as passed on error, still triggers a rebuild so that custom
            // routes already received are shown.
            this.dynamicRoutes.addAll(dynamicRoutes);
        }
        setContent(this.dynamicRoutes, customRoutes);
    }

    /**
     * Adds single custom route
     */
    public void addCustomRoute(JalterenRoute customRoute) {
        // Null routes are ignored and do not trigger a rebuild.
        if (customRoute != null) {
            customRoutes.add(customRoute);
            setContent(dynamicRoutes, customRoutes);
        }
    }

    /**
     * inserts all items at once.
     */
    private void setContent(final Collection<JalterenRoute> dynamicRoutes, final Collection<? extends JalterenRoute> customRoutes) {
        // The Runnable keeps references to the live lists, so it copies their contents as they are
        // when it runs, not when it was posted.
        uiThread.post(new Runnable() {

            @Override
            public void run() {
                // remove all elems as we are rewriting complete list
                routes.clear();
                if (dynamicRoutes != null) {
                    routes.addAll(dynamicRoutes);
                }
                if (customRoutes != null) {
                    routes.addAll(customRoutes);
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions past the last route belong to the footer, which exists only when getCount
        // added it.
        if (position < routes.size()) {
            return getRouteView(position, convertView, parent);
        } else { // for footer 'choose custom route' we return different view
            return getExtraRowView(position, convertView, parent);
        }
    }

    private View getExtraRowView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.route_selector_row, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.eta = (TextView) convertView.findViewById(R.id.eta);
            holder.travelTime = (TextView) convertView.findViewById(R.id.travel_time);
            holder.star = (ImageView) convertView.findViewById(R.id.star);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Row views are recycled between routes and the footer, so the fields the footer doesn't
        // use are hidden here; getRouteView makes them visible again.
        holder.description.setVisibility(View.GONE);
        holder.star.setVisibility(View.GONE);
        holder.eta.setVisibility(View.GONE);
        holder.travelTime.setVisibility(View.GONE);

        holder.title.setText(R.string.choose_different_route);

        return convertView;
    }

    private View getRouteView(int position, View convertView, ViewGroup parent) {
        if (TextUtils.isEmpty(dHrMinFormat)) {
            dHrMinFormat = context.getResources().getString(R.string.travel_time_d_hr_min);
        }

        if (TextUtils.isEmpty(hrMinFormat)) {
            hrMinFormat = context.getResources().getString(R.string.travel_time_hr_min);
        }

        if (TextUtils.isEmpty(minFormat)) {
            minFormat = context.getResources().getString(R.string.travel_time_min);
        }

        // validate view
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.route_selector_row, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.eta = (TextView) convertView.findViewById(R.id.eta);
            holder.travelTime = (TextView) convertView.findViewById(R.id.travel_time);
            holder.star = (ImageView) convertView.findViewById(R.id.star);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        JalterenRoute route = routes.get(position);
        // Undoes the hiding done by getExtraRowView when a recycled footer view is reused for a
        // route.
        holder.title.setVisibility(View.VISIBLE);
        holder.eta.setVisibility(View.VISIBLE);
        holder.star.setVisibility(View.VISIBLE);
        holder.travelTime.setVisibility(View.VISIBLE);

        // bind view
        if (route.isCustom()) {
            holder.description.setVisibility(View.VISIBLE);
            holder.title.setText(((CustomRoute) route).getName());
            holder.description.setText(route.getRouteEntity().getRoadNamesFormatted());
            holder.star.setImageResource(R.drawable.star_custom_route);
        } else {
            holder.description.setVisibility(View.GONE);
            holder.title.setText(route.getRouteEntity().getRoadNamesFormatted());
            holder.star.setImageResource(R.drawable.star_dynamic_route);
        }

        // The arrival time is computed from the current clock at bind time, so it is only
        // refreshed when the row is bound again.
        holder.eta.setText(route.getRouteEntity().getArrivalTime(context, System.currentTimeMillis()));
        holder.travelTime.setText(route.getRouteEntity().getTravelTimeFormatted(dHrMinFormat, hrMinFormat, minFormat));
        bindRouteQuality(holder.eta, holder.travelTime, route.getRouteEntity().getRouteQuality());

        return convertView;
    }

    private void bindRouteQuality(TextView trafficInfo, TextView travelTime, RouteEntity.RouteQuality quality) {
        int color;
        // Moderate maps to the "worse" color; Heavy, StopAndGo and Closed map to "awful"; any
        // other quality maps to "better".
        switch (quality) {
        case Moderate:
            color = context.getResources().getColor(R.color.traffic_conditions_worse);
            break;
        case Heavy:
        case StopAndGo:
        case Closed:
            color = context.getResources().getColor(R.color.traffic_conditions_awful);
            break;
        default:
            color = context.getResources().getColor(R.color.traffic_conditions_better);
            break;
        }

        trafficInfo.setTextColor(color);
        travelTime.setTextColor(color);
    }

    /**
     * Caches the row's child views in the row's tag so that findViewById runs only when a row is
     * inflated.
     */
    private class ViewHolder {
        TextView title;
        TextView description;
        TextView eta;
        TextView travelTime;
        ImageView star;
    }

    class DynamicRoutesListener implements IOnRoutesResultListener {

        /**
         * Set when the listener is created, which happens in getDynamicRoutes right after the
         * reset incremented requestId.
         */
        private final int id = requestId;

        @Override
        public void onComplete(RoutesCollection routepoints, boolean async) {
            // Stale results are discarded, so a slow answer cannot overwrite the list of a newer
            // reset.
            if (id == requestId) {
                setDynamicRoutes(routepoints);
            }
        }

        @Override
        public void onError(CsEvent cSEvent, boolean async) {
            // For the current request this runs before any message so the dialog is dismissed and
            // the list rebuilt even when nothing is shown.
            if (id == requestId) {
                setDynamicRoutes(null);
            }

            // notify user only when requested
            if (async) {
                if ((cSEvent.csStatus.csReason == CsStatus.CsReason.UnroutableWaypoint) || (cSEvent.csStatus.csReason == CsStatus.CsReason.NotFound)) {
                    MessageBoxBroadcasts.sendCustomMessage(context.getString(R.string.csreason_route_unroutable_waypoint), Toast.LENGTH_SHORT);
                } else {
                    MessageBoxBroadcasts.sendCSError(cSEvent.csStatus.csReason);
                }
            }
        }
    }
}
