package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.utils.JalterenDateUtils;

import java.text.ParseException;
import java.util.Date;

/**
 * Traffic quality of the city around a point: an index (100 is free flow), its bucket and text, and
 * the delay it means, as collected at the given time.
 */
public class TrafficQuality {

    @SerializedName("delayTime")
    public float delayTime;

    @SerializedName("value")
    public int value;

    @SerializedName("bucket")
    public int bucket;

    @SerializedName("text")
    public String text;

    @SerializedName("cityName")
    public String cityName;

    @SerializedName("collectionTime")
    public String collectionTimeText;

    public float getDelayTime() {
        return delayTime;
    }

    public int getValue() {
        return value;
    }

    public int getBucket() {
        return bucket;
    }

    public String getText() {
        return text;
    }

    public String getCityName() {
        return cityName;
    }

    /** Null when the server sent no time or one that does not parse. */
    public Date getCollectionTime() {
        try {
            return JalterenDateUtils.getDateFromString(collectionTimeText);
        } catch (ParseException e) {
            return null;
        }
    }
}
