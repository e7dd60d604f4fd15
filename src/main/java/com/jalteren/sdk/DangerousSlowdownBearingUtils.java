/*
 * Orders and filters dangerous slowdowns by how far each lies off the current bearing, seen from
 * the last known location. filterByBearing reads the location and bearing from the geolocation
 * controller, applies an angle filter and then a direction filter, and optionally sorts the
 * result. The comparator measures each slowdown's off-bearing angle and distance, then orders by
 * severity, angle and distance.
 */
package com.jalteren.sdk;

import android.location.Location;

import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.model.Bearing;
import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.utils.GeoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @hide
 */
public class DangerousSlowdownBearingUtils {
	public static final Logger LOGGER = LoggerFactory
			.getLogger(DangerousSlowdownBearingUtils.class);

	/*
	 * @param bearing is in degrees.
	 */
	public static Comparator<DangerousSlowdown> bearingComparator(
			final float bearing, final Location lastKnownLocation) {
		return new Comparator<DangerousSlowdown>() {

			public int compare(final DangerousSlowdown lhs,
					final DangerousSlowdown rhs) {
				// Measuring the angle also stores each slowdown's distance from the location, so
				// the distance difference below must be read after these two calls.
				final double lhsAngleDiff = measureBearingAngle(lhs, bearing,
						lastKnownLocation);
				final double rhsAngleDiff = measureBearingAngle(rhs, bearing,
						lastKnownLocation);
				final double diff = lhs.getDistanceKM() - rhs.getDistanceKM();

				// rhs is compared to lhs, so the severity order is reversed. A non-zero result
				// sends the comparison down the differing-severity branch.
				final int res = rhs.getSeverity().compareTo(lhs.getSeverity());
				if (res != 0) {
					final boolean transposeToDownOnEqualAngle = res > 0 ? false
							: true;
					final double ANGLE_KM = 3.0;
					final double DistBuckets = 1.0;
					// Angles more than 3 degrees apart decide the order on their own, with the
					// smaller off-bearing angle first.
					if (Math.abs(lhsAngleDiff - rhsAngleDiff) > ANGLE_KM) {
						if (lhsAngleDiff < rhsAngleDiff) {
							return -1;
						} else if (lhsAngleDiff > rhsAngleDiff) {
							return 1;
						} else {
							return 0;
						}

					} else if (Math.abs(diff) > DistBuckets) {
						// The kilometre difference is scaled to metres before the int cast. For
						// example, lhs at 2.5 km and rhs at 1.0 km give 1500, so lhs sorts after
						// rhs.
						return (int) (diff * 1000);
					} else if (transposeToDownOnEqualAngle) {
						// Within 3 degrees and 1 km, the severity result alone decides: a negative
						// result puts lhs first.
						return -1;
					} else if (!transposeToDownOnEqualAngle
							&& Math.abs(diff) <= DistBuckets) {
						return 1;
					}

					return 0;

				} else {
					// With equal severity, only the angle and the distance matter, and there is no
					// distance bucket.
					if (Math.abs(lhsAngleDiff - rhsAngleDiff) > 3) {
						if (lhsAngleDiff < rhsAngleDiff) {
							return -1;
						} else if (lhsAngleDiff > rhsAngleDiff) {
							return 1;
						} else {
							return 0;
						}

					} else {
						// A gap under 1 metre, such as 0.0004 km, truncates to 0, so the two count
						// as equal.
						return (int) (diff * 1000);
					}
				}
			}
		};
	}

	/**
	 * Stores the distance from the location on the slowdown as a side effect. The angle is folded
	 * into 0..180, so 350 degrees becomes 10.
	 */
	private static <T extends Bearing> double measureBearingAngle(final T s,
			final float sensorBearing, final Location lastKnownLocation) {
		s.setDistanceKM(GeoUtils.distanceKM(
				GeoPoint.fromLocation(lastKnownLocation), s.getLocation()));
		final double bearing = s.getBearingAngle(lastKnownLocation, sensorBearing);
		return bearing > 180 ? 360 - bearing : bearing;
	}

	/**
	 * Filters the slowdowns by angle and direction relative to the last known
	 * location and bearing. Returns an empty list if either is unknown.
	 */
	public static List<DangerousSlowdown> filterByBearing(
			final List<DangerousSlowdown> list,
			final IGeolocationController provider, final float assumedRoadWidthThreshold,
			final Comparator<DangerousSlowdown> comparator) {
		// This empty list is returned when the location or the bearing is missing.
		List<DangerousSlowdown> filtered = new ArrayList<DangerousSlowdown>();
		Location lastKnownLocation = provider.getLastKnownLocation();
		float lastKnownBearing = provider.getLastKnownBearing();
		
		if (lastKnownLocation != null) {
			lastKnownLocation.toString();
		}

		// A NaN bearing counts as unknown, just like a null location.
		if (lastKnownLocation == null || Float.isNaN(lastKnownBearing)) {
			return filtered;
		} else {
			final IFilter angleFilter = IncidentUtils.getAngleFilter(
						lastKnownLocation, lastKnownBearing,
						assumedRoadWidthThreshold);
			final IFilter directionFilter = new BearingDirectionFilter(
					lastKnownBearing);

			// The angle filter runs before the direction filter. The cast assumes applyFilters
			// returns a list of DangerousSlowdown.
			filtered = (List<DangerousSlowdown>) IncidentUtils
					.applyFilters(list, angleFilter, directionFilter);

			// With a null comparator, the list keeps the order the filters produced.
			if (comparator != null) {
				// Note comparator is not comparing the direction.
				Collections.sort(filtered, comparator);
			}

			return filtered;
		}

	}
}
