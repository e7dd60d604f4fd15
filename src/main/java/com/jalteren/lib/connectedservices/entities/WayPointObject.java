package com.jalteren.lib.connectedservices.entities;

import com.jalteren.lib.xml.NamedFields;

/**
 * WayPointObject: is a sub-object of an entity from a connected service. It
 * provides for a parsed representation of a way point
 * 
 */
public class WayPointObject extends NamedFields
{
	private String id;
	private String name;
	private double latitude;
	private double longitude;

	/**
	 * Set values based on XML attributes. This is the way that we store
	 * information about the items in the WayPoint object.
	 */
	@Override
	public boolean setValueFromAttribute(String name, String attrname, String attrval)
	{
		// The element name is ignored, and attributes are matched by their name alone.
		boolean handled = false;

		if (attrname.equals("id"))
		{
			handled = true;
			id = attrval;
		}
		else if (attrname.equals("point"))
		{
			handled = true;
			// A point is "lat,lon". Any other number of parts leaves the coordinates unchanged and
			// reports false, and a part that is not a number throws NumberFormatException.
			String[] sPoint = attrval.split(",");
			if (sPoint.length == 2)
			{
				latitude = Double.parseDouble(sPoint[0]);
				longitude = Double.parseDouble(sPoint[1]);
			}
			else
				handled = false;
		}
		else if (attrname.equals("name"))
		{
			handled = true;
			this.name = attrval;
		}

		return handled;
	}

	public String getId()
	{
		return this.id;
	}

	public double getLatitude()
	{
		return this.latitude;
	}

	public double getLongitude()
	{
		return this.longitude;
	}

}
