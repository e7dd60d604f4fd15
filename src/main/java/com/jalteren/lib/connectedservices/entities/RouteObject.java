/*
 * Builds one route alternative of a trip from parser callbacks keyed by dotted element paths such
 * as Jalteren.Trip.Route.Summary.Road. startElement creates a fresh road, maneuver or travel-time
 * holder. setValue and setValueFromAttribute fill that holder or the route's own fields, and
 * endElement appends the holder to its list, so the calls for a child must arrive between its
 * start and end. Point coordinates are staged in two fields until the point element ends. The
 * getters then expose the lists and attributes, and helpers format the summary road names and the
 * travel time as text.
 */
package com.jalteren.lib.connectedservices.entities;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.util.DateUtils;
import com.jalteren.lib.util.GeoUtils;
import com.jalteren.lib.util.ParseUtils;
import com.jalteren.lib.xml.NamedFields;

import java.util.Vector;

/**
 * RouteObject: is a sub-object of an entity from a connected service. It provides for a
 * parsed representation of the possible alternative of getting from the origin to
 * the destination.
 * 
 */
public class RouteObject extends NamedFields
{
	private String id;
	private String statusId;
	private String description;
	
	/**
	 * Holder for the summary road being parsed. startElement replaces it and endElement appends
	 * it, so it stays null until the first road element starts.
	 */
	private RoadObject m_summaryRoad;
	private Vector<RoadObject> summaryRoads;
	
	private ManeuverObject m_maneuver;
	private Vector<ManeuverObject> maneuvers;
	
	/**
	 * Coordinates of the point being parsed, set from attributes and read when the point element
	 * ends. A point without one of the attributes reuses the previous point's value, or 0.0 for
	 * the first point.
	 */
	private double m_ptLatitude;
	private double m_ptLongitude;
	private Vector<GeoPoint> points;

	private TravelTimeObject m_travelTime;
	private Vector<TravelTimeObject> travelTimes;
	
	/**
	 * Bounding box corners stay null until parsed, and also when the attribute is not a two-part
	 * latitude,longitude string.
	 */
	private GeoPoint corner1;
	private GeoPoint corner2;
	private int uncongestedTravelTimeMinutes;
	private int routeQuality;
	private boolean hasClosures;
	private int travelTimeMinutes;
	private int abnormalityMinutes;
	private double averageSpeed;
	private boolean trafficConsidered;
	private double totalDistance;


	/**
	 * Splits on commas and returns null for null input or for any part count other than two. For
	 * example, "52.1,4.3" gives a point and "52.1" gives null, while a non-numeric part throws
	 * NumberFormatException.
	 */
	private GeoPoint parsePoint(String point)
	{
		  GeoPoint newPoint = null;
		  if (point != null)
		  {
			String[] sCorner = point.split(",");
			if ((sCorner != null) && (sCorner.length == 2))
			{
				double latitude = Double.parseDouble(sCorner[0]);
				double longitude = Double.parseDouble(sCorner[1]);
				newPoint = GeoUtils.createGeoPoint(latitude,longitude);
			}
		  }
		  return newPoint;
	}
	
	public RouteObject()
	{
		summaryRoads = new Vector<RoadObject>();
		maneuvers = new Vector<ManeuverObject>();
		points = new Vector<GeoPoint>();
		travelTimes = new Vector<TravelTimeObject>();
	}

	public String getId() 
	{
		return id;
	}
	
	public String getDescription()
	{
		return description;
	}

	public String getSummaryText()
	{
		return getSummaryText(" ");
	}
	
	/**
	 * Appends every road name followed by the separator, so the text ends with a trailing
	 * separator. Roads A and B with " " give "A B ", and no roads give an empty string.
	 */
	public String getSummaryText(String separator)
	{
		StringBuffer buffer = new StringBuffer(128);
		for (int iRoad = 0; iRoad < summaryRoads.size(); iRoad++)
		{
			String roadName = summaryRoads.get(iRoad).getRoadName();
			buffer.append(roadName);
			buffer.append(separator);
		}
		return buffer.toString();
	}
	
