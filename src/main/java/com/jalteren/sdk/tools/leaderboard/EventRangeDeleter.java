/*
 * Deletes one user's event rows whose ids fall within an inclusive range, as a Callable run
 * against the adapter's shared database. It returns Boolean true when the delete commits, and
 * false when it throws.
 */
package com.jalteren.sdk.tools.leaderboard;

import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;
import java.util.concurrent.Callable;

public class EventRangeDeleter implements Callable {
    /**
     * The ids are formatted in as numbers while the user id is bound as a parameter; start 5 and
     * end 9 removes ids 5 to 9 for that user only.
     */
    private static final String DELETE_SNAPSHOT_TEMPLATE =
            "DELETE FROM Events WHERE _id IN (SELECT _id FROM Events WHERE (_id BETWEEN %1$d AND %2$d) AND userid = ?)";

    public final long startId;
    public final long endId;
    public final String userId;
    public final EventDataAdapter adapter;

    public EventRangeDeleter(EventDataAdapter adapter, long startId, long endId, String userId) {
        this.adapter = adapter;
        this.startId = startId;
        this.endId = endId;
        this.userId = userId;
    }

    @Override
    public Object call() throws Exception {
        SQLiteDatabase db = adapter.databaseHelper.getWritableDatabase();
        db.beginTransactionNonExclusive();
        String deleteQuery = String.format(
                Locale.US, DELETE_SNAPSHOT_TEMPLATE, startId, endId);
        Boolean result;
        try {
            db.execSQL(deleteQuery, new Object[]{userId});
            // May briefly hand the database to other waiting threads before this transaction is
            // committed.
            db.yieldIfContendedSafely();
            db.setTransactionSuccessful();
            result = true;
        } catch (Exception ex) {
            result = false;
        } finally {
            db.endTransaction();
        }
        return result;
    }
}
