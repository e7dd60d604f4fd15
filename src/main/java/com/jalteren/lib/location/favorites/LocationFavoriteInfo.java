/*
 * Holds one share-ETA favorite as a type plus a recipient string, and converts it to and from the
 * text form "type::recipient". serialize writes the type's string form, the delimiter and the
 * recipient, and the String constructor reads that form back through parse. Two instances are
 * equal when both the type and the recipient match, and hashCode combines the same two fields so
 * it stays consistent with equals.
 */
package com.jalteren.lib.location.favorites;

import android.text.TextUtils;

import com.jalteren.lib.util.Enums;

public class LocationFavoriteInfo {
	
	/**
	 * Separator between the type and the recipient in the serialized text; String.split treats it
	 * as a regular expression, and "::" has no special characters.
	 */
	private static final String Delimeter = "::";
	
	private Enums.ETAFavoriteType type;
	private String receipientInfo;
	
	/**
	 * Either field may be null; serialize then returns "" for a null recipient.
	 */
	public LocationFavoriteInfo (Enums.ETAFavoriteType type, String receipientInfo){
		this.type = type;
		this.receipientInfo = receipientInfo;
	}
	
	/**
	 * Fields stay null when the text does not hold both parts; see parse.
	 */
	public LocationFavoriteInfo (String serializedInfo){
		parse(serializedInfo);
	}
	
	public LocationFavoriteInfo(){
		
	}
	
	public Enums.ETAFavoriteType getType() {
		return type;
	}
	public void setType(Enums.ETAFavoriteType type) {
		this.type = type;
	}
	public String getReceipientInfo() {
		return receipientInfo;
	}
	public void setReceipientInfo(String receipientInfo) {
		this.receipientInfo = receipientInfo;
	}
	
	/**
	 * An empty or null recipient yields "" whatever the type, so an empty text round-trips to a
	 * favorite with both fields null.
	 */
	public String serialize(){
		if (TextUtils.isEmpty(receipientInfo))
			return "";
		return this.type + Delimeter + receipientInfo;
	}
	
	/**
	 * The phone type followed by the delimiter with no recipient; parsing this text leaves both
	 * fields null.
	 */
	public static String getEmptySerialize(){
		return Enums.ETAFavoriteType.Phone + Delimeter;
	}
	
	private void parse(String serializedInfo){
		String[] favInfo = serializedInfo.split(Delimeter);
		if (favInfo.length > 1){
			this.type = Enums.ETAFavoriteType.getFromValue(favInfo[0]);
			this.receipientInfo = favInfo[1];
		}
	}
	
	@Override
	public boolean equals(Object o) {
		
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		
		LocationFavoriteInfo locationFavoriteInfo = (LocationFavoriteInfo) o;
		
		if (type == locationFavoriteInfo.type) {
			if (receipientInfo == null){
				return locationFavoriteInfo.receipientInfo == null;
			}
			return  receipientInfo.equals(locationFavoriteInfo.receipientInfo);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		int result = 0;
		// The ordinal and the string hash are summed, so equal type and recipient always give the
		// same value.
		result += (type != null ? type.ordinal() : 0);
		result += (receipientInfo != null ? receipientInfo.hashCode() : 0);
		return result;
	}
}
