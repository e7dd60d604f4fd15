package com.jalteren.sdk;

import com.jalteren.sdk.model.Bearing;
import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.Route;
import com.jalteren.sdk.spatial.SpatialIndex;
import com.jalteren.sdk.utils.GeoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Route tracking utility that allows to track incidents and dangerous slowdowns on the route,
 * their distance from origin, incident clusters and the remaining route distance.
 */
public class RouteTracker {

  /**
   * Index of the interpolated route points. It is replaced on every non-null setRoute and read
   * only under the read lock.
   */
  public SpatialIndex<RoutePoint> pointIndex;

  public List<SnappedBearing> snappedIncidents;

  public List<SnappedBearing> snappedSlowdowns;

  public SpatialIndex<SnappedBearing> incidentIndex;

  public SpatialIndex<SnappedBearing> slowdownIndex;

  public Route route;

  /** Length of the whole route */
  public double routeLength = Double.NaN;

  /**
   * Fair mode: a waiting setRoute is not starved by a stream of readers. Readers run concurrently,
   * and setRoute holds the write lock alone.
   */
  public ReadWriteLock lock = new ReentrantReadWriteLock(true);

  public final int snapRadius;

  /**
   * Creates new instance of the {@link com.jalteren.sdk.RouteTracker}
   *
   *
   * @param snapRadius Radius to "snap" route points to an it's area when generating new route index
   */
  public RouteTracker(int snapRadius) {
    this.snapRadius = snapRadius;
  }

  /**
   * Linear scan for the point closest to source. Returns null for an empty list. On equal
   * distances the earlier point wins because the comparison is strict.
   */
  public RoutePoint findNearestPoint(List<RoutePoint> points, GeoPoint source) {

    RoutePoint nearest = null;
    double minDistance = Double.MAX_VALUE;

    for (RoutePoint point : points) {

      double distance = GeoUtils.computeDistanceBetween(
          source,
          point.location);

      if (distance < minDistance) {

        minDistance = distance;
        nearest = point;
      }
    }

    return nearest;
  }

  /**
   * Maps each snapped bearing to the distance from the route origin of the point it snapped to.
   * Returns null when no route is set, the list is null, or the thread is interrupted while
   * waiting for the lock.
   */
  public final androidx.collection.SimpleArrayMap<? extends Bearing, Double> collectWithDistance(List<SnappedBearing> snapped) {

    try {
      lock.readLock().lockInterruptibly();
      try {

        if (route == null) {
          return null;
        }

        if (snapped == null) {
          return null;
        }

        androidx.collection.SimpleArrayMap<Bearing, Double> result = new androidx.collection.SimpleArrayMap<Bearing, Double>(snapped.size());

        for (SnappedBearing snappedSlowdown : snapped) {

          result.put(
              (Bearing) snappedSlowdown.bearing,
              snappedSlowdown.routePoint.distance);
        }

        return result;
      } finally {
        lock.readLock().unlock();
      }
    } catch (InterruptedException e) {
      return null;
    }
  }

  /**
   * Attaches each bearing to the closest route point within snapRadius of its location. Any
   * bearing that is not an Incident is cast to DangerousSlowdown, so only these two types may be
   * passed. Null or empty input yields an empty list.
   */
  public List<SnappedBearing> snapBearings(
      List<? extends Bearing> bearings,
      SpatialIndex<RoutePoint> index) {

    List<SnappedBearing> snapped = new ArrayList<SnappedBearing>();

    if (bearings == null || bearings.isEmpty()) {
      return snapped;
    }

    for (Bearing bearing : bearings) {

      GeoPoint location = bearing instanceof Incident ?
          ((Incident)bearing).getLocation() :
          ((DangerousSlowdown)bearing).getLocation();

      // Bearings too far from the route are skipped
      List<RoutePoint> points = index.query(location, snapRadius);
      if (!points.isEmpty()) {

        RoutePoint nearest = findNearestPoint(
            points,
            location);

        snapped.add(new SnappedBearing(bearing, nearest));
      }
    }

    return snapped;
  }

