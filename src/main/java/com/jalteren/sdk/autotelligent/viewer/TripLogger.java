/*
 * Records trip and terminal broadcast events as rows in a local SQLite table named Log and reads
 * them back for viewing. init stores the application context, opens a DatabaseHelper, starts a
 * cached thread pool and registers two local broadcast receivers. Each broadcast is decoded by
 * handleTripEventBroadcast or handleTerminalEventBroadcast into a numeric event id, and
 * insertLogRecord writes one row on the pool. Events that carry a Location update the shared
 * lastLocation, latitude and longitude, and events without one reuse that position. read, clearLog
 * and printSummaryReport query or empty the same table, and release stops the pool and closes the
 * database once queued work has finished.
 */
package com.jalteren.sdk.autotelligent.viewer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.jalteren.sdk.tools.triplogger.R;
import com.jalteren.sdk.utils.GroupNamingThreadFactory;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Trip Logging utility. This singleton listens to trip events and writes to an embedded database
 * all interesting elements of each trip.
 */
public enum TripLogger {
    /**
     * The single enum constant gives one process-wide instance, so every field below is shared by
     * all callers. The lint suppression covers the Context field, which init sets to the
     * application context.
     */
    @SuppressLint("StaticFieldLeak") INSTANCE;

    // These are for internal debugging only.
    public static final boolean ENABLE_SQL_LOGS = false;
    /**
     * Shows events related to geofences as notifications. For debug only.
     */
    public static final boolean SHOW_GEOFENCE_EVENTS_AS_NOTIFICATIONS = false;

    public static final Logger logger = LoggerFactory.getLogger(TripLogger.class);

    // Known trip and terminal event ids.
    public static final int[] MESSAGES = new int[]{0,
            1,
            2,
            3,
            4,
            5,
            6,
            7,
            8,
            9,
            10,
            11,
            12,
            13,
            14,
            15,
            16,
            100,
            101
    };

    /**
     * Set to the application context by init and cleared by release. showNotification and
     * printSummaryReport use it to load resources.
     */
    public Context context;
    /**
     * This is null before init and after release. Each asynchronous method checks it first and, if
     * it is null or shut down, drops the write or reports an empty or false result.
     */
    public ExecutorService executor;
    /**
     * The three asynchronous methods copy this field into a local before submitting work, so a
     * task that is already queued keeps its helper even after release sets the field to null.
     */
    public DatabaseHelper dbHelper;

