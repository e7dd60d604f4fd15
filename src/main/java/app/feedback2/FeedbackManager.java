/*
 * Collects navigation feedback through FeedbackSession builders, turns each valid session into a
 * FeedbackReport and keeps it in the shared cache. A caller gets a session from newSession, fills
 * it with the chained setters and calls submit. submitSession checks isValid on the calling
 * thread; storeSession and ZentatecFeedbackUploadTask.scheduleUpload then run on the single
 * background executor, so sessions are stored one at a time in submission order. storeSession
 * reads the route's coordinates from SKRouteManager by unique id and formats them with the static
 * helpers. getSessions and removeSession read and delete the cached reports, and removeSession
 * derives the same hashCode-based key that storeSession used.
 */
package app.feedback2;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;

import com.jalteren.android.app.App;
import com.jalteren.android.app.zentatec.feedback.ZentatecFeedbackUploadTask;
import com.jalteren.sdk.cache.ICacheItemExpirationPolicy;
import com.jalteren.sdk.cache.ICacheManager;
import com.jalteren.sdk.cache.expiration.AbsoluteTimeExpirationPolicy;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.utils.RouteCodec;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.routing.SKRouteManager;
import com.zentatec.ngx.routing.SKRouteSettings;
import com.zentatec.ngx.versioning.SKVersioningManager;

