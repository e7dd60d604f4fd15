/*
 * Records a change to a place's alert on the place details screen, under category "places" and
 * event "PlaceDetails". The alert field has three states, which getAlertLabel maps to labels.
 * isEnabled blocks the event until an alert value exists. The Parcel support writes a presence
 * marker so that a null alert survives a round trip.
 */
package com.jalteren.android.app.analytics.events;

import android.os.Parcel;

import com.jalteren.android.app.analytics.AnalyticsEvent;
import com.jalteren.sdk.utils.ParcelableUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceDetailsAnalyticsEvent extends AnalyticsEvent {
    /**
     * A Boolean rather than a boolean, so null can mean "no change yet". null maps to a null
     * label, true to "Set", and false to "Removed".
     */
    public Boolean alert;

    public PlaceDetailsAnalyticsEvent(){
        super("places", "PlaceDetails");
    }

    public PlaceDetailsAnalyticsEvent(Parcel source){
        super(source);
        // The first boolean is a presence marker. A second boolean is read only when writeToParcel
        // wrote one, so the read count matches the write count.
        Boolean notEmpty = ParcelableUtils.readBoolean(source);
        this.alert = notEmpty?ParcelableUtils.readBoolean(source):null;
    }

    @Override
    public boolean isEnabled() {
        // Returns false until setAlert has been called, even if the base enabled flag is true.
        return super.isEnabled() && this.alert != null;
    }

    /**
     * Short text description
     */
    @Override
    public final String toString() {
        String s = super.toString();
        s+=":Alert:"+ this.getAlertLabel();

        return s;
    }

    /**
     * Serializes this Object as JSON.
     *
     * @return json represenation
     */
    @Override
    public final JSONObject toJson() {
        JSONObject json = super.toJson();
        if (json==null){
            return null;
        }

        try{
            // A null label would remove the "Alert" key under org.json put semantics, which only
            // happens when isEnabled is already false.
            json.put("Alert", getAlertLabel());

        }
        catch (JSONException ex){
            return null;
        }

        return json;
    }

    public final String getAlertLabel(){
        return this.alert==null?null:this.alert?"Set":"Removed";
    }

    public void setAlert(boolean alert) {
        this.alert = alert;
    }

    //region Parcelable
    public static final Creator<PlaceDetailsAnalyticsEvent> CREATOR = new Creator<PlaceDetailsAnalyticsEvent>() {
        public PlaceDetailsAnalyticsEvent createFromParcel(Parcel source) {
            return new PlaceDetailsAnalyticsEvent(source);
        }

        public PlaceDetailsAnalyticsEvent[] newArray(int size) {
            return new PlaceDetailsAnalyticsEvent[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);

        // Writes true followed by the value, or a lone false for null. The Parcel constructor
        // relies on this layout.
        if(this.alert!=null){
            ParcelableUtils.writeBoolean(parcel, true);
            ParcelableUtils.writeBoolean(parcel, this.alert);
        }
        else{
            ParcelableUtils.writeBoolean(parcel, false);
        }
    }
    //endregion parcelable
}
