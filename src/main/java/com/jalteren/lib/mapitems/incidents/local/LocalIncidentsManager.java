/*
 * Offers save, load, cleanup and pending-list operations on top of LocalIncidentsDataAdapter. Each
 * operation builds a fresh adapter and releases it in a finally block, so no database helper stays
 * open between calls. Expiration times are epoch milliseconds, and an expiration of 0 is replaced
 * with a default when saving.
 */
package com.jalteren.lib.mapitems.incidents.local;

import android.content.Context;
import android.database.SQLException;
import android.text.TextUtils;

import com.jalteren.lib.mapitems.incidents.IncidentState;
import com.jalteren.lib.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

public final class LocalIncidentsManager {

  /**
   * Ten hours in milliseconds: 10 * 60 * 60 * 1000 = 36,000,000.
   */
  public static final long INCIDENT_DEFAULT_EXPIRATION = (10 * 60 * 60 * 1000L);

  private final Context context;

  public LocalIncidentsManager(Context context) {
    this.context = context;
  }

  public static long getIncidentExpirationTime(String endTimeStr) {
    long expTimeMilliSeconds;
    // A null or empty string gives the current time plus the ten-hour default; any other string is
    // parsed as an ISO date-time by DateUtils. Example: an empty string at now = 1,000 ms gives
    // 36,001,000.
    if (TextUtils.isEmpty(endTimeStr)) {
      expTimeMilliSeconds = System.currentTimeMillis() + INCIDENT_DEFAULT_EXPIRATION;
    } else {
      expTimeMilliSeconds = DateUtils.DateFromISOString(endTimeStr).getTime();
    }

    return expTimeMilliSeconds;
  }

  /**
   * Saves local saved incident on data store.
   */
  public final void save(LocalIncidentInfo incidentInfo) {
    if (incidentInfo.getExpirationTime() == 0) {
      incidentInfo.setExpirationTime(getIncidentExpirationTime(null));
    }

    LocalIncidentsDataAdapter adapter = new LocalIncidentsDataAdapter(context);
    try {
      // Whether to insert or update depends on whether a row with this id already exists; the
      // check and the write are not in one transaction.
      if (adapter.exists(incidentInfo.getId())) {
        adapter.update(incidentInfo);
      } else {
        adapter.create(incidentInfo);
      }
    } finally {
      adapter.release();
    }
  }

  /**
   * Retrieves local saved incident info.
   * 
   * @param incidentId the ID of the incident to retrieve.
   */
  public final LocalIncidentInfo get(int incidentId) {
    LocalIncidentsDataAdapter adapter = new LocalIncidentsDataAdapter(context);
    try {
      return adapter.getItem(incidentId);
    } finally {
      adapter.release();
    }
  }

  /**
   * Cleanup old expired incidents.
   */
  public synchronized void cleanupExpired() {
    LocalIncidentsDataAdapter adapter = new LocalIncidentsDataAdapter(context);
    try {
      // Date.getTime gives epoch milliseconds whatever the calendar's time zone, so the UTC zone
      // does not change the comparison.
      Date currentDate = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")).getTime();
      long currentTime = currentDate.getTime();
      Vector<LocalIncidentInfo> incList = adapter.getAll();
      for (LocalIncidentInfo info : incList) {
        // An incident counts as expired once its expiration time is at or before now, and deleting
        // by incident id removes every row that shares it.
        if ((info.getExpirationTime() - currentTime) <= 0) {
          // delete expired one
          adapter.delete(info.getId());
        }
      }
    } catch (SQLException e) {
      // database errors are ignored; cleanup is retried on the next call
      return;
    } finally {
      adapter.release();
    }
  }

  public ArrayList<LocalIncidentInfo> getPending() {
    LocalIncidentsDataAdapter adapter = new LocalIncidentsDataAdapter(context);
    ArrayList<LocalIncidentInfo> pendings = new ArrayList<LocalIncidentInfo>();
    try {
      Vector<LocalIncidentInfo> incList = adapter.getAll();
      for (LocalIncidentInfo info : incList) {
        // Items are picked by comparing their state to Pending; a database error while getAll
        // reads rows leaves its list empty, so the result here is empty too.
        if (info.getState() == IncidentState.Pending) {
          pendings.add(info);
        }
      }
    } finally {
      adapter.release();
    }

    return pendings;
  }
}
