package com.jalteren.sdk.telephony;

import com.jalteren.sdk.mobilestats.StatsEvent;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * One snapshot of phone and network values by short key ("cr", "nt", "lat", ...), taken for a
 * stats event at a time.
 */
public class CellStats {

    public final StatsEvent event;
    public final Date date;
    public final HashMap<String, Object> values = new HashMap<String, Object>();

    public CellStats(StatsEvent event, Date date) {
        this.event = event;
        this.date = date;
    }

    public final StatsEvent getEvent() {
        return event;
    }

    public final Date getDate() {
        return date;
    }

    public final void put(String key, Object value) {
        values.put(key, value);
    }

    /** The values to upload, with the trigger ("tg") taken from the event. */
    public final Map<String, Object> getPayloadValues() {
        HashMap<String, Object> payload = new HashMap<String, Object>(values);
        payload.put("tg", event.getType().getName());
        return payload;
    }

    /** The values to parcel; event and date are parcelled on their own. */
    public final Map<String, Object> getParcelValues() {
        return values;
    }
}