  /**
   * Densifies the polyline so consecutive points are less than snapRadius apart, which lets a
   * snapRadius query near a long segment still hit a route point. Each point carries the
   * cumulative meters from the origin. Sets routeLength as a side effect. On null or empty input
   * routeLength keeps its previous value.
   */
  public List<RoutePoint> interpolateRoutePoints(List<GeoPoint> originalPoints) {

    List<RoutePoint> result = new ArrayList<RoutePoint>();

    if (originalPoints == null || originalPoints.isEmpty()) {
      return result;
    }

    // The first iteration compares the first point with itself, so it is stored with distance 0.
    GeoPoint prevPoint = originalPoints.get(0);

    routeLength = 0;

    for (GeoPoint point : originalPoints) {

      double distance = GeoUtils.computeDistanceBetween(prevPoint, point);
      // A 250 m leg with snapRadius 100 gives (int)2.5 + 1 = 3 subdivisions: subpoints at one and
      // two thirds of the way, then the endpoint, each about 83 m apart. Steps are linear in
      // latitude and longitude. A snapRadius of 0 makes the count overflow to a negative value, so
      // no subpoints are added.
      if (distance > snapRadius) {

        // Number of subdivisions
        int subdivisions = (int)(distance / snapRadius) + 1;

        // Latitude and Longitude offsets per subpoint
        double latOffset = (point.getLatitude() - prevPoint.getLatitude()) / subdivisions;
        double lngOffset = (point.getLongitude() - prevPoint.getLongitude()) / subdivisions;

        for (int index = 1; index < subdivisions; index++) {

          GeoPoint subpoint = new GeoPoint(
              prevPoint.getLatitude() + latOffset,
              prevPoint.getLongitude() + lngOffset);

          routeLength += GeoUtils.computeDistanceBetween(prevPoint, subpoint);

          result.add(new RoutePoint(subpoint, routeLength));

          prevPoint = subpoint;
          // Recomputed so that only the last remaining leg is added for the endpoint below.
          distance = GeoUtils.computeDistanceBetween(prevPoint, point);
        }
      }

      routeLength += distance;

      result.add(new RoutePoint(point, routeLength));

      prevPoint = point;
    }

    return result;
  }


  /**
   * Returns the closest (nearest) point captured on the route for the provided coordinates.
   * @param source location for which nearest route point will be found
   * @param epsilon extra tolerance added to the snap radius to avoid geofencing inaccuracies during device movements
   * @return route point captured during the snap or null if no route is set or location is not nearby the route
   */
  public RoutePoint findClosestRoutePoint(GeoPoint source, Float epsilon) {

    try {
      lock.readLock().lockInterruptibly();
      try {

        if (route == null) {
          return null;
        }

        // epsilon is unboxed here, so a null epsilon throws NullPointerException. A non-null route
        // means setRoute has already built pointIndex.
        List<RoutePoint> points = pointIndex.query(source, snapRadius + epsilon);
        if (points.isEmpty()) {
          return null;
        }

        RoutePoint nearest = findNearestPoint(points, source);

        return nearest;
      } finally {
        lock.readLock().unlock();
      }
    } catch (InterruptedException e) {
      return null;
    }
  }

  /**
   * Indicates if provided geopoint coordinate is on the route
   * @param source desired geopoint
   * @param epsilon extra tolerance added to the snap radius to avoid geofencing inaccuracies
   * during device movements
   * @return true - geopoint is on the route, otherwise - false
   */
  public boolean isOnRoute(GeoPoint source, Float epsilon) {

    return findClosestRoutePoint(source, epsilon) != null;
  }

