/*
 * Fetches parking lots and street blocks through requests built by RequestFactory, for either a
 * rectangle or a circle, and hands the combined result to one listener. getParkingInfoInBox and
 * getParkingInfoInRadius check their arguments, build a ParkingTask subclass and call execute.
 * execute issues a lots request, a blocks request or both, depending on the parkingType bits in
 * the options. Each success callback stores its list and calls notifyIfReady, which builds a
 * ParkingInfo from what has arrived; any error cancels both pending requests and forwards the
 * error. joinFields turns the outputFields bitmask into the comma-separated field list sent with
 * each request.
 */
package com.jalteren.sdk;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.config.ParkingConfig;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.ParkingBlock;
import com.jalteren.sdk.model.ParkingInfo;
import com.jalteren.sdk.model.ParkingLot;
import com.jalteren.sdk.model.response.ParkingBlocksResponse;
import com.jalteren.sdk.model.response.ParkingLotsResponse;
import com.jalteren.sdk.transport.IJalterenRequest;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.utils.Flags;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encapsulates Parking information access rest services
 */
public class ParkingManager
{
    public static final Logger LOG = LoggerFactory.getLogger(ParkingManager.class);

    // output fields
    public static final String NO_FIELDS = null;

    /**
     * Lot field groups. joinFields always adds BASE_FIELDS for lots and adds the others for mask
     * bits 0x02, 0x04, 0x08 and 0x10 in this order of declaration.
     */
    public static final String[] BASE_FIELDS = { "id", "name", "type", "format" };
    public static final String[] PRICE_FIELDS = { "costIndex", "currency", "currencyIso", "rateCard", "pmtTypes" };
    public static final String[] LOCATION_FIELDS = { "point", "polygon", "peps" };
    public static final String[] DETAIL_FIELDS = { "reviewScore", "reviews", "reservations", "occupancy", "calculatedRates", "reviewCount", "structured_rates" };
    public static final String[] LOT_DETAIL_FIELDS = { "addresses", "operator", "photoThumbs", "photos", "hrs", "note", "amenities", "phones", "url", "spacesTotal" };

    /**
     * Block field groups, matched one for one with the lot groups above: BLOCK_FIELDS is always
     * added, and the others follow the same four mask bits.
     */
    public static final String[] BLOCK_FIELDS = { "name", "blockID", "streetID" };
    public static final String[] BLOCK_PRICE_FIELDS = { "pmtTypes", "currency" };
    public static final String[] BLOCK_GEOMETRY_FIELDS = { "polyline", "geojson" };
    public static final String[] BLOCK_DETAIL_FIELDS = { "probability", "reservations", "segments", "bucket" };
    public static final String[] BLOCK_INFO_FIELDS = { "photoThumbs", "address", "operator", "note", "amenities" };

    public final RequestFactory requestFactory;
    public final ParkingConfig config;

    /**
     * Builds the field list for one parking type from the outputFields bitmask. Bit 0x01 is never
     * tested, because the base group is always included. Example: lots with mask 0x06 gives the
     * four base fields plus the price and location fields; blocks with mask 0 gives only name,
     * blockID and streetID.
     */
    public static String joinFields(int parkingType, int outputFields)
    {
        HashSet<String> res = new HashSet<String>();

        // The default mask 0xFF, and any mask whose low eight bits are all set, means "everything"
        // and short-circuits to null. setOutputFields rejects values above 0xFF, so from options
        // this only happens for 0xFF itself.
        if ((outputFields & 0xFF) == 0xFF) // by default fields is default
            return NO_FIELDS;

        // Exact comparison: any value other than PARKING_TYPE_LOTS, including a combined 0x03,
        // selects the block groups. Callers in this file always pass a single type constant.
        boolean lots = parkingType == ParkingOptions.PARKING_TYPE_LOTS;

        res.addAll(lots ? Arrays.asList(BASE_FIELDS) : Arrays.asList(BLOCK_FIELDS));

        if ((outputFields & 0x02) == 0x02)
            res.addAll(lots ? Arrays.asList(PRICE_FIELDS) : Arrays.asList(BLOCK_PRICE_FIELDS));

        if ((outputFields & 0x04) == 0x04)
            res.addAll(lots ? Arrays.asList(LOCATION_FIELDS) : Arrays.asList(BLOCK_GEOMETRY_FIELDS));

        if ((outputFields & 0x08) == 0x08)
            res.addAll(lots ? Arrays.asList(DETAIL_FIELDS) : Arrays.asList(BLOCK_DETAIL_FIELDS));

        if ((outputFields & 0x10) == 0x10)
            res.addAll(lots ? Arrays.asList(LOT_DETAIL_FIELDS) : Arrays.asList(BLOCK_INFO_FIELDS));

        // The HashSet drops names that appear in more than one group and gives no fixed order, so
        // the order of names in the joined string can vary.
        return TextUtils.join(",", res);
    }

