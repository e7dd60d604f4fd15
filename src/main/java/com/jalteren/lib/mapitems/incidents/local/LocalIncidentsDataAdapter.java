/*
 * Stores LocalIncidentInfo records in a SQLite table and reads them back. The nested helper
 * creates the table on first use and drops and recreates it on a version change, while Tables
 * holds the table name, column names and SQL. The adapter builds its helper lazily: every data
 * method calls initialize when needed, and release closes the helper and clears the flag, so the
 * same adapter can be used again afterwards. Rows are matched by the IncidentId column rather than
 * by the row's own _ID, and type and state are stored as enum ordinals.
 */
package com.jalteren.lib.mapitems.incidents.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import com.jalteren.lib.mapitems.MapItemType;
import com.jalteren.lib.mapitems.incidents.IncidentState;

import java.util.Vector;

public final class LocalIncidentsDataAdapter {

  //#region Constants for logging

  private static final boolean LOGGING = false;
  private static final String TAG = "JALTEREN.LOCALINCIDENTS";

  //#endregion

  //#region Inner classes for data access

  /**
   * Class for easy database access.
   */
  public static final class LocalIncidentDataHelper extends SQLiteOpenHelper {

    //#region Constants

    public static final int LOCAL_INCIDENT_DATABASE_VERSION = 1;
    public static final String LOCAL_INCIDENT_DATABASE_NAME = "LocalIncidentDatabase.db";

    //#endregion

    //#region Constructors

    public LocalIncidentDataHelper(Context context) {
      // The name and version go to SQLiteOpenHelper, which calls onCreate when the database has no
      // schema yet and onUpgrade when the stored version is lower than this one.
      super(context, LOCAL_INCIDENT_DATABASE_NAME, null, LOCAL_INCIDENT_DATABASE_VERSION);
    }

    //#endregion

    //#region Public overriden methods of the base class

    @Override
    public void onCreate(SQLiteDatabase db) {
      // Runs when the database file is first created, and again from onUpgrade right after the old
      // table is dropped.
      db.execSQL(Tables.LocalIncidentTable.CREATE_QUERY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

      // An upgrade drops the table and creates it again empty, so stored incidents do not survive.
      // The drop and the create share one transaction, so a failure in either one is rolled back
      // and leaves the old table in place.
      if (newVersion > oldVersion) {
        db.beginTransaction();
        try {
          db.execSQL(Tables.LocalIncidentTable.DELETE_QUERY);
          onCreate(db);
          db.setTransactionSuccessful();
        } finally {
          db.endTransaction();
        }
      }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
      super.onOpen(db);
      // After the base open handling runs, the database object's internal locking is switched off.
      db.setLockingEnabled(false);
    }

    //#endregion
  }

  /**
   * Instance of local data helper.
   */
  private LocalIncidentDataHelper dataHelper;
  /**
   * Context of adapter.
   */
  private final Context adapterContext;
  /**
   * Flag; whether adapter is initialized or not.
   */
  private boolean adapterInitialized;

  //#endregion

  //#region Constructors

  public LocalIncidentsDataAdapter(Context context) {
    // Only the context is stored here; no database work happens until initialize or a data method
    // runs.
    adapterContext = context;
  }

  //#endregion

  //#region Public methods

  /**
   * Initializes adapter.
   */
  public synchronized void initialize() {
    // Repeat calls do nothing while the adapter is initialized. Building the helper does not open
    // the database file; that happens on the first getReadableDatabase or getWritableDatabase
    // call.
    if (!adapterInitialized) {
      dataHelper = new LocalIncidentDataHelper(adapterContext);
      adapterInitialized = true;
    }
  }

  /**
   * Releases adapter.
   */
  public synchronized void release() {
    // Closing the helper closes any database it opened, and clearing the flag lets a later data
    // call run initialize again with a new helper.
    if (adapterInitialized) {
      if (dataHelper != null) {
        dataHelper.close();
        dataHelper = null;
      }

      adapterInitialized = false;
    }
  }

