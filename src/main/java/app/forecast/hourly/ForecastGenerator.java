package app.forecast.hourly;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helper to generate forecast items to show in the slider.
 */
public final class ForecastGenerator {

    public DateFormat formatter;

    public ForecastGenerator(DateFormat formatter) {
        this.formatter = formatter;
    }

    public ForecastGenerator(Context context) {
        // The 12-hour pattern has no AM/PM marker; each entry carries that separately in its am
        // flag.
        this(new SimpleDateFormat(android.text.format.DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm",
                Locale.getDefault()));
    }

    /**
     * Generates forecast entries every 15 minutes from now to next 24 hours.
     *
     * @return List of {@link ForecastEntry}.
     */
    public List<ForecastEntry> getForecast() {
        return generateForecast(15, 24);
    }

    /**
     * Generates a list of forecast time entries that represent the times when the forecast is
     * available.
     *
     * @param intervalInMinutes Minutes between two entries.
     * @param hours             Number of hours from now that the entries cover.
     * @return List of {@link ForecastEntry} in ascending order.
     */
    public List<ForecastEntry> generateForecast(int intervalInMinutes, int hours) {

        List<ForecastEntry> forecastEntries = new ArrayList<>();
        Calendar date = Calendar.getInstance(TimeZone.getDefault());
        Calendar end = Calendar.getInstance(TimeZone.getDefault());
        // end is exactly now plus the given hours, not rounded to the interval.
        end.add(Calendar.HOUR, hours);
        // make sure first entry is rounded to the interval
        date.add(Calendar.MINUTE, intervalInMinutes - date.get(Calendar.MINUTE) % intervalInMinutes);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);

        // Entries stop strictly before end. With 15 and 24 this usually yields 96 entries; at
        // exactly 10:15:00.000 it yields 95.
        while (date.compareTo(end) == -1) {
            boolean isAm = date.get(Calendar.AM_PM) == Calendar.AM;
            forecastEntries.add(new ForecastEntry(date.getTimeInMillis(), isAm, formatter));
            date.add(Calendar.MINUTE, intervalInMinutes);
        }

        return forecastEntries;


    }
}
