/*
 * Holds one travel-time alternative for a route: departure, minutes, delay, speed and closure
 * flags parsed from XML attributes, plus a quality rating derived later from an uncongested time.
 * Instances sort by travel minutes and pass through an Android Parcel, where the constructor must
 * read fields in exactly the order writeToParcel writes them. create returns a fresh instance and
 * getXMLTag names the tag this class parses.
 */
package com.jalteren.lib.connectedservices.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.lib.xml.CreateNew;

public class TravelTimeObject extends CreateNew implements Comparable<TravelTimeObject>, Parcelable
{
	private String departureTime = "";
	/**
	 * Stays -1 until setDepartureTimeInMs or a parcel sets it, because the attribute parser never
	 * fills it.
	 */
	private long departureTimeInMs = -1;
	private int travelTimeMinutes = 0;
	private int abnormalityMinutes = 0;
	private float averageSpeed = 0;
	private boolean routeHasClosures = false;
	private boolean routeRestricted = false;
	/**
	 * Null until determineRouteQualityFromUncongestedMinutes runs or a parcel supplies it.
	 */
	private RouteEntity.RouteQuality routeQuality;
	
	public TravelTimeObject()
	{}
	
	/**
	 * Mirrors writeToParcel field by field. Booleans travel as ints, and the quality travels as
	 * its enum name or null, so a name unknown to RouteQuality throws IllegalArgumentException.
	 */
	public TravelTimeObject(Parcel in)
	{
		departureTime = in.readString();
		travelTimeMinutes = in.readInt();
		abnormalityMinutes = in.readInt();
		averageSpeed = in.readFloat();
		departureTimeInMs = in.readLong();
		routeHasClosures = in.readInt() != 0;
		routeRestricted = in.readInt() != 0;
		String quality = in.readString();
		routeQuality = (quality == null) ? null : RouteEntity.RouteQuality.valueOf(quality);
	}
	
	public RouteEntity.RouteQuality getRouteQuality() {
		return routeQuality;
	}

	public String getDepartureTime()
	{
		return departureTime;
	}
	
	public void setDepartureTime(String mDepartureTime) {
		this.departureTime = mDepartureTime;
	}

	public int getTravelTimeMinutes()
	{
		return travelTimeMinutes;
	}
	
	public int getmAbnormalityMinutes() {
		return abnormalityMinutes;
	}

	public float getmAverageSpeed() {
		return averageSpeed;
	}

	@Override
	public boolean setValueFromAttribute(String name, String attrname, String attrval)
	{
		// Returns false only for an unknown attribute under the travel-time tag. For any other
		// element name it changes nothing and returns true.
		if (name.equals("Jalteren.Trip.Route.TravelTimes.TravelTime"))
		{
			if (attrname.equals("departureTime"))
				setDepartureTime(attrval);
			else if (attrname.equals("travelTimeMinutes"))
				travelTimeMinutes = Integer.parseInt(attrval);
			else if (attrname.equals("abnormalityMinutes"))
				abnormalityMinutes = Integer.parseInt(attrval);
			else if (attrname.equals("averageSpeed"))
				averageSpeed = Float.parseFloat(attrval);
			else if (attrname.equals("routeHasClosures"))
				routeHasClosures = Boolean.parseBoolean(attrval);
			else if (attrname.equals("routeRestricted"))
				routeRestricted = Boolean.parseBoolean(attrval);
			else
				return false;
		}
		
		return true;
	}

	public static final Parcelable.Creator<TravelTimeObject> CREATOR = new Parcelable.Creator<TravelTimeObject>()
	{
		public TravelTimeObject createFromParcel(Parcel in)
		{
			return new TravelTimeObject(in);
		}

		public TravelTimeObject[] newArray(int size)
		{
			return new TravelTimeObject[size];
		}
	};

	public CreateNew create() {
		return new TravelTimeObject();
	}
	
	public String getXMLTag()
	{
		return "Jalteren.Trip.Route.TravelTimes.TravelTime";
	}
	
	/**
	 * Compare the travel time to another travel time object
	 * @param value
	 * @return 0 if both are equal, -1 if this one is smaller, otherwise 1.
	 */
	public int compareTo(TravelTimeObject value)
	{
		// Compares travelTimeMinutes only, so 30 against 45 gives -1 and equal minutes give 0
		// whatever the other fields hold.
		if (this.travelTimeMinutes < value.getTravelTimeMinutes())
			return -1;
		return (this.travelTimeMinutes == value.getTravelTimeMinutes())? 0: 1;
	}
	
	/**
	 * Determine the route quality from the uncongested travel time
	 * @param uncongestedMinutes
	 */
	public void determineRouteQualityFromUncongestedMinutes(int uncongestedMinutes)
	{
		// A closure or restriction sets Closed regardless of the timings.
		if ((routeHasClosures) || (routeRestricted))
		{
			routeQuality = RouteEntity.RouteQuality.Closed;
			return;
		}

		//
		// if uncongestedMinutes is zero or travelTimeMinutes is zero then set as FreeFlow
		if((uncongestedMinutes == 0) || (getTravelTimeMinutes() == 0)){
			routeQuality = RouteEntity.RouteQuality.FreeFlow;
		} else {
			// The percentage above uncongested time is computed here. For example, 50 travel
			// minutes against 40 uncongested gives 100*(1.25-1)=25, which is Moderate. Times at or
			// below uncongested give zero or a negative value and so FreeFlow.
			double qualityMetric = 100 * (((double)getTravelTimeMinutes() / (double)uncongestedMinutes) - 1);
			if (qualityMetric < 25)
				routeQuality = RouteEntity.RouteQuality.FreeFlow;
			else if (qualityMetric < 50)
				routeQuality = RouteEntity.RouteQuality.Moderate;
			else if (qualityMetric < 75)
				routeQuality = RouteEntity.RouteQuality.Heavy;
			else
				routeQuality = RouteEntity.RouteQuality.StopAndGo;
		}
	}

	@Override
	public int describeContents() {
		// Zero means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(departureTime);
		dest.writeInt(travelTimeMinutes);
		dest.writeInt(abnormalityMinutes);
		dest.writeFloat(averageSpeed);
		dest.writeLong(departureTimeInMs);
		dest.writeInt(routeHasClosures ? 1 : 0);
		dest.writeInt(routeRestricted ? 1 : 0);
		// A null quality is written as a null string so the parcel constructor can restore null.
		dest.writeString(routeQuality == null ? null : routeQuality.name());
	}

	public long getDepartureTimeInMs() {
		return departureTimeInMs;
	}

	public void setDepartureTimeInMs(long departureTimeInMs) {
		this.departureTimeInMs = departureTimeInMs;
	}
}
