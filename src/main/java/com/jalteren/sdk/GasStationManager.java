package com.jalteren.sdk;

import android.text.TextUtils;

import com.jalteren.sdk.config.GasStationsConfig;
import com.jalteren.sdk.model.GasStation;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.response.GasStationsResponse;
import com.jalteren.sdk.transport.IJalterenRequest;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.utils.GeoUtils;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gas station queries limited to a maximum query area. Oversized boxes are rejected before any
 * request is sent.
 */
public class GasStationManager extends AreaLimitedManager {
    public static final Logger logger = LoggerFactory.getLogger(GasStationManager.class);

    public final RequestFactory requester;
    public final GasStationsConfig config;

    /**
     * The limit is the area of a circle with radius 25 miles.
     */
    public final static double areaMiles = GeoUtils.getAreaOfCircle(25); // Allowed area in square miles
    /**
     * Despite the name, this is square meters. Example: 1 square mile × 1.609344² × 1000² ≈
     * 2,589,988 m².
     */
    public final static double areaKilometers = areaMiles * 1.609344 * 1.609344 * 1000 * 1000; // Square miles converted to square meters

    public GasStationManager() {
        this(new RequestFactory(), JalterenCore.getConfiguration().getGasStationsConfig());
    }

    public GasStationManager(RequestFactory requester, GasStationsConfig config) {
        this.requester = requester;
        this.config = config;
    }

    /**
     * Returns the configuration of this class initialized from JalterenCore.
     *
     * @return Instance of configuration.
     */
    public GasStationsConfig getConfiguration() {
        return config;
    }

    /**
     * Gets a list of {@link GasStation}s for a specified region.
     *
     * @param options  Options to be used for the request.
     * @param callback Where resulting and error events will be reported.
     * @return Request object that can be used for cancelling the request.
     */
    public final ICancellable getGasStationsInBox(final GasStationsBoxOptions options,
                                                  final IGasStationsResponseListener callback) {

        if (options == null) {
            throw JalterenException.getOptionsRequiredException().as(GasStationManagerException.class);
        }
        if (callback == null) {
            throw JalterenException.getCallbackRequiredException().as(GasStationManagerException.class);
        }
        // Checked before the request is built, so an oversized box throws synchronously and no
        // network call is made.
        if (!isQueryAreaWithinLimits(options.getCorner1(), options.getCorner2())) {
            throw new GasStationManagerException(GasStationManagerException.AreaExceedingLimits);
        }

        IJalterenRequest request = requester.getGasStationsInBox(
                options.getCorner1(),
                options.getCorner2(),
                options.getOutputFieldsString(),
                options.getProductTypesString(),
                options.getBrandsString(),
                options.getLimit(),
                new com.android.volley.Response.Listener<GasStationsResponse>() {
                    @Override
                    public void onResponse(GasStationsResponse response) {
                        // The listener receives a read-only view; adding or removing items throws
                        // UnsupportedOperationException.
                        callback.onResult(Collections.unmodifiableList(response.getResult()));
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        callback.onError(new Error(error));
                    }
                });

        request.execute();
        return request;
    }

    /**
     * Returns True if this component is configured to render gas stations
     * at the specified zoom level.
     *
     * @param zoom Current zoom level of the map.
     * @return True if component should display gas stations at this zoom level.
     */
    public final boolean showGasStations(float zoom) {
        return zoom >= config.getDisplayMinZoomLevel() &&
                zoom <= config.getDisplayMaxZoomLevel();
    }

    @Override
    public final double getAllowedArea(final UserPreferences.Unit units) {
        if (units == null) {
            throw JalterenException.getParameterNullException("units").as(GasStationManagerException.class);
        }

        // Every unit other than MILES gets the square-meter limit.
        return units == UserPreferences.Unit.MILES ? areaMiles : areaKilometers;
    }

    /**
     * Codes 9000 to 9008 go into the shared JalterenException.messages map when this class
     * initializes. They must not collide with other managers' codes.
     */
    public static final class GasStationManagerException extends JalterenException {
        public static final int InvalidBoxCorner1 = 9002;
        public static final int InvalidBoxCorner2 = 9003;
        public static final int InvalidRadius = 9004;
        public static final int InvalidGasStationID = 9000;
        public static final int AreaExceedingLimits = 9001;
        public static final int InvalidRadiusCenter = 9005;
        public static final int InvalidRadiusExceededLimit = 9006;
        public static final int InvalidDistance = 9007;
        public static final int InvalidNumberOfBrands = 9008;

