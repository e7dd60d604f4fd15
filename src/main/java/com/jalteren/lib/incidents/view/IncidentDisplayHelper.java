/*
 * Turns incident data into values for the incident views: a drawable for an incident's icon and
 * type, the distance from the current location in miles or kilometres, that distance as a short
 * string, and the minutes since the incident was reported. The methods are static and keep no
 * state. getDisplayFormattedDistance(IncidentObject) chains getDistance into the numeric
 * formatter.
 */
package com.jalteren.lib.incidents.view;

import android.text.TextUtils;

import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.entities.IncidentObject;
import com.jalteren.lib.mapitems.MapItemsUtils;
import com.jalteren.lib.mapitems.incidents.IncidentMapItem;
import com.jalteren.lib.util.DateUtils;
import com.jalteren.lib.util.Utility;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

public class IncidentDisplayHelper
{
	public static final int MAX_DISTANCE_WE_CARE_ABOUT = 100;
	public static final int HOURS_IN_DAY = 24;
	public static final int MINUTES_IN_HOUR = 60;
	public static final int MAX_DAYS_WE_CARE_ABOUT = 100;	
		
	public static int getDriveTimeWarningIcon(int icon, int type)
	{
		// The accident drawable is the fallback when the icon is not a road closure and the type
		// matches no case. A road-closure icon wins over any type.
		int driveTimeIconId = R.drawable.paging_control_accident;

		if (MapItemsUtils.isRoadClosure(icon))
		{
			driveTimeIconId = R.drawable.paging_control_road_closure;
		}
		else
		{
			switch (type)
			{
				case 3:
					driveTimeIconId = R.drawable.paging_control_congestion;
					break;

				case 1:
					driveTimeIconId = R.drawable.paging_control_construction;
					break;

				case 2:
					driveTimeIconId = R.drawable.paging_control_event;
					break;

				case 8:
					driveTimeIconId = R.drawable.paging_control_hazard;
					break;

				case 6:
					driveTimeIconId = R.drawable.paging_control_police;
					break;
			}
		}

		return driveTimeIconId;
	}

	public static double getDistance(IncidentObject model)
	{
		double distanceInMeters = IncidentMapItem.getDistanceFromCurrentLocation(model.getGeoPointLocation());
		return Utility.useMiles() ? Utility.returnMilesFromMeters(distanceInMeters) : Utility.returnKmFromMeters(distanceInMeters);
	}

	public static String getDisplayFormattedDistance(double distance)
	{
		String strReturn = "";
		// The default locale's symbols set the decimal separator, so 3.5 may show as "3,5".
		DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.getDefault());
		// Worked cases: 3.46 gives "3.5" with "#.#", 42.7 gives "43" with "##", and 150 gives
		// ">99". Zero or a negative distance matches no branch and returns "".
		if (distance > 0 && distance <= 10.0)
		{
			DecimalFormat df = new DecimalFormat("#.#", decimalFormatSymbols);
			strReturn = df.format(distance); 
		}
		else if (distance > 10.0 && distance < MAX_DISTANCE_WE_CARE_ABOUT)
		{
			DecimalFormat df = new DecimalFormat("##", decimalFormatSymbols);
			strReturn = df.format(distance); 
		}
		else if (distance >= MAX_DISTANCE_WE_CARE_ABOUT)
		{
			strReturn = ">" + (MAX_DISTANCE_WE_CARE_ABOUT - 1);
		}
		return strReturn;
	}

	public static String getDisplayFormattedDistance(IncidentObject model)
	{
		return getDisplayFormattedDistance(getDistance(model));
	}

	public static int getReportedTimeDifferenceMinutes(IncidentObject model)
	{		
		String strReporttedTime = model.reportedTime;
		// Integer.MIN_VALUE is kept as the result when the time cannot be parsed.
		int timeDiffInMin = Integer.MIN_VALUE;

		// An empty reportedTime falls back to startTime.
		if (TextUtils.isEmpty(strReporttedTime))
		{
			strReporttedTime = model.startTime;
		}

		try
		{	
			Date incidentTime = DateUtils.DateFromISOString(strReporttedTime);

			long diff = System.currentTimeMillis() - incidentTime.getTime();
			// The absolute value makes a time in the future count as positive minutes, just like a
			// time in the past.
			timeDiffInMin = (int)(Math.abs(diff) / DateUtils.MINUTE);

			// A gap under one unit rounds down to 0 and is raised to 1, so a parsed time never
			// yields 0.
			if (timeDiffInMin == 0)
			{
				timeDiffInMin = 1;
			}
		}
		catch (IllegalArgumentException e)
		{
			// Unparseable time: Integer.MIN_VALUE is returned
		}

		return timeDiffInMin;     		
	}
}
