/*
 * Caches avatar records in a local SQLite table, one row per avatar id and size. Every
 * AvatarDataAdapter shares one static DatabaseHelper whose lifetime follows a reference count: the
 * constructor acquires it, close releases it, and the database closes when the last reference
 * goes. replaceAll swaps the whole table contents in one transaction, and getAll reads the rows
 * for one size, optionally limited to given ids, back into AvatarInfo objects.
 */
package com.jalteren.sdk.tools.leaderboard;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteClosable;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AvatarDataAdapter implements Closeable {
    public static final Logger log = LoggerFactory.getLogger(AvatarDataAdapter.class);

    public final DatabaseHelper databaseHelper;

    public static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Relies on the SQLiteClosable count, which starts at 1 when created, rises with
         * acquireReference and calls onAllReferencesReleased when releaseReference brings it to 0.
         */
        public static class AutoCloseableSqlObject extends SQLiteClosable {

            @Override
            public void onAllReferencesReleased() {
                // if there is a shared instance of the database helper, close it and release all references
                if (instance != null) {
                    // Calls closeDatabase rather than close, since close would call back into this
                    // method before instance is cleared; clearing both statics lets the next
                    // acquire build a fresh helper.
                    instance.closeDatabase();
                    instance = null;
                }

                referenceCounter = null;
            }
        }

        public static DatabaseHelper instance;
        public static AutoCloseableSqlObject referenceCounter;

        /**
         * The first call creates the helper and a counter already at 1; later calls add one. Two
         * adapters give a count of 2, the first close drops it to 1, and the second reaches 0 and
         * closes the database.
         */
        public synchronized static DatabaseHelper acquire(final Context context) {
            if (instance == null) {
                instance = new DatabaseHelper(context);
                referenceCounter = new AutoCloseableSqlObject();
            } else {
                referenceCounter.acquireReference();
            }

            return instance;
        }

        public DatabaseHelper(final Context context) {
            // Version 1 of the database named leaderboard_avatars; opening a file with another
            // version drops and rebuilds the table through resetSchema, losing the cached rows.
            super(context, "leaderboard_avatars", null, 1);
        }

        public void closeDatabase() {
            super.close();
        }

        @Override
        public synchronized void close() {
            // Unlike release, this closes the shared database at once whatever the count and
            // clears both static fields.
            if (referenceCounter != null) {
                referenceCounter.onAllReferencesReleased();
            } else {
                super.close();
            }
        }

        @Override
        public synchronized void onCreate(final SQLiteDatabase sqLiteDatabase) {
            // create all the tables for the version
            sqLiteDatabase.beginTransactionNonExclusive();

            try {
                final String createAvatarsQuery = "CREATE TABLE Avatars (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, avatar_id TEXT NOT NULL, avatar_size TEXT NOT NULL, primary_color TEXT NOT NULL, is_offensive BOOLEAN, avatar_url TEXT NOT NULL)";
                sqLiteDatabase.execSQL(createAvatarsQuery);

                // The unique index forbids two rows with the same avatar id and size, so an insert
                // repeating both fails.
                final String createIdSizeIndexQuery = "CREATE UNIQUE INDEX 'avatar_id_size_index' ON 'Avatars' ('avatar_id' ASC,'avatar_size' ASC)";
                sqLiteDatabase.execSQL(createIdSizeIndexQuery);

                sqLiteDatabase.setTransactionSuccessful();

            } finally {
                sqLiteDatabase.endTransaction();
            }
        }

        @Override
        public synchronized void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            resetSchema(sqLiteDatabase);
        }

        @Override
        public synchronized void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            resetSchema(sqLiteDatabase);
        }

        public synchronized void release() {
            // Takes the class lock that the static synchronized acquire also holds, so counting up
            // and counting down cannot interleave.
            synchronized (DatabaseHelper.class) {
                if (referenceCounter != null) {
                    referenceCounter.releaseReference();
                } else {
                    // Without a counter, as for a helper built directly with its constructor, the
                    // helper is simply closed.
                    super.close();
                }
            }
        }

        public final void resetSchema(final SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.beginTransaction();

            try {
                final String dropIndexQuery;
                dropIndexQuery = "DROP INDEX IF EXISTS avatar_id_size_index";
                sqLiteDatabase.execSQL(dropIndexQuery);

                final String dropQuery = "DROP TABLE IF EXISTS Avatars";
                sqLiteDatabase.execSQL(dropQuery);

                // onCreate opens a nested transaction inside this one, and both must succeed for
                // the drop and rebuild to commit together.
                onCreate(sqLiteDatabase);

                sqLiteDatabase.setTransactionSuccessful();
            } finally {
                sqLiteDatabase.endTransaction();
            }
        }
    }

    public AvatarDataAdapter(final Context context) {
        this.databaseHelper = DatabaseHelper.acquire(context);

        // set write ahead logging
        this.databaseHelper.setWriteAheadLoggingEnabled(true);
    }

    /**
     * Deletes every row and inserts the given list in one transaction; if any insert throws, for
     * instance on a repeated id and size or a null string that bindString rejects, nothing is
     * committed and the old rows remain.
     */
    public void replaceAll(final List<AvatarInfo> avatars) {
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();

        db.beginTransactionNonExclusive();

        try {
            final String deleteQuery = "DELETE FROM Avatars";

            // delete all rows from the Avatars table
            db.compileStatement(deleteQuery).executeUpdateDelete();

            for (final AvatarInfo info : avatars) {
                final String isert = "INSERT INTO Avatars ('avatar_id', 'avatar_size', 'primary_color', 'is_offensive', 'avatar_url') VALUES(?, ?, ?, ?, ?)";
                final SQLiteStatement insertStemt = db.compileStatement(isert);

                insertStemt.bindString(1, info.getAvatarId());
                insertStemt.bindString(2, info.getSize().getName());
                // The column is NOT NULL, so a null or empty color is stored as an empty string,
                // which getAll turns back into null.
                insertStemt.bindString(3, TextUtils.isEmpty(info.getPrimaryColor()) ? "" : info.getPrimaryColor());
                // Booleans are stored as 1 or 0; getAll reads only 1 as true.
                insertStemt.bindLong(4, info.isOffensive() ? 1 : 0);
                insertStemt.bindString(5, info.getAvatarUrl());
                insertStemt.execute();
                insertStemt.close();
            }

            // May briefly hand the database to another waiting thread, which commits the rows
            // written so far and starts a new transaction.
            db.yieldIfContendedSafely();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // the transaction is not marked successful, so it is rolled back
            throw e;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void close() {
        // Gives back this adapter's reference; the database closes only when no adapter holds one.
        databaseHelper.release();
    }

    /**
     * Every returned entry carries the size argument rather than a value read from the row.
     */
    public List<AvatarInfo> getAll(final AvatarSize size, final String[] ids) {
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();

        final Cursor queryResults;

        if(ids != null){
            // Builds one placeholder per id, e.g. ids {"a","b"} give "in (?,?)" with parameters
            // [size, "a", "b"], keeping the ids out of the SQL text.
            final StringBuilder builder = new StringBuilder(ids.length * 2);

            final String[] queryParams = new String[ids.length + 1];

            queryParams[0] = size.getName();

            for(int i = 0; i < ids.length; i++) {
                queryParams[i+1] = String.valueOf(ids[i]);

                builder.append("?");

                if (i < ids.length - 1) {
                    builder.append(",");
                }
            }

            queryResults = db.rawQuery(String.format(Locale.US, "SELECT * FROM Avatars as a where a.avatar_size = ? and a.avatar_id in (%s)", builder.toString()), queryParams);
        }
        else {
            // Selects only the four columns read below, which the other branch's SELECT * also
            // includes.
            final String selectAllQuery = "SELECT a.avatar_id, a.primary_color, a.is_offensive, a.avatar_url FROM Avatars as a where a.avatar_size = ?";
            queryResults = db.rawQuery(selectAllQuery, new String[] { size.getName() });
        }

        queryResults.getCount();

        final List<AvatarInfo> avatars = new ArrayList<>(queryResults.getCount());

        try {
            // An empty result returns the empty list, and the finally block still closes the
            // cursor.
            if (!queryResults.moveToFirst()) {
                return avatars;
            }

            final int avatarIdIndex = queryResults.getColumnIndex("avatar_id");
            final int primaryColorIndex = queryResults.getColumnIndex("primary_color");
            final int isOffensiveIndex = queryResults.getColumnIndex("is_offensive");
            final int avatarUrlIndex = queryResults.getColumnIndex("avatar_url");

            while (!queryResults.isAfterLast()) {
                final String avatarId = queryResults.getString(avatarIdIndex);
                String primaryColor = queryResults.getString(primaryColorIndex);
                boolean isOffensive = queryResults.getInt(isOffensiveIndex) == 1;
                String avatarUrl = queryResults.getString(avatarUrlIndex);

                primaryColor = TextUtils.isEmpty(primaryColor) ? null : primaryColor;

                final AvatarInfo avatarInfo = new AvatarInfo(avatarId, size, primaryColor, isOffensive, avatarUrl);

                avatars.add(avatarInfo);
                queryResults.moveToNext();
            }
        } finally {
            // close the cursor
            queryResults.close();
        }

        return avatars;
    }
}