  /**
   * Returns remaining distance in meters from the provided geopoint coordinate to the route destination.
   * @param source desired geopoint
   * @param epsilon extra tolerance added to the snap radius to avoid geofencing inaccuracies
   * during device movements
   * @return distance remaining in meters or -1 if no route is set or provided geopoint is not on the route
   */
  public Integer getDistanceRemaining(GeoPoint source, Float epsilon) {
    try {
      lock.readLock().lockInterruptibly();
      try {

        if (route == null || Double.isNaN(routeLength)) {
          return -1;
        }

        List<RoutePoint> points = pointIndex.query(source, snapRadius + epsilon);
        if (points.isEmpty()) {
          return -1;
        }

        RoutePoint nearest = findNearestPoint(points, source);

        // routeLength 5000 with nearest.distance 1200.4 gives 3799.6, rounded to 3800.
        return (int)Math.round(routeLength - nearest.distance);
      } finally {
        lock.readLock().unlock();
      }
    } catch (InterruptedException e) {
      return -1;
    }
  }

  /**
   * Returns the total route distance in meters.
   * @return the total route distance in meters or -1 if no route is set
   */
  public Integer getTotalRouteDistance() {
    try {
      lock.readLock().lockInterruptibly();
      try {

        if (!Double.isNaN(routeLength)) {
          return (int)Math.round(routeLength);
        }

        return -1;
      } finally {
        lock.readLock().unlock();
      }
    } catch (InterruptedException e) {
      return -1;
    }
  }

  /**
   * Finds the first unclaimed bearing ahead of source within clusterRadius meters along the route.
   * It then claims and returns every unclaimed bearing within clusterLengthMax meters in a
   * straight line of that head. Claimed bearings are not returned again until setRoute rebuilds
   * the indexes.
   */
  @SuppressWarnings("unchecked")
  public List<? extends Bearing> getCluster(
      GeoPoint source,
      double clusterRadius,
      int clusterLengthMax,
      SpatialIndex<SnappedBearing> index) {

    List<Bearing> result = new ArrayList<Bearing>();

    try {
      lock.readLock().lockInterruptibly();
      try {

        if (route == null) {
          return result;
        }

        List<RoutePoint> points = pointIndex.query(source, clusterLengthMax);
        if (points.isEmpty()) {
          return result;
        }

        // Get nearest route point
        RoutePoint nearest = findNearestPoint(points, source);

        List<SnappedBearing> found = index.query(nearest.location, clusterRadius);
        if (found.isEmpty()) {
          return result;
        }

        SnappedBearing head = null;

        // Ascending by distance from origin, so the first match below is the nearest bearing
        // ahead.
        Collections.sort(found);

        // Find head bearing
        for (SnappedBearing snapped : found) {

          double distanceFromStart = snapped.routePoint.distance - nearest.distance;
          // Bearings at or behind the nearest route point are skipped, including any snapped to
          // that same point.
          if (distanceFromStart > 0 && distanceFromStart < clusterRadius) {
            if (true == !snapped.claimed) {
              head = snapped;
              break;
            }
          }
        }

        if (head == null) {
          return result;
        }

        // A straight-line query around the head's own location, so it can also gather bearings
        // behind the head on the route.
        found = index.query(head.location, clusterLengthMax);

        // Gather cluster bearings
        synchronized (index) {
          for (SnappedBearing snapped : found) {

            if (true == !snapped.claimed) {
              snapped.claimed = true;
              result.add((Bearing)snapped.bearing);
            }
          }
        }

        return result;
      } finally {
        lock.readLock().unlock();
      }
    } catch (InterruptedException e) {
      return result;
    }
  }

  /**
   * Returns cluster of incidents which consists from multiple incidents or single one.
   * All bearings are extracted from a continuous area.
   * @param source geopoint origin that is preset nearby or on top of route line
   * @param clusterLengthMax maximum length of a custer in meters
   * @return clustered incidents
   */
  public List<Incident> getIncidentsCluster(GeoPoint source, double clusterLengthMax) {

    // The caller's length becomes clusterRadius. The fixed 200 is the radius used both to place
    // source on the route and to gather around the head.
    lock.readLock().lock();
    try {
      return (List<Incident>)
          getCluster(source, clusterLengthMax, 200, incidentIndex);
    } finally {
      lock.readLock().unlock();
    }
  }