  /**
   * Retrieves list of all saved incidents.
   *
   * @return Return list of incidents.
   */
  public synchronized Vector<LocalIncidentInfo> getAll() {
    // getAll is synchronized like initialize and release; the single-row methods below are not.
    if (!adapterInitialized) {
      initialize();
    }

    final Vector<LocalIncidentInfo> items = new Vector<LocalIncidentInfo>();
    final SQLiteDatabase database = dataHelper.getReadableDatabase();

    // All columns of all rows are read with no filter and no ordering, so items come back in
    // whatever order SQLite returns them.
    final Cursor reader = database.query(Tables.LocalIncidentTable.TABLE_NAME,
        null, null, null, null, null, null);

    // A null or empty cursor gives an empty vector, never null.
    if ((reader == null) || (reader.getCount() == 0)) {
      if (reader != null) {
        reader.close();
      }

      return items;
    }

    // Column indexes are looked up by name once, before the loop, rather than for every row.
    try {
      // get column indexes
      int columnIndexIncidentId =
          reader.getColumnIndex(Tables.LocalIncidentTable.INCIDENT_ID);
      int columnIndexIncidentType =
          reader.getColumnIndex(Tables.LocalIncidentTable.INCIDENT_TYPE);
      int columnIndexIncidentState =
          reader.getColumnIndex(Tables.LocalIncidentTable.INCIDENT_STATE);
      int columnIndexIncidentReportedTime =
          reader.getColumnIndex(Tables.LocalIncidentTable.INCIDENT_REPORTED_TIME);
      int columnIndexIncidentExpirationTime =
          reader.getColumnIndex(Tables.LocalIncidentTable.INCIDENT_EXPIRATION_TIME);
      int columnIndexIncidentLatitude =
          reader.getColumnIndex(Tables.LocalIncidentTable.INCIDENT_LATITUDE);
      int columnIndexIncidentLongitude =
          reader.getColumnIndex(Tables.LocalIncidentTable.INCIDENT_LONGITUDE);

      reader.moveToFirst();
      while (!reader.isAfterLast()) {
        int incidentId = reader.getInt(columnIndexIncidentId);
        int incidentType = reader.getInt(columnIndexIncidentType);
        int incidentState = reader.getInt(columnIndexIncidentState);
        long incidentReportedTime = reader.getLong(columnIndexIncidentReportedTime);
        long incidentExpirationTime = reader.getLong(columnIndexIncidentExpirationTime);
        double incidentLatitude = reader.getDouble(columnIndexIncidentLatitude);
        double incidentLongitude = reader.getDouble(columnIndexIncidentLongitude);

        LocalIncidentInfo item = new LocalIncidentInfo();
        item.setId(incidentId);
        // Type and state come back as the stored ordinals and are turned into enum values through
        // the valueOf(int) methods of MapItemType and IncidentState.
        item.setIncidentType(MapItemType.valueOf(incidentType));
        item.setState(IncidentState.valueOf(incidentState));
        item.setReportedTime(incidentReportedTime);
        item.setExpirationTime(incidentExpirationTime);
        item.setLatitude(incidentLatitude);
        item.setLongitude(incidentLongitude);

        items.add(item);

        reader.moveToNext();
      }
    } catch (SQLException ex) {
      // On a database error, return an empty list.
      items.clear();
    } finally {
      // The cursor is closed on every path out of the try, including after the catch has cleared a
      // partly filled list.
      reader.close();
    }

    return items;
  }

  /**
   * Checks whether incident exists or not.
   *
   * @param incidentId The ID of the incident.
   * @return true if incident exists, otherwise false.
   */
  public boolean exists(int incidentId) {
    if (!adapterInitialized) {
      initialize();
    }

    SQLiteDatabase database = dataHelper.getReadableDatabase();

    // The column name is quoted with square brackets, and the id is bound through the ?
    // placeholder rather than written into the SQL text.
    String selection = "[" + Tables.LocalIncidentTable.INCIDENT_ID + "] = ?";
    String[] selectionArgs = { String.valueOf(incidentId) };
    String[] columns = { BaseColumns._ID, Tables.LocalIncidentTable.INCIDENT_ID };

    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    qb.setTables(Tables.LocalIncidentTable.TABLE_NAME);

    // SQLiteQueryBuilder builds the query text from the columns and the selection, and rawQuery
    // then binds selectionArgs to the placeholder.
    String query = qb.buildQuery(columns, selection, selectionArgs, null, null, null, null);
    Cursor reader = database.rawQuery(query, selectionArgs);

    if ((reader == null) || (reader.getCount() == 0)) {
      if (reader != null) {
        reader.close();
      }
      return false;
    } else if (reader.getCount() >= 1) {
      reader.close();
      return true;
    } else {
      reader.close();
      return false;
    }
  }

