/*
 * Wraps an UpdatedRouteResults together with the route it replaces, and presents each updated
 * route as a HistoricalRoute merged with that source route. getRoutes builds the merged list on
 * its first call and caches it in historicalRoutes, and getUpdatedRoute goes through it. Status
 * values come straight from the wrapped results.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.utils.CollectionUtils;
import com.jalteren.sdk.utils.ParcelableUtils;

import java.util.List;

public class HistoricalRouteResults extends UpdatedRouteResults {

    public final Route sourceRoute;
    public final UpdatedRouteResults updatedResults;

    /**
     * Cache filled by the first getRoutes call when a source route is present; null until then.
     */
    public List<Route> historicalRoutes;

    public HistoricalRouteResults(final UpdatedRouteResults updatedRouteResults,
            final Route sourceRoute) {
        super(updatedRouteResults.response);

        this.updatedResults = updatedRouteResults;
        this.sourceRoute = sourceRoute;
    }

    /**
     * Because historicalRoutes is filled lazily, two otherwise equal objects can compare unequal,
     * and hash differently, when only one has had getRoutes called.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HistoricalRouteResults)) return false;
        if (!super.equals(o)) return false;

        final HistoricalRouteResults that = (HistoricalRouteResults) o;

        if (updatedResults != null ? !updatedResults.equals(that.updatedResults)
                : that.updatedResults != null)
            return false;
        if (sourceRoute != null ? !sourceRoute.equals(that.sourceRoute)
                : that.sourceRoute != null)
            return false;
        return !(historicalRoutes != null ? !historicalRoutes.equals(that.historicalRoutes)
                : that.historicalRoutes != null);
    }

    /**
     * Without a source route there is nothing to merge, so the wrapped routes are returned and
     * nothing is cached. An empty list is cached as is. Otherwise each route is mapped to new
     * HistoricalRoute(route, sourceRoute), which requires every wrapped route to be an
     * UpdatedRoute.
     */
    @Override
    public List<Route> getRoutes() {
        if (sourceRoute == null) {
            return this.updatedResults.getRoutes();
        }

        if (historicalRoutes != null) {
            return historicalRoutes;
        }

        List<Route> routes = updatedResults.getRoutes();
        if (routes.isEmpty()) {
            this.historicalRoutes = routes;
            return historicalRoutes;
        }

        this.historicalRoutes = CollectionUtils.map(routes, new CollectionUtils.IFunction<Route, Route>() {
            @Override
            public Route apply(Route current) {
                return new HistoricalRoute(current, sourceRoute);
            }
        });

        return historicalRoutes;
    }

    @Override
    public int getStatusId() {
        return this.updatedResults.getStatusId();
    }

    @Override
    public String getStatusText() {
        return this.updatedResults.getStatusText();
    }

    /**
     * Triggers the merge through getRoutes and returns the first merged route, or null when there
     * are none.
     */
    @Override
    public Route getUpdatedRoute() {
        List<Route> routes = getRoutes();
        if (routes.size() > 0) {
            return routes.get(0);
        } else {
            return null;
        }
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (updatedResults != null ? updatedResults.hashCode() : 0);
        result = 31 * result + (sourceRoute != null ? sourceRoute.hashCode() : 0);
        result = 31 * result + (historicalRoutes != null ? historicalRoutes.hashCode() : 0);
        return result;
    }

    /**
     * Writes the wrapped results, the source route and the cached list after the base fields, in
     * the order the parcel constructor reads them back.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);

        ParcelableUtils.writeParcelable(parcel, flags, this.updatedResults);
        ParcelableUtils.writeParcelable(parcel, flags, this.sourceRoute);
        ParcelableUtils.writeList(parcel, this.historicalRoutes);
    }

    public HistoricalRouteResults(Parcel parcel) {
        super(parcel);

        this.updatedResults = (UpdatedRouteResults) ParcelableUtils.readParcelable(parcel,
                UpdatedRouteResults.class.getClassLoader());

        this.sourceRoute = (Route) ParcelableUtils.readParcelable(parcel,
                Route.class.getClassLoader());

        this.historicalRoutes = ParcelableUtils.readListIntoArrayList(parcel, null);
    }

    public final static Parcelable.Creator<HistoricalRouteResults> CREATOR =
            new Parcelable.Creator<HistoricalRouteResults>() {
                @Override
                public HistoricalRouteResults createFromParcel(Parcel parcel) {
                    return new HistoricalRouteResults(parcel);
                }

                @Override
                public HistoricalRouteResults[] newArray(int i) {
                    return new HistoricalRouteResults[i];
                }
            };
}