import app.util.BuildTypes;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FeedbackManager {
    public static final Logger LOG = LoggerFactory.getLogger(FeedbackManager.class);

    public final Context context;
    /**
     * One worker thread, so sessions submitted in quick succession are stored and scheduled in
     * order rather than concurrently.
     */
    public final ExecutorService executor;
    public final ICacheManager cache;

    public final String packageName;
    public final String appVersion;
    /**
     * Sent as the userType param: BETA for beta builds, RETAIL otherwise.
     */
    public final String userType;

    public FeedbackManager(Context context, ICacheManager cache) {
        this.context = context;
        this.cache = cache;
        this.executor = Executors.newSingleThreadExecutor();

        packageName = context.getPackageName();
        appVersion = App.getVersionName(context);
        userType = BuildTypes.isBeta() ? "BETA" : "RETAIL";
    }

    /**
     * Encodes at JPEG quality 100 into memory; a null bitmap returns null, which leaves the report
     * without a screenshot.
     */
    public static byte[] compressBitmap(Bitmap transposedBitmap) {
        if (transposedBitmap == null) {
            return null;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        transposedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Wraps the coordinate in an android Location so RouteCodec can encode it; only latitude and
     * longitude are set.
     */
    public static Location toLocation(SKCoordinate coordinate) {
        Location location = new Location("sk");
        location.setLatitude(coordinate.getLatitude());
        location.setLongitude(coordinate.getLongitude());
        return location;
    }

    // Truncates the value to five decimal places.
    public static String formatDegrees(double coordinate) {
        // The int cast drops every digit past the fifth, toward zero, and setScale then only
        // tidies floating-point noise left by the 1e-5 multiply. Example: 52.123456789 becomes
        // 5212345.6789, then 5212345, then 52.12345; -4.567891 becomes -456789 and then -4.56789.
        // The largest longitude, 180, gives 18000000, well within int range.
        return String.valueOf(BigDecimal.valueOf((int)(coordinate * 1e5) * 1e-5).setScale(5, BigDecimal.ROUND_HALF_UP).doubleValue());
    }

    public static String formatLatLng(final double latitude, final double longitude) {
        return formatDegrees(latitude) + ',' + formatDegrees(longitude);
    }

    /**
     * Returns null when GeoPoint.isValid rejects the point, and putParam then skips that param.
     */
    public static String formatGeoPoint(GeoPoint geoPoint) {
        if (!GeoPoint.isValid(geoPoint)) {
            return null;
        }
        return formatLatLng(geoPoint.getLatitude(), geoPoint.getLongitude());
    }

    public static String formatSkCoordinate(SKCoordinate coordinate) {
        if (coordinate == null) {
            return null;
        }
        return formatLatLng(coordinate.getLatitude(), coordinate.getLongitude());
    }

    /**
     * Returns null for a null or empty route; otherwise passes RouteCodec the coordinates as
     * Locations, with the same 1e5 factor that formatDegrees uses.
     */
    public static String encodePolyline(List<SKCoordinate> routeCoordinates) {
        if (routeCoordinates == null || routeCoordinates.size() == 0) {
            return null;
        }
        final RouteCodec codec = new RouteCodec();

        final List<Location> list = new ArrayList<>();
        for (SKCoordinate coordinate : routeCoordinates) {
            list.add(toLocation(coordinate));
        }

        return codec.encode(list, 1e+5, false);
    }

    /**
     * Rebuilds the key from the report's hashCode, so the report must be unchanged since it was
     * stored or the key will not match.
     */
    public void removeSession(FeedbackReport cached) {
        String key = buildKey(cached);
        LOG.trace("Removing session: {}.", key);
        cache.remove(key);
    }

    /**
     * Loads all cached sessions from cache store.
     */
    public List<FeedbackReport> getSessions() {
        // A null result from the cache becomes an empty list, so callers can iterate without a
        // null check.
        List<FeedbackReport> sessions = cache.getAll(FeedbackReport.class);
        LOG.trace("LOADED: {} sessions.", sessions == null ? 0 : sessions.size());
        return sessions == null
                ? Collections.<FeedbackReport>emptyList()
                : sessions;
    }

    /**
     * Maps the session's issue type to the report description: 1, 2 and 4 have their own text, and
     * every other value, including 3, gets the generic one.
     */
    public static String getIssueDescription(int issueType) {
        switch (issueType) {
            case 2:
                return "Wrong directions.";
            case 1:
                return "Missing road.";
            case 4:
                return "Wrong turn.";
            default:
                return "Other issue.";
        }
    }

    /**
     * The key depends on params and screenshot bytes through FeedbackReport.hashCode, so two
     * reports with equal contents get the same key.
     */
    private static String buildKey(FeedbackReport webRequest) {
        return String.format(Locale.US, "sk_feedback_%d", webRequest.hashCode());
    }

    /**
     * Runs on the executor thread from submitSession. If the route id yields no coordinates, the
     * session is dropped with only a warning: nothing is cached and the screenshot is left as it
     * is.
     */
    public final void storeSession(final FeedbackSession session) {

        final String mapVersion = String.valueOf(SKVersioningManager.getInstance().getLocalMapVersion());
        final String routeMode = SKRouteSettings.SKRouteMode.forInt(session.routeMode).name();

        final List<SKCoordinate> routeCoordinates =
                SKRouteManager.getInstance().getCoordinatesForRouteByUniqueId(session.routeUniqueId);
        if (routeCoordinates == null || routeCoordinates.size() < 1) {
            LOG.warn("Feedback session started with invalid route (no coordinates). Ignore.");
            return;
        }

        // The first and last route points give the start and destination; for a one-point route
        // both are the same coordinate.
        final SKCoordinate startCoordinate = routeCoordinates.get(0);
        final SKCoordinate destinationCoordinate = routeCoordinates.get(routeCoordinates.size() - 1);

        // Null or empty values, such as an invalid advice location or a missing instruction, are
        // left out by putParam without any error.
        final FeedbackReport sessionCopy =
                new FeedbackReport().setScreenshot(compressBitmap(session.screenshot))
                .putParam("clientBundleId", packageName)
                .putParam("clientVersion", appVersion)
                .putParam("userType", userType)
                .putParam("mapVersion", mapVersion)
                .putParam("routeMode", routeMode)
                .putParam("startCoordinate", formatSkCoordinate(startCoordinate))
                .putParam("destinationCoordinate", formatSkCoordinate(destinationCoordinate))
                .putParam("adviceInstruction", session.adviceInstruction)
                .putParam("adviceCoordinate", formatGeoPoint(session.adviceLocation))
                .putParam("polyline", encodePolyline(routeCoordinates))
                .putParam("description", getIssueDescription(session.issueType));

        // Sessions are cached for a week.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Counted from the moment of storing, so each report's expiry depends on when its session
        // was submitted.
        calendar.add(Calendar.HOUR, 168);
        final Date expirationDate = calendar.getTime();
        final ICacheItemExpirationPolicy cacheExpirationPolicy =
                new AbsoluteTimeExpirationPolicy(expirationDate);

        // The key is taken after every param and the screenshot are set, since changing either one
        // would change the hash.
        final String cacheKey = buildKey(sessionCopy);
        LOG.trace("Saving session to cache: {} -> {}", cacheKey, sessionCopy);
        cache.add(cacheKey, sessionCopy, cacheExpirationPolicy);
        LOG.trace("Session {} cached until: {}", cacheKey, expirationDate);

        //clean-up session.
        if (session.screenshot != null) {
            // The bitmap is already compressed into the report, so its pixels are freed; the
            // session's screenshot can no longer be drawn after submit.
            session.screenshot.recycle();
        }
    }

    /**
     * Sessions are inner instances bound to this manager, which is how FeedbackSession.submit
     * reaches submitSession.
     */
    public FeedbackSession newSession() {
        LOG.trace("Initiating a new feedback session.");
        return new FeedbackSession();
    }

    /**
     * Validation runs on the caller's thread, and an invalid session returns without using the
     * executor.
     */
    public final void submitSession(final FeedbackSession session) {

        LOG.trace("Creating a new feedback session.");

        if (!session.isValid()) {
            LOG.trace("Session options are not valid. Skip feedback session.");
            return;
        }

        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Upload is scheduled only after storeSession returns, including when it skipped a
                // session whose route has no coordinates.
                storeSession(session);
                //submit session for upload.
                ZentatecFeedbackUploadTask.scheduleUpload(context);
            }
        });
    }

    /**
     * Mutable builder filled through chained setters. Fields start at zero or null, so a fresh
     * session fails isValid until the issue type, screenshot and advice location are set.
     */
    public final class FeedbackSession {

        public Bitmap screenshot;
        public GeoPoint adviceLocation;
        public String adviceInstruction;
        public int issueType;
        public int routeMode;
        public int routeUniqueId;

        public FeedbackSession setScreenshot(Bitmap screenshot) {
            this.screenshot = screenshot;
            return this;
        }

        public FeedbackSession setAdviceLocation(double latitude, double longitude) {
            this.adviceLocation = new GeoPoint(latitude, longitude);
            return this;
        }

        public FeedbackSession setAdviceInstruction(String adviceInstruction) {
            this.adviceInstruction = adviceInstruction;
            return this;
        }

        public FeedbackSession setIssueType(int issueType) {
            this.issueType = issueType;
            return this;
        }

        public FeedbackSession setRouteMode(int routeMode) {
            this.routeMode = routeMode;
            return this;
        }

        public FeedbackSession setRouteUniqueId(int routeUniqueId) {
            this.routeUniqueId = routeUniqueId;
            return this;
        }

        /**
         * Route id and mode only need to be non-negative, so their default of 0 passes; issueType
         * must be at least 1.
         */
        public boolean isValid() {
            return issueType > 0
                    && screenshot != null
                    && GeoPoint.isValid(adviceLocation)
                    && routeUniqueId >= 0
                    && routeMode >= 0;
        }

        /**
         * Same as calling submitSession on the owning manager.
         */
        public void submit() {
            submitSession(this);
        }
    }
}
