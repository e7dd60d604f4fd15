package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Representation of a schedule. Includes both route arrival/departure and notification options.
 */
public class Schedule implements Parcelable, Cloneable {
    @SerializedName("arrivalAlert")
    public boolean arrivalAlert;
    @SerializedName("alertEnabled")
    public boolean alertEnabled;
    @SerializedName("localStartTime")
    public String localStartTime;
    @JsonAdapter(DaysOfWeekTypeAdapter.class)
    @SerializedName("daysOfTheWeek")
    public Collection<Integer> daysOfTheWeek;
    /**
     * Never set from the options objects; it is only carried through Gson, parcels and clone.
     */
    @SerializedName("minuteOfTheDay")
    public int minuteOfTheDay;
    @SerializedName("notificationWindowInMinutes")
    public List<Integer> notificationWindowInMinutes;
    @SerializedName("isRecurring")
    public boolean isRecurring;

    public static final Creator<Schedule> CREATOR = new Creator<Schedule>() {
        @Override
        public Schedule createFromParcel(Parcel source) {
            return new Schedule(source);
        }

        @Override
        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };

    /**
     * Represents schedule arrival/departure options.
     */
    public enum ScheduleType {
        /**
         * The boolean is what arrivalAlert stores: true means arrival, false means departure.
         */
        ARRIVAL(true),
        DEPARTURE(false);

        public final boolean value;

        ScheduleType(boolean value) {
            this.value = value;
        }

        public static ScheduleType fromValue(boolean arrivalAlert) {
            return arrivalAlert ? ARRIVAL : DEPARTURE;
        }
    }

    /**
     * Base class for schedule options objects.
     */
    public static abstract class ScheduleOptions {
        public final boolean recurring;
        public ScheduleType scheduleType;
        public Date dateTime;

        public ScheduleOptions(ScheduleType arrivalAlert, Date dateTime, boolean recurring) {
            this.scheduleType = arrivalAlert;
            this.dateTime = dateTime;
            this.recurring = recurring;
        }

        /**
         * True is route is scheduled to recur, false if it does not.
         *
         * @return True is route is scheduled to recur, false if it does not.
         */
        public boolean isRecurring() {
            return recurring;
        }

        /**
         * Return schedule arrival/departure options.
         *
         * @return Schedule arrival/departure options.
         */
        public ScheduleType getScheduleType() {
            return scheduleType;
        }

        /**
         * Return the date and time of the route arrival/departure.
         *
         * @return Date and time of the route arrival/departure.
         */
        public Date getDateTime() {
            return dateTime;
        }

        /**
         * Set the date and time of the route arrival/departure.
         *
         * @param dateTime New schedule date and time.
         */
        public void setDateTime(Date dateTime) {
            this.dateTime = dateTime;
        }
    }

    /**
     * Representation of one time schedule options.
     */
    public static final class OneTimeScheduleOptions extends ScheduleOptions {

        /**
         * Create a new OneTime Schedule Options object.
         *
         * @param type     Schedule arrival/departure options.
         * @param dateTime Date and time of the route arrival/departure.
         */
        public OneTimeScheduleOptions(ScheduleType type, Date dateTime) {
            super(type, dateTime, false);
        }
    }

    /**
     * Representation of recurring schedule options.
     */
    public static final class RecurringScheduleOptions extends ScheduleOptions {
        public Collection<Integer> daysOfWeek;

        /**
         * Create a new Recurring Schedule Options object.
         *
         * @param type       Schedule arrival/departure options.
         * @param dateTime   Date and time of the route arrival/departure.
         * @param daysOfWeek Days the route occurs.
         */
        public RecurringScheduleOptions(ScheduleType type, Date dateTime, Collection<Integer> daysOfWeek) {
            super(type, dateTime, true);
            this.daysOfWeek = daysOfWeek;
        }

        /**
         * Collection of integers representing days of the week.
         *
         * @return Days of the week the routes occur on.
         */
        public Collection<Integer> getDaysOfWeek() {
            return daysOfWeek;
        }
    }

    /**
     * Notification options for routes.
     */
    public static class NotificationOptions {
        public boolean enabled;
        public int notificationTime;

        /**
         * Construct a new NotificationOptions object.
         *
         * @param enabled          Default notification status for routes.
         * @param notificationTime Minutes before departure/arrival to send a notification.
         */
        public NotificationOptions(boolean enabled, int notificationTime) {
            this.enabled = enabled;
            this.notificationTime = notificationTime;
        }

