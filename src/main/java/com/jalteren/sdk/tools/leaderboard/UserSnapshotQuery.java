/*
 * Reads all of one user's event values in a single aggregate query and returns a Snapshot with
 * their lowest id, highest id and values. That id range matches the inclusive range
 * EventRangeDeleter takes for the same user.
 */
package com.jalteren.sdk.tools.leaderboard;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.concurrent.Callable;

public class UserSnapshotQuery implements Callable {
    /**
     * The aggregate always yields one row; with no matching events MIN, MAX and GROUP_CONCAT are
     * NULL, and SQLite does not fix the order of the concatenated values.
     */
    private static final String GET_ACTIVITY_SNAPSHOT_TEMPLATE =
            "SELECT MIN(_id) as min_id, MAX(_id) as max_id, GROUP_CONCAT(data, '$') as snapshot_data FROM (SELECT _id, data FROM Events WHERE userid = ?)";

    public final EventDataAdapter adapter;
    public final String userId;

    public UserSnapshotQuery(EventDataAdapter adapter, String userId) {
        this.adapter = adapter;
        this.userId = userId;
    }

    @Override
    public Object call() throws Exception {
        EventDataAdapter.Snapshot result = null;
        SQLiteDatabase db = adapter.databaseHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(GET_ACTIVITY_SNAPSHOT_TEMPLATE, new String[]{userId});
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int minIndexColumnIdx = cursor.getColumnIndex("min_id");
                int maxIndexColumnIdx = cursor.getColumnIndex("max_id");
                int dataColumnIdx = cursor.getColumnIndex("snapshot_data");
                // For a user without events, the NULL aggregates read as 0 and the data is null,
                // giving a Snapshot with range 0 to 0 and an empty array.
                long startIndex = cursor.getLong(minIndexColumnIdx);
                long endIndex = cursor.getLong(maxIndexColumnIdx);
                String data = cursor.getString(dataColumnIdx);
                // Values are joined with '$' and split back on it; values x and y give "x$y" and
                // then [x, y]. A value that itself contains '$' is split as well.
                String[] resultArray = TextUtils.isEmpty(data) ? new String[0] : data.split("\\$");
                result = new EventDataAdapter.Snapshot(startIndex, endIndex, resultArray);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
