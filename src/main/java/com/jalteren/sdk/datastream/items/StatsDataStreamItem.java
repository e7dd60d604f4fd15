/*
 * Carries one cell statistics snapshot, a CellStats holding values under short string codes, along
 * two paths. addPayload copies each code into the outgoing JSON, filling absent ones with -1, an
 * empty string or false. It adds the four cell identity codes only when getCellIdentity finds all
 * of them. writeToParcel and the Parcel constructor form a pair: the event type ordinal and the
 * date go first, then every code in a fixed order, with a boolean flag before the optional cell
 * identity block. Any change to the order on one side must be mirrored on the other.
 */
package com.jalteren.sdk.datastream.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.jalteren.sdk.datastream.DataStreamItem;
import com.jalteren.sdk.telephony.CellStats;
import com.jalteren.sdk.mobilestats.StatsEvent;
import com.jalteren.sdk.utils.ParcelableUtils;
import com.jalteren.sdk.utils.Tuples;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class StatsDataStreamItem extends DataStreamItem<CellStats> {

    public StatsDataStreamItem(CellStats cellStats) {
        super(1, cellStats);
    }

    @Override
    public void addPayload(JsonObject payload) {
        // The map is cast to HashMap, so getPayloadValues must return a HashMap or this line
        // throws ClassCastException. Each cast below likewise needs the stored value, when
        // present, to have exactly that boxed type.
        HashMap<String, Object> statsMap = (HashMap<String, Object>) data.getPayloadValues();
        payload.addProperty("tg", statsMap.get("tg") == null ? "" : (String) statsMap.get("tg"));
        // For numeric codes the conditional unboxes the cast value, so a missing Double code such
        // as lat becomes -1.0 and a missing Integer code becomes -1.
        payload.addProperty("lat", statsMap.get("lat") == null ? -1 : (Double) statsMap.get("lat"));
        payload.addProperty("lon", statsMap.get("lon") == null ? -1 : (Double) statsMap.get("lon"));
        payload.addProperty("ha", statsMap.get("ha") == null ? -1 : (Float) statsMap.get("ha"));
        payload.addProperty("alt", statsMap.get("alt") == null ? -1 : (Double) statsMap.get("alt"));
        payload.addProperty("sp", statsMap.get("sp") == null ? -1 : (Float) statsMap.get("sp"));
        payload.addProperty("ber", statsMap.get("ber") == null ? -1 : (Float) statsMap.get("ber"));
        // These codes go through String.valueOf instead of a cast, so whatever type they hold is
        // written as its text form; an absent value still becomes the empty string.
        payload.addProperty("cr", statsMap.get("cr") == null ? "" : String.valueOf(statsMap.get("cr")));
        payload.addProperty("nns", statsMap.get("nns") == null ? "" : String.valueOf(statsMap.get("nns")));
        payload.addProperty("nnsc", statsMap.get("nnsc") == null ? "" : String.valueOf(statsMap.get("nnsc")));
        payload.addProperty("ncr", statsMap.get("ncr") == null ? "" : String.valueOf(statsMap.get("ncr")));
        payload.addProperty("ncrc", statsMap.get("ncrc") == null ? "" : String.valueOf(statsMap.get("ncrc")));
        payload.addProperty("nt", statsMap.get("nt") == null ? "" : (String) statsMap.get("nt"));
        payload.addProperty("dcp", statsMap.get("dcp") == null ? -1 : (Integer) statsMap.get("dcp"));
        payload.addProperty("tz", statsMap.get("tz") == null ? "" : (String) statsMap.get("tz"));
        payload.addProperty("dws", statsMap.get("dws") == null ? -1 : (Integer) statsMap.get("dws"));
        payload.addProperty("ups", statsMap.get("ups") == null ? -1 : (Integer) statsMap.get("ups"));
        payload.addProperty("tc", statsMap.get("tc") == null ? "" : (String) statsMap.get("tc"));
        payload.addProperty("ns", statsMap.get("ns") == null ? "" : (String) statsMap.get("ns"));
        payload.addProperty("ps", statsMap.get("ps") == null ? -1 : (Integer) statsMap.get("ps"));
        // A missing rm becomes false rather than a -1 sentinel, since the property is a boolean.
        payload.addProperty("rm", statsMap.get("rm") == null ? false : (Boolean) statsMap.get("rm"));
        payload.addProperty("asu", statsMap.get("asu") == null ? -1 : (Integer) statsMap.get("asu"));
        payload.addProperty("ss", statsMap.get("ss") == null ? -1 : (Integer) statsMap.get("ss"));

        // The four identity codes are added together or not at all; unlike the other codes, they
        // get no default when absent.
        Tuples.Quadruple<Integer, Integer, Integer, Integer> result = getCellIdentity(statsMap);
        if (result != null) {
            payload.addProperty("mcc", result.item1);
            payload.addProperty("mnc", result.item2);
            payload.addProperty("cid", result.item3);
            payload.addProperty("lac", result.item4);
        }

        payload.addProperty("lvl", statsMap.get("lvl") == null ? -1 : (Integer) statsMap.get("lvl"));
        payload.addProperty("dbm", statsMap.get("dbm") == null ? -1 : (Integer) statsMap.get("dbm"));
        payload.addProperty("cqi", statsMap.get("cqi") == null ? -1 : (Integer) statsMap.get("cqi"));
        payload.addProperty("rssnr", statsMap.get("rssnr") == null ? -1 : (Integer) statsMap.get("rssnr"));
        payload.addProperty("rsrq", statsMap.get("rsrq") == null ? -1 : (Integer) statsMap.get("rsrq"));
        payload.addProperty("rsrp", statsMap.get("rsrp") == null ? -1 : (Integer) statsMap.get("rsrp"));
        payload.addProperty("efcn", statsMap.get("efcn") == null ? -1 : (Integer) statsMap.get("efcn"));
        payload.addProperty("lta", statsMap.get("lta") == null ? -1 : (Integer) statsMap.get("lta"));
        payload.addProperty("pci", statsMap.get("pci") == null ? -1 : (Integer) statsMap.get("pci"));

        payload.addProperty("act", statsMap.get("act") == null ? -1 : (Integer) statsMap.get("act"));
        payload.addProperty("stl", statsMap.get("stl") == null ? -1 : (Integer) statsMap.get("stl"));
        // la is stored as a Long, so an Integer under this key would fail the cast.
        payload.addProperty("la", statsMap.get("la") == null ? -1 : (Long) statsMap.get("la"));
        payload.addProperty("va", statsMap.get("va") == null ? -1 : (Float) statsMap.get("va"));
    }

    // Returns the cell identity only when all four values are present
    public final Tuples.Quadruple<Integer, Integer, Integer, Integer> getCellIdentity(Map<String, Object> statsMap) {
        // Stays null if any one of the four lookups misses; for example, with mcc, mnc and cid
        // present but lac absent, the result is null.
        Tuples.Quadruple<Integer, Integer, Integer, Integer> result = null;

        Integer mcc = (Integer) statsMap.get("mcc");
        Integer mnc = (Integer) statsMap.get("mnc");
        Integer cid = (Integer) statsMap.get("cid");
        Integer lac = (Integer) statsMap.get("lac");

        if (mcc != null && mnc != null && cid != null && lac != null) {
            result = Tuples.create(mcc, mnc, cid, lac);
        }

        return result;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // The event type travels as its enum ordinal, so reordering StatsEventType would make the
        // constructor rebuild a different type. The date follows as its Date.getTime count and is
        // rebuilt with new Date.
        parcel.writeInt(data.getEvent().getType().ordinal());
        parcel.writeLong(data.getDate().getTime());

        // Parcel writing reads from getParcelValues, while addPayload reads from getPayloadValues.
        Map<String, Object> statsMap = data.getParcelValues();

        ParcelableUtils.writeString(parcel, (String) statsMap.get("cr"));
        ParcelableUtils.writeString(parcel, (String) statsMap.get("nns"));
        ParcelableUtils.writeString(parcel, (String) statsMap.get("nnsc"));
        ParcelableUtils.writeString(parcel, (String) statsMap.get("tc"));
        ParcelableUtils.writeInteger(parcel, (Integer) statsMap.get("ps"));
        ParcelableUtils.writeString(parcel, (String) statsMap.get("tz"));

        // These primitive writes unbox directly, so lat, lon, ha, alt, sp and ber must be present
        // in the map with exactly these types, or the write throws.
        parcel.writeDouble((Double) statsMap.get("lat"));
        parcel.writeDouble((Double) statsMap.get("lon"));
        parcel.writeFloat((Float) statsMap.get("ha"));
        parcel.writeDouble((Double) statsMap.get("alt"));
        parcel.writeFloat((Float) statsMap.get("sp"));
        parcel.writeFloat((Float) statsMap.get("ber"));
        ParcelableUtils.writeString(parcel, (String) statsMap.get("ncr"));
        ParcelableUtils.writeString(parcel, (String) statsMap.get("ncrc"));
        ParcelableUtils.writeString(parcel, (String) statsMap.get("ns"));
        ParcelableUtils.writeString(parcel, (String) statsMap.get("nt"));
        // Same precondition for the int codes: each must be a present Integer, or unboxing throws
        // NullPointerException or the cast fails.
        parcel.writeInt((Integer) statsMap.get("dcp"));
        parcel.writeInt((Integer) statsMap.get("ss"));
        parcel.writeInt((Integer) statsMap.get("asu"));

        ParcelableUtils.writeBoolean(parcel, (Boolean) statsMap.get("rm"));

        Tuples.Quadruple<Integer, Integer, Integer, Integer> result = getCellIdentity(statsMap);
        // The flag precedes the identity block so the constructor knows whether four ints follow;
        // without it, the reader could not tell those ints from lvl and the codes after it.
        ParcelableUtils.writeBoolean(parcel, result != null);

        if (result != null) {
            parcel.writeInt(result.item1);
            parcel.writeInt(result.item2);
            parcel.writeInt(result.item3);
            parcel.writeInt(result.item4);
        }

        // dws and ups are written after the signal codes here, not where addPayload places them,
        // and the constructor reads them back at this same spot.
        parcel.writeInt((Integer) statsMap.get("lvl"));
        parcel.writeInt((Integer) statsMap.get("dbm"));
        parcel.writeInt((Integer) statsMap.get("cqi"));
        parcel.writeInt((Integer) statsMap.get("rssnr"));
        parcel.writeInt((Integer) statsMap.get("rsrq"));
        parcel.writeInt((Integer) statsMap.get("rsrp"));
        parcel.writeInt((Integer) statsMap.get("efcn"));
        parcel.writeInt((Integer) statsMap.get("lta"));
        parcel.writeInt((Integer) statsMap.get("pci"));
        parcel.writeInt((Integer) statsMap.get("dws"));
        parcel.writeInt((Integer) statsMap.get("ups"));

        parcel.writeInt((Integer) statsMap.get("act"));
        parcel.writeInt((Integer) statsMap.get("stl"));
        // la goes out as a long and must be read back with readLong to keep every later read
        // aligned.
        parcel.writeLong((Long) statsMap.get("la"));
        parcel.writeFloat((Float) statsMap.get("va"));
    }

    @SuppressWarnings("rawtypes")
    public final static Parcelable.Creator<StatsDataStreamItem> CREATOR = new Parcelable.Creator() {
        public Object createFromParcel(Parcel source) {
            return new StatsDataStreamItem(source);
        }

        public Object[] newArray(int size) {
            return new StatsDataStreamItem[size];
        }
    };

    public StatsDataStreamItem(Parcel parcel) {
        super(parcel);
        // Indexing values() with the stored ordinal throws ArrayIndexOutOfBoundsException if the
        // ordinal is past the enum's current size.
        StatsEvent.StatsEventType eventType = StatsEvent.StatsEventType.values()[parcel.readInt()];
        long timestamp = parcel.readLong();

        Date time = new Date(timestamp);
        // A fresh CellStats is built from only the event and the date, and every code below is put
        // back under the key it was written from.
        CellStats cellStats = new CellStats(new StatsEvent(eventType), time);

        // data is assigned before the puts so that they fill this item's CellStats.
        data = cellStats;

        data.put("cr", ParcelableUtils.readString(parcel));
        data.put("nns", ParcelableUtils.readString(parcel));
        data.put("nnsc", ParcelableUtils.readString(parcel));
        data.put("tc", ParcelableUtils.readString(parcel));
        data.put("ps", ParcelableUtils.readInteger(parcel));
        data.put("tz", ParcelableUtils.readString(parcel));
        data.put("lat", parcel.readDouble());
        data.put("lon", parcel.readDouble());
        data.put("ha", parcel.readFloat());
        data.put("alt", parcel.readDouble());
        data.put("sp", parcel.readFloat());
        data.put("ber", parcel.readFloat());
        data.put("ncr", ParcelableUtils.readString(parcel));
        data.put("ncrc", ParcelableUtils.readString(parcel));
        data.put("ns", ParcelableUtils.readString(parcel));
        data.put("nt", ParcelableUtils.readString(parcel));

        // These three ints are read in the same order, dcp, ss, asu, that writeToParcel wrote
        // them.
        data.put("dcp", parcel.readInt());
        data.put("ss", parcel.readInt());
        data.put("asu", parcel.readInt());

        data.put("rm", ParcelableUtils.readBoolean(parcel));

        // The identity keys are put only when the flag is true, so an item written without them
        // comes back without them, and getCellIdentity on it again returns null.
        if (ParcelableUtils.readBoolean(parcel)) {
            data.put("mcc", parcel.readInt());
            data.put("mnc", parcel.readInt());
            data.put("cid", parcel.readInt());
            data.put("lac", parcel.readInt());
        }

        data.put("lvl", parcel.readInt());
        data.put("dbm", parcel.readInt());
        data.put("cqi", parcel.readInt());
        data.put("rssnr", parcel.readInt());
        data.put("rsrq", parcel.readInt());
        data.put("rsrp", parcel.readInt());
        data.put("efcn", parcel.readInt());
        data.put("lta", parcel.readInt());
        data.put("pci", parcel.readInt());
        data.put("dws", parcel.readInt());
        data.put("ups", parcel.readInt());

        data.put("act", parcel.readInt());
        data.put("stl", parcel.readInt());
        // The last two reads mirror the final writeLong and writeFloat; a mismatch in width here
        // would shift every read that follows in the parcel.
        data.put("la", parcel.readLong());
        data.put("va", parcel.readFloat());
    }
}
