/*
 * Read-only model of a trip whose id, status, voice tag and description come from XML attributes
 * and whose origin, destination and route come from child elements through Simple XML;
 * strict=false lets unknown XML be skipped. The route and travel-time classes carry Gson names.
 * TravelTime turns its date strings into Dates and grades congestion against the route's
 * uncongested minutes.
 */
package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.utils.JalterenDateUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class TripInformation {
	@Attribute
	private int statusId;
	@Attribute
	private long id;
	@Attribute
	private String voiceTag;
	@Attribute
	private String description;

	@Element(name="Origin")
	private TravelPoint origin;
	@Element(name="Destination")
	private TravelPoint destination;
	
	@Element(name="Route")
	private RouteTravelTime route;
	
	public int getStatusId() {
		return statusId;
	}
	
	public long getTripID(){
		return id;
	}
	
	public String getVoiceTag() {
		return voiceTag;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Returns a new GeoPoint on each call, or null when the Origin element was absent.
	 */
	public GeoPoint getOrigin() {
		return (origin != null) ? new GeoPoint(origin.getLatitude(),origin.getLongitude()) : null;
	}

	public GeoPoint getDestination() {
		return (destination != null) ?new GeoPoint(destination.getLatitude(),destination.getLongitude()) : null;
	}

	public RouteTravelTime getRoute() {
		return route;
	}

	public static class RouteTravelTime {

		@SerializedName("Id")
		private long id;
		@SerializedName("TravelTimes")
		private List<TravelTime> travelTimes;
		@SerializedName("UncongestedTravelTimeMinutes")
		private int uncongestedTravelTimeMinutes;

		public long getRouteID(){
			return id;
		}

		public int getUncongestedTravelTime() {
			return uncongestedTravelTimeMinutes;
		}

		public List<TravelTime> getTravelTimes() {
			return travelTimes;
		}

		/**
		 * Calculates and returns the interval in minutes between the first two travel times in the list
		 * @return the interval between travelTimes
		 */
		public int getTravelTimesInterval() {
			// Stays 0 when there are fewer than two entries or either time is missing. For
			// example, departures at 08:00 and 08:15 give 900000 ms / 60000 = 15; integer division
			// truncates, so 90 seconds gives 1, and a second entry earlier than the first gives a
			// negative interval.
			int interval = 0;
			long millisecondsPerMinute = 1000 * 60;

			if (travelTimes != null && travelTimes.size() > 1) {
				//Use the departure time if present, otherwise the arrival time.

				TravelTime start = travelTimes.get(0);
				TravelTime end = travelTimes.get(1);
				// Each getter call parses its string again, so a departure time that will not
				// parse falls back to the arrival time.
				Date startTime = (start.getDepartureTime() == null) ? start.getArrivalTime() : start.getDepartureTime();
				Date endTime = (end.getDepartureTime() == null) ? end.getArrivalTime() : end.getDepartureTime();

				if (startTime != null && endTime != null) {
					long diffMillis = endTime.getTime() - startTime.getTime();
					interval = (int) (diffMillis / millisecondsPerMinute);
				}
			}

			return interval;
		}
	}

	public static class TravelPoint {
		@Attribute
		private double latitude;
		@Attribute
		private double longitude;
		
		public TravelPoint(){
			latitude = 0;
			longitude = 0;
		}
		
		public TravelPoint(double latitude, double longitude){
			this.latitude = latitude;
			this.longitude = longitude;
		}

		public double getLatitude() {
			return latitude;
		}

		public double getLongitude() {
			return longitude;
		}
	}
	
	public static class TravelTime {
		@SerializedName("DepartureTime")
		private String departureTimeStringUtc;
		@SerializedName("ArrivalTime")
		private String arrivalTimeStringUtc;
		@SerializedName("TravelTimeMinutes")
		private int travelTimeMinutes = 0;
		@SerializedName("AbnormalityMinutes")
		private int abnormalityMinutes = 0;
		@SerializedName("AverageSpeed")
		private double averageSpeed;
		@SerializedName("RouteHasClosures")
		private boolean routeHasClosures;
		@SerializedName("RouteRestricted")
		private boolean routeRestricted;
		/**
		 * Starts as UNKNOWN and is computed once by getRouteQuality; after that the cached value
		 * is returned.
		 */
		private RouteQuality routeQuality = RouteQuality.UNKNOWN;

		public Date getDepartureTime(){
			Date returnDate = null;
			try{
				// A ParseException is swallowed, so a string that will not parse gives null.
				returnDate = JalterenDateUtils.getDateFromString(departureTimeStringUtc);
			}catch(ParseException e){
				// return null
			}
			return returnDate;
		}
		
		public Date getArrivalTime(){
			Date returnDate = null;
			try{
				returnDate = JalterenDateUtils.getDateFromString(arrivalTimeStringUtc);
			}catch(ParseException e){
				// return null
			}
			return returnDate;
		}
		
		public int getTravelTime(){
			return travelTimeMinutes;
		}
		
		public int getAbnormailtyMinutes(){
			return abnormalityMinutes;
		}
		
		public double getAverageSpeed(){
			return averageSpeed;
		}
		
		public boolean doesRouteHaveClosures(){
			return routeHasClosures;
		}
		
		public boolean isRouteRestricted(){
			return routeRestricted;
		}
		
		/**
		 * Because the result is cached, later calls ignore their uncongestedTravelTime argument.
		 */
		public RouteQuality getRouteQuality(int uncongestedTravelTime){
			if (routeQuality == RouteQuality.UNKNOWN)
				determineRouteQualityFromUncongestedMinutes(uncongestedTravelTime);
			return routeQuality;
		}
		
		private void determineRouteQualityFromUncongestedMinutes(
				int uncongestedTravelTime) {
			// A closure or restriction outranks any timing, so the route is CLOSED whatever the
			// minutes are.
			if (doesRouteHaveClosures() || isRouteRestricted()) {
				routeQuality = RouteQuality.CLOSED;
				return;
			}
			
			// both values are used in a division, so if either is zero
			// the route quality is free flow
			if (uncongestedTravelTime == 0 || getTravelTime() == 0) {
				routeQuality = RouteQuality.FREE_FLOW;
			} else {
				// For example, travel 30 and uncongested 20 give (1.5 - 1) * 100 = 50, which is
				// not below 50, so the route is HEAVY; 24 against 20 gives 20, so FREE_FLOW. A
				// travel time shorter than uncongested gives a negative value and FREE_FLOW.
				double percentSlowerThanUncongestedTime =
						(((((double) getTravelTime()) / ((double) uncongestedTravelTime)) - 1.0)
						 * 100.0);
				if (percentSlowerThanUncongestedTime < 25.0)
					routeQuality = RouteQuality.FREE_FLOW;
				else if (percentSlowerThanUncongestedTime < 50.0)
					routeQuality = RouteQuality.MODERATE;
				else if (percentSlowerThanUncongestedTime < 75.0)
					routeQuality = RouteQuality.HEAVY;
				else
					routeQuality = RouteQuality.STOP_AND_GO;
			}
		}

		/**
		 * The ids give each quality a number; UNKNOWN (-1) marks a quality not yet computed.
		 */
		public enum RouteQuality {
			STOP_AND_GO(0), HEAVY(1), MODERATE(2), FREE_FLOW(3), CLOSED(255),
			UNKNOWN(-1);

			public int routeQualityId;

			private RouteQuality(int pRouteQualityId) {
				this.routeQualityId = pRouteQualityId;
			}
		}
	}

}
