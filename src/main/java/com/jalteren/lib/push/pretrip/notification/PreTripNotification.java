/*
 * Holds one pre-trip alert: its id, name, route, enabled flag, timezone id, interval, travel time
 * and one Calendar per weekday, and turns the weekday alarms into display text. A weekday counts
 * as active only while its Calendar reports HOUR_OF_DAY as set; initializeDays leaves every day
 * inactive, and setAlarmTime makes a day active. The display methods (getSelectedTimes,
 * getSelectedDays, getShortListOfActiveDays, buildAlertDisplayTime, getHoursCalendar) all read
 * that same isSet test. The object travels between components through a Parcel, and writeToParcel
 * and the Parcel constructor must keep exactly the same field order.
 */
package com.jalteren.lib.push.pretrip.notification;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.jalteren.lib.R;
import com.jalteren.lib.util.ParseUtils;
import com.jalteren.lib.util.Utility;

import java.util.Calendar;

public class PreTripNotification implements Parcelable
{
	/**
	 * Rebuilds instances through the Parcel constructor, which reads the fields back in the order
	 * writeToParcel wrote them.
	 */
	public static final Creator<PreTripNotification>	CREATOR			= new Creator<PreTripNotification>()
																		{
																			@Override
																			public PreTripNotification createFromParcel(Parcel source)
																			{
																				return new PreTripNotification(source);
																			}

																			@Override
																			public PreTripNotification[] newArray(int size)
																			{
																				return new PreTripNotification[size];
																			}
																		};

	/**
	 * Starting value for alertInterval when the object is built with the no-argument constructor.
	 */
	private final int					DEFAULT_ALERT_INTERVAL	= 15;

	private String						alertId;
	private String						alertName;
	private long						customRouteId;
	private boolean						enabled					= true;
	/**
	 * Default timezone id kept as an int; getTimezoneId hands it out as a String.
	 */
	private int							timezoneId				= 82;
	private int							alertInterval			= DEFAULT_ALERT_INTERVAL;
	private int							travelTime				= 0;
	/**
	 * Separator placed between day abbreviations in getShortListOfActiveDays.
	 */
	public static final String			DELIMITER				= ", ";

	/**
	 * Each of these Calendars stores only a weekday plus an optional hour and minute; its date
	 * fields stay cleared unless a parcel sets a full timestamp.
	 */
	private Calendar					monday;
	private Calendar					tuesday;
	private Calendar					wednesday;
	private Calendar					thursday;
	private Calendar					friday;
	private Calendar					saturday;
	private Calendar					sunday;

	public PreTripNotification()
	{
		// Days must exist before any setter or display method runs, because those methods
		// dereference the Calendars without null checks.
		initializeDays();
	}

	public PreTripNotification(Parcel parcel)
	{
		// Initializing first means a day read back as -1 keeps its cleared Calendar and so stays
		// inactive.
		initializeDays();

		alertId = parcel.readString();
		alertName = parcel.readString();

		customRouteId = parcel.readLong();

		// The array must have length 1 to match the one-element array written by writeToParcel.
		boolean[] value = new boolean[1];
		parcel.readBooleanArray(value);
		enabled = value[0];

		timezoneId = parcel.readInt();

		// -1 marks a day without an alarm; real schedule times may lie before the epoch
		long timeStamp = parcel.readLong();
		if (timeStamp != -1)
		{
			monday.setTimeInMillis(timeStamp);
		}

		timeStamp = parcel.readLong();
		if (timeStamp != -1)
		{
			tuesday.setTimeInMillis(timeStamp);
		}

		timeStamp = parcel.readLong();
		if (timeStamp != -1)
		{
			wednesday.setTimeInMillis(timeStamp);
		}

		timeStamp = parcel.readLong();
		if (timeStamp != -1)
		{
			thursday.setTimeInMillis(timeStamp);
		}

		timeStamp = parcel.readLong();
		if (timeStamp != -1)
		{
			friday.setTimeInMillis(timeStamp);
		}

		timeStamp = parcel.readLong();
		if (timeStamp != -1)
		{
			saturday.setTimeInMillis(timeStamp);
		}

		timeStamp = parcel.readLong();
		if (timeStamp != -1)
		{
			sunday.setTimeInMillis(timeStamp);
		}

		// The last two ints come after the seven day timestamps; moving either read breaks the
		// pairing with writeToParcel.
		alertInterval = parcel.readInt();

		travelTime = parcel.readInt();
	}