    /**
     * Takes its config from JalterenCore.getConfiguration(), so that call must return a
     * configuration before this constructor runs.
     */
    public ParkingManager()
    {
        this(new RequestFactory(), JalterenCore.getConfiguration().getParkingConfig());
    }

    /**
     * Initializes a new instance of the {@link ParkingManager} class.
     * @param request request
     * @param config config
     */
    public ParkingManager(RequestFactory request, ParkingConfig config)
    {
        this.requestFactory = request;
        this.config = config;
    }

    /**
     * Gets the configuration related to the parking manager
     * @return the configuration related to the parking manager
     */
    public ParkingConfig getConfiguration()
    {
        return this.config;
    }

    /**
     * Gets the parking information that matches the specified criteria in a box
     * @param listener callback to return the data to
     * @param options the parking options
     * @return the new ICancellable to perform the task
     */
    public ICancellable getParkingInfoInBox(ParkingBoxOptions options,
                                            IParkingInfoResponseListener listener)
    {
        // Options are checked before the listener, and both failures surface as
        // ParkingManagerException. No request is started unless both are present.
        if (options == null)
            throw JalterenException.getOptionsRequiredException().as(ParkingManagerException.class);

        if (listener == null)
            throw JalterenException.getCallbackRequiredException().as(ParkingManagerException.class);

        // The task starts its requests at once inside execute. The task is returned as the cancel
        // handle because its cancel stops whichever of its requests are still pending.
        ParkingTask task = new BoxParkingTask(requestFactory, options, listener);
        task.execute();

        return task;
    }

    /**
     * Gets the parking information that matches the specified criteria in a circle
     * @param listener callback to return the data to
     * @param options the parking options
     * @return the new ICancellable to perform the task
     */
    public ICancellable getParkingInfoInRadius(ParkingRadiusOptions options,
                                               IParkingInfoResponseListener listener)
    {
        // Same argument checks and ordering as the box variant.
        if (options == null)
            throw JalterenException.getOptionsRequiredException().as(ParkingManagerException.class);

        if (listener == null)
            throw JalterenException.getCallbackRequiredException().as(ParkingManagerException.class);

        ParkingTask task = new RadiusParkingTask(requestFactory, options, listener);
        task.execute();

        return task;
    }

    public final boolean showParkingLots(float zoomLevel )
    {
        // Both bounds are inclusive. Example: with a minimum of 15 and a maximum of 20, zoom 15
        // and 20 return true and 14.9 returns false.
        return zoomLevel >= this.config.getDisplayMinZoomLevel() && zoomLevel <= this.config.getDisplayMaxZoomLevel();
    }

    /**
     * Callback receiving the parking information result
     */
    public interface IParkingInfoResponseListener extends IDataResponseListener<ParkingInfo>
    {

    }

    /**
     * Non-static inner class that tracks one query and its requests. A null lots or blocks list
     * means that response has not arrived yet, and notifyIfReady depends on this. The success
     * callbacks are the only place where these lists are set.
     */
    public abstract class ParkingTask<TOptions extends ParkingOptions> implements ICancellable
    {
        public final RequestFactory requestFactory;
        public final IParkingInfoResponseListener listener;
        public final TOptions options;

        /**
         * Handles of in-flight requests. They are cleared when their response arrives or when
         * cancel runs, so cancel touches only requests that are still pending.
         */
        public ICancellable blocksRequest;
        public ICancellable lotsRequest;

        public List<ParkingBlock> blocks;
        public List<ParkingLot> lots;

