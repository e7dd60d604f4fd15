/*
 * Serves nearby parking results through a time-limited cache in front of the SDK's radius query.
 * fetchParkingInfo builds a key from rounded coordinates and radius and answers from the cache on
 * a hit. On a miss it issues the query and stores a successful result with an absolute expiry of
 * now plus the configured refresh interval. The zoom limits are computed once from configuration
 * in the constructor.
 */
package app.parking;

import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.ParkingManager;
import com.jalteren.sdk.cache.ICacheItemExpirationPolicy;
import com.jalteren.sdk.cache.ICacheManager;
import com.jalteren.sdk.cache.expiration.AbsoluteTimeExpirationPolicy;
import com.jalteren.sdk.config.ParkingConfig;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.ParkingInfo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides access to the list of closest parking lots.
 * Results are cached until the configured refresh interval expires.
 *
 */
public class ParkingInfoCache {

    private static final Logger logger = LoggerFactory.getLogger(ParkingInfoCache.class);

    /**
     * US symbols force a dot separator whatever the device locale, and the cap of four decimals
     * rounds nearby points onto one key.
     */
    private static final DecimalFormat coordinateFormat =
        new DecimalFormat("0.####", DecimalFormatSymbols.getInstance(Locale.US));

    private final int minZoom;
    private final int maxZoom;

    private final ICacheManager cache;
    private final ParkingManager parkingManager;

    public ParkingInfoCache(
        ICacheManager cache,
        ParkingManager parkingManager
    ) {
        this.cache = cache;
        this.parkingManager = parkingManager;

        ParkingConfig config = parkingManager.getConfiguration();
        // Takes the widest span covering both marker and segment levels; for example, marker 15–20
        // and segment 16–19 give 15 to 20.
        minZoom = Math.min(
            config.getOnStreetMarkerMinZoomLevel(),
            config.getOnStreetSegmentMinZoomLevel()
        );
        maxZoom = Math.max(
            config.getOnStreetMarkerMaxZoomLevel(),
            config.getOnStreetSegmentMaxZoomLevel()
        );
    }

    private static String cacheKey(GeoPoint location, int radius) {
        // For latitude 52.370216, longitude 4.895168 and radius 400 this gives
        // r_52.3702_4.8952_400.
        return String.format("r_%s_%s_%s",
            coordinateFormat.format(location.getLatitude()),
            coordinateFormat.format(location.getLongitude()),
            String.valueOf(radius));
    }

    private ICacheItemExpirationPolicy createExpirationPolicy() {
        // The refresh interval is added to a millisecond clock, so it is taken as milliseconds,
        // and it is read afresh for every stored entry.
        return new AbsoluteTimeExpirationPolicy(new Date(
            System.currentTimeMillis() + getRefreshInterval()));
    }

    public long getRefreshInterval() {
        return parkingManager.getConfiguration().getRefreshDataInterval();
    }

    public ICancellable fetchParkingInfo(
        final GeoPoint location,
        final int radius,
        final ParkingManager.IParkingInfoResponseListener listener
    ) {
        logger.trace("getParkingInfoInRadius");

        final String key = cacheKey(location, radius);

        ParkingInfo cachedValue = (ParkingInfo) cache.get(key);
        // A hit calls the listener synchronously and returns null, so callers must accept a null
        // cancellable.
        if (cachedValue != null) {
            logger.trace("returning cached results");
            listener.onResult(cachedValue);
            return null;
        }

        ParkingManager.ParkingRadiusOptions options = new ParkingManager.ParkingRadiusOptions(location, radius);
        options.setParkingType(3);
        options.setOutputFields(255);
        options.setLimit(10);

        ICancellable cancellable = parkingManager.getParkingInfoInRadius(
            options,
            new ParkingManager.IParkingInfoResponseListener() {
                @Override
                public void onResult(ParkingInfo result) {
                    // Only successful results are cached, under the key computed before the
                    // request; errors pass through uncached.
                    cache.add(key, result, createExpirationPolicy());
                    listener.onResult(result);
                }

                @Override
                public void onError(com.jalteren.sdk.Error error) {
                    listener.onError(error);
                }
            }
        );

        return cancellable;
    }

    public ICancellable fetchParkingInfoAround(final GeoPoint location,
                                               final ParkingManager.IParkingInfoResponseListener listener) {
        // The fixed radius of 400 means these calls share cache entries with explicit radius-400
        // requests at the same rounded point.
        return fetchParkingInfo(location, 400, listener);
    }

    /**
     * Both bounds are inclusive.
     */
    public boolean isInZoomRange(final float zoom) {
        return zoom >= minZoom && zoom <= maxZoom;
    }

    public boolean shouldShowParkingLots(float zoom) {
        return parkingManager.showParkingLots(zoom);
    }

}