	/**
	 * Return nicely formatted summary text where each road name is separated
	 * by a , and a new line
	 */
	public String getListFormattedSummaryText()
	{
		// The last summary road, if there is one, is read outside the loop at index
		// n-1. Roads A and B give "Via A,\n\tB\n".
		StringBuffer buffer = new StringBuffer(128);
		buffer.append("Via ");
		int n = summaryRoads.size();
		for (int i = 0; i < n - 1; i++)
		{
			String roadName = summaryRoads.get(i).getRoadName();
			buffer.append(roadName+",\n\t");
		}
		if (n > 0)
			buffer.append(summaryRoads.get(n-1).getRoadName()+"\n");
		return buffer.toString();
	}
	
	/**
	 * Integer division and remainder by MINUTES_IN_HOUR split the total, and the hours part is
	 * left out when it is zero.
	 */
	public String getFormattedTravelTime()
	{
		StringBuffer buffer = new StringBuffer(64);
		int hours = travelTimeMinutes / DateUtils.MINUTES_IN_HOUR;
		int mins = travelTimeMinutes % DateUtils.MINUTES_IN_HOUR;
		if (hours > 0)
			buffer.append(hours+" Hours ");
		buffer.append(mins+" Mins ");
		return buffer.toString();
	}
	
	/**
	 * These getters return the internal vectors themselves, so changes made by a caller alter this
	 * route.
	 */
	public Vector<TravelTimeObject> getTravelTimes()
	{
		return travelTimes;
	}

	public Vector<RoadObject> getSummaryRoads() 
	{
		return summaryRoads;
	}

	public Vector<ManeuverObject> getManeuvers() 
	{
		return maneuvers;
	}

	public Vector<GeoPoint> getPoints() 
	{
		return points;
	}

	public GeoPoint getCorner1()
	{
		return corner1;
	}

	public GeoPoint getCorner2()
	{
		return corner2;
	}

	public int getUncongestedTravelTimeMinutes()
	{
		return uncongestedTravelTimeMinutes;
	}

	public int getRouteQuality()
	{
		return routeQuality;
	}

	public boolean hasClosures()
	{
		return hasClosures;
	}

	public int getTravelTimeMinutes()
	{
		return travelTimeMinutes;
	}

	public int getAbnormalityMinutes()
	{
		return abnormalityMinutes;
	}

	public double getAverageSpeed() 
	{
		return averageSpeed;
	}
	
	public boolean getTrafficConsidered() 
	{
		return trafficConsidered;
	}

	public String getStatusId() 
	{
		return statusId;
	}

	public double getTotalDistance()
	{
		return totalDistance;
	}
	
	/**
	 * The start element function is overridden to deal with the nested
	 * roads, maneuvers and travel times.
	 */
	public boolean startElement(String name)
	{
		// Only opens holders and returns false for any other tag, including Points.Point, whose
		// coordinates are staged in fields instead.
		boolean handled = true;
		
		if (name.equals("Jalteren.Trip.Route.Summary.Road"))
			m_summaryRoad = new RoadObject(); 
		else if (name.equals("Jalteren.Trip.Route.Maneuvers.Maneuver"))
			m_maneuver = new ManeuverObject(); 
		else if (name.equals("Jalteren.Trip.Route.TravelTimes.TravelTime"))
			m_travelTime = new TravelTimeObject();
		else		
			handled = false;
		
		return handled;
	}
	
	/**
	 * The set value function is overridden to deal with the values
	 * for our contained objects.
	 */
	public boolean setValue(String name, String value)
	{
		boolean handled = true;

		// Only the description and summary-road text are accepted here, so maneuver and
		// travel-time text is reported as unhandled.
		if (name.equals("Jalteren.Trip.Route.Description"))
			description = value;
		else if (name.startsWith("Jalteren.Trip.Route.Summary.Road"))
			handled = m_summaryRoad.setValue(name, value);
		else
			handled = false;

		return handled;
	}

