/*
 * Turns stat entries into upload maps. Each map holds top-level fields copied from its first
 * entry, plus a "data" list with one comma-separated line per entry, whose columns follow
 * dataFields. Callers append entries to a map one at a time. An entry whose line would bring the
 * Gson-serialized map to 40960 bytes is rolled back, and false is returned so the caller can start
 * a new map. All lookup tables are built once in the static block.
 */
package com.jalteren.sdk.stats.adapter;

import com.google.gson.Gson;
import com.jalteren.sdk.stats.StatEntry;
import com.jalteren.sdk.utils.JalterenDateUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class UploadableStatAdapter {

    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String OEM = "oem";
    private static final String MODEL = "model";
    private static final String VER = "ver";
    private static final String TIMESTAMP = "timestamp";
    private static final String DATA = "data";
    /**
     * The key is the output key and the value is the parameter name it is read from, for example
     * "oem" reads "deviceVendor". LinkedHashMap keeps the insertion order.
     */
    private static final Map<String, String> topLevelFieldsMap = new LinkedHashMap<>();
    static final DataConverter timeConverter;
    static final DataConverter carrierNameConverter;
    static final DataConverter latLonConverter;
    static final DataConverter locationAccuracyConverter;
    /**
     * List order is column order in every data line.
     */
    static final List<DataField> dataFields;
    static final Map<String, Integer> carrierNameMap;

    /**
     * A payload is accepted only while it stays strictly below this many JSON bytes.
     */
    private static final long MAX_PAYLOAD_BYTES = 40960; // 40KB

    static {

        topLevelFieldsMap.put(TIMESTAMP, "timestamp");
        topLevelFieldsMap.put(LATITUDE, LATITUDE);
        topLevelFieldsMap.put(LONGITUDE, LONGITUDE);
        topLevelFieldsMap.put(OEM, "deviceVendor");
        topLevelFieldsMap.put(MODEL, "deviceModel");
        topLevelFieldsMap.put(VER, "platformVersion");

        // Parses the date string into epoch seconds. A ParseException yields null, which leaves
        // the column empty.
        timeConverter = new DataConverter<String, Integer>() {
            @Override
            public Integer convert(String data) {
                Integer result = null;
                try {
                    Date date = JalterenDateUtils.getDateFromString(data);
                    result = (int) TimeUnit.MILLISECONDS.toSeconds(date.getTime());
                } catch (ParseException ignored) {}
                return result;
            }
        };

        // The map is read at call time, so it being filled later in this block is fine. Known
        // names become codes, for example "Verizon Wireless" gives 3, and unknown names pass
        // through unchanged.
        carrierNameConverter = new DataConverter<String, Object>() {
            @Override
            public Object convert(String data) {
                Object result = carrierNameMap.get(data);
                if (result == null) {
                    result = data;
                }
                return result;
            }
        };

        // Scales degrees to integer microdegrees, for example 37.774929 gives 37774929.
        latLonConverter = new DataConverter<Number, Integer>() {
            @Override
            public Integer convert(Number data) {
                return (int)Math.round(data.doubleValue() * 1e6);
            }
        };

        // Rounds to the nearest whole number, for example 12.6 gives 13.
        locationAccuracyConverter = new DataConverter<Number, Integer>() {
            @Override
            public Integer convert(Number data) {
                return Math.round(data.floatValue());
            }
        };

        dataFields = new LinkedList<>();

        // add data fields in the order they appear in the data property
        dataFields.add(new DataField("timestamp", timeConverter));
        dataFields.add(new DataField("trigger"));
        dataFields.add(new DataField("latitude", latLonConverter));
        dataFields.add(new DataField("longitude", latLonConverter));
        dataFields.add(new DataField("accuracy", locationAccuracyConverter));
        dataFields.add(new DataField("operatorName", carrierNameConverter));
        dataFields.add(new DataField("networkCarrierName", carrierNameConverter));
        dataFields.add(new DataField("networkType"));
        dataFields.add(new DataField("timezone"));
        dataFields.add(new DataField("downloadSpeed"));
        dataFields.add(new DataField("uploadSpeed"));
        dataFields.add(new DataField("tacCode"));
        dataFields.add(new DataField("operatorName", carrierNameConverter));
        dataFields.add(new DataField("operatorCode"));
        dataFields.add(new DataField("cellGsmMCC"));
        dataFields.add(new DataField("cellGsmMNC"));
        dataFields.add(new DataField("cellGsmCID"));
        dataFields.add(new DataField("cellGsmLAC"));
        dataFields.add(new DataField("networkState"));
        dataFields.add(new DataField("phoneState"));
        dataFields.add(new DataField("roaming"));
        dataFields.add(new DataField("signalAsu"));
        dataFields.add(new DataField("signalStrength"));

        // "Verizon" and "Verizon Wireless" share code 3.
        carrierNameMap = new HashMap<>();
        carrierNameMap.put("AT&T", 0);
        carrierNameMap.put("Sprint", 1);
        carrierNameMap.put("T-Mobile", 2);
        carrierNameMap.put("Verizon", 3);
        carrierNameMap.put("Verizon Wireless", 3);
    }

    /**
     * Constructs the uploadable stat entry: the top-level fields (timestamp, latitude,
     * longitude, oem, model, ver) taken from the stat entry, plus a "data" list holding
     * one comma-separated line per stat entry.
     * @param entry - the stat entry
     * @return The constructed uploadable stat entry object
     */
    public static Map<String, Object> createUploadableEntry(StatEntry entry) {
        // A HashMap, so key order in the serialized JSON is not fixed.
        Map<String, Object> uploadableEntry = new HashMap<>();
        Map<String, Object> entryParams = entry.getParameters();
        for (Map.Entry<String, String> field : topLevelFieldsMap.entrySet()) {
            String mapValue = field.getValue();
            // A parameter missing from the entry is stored under its key as null.
            if (mapValue != null) {
                uploadableEntry.put(field.getKey(), entryParams.get(mapValue));
            }
        }

        // add data property
        addUploadableStatEntry(uploadableEntry, entryParams);

        // The add's result is not checked here. If the first line alone reaches the limit, it is
        // rolled back and the map is returned with an empty data list.
        return uploadableEntry;
    }

    public static boolean addUploadableStatEntry(Map<String, Object> uploadableEntry, StatEntry entry) {
        return addUploadableStatEntry(uploadableEntry, entry.getParameters());
    }

    protected static boolean addUploadableStatEntry(Map<String, Object> uploadableEntry, Map<String, Object> entry) {
        // Assumes any existing data value is the LinkedList created below.
        LinkedList<String> dataList = (LinkedList<String>)uploadableEntry.get(DATA);
        if (dataList == null) {
            dataList = new LinkedList<>();
            uploadableEntry.put(DATA, dataList);
        }

        // The line is added before the size check, so the measured payload includes it.
        String dataValue = buildDataProperty(entry);
        dataList.add(dataValue);

        // check data payload size
        boolean valid = isUploadableStatEntryPayloadValid(uploadableEntry);
        if (!valid) {
            // Removes only the line just added, leaving earlier lines intact.
            dataList.removeLast();
        }

        return valid;
    }

    private static boolean isUploadableStatEntryPayloadValid(Map<String, Object> uploadableEntry) {
        // Serializes the whole map on every call, so each add costs more as lines accumulate.
        // getBytes uses the platform default charset.
        final Gson gson = new Gson();
        String jsonString = gson.toJson(uploadableEntry);
        int payloadSize = jsonString.getBytes().length;
        return payloadSize < MAX_PAYLOAD_BYTES;
    }

    protected static String buildDataProperty(Map<String, Object> entry) {
        StringBuilder stringBuilder = new StringBuilder();
        Object value;
        // Builds 23 columns. A map holding only trigger "x" yields ",x" followed by 21 commas once
        // the trailing comma is cut.
        for (DataField dataField: dataFields) {

            if (dataField != null) {
                // A missing parameter gives null and so an empty column.
                value = entry.get(dataField.name);
            } else {
                value = null;
            }

            // Converters run only on non-null values.
            if (value != null && dataField.dataConverter != null) {
                value = dataField.dataConverter.convert(value);
            }

            if (value != null) {
                stringBuilder.append(value);
            }
            // The comma is appended even for empty columns, so each value stays at a fixed
            // position.
            stringBuilder.append(",");
        }

        // remove last ","
        return stringBuilder.substring(0, stringBuilder.lastIndexOf(","));
    }
}
