/*
 * Static helpers read and write org.json values so that most JSON errors do not reach the caller.
 * Getters return null, an empty string, a sentinel or a default from the caller, and the put
 * methods return false. getRoot walks a semicolon-separated path through nested objects and
 * arrays. getStringValueEx and getJSONArrayObject build on getRoot, and getLeaf supplies the final
 * key. Each remaining method wraps one lookup, put or parse, and logs failures through
 * JalterenDebug or printStackTrace.
 */
package com.jalteren.lib.util;

import com.jalteren.lib.debug.JalterenDebug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONUtils {

    /**
     * Segment delimiter shared by getLeaf and getRoot. String.split reads it as a regex, and ';'
     * matches literally.
     */
    private static String SEPERATOR_VALUE = ";";

    /***
     * Get the specific id of the item in an entity depending on the depth.
     *
     * @param id Concataente of Complete Path ID
     * @return Last Value in the ID
     */
    public static String getLeaf(final String id) {
        String lastLeaf = null;
        // Returns the text after the last ';', so "a;[0];name" gives "name" and an id without ';'
        // comes back whole. split drops trailing empty segments, so "a;b;" gives "b". A null id
        // throws NullPointerException.
        final String[] roots = id.split(SEPERATOR_VALUE);
        if ((roots != null) && (roots.length > 0)) {
            lastLeaf = roots[roots.length - 1];
        }
        return lastLeaf;
    }

    /**
     * Generate a String with the reference to the root object.
     *
     * @param item the object which value should be found.
     * @param id the Id of the item itself.
     * @return the item's value.
     */
    public static String getStringValueEx(final JSONObject item, final String id) {
        String result = null;
        try {
            // getRoot resolves every segment but the last to an object, and the last segment is
            // then read there as a string key. For "user;address;city" that is key "city" inside
            // jsonData.user.address.
            final JSONObject currentRoot = getRoot(item, id);
            final String leaf = getLeaf(id);
            // A missing leaf or an unresolved path gives null. A JSONException from getRoot or
            // getString is swallowed and also gives null.
            if ((currentRoot != null) && currentRoot.has(leaf)) {
                result = currentRoot.getString(leaf);
            }
        } catch (final JSONException e) {

        }
        return result;
    }

    /**
     * Finds the object the same way getRoot does and reads array name from it. getRoot drops the
     * last segment of id, so id "a;b;x" with name "list" reads a.b.list. Returns null when the
     * path or key is missing or a JSONException occurs.
     */
    public static JSONArray getJSONArrayObject(final JSONObject item, final String id,
            final String name) {
        JSONArray result = null;
        try {
            final JSONObject currentRoot = getRoot(item, id);

            if (currentRoot != null) {
                if (currentRoot.has(name)) {
                    result = currentRoot.getJSONArray(name);
                }
            }
        } catch (final JSONException e) {

        }
        return result;
    }

    /**
     * Walks every segment except the last with two cursors: currentRoot, the object reached so
     * far, and array, the array entered most recently. A plain key followed by an [n] segment
     * loads an array. An [n] segment indexes that array. A plain key followed by another plain key
     * descends into a child object. Returns null when such a key is absent. Throws JSONException
     * when an array key is missing or an element has the wrong type.
     */
    public static JSONObject getRoot(final JSONObject jsonData, final String id)
            throws JSONException {
        final String[] roots = id.split(SEPERATOR_VALUE);

        final int max = roots.length;
        JSONObject currentRoot = jsonData;
        JSONArray array = null;

        // The last segment is left to the caller as the leaf, so "a;b;[2];c" takes three steps.
        // First a is entered as an object. Then b is loaded as an array because [2] follows it.
        // Then element 2 becomes currentRoot, which is returned for leaf c.
        for (int iter = 0; iter < max - 1; iter++) {
            if ((currentRoot != null)
                    && !(roots[iter].startsWith("[") && roots[iter].endsWith("]"))
                    && (iter + 1 < roots.length)
                    && (roots[iter + 1].startsWith("[") && roots[iter + 1].endsWith("]"))) {
                array = currentRoot.getJSONArray(roots[iter]);
            } else
                if ((array != null)
                        && (roots[iter].startsWith("[") && roots[iter].endsWith("]"))) {

                    // The brackets are stripped and the rest is parsed as a decimal int. Text that
                    // is not a number throws NumberFormatException, which is not a JSONException.
                    final int arrayIndex = Integer.valueOf(roots[iter].substring(1,
                            roots[iter].length() - 1)).intValue();

                    // Consecutive indexes, as in "m;[1];[0];k", stay inside nested arrays. Only
                    // the last index is read as an object.
                    if ((iter + 1 < roots.length)
                            && (roots[iter + 1].startsWith("[") && roots[iter + 1].endsWith("]"))) {
                        array = array.getJSONArray(arrayIndex);
                    } else {
                        currentRoot = array.getJSONObject(arrayIndex);

                    }
                } else if ((currentRoot != null) && (currentRoot.has(roots[iter]))) {
                    currentRoot = currentRoot.getJSONObject(roots[iter]);

                } else {
                    // Reached, for example, when a plain key is absent or currentRoot is already
                    // null.
                    return null;
                }

        }
        return currentRoot;
    }

    /**
     * Returns the child object under key, or null. A null root is only logged. A missing or
     * non-object value prints its stack trace.
     */
    public static JSONObject getObject(final JSONObject root, final String key) {
        JSONObject object = null;
        if (root == null) {
            JalterenDebug.LogD("Root JSONObject is null");
        } else {
            try {
                object = root.getJSONObject(key);
            } catch (final JSONException jsone) {
                jsone.printStackTrace();
            }
        }
        return object;
    }

    /**
     * Has no null check of its own. A null root raises a NullPointerException, which is caught and
     * logged, so both kinds of failure return null.
     */
    public static JSONArray getArray(final JSONObject root, final String key) {
        JSONArray object = null;
        try {
            object = root.getJSONArray(key);
        } catch (final NullPointerException npe) {
            JalterenDebug.LogE("NullPointerException cached", npe);
        } catch (final JSONException jsone) {
            JalterenDebug.LogE("Error on getting JSON Array", jsone);
        }
        return object;
    }

    /**
     * A missing key gives "" through optString's default. A null object is caught and also gives
     * "".
     */
    public static String getStringValue(final JSONObject object, final String key) {
        String value = "";
        try {
            value = object.optString(key, "");
        } catch (final NullPointerException npe) {
            JalterenDebug.LogError(npe);
        }
        return value;
    }

    /**
     * Uses two sentinels. A missing or non-numeric key gives Integer.MIN_VALUE from optInt, while
     * a null object leaves the initial 0.
     */
    public static int getIntValue(final JSONObject object, final String key) {
        int value = 0;
        try {
            value = object.optInt(key, Integer.MIN_VALUE);
        } catch (final NullPointerException npe) {
            npe.printStackTrace();
        }
        return value;
    }

    /**
     * The caller's default covers both a missing key, through optBoolean, and a null object,
     * because the NullPointerException is caught.
     */
    public static boolean getBooleanValue(final JSONObject object, final String key,
            final boolean defaultValue) {
        boolean value = defaultValue;
        try {
            value = object.optBoolean(key, defaultValue);
        } catch (final NullPointerException npe) {
            npe.printStackTrace();
        }
        return value;
    }

    /**
     * Unlike the two-argument overload, this one uses getString. A missing key throws, is logged,
     * and defValue is returned. A null object returns defValue without logging.
     */
    public static String getStringValue(final JSONObject object, final String key,
            final String defValue) {
        String value = defValue;
        if (object != null) {
            try {
                value = object.getString(key);
            } catch (final JSONException ex) {
                JalterenDebug.LogE("no value for " + key, ex);
            }
        }
        return value;
    }

    /**
     * Returns true only when put completes. A null object or a JSONException from put returns
     * false.
     */
    public static boolean putStringValue(final JSONObject object, final String key,
            final String value) {
        if (object != null) {
            try {
                object.put(key, value);
                return true;
            } catch (final JSONException ex) {
                JalterenDebug.LogE("cannot set value for " + key, ex);
            }
        }
        return false;
    }

    /**
     * Same contract as putStringValue, for a nested object value.
     */
    public static boolean putJSONObject(final JSONObject object, final String key,
            final JSONObject value) {
        if (object != null) {
            try {
                object.put(key, value);
                return true;
            } catch (final JSONException ex) {
                JalterenDebug.LogE("cannot set value for " + key, ex);
            }
        }
        return false;
    }

    /**
     * Same contract as putStringValue, for an array value.
     */
    public static boolean putJSONArray(final JSONObject object, final String key,
            final JSONArray value) {
        if (object != null) {
            try {
                object.put(key, value);
                return true;
            } catch (final JSONException ex) {
                JalterenDebug.LogE("cannot set value for " + key, ex);
            }
        }
        return false;
    }

    /**
     * Returns defValue when object is null or when key is absent or not an object. The latter two
     * cases are logged.
     */
    public final static JSONObject
            getJSONObject(final JSONObject object, final String key,
                    final JSONObject defValue) {
        JSONObject value = defValue;
        if (object != null) {
            try {
                value = object.getJSONObject(key);
            } catch (final JSONException ex) {
                JalterenDebug.LogE("getJSONObject failed - no value for " + key, ex);
            }
        }
        return value;
    }

    /**
     * Index variant. An out-of-range index or a non-object element is logged and falls back to
     * defValue.
     */
    public static JSONObject getJSONObject(final JSONArray object, final int key,
            final JSONObject defValue) {
        JSONObject value = defValue;
        if (object != null) {
            try {
                value = object.getJSONObject(key);
            } catch (final JSONException ex) {
                JalterenDebug.LogE("no element for " + key, ex);
            }
        }
        return value;
    }

    /**
     * An out-of-range index is logged and gives defValue, as does a null array without logging.
     */
    public static String getString(final JSONArray object, final int key,
            final String defValue) {
        String value = defValue;
        if (object != null) {
            try {
                value = object.getString(key);
            } catch (final JSONException ex) {
                JalterenDebug.LogE("no element for " + key, ex);
            }
        }
        return value;
    }

    /**
     * Returns defValue when object is null or when key is absent or not an array. The latter two
     * cases are logged.
     */
    public static JSONArray getJSONArray(final JSONObject object, final String key,
            final JSONArray defValue) {
        JSONArray value = defValue;
        if (object != null) {
            try {
                value = object.getJSONArray(key);
            } catch (final JSONException ex) {
                JalterenDebug.LogE("getJSONArray failed - no value for " + key, ex);
            }
        }
        return value;
    }

    /**
     * Parses data as one JSON object. Null data returns defValue without logging, and malformed
     * text is logged before defValue is returned.
     */
    public static JSONObject getJSONObject(final String data,
            final JSONObject defValue) {
        JSONObject object = defValue;
        if (data != null) {
            try {
                object = new JSONObject(data);
            } catch (final JSONException ex) {
                JalterenDebug.LogE("invalid JSON format", ex);
            }
        }
        return object;
    }

    /**
     * The second parameter is only the fallback, returned for null or malformed list text.
     */
    public static JSONArray getJSONArray(final String list, final JSONArray data) {
        JSONArray object = data;
        if (list != null) {
            try {
                object = new JSONArray(list);
            } catch (final JSONException ex) {
                JalterenDebug.LogE("invalid JSON format", ex);
            }
        }
        return object;
    }

    /**
     * Has no fallback parameter, so malformed text is logged and null is returned.
     */
    public final static JSONObject parseString(final String jsonString) {
        JSONObject root = null;

        try {
            root = new JSONObject(new JSONTokener(jsonString));
        } catch (final JSONException e) {
            JalterenDebug.LogError(e);
        }
        return root;
    }
}