        public ParkingTask(RequestFactory requestFactory,
                    TOptions options,
                    IParkingInfoResponseListener listener)
        {
            this.requestFactory = requestFactory;
            this.options = options;
            this.listener = listener;
        }

        public abstract ICancellable requestBlocks();

        public abstract ICancellable requestLots();

        /**
         * Lots are requested before blocks. A parkingType of 0x03 issues both requests, and each
         * request finishes independently.
         */
        public ICancellable execute()
        {
            if ((options.parkingType & ParkingOptions.PARKING_TYPE_LOTS) == ParkingOptions.PARKING_TYPE_LOTS)
                lotsRequest = requestLots();

            if ((options.parkingType & ParkingOptions.PARKING_TYPE_BLOCKS) == ParkingOptions.PARKING_TYPE_BLOCKS)
                blocksRequest = requestBlocks();

            return this;
        }

        /**
         * A null result is stored as an empty list so that the response still counts as loaded in
         * notifyIfReady.
         */
        public void onBlocksLoaded(List<ParkingBlock> blocks)
        {
            this.blocksRequest = null;
            this.blocks = (blocks != null) ? blocks : Collections.<ParkingBlock>emptyList();

            notifyIfReady();
        }

        public void onLotsLoaded(List<ParkingLot> lots)
        {
            this.lotsRequest = null;
            this.lots = (lots != null) ? lots : Collections.<ParkingLot>emptyList();

            notifyIfReady();
        }

        /**
         * Runs after each successful response and decides whether to call the listener yet. With
         * lots only, it reports once the lots arrive. With blocks only, it reports once the blocks
         * arrive. With both types, the outcome depends on arrival order; see below.
         */
        public final void notifyIfReady()
        {
            boolean hasLots = (this.options.parkingType & ParkingOptions.PARKING_TYPE_LOTS) == ParkingOptions.PARKING_TYPE_LOTS;
            boolean lotsLoaded = this.lots != null;
            boolean hasBlocks = (this.options.parkingType & ParkingOptions.PARKING_TYPE_BLOCKS) == ParkingOptions.PARKING_TYPE_BLOCKS;
            boolean blocksLoaded = this.blocks != null;

            ParkingInfo data = null;
            if (hasLots) {
                // With lots requested, nothing is sent until the lots are in, even if blocks have
                // already arrived.
                if (!lotsLoaded)
                    return;

                // If blocks were also requested but have not arrived, the listener still gets the
                // lots with an empty block list. It is called again with both lists when the
                // blocks response lands. If the blocks came first, the listener is called only
                // once, with both lists.
                if (!hasBlocks || !blocksLoaded)
                    data = new ParkingInfo(this.lots, Collections.<ParkingBlock>emptyList());
                else
                    data = new ParkingInfo(this.lots, this.blocks);
            }
            else if (hasBlocks && blocksLoaded) {
                data = new ParkingInfo(Collections.<ParkingLot>emptyList(), this.blocks);
            }

            // Data stays null while a required list is missing, so nothing is reported yet.
            if (data != null)
                listener.onResult(data);
        }

        @Override
        public void cancel()
        {
            // Each handle is cancelled and cleared. Lists that have already loaded are kept.
            if (lotsRequest != null) {
                lotsRequest.cancel();
                lotsRequest = null;
            }

            if (blocksRequest != null) {
                blocksRequest.cancel();
                blocksRequest = null;
            }
        }
    }

    /**
     * Issues both kinds of request for the rectangle between corner1 and corner2.
     */
    public class BoxParkingTask extends ParkingTask<ParkingBoxOptions>
    {
        public BoxParkingTask(RequestFactory requestFactory,
                       ParkingBoxOptions options,
                       IParkingInfoResponseListener listener)
        {
            super(requestFactory, options, listener);
        }

