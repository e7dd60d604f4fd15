package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.utils.ParcelableUtils;

/**
 * A camera with its license, status and location.
 * */
public class Camera implements Parcelable {

    /**
     * Gson fills each field from the JSON key in its SerializedName. The keys differ in case ("id"
     * vs "Name", "View"), so they must stay exactly as written.
     */
    @SerializedName("id")
    public long cameraId;

    @SerializedName("Name")
    public String cameraName;

    @SerializedName("View")
    public String cameraView;

    @SerializedName("License")
    public License license;

    @SerializedName("Status")
    public Status status;

    @SerializedName("Point")
    public GeoPoint geoPoint;

    /**
     * Creates a Camera instance
     */
    public Camera() {
    }

    /**
     * Returns instance equality
     *
     * @param o
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // This checks for the exact class rather than using instanceof, so a subclass instance
        // never equals a Camera and equals stays symmetric.
        if (o == null || Camera.class != o.getClass()) {
            return false;
        }

        Camera camera = (Camera)o;

        // Each reference field is compared null-safely: two nulls count as equal, but a null
        // against a value does not. This must cover the same fields as hashCode.
        return cameraId == camera.cameraId &&
               !(cameraName != null ? !cameraName.equals(camera.cameraName) : camera.cameraName != null) &&
               !(cameraView != null ? !cameraView.equals(camera.cameraView) : camera.cameraView != null) &&
               !(license != null ? !license.equals(camera.license) : camera.license != null) &&
               !(status != null ? !status.equals(camera.status) : camera.status != null) &&
               !(geoPoint != null ? !geoPoint.equals(camera.geoPoint) : camera.geoPoint != null);

    }

    /**
     * Returns instance hash code
     *
     * @return int - Hash code
     */
    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XORing its high and low halves. For example, id
        // 4294967297 (0x100000001) XOR 1 gives 0x100000000, whose low 32 bits are 0.
        int result = (int)(cameraId ^ (cameraId >>> 32));
        // Null fields add 0. The field order and the factor 31 both shape the result, so
        // reordering these lines changes every hash.
        result = 31 * result + (cameraName != null ? cameraName.hashCode() : 0);
        result = 31 * result + (cameraView != null ? cameraView.hashCode() : 0);
        result = 31 * result + (license != null ? license.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (geoPoint != null ? geoPoint.hashCode() : 0);
        return result;
    }

