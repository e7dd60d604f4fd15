package com.jalteren.lib.mapitems.cameras;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.util.GeoUtils;
import com.jalteren.lib.util.ParseUtils;
import com.jalteren.lib.xml.CreateNew;

import org.json.JSONException;
import org.json.JSONObject;

public final class CameraObject extends CreateNew implements Parcelable
{

    /**
     * Element and attribute names matched by the XML hooks; the JSON_ names below are the keys
     * read by parseFromJSONObject.
     */
    private final static String ELEMENT_NAME_CAMERA = "Jalteren.Cameras.Camera";

    private final static String ATTRIBUTE_NAME_ID = "id";

    private final static String ELEMENT_NAME_CAMERA_NAME = "Jalteren.Cameras.Camera.Name";

    private final static String ELEMENT_NAME_CAMERA_COPYRIGHT = "Jalteren.Cameras.Camera.License.CopyrightNotice";

    private final static String ELEMENT_NAME_CAMERA_POINT = "Jalteren.Cameras.Camera.Point";

    private final static String ATTRIBUTE_NAME_LATITUDE = "latitude";

    private final static String ATTRIBUTE_NAME_LONGITUDE = "longitude";

    private final static String ELEMENT_NAME_CAMERA_STATUS = "Jalteren.Cameras.Camera.Status";

    private final static String ATTRIBUTE_NAME_OUTOFORDER = "outOfService";

    private final static String JSON_ID_ATTR = "Id";

    private final static String JSON_NAME_ATTR = "Name";

    private final static String JSON_COPYRIGHT_ATTR = "CopyrightNotice";

    private final static String JSON_LOC_ATTR = "Point";

    private final static String JSON_LAT_ATTR = "Latitude";

    private final static String JSON_LON_ATTR = "Longitude";

    private final static String JSON_LICENSE_ATTR = "License";

    private final static String JSON_STATUS_ATTR = "Status";

    private final static String JSON_OUTOFSERVICE_ATTR = "OutOfService";

    private int id;

    private double latitude;

    private double longitude;

    private String name;

    private String copyright;

    /**
     * Defaults to true, so a camera whose source gives no out-of-service value counts as
     * operating.
     */
    private boolean isOperating = true;