        /**
         * True if notifications are enabled, false otherwise.
         *
         * @return True if notifications are enabled, false otherwise.
         */
        public boolean isEnabled() {
            return enabled;
        }

        /**
         * Set the notification enabled status for the associated route.
         *
         * @param enabled Enabled status for the associated route.
         */
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Minutes before arrival/departure to send a notification.
         *
         * @return Minutes before arrival/departure to send a notification.
         */
        public int getNotificationTime() {
            return notificationTime;
        }

        /**
         * Set the notification time, in minutes before arrival/departure to send a notification.
         *
         * @param notificationTime Minutes before arrival/departure to send a notification.
         */
        public void setNotificationTime(int notificationTime) {
            this.notificationTime = notificationTime;
        }
    }

    /**
     * Construct a new Schedule object using options specified.
     *
     * @param scheduleOptions     Options for the route schedules.
     * @param notificationOptions Options for the notifications for the route.
     */
    public Schedule(ScheduleOptions scheduleOptions, NotificationOptions notificationOptions) {
        this();

        setScheduleOptions(scheduleOptions);
        setNotificationOptions(notificationOptions);
    }

    /**
     * Construct an empty schedule. Used by GSON to deserialize.
     */
    public Schedule() {
        arrivalAlert = false;
        alertEnabled = false;
        localStartTime = null;
        daysOfTheWeek = null;
        notificationWindowInMinutes = new ArrayList<>();
        isRecurring = false;
    }

    /**
     * Set the schedule options for the schedule.
     *
     * @param scheduleOptions Options for the route schedules.
     */
    public void setScheduleOptions(ScheduleOptions scheduleOptions) {
        if (scheduleOptions == null) {
            return;
        }
        // The recurring flag alone picks the cast. Any options object reporting recurring must be
        // a RecurringScheduleOptions, and any other must be a OneTimeScheduleOptions, or this
        // throws ClassCastException.
        if (scheduleOptions.isRecurring()) {
            this.applyRecurringOptions((RecurringScheduleOptions) scheduleOptions);
        } else {
            this.applyOneTimeOptions((OneTimeScheduleOptions) scheduleOptions);
        }
    }

    /**
     * Set the notification options for the schedule.
     *
     * @param notificationOptions Options for the notifications for the route.
     */
    public void setNotificationOptions(NotificationOptions notificationOptions) {
        // Null options disable alerts and leave the window list empty. Clearing before adding
        // keeps at most one entry in the list when it is set through this method.
        this.alertEnabled = (notificationOptions != null) && notificationOptions.isEnabled();
        this.notificationWindowInMinutes.clear();
        if (notificationOptions != null) {
            this.notificationWindowInMinutes.add(notificationOptions.getNotificationTime());
        }
    }

    /**
     * Return the schedule options for the schedule.
     *
     * @return Options for the route schedules.
     */
    public ScheduleOptions getScheduleOptions() {
        // Returns null when the start time is missing or does not parse, even if the other fields
        // are set. The recurring options get this schedule's own day collection rather than a
        // copy, so changes made through them reach this schedule.
        Date dateTime = parseDateTime(this.localStartTime);
        if (dateTime != null) {
            if (this.isRecurring) {
                return new RecurringScheduleOptions(ScheduleType.fromValue(this.arrivalAlert), dateTime, this.daysOfTheWeek);
            }
            return new OneTimeScheduleOptions(ScheduleType.fromValue(this.arrivalAlert), dateTime);
        }
        return null;
    }

    /**
     * Return the notification options for the schedule.
     *
     * @return Options for the notifications for the route.
     */
    public NotificationOptions getNotificationOptions() {
        // Only the first window entry becomes the notification time; any further entries are
        // ignored.
        if (this.notificationWindowInMinutes != null && !this.notificationWindowInMinutes.isEmpty()) {
            return new NotificationOptions(this.alertEnabled, this.notificationWindowInMinutes.get(0));
        }
        return null;
    }