	public boolean isEmpty()
	{
		// True when alertId is null or has zero length, whatever the other fields hold.
		return TextUtils.isEmpty(alertId);
	}

	/**
	 * @return the alertId
	 */
	public String getAlertId()
	{
		return alertId;
	}

	/**
	 * @param alertId
	 *            the alertId to set
	 */
	public void setAlertId(String alertId)
	{
		this.alertId = alertId;
	}

	/**
	 * @return the alertName
	 */
	public String getAlertName()
	{
		return alertName;
	}

	/**
	 * @param alertName
	 *            the alertName to set
	 */
	public void setAlertName(String alertName)
	{
		this.alertName = alertName;
	}

	/**
	 * @return the routeId
	 */
	public long getRouteId()
	{
		return customRouteId;
	}

	/**
	 * @param routeId
	 *            the routeId to set
	 */
	public void setRouteId(String routeId)
	{
		// Parses the textual id into the long field and passes 0L as the default for
		// parseLongSafe.
		customRouteId = ParseUtils.parseLongSafe(routeId, 0L);
	}

	/**
	 * @return the enabled
	 */
	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * @param enabled
	 *            the enabled to set
	 */
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * @return the timezoneId
	 */
	public String getTimezoneId()
	{
		// Returns the int id as text, so the default gives "82".
		return String.valueOf(timezoneId);
	}

	/**
	 * @param timezoneId
	 *            the timezoneId to set
	 */
	public void setTimezoneId(int timezoneId)
	{
		this.timezoneId = timezoneId;
	}

	public Calendar getMondaySchedule()
	{
		// Returns the live Calendar, not a copy, so a caller that changes it changes this alert's
		// schedule.
		return monday;
	}

	/**
	 * Marks Monday active by setting its hour and minute; the other set*Alarm methods do the same
	 * for their own days.
	 */
	public void setMondayAlarm(int hour, int minutes)
	{
		setAlarmTime(monday, hour, minutes);
	}

	public Calendar getTuesdaySchedule()
	{
		return tuesday;
	}

	public void setTuesdayAlarm(int hour, int minutes)
	{
		setAlarmTime(tuesday, hour, minutes);
	}

	public Calendar getWednesdaySchedule()
	{
		return wednesday;
	}

	public void setWednesdayAlarm(int hour, int minutes)
	{
		setAlarmTime(wednesday, hour, minutes);
	}

	public Calendar getThursdaySchedule()
	{
		return thursday;
	}

	public void setThursdayAlarm(int hour, int minutes)
	{
		setAlarmTime(thursday, hour, minutes);
	}

	public Calendar getFridaySchedule()
	{
		return friday;
	}

	public void setFridayAlarm(int hour, int minutes)
	{
		setAlarmTime(friday, hour, minutes);
	}

	public Calendar getSaturdaySchedule()
	{
		return saturday;
	}

	public void setSaturdayAlarm(int hour, int minutes)
	{
		setAlarmTime(saturday, hour, minutes);
	}

	public Calendar getSundaySchedule()
	{
		return sunday;
	}

	public void setSundayAlarm(int hour, int minutes)
	{
		setAlarmTime(sunday, hour, minutes);
	}

	/**
	 * Maps the Calendar.SUNDAY to Calendar.SATURDAY constants to the matching field and returns it
	 * without copying.
	 */
	public Calendar getSchedule(int day)
	{
		Calendar result;
		switch (day)
		{
			case Calendar.SUNDAY:
				result = sunday;
				break;
			case Calendar.MONDAY:
				result = monday;
				break;
			case Calendar.TUESDAY:
				result = tuesday;
				break;
			case Calendar.WEDNESDAY:
				result = wednesday;
				break;
			case Calendar.THURSDAY:
				result = thursday;
				break;
			case Calendar.FRIDAY:
				result = friday;
				break;
			case Calendar.SATURDAY:
				result = saturday;
				break;
			default:
				// Any value outside the seven weekday constants, such as 0 or 8, falls back to
				// Wednesday instead of returning null.
				result = wednesday;
				break;
		}

		return result;
	}

