/*
 * Holds one saved location in the form sent in headunit responses, copied from a SavedLocation.
 * NissanLocationsResponse passes the current list size as order before adding, so items are
 * numbered 0, 1, 2 in input order.
 */
package com.jalteren.autolink.nissan;

import com.jalteren.sdk.model.SavedLocation;
import com.jalteren.sdk.utils.ValueConverter;

/**
 * Nissan locations response item.
 */
final class NissanLocationsResponseItem {

	 private Long id;
	 private String name;
	 private String address;
	 private Integer type, order;
	 private Double latitude, longitude;
	
	 public NissanLocationsResponseItem() { }
	 
	 public NissanLocationsResponseItem(SavedLocation r, int order) {
		 
		 // The SavedLocation id is parsed to a Long with ValueConverter.tryParseLong rather than
		 // copied.
		 this.id = ValueConverter.tryParseLong(r.getId());
		 this.name = r.getName();
		 this.address = r.getAddress();
		 this.type = r.getType().getValue();
		 this.latitude = r.getGeoPoint().getLatitude();
		 this.longitude = r.getGeoPoint().getLongitude();
		 this.order = order;
	 }
	 
	 public final Long getId() {
		 
		 return id;
	 }
	 
	 public final String getName() {
		 
		 return name;
	 }
	 
	 public final String getAddress() {
		 
		 return address;
	 }
	 
	 public final Integer getType() {
		 
		 return type;
	 }
	 
	 public final Double getLatitude() {
		 
		 return latitude;
	 }
	 
	 public final Double getLongitude() {
		 
		 return longitude;
	 }
	 
	 public final Integer getOrder() {
		 
		 return order;
	 }
	 
}
