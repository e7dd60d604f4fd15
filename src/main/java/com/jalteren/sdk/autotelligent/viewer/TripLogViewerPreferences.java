/*
 * Persists the trip log viewer's map center, zoom, date range and event-id filter in a private
 * SharedPreferences file named trip_viewer_v2. Each getter reads its keys with a sentinel default
 * and turns an absent value into a fallback. Each setter writes or removes the matching keys
 * through one shared Editor and applies the change at once. Passing null, or an empty filter, to a
 * setter clears its keys, so the next getter call returns the fallback.
 */
package com.jalteren.sdk.autotelligent.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.sdk.utils.ValueConverter;

import java.util.Calendar;
import java.util.Date;

public final class TripLogViewerPreferences {
  public final SharedPreferences.Editor editor;
  public final SharedPreferences preferences;

  /**
   * The Editor is created once and kept for the object's lifetime, and every setter ends with
   * apply(), so no edit is left pending.
   */
  @SuppressLint("CommitPrefEdits")
  public TripLogViewerPreferences(Context context) {
    this.preferences = context.getSharedPreferences("trip_viewer_v2", Context.MODE_PRIVATE);
    this.editor = preferences.edit();
  }

  public LatLng getCenter() {
    // NaN marks a missing coordinate; if only latitude were stored, lng stays NaN and the method
    // returns null.
    final float lat = preferences.getFloat("latitude", Float.NaN);
    final float lng = preferences.getFloat("longitude", Float.NaN);
    return Float.isNaN(lat) || Float.isNaN(lng) ? null : new LatLng(lat, lng);
  }

  public Pair<Date, Date> getDateRange() {
    // -1 is the absent sentinel, and any negative stored value also falls through to the default
    // window, which is recomputed from the current time on every call.
    final long rangeStart = preferences.getLong("range_start", -1);
    final long rangeEnd = preferences.getLong("range_end", -1);
    if (rangeStart < 0 || rangeEnd < 0) {
      // Default interval - Last 24 hours
      final Date endDate = new Date();
      final Calendar startDate = Calendar.getInstance();
      startDate.setTime(endDate);
      startDate.add(Calendar.HOUR, -24);
      return new Pair<>(startDate.getTime(), endDate);
    } else {
      return new Pair<>(new Date(rangeStart), new Date(rangeEnd));
    }
  }

  public int[] getFilter() {
    final String filter = preferences.getString("filter", null);
    // A missing or empty string falls back to TripLogger.MESSAGES; otherwise "3,10,15" parses to
    // {3, 10, 15}, with -1 passed as the fallback for each element.
    if (TextUtils.isEmpty(filter)) {
      return TripLogger.MESSAGES;
    } else {
      final String[] elements = filter.split(",");
      final int[] ids = new int[elements.length];
      for (int i = 0; i < elements.length; i++) {
        ids[i] = ValueConverter.tryParseInt(elements[i], -1);
      }
      return ids;
    }
  }

  public float getZoom() {
    return preferences.getFloat("zoom", 11f);
  }

  public void setCenter(LatLng center) {
    if (center == null) {
      editor.remove("latitude")
          .remove("longitude")
          .apply();
    } else {
      editor.putFloat("latitude", (float) center.latitude)
          .putFloat("longitude", (float) center.longitude)
          .apply();
    }
  }

  public void setDateRange(Date start, Date end) {
    if (start == null || end == null) {
      editor.remove("range_start")
          .remove("range_end")
          .apply();
    } else {
      editor.putLong("range_start", start.getTime())
          .putLong("range_end", end.getTime())
          .apply();
    }
  }

  public void setFilter(int[] ids) {
    if (ids == null || ids.length == 0) {
      editor.remove("filter")
          .apply();
    } else {
      // Builds the comma form that getFilter splits, so {2, 13} becomes "2,13"; the capacity is
      // only an initial size guess.
      final StringBuilder sb = new StringBuilder((ids.length) * 2);
      for (int i = 0; i < ids.length; i++) {
        sb.append(ids[i]);
        if (i < ids.length - 1) {
          sb.append(",");
        }
      }
      editor
          .putString("filter", sb.toString())
          .apply();
    }
  }

  public void setZoom(float zoom) {
    editor
        .putFloat("zoom", zoom)
        .apply();
  }
}
