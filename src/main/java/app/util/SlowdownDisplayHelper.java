/*
 * Builds display text for a dangerous slowdown. One part is a distance phrase in near or far
 * wording, with values capped at 100. The other is a reported-time label in whole days, hours or
 * minutes, computed from its occurrence start time.
 */
package app.util;

import android.content.Context;

import com.jalteren.sdk.model.DangerousSlowdown;
import com.jalteren.sdk.ui.map.DisplayUtils;
import com.jalteren.sdk.ui.map.slowdowns.DangerousSlowdownsDisplayUtils;

import jalteren.android.ui.R;

import java.text.NumberFormat;
import java.util.Locale;

public final class SlowdownDisplayHelper extends DangerousSlowdownsDisplayUtils
{
	public static CharSequence formatDistance(Context context, DangerousSlowdown slowdown)
	{
		double slowdownDistance = DisplayUtils.getDistanceAsDouble(slowdown);
		CharSequence firstPart;
		CharSequence distance;

		// A negative distance means it is unknown and gets the unknown-distance text.
		if (slowdownDistance < 0)
		{
			firstPart = context.getString(R.string.incident_details_distance_format_unknown);
		}
		else
		{
			NumberFormat format = NumberFormat.getNumberInstance(Locale.getDefault());
			// Values under 10 keep one decimal and larger ones none, so 4.56 shows as 4.6 and 42.7
			// as 43.
			if (slowdownDistance >= 0 && slowdownDistance < 10)
			{
				format.setMaximumFractionDigits(1);
			}
			else
			{
				format.setMaximumFractionDigits(0);
			}

			distance =
				com.jalteren.sdk.ui.util.DisplayUtils.getFormattedDistance(context,
																		(slowdownDistance < 100 ? slowdownDistance : 100),
																		com.jalteren.sdk.ui.util.DisplayUtils.DistanceWidth.SHORT,
																		format);

			// Values of 100 or more are formatted as 100 and placed in the far wording, so 250 and
			// 100 read the same.
			if (slowdownDistance < 100)
			{
				firstPart = String.format(Locale.getDefault(),
										  context.getString(R.string.incident_details_distance_format_near),
										  distance);
			}
			else
			{
				firstPart = String.format(Locale.getDefault(),
										  context.getString(R.string.incident_details_distance_format_far),
										  distance);
			}
		}

		return firstPart;
	}

	/**
	 * A plain String copy of the label, dropping any styling.
	 */
	public static String formatReportedTimeText(Context context, DangerousSlowdown slowdown)
	{
		return getReportedTimeLabel(context, slowdown).toString();
	}

	public static CharSequence getReportedTimeLabel(Context context, DangerousSlowdown slowdown)
	{
		long reportedTime = DisplayUtils.getReportedTimeAsLong(slowdown.getOccurrenceStartTimeUtc());
		// The value is treated as minutes and the largest non-zero unit wins. So 1500 gives 25
		// hours and thus one day, and 130 gives two hours.
		int minutes = (int)(reportedTime);
		int hours = minutes / 60;
		int days = hours / 24;

		CharSequence label = "";

		if (days > 0)
		{
			label = String.format(Locale.getDefault(),
								  context.getResources().getQuantityString(R.plurals.incidents_reported_days, days),
								  days);
		}
		else if (hours > 0)
		{
			label = String.format(Locale.getDefault(),
								  context.getResources().getQuantityString(R.plurals.incidents_reported_hours, hours),
								  hours);
		}
		else if (minutes >= 0)
		{
			label = String.format(Locale.getDefault(),
								  context.getResources().getQuantityString(R.plurals.incidents_reported_minutes, minutes),
								  minutes);
		}

		return label;
	}
}
