package com.jalteren.lib.connectedservices.entities;

import com.jalteren.lib.xml.NamedFields;

import java.util.Vector;

/**
 * TripObject: is an entity object from a connected service. It provides for a
 * parsed representation of the possible alternative ways of getting from the
 * origin to the destination.
 * 
 * There are also defined functions to support the inward-outward parsing
 * framework.
 */
public class TripObject extends NamedFields
{
	private String m_id;
	private String m_statusText;
	private WayPointObject m_waypoint;
	private RouteObject m_route;
	private IncidentObject m_incident;
	private Vector<WayPointObject> wayPoints;
	private Vector<RouteObject> m_routeList;
	private Vector<IncidentObject> m_incidentList;

	public TripObject()
	{
		wayPoints = new Vector<WayPointObject>();
		m_routeList = new Vector<RouteObject>();
		m_incidentList = new Vector<IncidentObject>();
	}

	/**
	 * The start element function is overridden to deal with the nested
	 * route, way point and incident objects.
	 */
	public boolean startElement(String name)
	{
		// The exact route tag must be tested before the prefix test, since the route's own tag
		// also starts with "Jalteren.Trip.Route". Nested route tags go to the route opened most
		// recently.
		boolean handled = true;

		if (name.equals("Jalteren.Trip.WayPoints.WayPoint"))
			m_waypoint = new WayPointObject();
		else if (name.equals("Jalteren.Trip.Route"))
			m_route = new RouteObject();
		else if (name.startsWith("Jalteren.Trip.Route"))
			handled = m_route.startElement(name);
		else if (name.equals("Jalteren.Incidents.Incident"))
		{
			// Incident start tags always report false, even though the incident is created or
			// notified here.
			m_incident = new IncidentObject();
			handled = false;
		}
		else if (name.startsWith("Jalteren.Incidents.Incident"))
		{
			m_incident.startElement(name);
			handled = false;
		}
		else
			handled = false;

		return handled;
	}

	/**
	 * The set value function is overridden to deal with the values for
	 * our contained objects.
	 */
	public boolean setValue(String name, String value)
	{
		boolean handled = true;

		// Values go to the route or incident opened most recently, which must exist by then.
		if (name.startsWith("Jalteren.Trip.Route"))
			handled = m_route.setValue(name, value);
		else if (name.startsWith("Jalteren.Incidents.Incident"))
			handled = m_incident.setValue(name, value);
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

		// A whole child is collected on its own end tag, and nested end tags go to the current
		// route or incident. The exact-match tests come first for the same prefix reason as in
		// startElement.
		if (name.equals("Jalteren.Trip.WayPoints.WayPoint"))
			wayPoints.add(m_waypoint);
		else if (name.equals("Jalteren.Trip.Route"))
			m_routeList.add(m_route);
		else if (name.startsWith("Jalteren.Trip.Route"))
			handled = m_route.endElement(name);
		else if (name.equals("Jalteren.Incidents.Incident"))
			m_incidentList.add(m_incident);
		else if (name.startsWith("Jalteren.Incidents.Incident"))
			handled = m_incident.endElement(name);
		else
			handled = false;

		return handled;
	}

	/**
	 * There is a lot of stuff available in the attributes section.
	 */
	@Override
	public boolean setValueFromAttribute(String name, String attrname, String attrval)
	{
		boolean handled = false;

		// Only statusText on the root and id on the trip are kept. Other attributes there report
		// false.
		if (name.equals("Jalteren"))
		{
			if (attrname.equals("statusText"))
			{
				handled = true;
				m_statusText = attrval;
			}
		}
		else if (name.equals("Jalteren.Trip"))
		{
			if (attrname.equals("id"))
			{
				handled = true;
				m_id = attrval;
			}
		}
		else if (name.startsWith("Jalteren.Trip.WayPoints.WayPoint"))
			handled = m_waypoint.setValueFromAttribute(name, attrname, attrval);
		else if (name.startsWith("Jalteren.Trip.Route"))
			handled = m_route.setValueFromAttribute(name, attrname, attrval);
		else if (name.startsWith("Jalteren.Incidents.Incident"))
			handled = m_incident.setValueFromAttribute(name, attrname, attrval);

		return handled;
	}

	public String getId()
	{
		return m_id;
	}

	public Vector<WayPointObject> getWayPoints()
	{
		return wayPoints;
	}

	public int getNumRoutes()
	{
		return m_routeList.size();
	}

	/**
	 * Get the list of incidents contained in the trip
	 */
	public Vector<IncidentObject> getIncidents()
	{
		return m_incidentList;
	}

	public String getStatusText()
	{
		return m_statusText;
	}

	public RouteObject getRoute(int index)
	{
		// An index outside 0 to getNumRoutes()-1 throws ArrayIndexOutOfBoundsException.
		return m_routeList.get(index);
	}
}