  /**
   * Updates incident.
   *
   * @param localIncidentData The incident info.
   */
  public void update(LocalIncidentInfo localIncidentData) {
    if (!adapterInitialized) {
      initialize();
    }

    SQLiteDatabase database = dataHelper.getWritableDatabase();
    // The finally block always ends this transaction; only setTransactionSuccessful decides
    // whether the update commits.
    database.beginTransaction();

    try {
      ContentValues values = new ContentValues();
      // ordinal() is called on the type and state, so a null value throws NullPointerException
      // inside the try. The finally then ends the transaction without marking it successful, and
      // nothing is written.
      values.put(Tables.LocalIncidentTable.INCIDENT_TYPE, localIncidentData.getIncidentType().ordinal());
      values.put(Tables.LocalIncidentTable.INCIDENT_STATE, localIncidentData.getState().ordinal());
      values.put(Tables.LocalIncidentTable.INCIDENT_REPORTED_TIME, localIncidentData.getReportedTime());
      values.put(Tables.LocalIncidentTable.INCIDENT_EXPIRATION_TIME, localIncidentData.getExpirationTime());
      values.put(Tables.LocalIncidentTable.INCIDENT_LATITUDE, localIncidentData.getLatitude());
      values.put(Tables.LocalIncidentTable.INCIDENT_LONGITUDE, localIncidentData.getLongitude());

      // define where clause
      String whereClause = Tables.LocalIncidentTable.INCIDENT_ID + " = ?";
      // define where args clause
      String[] whereArgsClause = { String.valueOf(localIncidentData.getId()) };

      // update row in DB by it's id
      int rowsAffected = database.update(Tables.LocalIncidentTable.TABLE_NAME,
        values, whereClause, whereArgsClause);

      // The update is committed when a row changed, every row with the id included. If no row
      // matches, it is rolled back and nothing is written.
      if (rowsAffected >= 1) {
        database.setTransactionSuccessful();
      }
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Creates new incident.
   *
   * @param localIncidentData The incident info.
   */
  public void create(LocalIncidentInfo localIncidentData) {
    if (!adapterInitialized) {
      initialize();
    }

    SQLiteDatabase database = dataHelper.getWritableDatabase();
    database.beginTransaction();

    try {
      ContentValues values = new ContentValues();
      // The incident id goes in its own column; the row's _ID is assigned separately by
      // AUTOINCREMENT.
      values.put(Tables.LocalIncidentTable.INCIDENT_ID, localIncidentData.getId());
      values.put(Tables.LocalIncidentTable.INCIDENT_TYPE, localIncidentData.getIncidentType().ordinal());
      values.put(Tables.LocalIncidentTable.INCIDENT_STATE, localIncidentData.getState().ordinal());
      values.put(Tables.LocalIncidentTable.INCIDENT_REPORTED_TIME, localIncidentData.getReportedTime());
      values.put(Tables.LocalIncidentTable.INCIDENT_EXPIRATION_TIME, localIncidentData.getExpirationTime());
      values.put(Tables.LocalIncidentTable.INCIDENT_LATITUDE, localIncidentData.getLatitude());
      values.put(Tables.LocalIncidentTable.INCIDENT_LONGITUDE, localIncidentData.getLongitude());

      // insert returns the new row's _ID, or -1 on failure, and only a non-negative result
      // commits. This method makes no duplicate check; LocalIncidentsManager.save calls exists
      // first.
      long newIncidentId = database.insert(Tables.LocalIncidentTable.TABLE_NAME, null, values);
      if (newIncidentId >= 0) {
        database.setTransactionSuccessful();
      }
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Retrieves the local incident with specified incident id.
   *
   * @param incidentId The ID of the incident to retrieve.
   * @return Retrieves local incident data.
   */
  public final LocalIncidentInfo getItem(int incidentId) {
    // Stays null, and is returned as null, when no row has this id.
    LocalIncidentInfo item = null;
    if (!adapterInitialized) {
      initialize();
    }

    String whereArgsClause =
      Tables.LocalIncidentTable.INCIDENT_ID + " = ?";
    // define where args clause
    String[] whereArgs = { String.valueOf(incidentId) };

    // get reader for DB
    final SQLiteDatabase database = dataHelper.getReadableDatabase();
    // open reader with specified clauses
    final Cursor reader = database.query(
        Tables.LocalIncidentTable.TABLE_NAME,
        null,
        whereArgsClause,
        whereArgs,
        null,
        null,
        null);

    if ((reader == null) || (reader.getCount() == 0)) {
      if (reader != null) {
        reader.close();
      }
      return item;
    }

    // There is no catch here, so a database error reaches the caller once the cursor is closed,
    // unlike getAll, which returns an empty list.
    try {
      // get column indexes
      int columnIndexIncidentId =
          reader.getColumnIndex(Tables.LocalIncidentTable.INCIDENT_ID);
      int columnIndexIncidentType =
          reader.getColumnIndex(Tables.LocalIncidentTable.INCIDENT_TYPE);
      int columnIndexIncidentState =
          reader.getColumnIndex(Tables.LocalIncidentTable.INCIDENT_STATE);
      int columnIndexIncidentReportedTime =
          reader.getColumnIndex(Tables.LocalIncidentTable.INCIDENT_REPORTED_TIME);
      int columnIndexIncidentExpirationTime =
          reader.getColumnIndex(Tables.LocalIncidentTable.INCIDENT_EXPIRATION_TIME);
      int columnIndexIncidentLatitude =
          reader.getColumnIndex(Tables.LocalIncidentTable.INCIDENT_LATITUDE);
      int columnIndexIncidentLongitude =
          reader.getColumnIndex(Tables.LocalIncidentTable.INCIDENT_LONGITUDE);

      // When several rows share the id, only the first row the cursor returns is read.
      reader.moveToFirst();
      final int incidentId2 = reader.getInt(columnIndexIncidentId);
      final int incidentType = reader.getInt(columnIndexIncidentType);
      final int incidentState = reader.getInt(columnIndexIncidentState);
      final long incidentReportedTime = reader.getLong(columnIndexIncidentReportedTime);
      final long incidentExpirationTime = reader.getLong(columnIndexIncidentExpirationTime);
      final double incidentLatitude = reader.getDouble(columnIndexIncidentLatitude);
      final double incidentLongitude = reader.getDouble(columnIndexIncidentLongitude);

      item = new LocalIncidentInfo();
      item.setId(incidentId2);
      item.setIncidentType(MapItemType.valueOf(incidentType));
      item.setState(IncidentState.valueOf(incidentState));
      item.setReportedTime(incidentReportedTime);
      item.setExpirationTime(incidentExpirationTime);
      item.setLatitude(incidentLatitude);
      item.setLongitude(incidentLongitude);
    } finally {
      // release cursor immediately
      reader.close();
    }

    return item;
  }

  /**
   * Deletes previously saved incident.
   * 
   * @param incidentId The ID of the incident to delete.
   */
  public final void delete(int incidentId) {
    if (!adapterInitialized) {
      initialize();
    }

    SQLiteDatabase database = dataHelper.getWritableDatabase();
    database.beginTransaction();

    try {
      // define where args clause
      String[] whereArgsClause = { String.valueOf(incidentId) };

      // Every row with this IncidentId is removed, and zero matching rows is not an error.
      database.delete(Tables.LocalIncidentTable.TABLE_NAME,
          Tables.LocalIncidentTable.INCIDENT_ID + " = ?", whereArgsClause);

      // The transaction commits whether or not any row matched.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  //#endregion

  /**
   * Class for describing tables and its fields in the local incident database.
   * 
   */
  public static final class Tables {
    //#region LocalIncidentTable

    /**
     * Implementation of 'LocalIncidents' table.
     */
    public static final class LocalIncidentTable implements BaseColumns {

      //#region Constants

      /**
       * Name of table.
       */
      public static final String TABLE_NAME = "LocalIncidents";
      /**
       * Field; incident Id.
       */
      public static final String INCIDENT_ID = "IncidentId";
      /**
       * Field; incident type.
       */
      public static final String INCIDENT_TYPE = "IncidentType";
      /**
       * Field; incident state.
       */
      public static final String INCIDENT_STATE = "IncidentState";
      /**
       * Field; incident reported time.
       */
      public static final String INCIDENT_REPORTED_TIME = "IncidentReportedTime";
      /**
       * Field; incident expiration time.
       */
      public static final String INCIDENT_EXPIRATION_TIME = "IncidentExpirationTime";
      /**
       * Field; incident latitude.
       */
      public static final String INCIDENT_LATITUDE = "IncidentLatitude";
      /**
       * Field; incident longitude.
       */
      public static final String INCIDENT_LONGITUDE = "IncidentLongitude";

      /**
       * SQL query for creating table.
       */
      public static final String CREATE_QUERY =
          "CREATE TABLE " + TABLE_NAME + " (" +
              BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
              + INCIDENT_ID + " INTEGER NOT NULL, "
              + INCIDENT_TYPE + " INTEGER NOT NULL, "
              + INCIDENT_STATE + " INTEGER NOT NULL, "
              + INCIDENT_REPORTED_TIME + " INTEGER NOT NULL, "
              + INCIDENT_EXPIRATION_TIME + " INTEGER NOT NULL, "
              + INCIDENT_LATITUDE + " INTEGER NOT NULL, "
              + INCIDENT_LONGITUDE + " INTEGER NOT NULL);";

      /**
       * SQL query for removing table.
       */
      public static final String DELETE_QUERY = "DROP TABLE IF EXISTS " + TABLE_NAME + ";";

      //#endregion
    }

    //#endregion
  }
}