        @Override
        public ICancellable requestBlocks()
        {
            // joinFields gets the single blocks constant so this request carries only block field
            // groups, even when the task covers both types.
            IJalterenRequest<ParkingBlocksResponse> request = requestFactory.getParkingBlocks(options.getCorner1(),
                    options.getCorner2(),
                    options.getEntryTime(),
                    options.getDuration(),
                    options.getLimit(),
                    options.getOffset(),
                    ParkingManager.joinFields(ParkingOptions.PARKING_TYPE_BLOCKS, options.getOutputFields()),
                    options.getLocale(),
                    new Response.Listener<ParkingBlocksResponse>()
                    {
                        @Override
                        public void onResponse(ParkingBlocksResponse response)
                        {
                            // Routes the result into the shared task state, which decides whether
                            // the listener is called now.
                            onBlocksLoaded(response.getResult());
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError volleyError)
                        {
                            // cancel() runs before the listener is told, so the other request of a
                            // combined query, if still pending, is stopped. A failing query
                            // therefore ends in onError rather than a partial onResult from the
                            // other request.
                            Error error = new Error(volleyError);

                            cancel();

                            listener.onError(error);
                        }
                    });

            // The request is started here, and its handle is returned for execute to store in
            // blocksRequest.
            request.execute();

            return request;
        }

        @Override
        public ICancellable requestLots()
        {
            // Lot request over the same rectangle, with lot field groups only.
            IJalterenRequest<ParkingLotsResponse> request = requestFactory.getParkingLots(options.getCorner1(),
                    options.getCorner2(),
                    options.getEntryTime(),
                    options.getDuration(),
                    options.getLimit(),
                    options.getOffset(),
                    ParkingManager.joinFields(ParkingOptions.PARKING_TYPE_LOTS, options.getOutputFields()),
                    options.getLocale(),
                    new Response.Listener<ParkingLotsResponse>()
                    {
                        @Override
                        public void onResponse(ParkingLotsResponse response)
                        {
                            onLotsLoaded(response.getResult());
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError volleyError)
                        {
                            // Same error order as the blocks request: wrap the error, cancel both
                            // requests, then notify the listener.
                            Error error = new Error(volleyError);

                            cancel();

                            listener.onError(error);
                        }
                    });

            // Started here; execute stores the returned handle in lotsRequest.
            request.execute();

            return request;
        }
    }

    /**
     * Same flow as BoxParkingTask, but each query is described by a center point and a radius
     * instead of two corners.
     */
    public class RadiusParkingTask extends ParkingTask<ParkingRadiusOptions>
    {
        public RadiusParkingTask(RequestFactory requestFactory,
                          ParkingRadiusOptions options,
                          IParkingInfoResponseListener listener)
        {
            super(requestFactory, options, listener);
        }

        @Override
        public ICancellable requestBlocks()
        {
            IJalterenRequest<ParkingBlocksResponse> request;

            // Blocks around the center, with block field groups only.
            request = requestFactory.getParkingBlocksByRadius(options.getCenter(),
                    options.getRadius(),
                    options.getEntryTime(),
                    options.getDuration(),
                    options.getLimit(),
                    options.getOffset(),
                    ParkingManager.joinFields(ParkingOptions.PARKING_TYPE_BLOCKS, options.getOutputFields()),
                    options.getLocale(),
                    new Response.Listener<ParkingBlocksResponse>()
                    {
                        @Override
                        public void onResponse(ParkingBlocksResponse response)
                        {
                            onBlocksLoaded(response.getResult());
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError volleyError)
                        {
                            // Wraps the error, cancels both pending requests, then reports it to
                            // the listener.
                            Error error = new Error(volleyError);

                            cancel();

                            listener.onError(error);
                        }
                    });

            request.execute();

            return request;
        }

        @Override
        public ICancellable requestLots()
        {
            IJalterenRequest<ParkingLotsResponse> request;

            // Lots around the center, with lot field groups only.
            request = requestFactory.getParkingLotsByRadius(options.getCenter(),
                    options.getRadius(),
                    options.getEntryTime(),
                    options.getDuration(),
                    options.getLimit(),
                    options.getOffset(),
                    ParkingManager.joinFields(ParkingOptions.PARKING_TYPE_LOTS, options.getOutputFields()),
                    options.getLocale(),
                    new Response.Listener<ParkingLotsResponse>()
                    {
                        @Override
                        public void onResponse(ParkingLotsResponse response)
                        {
                            onLotsLoaded(response.getResult());
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError volleyError)
                        {
                            // Same error order as the other callbacks: wrap, cancel, then notify.
                            Error error = new Error(volleyError);

                            cancel();

                            listener.onError(error);
                        }
                    });

            request.execute();

            return request;
        }
    }

