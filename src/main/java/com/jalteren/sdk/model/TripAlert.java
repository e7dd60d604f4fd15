/*
 * Models an arrival or departure trip alert in a flat form whose fields Gson maps through their
 * serialized names, and exposes it as typed options objects. The public constructors and
 * setTripAlertOptions copy a one-time or recurring options object into the flat fields, turning
 * its Date into a string. getTripAlertOptions rebuilds an options object from those fields on
 * first request and caches it. toString serializes the object with Gson and writes boxed Boolean
 * values, such as the days-of-week entries, as 1 or 0.
 */
package com.jalteren.sdk.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.utils.JalterenDateUtils;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TripAlert {
	/**
	 * Marked transient so Gson leaves the logger out of the JSON built in toString.
	 */
	private final transient Logger logger = LoggerFactory.getLogger(TripAlert.class);
	
	/**
	 * Maps the alert type to the boolean kept in isArrivalAlert: ARRIVAL is true and DEPARTURE is
	 * false, and fromValue reverses that mapping.
	 */
	public enum TripAlertType {
		ARRIVAL(true),
		DEPARTURE(false);
		
		private final boolean value;
		
		private TripAlertType(boolean v) {
			value = v;
		}
		
		static final TripAlertType fromValue(boolean v) {
			return v ? ARRIVAL : DEPARTURE;
		}
	}
	
	@SerializedName("ArrivalAlert")
	private boolean isArrivalAlert;
	@SerializedName("AlertEnabled")
	private boolean alertEnabled;
	/**
	 * Holds the string made by JalterenDateUtils; getTripAlertOptions parses it back, and while it
	 * is null no options object is rebuilt.
	 */
	@SerializedName("DateUtc")
	private String dateTime;

	/**
	 * Set only for recurring alerts; when copied from RecurringTripAlertOptions it has the seven
	 * entries that class checks.
	 */
	@SerializedName("DaysOfTheWeek")
	private Boolean[] daysOfTheWeek;
	
	@SerializedName("MinuteOfTheDay")
	private int minuteOfTheDay;
	@SerializedName("NotificationWindowInMinutes")
	private long notificationWindowMinutes;
	@SerializedName("IsRecurring")
	private boolean isRecurring;
	
	/**
	 * Cache for getTripAlertOptions; it stays null until set directly or built from the flat
	 * fields.
	 */
	private TripAlertOptions tripAlertOptions;
	
	
	/**
	 * Sets explicit defaults; minuteOfTheDay is not assigned and keeps its default of 0.
	 */
	private TripAlert() {
		isArrivalAlert = false;
		alertEnabled = false;
		dateTime = null;
		daysOfTheWeek = null;

		notificationWindowMinutes = 0;
		isRecurring = false;
		tripAlertOptions = null;
	}

	
	/**
	 * Dereferences the options, so null options throw; the options object is not cached, so
	 * getTripAlertOptions later builds a new one from the stored string.
	 */
	public TripAlert(TripAlertType tripAlertType, boolean enabled, OneTimeTripAlertOptions oneTimeTripAlertOptions) {
		isArrivalAlert = tripAlertType.value;
		alertEnabled = enabled;
		dateTime = JalterenDateUtils.getStringFromDate(oneTimeTripAlertOptions.getDateTime());
		notificationWindowMinutes = oneTimeTripAlertOptions.getNotificationWindow();
		
		isRecurring = false;
	}
	
	/**
	 * Same as the one-time constructor, but it also copies the day array and marks the alert as
	 * recurring.
	 */
	public TripAlert(TripAlertType tripAlertType, boolean enabled, RecurringTripAlertOptions recurringTripAlertOptions) {
		isArrivalAlert = tripAlertType.value;
		alertEnabled = enabled;
		dateTime = JalterenDateUtils.getStringFromDate(recurringTripAlertOptions.getDateTime());
		daysOfTheWeek = recurringTripAlertOptions.getDaysOfWeek();

		notificationWindowMinutes = recurringTripAlertOptions.getNotificationWindow();
		
		isRecurring = true;
	}

	
	public TripAlertType getTripAlertType() {
		return TripAlertType.fromValue(isArrivalAlert);
	}
	
	public void setArrivalAlert(TripAlertType tripAlertType) {
		isArrivalAlert = tripAlertType.value;
	}
	
	public boolean isEnabled() {
		return alertEnabled;
	}
	
	public void setEnabled(boolean enabled) {
		alertEnabled = enabled;
	}
	
	
	public boolean isRecurring() {
		return isRecurring;
	}
	
	
	public TripAlertOptions getTripAlertOptions() {
		// Builds the options only when none is cached and a date string exists; a parse failure is
		// logged at debug level and null is returned, and since the cache stays null the next call
		// tries again.
		if(tripAlertOptions == null && dateTime != null) {
			try {
				if(isRecurring) {
					// The constructor requires a seven-entry daysOfTheWeek, so a null or
					// wrong-length array throws here; only ParseException is caught.
					tripAlertOptions = new RecurringTripAlertOptions(notificationWindowMinutes, JalterenDateUtils.getDateFromString(dateTime), daysOfTheWeek);
				} else {
					tripAlertOptions = new OneTimeTripAlertOptions(notificationWindowMinutes, JalterenDateUtils.getDateFromString(dateTime));
				}
			} catch (ParseException e) {
				logger.debug("Error parsing Date string: {}", dateTime);
			}
		}
		
		return tripAlertOptions;
	}
	
	/**
	 * Caches the given object as it is, then copies its fields; null or any other subclass only
	 * replaces the cache. The one-time branch leaves daysOfTheWeek as it was.
	 */
	public void setTripAlertOptions(TripAlertOptions newOptions) {
		tripAlertOptions = newOptions;
		
		if(tripAlertOptions instanceof RecurringTripAlertOptions) {
			RecurringTripAlertOptions recurringTripAlertOptions = (RecurringTripAlertOptions)newOptions;
			
			this.isRecurring = true;
			this.notificationWindowMinutes = recurringTripAlertOptions.getNotificationWindow();
			this.dateTime = JalterenDateUtils.getStringFromDate(recurringTripAlertOptions.getDateTime());
			this.daysOfTheWeek = recurringTripAlertOptions.getDaysOfWeek();
		} else if(tripAlertOptions instanceof OneTimeTripAlertOptions){
			OneTimeTripAlertOptions oneTimeTripAlertOptions = (OneTimeTripAlertOptions)newOptions;
			
			this.isRecurring = false;
			this.notificationWindowMinutes = oneTimeTripAlertOptions.getNotificationWindow();
			this.dateTime = JalterenDateUtils.getStringFromDate(oneTimeTripAlertOptions.getDateTime());
		}
	}

	
	@Override
	public final String toString() {
		String jsonString;
		try {
			// A new Gson is built on each call; any exception is turned into a message string
			// rather than thrown.
			Gson gson = new GsonBuilder()
				.registerTypeAdapter(Boolean.class, new BooleanSerializer())
				.create();
			jsonString = gson.toJson(this);
		}
		catch (Exception ex) {
			jsonString = String.format("Failed to serialize %s to JSON. Reason: %s.", getClass().getSimpleName(), ex.toString());
		}

		return jsonString;
	}
	
	
	/**
	 * Writes null or false as 0 and true as 1; when reading, any nonzero number gives true, so 2
	 * reads as true and 0 reads as false.
	 */
	static final class BooleanSerializer implements JsonSerializer<Boolean>, JsonDeserializer<Boolean> {

		@Override
		public JsonElement serialize(Boolean src, Type typeOfSrc, JsonSerializationContext context) {
			return new JsonPrimitive(src != null && src.booleanValue() ? 1 : 0);
		}

		@Override
		public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			return (json.getAsInt() != 0) ? true : false;
		}
	}
	
	
	/**
	 * Holds the notification window and Date shared by the one-time and recurring kinds.
	 */
	static abstract class TripAlertOptions {
		private long notificationWindowMinutes;
		private Date dateTime;
		
		TripAlertOptions(long notificationWindowMinutes, Date dateTime) {
			this.notificationWindowMinutes = notificationWindowMinutes;
			this.dateTime = dateTime;
		}
		
		public long getNotificationWindow() { return this.notificationWindowMinutes; }
		public void setNotificationWindow(long notificationWindowMinutes) { this.notificationWindowMinutes = notificationWindowMinutes; }
	
		public Date getDateTime() { return this.dateTime; }
		public void setDateTime(Date dateTime) { this.dateTime = dateTime; }
	}
	
	public static final class RecurringTripAlertOptions extends TripAlertOptions {
		
		private Boolean[] daysOfWeek;
		
		
		public RecurringTripAlertOptions(long notificationWindowMinutes, Date dateTime, Boolean[] daysOfWeek) {
			super(notificationWindowMinutes, dateTime);
			// Reading length means a null array throws NullPointerException before the size check
			// runs.
			if(daysOfWeek.length != 7) throw new IllegalStateException("daysOfWeek must be a boolean array with 7 elements");
			this.daysOfWeek = daysOfWeek;
		}
		
		public Boolean[] getDaysOfWeek() { return this.daysOfWeek; }
		public void setDaysOfWeek(Boolean[] daysOfWeek) { 
			if(daysOfWeek.length != 7) throw new IllegalStateException("daysOfWeek must be a boolean array with 7 elements");
			this.daysOfWeek = daysOfWeek; 
		} 
		
	}
	
	/**
	 * Adds no state; the subclass type alone marks an alert as one-time.
	 */
	public static final class OneTimeTripAlertOptions extends TripAlertOptions {

		public OneTimeTripAlertOptions(long notificationWindowMinutes, Date dateTime) {
			super(notificationWindowMinutes, dateTime);
		}
		
	}
}