    public final IntentFilter filterTripEvents = new IntentFilter("com.jalteren.sdk.autotelligent.trip.MESSAGE");
    /**
     * Only forwards the intent. The action check, the decoding and the insert all happen in
     * handleTripEventBroadcast.
     */
    public final BroadcastReceiver receiverTripEvents = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleTripEventBroadcast(intent);
        }
    };


    public final IntentFilter filterTerminalEvents = new IntentFilter("com.jalteren.sdk.autotelligent.terminals.MESSAGE");
    /**
     * Forwards terminal broadcasts to handleTerminalEventBroadcast, which logs only ids 100 and
     * 101.
     */
    public final BroadcastReceiver receiverTerminalEvents = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleTerminalEventBroadcast(intent);
        }
    };

    /**
     * Last known position, or 0 before any located event. Start, end, abandon, veto and similar
     * events have no Location of their own, so they store these values.
     */
    public double latitude;
    public double longitude;
    /**
     * A private copy made by swapLastLocation. logActivityChangedEvent reads its coordinates
     * instead of the two doubles above.
     */
    public Location lastLocation;

    TripLogger() {
    }

    /**
     * Builds the pipe-separated meta text for located events. Locale.US keeps a dot as the decimal
     * mark. For example, time 1000, latitude 1.5, longitude 2.25, speed 0, no speed and accuracy
     * 10 give "1000|1.500000|2.250000|0.000000|false|10.000000".
     */
    public static String getLocationAsMeta(Location lastLocation) {
        return String.format(Locale.US, "%d|%f|%f|%f|%s|%f",
            lastLocation.getTime(),
            lastLocation.getLatitude(),
            lastLocation.getLongitude(),
            lastLocation.getSpeed(),
            lastLocation.hasSpeed(),
            lastLocation.getAccuracy());
    }

    // region Data Access Methods
    private void insertLogRecord(final int eventId,
                                 final double latitude,
                                 final double longitude,
                                 final String meta) {

        // Before init or after release the event is dropped silently.
        if (executor == null || executor.isShutdown()) {
            return;
        }

        // Copied so that a later release, which sets dbHelper to null, cannot change the helper
        // this task uses.
        final DatabaseHelper helper = dbHelper;
        executor.submit(new Runnable() {
            @Override
            public void run() {
                final SQLiteDatabase db = helper.getWritableDatabase();
                // Non-exclusive mode together with the write-ahead logging enabled in init lets
                // reads from read and printSummaryReport continue while this write is in progress.
                db.beginTransactionNonExclusive();

                try {
                    // The timestamp is taken when the task runs, not when the broadcast arrived,
                    // so a backed-up pool shifts the ts values slightly later.
                    final long nowInMillis = System.currentTimeMillis();
                    final SQLiteStatement insert = db.compileStatement("INSERT INTO Log('evtId', 'ts', 'lat', 'lng', 'meta') VALUES(?, ?, ?, ?, ?)");
                    try {
                        insert.bindLong(1, eventId);
                        insert.bindLong(2, nowInMillis);
                        insert.bindDouble(3, latitude);
                        insert.bindDouble(4, longitude);
                        // A null or empty meta is stored as an empty string, so rows written here
                        // never have a NULL meta.
                        insert.bindString(5, TextUtils.isEmpty(meta) ? "" : meta);
                        insert.executeInsert();
                    } finally {
                        insert.close();
                    }
                    // May briefly commit and reopen the transaction if another thread is waiting
                    // for the database. The insert above has already completed at this point.
                    db.yieldIfContendedSafely();
                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    // Failures are logged and swallowed. Without setTransactionSuccessful, the
                    // endTransaction in the finally block rolls the insert back.
                    logger.error("Error logging.", ex);
                } finally {
                    db.endTransaction();
                }
            }
        });
    }

    // endregion

    // region Event Log Methods

    private void logTripBufferWriteEvent(Location location) {
        // The shared position is updated before the insert, so later location-less events are
        // stored at this point.
        swapLastLocation(location);
        insertLogRecord(0, location.getLatitude(), location.getLongitude(), getLocationAsMeta(location));
    }

    private void logTripRecordWriteEvent(Location location) {
        swapLastLocation(location);
        insertLogRecord(1, location.getLatitude(), location.getLongitude(), getLocationAsMeta(location));
    }

    private void logTripStartEvent() {
        // Trip start has no coordinates of its own and uses the last position recorded by a
        // located event.
        insertLogRecord(2, latitude, longitude, null);
    }

    private void logTripEndEvent() {
        insertLogRecord(3, latitude, longitude, null);
    }

    private void logTripResumeEvent() {
        insertLogRecord(4, latitude, longitude, null);
    }

    private void logTripAbandonEvent(int reason) {
        // The abandon reason comes from the "_reason" extra, or -1 if it is absent, and is stored
        // as text in meta.
        insertLogRecord(5, latitude, longitude, String.valueOf(reason));
    }

    private void logTripDeleteEvent(int reason) {
        insertLogRecord(6, latitude, longitude, String.valueOf(reason));
    }

    private void logTripVetoEvent() {
        insertLogRecord(7, latitude, longitude, null);
    }

    private void logTripUploadEvent(int uploadCount) {
        // The upload count is kept as text in meta. printSummaryReport sums it across all id-8
        // rows to report uploaded trips.
        insertLogRecord(8, latitude, longitude, String.valueOf(uploadCount));
    }

    private void logActivityChangedEvent(int activityType) {
        String type;
        // Maps the activity code to a label. For example, 4 gives meta "4|WALKING". Any code not
        // listed, including the Integer.MIN_VALUE used when the extra is missing, gives for
        // example "3|UNKNOWN".
        switch (activityType) {
            case 1:
                type = "DRIVING";
                break;
            case 4:
                type = "WALKING";
                break;
            case 8:
                type = "RUNNING";
                break;
            case 16:
                type = "ON FOOT";
                break;
            case 32:
                type = "STILL";
                break;
            case 2:
                type = "CYCLING";
                break;
            case 64:
                type = "TILTING";
                break;
            default:
                type = "UNKNOWN";
                break;
        }

        String message = activityType + "|" + type;
        // Both coordinates are 0 when no located event has arrived yet, which matches what
        // swapLastLocation leaves in latitude and longitude.
        double lat = lastLocation == null ? 0 : lastLocation.getLatitude();
        double lng = lastLocation == null ? 0 : lastLocation.getLongitude();

        insertLogRecord(9, lat, lng, message);
    }

    private void logLocationChangeEvent(Location location) {
        swapLastLocation(location);
        insertLogRecord(10, location.getLatitude(), location.getLongitude(), getLocationAsMeta(location));
    }

    private void logGeofenceSetEvent(String geofenceId, Location location) {
        // The notification appears only when the debug flag is on. The row is inserted either way.
        if (SHOW_GEOFENCE_EVENTS_AS_NOTIFICATIONS) {
            showGeofenceNotification(geofenceId, "Add", location);
        }

        insertLogRecord(11, location.getLatitude(), location.getLongitude(), geofenceId);
    }

    private void logGeofenceDeleteEvent(String geofenceId) {
        if (SHOW_GEOFENCE_EVENTS_AS_NOTIFICATIONS) {
            showGeofenceNotification(geofenceId, "Remove", null);
        }

        // A geofence removal carries no location, so the last known position is stored together
        // with the geofence id.
        insertLogRecord(12, latitude, longitude, geofenceId);
    }

    private void logGeofenceEnterEvent(String geofenceId, Location location) {
        if (SHOW_GEOFENCE_EVENTS_AS_NOTIFICATIONS) {
            showGeofenceNotification(geofenceId, "Enter", location);
        }

        insertLogRecord(13, location.getLatitude(), location.getLongitude(), geofenceId);
    }

    private void logGeofenceExitEvent(String geofenceId, Location location) {
        if (SHOW_GEOFENCE_EVENTS_AS_NOTIFICATIONS) {
            showGeofenceNotification(geofenceId, "Exit", location);
        }

        insertLogRecord(14, location.getLatitude(), location.getLongitude(), geofenceId);
    }

    private void logBluetoothHfpConnectedEvent(int deviceType) {
        // deviceType is filled from the "_reason" extra by handleTripEventBroadcast.
        insertLogRecord(15, latitude, longitude, String.valueOf(deviceType));
    }

    private void logBluetoothHfpDisconnectedEvent(int deviceType) {
        insertLogRecord(16, latitude, longitude, String.valueOf(deviceType));
    }

    private void logTerminalHistoricLocationChangeEvent(Location location) {
        swapLastLocation(location);
        insertLogRecord(100, location.getLatitude(), location.getLongitude(), getLocationAsMeta(location));
    }

    private void logTerminalDetectedEvent(Location location) {
        swapLastLocation(location);
        insertLogRecord(101, location.getLatitude(), location.getLongitude(), getLocationAsMeta(location));
    }

    /**
     * Copies the fix into a fresh Location so that later changes to the caller's object do not
     * alter the stored one. A null argument resets the position to 0, 0.
     */
    private void swapLastLocation(Location newValue) {
        if (newValue != null) {
            lastLocation = new Location("log");
            lastLocation.set(newValue);
            latitude = newValue.getLatitude();
            longitude = newValue.getLongitude();
        } else {
            lastLocation = null;
            latitude = 0;
            longitude = 0;
        }
    }

    /**
     * For example, id "g1", action "Enter" and a location at 1.0, 2.0 produce the message
     * "Geofence Enter with ID "g1" @ 1.0, 2.0". A null location leaves out the coordinates.
     */
    private void showGeofenceNotification(final String geofenceId, final String action, Location location) {
        final String title = "Geofence " + action;
        final StringBuilder message = new StringBuilder();
        message.append(title).append(" with ID \"").append(geofenceId).append("\"");
        if (location != null) {
            message.append(" @ ").append(location.getLatitude()).append(", ").append(location.getLongitude());
        }
        showNotification(title, message.toString());
    }

    private void showNotification(final String title, final String message) {
        final NotificationCompat.BigTextStyle builder = new NotificationCompat.BigTextStyle()
                .setBigContentTitle(title)
                .setSummaryText(title)
                .bigText(message);

        // The channel id must match the channel created below for the notification to show on
        // Android O and later. setDefaults(-1) requests the default sound, vibration and lights.
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "jalteren_tools_notify_channel")
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_bug_report_large))
                .setSmallIcon(R.drawable.ic_bug_report_small)
                .setColor(TripLogViewerUtils.nextRandomColor())
                .setContentTitle(title)
                .setContentText(title)
                .setStyle(builder)
                .setDefaults(-1);

        final Notification notification = notificationBuilder.build();
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O, so older versions skip this call. It runs on every
        // notification, and calling it again with the same id does not create a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("jalteren_tools_notify_channel", "Jalteren Tools notifications", NotificationManager.IMPORTANCE_HIGH));
        }
        // The notification id is derived from the title and message, so an identical notification
        // replaces the earlier one instead of stacking. Any int overflow in the sum simply wraps.
        notificationManager.notify(title.hashCode() + message.hashCode(), notification);
    }

    // endregion

    // region Public Methods

    public void clearLog(final OnTripLogClearedListener listener) {
        // When not initialized, the listener is called at once on the caller's thread. Otherwise
        // it is called later on a pool thread.
        if (executor == null || executor.isShutdown()) {
            listener.onTripLogCleared(false);
            return;
        }

        final DatabaseHelper helper = dbHelper;
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // get rid of the records.
                final SQLiteDatabase db = helper.getWritableDatabase();
                db.beginTransactionNonExclusive();
                try {
                    // The where clause "1" matches every row. An empty table deletes 0 rows, which
                    // is reported as false.
                    int rowsDeleted = db.delete("Log", "1", null);
                    db.yieldIfContendedSafely();
                    db.setTransactionSuccessful();
                    // The listener runs inside the open transaction, so the delete is committed
                    // only after the callback returns.
                    listener.onTripLogCleared(rowsDeleted > 0);
                } catch (Exception ex) {
                    logger.error("Error deleting records", ex);
                    listener.onTripLogCleared(false);
                } finally {
                    db.endTransaction();
                }
            }
        });
    }

    public void handleTerminalEventBroadcast(Intent intent) {
        if (intent == null) {
            return;
        }

        // Guards against an intent with a different action that was passed in directly rather than
        // through the receiver.
        if (!intent.getAction().equalsIgnoreCase("com.jalteren.sdk.autotelligent.terminals.MESSAGE")) {
            return;
        }

        // The default of Integer.MIN_VALUE matches no case, so a broadcast without "_message" is
        // ignored.
        int message = intent.getIntExtra("_message", Integer.MIN_VALUE);
        Location update = intent.getParcelableExtra("_location");
        switch (message) {
            case 100:
                logTerminalHistoricLocationChangeEvent(update);
                break;
            case 101:
                logTerminalDetectedEvent(update);
                break;
        }
    }

    public void handleTripEventBroadcast(Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (!action.equalsIgnoreCase("com.jalteren.sdk.autotelligent.trip.MESSAGE")) {
            return;
        }

        // As in the terminal handler, a missing "_message" extra falls through to the default case
        // and nothing is logged.
        int message = intent.getIntExtra("_message", Integer.MIN_VALUE);
        Location update = intent.getParcelableExtra("_location");
        // Read once for every message. Ids 5 and 6 use it as a reason, and ids 15 and 16 use it as
        // the device type.
        int reason = intent.getIntExtra("_reason", -1);
        switch (message) {
            case 0:
                logTripBufferWriteEvent(update);
                break;
            case 1:
                logTripRecordWriteEvent(update);
                break;
            case 2:
                logTripStartEvent();
                break;
            case 3:
                logTripEndEvent();
                break;
            case 4:
                logTripResumeEvent();
                break;
            case 5:
                logTripAbandonEvent(reason);
                break;
            case 6:
                logTripDeleteEvent(reason);
                break;
            case 7:
                logTripVetoEvent();
                break;
            case 8:
                // A missing "_count" extra is logged as 0 uploads.
                final int count = intent.getIntExtra("_count", 0);
                logTripUploadEvent(count);
                break;
            case 9:
                final int activityType = intent.getIntExtra("_activity", Integer.MIN_VALUE);
                logActivityChangedEvent(activityType);
                break;
            case 10:
                logLocationChangeEvent(update);
                break;
            case 11:
                // The geofence id may be null if the extra is missing. insertLogRecord then stores
                // an empty meta.
                logGeofenceSetEvent(intent.getStringExtra("_geofence_id"), update);
                break;
            case 12:
                logGeofenceDeleteEvent(intent.getStringExtra("_geofence_id"));
                break;
            case 13:
                logGeofenceEnterEvent(intent.getStringExtra("_geofence_id"), update);
                break;
            case 14:
                logGeofenceExitEvent(intent.getStringExtra("_geofence_id"), update);
                break;
            case 15:
                logBluetoothHfpConnectedEvent(reason);
                break;
            case 16:
                logBluetoothHfpDisconnectedEvent(reason);
                break;
            default:
                break;
        }
    }

    public void init(final Context context) {
        // The application context is kept so that the singleton does not hold on to the caller's
        // Activity or Service.
        this.context = context.getApplicationContext();

        // create the database manager
        dbHelper = new DatabaseHelper(this.context);
        // Write-ahead logging lets reads on the pool run alongside the transactions opened by
        // inserts.
        dbHelper.setWriteAheadLoggingEnabled(true);

        // use a cached thread pool to write log records; rejected tasks are discarded.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newCachedThreadPool(new GroupNamingThreadFactory("TripLogger"));
        // Tasks refused by the pool are dropped without an exception. The asynchronous methods
        // also check isShutdown before they submit.
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
        this.executor = executor;

        // register for trip and terminal events
        LocalBroadcastManager.getInstance(this.context).registerReceiver(receiverTripEvents, filterTripEvents);
        // From this point on, broadcasts matching either filter reach the handlers. release
        // unregisters both receivers.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(receiverTerminalEvents, filterTerminalEvents);
    }

    /**
     * Runs synchronously on the caller's thread and reads through dbHelper directly, without going
     * through the executor.
     */
    public void printSummaryReport(PrintWriter writer) {
        logger.trace("Querying summary report.");
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        // A union of three selects. The header row, with evtId -1, has the first and last
        // timestamps as local date text in meta. The second select gives per-event counts for
        // every id except 8. The third gives the count for id 8 with its meta values summed. For
        // example, two id-8 rows with meta "3" and "4" give the row (8, 2, 7).
        final String sql = "SELECT " +
            "-1 AS evtId, " +
            "'' AS cnt, " +
            "((SELECT datetime(ts/1000, 'unixepoch', 'localtime') FROM Log ORDER BY _id LIMIT 1) || " +
            "' - ' || " +
            "(SELECT datetime(ts/1000, 'unixepoch', 'localtime') FROM Log ORDER BY _id DESC LIMIT 1)) AS meta " +
            "UNION " +
            "SELECT " +
            " evtId, " +
            " count(*) AS cnt, " +
            " '' AS meta " +
            " FROM Log " +
            " WHERE evtId NOT IN (8) " +
            " GROUP BY evtId " +
            "UNION " +
            "SELECT " +
            " evtId, " +
            " count(*) AS cnt, " +
            " SUM( " +
            " CASE " +
            "   WHEN meta = '' || meta IS NULL " +
            "   THEN 0 " +
            "   ELSE CAST(meta AS INTEGER) " +
            "   END" +
            ") AS meta " +
            " FROM Log " +
            " WHERE evtId IN (8) " +
            " GROUP BY evtId";

        final Cursor cursor = db.rawQuery(sql, null);
        // A null or empty cursor prints nothing at all, not even the period line.
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }

            return;
        }

        try {
            int evtIdIndex = cursor.getColumnIndex("evtId");
            int cntIndex = cursor.getColumnIndex("cnt");
            int metaIndex = cursor.getColumnIndex("meta");

            // The loop below treats the first row as the period header and starts counting from
            // the second row.
            cursor.moveToFirst();
            // The first record holds the period range for this report
            writer.println("Period: " + cursor.getString(metaIndex));
            cursor.moveToNext();

            while (!cursor.isAfterLast()) {
                final int eventId = cursor.getInt(evtIdIndex);
                // eventIdToText returns a string resource id, which is why it is resolved through
                // the stored context.
                writer.print(context.getString(TripLogViewerUtils.eventIdToText(eventId)));
                writer.print(": ");
                int count = cursor.getInt(cntIndex);
                // Only id-8 rows carry a number in meta. For other rows it is the empty string and
                // is not printed.
                int totalTrips = cursor.getInt(metaIndex);
                switch (eventId) {
                    case 8:
                        writer.print(count);
                        writer.print(" (Uploaded trips: ");
                        writer.print(totalTrips);
                        writer.println(")");
                        break;
                    default:
                        writer.println(count);
                        break;
                }

                cursor.moveToNext();
            }
        } catch (Exception ex) {
            logger.warn("Failed to get summary report.", ex);
            writer.write("Error loading summary report.");
        } finally {
            cursor.close();
        }
    }

    /**
     * The listener receives a list that may be empty but is never null, either at once when not
     * initialized or later on a pool thread. The date bounds are compared inclusively against ts
     * in epoch milliseconds.
     */
    public void read(final int[] eventIds, final Date startDate, final Date endDate, final OnTripLogReadListener listener) {
        if (executor == null || executor.isShutdown()) {
            listener.onTripLogRead(new ArrayList<>());
            return;
        }

        final DatabaseHelper helper = dbHelper;
        executor.submit(new Runnable() {
            @Override
            public void run() {
                final SQLiteDatabase db = helper.getReadableDatabase();
                final StringBuilder selection = new StringBuilder();
                selection.append("evtId").append(" IN (");
                // One placeholder is added per event id. For example, {2, 3} gives "evtId IN
                // (?,?)", and the two ts conditions are appended further down.
                for (int i = 0; i < eventIds.length; i++) {
                    selection.append("?");
                    if (i < eventIds.length - 1) {
                        selection.append(",");
                    }
                }
                selection.append(")");

                // Two extra slots at the end hold the start and end times. For {2, 3} the
                // arguments are "2", "3", start millis and end millis.
                String[] selectionArgs = new String[eventIds.length + 2];
                for (int i = 0; i < eventIds.length; i++) {
                    selectionArgs[i] = String.valueOf(eventIds[i]);
                }

                selection.append(" AND ").append("ts").append(">= ?");
                selectionArgs[selectionArgs.length - 2] = String.valueOf(startDate.getTime());

                selection.append(" AND ").append("ts").append("<= ?");
                selectionArgs[selectionArgs.length - 1] = String.valueOf(endDate.getTime());

                final Cursor cursor = db.query("Log",
                    null,
                    selection.toString(),
                    selectionArgs,
                    null,
                    null,
                    null);

                if (cursor == null || cursor.getCount() == 0) {
                    if (cursor != null) {
                        cursor.close();
                    }

                    listener.onTripLogRead(new ArrayList<>());
                    return;
                }

                // The list is filled in cursor order, and no ORDER BY is given to the query.
                final List<Entry> data = new ArrayList<>();
                try {
                    cursor.moveToFirst();
                    final int idIndex = cursor.getColumnIndex("_id");
                    final int eventIdIndex = cursor.getColumnIndex("evtId");
                    final int timestampIndex = cursor.getColumnIndex("ts");
                    final int latitudeIndex = cursor.getColumnIndex("lat");
                    final int longitudeIndex = cursor.getColumnIndex("lng");
                    final int metaIndex = cursor.getColumnIndex("meta");
                    while (!cursor.isAfterLast()) {
                        final long id = cursor.getLong(idIndex);
                        final int eventId = cursor.getInt(eventIdIndex);
                        final long timestamp = cursor.getLong(timestampIndex);
                        final double latitude = cursor.getDouble(latitudeIndex);
                        final double longitude = cursor.getDouble(longitudeIndex);
                        final String meta = cursor.getString(metaIndex);

                        data.add(new Entry(id, eventId, timestamp, latitude, longitude, meta));
                        cursor.moveToNext();
                    }
                } catch (Exception ex) {
                    logger.error("Error loading data.", ex);
                } finally {
                    cursor.close();
                    // Called from finally, so a read that fails partway still delivers the rows
                    // gathered up to that point.
                    listener.onTripLogRead(data);
                }
            }
        });
    }

    /**
     * Setting dbHelper to null and shutting down the pool stop any new work. The background thread
     * waits for queued tasks to finish before closing the helper, so inserts that are still
     * pending are not cut off by a closed database.
     */
    public void release() {
        if (dbHelper != null) {
            final DatabaseHelper helper = dbHelper;
            final ExecutorService pending = executor;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (pending != null) {
                            // Waits for as long as it takes. The wait ends after the shutdown call
                            // below has run and every queued task has finished.
                            pending.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                        }
                    } catch (InterruptedException ex) {
                        // Restores the interrupt flag and still closes the helper.
                        Thread.currentThread().interrupt();
                    }
                    helper.close();
                }
            }).start();
            dbHelper = null;
        }

        if (executor != null) {
            executor.shutdown();
            executor = null;
        }

        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiverTripEvents);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiverTerminalEvents);
        context = null;
    }

    // endregion

    // region Helper Types

    public static final class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "trip_log";
        /**
         * Raising this number makes onUpgrade drop and recreate the table, which discards every
         * logged row.
         */
        private static final int DATABASE_VERSION = 2;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The index on evtId supports the IN filters used by read and by the summary query.
            db.execSQL("CREATE TABLE Log (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, evtId INTEGER NOT NULL, ts INTEGER NOT NULL, lat INTEGER NOT NULL, lng INTEGER NOT NULL, meta TEXT);");
            db.execSQL("CREATE INDEX IF NOT EXISTS IDX_evtId ON Log (evtId)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The upgrade does not migrate anything: the old index and table are dropped and
            // rebuilt empty.
            db.execSQL("DROP INDEX IF EXISTS IDX_evtId");
            db.execSQL("DROP TABLE IF EXISTS Log");
            db.execSQL("CREATE TABLE Log (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, evtId INTEGER NOT NULL, ts INTEGER NOT NULL, lat INTEGER NOT NULL, lng INTEGER NOT NULL, meta TEXT);");
            db.execSQL("CREATE INDEX IF NOT EXISTS IDX_evtId ON Log (evtId)");
        }
    }

    public interface OnTripLogClearedListener {
        /**
         * true only when at least one row was deleted. Errors, an empty table or an uninitialized
         * logger all give false.
         */
        void onTripLogCleared(boolean value);
    }

    public interface OnTripLogReadListener {
        /**
         * data may be empty but is never null.
         */
        void onTripLogRead(List<Entry> data);
    }

    /**
     * An immutable snapshot of one Log row, as built by read. ts is in epoch milliseconds and meta
     * holds the event-specific text.
     */
    public class Entry {
        public final long id;
        public final int eventId;
        public final long ts;
        public final double latitude;
        public final double longitude;
        public final String meta;

        public Entry(long id, int eventId, long ts, double latitude, double longitude, String meta) {
            this.id = id;
            this.eventId = eventId;
            this.ts = ts;
            this.latitude = latitude;
            this.longitude = longitude;
            this.meta = meta;
        }
    }

    // endregion
}