    /**
     * Returns a string representation of the object.
     * @return - String
     */
    @Override
    public String toString() {
        // String fields are quoted, and a null field prints as the text null.
        return Camera.class.getSimpleName() + "= {" +
                "id=" + this.cameraId +
                ", name='" + this.cameraName + '\'' +
                ", view='" + this.cameraView + '\'' +
                ", license=" + this.license +
                ", status=" + this.status +
                ", geoPoint=" + this.geoPoint +
                '}';
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public long getId() {
        return cameraId;
    }

    public String getName() {
        return cameraName;
    }

    public License getLicense() {
        return license;
    }

    /**
     * The camera's service status.
     */
    public static final class Status implements Parcelable{
        /**
         * Gson fills these from the "outOfService" and "updateFreq" keys.
         */
        @SerializedName("outOfService")
        public boolean outOfService;

        @SerializedName("updateFreq")
        public long updateFrequency;

        /**
         * Creates a status instance
         */
        public Status() {
        }

        /**
         * Returns instance equality
         *
         * @param o
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // Status is final, so this getClass() check behaves the same as an exact class match.
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Status status = (Status)o;

            return outOfService == status.outOfService && updateFrequency == status.updateFrequency;

        }

        /**
         * Returns instance hash code
         *
         * @return int - Hash code
         */
        @Override
        public int hashCode() {
            // true contributes 1 and false contributes 0, then the long is folded the same way as
            // in Camera.hashCode.
            int result = (outOfService ? 1 : 0);
            result = 31 * result + (int)(updateFrequency ^ (updateFrequency >>> 32));
            return result;
        }

        /**
         * Returns a string representation of the object.
         * @return - String
         */
        @Override
        public String toString() {
            return Status.class.getSimpleName() + " = {" +
                    "outOfService=" + outOfService +
                    ", updateFrequency=" + updateFrequency +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The parcel carries no field names, so this write order must match the read order in
            // Status(Parcel).
            ParcelableUtils.writeBoolean(dest, this.outOfService);
            dest.writeLong(this.updateFrequency);
        }


        public Status(final Parcel in) {

            // Reads in the same order and with the same helper as writeToParcel.
            this.outOfService = ParcelableUtils.readBoolean(in);

            this.updateFrequency = in.readLong();

        }

        /**
         * Android looks up this public static CREATOR field to rebuild a Status from a parcel, so
         * renaming or removing it breaks unparcelling.
         */
        public static final Parcelable.Creator<Status> CREATOR = new Parcelable.Creator<Status>() {
            /**
             * Create a new instance of the {@link Parcelable} class, instantiating it from the given
             * Parcel whose data had previously been written by {@link Parcelable#writeToParcel
             * Parcelable.writeToParcel()}.
             *
             * @param in The Parcel to read the object's data from.
             * @return A new instance of the {@link Parcelable} class.
             */
            @Override
            public Status createFromParcel(final Parcel in) {

                return new Status(in);

            }

            /**
             * Create a new array of the {@link Parcelable} class.
             *
             * @param size Size of the array.
             * @return An array of the {@link Parcelable} class, with every entry initialized to null.
             */
            @Override
            public Status[] newArray(final int size) {
                return new Status[size];
            }
        };
    }


    /**
     * The camera's license terms.
     */
    public static final class License implements Parcelable{

        @SerializedName("useWhileDriving")
        public boolean useWhileDriving;

        @SerializedName("feeToEndUserProhibited")
        public boolean feeToEndUserProhibited;

        @SerializedName("sublicenseProhibited")
        public boolean sublicenseProhibited;

        @SerializedName("regionId")
        public String regionId;

        @SerializedName("CopyrightNotice")
        public String copyrightNotice;

        /**
         * Creates a license instance
         */
        public License() {
        }

        /**
         * Returns instance equality
         *
         * @param o
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            License license = (License)o;

            // The three flags are compared directly, and the two strings null-safely. This must
            // cover the same fields as hashCode.
            return useWhileDriving == license.useWhileDriving &&
                   feeToEndUserProhibited == license.feeToEndUserProhibited &&
                   sublicenseProhibited == license.sublicenseProhibited &&
                   !(regionId != null ? !regionId.equals(license.regionId) : license.regionId != null) &&
                   !(copyrightNotice != null ? !copyrightNotice.equals(license.copyrightNotice) : license.copyrightNotice != null);

        }

        /**
         * Returns instance hash code
         *
         * @return int - Hash code
         */
        @Override
        public int hashCode() {
            int result = (useWhileDriving ? 1 : 0);
            result = 31 * result + (feeToEndUserProhibited ? 1 : 0);
            result = 31 * result + (sublicenseProhibited ? 1 : 0);
            result = 31 * result + (regionId != null ? regionId.hashCode() : 0);
            result = 31 * result + (copyrightNotice != null ? copyrightNotice.hashCode() : 0);
            return result;
        }

        /**
         * Returns a string representation of the object.
         * @return - String
         */
        @Override
        public String toString() {
            return License.class.getSimpleName() +"= {" +
                    "useWhileDriving=" + useWhileDriving +
                    ", feeToEndUserProhibited=" + feeToEndUserProhibited +
                    ", sublicenseProhibited=" + sublicenseProhibited +
                    ", regionId='" + regionId + '\'' +
                    ", copyrightNotice='" + copyrightNotice + '\'' +
                    '}';
        }

        /**
         * Returns the copyright notice
         */
        public String getCopyrightNotice() {
            return copyrightNotice;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes three booleans and then two strings. License(Parcel) must read them back in
            // exactly this order. writeString also accepts null.
            ParcelableUtils.writeBoolean(dest, this.useWhileDriving);
            ParcelableUtils.writeBoolean(dest, this.feeToEndUserProhibited);
            ParcelableUtils.writeBoolean(dest, this.sublicenseProhibited);
            dest.writeString(this.regionId);
            dest.writeString(this.copyrightNotice);
        }


        public License(final Parcel in) {

            this.useWhileDriving = ParcelableUtils.readBoolean(in);

            this.feeToEndUserProhibited = ParcelableUtils.readBoolean(in);

            this.sublicenseProhibited = ParcelableUtils.readBoolean(in);

            this.regionId = in.readString();

            this.copyrightNotice = in.readString();

        }

        public static final Parcelable.Creator<License> CREATOR = new Parcelable.Creator<License>() {
            /**
             * Create a new instance of the {@link Parcelable} class, instantiating it from the given
             * Parcel whose data had previously been written by {@link Parcelable#writeToParcel
             * Parcelable.writeToParcel()}.
             *
             * @param in The Parcel to read the object's data from.
             * @return A new instance of the {@link Parcelable} class.
             */
            @Override
            public License createFromParcel(final Parcel in) {

                return new License(in);

            }

            /**
             * Create a new array of the {@link Parcelable} class.
             *
             * @param size Size of the array.
             * @return An array of the {@link Parcelable} class, with every entry initialized to null.
             */
            @Override
            public License[] newArray(final int size) {
                return new License[size];
            }
        };
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation.
     *
     * @return a bitmask indicating the set of special object types marshaled by the Parcelable.
     */
    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or {@link
     *              Parcelable#PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order is id, name, view, license, status, point. Camera(Parcel) must read in
        // this same order.
        dest.writeLong(this.cameraId);
        dest.writeString(this.cameraName);
        dest.writeString(this.cameraView);
        // writeParcelable records the class name ahead of the data and writes a null member as a
        // null marker, so a missing license, status or point comes back as null.
        dest.writeParcelable(this.license, flags);
        dest.writeParcelable(this.status, flags);
        dest.writeParcelable(this.geoPoint, flags);
    }

    public Camera(final Parcel in) {
        this.cameraId = in.readLong();
        this.cameraName = in.readString();
        this.cameraView = in.readString();
        // Each member is read with its own class's loader so that the class name recorded by
        // writeParcelable can be resolved.
        this.license = in.readParcelable(License.class.getClassLoader());
        this.status = in.readParcelable(Status.class.getClassLoader());
        this.geoPoint = in.readParcelable(GeoPoint.class.getClassLoader());
    }

    /**
     * Android looks up this public static CREATOR field to rebuild a Camera, including when a
     * Camera is nested in another parcel.
     */
    public static final Parcelable.Creator<Camera> CREATOR = new Parcelable.Creator<Camera>() {
        /**
         * Create a new instance of the {@link Parcelable} class, instantiating it from the given
         * Parcel whose data had previously been written by {@link Parcelable#writeToParcel
         * Parcelable.writeToParcel()}.
         *
         * @param in The Parcel to read the object's data from.
         * @return A new instance of the {@link Parcelable} class.
         */
        @Override
        public Camera createFromParcel(final Parcel in) {

            return new Camera(in);

        }

        /**
         * Create a new array of the {@link Parcelable} class.
         *
         * @param size Size of the array.
         * @return An array of the {@link Parcelable} class, with every entry initialized to null.
         */
        @Override
        public Camera[] newArray(final int size) {
            return new Camera[size];
        }
    };

}