    /**
     * Shared query options. The self-referencing type parameter lets setters return the concrete
     * subclass for chaining. Defaults are lots only and all field groups.
     */
    public static abstract class ParkingOptions<T extends ParkingOptions>
    {

        /**
         * Parking type: lots.
         */
        public static final int PARKING_TYPE_LOTS = 0x01;

        /**
         * Parking type: blocks.
         */
        public static final int PARKING_TYPE_BLOCKS = 0x02;

        /**
         * Bitmask of PARKING_TYPE_LOTS (0x01) and PARKING_TYPE_BLOCKS (0x02); 0x03 requests both.
         */
        public int parkingType = PARKING_TYPE_LOTS;
        /**
         * 0xFF makes joinFields return NO_FIELDS. Lower values select field groups by bit.
         */
        public int outputFields = 0xFF;
        public Date entryTime;
        /**
         * Joined with "|" by getDuration. Example: [30, 60] becomes "30|60"; a null list yields
         * null.
         */
        public List<Integer> durations;
        public Integer limit;
        public Integer offset;
        public Locale locale;

        public final Date getEntryTime()
        {
            return this.entryTime;
        }

        public final String getDuration()
        {
            return (this.durations == null) ? null : TextUtils.join("|", this.durations);
        }

        public final Integer getLimit()
        {
            return this.limit;
        }

        public final Integer getOffset()
        {
            return this.offset;
        }

        public final int getOutputFields()
        {
            return this.outputFields;
        }

        public Locale getLocale()
        {
            // Uses the user's preferred locale when none was set. toString shows this resolved
            // value, not the raw field.
            return (this.locale == null) ? UserPreferences.getPreferredLocale() : this.locale;
        }

        /**
         * The cast to T is unchecked and relies on each subclass passing its own type as T.
         */
        public T setLimit(int limit)
        {
            this.limit = limit;
            return (T) this;
        }

        public T setOutputFields(int outputFields)
        {
            // Accepts 0 through 0xFF inclusive. A value of 0 is allowed and gives only the base
            // field group.
            if ((outputFields < 0) || (outputFields > 0xFF))
                throw new ParkingManagerException(ParkingManagerException.INVALID_OUTPUT_FIELDS);

            this.outputFields = outputFields;

            return (T) this;
        }
        
        /**
         * Rejects negative values and any value that has neither type bit set. Example: 0 and 0x04
         * throw, while 0x01, 0x02 and 0x03 pass. Extra bits such as in 0x05 are accepted and
         * ignored by the bit tests in ParkingTask.
         */
        public T setParkingType(int parkingType)
        {
            if (parkingType < 0)
                throw new ParkingManagerException(ParkingManagerException.INVALID_PARKING_TYPE);

            Flags flags = new Flags(parkingType);
            if (flags.isOff(ParkingOptions.PARKING_TYPE_LOTS) && flags.isOff(ParkingOptions.PARKING_TYPE_BLOCKS))
            {
                throw new ParkingManagerException(ParkingManagerException.INVALID_PARKING_TYPE);
            }

            this.parkingType = parkingType;

            return (T) this;
        }
    }

    /**
     * Circle query options. The constructor goes through the setters, so an invalid center or
     * radius fails at construction.
     */
    public static final class ParkingRadiusOptions extends ParkingOptions<ParkingRadiusOptions>
    {

        public GeoPoint center;
        public int radius;

        public GeoPoint getCenter()
        {
            return this.center;
        }

        public int getRadius()
        {
            return this.radius;
        }

        public ParkingRadiusOptions(GeoPoint center, int radius)
        {
            this.setCenter(center);
            this.setRadius(radius);
        }

        public ParkingRadiusOptions setCenter(GeoPoint center)
        {
            // Validity is decided by GeoPoint.isValid. An invalid center throws
            // INVALID_PARKING_CENTER and leaves the field unchanged.
            if (!GeoPoint.isValid(center))
                throw new ParkingManagerException(ParkingManagerException.INVALID_PARKING_CENTER);

            this.center = center;
            return this;
        }

