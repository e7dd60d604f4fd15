/*
 * Wraps Volley's HurlStack so that each request whose URL passes the optional filter is written to
 * trace output and to a local SQLite table. install puts an instance into a static field of
 * UserPreferences by reflection, and uninstall takes it out again and calls shutdown.
 * executeRequest runs the real request and buffers the response body, so it can be read both for
 * logging and by the caller. It then hands a LogRunnable to a cached thread pool, which decodes
 * the body on a worker thread and inserts a row through LogDbHelper. shutdown stops the pool and
 * closes the database once the queued tasks finish.
 */
package com.jalteren.sdk.tools.network;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.jalteren.sdk.tools.io.FileSystem;
import com.jalteren.sdk.utils.GroupNamingThreadFactory;
import com.jalteren.sdk.utils.UserPreferences;

import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestLoggingHttpStack extends HurlStack {

    public static final Logger logger = LoggerFactory.getLogger(RequestLoggingHttpStack.class);

    /**
     * A cached pool creates threads on demand, so a submit does not wait for a free worker; it is
     * stopped only through shutdown.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool(new GroupNamingThreadFactory("RequestLogging"));
    /**
     * Owned by this stack; shutdown closes it after the executor drains.
     */
    public final LogDbHelper dbHelper;
    /**
     * May be null, in which case every request is logged.
     */
    public final UrlFilter filter;

    public RequestLoggingHttpStack(Context context, UrlFilter urlFilter) {
        super();
        dbHelper = new LogDbHelper(context);
        filter = urlFilter;

        // Write-ahead logging lets the background inserts run alongside readers of the same
        // database.
        dbHelper.setWriteAheadLoggingEnabled(true);
    }

    public static void install(Context context, UrlFilter filter) {

        // The stack ends up in a static field, so any non-Application context is rejected with a
        // RuntimeException before anything is built or registered.
        if (!(context instanceof Application)) {
            throw new RuntimeException("Application context expected.");
        }

        logger.trace("Registering custom HTTP stack for the JALTEREN SDK.");
        RequestLoggingHttpStack stack = new RequestLoggingHttpStack(context, filter);
        try {
            // Replaces the static UserPreferences field "httpStack" by reflection. A failure is only
            // logged, so install never throws for it.
            Field field = UserPreferences.class.getDeclaredField("httpStack");
            field.setAccessible(true);
            field.set(null, stack);
        }
        catch (Exception e) {
            logger.warn("Failed to register custom HTTP stack.", e);
        }
        logger.trace("Registered.");
    }

    public static void uninstall() {

        logger.trace("Unregistering custom HTTP stack.");

        try {
            Field field = UserPreferences.class.getDeclaredField("httpStack");
            field.setAccessible(true);
            Object currentStack = field.get(null);
            // If no stack is set, or the stack is of another type, the field is left untouched.
            if (currentStack == null || !(currentStack instanceof RequestLoggingHttpStack)) {
                logger.trace("Skipped, custom stack is not set or different type.");
                return;
            }

            ((RequestLoggingHttpStack) currentStack).shutdown();
            // The field is cleared right after shutdown starts; the thread that closes the
            // database is not waited for.
            field.set(null, null);
        }
        catch (Exception e) {
            logger.warn("Failed to register custom HTTP stack.", e);
        }
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> map) throws IOException, com.android.volley.AuthFailureError {
        // The real request runs first, and logging never changes the status or headers that are
        // returned.
        HttpResponse response = super.executeRequest(request, map);

        // When a non-null filter rejects the URL, the original response and its unread stream are
        // returned untouched.
        if (filter != null &&!filter.apply(request.getUrl())) {
            return response;
        }

        // Response content is read only when the response may have a body.
        byte[] responseBytes = hasResponseBody(request.getMethod(), response.getStatusCode())
                ? IOUtils.toByteArray(response.getContent())
                : null;
        // Reading consumed the original stream, so the body is wrapped again in a byte stream the
        // caller can still read, keeping the status, headers and content length.
        if (responseBytes != null) {
            response = new HttpResponse(response.getStatusCode(), response.getHeaders(), response.getContentLength(), new ByteArrayInputStream(responseBytes));
        }

        // Once shutdown has run, the buffered response is still returned but nothing is logged.
        if (executor.isShutdown()) {
           return response;
        }


        // The isShutdown check can race with a shutdown on another thread, so a rejected submit is
        // also caught here.
        try {
            // The header and body strings are built on the request thread; decoding the response
            // bytes is left to the worker.
            executor.submit(new LogRunnable(
                    request.getUrl(),
                    formatHeaders(request),
                    getRequestBody(request),
                    response.getStatusCode(),
                    isGzipEncoded(response),
                    responseBytes));
        }
        catch (RejectedExecutionException e) {
            logger.trace("Skipped logging, stack is shut down.");
        }

        return response;
    }

    public final String getRequestBody(Request<?> request) {
        String contentType = request.getBodyContentType();
        // Parameters after ';' are dropped, so for example 'application/json; charset=utf-8'
        // becomes 'application/json'.
        String mimeType = contentType == null ? null : contentType.split(";")[0].trim();

        // Only JSON and plain-text bodies are decoded as UTF-8. An empty or missing body gives "",
        // and so does an auth failure from getBody.
        if (mimeType != null && (mimeType.equalsIgnoreCase("application/json") || mimeType.equalsIgnoreCase("text/plain"))) {
            try {
                return request.getBody() == null || request.getBody().length == 0
                        ? ""
                        : new String(request.getBody(), Charset.forName("utf-8"));
            }
            catch (com.android.volley.AuthFailureError error) {
                return "";
            }
        }

        // For any other type, such as form or binary bodies, the content type string itself (or
        // null) is stored in place of the body.
        return contentType;
    }

    public final String formatHeaders(Request<?> request) {
        try {
            // Writes each entry as "key": "value", in the map's iteration order.
            Map<String, String> map = request.getHeaders();
            StringBuilder sb = new StringBuilder("{");
            for (String key : map.keySet()) {
                String value = map.get(key);
                sb.append("\"").append(key).append("\"").append(": ");
                sb.append("\"").append(value).append("\"").append(",");
            }
            sb.append("}");
            return sb.toString();
        }
        catch (com.android.volley.AuthFailureError e) {
            // An auth failure while reading the headers yields null, which insert stores as SQL
            // NULL.
            return null;
        }
    }

    public final boolean isGzipEncoded(HttpResponse response) {
        InputStream contentStream = response.getContent();
        // With no content stream there is nothing to decompress, so the flag stays false whatever
        // the headers say.
        if (contentStream == null) {
            return false;
        }

        boolean gzipEncoded = false;
        for (Header header : response.getHeaders()) {
            // Both the gzip and deflate encodings set the flag; getResponseText tells them apart
            // by the first two bytes.
            if (header != null &&
                    header.getName().equalsIgnoreCase("Content-Encoding") &&
                    (header.getValue().equalsIgnoreCase("gzip") || header.getValue().equalsIgnoreCase("deflate"))) {
                gzipEncoded = true;
                break;
            }
        }

        return gzipEncoded;
    }

    public static boolean hasResponseBody(int requestMethod, int responseCode) {
        // Method value 4, status codes 100-199, 204 and 304 all mean no body; for example, (0,
        // 200) gives true and (0, 204) gives false.
        return requestMethod != 4 &&
                (100 > responseCode || responseCode >= 200) &&
                responseCode != 204 &&
                responseCode != 304;
    }

    public final void shutdown() {
        // Tasks already submitted are not cancelled; only new submissions stop. The database is
        // closed once they have finished.
        executor.shutdown();
        // A separate thread does the waiting, so shutdown returns to its caller at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                }
                catch (InterruptedException e) {
                    // On interrupt the flag is restored and the database is still closed.
                    Thread.currentThread().interrupt();
                }
                dbHelper.close();
            }
        }).start();
    }

    /**
     * Owns the request_log database at schema version 1. onCreate and onUpgrade build the same
     * table and trigger, and insert writes one row per logged request.
     */
    public static final class LogDbHelper extends SQLiteOpenHelper {

        public LogDbHelper(Context context) {
            super(context, "request_log", null, 1);
        }

        public void insert(String url, String headers, String body, int statusCode, String response) {
            // The first call opens or creates the database and runs onCreate, so that cost falls
            // on a worker thread.
            SQLiteDatabase db = getWritableDatabase();
            SQLiteStatement statement = db.compileStatement(
                    "INSERT INTO RequestLog(Url,Headers,Body,HttpStatus,Response,Timestamp) VALUES (?,?,?,?,?,?);");

            statement.bindString(1, url);
            bindNullableString(statement, 2, headers);
            bindNullableString(statement, 3, body);
            statement.bindLong(4, statusCode);
            bindNullableString(statement, 5, response);
            statement.bindLong(6, System.currentTimeMillis());

            // Any insert failure is only traced and the row is lost; in the finally block,
            // endTransaction rolls back an unsuccessful transaction and the statement is released.
            try {
                db.beginTransactionNonExclusive();
                statement.executeInsert();
                // Lets another thread that is waiting on the database take its turn before this
                // transaction is marked successful.
                db.yieldIfContendedSafely();
                db.setTransactionSuccessful();
            }
            catch (Exception e) {
                logger.trace("Failed to insert log record.", e);
            }
            finally {
                db.endTransaction();
                statement.close();
            }
        }

        private static void bindNullableString(SQLiteStatement statement, int index, String value) {
            if (value == null) {
                statement.bindNull(index);
            }
            else {
                statement.bindString(index, value);
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            logger.trace("Creating database.");

            // The table and the trigger are created in one transaction. The trigger divides
            // Timestamp (in milliseconds) by 1000, converts it and 'now' to Julian days, and
            // deletes a row once the difference reaches 1; for example, a row stamped 36 hours ago
            // gives 1.5 and is removed.
            db.beginTransactionNonExclusive();
            logger.trace("Transaction started.");
            try {
                db.execSQL("CREATE TABLE RequestLog (_id INTEGER PRIMARY KEY AUTOINCREMENT, Url TEXT NOT NULL, Headers TEXT, Body TEXT, HttpStatus INTEGER NOT NULL, Response TEXT, Timestamp INTEGER NOT NULL);");
                // After each insert, deletes records that are at least one day old.
                db.execSQL("CREATE TRIGGER IF NOT EXISTS 'trimold' AFTER INSERT ON RequestLog BEGIN DELETE FROM RequestLog WHERE _id IN (        SELECT r1._id FROM RequestLog r1         LEFT JOIN (        SELECT s2._id, (s2.now - s2.ts) as tdiff FROM    (SELECT        r2._id,        julianday(datetime(r2.Timestamp/1000, 'unixepoch')) as ts,        julianday('now') as now        FROM RequestLog as r2) as s2) as s1 ON r1._id = s1._id  WHERE s1.tdiff >= 1); END");
                // Reached only if both statements succeeded; otherwise endTransaction rolls back,
                // so a half-built schema is not kept.
                db.setTransactionSuccessful();
            }
            finally {
                db.endTransaction();
                logger.trace("Transaction completed.");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            logger.trace("Upgrading database.");

          db.beginTransactionNonExclusive();
            logger.trace("Transaction started.");
            try {
                // Any version change drops every logged row and rebuilds the schema, dropping the
                // trigger before its table.
                db.execSQL("DROP TRIGGER IF EXISTS 'trimold';");
                db.execSQL("DROP TABLE IF EXISTS RequestLog");
                db.execSQL("CREATE TABLE RequestLog (_id INTEGER PRIMARY KEY AUTOINCREMENT, Url TEXT NOT NULL, Headers TEXT, Body TEXT, HttpStatus INTEGER NOT NULL, Response TEXT, Timestamp INTEGER NOT NULL);");
                // After each insert, deletes records that are at least one day old.
                db.execSQL("CREATE TRIGGER IF NOT EXISTS 'trimold' AFTER INSERT ON RequestLog BEGIN DELETE FROM RequestLog WHERE _id IN (        SELECT r1._id FROM RequestLog r1         LEFT JOIN (        SELECT s2._id, (s2.now - s2.ts) as tdiff FROM    (SELECT        r2._id,        julianday(datetime(r2.Timestamp/1000, 'unixepoch')) as ts,        julianday('now') as now        FROM RequestLog as r2) as s2) as s1 ON r1._id = s1._id  WHERE s1.tdiff >= 1); END");
                db.setTransactionSuccessful();
            }
            finally {
                db.endTransaction();
                logger.trace("Transaction completed.");
            }
        }

    }

    /**
     * A non-static inner class, so run can write through the enclosing stack's dbHelper; each
     * instance carries one request's data from the request thread to a worker.
     */
    public class LogRunnable implements Runnable {

        public final String url;
        public final String headers;
        public final String body;
        public final int httpCode;
        public final boolean isCompressed;
        public final byte[] response;

        public LogRunnable(String url, String headers, String body, int httpCode, boolean isCompressed, byte[] response) {
            this.url = url;
            this.headers = headers;
            this.body = body;
            this.httpCode = httpCode;
            this.isCompressed = isCompressed;
            this.response = response;
        }

        public final String getResponseText() {
            // Null or empty bytes give null, which is stored as SQL NULL.
            if (response == null || response.length == 0) {
                return null;
            }

            StringBuilder sb = new StringBuilder();
            try {
                InputStream responseStream = new ByteArrayInputStream(response);
                if (isCompressed) {
                    // Bytes 0x1f 0x8b mark gzip data; anything else that is flagged as compressed
                    // is read as zlib deflate.
                    responseStream = response.length > 1 && response[0] == (byte) 0x1f && response[1] == (byte) 0x8b
                            ? new GZIPInputStream(responseStream)
                            : new InflaterInputStream(responseStream);
                }

                BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, Charset.forName("utf-8")));
                String line;
                // Lines are joined without separators, so multi-line text loses its line breaks.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                FileSystem.closeQuietly(reader);
                FileSystem.closeQuietly(responseStream);
            }
            catch (IOException e) {
                // On a read or decompression error, the text read so far is returned, which may be
                // empty.
                logger.warn("Can't convert response content to string.");
            }

            return sb.toString();
        }

        @Override
        public void run() {
            // Lowers the worker's priority; cached pool threads are reused, so later tasks on the
            // same thread keep the lower priority.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

            String responseText = getResponseText();

            logger.trace("--------------------------------------");
            logger.trace("URL: {}", url);
            logger.trace("Status: {}", httpCode);
            logger.trace("Headers: {}", headers);
            logger.trace("Body: {}", body);
            logger.trace("Response: {}", responseText);
            logger.trace("--------------------------------------");

            // The row is written after the trace output, and insert handles its own failures.
            dbHelper.insert(url, headers, body, httpCode, responseText);

        }
    }
}