        static {
            JalterenException.messages.put(InvalidBoxCorner1, "Invalid corner1 parameter value.");
            JalterenException.messages.put(InvalidBoxCorner2, "Invalid corner2 parameter value.");
            JalterenException.messages.put(InvalidRadius, "Invalid radius parameter value.");
            JalterenException.messages.put(InvalidGasStationID, "Gas station ID is invalid.");
            JalterenException.messages.put(AreaExceedingLimits, "The geographical area of query exceeds current limits.");
            JalterenException.messages.put(InvalidRadiusCenter, "Invalid center parameter value.");
            // Locale.US fixes the decimal point, so the text reads 0.000000 and 10.000000 whatever
            // the device locale.
            JalterenException.messages.put(InvalidRadiusExceededLimit,
                    String.format(Locale.US, "Radius should be bigger than %f and equal or less than %f miles.", 0.0, 10.0));
            JalterenException.messages.put(InvalidDistance,
                    String.format(Locale.US, "Distance should be bigger then %f and equal or less then %f miles.", 0.0, 200.0));
            JalterenException.messages.put(InvalidNumberOfBrands,
                    String.format(Locale.US, "Number of preferred brands should not exceed %d", 5));
        }

        public GasStationManagerException(int errorCode) {
            super(errorCode);
        }

        public GasStationManagerException(String detailedMessage, int errorCode) {
            super(detailedMessage, errorCode);
        }
    }

    public interface IGasStationsResponseListener extends IDataResponseListener<List<GasStation>> { }

    public static final class GasStationsBoxOptions extends GasStationsOptions {
        public GeoPoint corner1;
        public GeoPoint corner2;

        /**
         * Creates Instance of options for getting gas stations in box.
         *
         * @param corner1 Represents one corner of the boundary relative to corner2 (e.g. UpperRight, UpperLeft, LowerRight or LowerLeft corner).
         * @param corner2 Represents opposite corner of the first to bind the region to query.
         */
        public GasStationsBoxOptions(GeoPoint corner1, GeoPoint corner2) {
            // 0xff and 0xffff are the "all" masks. With them, getOutputFieldsString sends "All"
            // and getProductTypesString returns null.
            this(corner1, corner2, 0xff /*All fields*/, 0xffff /*All product types*/);
        }

        /**
         * Creates Instance of options for getting gas stations in box with output fields filter and product types filter.
         * @param corner1 Represents one corner of the boundary relative to corner2 (e.g. UpperRight, UpperLeft, LowerRight or LowerLeft corner).
         * @param corner2 Represents opposite corner of the first to bind the region to query.
         * @param outputFields Output fields flags for result.
         * @param productTypes Product types flags for result.
         */
        public GasStationsBoxOptions(GeoPoint corner1, GeoPoint corner2, int outputFields, int productTypes) {
            // The base constructor calls the overridden setters while corner1 and corner2 are
            // still null, so those overrides must not read the corners.
            super(outputFields, productTypes);
            setCorner1(corner1);
            setCorner2(corner2);
        }

        public GeoPoint getCorner1() {
            return corner1;
        }

        public GeoPoint getCorner2() {
            return corner2;
        }

        public GasStationsBoxOptions setCorner1(GeoPoint corner1) {
            if (!GeoPoint.isValid(corner1)) {
                throw new GasStationManagerException(GasStationManagerException.InvalidBoxCorner1);
            }

            this.corner1 = corner1;
            return this;
        }

        public GasStationsBoxOptions setCorner2(GeoPoint corner2) {
            if (!GeoPoint.isValid(corner2)) {
                throw new GasStationManagerException(GasStationManagerException.InvalidBoxCorner2);
            }

            this.corner2 = corner2;
            return this;
        }

        /**
         * Sets output fields flags
         *
         * @param outputFields Flags of the fields that should be returned in response.
         */
        @Override
        public GasStationsBoxOptions setOutputFields(int outputFields) {
            // Overridden only to narrow the return type, so chained calls keep
            // GasStationsBoxOptions.
            super.setOutputFields(outputFields);
            return this;
        }

        /**
         * Sets product types flags
         *
         * @param productTypes Filter for product types returned in response.
         */
        @Override
        public GasStationsBoxOptions setProductTypes(int productTypes) {
            // Overridden only to narrow the return type, so chained calls keep
            // GasStationsBoxOptions.
            super.setProductTypes(productTypes);
            return this;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(getClass().getSimpleName())
                    .append(" = {")
                    .append("outputFields: \"").append(getOutputFlags())
                    .append("\", outputFieldsString: \"").append(getOutputFieldsString())
                    .append("\", productTypes: \"").append(getProductTypes())
                    .append("\", productTypesString: \"").append(getProductTypesString())
                    .append("\", corner1: \"").append(corner1.toString())
                    .append("\", corner2: \"").append(corner2.toString())
                    .append("\"}")
            ;
            return sb.toString();
        }
    }

