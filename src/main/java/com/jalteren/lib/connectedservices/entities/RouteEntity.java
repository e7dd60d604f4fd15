/*
 * Models one traffic route (id, quality, travel times, distance, text, map points, roads and
 * incidents), builds routes from a route XML response and passes them between Android components
 * as a Parcelable. RouteXmlParser is a SAX handler: startElement opens a RouteEntity per Route
 * element and raises flags for Description, Summary/Text, Road/Name and Incident, characters
 * stores text where those flags point, and endElement files finished roads and routes and links
 * incidents. An Incident lacking full properties is kept as a stub on the open route; when a
 * complete incident with the same id arrives later, it is attached to each finished route holding
 * a matching stub. Parceling writes scalar fields, text and points in a fixed order that the
 * Parcel constructor reads back; roads and incidents are not carried. Routes sort by travel time,
 * then distance, then uncongested travel time.
 */
package com.jalteren.lib.connectedservices.entities;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.util.DateUtils;
import com.jalteren.lib.util.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RouteEntity extends CsEntity implements Comparable<RouteEntity>, Parcelable
{
	@SuppressWarnings("unused")
	private static final String TAG = RouteEntity.class.getSimpleName();

	/**
	 * Rebuilds routes through the Parcel constructor, which must read fields in exactly the order
	 * writeToParcel writes them.
	 */
	public static final Creator<RouteEntity> CREATOR = new Creator<RouteEntity>()
	{
		@Override
		public RouteEntity createFromParcel(Parcel in)
		{
			return new RouteEntity(in);
		}

		@Override
		public RouteEntity[] newArray(int size)
		{
			return new RouteEntity[size];
		}
	};

	/**
	 * Quality levels keyed by the numeric routeQuality attribute; behavior is the display text
	 * used by toString. Lookups that find no matching id keep the previous value, which for a new
	 * route is Unknown.
	 */
	public enum RouteQuality
	{
		StopAndGo(0, "Stop & Go"),
		Heavy(1, "Heavy"),
		Moderate(2, "Moderate"),
		FreeFlow(3, "Free flow"),
		Closed(255, "Closed"),
		Unknown(-1, "Unknown");

		public int routeQualityId;
		public String behavior;

		RouteQuality(int pRouteQualityId, String pBehavior)
		{
			this.routeQualityId = pRouteQualityId;
			this.behavior = pBehavior;
		}
	}

	/**
	 * Filled by the parser: roadClass from the Road attribute, roadName from the text of its Name
	 * child.
	 */
	public static class RouteRoad
	{
		public int roadClass;
		public String roadName;
	}

	/**
	 * A numbered map coordinate in microdegrees; its parcel form is three ints: sequence,
	 * latitude, longitude.
	 */
	public static class RoutePoint implements Parcelable
	{
		public static final Creator<RoutePoint> CREATOR = new Creator<RoutePoint>()
		{
			@Override
			public RoutePoint createFromParcel(Parcel in)
			{
				return new RoutePoint(in);
			}

			@Override
			public RoutePoint[] newArray(int size)
			{
				return new RoutePoint[size];
			}
		};

		public final int sequence;
		public final GeoPoint point;

		public RoutePoint(int seq, int latE6, int lonE6)
		{
			this.sequence = seq;
			this.point = new GeoPoint(latE6, lonE6);
		}

		public RoutePoint(Parcel in)
		{
			// Java evaluates arguments left to right, so the three reads match the write order in
			// writeToParcel.
			this(in.readInt(), in.readInt(), in.readInt());
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags)
		{
			out.writeInt(this.sequence);
			out.writeInt(this.point.getLatitudeE6());
			out.writeInt(this.point.getLongitudeE6());
		}
	}

	/**
	 * Creates a new XML parser for building route entities from a route XML response.
	 * 
	 * @return a new route XML parser
	 */
	public static RouteXmlParser getRouteXmlParser()
	{
		return new RouteEntity.RouteXmlParser();
	}

	public static class RouteXmlParser extends EntityXmlParser
	{
		private static final String ELEM_ROUTE = "Route";
		private static final String ATTR_ROUTE_ID = "id";
		private static final String ATTR_ROUTE_QUALITY = "routeQuality";
		private static final String ATTR_ROUTE_TRAVEL_TIME = "travelTimeMinutes";
		private static final String ATTR_ROUTE_UNCONGESTED_TRAVEL_TIME = "uncongestedTravelTimeMinutes";
		private static final String ATTR_ROUTE_DISTANCE = "totalDistance";

		private static final String ELEM_DESCRIPTION = "Description";
		private static final String ELEM_SUMMARY = "Summary";
		private static final String ELEM_TEXT = "Text";

		private static final String ELEM_ROAD = "Road";
		private static final String ATTR_ROAD_CLASS = "roadClass";
		private static final String ELEM_ROAD_NAME = "Name";

		private static final String ELEM_POINT = "Point";
		private static final String ATTR_POINT_SEQUENCE = "sequence";
		private static final String ATTR_POINT_LATITUDE = "latitude";
		private static final String ATTR_POINT_LONGITUDE = "longitude";

		private static final String ELEM_INCIDENT = "Incident";

		/**
		 * Finished routes in document order; mRouteEntity is the route currently open and is null
		 * between Route elements.
		 */
		private ResultArrayList mCsRouteList = new ResultArrayList();
		private RouteEntity mRouteEntity = null;
		
		private RouteRoad routeRoad = null;

		/**
		 * These flags tell characters which element the next text chunk belongs to.
		 */
		boolean mDescParse = false;
		boolean mSummaryParse = false;
		boolean mSummaryTextParse = false;

		boolean mRoadParse = false;
		boolean mRoadNameParse = false;

		/**
		 * Incident being built for the open Incident element; elementName is the innermost open
		 * element and is cleared at every end tag.
		 */
		private IncidentObject incident = null;
		boolean incidentParse = false;
		private String elementName;

		@Override
		public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException
		{
			super.startElement(uri, localName, name, attributes);

			elementName = localName;

			// Route attributes are read only when any are present; then id, routeQuality,
			// travelTimeMinutes, uncongestedTravelTimeMinutes and totalDistance must all be
			// present and numeric, because Integer.parseInt and Float.parseFloat throw on a
			// missing (null) or malformed value.
			if (localName.equals(ELEM_ROUTE))
			{
				// new route -- we need to parse it
				mRouteEntity = new RouteEntity();

				if (attributes.getLength() > 0)
				{
					mRouteEntity.routeId = Integer.parseInt(attributes.getValue(ATTR_ROUTE_ID));
					mRouteEntity.routeQualityId = Integer.parseInt(attributes.getValue(ATTR_ROUTE_QUALITY));

					// Maps the numeric id to the enum, e.g. routeQuality="2" gives Moderate; an
					// unlisted id such as 7 leaves Unknown while routeQualityId keeps 7.
					for (RouteQuality rq: RouteQuality.values())
					{
						if (rq.routeQualityId == mRouteEntity.routeQualityId)
						{
							mRouteEntity.routeQuality = rq;
							break;
						}
					}

					mRouteEntity.travelTime = Integer.parseInt(attributes.getValue(ATTR_ROUTE_TRAVEL_TIME));
					mRouteEntity.travelTimeUncongested = Integer.parseInt(attributes.getValue(ATTR_ROUTE_UNCONGESTED_TRAVEL_TIME));
					mRouteEntity.distance = Float.parseFloat(attributes.getValue(ATTR_ROUTE_DISTANCE));
				}
			} // end of "Route" tag
			else if (localName.equals(ELEM_DESCRIPTION))
			{
				mDescParse = true;
			}
			else if (localName.equals(ELEM_SUMMARY))
			{
				mSummaryParse = true;
			}
			else if (localName.equalsIgnoreCase(ELEM_ROAD))
			{
				mRoadParse = true;
				this.routeRoad = new RouteRoad();

				if (attributes.getLength() > 0)
				{
					this.routeRoad.roadClass = Integer.parseInt(attributes.getValue(ATTR_ROAD_CLASS));
				}
			}
			else if (localName.equalsIgnoreCase(ELEM_ROAD_NAME) && mRoadParse)
			{
				mRoadNameParse = true;
			}
			else if (localName.equals(ELEM_POINT))
			{
				if (attributes.getLength() > 0)
				{
					int sequence = Integer.parseInt(attributes.getValue(ATTR_POINT_SEQUENCE));
					int latE6 = (int) (Double.parseDouble(attributes.getValue(ATTR_POINT_LATITUDE)) * 1e6);
					int lonE6 = (int) (Double.parseDouble(attributes.getValue(ATTR_POINT_LONGITUDE)) * 1e6);
					mRouteEntity.routePoints.add(new RoutePoint(sequence, latE6, lonE6));
				}
			}
			else if (localName.equals(ELEM_TEXT))
			{
				if (mSummaryParse)
				{
					mSummaryParse = false;
					mSummaryTextParse = true;
				}
			}
			else if (localName.equalsIgnoreCase(ELEM_INCIDENT))
			{
				this.incidentParse = true;
				this.incident = new IncidentObject();

				for (int iAttr = 0; iAttr < attributes.getLength(); ++iAttr)
				{
					this.incident.setValueFromAttribute(localName, attributes.getLocalName(iAttr), attributes.getValue(iAttr));
				}
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException
		{
			// The Description and summary flags drop after the first chunk, so if SAX splits the
			// text only the first chunk delivered is stored.
			if (mDescParse)
			{
				mDescParse = false;
				if (mRouteEntity != null) mRouteEntity.description = new String(ch, start, length);
			}
			else if (mSummaryTextParse)
			{
				mSummaryTextParse = false;
				if (mRouteEntity != null) mRouteEntity.summaryText = new String(ch, start, length);
			}
			else if (this.mRoadNameParse && this.routeRoad != null)
			{
				// This flag stays set until the Name element ends, so each chunk overwrites
				// roadName.
				this.routeRoad.roadName = new String(ch, start, length);
			}
			else if (this.incidentParse && this.elementName != null)
			{
				// elementName holds the innermost open element and is cleared at each end tag, so
				// each text value is keyed by its own child tag.
				this.incident.setValue(this.elementName, new String(ch, start, length));
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
		{
			// Clearing elementName keeps whitespace between a child's end and the next start from
			// being recorded under that child.
			elementName = null;

			if (localName.equalsIgnoreCase(ELEM_ROAD_NAME))
			{
				this.mRoadNameParse = false;
			}

			// Closing a Route files it and resets the text flags so they cannot leak into the next
			// route.
			if (localName.equals(ELEM_ROUTE))
			{
				if (mRouteEntity != null)
				{
					this.mCsRouteList.add(mRouteEntity);
					mRouteEntity = null;
					mDescParse = false;
					mSummaryParse = false;
					mSummaryTextParse = false;
				}
			}
			
			// A road is kept only when a route is open; otherwise it is discarded at the next Road
			// start.
			if (localName.equalsIgnoreCase(ELEM_ROAD))
			{
				this.mRoadNameParse = false;
				this.mRoadParse = false;
				
				if (this.routeRoad != null && mRouteEntity != null)
				{
					mRouteEntity.roads.add(this.routeRoad);
					this.routeRoad = null;
				}
			}

			// An incomplete incident becomes a stub on the open route (mRouteEntity must be
			// non-null). A complete one is matched by id against stubs of finished routes only; a
			// route still open at this point is not in mCsRouteList and is not searched.
			if (localName.equalsIgnoreCase(ELEM_INCIDENT))
			{
				if (this.incident != null)
				{
					if (!this.incident.isValid())
					{
						// We received the incident happening, but the incident properties will be later in the XML document, so we hold onto the incident stub for
						// later when to have the route know it's incident objects are. To do this, we have to loop through the routes and re-associate incidents with
						// their appropriate objects.
						mRouteEntity.incidentStubs.add(this.incident);
					}
					else
					{
						// This is where we add incidents to the route those incidents are associated with
						for (CsEntity entity : this.mCsRouteList)
						{
							RouteEntity routeEntity = (RouteEntity)entity;

							for (IncidentObject incidentStub : routeEntity.incidentStubs)
							{
								if (incidentStub.id == this.incident.id)
								{
									routeEntity.incidents.add(this.incident);
									break;
								}
							}
						}
					}
				}

				this.incidentParse = false;
				this.incident = null;
			}

		}

		/**
		 * Returns a text representation of all parsed routes, one per line.
		 */
		@Override
		public String toString()
		{
			StringBuilder sb = new StringBuilder();

			for (CsEntity csRoute : mCsRouteList)
			{
				sb.append('[');
				String s = ((RouteEntity) csRoute).toString();
				sb.append(s);
				sb.append(']');
				sb.append('\n');
			}

			return sb.toString();
		}

		@Override
		public CsEntity getCsEntity()
		{
			// Returns the first parsed route, or null when the response held none.
			return mCsRouteList.isEmpty() ? null : mCsRouteList.get(0);
		}

		@Override
		public ResultArrayList getCsEntityList()
		{
			// Copies the base parser's status onto the list on each call, so the list carries the
			// status current at call time.
			mCsRouteList.csStatusId = this.getCsStatusId();
			mCsRouteList.csStatusText = this.getCsStatusText();
			return mCsRouteList;
		}
	}

	public int routeId;
	int locationId;
	int travelTimeUncongested;
	float distance;
	String description;
	int routeQualityId;
	RouteQuality routeQuality = RouteQuality.Unknown;
	String summaryText;
	int travelTime;
	ArrayList<RoutePoint> routePoints;
	ArrayList<RouteRoad> roads;
	ArrayList<IncidentObject> incidents;
	private ArrayList<IncidentObject> incidentStubs;

	/**
	 * locationId -1 means no location; empty strings and lists let getters and
	 * getRoadNamesWithoutVia work without null checks.
	 */
	public RouteEntity()
	{
		this.locationId = -1;
		this.description = "";
		this.summaryText = "";

		this.routePoints = new ArrayList<RoutePoint>();
		this.roads = new ArrayList<RouteEntity.RouteRoad>();
		this.incidents = new ArrayList<IncidentObject>();
		this.incidentStubs = new ArrayList<IncidentObject>();
	}

	/**
	 * Reads in writeToParcel's order; roads, incidents and stubs stay empty, and the quality enum
	 * is resolved again from its id.
	 */
	public RouteEntity(Parcel in)
	{
		this();
		
		this.routeId = in.readInt();
		this.locationId = in.readInt();
		this.travelTimeUncongested = in.readInt();
		this.distance = in.readFloat();
		this.description = in.readString();
		this.summaryText = in.readString();
		this.routeQualityId = in.readInt();
		
		for (RouteQuality rq: RouteQuality.values())
		{
			if (rq.routeQualityId == this.routeQualityId)
			{
				this.routeQuality = rq;
				break;
			}
		}
		
		in.readList(this.routePoints, RoutePoint.class.getClassLoader());
		this.travelTime = in.readInt();
	}
	
	/**
	 * The new lists hold the same element objects as the source's lists; incident stubs are not
	 * copied.
	 */
	public RouteEntity(RouteEntity routeEntity)
	{
		this();

		this.routeId = routeEntity.routeId;
		this.description = routeEntity.description;
		this.distance = routeEntity.distance;
		this.locationId = routeEntity.locationId;
		this.travelTime = routeEntity.travelTime;
		this.travelTimeUncongested = routeEntity.travelTimeUncongested;
		this.summaryText = routeEntity.summaryText;
		this.routeQualityId = routeEntity.routeQualityId;
		this.routeQuality = routeEntity.routeQuality;

		if (routeEntity.routePoints != null)
		{
			this.routePoints = new ArrayList<RoutePoint>(routeEntity.routePoints);
		}

		if (routeEntity.roads != null)
		{
			this.roads = new ArrayList<RouteEntity.RouteRoad>(routeEntity.roads);
		}

		if (routeEntity.incidents != null)
		{
			this.incidents = new ArrayList<IncidentObject>(routeEntity.incidents);
		}
	}

	public int getRouteId()
	{
		return this.routeId;
	}

	public void setRouteId(int pRouteId)
	{
		this.routeId = pRouteId;
	}
	
	public int getLocationId()
	{
		return locationId;
	}
	
	public void setLocationId(int locationId)
	{
		this.locationId = locationId;
	}
	
	public List<RoutePoint> getRoutePoints()
	{
		return routePoints;
	}
	
	/**
	 * Stores the given list itself, unlike setIncidentsOnRoute, which copies into a new list and
	 * turns null into an empty one.
	 */
	public void setRoutePoints(ArrayList<RoutePoint> points)
	{
		this.routePoints = points;
	}

	public List<IncidentObject> getIncidentsOnRoute()
	{
		return incidents;
	}

	public void setIncidentsOnRoute(List<IncidentObject> incidents)
	{
		this.incidents = new ArrayList<IncidentObject>();
		
		if (incidents != null)
		{
			this.incidents.addAll(incidents);
		}
	}

	public int getTravelTimeUncongested()
	{
		return travelTimeUncongested;
	}

	public void setTravelTimeUncongested(int travelTimeUncongested)
	{
		this.travelTimeUncongested = travelTimeUncongested;
	}

	public void setTravelTime(int travelTime)
	{
		this.travelTime = travelTime;
	}

	/**
	 * An unmatched id keeps the previous routeQuality instead of resetting it to Unknown.
	 */
	public void setRouteQualityId(int qualityId)
	{
		this.routeQualityId = qualityId;
		
		for (RouteQuality rq: RouteQuality.values())
		{
			if (rq.routeQualityId == this.routeQualityId)
			{
				this.routeQuality = rq;
				break;
			}
		}
	}
	
	public void setDistance(float distance)
	{
		this.distance = distance;
	}

	@Override
	public EntityXmlParser getXmlParser()
	{
		return new RouteEntity.RouteXmlParser();
	}
	
	public String getRoadNamesFormatted()
	{
		return summaryText;
	}

	public String getRoadNamesWithoutVia()
	{
		// Removes every case-sensitive occurrence of "Via" from the summary text, wherever it
		// appears.
		return this.summaryText.replace("Via", "");
	}

	public String getArrivalTime(Context context, long currentTimeMS)
	{
		return Utility.getFormattedTimeForDisplay(this.getArrivalTimeMS(currentTimeMS), context);
	}

	/**
	 * A currentTimeMS below 1 means use the system clock; travelTime minutes are scaled by
	 * DateUtils.MINUTE and added.
	 */
	public long getArrivalTimeMS(long currentTimeMS)
	{
		long nowMS = currentTimeMS < 1 ? System.currentTimeMillis() : currentTimeMS;
		return nowMS + (this.travelTime * DateUtils.MINUTE);
	}

	/**
	 * Sets today's hour to 0 and the minute field to travelTime; the lenient Calendar carries
	 * extra minutes into hours, e.g. 135 becomes 02:15, and past 1440 it wraps into the next day.
	 * Seconds and milliseconds keep the current clock values.
	 */
	public String getTravelTimeFormatted()
	{
		Calendar travelTimeCal = Calendar.getInstance(TimeZone.getDefault());
		travelTimeCal.set(Calendar.HOUR_OF_DAY, 0);
		travelTimeCal.set(Calendar.MINUTE, this.travelTime);
		return Utility.dateToTimeString(travelTimeCal.getTimeInMillis(), false);
	}

	public String getTravelTimeFormatted(String format)
	{
		Calendar travelTimeCal = Calendar.getInstance(TimeZone.getDefault());
		travelTimeCal.set(Calendar.HOUR_OF_DAY, 0);
		travelTimeCal.set(Calendar.MINUTE, this.travelTime);
		return Utility.dateToTimeString(travelTimeCal.getTimeInMillis(), format);
	}

	/**
	 * Returns an empty string when hrMinFormat or minFormat is null. DAY_OF_YEAR 0 rolls back to
	 * the last day of the previous year, and the format is picked by size, e.g. 1500 minutes
	 * reaches DateUtils.DAY and uses dHrMinFormat, 90 minutes uses hrMinFormat, 45 uses minFormat.
	 */
	public String getTravelTimeFormatted(String dHrMinFormat, String hrMinFormat, String minFormat)
	{
		String travelTimeStr = "";

		if (hrMinFormat != null && minFormat != null)
		{
			Calendar travelTimeCal = Calendar.getInstance(TimeZone.getDefault());
			travelTimeCal.set(Calendar.DAY_OF_YEAR, 0);
			travelTimeCal.set(Calendar.HOUR_OF_DAY, 0);
			travelTimeCal.set(Calendar.MINUTE, this.travelTime);

			String format = minFormat;
			long travelTimeMsec = this.getTravelTimeMS();

			if (travelTimeMsec >= DateUtils.DAY)
			{
				format = dHrMinFormat;
			}
			else if (travelTimeMsec >= DateUtils.HOUR)
			{
				format = hrMinFormat;
			}

			travelTimeStr = Utility.dateToTimeString(travelTimeCal.getTimeInMillis(), format);
		}
		
		return travelTimeStr;
	}

	public long getTravelTimeMS()
	{
		return this.travelTime * DateUtils.MINUTE;
	}

	/**
	 * Uses Float's default text form, e.g. 12.5 with "km" gives "12.5 km".
	 */
	public String getDistanceWithSuffix(String suffix)
	{
		return distance + " " + suffix;
	}

	public float getDistance()
	{
		return distance;
	}

	public RouteQuality getRouteQuality()
	{
		return this.routeQuality;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append('{').append(RouteEntity.class.getSimpleName()).append(':').append('\n');
		{
			sb.append('\t').append('{').append('\n');
			{
				sb.append('\t').append('\t').append("RouteQuality").append(':').append(' ').append('"').append(this.routeQuality.behavior).append('"').append(',').append('\n');
				sb.append('\t').append('\t').append("TravelTime").append(':').append(' ').append(this.travelTime).append(',').append('\n');
				sb.append('\t').append('\t').append("Distance").append(':').append(' ').append(this.distance).append(',').append('\n');
				sb.append('\t').append('\t').append("SummaryText").append(':').append(' ').append('"').append(this.summaryText).append('"').append(',').append('\n');
				sb.append('\t').append('\t').append("RouteId").append(':').append(' ').append(this.routeId).append('\n');
			}
			sb.append('\t').append('}').append('\n');
		}
		sb.append('}').append('\n');
		return sb.toString();
	}

	@Override
	public int compareTo(RouteEntity r)
	{
		int measure = this.travelTime - r.travelTime;

		if (measure == 0)
		{
			measure = (int)((this.distance*10) - (r.distance*10));

			if (measure == 0)
			{
				measure = this.travelTimeUncongested - r.travelTimeUncongested;
			}
		}

		return measure;
	}

	
	//
	// Parcelable implementation
	//
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(this.routeId);
		out.writeInt(this.locationId);
		out.writeInt(this.travelTimeUncongested);
		out.writeFloat(this.distance);
		out.writeString(this.description);
		out.writeString(this.summaryText);
		out.writeInt(this.routeQualityId);
		out.writeList(this.routePoints);
		out.writeInt(this.travelTime);
	}
}
