/*
 * Stores one fuel product of a station as parsed strings: its type, raw type name, price and
 * update date. getLocalizedProductName turns the type into a display label through a static table
 * that maps each type to a string resource.
 */
package com.jalteren.lib.mapitems.gasstations;

import android.content.Context;
import android.text.TextUtils;

import com.jalteren.lib.R;

import java.util.Hashtable;

public final class GasStationProduct {
	private GasStationProductType productType;
	/**
	 * Starts empty, so the emptiness check in getLocalizedProductName works when no raw name was
	 * set.
	 */
	private String productString = "";
	private String productPrice;
	private String productUpdateDate;
	
	private static Hashtable<GasStationProductType, Integer> lookupTable;
	
	public GasStationProduct()
	{
		
	}
	
	static {
		// Unknown has no entry, so it never takes the table path below.
		lookupTable = new Hashtable<GasStationProductType, Integer>();
		lookupTable.put(GasStationProductType.Diesel, R.string.map_gas_station_product_diesel);
		lookupTable.put(GasStationProductType.Regular, R.string.map_gas_station_product_regular);
		lookupTable.put(GasStationProductType.MidGrade, R.string.map_gas_station_product_midgrade);
		lookupTable.put(GasStationProductType.Premium, R.string.map_gas_station_product_premium);
		lookupTable.put(GasStationProductType.E85, R.string.map_gas_station_product_e85);
		lookupTable.put(GasStationProductType.LPG, R.string.map_gas_station_product_lpg);
		lookupTable.put(GasStationProductType.SU, R.string.map_gas_station_product_su);
		lookupTable.put(GasStationProductType.U, R.string.map_gas_station_product_u);
		lookupTable.put(GasStationProductType.UD, R.string.map_gas_station_product_ud);		
	}

	public final GasStationProductType getProductType() {
		return productType;
	}

	public final void setProductType(GasStationProductType productType) {
		this.productType = productType;
	}
	
	public final void setRawProductName(String name) {
		productString = name;
	}
	
	public final String getRawProductName() {
		return productString;
	}

	public final String getPrice() {
		return productPrice;
	}

	public final void setPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public final String getUpdateDate() {
		return productUpdateDate;
	}

	public final void setUpdateDate(String productUpdateDate) {
		this.productUpdateDate = productUpdateDate;
	}
	
	@Override
	public final String toString() {
		return "GasStationProduct - {Type: " + productType.toString() + ", Price: " + productPrice + ", Update Date: " + productUpdateDate +"}";
	}

	public String getLocalizedProductName(Context ctx) {
		// Starts from the generic unknown label. Unknown with raw name "Foo" gives "Foo", Unknown
		// with an empty raw name keeps the generic label, and a type in the table gives its
		// resource string.
		String result = ctx.getResources().getString(R.string.map_gas_station_product_unknown);
		GasStationProductType type = getProductType();
		if( type == GasStationProductType.Unknown && !TextUtils.isEmpty(getRawProductName())) {
			result = getRawProductName(); 
		}
		else {
			if(lookupTable.containsKey(type)) {
				result = ctx.getResources().getString(lookupTable.get(type));
			}
		}
		return result;
	}
}
