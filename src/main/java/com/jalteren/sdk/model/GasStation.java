package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.utils.ParcelableUtils;

import java.util.List;

/**
 * A gas station with its brand, location, address and fuel prices.
 */
public class GasStation implements Parcelable {

    public static final Parcelable.Creator<GasStation> CREATOR = new Parcelable.Creator<GasStation>() {
        @Override
        public GasStation createFromParcel(final Parcel source) {
            return new GasStation(source);
        }

        @Override
        public GasStation[] newArray(final int size) {
            return new GasStation[size];
        }
    };

    @SerializedName("id")
    public String id;
    @SerializedName("brand")
    public String brand;
    @SerializedName("location")
    public GeoPoint location;
    @SerializedName("address")
    public Address address;
    @SerializedName("products")
    public List<Product> products;

    public GasStation() {
    }

    public GasStation(final Parcel in) {
        id = ParcelableUtils.readString(in);
        brand = ParcelableUtils.readString(in);
        location = ParcelableUtils.readParcelable(in, GeoPoint.class.getClassLoader());
        address = ParcelableUtils.readParcelable(in, Address.class.getClassLoader());
        products = ParcelableUtils.readTypedListIntoArrayList(in, Product.CREATOR);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The Parcel constructor reads in this order.
        ParcelableUtils.writeString(dest, id);
        ParcelableUtils.writeString(dest, brand);
        ParcelableUtils.writeParcelable(dest, flags, location);
        ParcelableUtils.writeParcelable(dest, flags, address);
        ParcelableUtils.writeTypedList(dest, products);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public String getBrand() {
        return brand;
    }

    public GeoPoint getLocation() {
        return location;
    }

    public Address getAddress() {
        return address;
    }

    public List<Product> getProducts() {
        return products;
    }

    /**
     * Postal address of the station.
     */
    public static final class Address implements Parcelable {

        public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
            @Override
            public Address createFromParcel(final Parcel source) {
                return new Address(source);
            }

            @Override
            public Address[] newArray(final int size) {
                return new Address[size];
            }
        };

        @SerializedName("street")
        public String street;
        @SerializedName("city")
        public String city;
        @SerializedName("state")
        public String state;
        @SerializedName("zipCode")
        public String zipCode;

        public Address() {
        }

        public Address(final Parcel in) {
            street = ParcelableUtils.readString(in);
            city = ParcelableUtils.readString(in);
            state = ParcelableUtils.readString(in);
            zipCode = ParcelableUtils.readString(in);
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            ParcelableUtils.writeString(dest, street);
            ParcelableUtils.writeString(dest, city);
            ParcelableUtils.writeString(dest, state);
            ParcelableUtils.writeString(dest, zipCode);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getStreet() {
            return street;
        }

        public String getCity() {
            return city;
        }

        public String getState() {
            return state;
        }

        public String getZipCode() {
            return zipCode;
        }
    }

    /**
     * A fuel product and its price.
     */
    public static final class Product implements Parcelable {

        public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
            @Override
            public Product createFromParcel(final Parcel source) {
                return new Product(source);
            }

            @Override
            public Product[] newArray(final int size) {
                return new Product[size];
            }
        };

        @SerializedName("type")
        public String type;
        @SerializedName("price")
        public float price;
        @SerializedName("currencyCode")
        public String currencyCode;

        public Product() {
        }

        public Product(final Parcel in) {
            type = ParcelableUtils.readString(in);
            price = in.readFloat();
            currencyCode = ParcelableUtils.readString(in);
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            ParcelableUtils.writeString(dest, type);
            dest.writeFloat(price);
            ParcelableUtils.writeString(dest, currencyCode);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getType() {
            return type;
        }

        public float getPrice() {
            return price;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }
    }
}
