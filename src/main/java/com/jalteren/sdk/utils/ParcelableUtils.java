package com.jalteren.sdk.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Null-safe Parcel helpers. Values that may be null are written after a presence flag (1 = present,
 * 0 = null), so every read must match its write in order and kind.
 */
public final class ParcelableUtils {

    /**
     * Makes the list that {@link #readTypedList} fills.
     */
    public interface IListCreator<T> {
        List<T> createList();
    }

    private ParcelableUtils() {
    }

    private static boolean writePresence(Parcel dest, Object value) {
        dest.writeInt(value != null ? 1 : 0);
        return value != null;
    }

    private static boolean readPresence(Parcel in) {
        return in.readInt() != 0;
    }

    public static void writeString(Parcel dest, String value) {
        if (writePresence(dest, value)) {
            dest.writeString(value);
        }
    }

    public static String readString(Parcel in) {
        return readPresence(in) ? in.readString() : null;
    }

    public static void writeBoolean(Parcel dest, Boolean value) {
        if (writePresence(dest, value)) {
            dest.writeInt(value ? 1 : 0);
        }
    }

    public static Boolean readBoolean(Parcel in) {
        return readPresence(in) ? in.readInt() != 0 : null;
    }

    public static void writeInteger(Parcel dest, Integer value) {
        if (writePresence(dest, value)) {
            dest.writeInt(value);
        }
    }

    public static Integer readInteger(Parcel in) {
        return readPresence(in) ? in.readInt() : null;
    }

    public static void writeFloat(Parcel dest, Float value) {
        if (writePresence(dest, value)) {
            dest.writeFloat(value);
        }
    }

    public static Float readFloat(Parcel in) {
        return readPresence(in) ? in.readFloat() : null;
    }

    public static void writeDate(Parcel dest, Date value) {
        if (writePresence(dest, value)) {
            dest.writeLong(value.getTime());
        }
    }

    public static Date readDate(Parcel in) {
        return readPresence(in) ? new Date(in.readLong()) : null;
    }

    public static void writeDoubleArray(Parcel dest, double[] value) {
        if (writePresence(dest, value)) {
            dest.writeDoubleArray(value);
        }
    }

    public static double[] readDoubleArray(Parcel in) {
        return readPresence(in) ? in.createDoubleArray() : null;
    }

    public static void writeObject(Parcel dest, Object value) {
        if (writePresence(dest, value)) {
            dest.writeValue(value);
        }
    }

    public static Object readObject(Parcel in, ClassLoader loader) {
        return readPresence(in) ? in.readValue(loader) : null;
    }

    public static void writeParcelable(Parcel dest, int flags, Parcelable value) {
        if (writePresence(dest, value)) {
            dest.writeParcelable(value, flags);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Parcelable> T readParcelable(Parcel in, ClassLoader loader) {
        return readPresence(in) ? (T) in.readParcelable(loader) : null;
    }

    public static <T extends Parcelable> void writeParcelableArray(Parcel dest, int flags, T[] value) {
        if (writePresence(dest, value)) {
            dest.writeTypedArray(value, flags);
        }
    }

    public static <T extends Parcelable> T[] readParcelableArray(Parcel in, Parcelable.Creator<T> creator) {
        return readPresence(in) ? in.createTypedArray(creator) : null;
    }

    public static void writeStringList(Parcel dest, List<String> value) {
        if (writePresence(dest, value)) {
            dest.writeStringList(value);
        }
    }

    public static ArrayList<String> readStringList(Parcel in) {
        return readPresence(in) ? in.createStringArrayList() : null;
    }

    public static void writeList(Parcel dest, List<?> value) {
        if (writePresence(dest, value)) {
            dest.writeList(value);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> readListIntoArrayList(Parcel in, ClassLoader loader) {
        if (!readPresence(in)) {
            return null;
        }
        ArrayList<T> list = new ArrayList<T>();
        in.readList(list, loader);
        return list;
    }

    public static <T extends Parcelable> void writeTypedList(Parcel dest, List<T> value) {
        if (writePresence(dest, value)) {
            dest.writeTypedList(value);
        }
    }

    public static <T> ArrayList<T> readTypedListIntoArrayList(Parcel in, Parcelable.Creator<T> creator) {
        return readPresence(in) ? in.createTypedArrayList(creator) : null;
    }

    /**
     * Reads a list written by {@link #writeTypedList} into the list made by {@code listCreator}.
     */
    public static <T> List<T> readTypedList(Parcel in, Parcelable.Creator<T> creator, IListCreator<T> listCreator) {
        if (!readPresence(in)) {
            return null;
        }
        List<T> list = listCreator.createList();
        in.readTypedList(list, creator);
        return list;
    }
}