	private void initializeDays()
	{
		monday = Calendar.getInstance();
		// clear() marks every field unset, so HOUR_OF_DAY reads as unset and the day starts
		// inactive; only DAY_OF_WEEK is set after it.
		monday.clear();
		monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

		tuesday = Calendar.getInstance();
		tuesday.clear();
		tuesday.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);

		wednesday = Calendar.getInstance();
		wednesday.clear();
		wednesday.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);

		thursday = Calendar.getInstance();
		thursday.clear();
		thursday.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);

		friday = Calendar.getInstance();
		friday.clear();
		friday.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);

		saturday = Calendar.getInstance();
		saturday.clear();
		saturday.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);

		sunday = Calendar.getInstance();
		sunday.clear();
		sunday.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
	}

	/**
	 * Sets only hour and minute, leaving the date fields and seconds as they were; no range check
	 * is made on either value.
	 */
	public void setAlarmTime(Calendar dayofTheWeek, int hour, int minutes)
	{
		dayofTheWeek.set(Calendar.HOUR_OF_DAY, hour);
		dayofTheWeek.set(Calendar.MINUTE, minutes);
	}

	@Override
	public int describeContents()
	{
		// The parcel holds no file descriptors, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(alertId);
		dest.writeString(alertName);

		dest.writeLong(customRouteId);

		// The boolean goes out as a one-element array, so the reader must use readBooleanArray
		// with a length-1 array.
		dest.writeBooleanArray(new boolean[] { enabled });
		dest.writeInt(timezoneId);

		// Each day writes its full time in millis when active, or -1 when inactive, from Monday to
		// Sunday; the constructor reads them in this order.
		dest.writeLong(monday.isSet(Calendar.HOUR_OF_DAY) ? monday.getTimeInMillis() : -1);
		dest.writeLong(tuesday.isSet(Calendar.HOUR_OF_DAY) ? tuesday.getTimeInMillis() : -1);
		dest.writeLong(wednesday.isSet(Calendar.HOUR_OF_DAY) ? wednesday.getTimeInMillis() : -1);
		dest.writeLong(thursday.isSet(Calendar.HOUR_OF_DAY) ? thursday.getTimeInMillis() : -1);
		dest.writeLong(friday.isSet(Calendar.HOUR_OF_DAY) ? friday.getTimeInMillis() : -1);
		dest.writeLong(saturday.isSet(Calendar.HOUR_OF_DAY) ? saturday.getTimeInMillis() : -1);
		dest.writeLong(sunday.isSet(Calendar.HOUR_OF_DAY) ? sunday.getTimeInMillis() : -1);

		// Written after the seven day longs, matching the Parcel constructor's read order.
		dest.writeInt(alertInterval);

		dest.writeInt(travelTime);
	}

	/**
	 * Returns one formatted time when every active day shares the same hour and minute. It returns
	 * the "various" string at the first mismatch. Returns an empty string when no day is active,
	 * because time is assigned only when a set day is found.
	 */
	public String getSelectedTimes(Context context)
	{
		String result = null;

		Calendar time = null;
		// Stay at -1 until the first active day supplies the hour and minute that every later day
		// is compared with.
		int hours = -1, minutes = -1;

		// Loaded before any day is checked, so the "various" text is ready for the first mismatch.
		String multiple = context.getString(R.string.pretripnotification_various_text);

		if (getMondaySchedule().isSet(Calendar.HOUR_OF_DAY))
		{
			// A fresh Calendar with the current date; only its hour and minute are replaced before
			// formatting.
			time = Calendar.getInstance();
			hours = getMondaySchedule().get(Calendar.HOUR_OF_DAY);
			minutes = getMondaySchedule().get(Calendar.MINUTE);
		}

		// Each later day either sets the reference time, when no earlier day was active, or must
		// match it. For example, Monday 7:30 and Tuesday 8:00 return the various text at Tuesday.
		if (getTuesdaySchedule().isSet(Calendar.HOUR_OF_DAY))
		{
			if (time != null)
			{
				if (hours != getTuesdaySchedule().get(Calendar.HOUR_OF_DAY) || minutes != getTuesdaySchedule().get(Calendar.MINUTE))
				{
					return multiple;
				}
			}
			else
			{
				time = Calendar.getInstance();
				hours = getTuesdaySchedule().get(Calendar.HOUR_OF_DAY);
				minutes = getTuesdaySchedule().get(Calendar.MINUTE);
			}
		}

		if (getWednesdaySchedule().isSet(Calendar.HOUR_OF_DAY))
		{
			if (time != null)
			{
				if (hours != getWednesdaySchedule().get(Calendar.HOUR_OF_DAY) || minutes != getWednesdaySchedule().get(Calendar.MINUTE))
				{
					return multiple;
				}
			}
			else
			{
				time = Calendar.getInstance();
				hours = getWednesdaySchedule().get(Calendar.HOUR_OF_DAY);
				minutes = getWednesdaySchedule().get(Calendar.MINUTE);
			}
		}

		if (getThursdaySchedule().isSet(Calendar.HOUR_OF_DAY))
		{
			if (time != null)
			{
				if (hours != getThursdaySchedule().get(Calendar.HOUR_OF_DAY) || minutes != getThursdaySchedule().get(Calendar.MINUTE))
				{
					return multiple;
				}
			}
			else
			{
				time = Calendar.getInstance();
				hours = getThursdaySchedule().get(Calendar.HOUR_OF_DAY);
				minutes = getThursdaySchedule().get(Calendar.MINUTE);
			}
		}

		if (getFridaySchedule().isSet(Calendar.HOUR_OF_DAY))
		{
			if (time != null)
			{
				if (hours != getFridaySchedule().get(Calendar.HOUR_OF_DAY) || minutes != getFridaySchedule().get(Calendar.MINUTE))
				{
					return multiple;
				}
			}
			else
			{
				time = Calendar.getInstance();
				hours = getFridaySchedule().get(Calendar.HOUR_OF_DAY);
				minutes = getFridaySchedule().get(Calendar.MINUTE);
			}
		}

		if (getSaturdaySchedule().isSet(Calendar.HOUR_OF_DAY))
		{
			if (time != null)
			{
				if (hours != getSaturdaySchedule().get(Calendar.HOUR_OF_DAY) || minutes != getSaturdaySchedule().get(Calendar.MINUTE))
				{
					return multiple;
				}
			}
			else
			{
				time = Calendar.getInstance();
				hours = getSaturdaySchedule().get(Calendar.HOUR_OF_DAY);
				minutes = getSaturdaySchedule().get(Calendar.MINUTE);
			}
		}

		if (getSundaySchedule().isSet(Calendar.HOUR_OF_DAY))
		{
			if (time != null)
			{
				if (hours != getSundaySchedule().get(Calendar.HOUR_OF_DAY) || minutes != getSundaySchedule().get(Calendar.MINUTE))
				{
					return multiple;
				}
			}
			else
			{
				time = Calendar.getInstance();
				hours = getSundaySchedule().get(Calendar.HOUR_OF_DAY);
				minutes = getSundaySchedule().get(Calendar.MINUTE);
			}
		}

		if (time == null)
		{
			return "";
		}

		// Copies the shared hour and minute onto today's date so the formatter receives a Date
		// with that time of day.
		time.set(Calendar.HOUR_OF_DAY, hours);
		time.set(Calendar.MINUTE, minutes);

		// Passes the device's 24-hour setting together with a 12-hour pattern, so the formatter
		// chooses the style.
		result = Utility.dateToTimeString(time.getTime(), DateFormat.is24HourFormat(context), "h:mm a");

		return result;
	}

	public String getSelectedDays(Context context)
	{
		String result;

		// Each active day adds its own power of two: Monday 1, Tuesday 2, Wednesday 4, Thursday 8,
		// Friday 16, Saturday 32, Sunday 64.
		int bitMap = 0;

		if (getMondaySchedule().isSet(Calendar.HOUR_OF_DAY))
		{
			bitMap++;
		}

		if (getTuesdaySchedule().isSet(Calendar.HOUR_OF_DAY))
		{
			bitMap += 2;
		}

		if (getWednesdaySchedule().isSet(Calendar.HOUR_OF_DAY))
		{
			bitMap += 4;
		}

		if (getThursdaySchedule().isSet(Calendar.HOUR_OF_DAY))
		{
			bitMap += 8;
		}

		if (getFridaySchedule().isSet(Calendar.HOUR_OF_DAY))
		{
			bitMap += 16;
		}

		if (getSaturdaySchedule().isSet(Calendar.HOUR_OF_DAY))
		{
			bitMap += 32;
		}

		if (getSundaySchedule().isSet(Calendar.HOUR_OF_DAY))
		{
			bitMap += 64;
		}

		// 31 means exactly Monday to Friday (1+2+4+8+16); adding Saturday gives 63, which matches
		// neither label and falls through to the short list.
		if (bitMap == 31)
		{
			result = context.getString(R.string.pretripnotification_week_days_label);
			return result;
		}

		// 127 means all seven days are active.
		if (bitMap == 127)
		{
			result = context.getString(R.string.pretripnotification_all_days_label);
			return result;
		}

		// Every other mix, including no active day at all, is listed day by day, and an empty mix
		// gives an empty string.
		return getShortListOfActiveDays(context);
	}

	public String getShortListOfActiveDays(Context context)
	{
		String result = "";

		StringBuilder sb = new StringBuilder();

		// Starts empty, so Monday needs no reset branch; each later day resets it to "" when
		// inactive so the previous day's abbreviation is not appended again.
		String day = "";

		if (getMondaySchedule().isSet(Calendar.HOUR_OF_DAY))
		{
			day = context.getString(R.string.date_abbr_monday);
		}

		if (!TextUtils.isEmpty(day))
		{
			sb.append(day);
		}

		if (getTuesdaySchedule().isSet(Calendar.HOUR_OF_DAY))
		{
			day = context.getString(R.string.date_abbr_tuesday);
		}
		else
		{
			day = "";
		}

		if (!TextUtils.isEmpty(day))
		{
			// The delimiter goes in only when something precedes it, so the list never starts with
			// a separator; with Tuesday and Friday active it reads as their two abbreviations
			// joined by one DELIMITER.
			if (sb.length() > 0)
			{
				sb.append(DELIMITER);
			}

			sb.append(day);
		}

		if (getWednesdaySchedule().isSet(Calendar.HOUR_OF_DAY))
		{
			day = context.getString(R.string.date_abbr_wednesday);
		}
		else
		{
			day = "";
		}

		if (!TextUtils.isEmpty(day))
		{
			if (sb.length() > 0)
			{
				sb.append(DELIMITER);
			}

			sb.append(day);
		}

		if (getThursdaySchedule().isSet(Calendar.HOUR_OF_DAY))
		{
			day = context.getString(R.string.date_abbr_thursday);
		}
		else
		{
			day = "";
		}

		if (!TextUtils.isEmpty(day))
		{
			if (sb.length() > 0)
			{
				sb.append(DELIMITER);
			}

			sb.append(day);
		}

		if (getFridaySchedule().isSet(Calendar.HOUR_OF_DAY))
		{
			day = context.getString(R.string.date_abbr_friday);
		}
		else
		{
			day = "";
		}

		if (!TextUtils.isEmpty(day))
		{
			if (sb.length() > 0)
			{
				sb.append(DELIMITER);
			}

			sb.append(day);
		}

		if (getSaturdaySchedule().isSet(Calendar.HOUR_OF_DAY))
		{
			day = context.getString(R.string.date_abbr_saturday);
		}
		else
		{
			day = "";
		}

		if (!TextUtils.isEmpty(day))
		{
			if (sb.length() > 0)
			{
				sb.append(DELIMITER);
			}

			sb.append(day);
		}

		if (getSundaySchedule().isSet(Calendar.HOUR_OF_DAY))
		{
			day = context.getString(R.string.date_abbr_sunday);
		}
		else
		{
			day = "";
		}

		if (!TextUtils.isEmpty(day))
		{
			if (sb.length() > 0)
			{
				sb.append(DELIMITER);
			}

			sb.append(day);
		}

		// trim removes any surrounding whitespace; no active days give an empty string.
		result = sb.toString().trim();

		return result;
	}

	public String buildAlertDisplayName(Context context)
	{
		// Joins the time text and the day text with one space; with no active day both parts are
		// empty and the result is a single space.
		return String.format("%s %s", getSelectedTimes(context), getSelectedDays(context));
	}

	/**
	 * Formats the time of the first active day, checked from Sunday through Saturday, and returns
	 * an empty string when none is active.
	 */
	public String buildAlertDisplayTime(Context context)
	{
		String result = "";

		if (sunday.isSet(Calendar.HOUR_OF_DAY))
		{
			result = Utility.getFormattedTimeForDisplay(sunday.getTimeInMillis(), context);
		}
		else if (monday.isSet(Calendar.HOUR_OF_DAY))
		{
			result = Utility.getFormattedTimeForDisplay(monday.getTimeInMillis(), context);
		}
		else if (tuesday.isSet(Calendar.HOUR_OF_DAY))
		{
			result = Utility.getFormattedTimeForDisplay(tuesday.getTimeInMillis(), context);
		}
		else if (wednesday.isSet(Calendar.HOUR_OF_DAY))
		{
			result = Utility.getFormattedTimeForDisplay(wednesday.getTimeInMillis(), context);
		}
		else if (thursday.isSet(Calendar.HOUR_OF_DAY))
		{
			result = Utility.getFormattedTimeForDisplay(thursday.getTimeInMillis(), context);
		}
		else if (friday.isSet(Calendar.HOUR_OF_DAY))
		{
			result = Utility.getFormattedTimeForDisplay(friday.getTimeInMillis(), context);
		}
		else if (saturday.isSet(Calendar.HOUR_OF_DAY))
		{
			result = Utility.getFormattedTimeForDisplay(saturday.getTimeInMillis(), context);
		}

		return result;
	}

	/**
	 * Returns a clone of the first active day in the same Sunday-first order, so the caller cannot
	 * change the stored schedule; returns null when no day is active.
	 */
	public Calendar getHoursCalendar()
	{
		Calendar result = null;

		if (sunday.isSet(Calendar.HOUR_OF_DAY))
		{
			result = (Calendar) sunday.clone();
		}
		else if (monday.isSet(Calendar.HOUR_OF_DAY))
		{
			result = (Calendar) monday.clone();
		}
		else if (tuesday.isSet(Calendar.HOUR_OF_DAY))
		{
			result = (Calendar) tuesday.clone();
		}
		else if (wednesday.isSet(Calendar.HOUR_OF_DAY))
		{
			result = (Calendar) wednesday.clone();
		}
		else if (thursday.isSet(Calendar.HOUR_OF_DAY))
		{
			result = (Calendar) thursday.clone();
		}
		else if (friday.isSet(Calendar.HOUR_OF_DAY))
		{
			result = (Calendar) friday.clone();
		}
		else if (saturday.isSet(Calendar.HOUR_OF_DAY))
		{
			result = (Calendar) saturday.clone();
		}

		return result;
	}

	/**
	 * Holds DEFAULT_ALERT_INTERVAL until it is set or read from a parcel.
	 */
	public int getAlertInterval()
	{
		return alertInterval;
	}

	public void setAlertInterval(int alertInterval)
	{
		this.alertInterval = alertInterval;
	}

	/**
	 * Zero unless set or read from a parcel.
	 */
	public int getTravelTime()
	{
		return travelTime;
	}

	public void setTravelTime(int travelTime)
	{
		this.travelTime = travelTime;
	}
}