    public CameraObject()
    {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other misreads every later field. The flag travels as a one-element boolean array, so
     * the array read here must have that same length.
     */
    public CameraObject(Parcel in)
    {
        this.id = in.readInt();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.name = in.readString();
        this.copyright = in.readString();

        boolean[] flags = new boolean[1];
        in.readBooleanArray(flags);
        this.isOperating = flags[0];
    }

    public final GeoPoint getLocation()
    {
        // Latitude and longitude are stored in degrees and converted to a GeoPoint on each call.
        return GeoUtils.createGeoPoint(this.latitude, this.longitude);
    }

    public final int getId()
    {
        return this.id;
    }

    public CameraObject setId(int id)
    {
        this.id = id;
        return this;
    }

    public final double getLatitude()
    {
        return this.latitude;
    }

    public final CameraObject setLatitude(double latitude)
    {
        this.latitude = latitude;
        return this;
    }

    public final double getLongitude()
    {
        return this.longitude;
    }

    public final CameraObject setLongitude(double longitude)
    {
        this.longitude = longitude;
        return this;
    }

    public final String getName()
    {
        return this.name;
    }

    public final CameraObject setName(String name)
    {
        this.name = name;
        return this;
    }

    public final String getCopyright()
    {
        return this.copyright;
    }

    public final CameraObject setCopyright(String copyright)
    {
        this.copyright = copyright;
        return this;
    }

    /**
     * isOperating is copied, so the clone reports the same operating state as the source.
     */
    public final CameraObject clone()
    {
        CameraObject cloned;
        cloned = new CameraObject();
        cloned.id = this.id;
        cloned.latitude = this.latitude;
        cloned.longitude = this.longitude;
        cloned.name = this.name;
        cloned.copyright = this.copyright;
        cloned.isOperating = this.isOperating;
        return cloned;
    }

    @Override
    public CreateNew create()
    {
        // Returns a new empty instance rather than a copy of this one.
        return new CameraObject();
    }

    @Override
    public String getXMLTag()
    {
        return ELEMENT_NAME_CAMERA;
    }

    @Override
    public final boolean setValueFromAttribute(String elementName,
                                         String attrName, String value)
    {
        // Returns true for any of the three known elements, even when the attribute is not one it
        // reads, and false only for other elements. Latitude and longitude use Double.parseDouble,
        // which throws NumberFormatException on a malformed value. The id goes through
        // ParseUtils.parseIntSafe with 0 as its second argument.
        if (elementName.equals(ELEMENT_NAME_CAMERA))
        {
            if (attrName.equals(ATTRIBUTE_NAME_ID))
            {
                this.id = ParseUtils.parseIntSafe(value, 0);
            }
        }
        else if (elementName.equals(ELEMENT_NAME_CAMERA_POINT))
        {
            if (attrName.equals(ATTRIBUTE_NAME_LATITUDE))
            {
                this.latitude = Double.parseDouble(value);
            }
            else if (attrName.equals(ATTRIBUTE_NAME_LONGITUDE))
            {
                this.longitude = Double.parseDouble(value);
            }
        }
        else if (elementName.equals(ELEMENT_NAME_CAMERA_STATUS))
        {
            if (attrName.equals(ATTRIBUTE_NAME_OUTOFORDER))
            {
                // Boolean.parseBoolean treats only "true" in any letter case as true, so "true"
                // marks the camera out of service and any other value, such as "no", marks it
                // operating.
                boolean tipVal = Boolean.parseBoolean(value);
                this.isOperating = !tipVal;
            }
        }
        else
        {
            return false;
        }
        return true;
    }

    @Override
    public final boolean setValue(String elementName, String value)
    {
        if (elementName.equals(ELEMENT_NAME_CAMERA_NAME))
        {
            this.name = value;
        }
        else if (elementName.equals(ELEMENT_NAME_CAMERA_COPYRIGHT))
        {
            this.copyright = value;
        }
        else
        {
            return false;
        }
        return true;
    }

    public boolean isOperating()
    {
        return isOperating;
    }

    public void setOperating(boolean isOperating)
    {
        this.isOperating = isOperating;
    }

    /* (non-Javadoc)
      * @see android.os.Parcelable#describeContents()
      */
    @Override
    public int describeContents()
    {
        // Returns 0, so no special content flags are reported.
        return 0;
    }

    /* (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(id);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(name);
        dest.writeString(copyright);
        boolean[] flagArray = new boolean[1];
        flagArray[0] = isOperating;
        dest.writeBooleanArray(flagArray);
    }

    /**
     * Required by Parcelable; rebuilds objects through the Parcel constructor.
     */
    public static final Parcelable.Creator<CameraObject> CREATOR =
    new Parcelable.Creator<CameraObject>()
    {
        public CameraObject createFromParcel(Parcel in)
        {
            return new CameraObject(in);
        }

        public CameraObject[] newArray(int size)
        {
            return new CameraObject[size];
        }
    };

    /**
     * Parse a single JSON Camera object to a {@link CameraObject}.
     *
     * @param cameraObject The raw JSON object.
     * @return The new object.
     */
    public static CameraObject parseFromJSONObject(JSONObject cameraObject)
    {
        // A null record returns null without logging.
        CameraObject cObj = null;
        if (cameraObject != null)
        {
            try
            {
                cObj = new CameraObject();
                // org.json getters throw JSONException when a key is missing or has the wrong
                // type, so Id, Name, Status, License and Point are all required. If any one is
                // missing, the method logs and returns null; for example, a record with no License
                // object yields null even when the other fields are present.
                cObj.id = cameraObject.getInt(JSON_ID_ATTR);
                cObj.name = cameraObject.getString(JSON_NAME_ATTR);

                JSONObject status = cameraObject.getJSONObject(JSON_STATUS_ATTR);
                if (status != null)
                {
                    // OutOfService true gives isOperating false.
                    cObj.isOperating = !status.getBoolean(JSON_OUTOFSERVICE_ATTR);
                }
                JSONObject license = cameraObject.getJSONObject(JSON_LICENSE_ATTR);
                if (license != null)
                {
                    cObj.copyright = license.getString(JSON_COPYRIGHT_ATTR);
                }

                JSONObject geoPoint = cameraObject.getJSONObject(JSON_LOC_ATTR);
                if (geoPoint != null)
                {
                    cObj.latitude = geoPoint.getDouble(JSON_LAT_ATTR);
                    cObj.longitude = geoPoint.getDouble(JSON_LON_ATTR);
                }
            }
            catch (JSONException e)
            {
                JalterenDebug.LogE("JSON exception parsing CameraObject", e);
                cObj = null; // cannot consume partial results.  This camera is invalid
            }
        }
        return cObj;
    }
}
