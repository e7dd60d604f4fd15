/*
 * Keeps a slowdown when its traffic direction fits a compass heading in degrees. Each of the four
 * compass directions accepts a window 142 degrees wide around its own axis. Slowdowns whose
 * direction is unknown, clockwise or counterclockwise pass whatever the heading.
 */
package com.jalteren.sdk;

import com.jalteren.sdk.model.Bearing;
import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.model.Incident;

/**
 * Allows dangerous slowdowns whose traffic direction fits the given heading.
 */
public final class BearingDirectionFilter implements IFilter<Bearing> {

	public final float heading;

	public BearingDirectionFilter(float heading) {
		super();
		this.heading = heading;
	}

	@Override
	public boolean isItemAllowed(Bearing item) {

		// Items must be DangerousSlowdown instances, or this cast throws ClassCastException.
		final DangerousSlowdown.Direction direction = ((DangerousSlowdown) item)
				.getDirection();

		// Shift small headings up by a full turn so the northbound range is contiguous
		final float heading = this.heading < 71f ? this.heading + 360
				: this.heading;

		if (direction.equals(DangerousSlowdown.Direction.UNKNOWN)
				|| direction.equals(DangerousSlowdown.Direction.CLOCKWISE)
				|| direction
						.equals(DangerousSlowdown.Direction.COUNTERCLOCKWISE)) {
			return true;
		}

		// The northbound window runs past 360. For example, heading 30 is shifted to 390, which
		// lies in 289..431 and passes, while heading 200 stays 200 and fails.
		if (direction.equals(DangerousSlowdown.Direction.NORTHBOUND)
				&& (heading >= 289 && heading < 431)) {
			return true;
		}

		// The eastbound window 19..161 does not cross north, so the unshifted heading is compared
		// here.
		if (direction.equals(DangerousSlowdown.Direction.EASTBOUND)
				&& (this.heading >= 19 && this.heading < 161)) {
			return true;
		}

		if (direction.equals(DangerousSlowdown.Direction.SOUTHBOUND)
				&& (heading >= 109 && heading < 251)) {
			return true;
		}

		if (direction.equals(DangerousSlowdown.Direction.WESTBOUND)
				&& (heading >= 199 && heading < 341)) {
			return true;
		}

		return false;
	}

	@Override
	public boolean isTypeAllowed(Incident.IncidentType type) {
		return false;
	}
}