  /**
   * Returns cluster of dangerous slowdowns which consists from multiple slowdowns or single one.
   * All bearings are extracted from a continuous area.
   * @param source geopoint origin that is preset nearby or on top of route line
   * @param clusterLengthMax maximum length of a custer in meters
   * @return clustered slowdowns
   */
  public List<DangerousSlowdown> getDangerousSlowdownCluster(GeoPoint source, double clusterLengthMax) {

    lock.readLock().lock();
    try {
      return (List<DangerousSlowdown>)
          getCluster(source, clusterLengthMax, 200, slowdownIndex);
    } finally {
      lock.readLock().unlock();
    }
  }

  /**
   * Returns incidents snapped to the route with their distance in meters from the route origin,
   * or NULL if no route is set.
   */
  public androidx.collection.SimpleArrayMap<Incident, Double> getIncidentsWithDistanceFromOrigin() {

    return (androidx.collection.SimpleArrayMap<Incident, Double>)collectWithDistance(snappedIncidents);
  }

  /**
   * Returns dangerous slowdowns snapped to the route with their distance in meters from the route origin,
   * or NULL if no route is set.
   */
  public androidx.collection.SimpleArrayMap<DangerousSlowdown, Double> getDSlowdownsWithDistanceFromOrigin() {

    return (androidx.collection.SimpleArrayMap<DangerousSlowdown, Double>)collectWithDistance(snappedSlowdowns);
  }

  /**
   * Sets route which should be tracked for incidents and dangerous slowdowns
   *
   * @param route Route to track
   */
  public void setRoute(Route route) {

    // route is assigned last, so a reader that sees a non-null route finds the indexes and
    // routeLength already built. A null route clears the lists and routeLength, and readers check
    // route before using any index.
    try {
      lock.writeLock().lockInterruptibly();
      try {

        if (route == null) {

          if (pointIndex != null) {
            pointIndex.clear();
          }

          if (snappedIncidents != null) {
            snappedIncidents.clear();
          }

          if (snappedSlowdowns != null) {
            snappedSlowdowns.clear();
          }

          routeLength = Double.NaN;

          this.route = null;

          return;
        }

        pointIndex = new SpatialIndex<RoutePoint>(
            interpolateRoutePoints(route.getPoints()));

        snappedIncidents = snapBearings(route.getIncidents(), pointIndex);
        snappedSlowdowns = snapBearings(route.getDangerousSlowdowns(), pointIndex);
        // Fresh SnappedBearing objects, so every claimed flag starts false.
        incidentIndex = new SpatialIndex<SnappedBearing>(snappedIncidents);
        slowdownIndex = new SpatialIndex<SnappedBearing>(snappedSlowdowns);

        this.route = route;
      } finally {

        lock.writeLock().unlock();
      }


    } catch (InterruptedException e) {
      // Interrupted while waiting for the lock: the route is left unchanged
    }
  }

  public final class RoutePoint implements SpatialIndex.Locatable {

    public final GeoPoint location;

    public final double distance;

    public RoutePoint(GeoPoint location, double distance) {
      this.location = location;
      this.distance = distance;
    }

    @Override
    public GeoPoint getLocation() {
      return location;
    }
  }

  /**
   * location is the bearing's own position rather than the snapped route point's, so the bearing
   * indexes match on where the bearing is.
   */
  public final class SnappedBearing<T> implements SpatialIndex.Locatable, Comparable {

    public final T bearing;

    public final RoutePoint routePoint;

    public final GeoPoint location;

    public boolean claimed;

    public SnappedBearing(T bearing, RoutePoint routePoint) {
      this.bearing = bearing;
      this.routePoint = routePoint;
      this.location = ((Bearing) bearing).getLocation();
    }

    @Override
    public GeoPoint getLocation() {
      return location;
    }

    @Override
    public int compareTo(Object another) {

      // Orders by distance from the route origin.
      double distance = routePoint.distance - ((SnappedBearing)another).routePoint.distance;

      return Double.compare(routePoint.distance, ((SnappedBearing)another).routePoint.distance);
    }
  }
}
