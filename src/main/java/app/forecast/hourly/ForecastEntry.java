package app.forecast.hourly;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Entry to be shown in the hourly forecast slider. This entry is represented by a label (i.e. 9:00 PM)
 * and the time represented by this entry.
 */
public class ForecastEntry {

    public final String label;
    /**
     * Kept as a boxed Long; getTimeMillis() returns this same object.
     */
    public final Long timeMillis;
    public final boolean am;

    public ForecastEntry(long time, boolean am, DateFormat formatter) {
        this.timeMillis = time;
        this.am = am;
        Date forecastHour = new Date(timeMillis);
        // The label is formatted once, using the formatter's pattern and time zone at
        // construction; later changes to the formatter do not affect it.
        this.label = formatter.format(forecastHour);
    }


    /**
     * @return The string label representing the time of the forecast
     */
    public String getLabel() {
        return label;
    }

    /**
     * Gets the time represented by the {@link ForecastEntry}.
     *
     * @return The time of the forecast represented since Epoch in milliseconds.
     */
    public Long getTimeMillis() {
        return timeMillis;
    }

    public boolean isAm() {
        return am;
    }

    /**
     * Returns true if the time given has the same date, hour and minute as this forecast entry.
     */
    public boolean isSameHourAs(long time){
        // Despite the name, the minute must match too. Both calendars use the default time zone,
        // so 10:15 and 10:30 on the same day do not match.
        Calendar recTime = Calendar.getInstance();
        recTime.setTimeInMillis(timeMillis);
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(time);

        return recTime.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                recTime.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
                recTime.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH) &&
                recTime.get(Calendar.HOUR_OF_DAY) == today.get(Calendar.HOUR_OF_DAY) &&
                recTime.get(Calendar.MINUTE) == today.get(Calendar.MINUTE);
    }
}
