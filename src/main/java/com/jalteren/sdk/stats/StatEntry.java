/*
 * Holds one stats sample: the trigger that caused it, the time it was taken, and a map of named
 * values that collectors fill in under the PARAM_ keys. The constructor seeds the map with the
 * trigger text and the UTC timestamp text, so every entry carries both before any other value is
 * added. Readers get a read-only view of the map. The composite key built from trigger and time
 * identifies the entry, and the cache controller uses it as the cache key.
 */
package com.jalteren.sdk.stats;

import com.jalteren.sdk.stats.triggers.Trigger;
import com.jalteren.sdk.utils.JalterenDateUtils;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents single stats entry
 */
public final class StatEntry {
    public static final String PARAM_TRIGGER = "trigger";
    public static final String PARAM_TIMESTAMP = "timestamp";
    public static final String PARAM_TIMEZONE = "timezone";

    public static final String PARAM_NETWORK_TYPE = "networkType";
    public static final String PARAM_NETWORK_STATE = "networkState";
    public static final String PARAM_NETWORK_CARRIER_CODE = "networkCarrierCode";
    public static final String PARAM_NETWORK_CARRIER_NAME = "networkCarrierName";
    public static final String PARAM_NETWORK_CARRIER_COUNTRY = "networkCarrierCountry";

    public static final String PARAM_DEVICE_TYPE = "deviceType";
    public static final String PARAM_DEVICE_OPERATOR_CODE = "operatorCode";
    public static final String PARAM_DEVICE_OPERATOR_NAME = "operatorName";
    public static final String PARAM_DEVICE_OPERATOR_COUNTRY = "operatorCountry";
    public static final String PARAM_ROAMING = "roaming";
    public static final String PARAM_DEVICE_VENDOR = "deviceVendor";
    public static final String PARAM_DEVICE_MODEL = "deviceModel";
    public static final String PARAM_DEVICE_PLATFORM_VERSION = "platformVersion";
    public static final String PARAM_DEVICE_PLATFORM_SDK_VERSION = "platformSdkVersion";
    public static final String PARAM_PHONE_STATE = "phoneState";

    public static final String PARAM_CELL_GSM_MCC = "cellGsmMCC";
    public static final String PARAM_CELL_GSM_MNC = "cellGsmMNC";
    public static final String PARAM_CELL_GSM_LAC = "cellGsmLAC";
    public static final String PARAM_CELL_GSM_CID = "cellGsmCID";
    public static final String PARAM_CELL_CDMA_SID = "cellCdmaSID";
    public static final String PARAM_CELL_CDMA_NID = "cellCdmaNID";
    public static final String PARAM_CELL_CDMA_BID = "cellCdmaBID";
    public static final String PARAM_TAC_CODE = "tacCode";

    public static final String PARAM_LOCATION_LATITUDE = "latitude";
    public static final String PARAM_LOCATION_LONGITUDE = "longitude";
    public static final String PARAM_LOCATION_ACCURACY = "accuracy";
    public static final String PARAM_SIGNAL_ASU = "signalAsu";
    public static final String PARAM_SIGNAL_STRENGTH = "signalStrength";

    public static final String PARAM_TX = "uploadSpeed";
    public static final String PARAM_RX = "downloadSpeed";

    private final Trigger trigger;
    private final Date timestamp;
    private final Map<String, Object> params;

    /**
     * Creates instance of <b>StatEntry</b>.
     *
     * @param trigger   Trigger that caused stats collection
     * @param timestamp Time-stamp when stats were collected
     */
    public StatEntry(final Trigger trigger, final Date timestamp) {
        // The trigger must not be null, because its toString is called below and would throw
        // NullPointerException.
        this.trigger = trigger;
        this.timestamp = timestamp;
        // A HashMap keeps one value per key and has no defined iteration order, so toString lists
        // parameters in no fixed order.
        this.params = new HashMap<>();
        // The seeded values are stored as strings, not as the Trigger and Date objects. A later
        // addParameter with PARAM_TRIGGER or PARAM_TIMESTAMP replaces them.
        addParameter(PARAM_TRIGGER, this.trigger.toString());
        // Formatted with the UTC helper, while getCompositeKey formats the same timestamp with
        // getStringFromDate.
        addParameter(PARAM_TIMESTAMP, JalterenDateUtils.getStringFromDateUtc(getTimestamp()));
    }

    public final Trigger getTrigger() {
        return trigger;
    }

    public final Date getTimestamp() {
        return timestamp;
    }

    /**
     * Adds parameter to this <b>StatEntry</b>.
     */
    public final void addParameter(final String key, final Object value) {
        // Adding an existing key replaces its earlier value; HashMap accepts null keys and values.
        params.put(key, value);
    }

    /**
     * Returns immutable map of collected parameters.
     */
    public final Map<String, Object> getParameters() {
        // The wrapper is a live view, not a copy. Later addParameter calls show through it, but
        // callers cannot change the map through it.
        return (Collections.unmodifiableMap(params));
    }

    /**
     * Returns composite key derived from trigger name and timestamp.
     */
    public String getCompositeKey() {
        // Two entries with the same trigger and timestamps that format to the same text get the
        // same key.
        return trigger.toString() + '_' + JalterenDateUtils.getStringFromDate(timestamp);
    }

    @Override
    public String toString() {
        // Each key-value pair goes on its own line followed by ", ", including the last one,
        // before the closing brace.
        String newLine = System.getProperty("line.separator");
        StringBuilder result = new StringBuilder();
        result.append(this.getClass().getSimpleName());
        result.append(" = {");
        for (String key : params.keySet()) {
            result.append(newLine);
            result.append(key);
            result.append(": ");
            result.append(params.get(key));
            result.append(", ");
        }
        result.append(newLine);
        result.append("}");
        return result.toString();
    }
}