	/**
	 * The end element function is overridden to collect our contained
	 * objects when their elements end.
	 */
	public boolean endElement(String name)
	{
		boolean handled = true;

		if (name.equals("Jalteren.Trip.Route.Summary.Road"))
			summaryRoads.add(m_summaryRoad);
		else if (name.equals("Jalteren.Trip.Route.Maneuvers.Maneuver"))
			maneuvers.add(m_maneuver);
		else if (name.equals("Jalteren.Trip.Route.Points.Point"))
			points.add(new GeoPoint((int)(m_ptLatitude * 1e6),(int)(m_ptLongitude * 1e6)));
		else if (name.equals("Jalteren.Trip.Route.TravelTimes.TravelTime"))
			travelTimes.add(m_travelTime);
		else
			handled = false;

		return handled;
	}
	
	/**
	 * Set values based on XML attributes.  This function is overridden
	 * so we can do this for our containing entities and route points.
	 */
	@Override
	public boolean setValueFromAttribute(String name, String attrname, String attrval) 
	{
		// Starts false, so unmatched names or attribute names report unhandled. The road and
		// maneuver branches also leave it false after delegating.
		boolean handled = false;
		
		if (name.startsWith("Jalteren.Trip.Route.Summary.Road"))
		{
			m_summaryRoad.setValueFromAttribute(name, attrname, attrval);
		}
		else if (name.startsWith("Jalteren.Trip.Route.Maneuvers.Maneuver"))
		{
			m_maneuver.setValueFromAttribute(name, attrname, attrval);
		}
		else if (name.equals("Jalteren.Trip.Route.BoundingBox"))
		{
			// Both corners are parsed by parsePoint and may be null when the value is malformed.
			if (attrname.equals("Corner1")) {
				corner1 = parsePoint(attrval);
				handled = true;
			} else if(attrname.equals("Corner2")) {
				corner2 = parsePoint(attrval);
				handled = true;
			}
		}
		else if (name.equals("Jalteren.Trip.Route"))
		{
			if (attrname.equals("id"))
			{
				handled = true;
				id = attrval;
			} else if (attrname.equals("hasClosures"))
			{
				handled = true;
				// Boolean.parseBoolean yields false for anything other than "true" in any case and
				// never throws.
				hasClosures = Boolean.parseBoolean(attrval);
			} else if (attrname.equals("travelTimeMinutes"))
			{
				handled = true;
				// Integer.parseInt and Double.parseDouble in these branches throw
				// NumberFormatException on a malformed value.
				travelTimeMinutes = Integer.parseInt(attrval);
			} else if (attrname.equals("abnormalityMinutes"))
			{
				handled = true;
				abnormalityMinutes = Integer.parseInt(attrval);
			} else if (attrname.equals("averageSpeed"))
			{
				handled = true;
				averageSpeed = Double.parseDouble(attrval);
			} else if (attrname.equals("trafficConsidered"))
			{
				handled = true;
				trafficConsidered = Boolean.parseBoolean(attrval);
			} else if (attrname.equals("statusId"))
			{
				handled = true;
				statusId = attrval;
			} 
			else if (attrname.equals("totalDistance"))
			{
				handled = true;
				totalDistance = Double.parseDouble(attrval);
			} else if (attrname.equals("routeQuality"))
			{
				handled = true;
				routeQuality = ParseUtils.parseIntSafe(attrval, 0);
			}
		}
		else if (name.equals("Jalteren.Trip.Route.Points.Point"))
		{
			if (attrname.equals("latitude"))
			{
				handled = true;
				// Stored only here; the GeoPoint is built in endElement once both coordinates have
				// arrived.
				m_ptLatitude = Double.parseDouble(attrval);
			} else if (attrname.equals("longitude"))
			{
				handled = true;
				m_ptLongitude = Double.parseDouble(attrval);
			}
		} 
		else if (name.equals("Jalteren.Trip.Route.TravelTimes.TravelTime"))
		{
			// Requires m_travelTime to have been created by startElement for this travel-time
			// element.
			handled = m_travelTime.setValueFromAttribute(name, attrname, attrval);
		} 
		else if (name.equals("Jalteren.Trip.Route.BoundingBox"))
		{
			if (attrname.equals("Corner1")) {
				corner1 = parsePoint(attrval);
				handled = true;
			} else if(attrname.equals("Corner2")) {
				corner2 = parsePoint(attrval);
				handled = true;
			}
		}

		return handled;
	}
}