    /**
     * Carries over the arrival flag and start time and marks the schedule one-time. It empties an
     * existing day collection in place rather than setting it to null, so a schedule that had days
     * keeps a non-null, empty collection. equals treats that as different from null.
     */
    public final void applyOneTimeOptions(OneTimeScheduleOptions options) {
        this.arrivalAlert = options.getScheduleType().value;
        this.localStartTime = formatDateTime(options.getDateTime());
        this.isRecurring = options.isRecurring();
        if (this.daysOfTheWeek != null) {
            this.daysOfTheWeek.clear();
        }
    }

    /**
     * Takes a copy of the options' days, so later changes to the options collection do not reach
     * this schedule. A null day collection makes the ArrayList copy constructor throw
     * NullPointerException.
     */
    public final void applyRecurringOptions(RecurringScheduleOptions options) {
        this.arrivalAlert = options.getScheduleType().value;
        this.localStartTime = formatDateTime(options.getDateTime());
        this.daysOfTheWeek = new ArrayList<>(options.getDaysOfWeek());
        this.isRecurring = options.isRecurring();
    }

    public static Date parseDateTime(String dateTime) {
        if (TextUtils.isEmpty(dateTime)) {
            return null;
        }

        // A value ending in ".000Z" loses those five characters, so a stored value with zero
        // milliseconds is read the same way as a bare seconds-precision value.
        if (dateTime.endsWith(".000Z")) {
            dateTime = dateTime.substring(0, dateTime.length() - 5);
        }
        try {
            // A new formatter is made on every call because SimpleDateFormat is not thread-safe.
            // Locale.US keeps the digits ASCII whatever the device locale is.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            // Both parse and format use UTC, so a round trip gives back the same text regardless
            // of the device time zone.
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Non-lenient parsing makes out-of-range fields such as month 13 fail and return null
            // instead of rolling over into the next year.
            simpleDateFormat.setLenient(false);
            return simpleDateFormat.parse(dateTime);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatDateTime(Date dateTime) {
        if (dateTime == null) {
            return null;
        }
        // The pattern has no milliseconds, so formatting truncates to whole seconds. A Date at
        // 12.750 seconds is written as 12.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(dateTime);
    }

    @Override
    public final Object clone() {

        Schedule cloned = new Schedule();

        cloned.arrivalAlert = arrivalAlert;
        cloned.localStartTime = (localStartTime == null ? null : localStartTime);

        cloned.minuteOfTheDay = minuteOfTheDay;
        cloned.daysOfTheWeek = daysOfTheWeek == null ? null : new ArrayList<>(daysOfTheWeek);
        cloned.alertEnabled = alertEnabled;

        cloned.notificationWindowInMinutes = new ArrayList<Integer>();
        if (notificationWindowInMinutes != null) {
            cloned.notificationWindowInMinutes.addAll(notificationWindowInMinutes);
        }
        cloned.isRecurring = isRecurring;

        // done with deep clone
        return cloned;
    }

    @Override
    public final boolean equals(Object o) {

        //If equal pointers
        if (this == o) {
            return true;
        }

        //If null or not same class
        if (o == null || Schedule.class != o.getClass()) {
            return false;
        }

        Schedule that = (Schedule) o;

        // Start times are compared as parsed dates, not as strings. A value with ".000Z" equals
        // the same time without it, and two unparseable values both count as null and compare
        // equal.
        if (
            //If primitive properties are different
                this.arrivalAlert != that.arrivalAlert ||

                        this.alertEnabled != that.alertEnabled ||

                        this.minuteOfTheDay != that.minuteOfTheDay ||

                        this.isRecurring != that.isRecurring ||

                        //If date properties are different
                        (parseDateTime(this.localStartTime) != null ?
                        !parseDateTime(this.localStartTime).equals(parseDateTime(that.localStartTime)) :
                        parseDateTime(that.localStartTime) != null)) {

            return false;

        } else {
            if (
                    //If Collection Class properties are different
                    this.daysOfTheWeek != null ? !this.daysOfTheWeek.equals(that.daysOfTheWeek) :
                            that.daysOfTheWeek != null) {

                return false;

            } else {
                return this.notificationWindowInMinutes != null ?
                        this.notificationWindowInMinutes.equals(that.notificationWindowInMinutes) :
                        that.notificationWindowInMinutes == null;
            }
        }


    }

    @Override
    public final int hashCode() {
        int result;

        /* Logic for All primitive values that are directly assigned to integer */
        result = (arrivalAlert ? 1 : 0);
        result = (31 * result) + (alertEnabled ? 1 : 0);

        /* Logic for Date properties */
        result = 31 * result + (parseDateTime(localStartTime) != null ? parseDateTime(localStartTime).hashCode() : 0);
        result = 31 * result + minuteOfTheDay;
        result = 31 * result + (daysOfTheWeek != null ? daysOfTheWeek.hashCode() : 0);

        /* Logic for List<Integer> properties */
        result = 31 * result + (notificationWindowInMinutes != null ? notificationWindowInMinutes.hashCode() : 0);

        result = 31 * result + (isRecurring ? 1 : 0);

        return result;
    }

    @Override
    public final String toString() {
        try {
            final Gson gson = new GsonBuilder().create();
            return gson.toJson(this);
        } catch (Exception e) {
            return String.format("Failed to serialize %s to JSON. Reason: %s.", Schedule.class.getSimpleName(), e.toString());
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in Schedule(Parcel) field for field.
        dest.writeByte(this.arrivalAlert ? (byte) 1 : (byte) 0);
        dest.writeByte(this.alertEnabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.localStartTime);
        dest.writeInt(this.minuteOfTheDay);

        // A null or empty day collection is written as a null array. Both read back as null,
        // because the Parcel constructor only builds a list for a non-empty array.
        boolean isValidDaysOfWeek = this.daysOfTheWeek != null && this.daysOfTheWeek.size() > 0;
        int[] daysArray = isValidDaysOfWeek ? new int[this.daysOfTheWeek.size()] : null;
        if (isValidDaysOfWeek) {
            Integer[] integerArray = this.daysOfTheWeek.toArray(new Integer[this.daysOfTheWeek.size()]);
            for (int i = 0; i < this.daysOfTheWeek.size(); i++) {
                daysArray[i] = integerArray[i];
            }
        }

        dest.writeIntArray(daysArray);
        dest.writeList(this.notificationWindowInMinutes);
        dest.writeByte(this.isRecurring ? (byte) 1 : (byte) 0);
    }

    /**
     * This constructor does not call this(), so daysOfTheWeek stays null unless the parcel holds
     * at least one day.
     */
    public Schedule(Parcel in) {
        this.arrivalAlert = in.readByte() != 0;
        this.alertEnabled = in.readByte() != 0;
        this.localStartTime = in.readString();
        this.minuteOfTheDay = in.readInt();

        int[] daysOfTheWeek = in.createIntArray();
        if (daysOfTheWeek != null && daysOfTheWeek.length > 0) {
            this.daysOfTheWeek = new ArrayList<>();
            for (int day : daysOfTheWeek) {
                this.daysOfTheWeek.add(day);
            }
        }

        this.notificationWindowInMinutes = new ArrayList<>();
        // Integers are written by writeList as typed values, so no class loader is needed to read
        // them back.
        in.readList(this.notificationWindowInMinutes, null);
        this.isRecurring = in.readByte() != 0;
    }

    /**
     * Gson maps the day collection to seven 0/1 flags, with position i standing for day
     * DAYS_OF_WEEK[i]. For example, days {1, 3} are written as [1,0,1,0,0,0,0].
     */
    public static final class DaysOfWeekTypeAdapter extends TypeAdapter<Collection<Integer>> {
        public static final Integer[] DAYS_OF_WEEK = {1, 2, 3, 4, 5, 6, 7};

        @Override
        public void write(JsonWriter out, Collection<Integer> value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.beginArray();
            // Days outside 1 to 7 are not written. Order and duplicates in the collection are
            // lost, since each day yields exactly one flag.
            for (int day : DAYS_OF_WEEK) {
                out.value(value.contains(day) ? 1 : 0);
            }
            out.endArray();
        }

        @Override
        public Collection<Integer> read(JsonReader in) throws IOException {
            final JsonToken nextToken = in.peek();
            if (nextToken == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            Collection<Integer> daysOfWeek = new ArrayList<>();
            in.beginArray();
            // Expects exactly seven entries. A shorter array fails in nextInt and a longer one
            // fails in endArray. Any non-zero flag counts as set, and the result is in ascending
            // day order.
            for (int i = 0; i < DAYS_OF_WEEK.length; i++) {
                if (in.nextInt() != 0) {
                    daysOfWeek.add(DAYS_OF_WEEK[i]);
                }
            }
            in.endArray();
            return daysOfWeek;
        }
    }
}
