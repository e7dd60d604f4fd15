/*
 * Asks the community summary service for the user count near a location, then pulls the count out
 * of the text reply. It perturbs the count randomly and posts it as a UserCountResult on the bus.
 * Each new request first cancels any calls still held in the registry. Failures are only logged,
 * and nothing is posted for them.
 */
package app.usercount;

import android.location.Location;

import app.model.Listener;
import app.util.CancellableRegistry;
import com.jalteren.sdk.IDataResponseListener;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.utils.ValueConverter;

import java.util.HashMap;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the community user count for a location.
 */
public class UserCountFetcher {

    private final Listener bus;

    private final CancellableRegistry settings;

    private static final Logger logger = LoggerFactory.getLogger(UserCountFetcher.class);

    public UserCountFetcher(Listener bus,  CancellableRegistry settings) {
        this.bus = bus;
        this.settings = settings;
    }

    public void requestUserCount(Location location) {
        GeoPoint point = GeoPoint.fromLocation(location);

        requestSummary(point, new IDataResponseListener<String>() {
            @Override
            public void onResult(String result) {
                // The parsed value, possibly -1, is jittered with a 5% deviation before posting.
                int parsed = parseUserCount(result);
                int random = jitterCount(parsed, 0.05f);
                bus.post(new UserCountResult(random));
            }

            @Override
            public void onError(com.jalteren.sdk.Error error) {
                logger.error("Failed to load user count: {}", error);
            }
        });
    }

    public static Listener getBus(UserCountFetcher userCountFetcher) {
        return userCountFetcher.bus;
    }

    public static Logger getLogger() {
        return logger;
    }

    private void requestSummary(final GeoPoint location,
                                IDataResponseListener listener) {

        logger.trace("Calling Community API.");

        final String serviceName = "Mobile.Community.Summary";

        // Earlier calls are cancelled before the new one is registered in their place.
        settings.cancelAll();
        settings.add(JalterenCore.invokeService(
            serviceName,
            new HashMap<String, Object>() {{
                put("latitude", location.getLatitude());
                put("longitude", location.getLongitude());
            }},
            location,
            listener)
        );
    }

    private static final Pattern USER_COUNT_PATTERN =
        Pattern.compile("<UserCount>([0-9]*)</UserCount>");

    /**
     * Seeded from the clock, so the sequences differ between runs.
     */
    private static final Random random = new Random(System.currentTimeMillis());

    public static int jitterCount(int count, float deviation) {
        return randomizeCount(count, deviation);
    }

    public static int parseUserCount(String text) {
        return findUserCount(text);
    }

    private static int findUserCount(String text) {
        Matcher matcher = USER_COUNT_PATTERN.matcher(text);
        Integer value = null;
        // Every match overwrites value, so the last one wins. If nothing matches, or the last
        // parse gives null, the result is -1.
        while (matcher.find()) {
            value = ValueConverter.tryParseInt(matcher.group(1));
        }
        return value != null
            ? value
            : -1;
    }

    /**
     * Introduces some randomness in the returned user count
     *
     * @param count actual user count returned from the service
     * @param deviation deviation coefficient for the range
     */
    private static int randomizeCount(int count, float deviation) {
        // Example: count 100, deviation 0.05 and a Gaussian draw of 1.2 give range 6. With -1 from
        // a failed parse, the range truncates to 0 for any draw smaller than 20 in size.
        int range = (int) Math.abs(random.nextGaussian() * count * deviation);

        // True for 8 of the 100 draws (0, 13 and so on up to 91), so about 8% of the time the
        // count rises by range and otherwise falls by half of it: 106 or 97 in the example.
        boolean increase = random.nextInt(100) % 13 == 0;
        return increase
            ? count + range
            : count - range / 2;
    }

}