        public ParkingRadiusOptions setRadius(int radius)
        {
            // The accepted range is 1 through 100000 inclusive. Example: 0 and 100001 throw, while
            // 100000 is accepted.
            if (radius <= 0 || radius > 100000)
                throw new ParkingManagerException(ParkingManagerException.INVALID_PARKING_RADIUS);

            this.radius = radius;
            return this;
        }

        @Override
        public String toString()
        {
            return ParkingRadiusOptions.class.getSimpleName() + " = {" +
                    "radius: \"" + this.radius + "\"" +
                    ", center: \"" + this.center + "\"" +
                    ", entryTime: \"" + this.getEntryTime() + "\"" +
                    ", duration: \"" + this.getDuration() + "\"" +
                    ", limit: \"" + this.getLimit() + "\"" +
                    ", offset: \"" + this.getOffset() + "\"" +
                    ", outputFields: \"" + this.getOutputFields() + "\"" +
                    ", locale: \"" + this.getLocale() + "\"" +
                    "}";
        }
    }

    /**
     * Rectangle query options. Both corners are validated through the setters at construction.
     */
    public static final class ParkingBoxOptions extends ParkingOptions<ParkingBoxOptions>
    {
        public GeoPoint corner1;
        public GeoPoint corner2;

        public GeoPoint getCorner1()
        {
            return corner1;
        }

        public GeoPoint getCorner2()
        {
            return corner2;
        }

        public ParkingBoxOptions(GeoPoint corner1, GeoPoint corner2)
        {
            this.setCorner1(corner1);
            this.setCorner2(corner2);
        }

        public ParkingBoxOptions setCorner1(GeoPoint corner1)
        {
            // Each corner uses its own error code, so the caller can tell which corner was
            // rejected.
            if (!GeoPoint.isValid(corner1))
                throw new ParkingManagerException(ParkingManagerException.INVALID_PARKING_CORNER_1);

            this.corner1 = corner1;
            return this;
        }

        public ParkingBoxOptions setCorner2(GeoPoint corner2)
        {
            if (!GeoPoint.isValid(corner2))
                throw new ParkingManagerException(ParkingManagerException.INVALID_PARKING_CORNER_2);

            this.corner2 = corner2;
            return this;
        }

        @Override
        public String toString()
        {
            return ParkingBoxOptions.class.getSimpleName() + " = {" +
                    "corner1: \"" + corner1 + "\"" +
                    ", corner2: \"" + corner2 + "\"" +
                    ", entryTime: \"" + this.getEntryTime() + "\"" +
                    ", duration: \"" + this.getDuration() + "\"" +
                    ", limit: \"" + this.getLimit() + "\"" +
                    ", offset: \"" + this.getOffset() + "\"" +
                    ", outputFields: \"" + this.getOutputFields() + "\"" +
                    ", locale: \"" + this.getLocale() + "\"" +
                    "}";
        }
    }

    /**
     * Represents parking manager errors
     */
    public static final class ParkingManagerException extends JalterenException
    {
        /**
         * Error codes for option validation. The static block below adds text for several codes to
         * the inherited messages map when this class is first loaded.
         */
        public static final int INVALID_PARKING_CENTER = 5001;
        public static final int INVALID_PARKING_CORNER_1 = 5005;
        public static final int INVALID_PARKING_CORNER_2 = 5006;
        public static final int INVALID_PARKING_RADIUS = 5002;
        public static final int INVALID_OUTPUT_FIELDS = 5004;
        public static final int INVALID_PARKING_TYPE = 5007;

        static {
            messages.put(INVALID_PARKING_CENTER, "Center parameter is invalid.");
            messages.put(INVALID_PARKING_RADIUS, "Radius parameter is invalid.");
            messages.put(5003, "Parking lot id is invalid.");
            messages.put(5000, "Arrival date is invalid.");
            messages.put(INVALID_OUTPUT_FIELDS, "Output fields parameter is invalid.");
            messages.put(INVALID_PARKING_TYPE, "Invalid parking type.");

        }

        public ParkingManagerException(int errorCode)
        {
            super(errorCode);
        }

        public ParkingManagerException(String errorMessage, int errorCode)
        {
            super(errorMessage, errorCode);
        }
    }
}
