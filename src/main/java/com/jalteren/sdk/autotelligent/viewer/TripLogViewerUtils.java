/*
 * Turns trip logger entries and their numeric event ids into display text, string resource ids and
 * map pin drawables for the trip log viewer. entryToText formats one entry and resolves its event
 * label through eventIdToText. getIconRes maps the same ids to pin icons. Ids outside the known
 * set fall back to the unknown or default resources. nextRandomColor draws colors from one Random
 * that is seeded with the clock when the class loads.
 */
package com.jalteren.sdk.autotelligent.viewer;

import android.content.Context;
import android.graphics.Color;

import com.jalteren.sdk.tools.triplogger.R;

import java.util.Date;
import java.util.Random;

public final class TripLogViewerUtils {
  /**
   * Line separator of the running platform, placed between the fields in entryToText.
   */
  public static final String LINE_BREAK = System.getProperty("line.separator");
  public static final Random RAND = new Random(System.currentTimeMillis());

  /**
   * Five lines: entry id, event id with the label from eventIdToText, timestamp, "lat,lng", then
   * meta.
   */
  public static String entryToText(Context context, TripLogger.Entry e) {
    // Event id and label share one line: for example, eventId 2 gives "2 (" plus the trip start
    // string and then ") " before the break. new Date(e.ts) reads ts as epoch milliseconds.
    return e.id + LINE_BREAK
        + e.eventId + " (" + context.getString(eventIdToText(e.eventId)) + ") "
        + LINE_BREAK + new Date(e.ts) + LINE_BREAK
        + e.latitude + "," + e.longitude + LINE_BREAK + e.meta;
  }

  public static int eventIdToText(int eventId) {
    // Returns a string resource id, not text, so callers pass it to Context.getString. Ids 0 to 16
    // plus 100 and 101 have their own labels, and anything else, including negatives, gets the
    // unknown label.
    switch (eventId) {
      case 0:
        return R.string.trip_log_viewer_msg_buffer_write;
      case 1:
        return R.string.trip_log_viewer_msg_record_write;
      case 2:
        return R.string.trip_log_viewer_msg_trip_start;
      case 3:
        return R.string.trip_log_viewer_msg_trip_end;
      case 4:
        return R.string.trip_log_viewer_msg_trip_resume;
      case 5:
        return R.string.trip_log_viewer_msg_trip_abandon;
      case 6:
        return R.string.trip_log_viewer_msg_trip_delete;
      case 7:
        return R.string.trip_log_viewer_msg_trip_veto;
      case 8:
        return R.string.trip_log_viewer_msg_trip_upload;
      case 101:
        return R.string.trip_log_viewer_msg_terminal_detected_terminal;
      case 9:
        return R.string.trip_log_viewer_msg_activity_change;
      case 10:
        return R.string.trip_log_viewer_msg_location_change;
      case 100:
        return R.string.trip_log_viewer_msg_terminal_historic_location;
      case 11:
        return R.string.trip_log_viewer_msg_geofence_set;
      case 12:
        return R.string.trip_log_viewer_msg_geofence_removed;
      case 13:
        return R.string.trip_log_viewer_msg_geofence_enter;
      case 14:
        return R.string.trip_log_viewer_msg_geofence_exited;
      case 15:
        return R.string.trip_log_viewer_msg_bluetooth_connected;
      case 16:
        return R.string.trip_log_viewer_msg_bluetooth_disconnected;
      default:
        return R.string.trip_log_viewer_msg_unknown;
    }
  }

  public static int getIconRes(int eventId) {
    // Covers the same ids as eventIdToText, but 100 and 10 share the location-change pin even
    // though their labels differ.
    switch (eventId) {
      case 0:
        return R.drawable.ic_trip_viewer_pin_buffer_write;
      case 1:
        return R.drawable.ic_trip_viewer_pin_record_write;
      case 2:
        return R.drawable.ic_trip_viewer_pin_trip_start;
      case 3:
        return R.drawable.ic_trip_viewer_pin_trip_end;
      case 4:
        return R.drawable.ic_trip_viewer_pin_trip_resume;
      case 5:
        return R.drawable.ic_trip_viewer_pin_trip_abandon;
      case 6:
        return R.drawable.ic_trip_viewer_pin_trip_delete;
      case 7:
        return R.drawable.ic_trip_viewer_pin_trip_veto;
      case 8:
        return R.drawable.ic_trip_viewer_pin_trip_upload;
      case 101:
        return R.drawable.ic_trip_viewer_pin_terminal;
      case 9:
        return R.drawable.ic_trip_viewer_pin_activity_change;
      case 100:
      case 10:
        return R.drawable.ic_trip_viewer_pin_location_change;
      case 11:
        return R.drawable.ic_trip_viewer_pin_geofence_set;
      case 12:
        return R.drawable.ic_trip_viewer_pin_geofence_delete;
      case 13:
        return R.drawable.ic_trip_viewer_pin_geofence_enter;
      case 14:
        return R.drawable.ic_trip_viewer_pin_geofence_exit;
      case 15:
        return R.drawable.ic_trip_viewer_pin_bt_connected;
      case 16:
        return R.drawable.ic_trip_viewer_pin_bt_disconnected;
      default:
        return R.drawable.ic_trip_viewer_pin_default;
    }
  }

  public static int nextRandomColor() {
    // nextInt(255) yields 0 to 254, so each channel stays below 255, and Color.rgb makes the
    // result fully opaque.
    return Color.rgb(RAND.nextInt(255), RAND.nextInt(255), RAND.nextInt(255));
  }
}
