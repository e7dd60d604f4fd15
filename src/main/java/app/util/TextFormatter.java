/*
 * Builds display text for route times, clock times and distances, shrinking unit and AM/PM parts
 * with a RelativeSizeSpan. The short variants pass a fixed proportion of 0.7 to the fuller
 * methods. Durations are split into hours and minutes and formatted through localized string
 * resources. Clock times follow the device's 12- or 24-hour setting. Distances keep one decimal
 * below 10 and take their unit from the user preference.
 */
package app.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;

import com.jalteren.android.app.routes.JalterenRoute;
import com.jalteren.sdk.model.Route;
import com.jalteren.sdk.utils.UserPreferences;

import jalteren.android.ui.R;

import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class TextFormatter {

    public static CharSequence formatMinutes(Context context, int travelTimeMinutes) {
        return formatMinutesWithBreak(context, travelTimeMinutes, false);
    }

    public static CharSequence formatMinutesWithBreak(Context context, int travelTimeMinutes, boolean breakLine) {
        return TextFormatter.formatDuration(context, travelTimeMinutes, breakLine, 0.7f);
    }

    /**
     * For example, 125 minutes gives 2 hours and 5 minutes, so an hours part and a minutes part
     * are concatenated; under 60 minutes only the minutes part is returned.
     */
    public static CharSequence formatDuration(Context context, int travelTimeMinutes, boolean breakLine,
                                              float sizeProportion) {
        SpannableString hoursString = null;
        int hours = travelTimeMinutes / 60;
        int minutes = travelTimeMinutes % 60;

        if (hours > 0) {
            RelativeSizeSpan sizeSpan = new RelativeSizeSpan(sizeProportion);
            StringBuilder tmpStringBuilder = new StringBuilder();
            tmpStringBuilder.append(String.format(
                            context.getString(R.string.route_travel_time_format_hours),
                            hours)
            );
            if (breakLine) {
                tmpStringBuilder.append(System.getProperty("line.separator"));
            }

            hoursString = new SpannableString(tmpStringBuilder.toString());
            // The span starts after as many characters as the hour has digits. It therefore covers
            // just the unit text, plus any line break, only when the localized format puts the
            // number first.
            hoursString.setSpan(sizeSpan, String.valueOf(hours).length(), tmpStringBuilder.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(sizeProportion);
        // A negative total leaves a negative remainder. For example, -1 gives 0 hours and -1
        // minutes, which shows the unknown-minutes string instead of a number.
        String minutesTxt = minutes < 0 ?
                context.getString(R.string.unknown_minutes_value) :
                String.valueOf(minutes);
        String minutesRawText = String.format(context.getString(R.string.route_travel_time_format_mins),
                minutesTxt);
        SpannableString minutesString = new SpannableString(minutesRawText);
        minutesString.setSpan(sizeSpan, minutesTxt.length(), minutesRawText.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        if (hoursString != null) {
            return TextUtils.concat(hoursString, minutesString);
        }

        return minutesString;
    }

    /**
     * Returns the estimated arrival as a clock time, through formatRouteEta.
     */
    public static CharSequence formatRouteDuration(Context context, JalterenRoute route) {
        return formatRouteEta(context, route, 0.7f);
    }

    public static CharSequence formatRouteEta(Context context, JalterenRoute route, float sizeProportion) {
        Calendar eta = Calendar.getInstance();
        // Passes null as the arrival date, unlike formatRouteArrivalAt, which passes the date it
        // is given.
        eta.setTimeInMillis(route.estimateArrivalMillis(null));
        return formatClockTime(context, eta, sizeProportion);
    }

    public static CharSequence formatRouteArrival(Context context, JalterenRoute route, Date arrivalDate) {
        return formatRouteArrivalAt(context, route, arrivalDate, 0.7f);
    }

    public static CharSequence formatRouteArrivalAt(Context context, JalterenRoute route, Date arrivalDate,
                                                    float sizeProportion) {
        Calendar eta = Calendar.getInstance();
        eta.setTime(new Date(route.estimateArrivalMillis(arrivalDate)));
        return formatClockTime(context, eta, sizeProportion);
    }

    public static CharSequence formatClockTime(Context context, Calendar clockTime, float sizeProportion) {
        java.text.DateFormat formatter = android.text.format.DateFormat.getTimeFormat(context);
        // A 24-hour time needs no AM/PM styling, so the formatter output is returned as plain
        // text.
        if (android.text.format.DateFormat.is24HourFormat(context)) {
            return formatter.format(clockTime.getTime());
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();

            AttributedCharacterIterator timeAttributes = formatter.formatToCharacterIterator(clockTime.getTime());

            int[] ampmIndices = {-1, -1};
            char c = timeAttributes.first();
            while (c != CharacterIterator.DONE) {
                // Whitespace is dropped, so 9:05 PM becomes 9:05PM. The AM/PM marker is found
                // through the iterator's attributes and tracked by its first index and the end of
                // its last character.
                if (!Character.isWhitespace(c)) {
                    builder.append(c);

                    Map<AttributedCharacterIterator.Attribute, Object> attributes = timeAttributes.getAttributes();

                    if (attributes.containsKey(DateFormat.Field.AM_PM)) {
                        if (ampmIndices[0] == -1) {
                            ampmIndices[0] = builder.length() - 1;
                        }
                        ampmIndices[1] = builder.length();
                    }
                }
                c = timeAttributes.next();
            }

            // Styling is applied only when the format produced an AM/PM field; in the example the
            // span covers indices 4 to 6.
            if (ampmIndices[0] != -1) {
                builder.setSpan(new RelativeSizeSpan(sizeProportion), ampmIndices[0], ampmIndices[1],
                        SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            return builder;
        }
    }

    public static CharSequence routeSummary(Route route) {
        return route.getSummary().getText();
    }

    public static CharSequence formatRouteDistance(Context context, Route route, String textFormat, float sizeProportion) {
        return formatDistance(context, route.getTotalDistance(), textFormat, sizeProportion);
    }

    public static CharSequence formatDistance(Context context, double distance, String textFormat,
                                              float sizeProportion) {
        // Below 10, one decimal is kept: 3.456 gives 3.5, while 12.7 gives 13. 9.96 still uses the
        // decimal pattern and gives 10.0.
        DecimalFormat format = new DecimalFormat(distance < 10.0 ? "0.0" : "0");

        return formatUnits(context, format.format(distance), textFormat, sizeProportion);
    }

    public static CharSequence formatUnits(Context context, String number, String textFormat, float sizeProportion) {
        String unit;

        // Any preference other than MILES falls back to kilometers.
        if (UserPreferences.getSettingUnits() == UserPreferences.Unit.MILES) {
            unit = context.getString(R.string.units_miles);
        } else {
            unit = context.getString(R.string.units_km);
        }
        // textFormat receives the number first and the unit second.
        String distanceText = String.format(textFormat, number, unit);

        // Only the first occurrence of the unit text in the result is shrunk.
        final int idxNum = distanceText.indexOf(unit);

        final int idxEx = unit.length() + idxNum;

        Spannable distanceSpannable = new SpannableString(distanceText);
        distanceSpannable.setSpan(new RelativeSizeSpan(sizeProportion), idxNum, idxEx, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return distanceSpannable;
    }

    /**
     * Returns the label for a traffic quality bucket from 0 to 3.
     *
     * @param bucket number representing the quality of the route
     * @return text description of the quality, or null
     */
    public static CharSequence trafficQualityLabel(Context context, int bucket) {
        switch (bucket) {
            case 0:
                return context.getString(R.string.traffic_quality_bucket0);
            case 1:
                return context.getString(R.string.traffic_quality_bucket1);
            case 2:
                return context.getString(R.string.traffic_quality_bucket2);
            case 3:
                return context.getString(R.string.traffic_quality_bucket3);
            default:
                return null;
        }
    }

    /**
     * Formats the route's travel time in minutes through formatMinutes, without a line break.
     */
    public static CharSequence formatTravelTime(Context context, Route route) {
        return TextFormatter.formatMinutes(context, route.getTravelTimeMinutes());
    }
}
