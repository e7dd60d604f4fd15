/*
 * Static helpers that choose and rank traffic incidents and slowdowns for alerts. filterData reads
 * the last known location and bearing, then runs the caller's filter, an angle window filter and a
 * travel direction filter through applyFilters. It sorts the result with the given comparator.
 * getFilterAngle stores each item's distance from the current position on the item, and both
 * comparators later read that stored distance. filterRecentlyAlerted and filterHot throttle
 * repeats through maps the caller owns and passes back on each call. getLookAheadDistance turns
 * speed and a minute count into a clamped distance in meters.
 */
package com.jalteren.sdk;

import android.location.Location;

import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.model.Bearing;
import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.XDIncident;
import com.jalteren.sdk.utils.GeoUtils;
import com.jalteren.sdk.utils.TimeVariant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IncidentUtils
{
	public static final Logger LOG = LoggerFactory.getLogger(IncidentUtils.class);
	/**
	 * The incident types passed by getDefaultFilter; ROAD_CLOSURE and CONSTRUCTION are not among
	 * them.
	 */
	public static final Set<Incident.IncidentType> DEFAULT_TYPES = new HashSet<>();
	static
	{
		DEFAULT_TYPES.add(Incident.IncidentType.EVENT);
		DEFAULT_TYPES.add(Incident.IncidentType.CONGESTION);
		DEFAULT_TYPES.add(Incident.IncidentType.ACCIDENT);
		DEFAULT_TYPES.add(Incident.IncidentType.POLICE);
		DEFAULT_TYPES.add(Incident.IncidentType.HAZARD);
	}

	// event codes that denote road closures
	public final static HashSet<Integer> ROAD_CLOSURE_CODES;
	/**
	 * isRoadClosure checks event codes against this set, and the comparators use it only for
	 * incidents that are not XDIncident.
	 */
	static
	{
		ROAD_CLOSURE_CODES = new HashSet<>();
		ROAD_CLOSURE_CODES.add(16);
		ROAD_CLOSURE_CODES.add(24);
		ROAD_CLOSURE_CODES.add(25);
		ROAD_CLOSURE_CODES.add(240);
		ROAD_CLOSURE_CODES.add(241);
		ROAD_CLOSURE_CODES.add(246);
		ROAD_CLOSURE_CODES.add(401);
		ROAD_CLOSURE_CODES.add(735);
		ROAD_CLOSURE_CODES.add(938);
		ROAD_CLOSURE_CODES.add(947);
		ROAD_CLOSURE_CODES.add(957);
	}

	/**
	 * Keeps items never alerted or last alerted at least IncidentAlert.ALERT_STORAGE_TIME_MS ago,
	 * and records the time only for the first kept item. For example, if A and B are both new,
	 * both are returned but only A is stored. On a call within the storage time, A is dropped and
	 * B is returned and stored.
	 */
	public static <T extends Bearing> List<T> filterRecentlyAlerted(Map<Long, Long> lastAlertHash, final List<T> items)
	{
		final List<T> result = new ArrayList<>();
		boolean firstAlert = true;
		for(T item : items)
		{
			// Any item that is not an Incident is cast to DangerousSlowdown, so other Bearing
			// types throw ClassCastException.
			final long itemId = (item instanceof Incident)
					? ((Incident)item).getId()
					: ((DangerousSlowdown)item).getIdNum();

			Long lastAlerted = lastAlertHash.get(itemId);
			long now = TimeVariant.get().getCurrentTimeMillis();
			if ((lastAlerted == null) || ((now - lastAlerted) >= IncidentAlert.ALERT_STORAGE_TIME_MS))
			{
				// only the first item to alert is remembered
				if (firstAlert)
				{
					lastAlertHash.put(itemId, now);
					firstAlert = false;
				}
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * @param unfilteredItems Items to apply filters to
	 * @param filters Varargs of filters to apply. Each filter is getting applied using AND logic
	 * @return List of filtered items
	 */
	public static <T> List<T> applyFilters(List<T> unfilteredItems, IFilter<T>... filters)
	{
		List<T> result = new ArrayList<>();
		// Null or empty input gives a new empty list, and no filters gives a copy. An item stops
		// at the first filter that rejects it, so later filters never see it.
		if (unfilteredItems != null && !unfilteredItems.isEmpty())
		{
			if ((filters == null) || (filters.length <= 0))
			{
				result.addAll(unfilteredItems);
			}
			else
			{
				for (T item : unfilteredItems)
				{
					boolean passedFilters = true;
					for (IFilter<T> filter : filters)
					{
						if (!filter.isItemAllowed(item))
						{
							passedFilters = false;
							break;
						}
					}
					if (passedFilters)
					{
						result.add(item);
					}
				}
			}

		}
		return result;
	}


	public static List<Incident> filterData(
			final List<Incident> unfilteredIncidents,
			final IGeolocationController geolocationManager,
			final float maxAngle,
			final IFilter<Incident> filter,
			final Comparator<Incident> comparator)
	{
		List<Incident> result = new ArrayList<>();

		// get data to filter by
		Location curLocation = geolocationManager.getLastKnownLocation();
		final float lastKnownBearing = geolocationManager.getLastKnownBearing();

		// Without a location or with a NaN bearing, the angle and direction filters cannot be
		// built, so nothing is returned.
		if ((curLocation == null) || (Float.isNaN(lastKnownBearing)))
		{
			return result;
		}

		final IFilter<Incident> angleFilter = getAngleFilter(curLocation, lastKnownBearing, maxAngle);
		final IFilter<Incident> directionFilter = IncidentUtils.<Incident>getDirectionFilter(lastKnownBearing);
		// The caller's filter runs first, so only items it allows reach the angle filter, which
		// refreshes their stored distance for the comparator.
		result = applyFilters(unfilteredIncidents, filter, angleFilter, directionFilter);
		if (comparator != null)
		{
			Collections.sort(result, comparator);
		}
		return result;
	}

	/**
	 * Every incident id must already be in the map, because the count is unboxed to int. Starting
	 * at 0, the count goes 0→1, 1→2, 2→3. On the fourth call it reads 3, so the incident is
	 * returned and its count is reset to 0.
	 */
	public static List<Incident> filterHot(List<Incident> unfiltered, Map<Long,Integer> incidentCountMap)
	{
		long maxRepeater = 3;
		List<Incident> result = new ArrayList<>();
		for (Incident incident : unfiltered)
		{
			int cnt = incidentCountMap.get(incident.getId());
			if (cnt >= maxRepeater)
			{
				result.add(incident);
				incidentCountMap.put(incident.getId(), 0);
			}
			else
			{
				incidentCountMap.put(incident.getId(), cnt + 1);
			}
		}
		return result;
	}

	/**
	 * Ranks road closures, then construction, then by severity. Within each step, an angle
	 * difference over 3 degrees puts the smaller angle first, and otherwise distance decides.
	 * Bearing and location are read from the controller on every comparison.
	 */
	public static Comparator<Incident> getAngleComparator(final IGeolocationController geoFence)
	{
		return new Comparator<Incident>()
		{
			private static final double ANGLE_ERROR_RADIUS = 3;
			private static final double DISTANCE_ERROR_RADIUS_M = 1;

			// Example: angles 10 and 12 are within 3 degrees, and distances of 1.5 and 1.2 km give
			// 300, so rhs sorts first. A gap under 1 m truncates to 0.
			private int compareAngle(double angle1, double angle2, double deltaDistanceKM)
			{
				if (Math.abs(angle1 - angle2) > ANGLE_ERROR_RADIUS)
				{
					if (angle1 < angle2)
					{
						return -1;
					}
					else if (angle1 > angle2)
					{
						return 1;
					}

					return 0;
				}
				else
				{
					return (int)(deltaDistanceKM * 1000);
				}
			}

			// The distance gap in km is compared with a threshold of 1, so distance decides only
			// beyond 1 km (1.5 km gives 1500). At 0.6 km the favored item wins: -1 if item1Wins,
			// else 1.
			private int compareAngleWithPriority(double angle1, double angle2, double deltaDistanceKM, boolean item1Wins)
			{
				if (Math.abs(angle1 - angle2) > ANGLE_ERROR_RADIUS)
				{
					if (angle1 < angle2)
					{
						return -1;
					}
					else if (angle1 > angle2)
					{
						return 1;
					}
				}
				else
				{
					if (Math.abs(deltaDistanceKM) > DISTANCE_ERROR_RADIUS_M)
					{
						return (int)(deltaDistanceKM * 1000);
					}

					if (item1Wins)
					{
						return -1;
					}
					else if (!item1Wins && (Math.abs(deltaDistanceKM) <= DISTANCE_ERROR_RADIUS_M))
					{
						return 1;
					}
				}

				return 0;
			}

			@Override
			public int compare(Incident lhs, Incident rhs)
			{
				boolean lhsClosure = (lhs instanceof XDIncident)
						? lhs.getType() == Incident.IncidentType.ROAD_CLOSURE
						: IncidentUtils.isRoadClosure(lhs.getEventCode());
				boolean rhsClosure = (rhs instanceof XDIncident)
						? rhs.getType() == Incident.IncidentType.ROAD_CLOSURE
						: IncidentUtils.isRoadClosure(rhs.getEventCode());

				boolean isLhsConstruction = lhs.getType() == Incident.IncidentType.CONSTRUCTION;
				boolean isRhsConstruction = rhs.getType() == Incident.IncidentType.CONSTRUCTION;
				// This reads each distance before the getFilterAngle calls below update it, so it
				// uses the values stored earlier, such as by the angle filter.
				double deltaDistance = lhs.getDistanceKM() - rhs.getDistanceKM();

				double angle1 = IncidentUtils.getFilterAngle(lhs, geoFence.getLastKnownBearing(),
						geoFence.getLastKnownLocation());
				double angle2 = IncidentUtils.getFilterAngle(rhs, geoFence.getLastKnownBearing(),
						geoFence.getLastKnownLocation());
				// If only one side is a closure it is favored, and construction is favored the
				// same way when neither side is a closure.
				if (lhsClosure && rhsClosure)
				{
					return compareAngle(angle1, angle2, deltaDistance);
				}
				else if (lhsClosure)
				{
					return compareAngleWithPriority(angle1, angle2, deltaDistance, true);
				}
				else if (rhsClosure)
				{
					return compareAngleWithPriority(angle1, angle2, deltaDistance, false);
				}
				else if (isLhsConstruction && isRhsConstruction)
				{
					return compareAngle(angle1, angle2, deltaDistance);
				}
				else if (isLhsConstruction)
				{
					return compareAngleWithPriority(angle1, angle2, deltaDistance, true);
				}
				else if (isRhsConstruction)
				{
					return compareAngleWithPriority(angle1, angle2, deltaDistance, false);
				}

				// severities are compared in reverse order (rhs, lhs)
				int compareResult = Incident.IncidentSeverity.compare(rhs.getSeverity(),lhs.getSeverity());
				// A nonzero compare(rhs, lhs) favors lhs when negative and rhs when positive.
				// Angle and distance still take precedence as in compareAngleWithPriority.
				if (compareResult != 0)
				{
					return compareAngleWithPriority(angle1, angle2, deltaDistance, compareResult <= 0);
				}

				return compareAngle(angle1, angle2, deltaDistance);
			}

		};
	}



	/**
	 * Allows an item when its folded angle is at most half of maxAngle. With maxAngle 90, an item
	 * at 40 degrees passes and one at 50 is rejected. Each check also stores the item's distance.
	 */
	public static <T extends Bearing> IFilter<T> getAngleFilter(final Location lastLocation, final float lastBearing, final float maxAngle)
	{
		return new IFilter<T>()
		{
			/*
			*   B
			*   |
			*  A|
			*  -|----
			*   |
			*   |
			*   |
			*/
			// Angle A is the angle between the direction we're heading and the lat/long of a given item
			@Override public boolean isItemAllowed(T item)
			{
				double angleA = getFilterAngle(item, lastBearing, lastLocation);

				final boolean isOutsideAngleWindow = angleA > maxAngle / 2;

				return !isOutsideAngleWindow;
			}

			@Override
			public boolean isTypeAllowed(Incident.IncidentType incidentType)
			{
				// Type queries on this filter always return false.
				return false;
			}
		};
	}

	/**
	 * Road closures sort first, closest first by meter difference truncated to int. Construction
	 * sorts after other non-closure items, unlike in getAngleComparator. Remaining items are
	 * ordered by reversed severity, then by distance.
	 */
	public static Comparator<Incident> getDefaultComparator()
	{
		return new Comparator<Incident>()
		{
			@Override
			public int compare(Incident incident1, Incident incident2)
			{
				boolean closure1 = (incident1 instanceof XDIncident)
						? incident1.getType() == Incident.IncidentType.ROAD_CLOSURE
						: IncidentUtils.isRoadClosure(incident1.getEventCode());
				boolean closure2 = (incident2 instanceof XDIncident)
						? incident2.getType() == Incident.IncidentType.ROAD_CLOSURE
						: IncidentUtils.isRoadClosure(incident2.getEventCode());
				boolean isOneConstruction = incident1.getType() == Incident.IncidentType.CONSTRUCTION;
				boolean isTwoConstruction = incident2.getType() == Incident.IncidentType.CONSTRUCTION;
				if (closure1 && closure2)
				{
					// need to disambiguate which is closer if both road closures
					return (int)((incident1.getDistanceKM() - incident2.getDistanceKM()) * 1000);
				}
				else if (closure1)
				{
					return -1;
				}
				else if (closure2)
				{
					return 1;
				}
				else if (isOneConstruction && isTwoConstruction)
				{
					return (int)((incident1.getDistanceKM() - incident2.getDistanceKM()) * 1000);
				}
				else if (!closure1 && isOneConstruction)
				{
					return 1;
				}
				else if (!closure2 && isTwoConstruction)
				{
					return -1;
				}

				// severities are compared in reverse order (incident2, incident1)
				int compareResult = Incident.IncidentSeverity.compare(incident2.getSeverity(), incident1.getSeverity());
				if (compareResult != 0)
				{
					return compareResult;
				}
				else
				{
					return (int)((incident1.getDistanceKM() - incident2.getDistanceKM()) * 1000);
				}
			}
		};
	}


	public static IFilter<Incident> getDefaultFilter()
	{
		return getIncidentTypeFilter(DEFAULT_TYPES);
	}


	/**
	 *
	 * @param heading users heading
	 * @param <T> object, which is supposed to be an Incident
	 *
	 * @return filter that allows Incidents depending on their IncidentDescription direction. If Incident has no description, no direction or has "BOTH_WAYS" direction, the incident will pass through and wont be filtered
	 */
	public static <T extends  Bearing> IFilter<T> getDirectionFilter(final float heading)
	{
		return new IFilter<T>()
		{
			// Items must be Incident; the cast throws otherwise.
			@Override public boolean isItemAllowed(T item)
			{
				Incident incident = (Incident) item;
				if (incident.getParameterizedDescription() == null)
				{
					return true;
				}
				Incident.IncidentDirection incidentDirection = incident.getParameterizedDescription().getIncidentDirection();
				// Headings under 71 are shifted by 360, so the north window 289–431 spans 0.
				// Heading 30 becomes 390 and passes northbound, and 300 passes unshifted. The east
				// window uses the raw heading, and each window is 142 degrees wide. Windows
				// overlap, so heading 140 passes both east and south.
				float adjustedHeading = heading;
				if (adjustedHeading < 71)
				{
					adjustedHeading += 360;
				}

				return incidentDirection.equals(Incident.IncidentDirection.NONE)
						|| incidentDirection.equals(Incident.IncidentDirection.BOTH_WAYS) // Incident direction is undefined or is not relevant to the road
						|| (incidentDirection.equals(Incident.IncidentDirection.NORTHBOUND) && adjustedHeading >= 289 && adjustedHeading < 431) // Max 71 degrees either side of north
						|| (incidentDirection.equals(Incident.IncidentDirection.EASTBOUND) && heading >= 19 && heading < 161) // Max 71 degrees either side of east
						|| (incidentDirection.equals(Incident.IncidentDirection.SOUTHBOUND) && adjustedHeading >= 109 && adjustedHeading < 251) // Max 71 degrees either side of south
						|| (incidentDirection.equals(Incident.IncidentDirection.WESTBOUND) && adjustedHeading >= 199 && adjustedHeading < 341); // Max 71 degrees either side of west
			}

			@Override
			public boolean isTypeAllowed(Incident.IncidentType incidentType)
			{
				return false;
			}
		};
	}

	/**
	 * Stores the distance from the current position on the item, then folds the bearing angle to
	 * 0–180. For example, 350 becomes 10, so left and right deviations share one scale.
	 */
	public static <T extends Bearing> double getFilterAngle(T item, float lastBearing, Location curLocation)
	{
		final GeoPoint curPoint = GeoPoint.fromLocation(curLocation);
		item.setDistanceKM(GeoUtils.distanceKM(curPoint, item.getLocation()));
		double angle = item.getBearingAngle(curLocation, lastBearing);
		if (angle > 180)
		{
			angle = 360 - angle;
		}
		return angle;
	}

	public static IFilter<Incident> getIncidentTypeFilter(final Set<Incident.IncidentType> allowedTypes)
	{
		return new IFilter<Incident>()
		{
			@Override
			public boolean isItemAllowed(Incident item)
			{
				// A null item is tested as a null type.
				return allowedTypes.contains(item == null? null : item.getType());
			}

			@Override
			public boolean isTypeAllowed(Incident.IncidentType incidentType)
			{
				return allowedTypes.contains(incidentType == null? null : incidentType);
			}
		};
	}


	/**
	 * Speed is raised to at least 4.4704 m/s, then multiplied by 3600 and divided by minutes, so
	 * more minutes means a shorter distance. With bounds 500–5000: 5 m/s over 30 minutes gives 600
	 * and is kept. 10 m/s over 2 minutes gives 18000, which returns 5000. 4.4704 m/s over 60
	 * minutes gives about 268, which returns 500. Zero minutes gives Infinity, which returns the
	 * maximum.
	 */
	public static double getLookAheadDistance(final float minutes,
											   final float speed,
											   final int minDistMeters,
											   final int maxDistMeters)
	{
		float minDistance = maxDistMeters;

		// speed is at least 4.4704 m/s (10 mph)
		float constant = Math.max(speed, 4.4704f);
		float newDist = constant * (float)Math.pow(TimeUnit.MINUTES.toSeconds(1L), 2)
				/ minutes;

		// clamp the distance between minDistMeters and maxDistMeters
		if (newDist > minDistMeters && newDist < minDistance)
		{
			minDistance = newDist;
		}
		else if (newDist < minDistMeters)
		{
			minDistance = minDistMeters;
		}

		return minDistance;
	}

	public static double getLookAheadPreferedDistance(final float minutes,
													  final float speed,
													  final int minDistMeters,
													  final int maxDistMeters)
	{
		double dist = getLookAheadDistance(minutes,
				speed,
				minDistMeters,
				maxDistMeters);
		// The clamped meter value goes to GeoUtils.metersToUserPreference unchanged.
		return GeoUtils.metersToUserPreference(dist);
	}

	public static double getLookAheadUnitDistance(final float minutes,
												  final float speed,
												  final int minDistMeters,
												  final int maxDistMeters)
	{
		double dist = getLookAheadDistance(minutes,
				speed,
				minDistMeters,
				maxDistMeters);
		// The same meter value as getLookAheadPreferedDistance, converted by
		// GeoUtils.metersToUserUnit instead.
		return GeoUtils.metersToUserUnit(dist);
	}

	/**
	 * @param eventCode  : eventCode to test
	 * @return  true if this is likely to be a road closure event
	 */
	public static boolean isRoadClosure (Integer eventCode)
	{
		// A null code never counts as a closure.
		return (eventCode != null && ROAD_CLOSURE_CODES.contains (eventCode) );
	}

}
