/*
 * Holds a headunit message as an integer id plus a map of named string parameters, with typed
 * readers for integers and pipe-separated coordinates. Each nested validator is bound to one
 * message and one parameter name. A message collects validators through registerValidator, and
 * validate runs them in registration order, stopping at the first AutolinkException. The geo
 * point, date and range validators all extend the required check, so a missing or empty value
 * fails with -100 before any parsing. In this file, unparsable values use -200 and out-of-range
 * values use -201.
 */
package com.jalteren.autolink;

import android.text.TextUtils;

import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.utils.JalterenDateUtils;
import com.jalteren.sdk.utils.ValueConverter;

import java.text.ParseException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public abstract class HeadunitMessage {

    /**
     * Escaped because split takes a regular expression and a bare pipe would match the empty
     * string. With the escape, "52.5|13.4" splits into "52.5" and "13.4".
     */
    final static String SEPARATOR_PIPE_REGEX = "\\|";
    /**
     * These bounds are inclusive: the geo point validator rejects only values strictly outside
     * them, so 90 and -180 pass.
     */
    protected static final double MIN_LATITUDE = -90;
    protected static final double MAX_LATITUDE = 90;
    protected static final double MIN_LONGITUDE = -180;
    protected static final double MAX_LONGITUDE = 180;

    private final int id;
    /**
     * Keyed by exact name, so adding an existing name overwrites its value; a name stored with a
     * null value still counts as present for hasParameter.
     */
    private HashMap<String, String> namedParameters;
    private List<ParameterValidator> validators;

    public HeadunitMessage(int id) {
        this.id = id;
        namedParameters = new HashMap<String, String>();
        validators = new LinkedList<ParameterValidator>();
    }

    public final int getId() {
        return id;
    }

    /**
     * Checks whether the {@link HeadunitMessage} has the given parameter
     *
     * @param name the parameter name
     * @return {true} if {@link HeadunitMessage} has the given parameter name;
     * {false} otherwise.
     */
    public final boolean hasParameter(String name) {
        return namedParameters.containsKey(name);
    }

    public final void addNamedParameter(String name, String value) {
        namedParameters.put(name, value);
    }

    /**
     * @param name parameter name
     * @return the value of the parameter or {null} if it's not defined
     */
    public final String getNamedParameter(String name) {
        return namedParameters.get(name);
    }

    /**
     * @param name         parameter name
     * @param defaultValue value to return if parameter is undefined
     * @return the value of the parameter or {defaultValue} if it's not defined
     */
    public final String getNamedParameterOrDefault(String name, String defaultValue) {
        // Uses containsKey rather than a null check, so a name stored with a null value returns
        // null instead of defaultValue.
        if (hasParameter(name)) {
            return namedParameters.get(name);
        } else {
            return defaultValue;
        }
    }

    public final void removeNamedParameter(String name) {
        namedParameters.remove(name);
    }

    /**
     * @return the list of names of all parameters assigned to this command;
     * empty if command has no parameters defined
     */
    public final List<String> getAllParameterNames() {
        // Returns a fresh copy, so changing the list leaves the parameters untouched; the order
        // follows the HashMap and is not fixed.
        return new LinkedList<String>(namedParameters.keySet());
    }

    /**
     * Expects the value in the form latitude|longitude, so "52.5|13.4" gives latitude 52.5 and
     * longitude 13.4. A missing parameter throws NullPointerException at split, a single chunk
     * throws ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
     */
    public final GeoPoint getGeoPointFromParameter(String paramName) {
        String parameterValue = getNamedParameter(paramName);
        String[] chunks = parameterValue.split(SEPARATOR_PIPE_REGEX);
        return new GeoPoint(Double.parseDouble(chunks[0]), Double.parseDouble(chunks[1]));
    }

    public final Integer getIntParameter(String paramName) {
        String paramValue = getNamedParameter(paramName);
        return ValueConverter.tryParseInt(paramValue);

    }

    /**
     * Falls back to defaultValue whenever getIntParameter yields null, which includes a missing
     * parameter.
     */
    public final Integer getIntParameterOrDefault(String paramName, Integer defaultValue) {
        Integer result = getIntParameter(paramName);
        return result != null ? result : defaultValue;
    }

    /**
     * Null is ignored, but the same validator added twice runs twice.
     */
    public final void registerValidator(ParameterValidator validator) {
        if (validator != null) {
            validators.add(validator);
        }
    }

    /**
     * Validators read parameter values when this is called, so values added after registration are
     * still checked. The first failing validator's exception propagates, and later validators do
     * not run.
     */
    public void validate() throws AutolinkException {

        for (ParameterValidator current : validators) {
            current.validate();
        }

    }

    /**
     * Holds the message itself rather than a value, so each check sees the parameter as it is when
     * validate runs.
     */
    public static abstract class ParameterValidator {

        protected final HeadunitMessage message;
        protected final String paramName;

        public ParameterValidator(HeadunitMessage message, String paramName) {
            this.message = message;
            this.paramName = paramName;
        }

        public abstract void validate() throws AutolinkException;

    }

    public static class ParameterRequiredValidator extends ParameterValidator {

        public ParameterRequiredValidator(HeadunitMessage message, String paramName) {
            super(message, paramName);
        }

        @Override
        public void validate() throws AutolinkException {

            // TextUtils.isEmpty is true for both null and "", so an absent parameter and a blank
            // one both fail with -100.
            if (TextUtils.isEmpty(message.getNamedParameter(paramName))) {
                throw AutolinkException.fromErrorCode(-100, paramName);
            }

        }

    }

    public static final class ParameterGeoPointValidator extends ParameterRequiredValidator {

        public ParameterGeoPointValidator(HeadunitMessage message, String paramName) {
            super(message, paramName);
        }

        @Override
        public final void validate() throws AutolinkException {

            super.validate();

            String paramValue = message.getNamedParameter(paramName);
            // split drops trailing empty strings, so "52.5|" yields one chunk and "1|2|3" yields
            // three; both fail below with -200.
            String[] chunks = paramValue.split(SEPARATOR_PIPE_REGEX);

            if (chunks.length != 2) {
                throw AutolinkException.fromErrorCode(-200, paramName);
            }

            boolean latitudeInvalid = false;
            Double latitude = ValueConverter.tryParseDouble(chunks[0]);

            // The .latitude and .longitude suffixes tell the caller which half of the pair failed.
            if (latitude == null) {
                throw AutolinkException.fromErrorCode(-200, paramName + ".latitude");
            }

            // For "95|10", latitude 95 exceeds MAX_LATITUDE and fails with -201 on name.latitude
            // before the longitude is even parsed.
            if (latitude < MIN_LATITUDE || latitude > MAX_LATITUDE) {
                throw AutolinkException.fromErrorCode(-201, paramName + ".latitude");
            }

            boolean longitudeInvalid = false;
            Double longitude = ValueConverter.tryParseDouble(chunks[1]);

            if (longitude == null) {
                throw AutolinkException.fromErrorCode(-200, paramName + ".longitude");
            }

            if (longitude < MIN_LONGITUDE || longitude > MAX_LONGITUDE) {
                throw AutolinkException.fromErrorCode(-201, paramName + ".longitude");
            }

            if (!latitudeInvalid && !longitudeInvalid) {
                GeoPoint point = new GeoPoint(latitude, longitude);

                // Once both halves are within range, GeoPoint.isValid makes a final check on the
                // pair, reported against the bare parameter name.
                if (!GeoPoint.isValid(point)) {
                    throw AutolinkException.fromErrorCode(-201, paramName);
                }

            }

        }

    }

    public static final class ParameterDateValidator extends ParameterRequiredValidator {

        public ParameterDateValidator(HeadunitMessage message, String paramName) {
            super(message, paramName);
        }

        @Override
        public final void validate() throws AutolinkException {

            super.validate();

            String dateString = message.getNamedParameter(paramName);

            try {
                // The parsed date is discarded; only whether JalterenDateUtils accepts the string
                // matters, and a ParseException becomes -200.
                JalterenDateUtils.getDateFromString(dateString);
            } catch (ParseException e) {
                throw AutolinkException.fromErrorCode(-200, paramName);
            }

        }

    }

    /**
     * Subclasses supply parsing and comparison, while the final validate fixes the order: required
     * check, then parse, then range.
     */
    protected static abstract class ParameterRangeValidator<T> extends ParameterRequiredValidator {

        protected final T minValue;
        protected final T maxValue;

        public ParameterRangeValidator(HeadunitMessage message, String paramName, T minValue, T maxValue) {
            super(message, paramName);
            this.minValue = minValue;
            this.maxValue = maxValue;
        }

        @Override
        public final void validate() throws AutolinkException {

            super.validate();

            String valueString = message.getNamedParameter(paramName);
            T valueOfT = tryParse(valueString);

            // A null from tryParse is reported as -200 before any comparison, which also keeps
            // belowMin and aboveMax from unboxing null.
            if (valueOfT == null) {
                throw AutolinkException.fromErrorCode(-200, paramName);
            }

            // Both bounds are inclusive: with an integer range of 1 to 10, "1" and "10" pass,
            // while "0" and "11" fail with -201.
            if (belowMin(valueOfT) || aboveMax(valueOfT)) {
                throw AutolinkException.fromErrorCode(-201, paramName);
            }
        }

        protected abstract T tryParse(String value);

        protected abstract boolean belowMin(T result);

        protected abstract boolean aboveMax(T result);

    }

    public static class ParameterIntegerRangeValidator extends ParameterRangeValidator<Integer> {

        public ParameterIntegerRangeValidator(HeadunitMessage message, String paramName, Integer minValue,
                                              Integer maxValue) {
            super(message, paramName, minValue, maxValue);
        }

        @Override
        protected final Integer tryParse(String value) {
            return ValueConverter.tryParseInt(value);
        }

        @Override
        protected boolean belowMin(Integer result) {
            return result < minValue;
        }

        @Override
        protected boolean aboveMax(Integer result) {
            return result > maxValue;
        }

    }

    public static class ParameterFloatRangeValidator extends ParameterRangeValidator<Float> {

        public ParameterFloatRangeValidator(HeadunitMessage message, String paramName, Float minValue, Float maxValue) {
            super(message, paramName, minValue, maxValue);
        }

        @Override
        protected final Float tryParse(String value) {
            return ValueConverter.tryParseFloat(value);
        }

        @Override
        protected boolean belowMin(Float result) {
            return result < minValue;
        }

        @Override
        protected boolean aboveMax(Float result) {
            return result > maxValue;
        }

    }

    public static class ParameterLongRangeValidator extends ParameterRangeValidator<Long> {

        public ParameterLongRangeValidator(HeadunitMessage message, String paramName, Long minValue, Long maxValue) {
            super(message, paramName, minValue, maxValue);
        }

        @Override
        protected final Long tryParse(String value) {
            return ValueConverter.tryParseLong(value);
        }

        @Override
        protected boolean belowMin(Long result) {
            return result < minValue;
        }

        @Override
        protected boolean aboveMax(Long result) {
            return result > maxValue;
        }

    }

    /**
     * Only the parser and the boxed type differ between the range validators, so a new numeric
     * type needs just these three overrides.
     */
    public static class ParameterDoubleRangeValidator extends ParameterRangeValidator<Double> {

        public ParameterDoubleRangeValidator(HeadunitMessage message, String paramName, Double minValue, Double maxValue) {
            super(message, paramName, minValue, maxValue);
        }

        @Override
        protected final Double tryParse(String value) {
            return ValueConverter.tryParseDouble(value);
        }

        @Override
        protected boolean belowMin(Double result) {
            return result < minValue;
        }

        @Override
        protected boolean aboveMax(Double result) {
            return result > maxValue;
        }

    }

}
