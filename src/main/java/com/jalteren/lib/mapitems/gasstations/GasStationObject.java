/*
 * Holds one gas station built from XML attributes. setValueFromAttribute is fed one element name
 * and one attribute at a time, and fills the id, brand, coordinates, address and product list.
 * create returns a fresh empty instance and getXMLTag returns the station element name, for use
 * through CreateNew. Product attributes depend on order: a type attribute starts a new product,
 * and later price and updateDate attributes go to the newest product.
 */
package com.jalteren.lib.mapitems.gasstations;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.util.GeoUtils;
import com.jalteren.lib.util.ParseUtils;
import com.jalteren.lib.xml.CreateNew;

public final class GasStationObject extends CreateNew {
	private static final String ELEMENT_NAME_GASSTATION = "Jalteren.GasStations.GasStation";
	private static final String ELEMENT_NAME_ADDRESS = "Jalteren.GasStations.GasStation.Address";
	private static final String ELEMENT_NAME_PRODUCT = "Jalteren.GasStations.GasStation.Products.Product";
	
	private static final String ATTRIBUTE_NAME_ID = "id";
	private static final String ATTRIBUTE_NAME_BRAND = "brand";
	private static final String ATTRIBUTE_NAME_LATITUDE = "latitude";
	private static final String ATTRIBUTE_NAME_LONGITUDE = "longitude";
	private static final String ATTRIBUTE_NAME_NAME = "name";
	private static final String ATTRIBUTE_NAME_STREET = "street";
	private static final String ATTRIBUTE_NAME_CITY = "city";
	private static final String ATTRIBUTE_NAME_STATE = "state";
	private static final String ATTRIBUTE_NAME_ZIPCODE = "zipCode";
	private static final String ATTRIBUTE_NAME_PHONE = "phoneNumber";
	private static final String ATTRIBUTE_NAME_TYPE = "type";
	private static final String ATTRIBUTE_NAME_PRICE = "price";
	private static final String ATTRIBUTE_NAME_UPDATE_DATE = "updateDate";

	private int id;
	private String brand;
	private double latitude;
	private double longitude;
	private GasStationAddress address;
	private GasStationProductCollection products;

	/**
	 * Address and products start empty rather than null, so getters work even if no attribute was
	 * parsed; the popup relies on products().size().
	 */
	public GasStationObject() {
	    address = new GasStationAddress();
	    products = new GasStationProductCollection();
	}

	@Override
	public CreateNew create() {
		return new GasStationObject();
	}

	@Override
	public String getXMLTag() {
		return ELEMENT_NAME_GASSTATION;
	}

	@Override
	public final boolean setValueFromAttribute(String elementName, String attrName, String value) {
		boolean result = false;
		// The station element and its attributes match case-sensitively, while address and product
		// names below ignore case.
		if (elementName.equals(ELEMENT_NAME_GASSTATION)) {
			if (attrName.equals(ATTRIBUTE_NAME_ID)) {
				// parseIntSafe is given 0 as the fallback for an unparsable id.
				id = ParseUtils.parseIntSafe(value, 0);
			}
			else if (attrName.equals(ATTRIBUTE_NAME_BRAND)) {
				brand = value;
			}
			else if (attrName.equals(ATTRIBUTE_NAME_LATITUDE)) {
				// Unlike id, a malformed coordinate is not caught here: Double.parseDouble throws
				// NumberFormatException to the caller.
				latitude = Double.parseDouble(value);
			}
			else if (attrName.equals(ATTRIBUTE_NAME_LONGITUDE)) {
				longitude = Double.parseDouble(value);
			}
		}
		else if (elementName.equalsIgnoreCase(ELEMENT_NAME_ADDRESS)) {
			if (attrName.equalsIgnoreCase(ATTRIBUTE_NAME_NAME)) {
				address.setName(value);
			}
			else if (attrName.equalsIgnoreCase(ATTRIBUTE_NAME_STREET)) {
				address.setStreet(value);
			}
			else if (attrName.equalsIgnoreCase(ATTRIBUTE_NAME_CITY)) {
				address.setCity(value);
			}
			else if (attrName.equalsIgnoreCase(ATTRIBUTE_NAME_STATE)) {
				address.setState(value);
			}
			else if (attrName.equalsIgnoreCase(ATTRIBUTE_NAME_ZIPCODE)) {
				address.setZipCode(value);
			}
			else if (attrName.equalsIgnoreCase(ATTRIBUTE_NAME_PHONE)) {
				address.setPhoneNumber(value);
			}							
		}
		else if (elementName.equalsIgnoreCase(ELEMENT_NAME_PRODUCT)) {
			if (attrName.equalsIgnoreCase(ATTRIBUTE_NAME_TYPE)) {
				// Each type attribute appends a product. For example, type=Diesel, price=3.10,
				// type=Foo gives two products: Diesel with that price, and Foo mapped to Unknown.
				products.add(new GasStationProduct());
				GasStationProductType type;
				try {
					// valueOf needs the exact constant name, so "diesel" becomes Unknown while the
					// raw name is kept for display.
					type = GasStationProductType.valueOf(value);
				} catch (IllegalArgumentException ex) {
					type = GasStationProductType.Unknown;
				}
				products.getLast().setRawProductName(value);
				products.getLast().setProductType(type);
			}
			else if (attrName.equalsIgnoreCase(ATTRIBUTE_NAME_PRICE)) {
				// Requires an earlier type attribute; on an empty collection getLast throws
				// ArrayIndexOutOfBoundsException.
				products.getLast().setPrice(value);
			}
			else if (attrName.equalsIgnoreCase(ATTRIBUTE_NAME_UPDATE_DATE)) {
				products.getLast().setUpdateDate(value);
			}
		}
		else {			
			// Unrecognised elements return false; a recognised element returns true even when no
			// attribute name matched.
			return result;
		}
		return true;
	}

	public final int getId() {
		return id;
	}

	/**
	 * Builds a new point from the stored coordinates on each call; without parsed coordinates both
	 * are 0.0.
	 */
	public final GeoPoint getLocation() {
		return GeoUtils.createGeoPoint(latitude, longitude);
	}

	public final String getBrand() {
		return brand;
	}

	public final GasStationAddress getAddress() {
		return address;
	}

	public final GasStationProductCollection getProducts() {
		return products;
	}
}
