/*
 * Plain mutable holder for a gas station's name, street, city, state, zip code and phone number;
 * callers fill it through the setters and read fields back singly or as one joined address line,
 * with no checks on any value.
 */
package com.jalteren.lib.mapitems.gasstations;

import com.jalteren.lib.util.StringUtils;

/**
 * Holds gas station address info
 * 
 */
public final class GasStationAddress
{
	
	public final String getName()
	{
		return addressName;
	}

	public final void setName(String value)
	{
		addressName = value;
	}
	
	public final String getStreet()
	{
		return addressStreet;
	}

	public final void setStreet(String value)
	{
		addressStreet = value;
	}	
	
	public final String getCity()
	{
		return addressCity;
	}

	public final void setCity(String value)
	{
		addressCity = value;
	}	
	
	public final String getState()
	{
		return addressState;
	}

	public final void setState(String value)
	{
		addressState = value;
	}	
	
	public final String getZipCode()
	{
		return addressZipCode;
	}

	public final void setZipCode(String zipCode)
	{
		addressZipCode = zipCode;
	}

	public final String getPhoneNumber()
	{
		return addressPhoneNumber;
	}

	public final void setPhoneNumber(String value)
	{
		addressPhoneNumber = value;
	}
	
	public final String getAddressLine()
	{
		// Joins the four parts in fixed order with ", " before formatting, so a null part appears
		// as the text null, e.g. street "1 Main St" with city null gives "1 Main St, null, ...".
		final String addrLine = addressStreet + ", " + addressCity + 
								", " + addressState + ", " + addressZipCode;
		
		return StringUtils.beautifyString(addrLine);
	}
	
	@Override 
	public final String toString()
	{
	    // Unlike the address line, this also includes the name and phone number.
	    return "GasStationAddress - {Name: " +  addressName
		+ ", Street: " + addressStreet + ", City: " + addressCity
          + ", State: " + addressState + ", Zip Code: " + addressZipCode
          + ", Phone Number: "+ addressPhoneNumber + "}";
	}	
	
	// Ivars
	private String addressName;
	private String addressStreet;
	private String addressCity;
	private String addressState;
	private String addressZipCode;
	private String addressPhoneNumber;
}