    public abstract static class GasStationsOptions {
        /**
         * Defaults to 1 and is sent as the request limit.
         */
        public int limit = 1;
        public int outputFields;
        public int productTypes;
        /**
         * Null by default, in which case getBrandsString sends an empty string.
         */
        public List<GasStationBrand> brands;

        public GasStationsOptions(int outputFields, int productTypes) {
            setOutputFields(outputFields);
            setProductTypes(productTypes);
        }

        public GasStationsOptions setOutputFields(int outputFields) {
            this.outputFields = outputFields;
            return this;
        }

        /**
         * Output fields for gas stations.
         * @return Output fields combination, always including LatLong.
         */
        public final int getOutputFlags() {
            // Bit 2 is always forced on here, matching getOutputFieldsString, which always lists
            // LatLong.
            return this.outputFields | 2 /*LatLong field should be always*/;
        }

        /**
         * Output fields for gas stations joined with ',' for server.
         */
        public final String getOutputFieldsString() {
            List<String> fields = new ArrayList<>();
            // Zero, or all eight low bits set, means every field. Bits above 0xff are ignored by
            // this test, so 0x1ff also yields "All".
            if ((outputFields & 0xff) == 0xff || outputFields == 0) {
                return "All";
            } else {
                // Names follow bit order 1, 4, 8, 16. Bits 32, 64 and 128 have no name and are
                // dropped. Example: 5 gives "LatLong,Brand,AddressComponent".
                fields.add("LatLong");
                if ((outputFields & 1) == 1) {
                    fields.add("Brand");
                }

                if ((outputFields & 4) == 4) {
                    fields.add("AddressComponent");
                }

                if ((outputFields & 8) == 8) {
                    fields.add("Products");
                }

                if ((outputFields & 16) == 16) {
                    fields.add("CurrencyCode");
                }

                return TextUtils.join(",", fields);
            }
        }

        public GasStationsOptions setProductTypes(int productTypes) {
            this.productTypes = productTypes;
            return this;
        }

        /**
         * Product types for gas stations.
         * @return Product types combination.
         */
        public final int getProductTypes() {
            return this.productTypes;
        }

        /**
         * Product types for gas stations joined with ',' for server, or null if all.
         */
        public final String getProductTypesString() {
            List<String> productTypesString = new ArrayList<>();
            // Zero, or all sixteen low bits set, means no product filter and returns null. 0x7fff
            // sets only the fifteen named bits, so it returns the full list of names rather than
            // null.
            if ((productTypes & 0xffff) == 0xffff || productTypes == 0) {
                return null;
            } else {
                // Names are appended in ascending bit order, and bit 32768 has no name. Example:
                // 66 (64 | 2) gives "Diesel,Regular".
                if ((productTypes & 1) == 1) {
                    productTypesString.add("biodiesel");
                }

                if ((productTypes & 2) == 2) {
                    productTypesString.add("Diesel");
                }

                if ((productTypes & 4) == 4) {
                    productTypesString.add("Dieselplus");
                }

                if ((productTypes & 8) == 8) {
                    productTypesString.add("truckdiesel");
                }

                if ((productTypes & 16) == 16) {
                    productTypesString.add("LPG");
                }

                if ((productTypes & 32) == 32) {
                    productTypesString.add("methane");
                }

                if ((productTypes & 64) == 64) {
                    productTypesString.add("Regular");
                }

                if ((productTypes & 128) == 128) {
                    productTypesString.add("MidGrade");
                }

                if ((productTypes & 256) == 256) {
                    productTypesString.add("Premium");
                }

                if ((productTypes & 512) == 512) {
                    productTypesString.add("E85");
                }

                if ((productTypes & 1024) == 1024) {
                    productTypesString.add("normal");
                }

                if ((productTypes & 2048) == 2048) {
                    productTypesString.add("SP92");
                }

                if ((productTypes & 4096) == 4096) {
                    productTypesString.add("SP95");
                }

                if ((productTypes & 8192) == 8192) {
                    productTypesString.add("SP95_E10");
                }

                if ((productTypes & 16384) == 16384) {
                    productTypesString.add("SP98");
                }

                return TextUtils.join(",", productTypesString);
            }
        }

        public int getLimit() {
            return limit;
        }

        /**
         * A null or empty brand list gives "", not null, unlike getProductTypesString.
         */
        public String getBrandsString() {
            String brandsString = "";
            if(brands != null && !brands.isEmpty()) {
                // TextUtils.join uses each brand's toString.
                brandsString = TextUtils.join(",", brands);
            }

            return brandsString;
        }
    }
}
