package com.jalteren.sdk.model.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.jalteren.sdk.model.GeoPoint;

import java.io.IOException;

/**
 * Reads and writes a GeoPoint as a GeoJSON-style object whose coordinates list longitude before
 * latitude.
 */
public class GeometryJsonAdapter extends TypeAdapter<GeoPoint> {
	public static final String TOKEN_TYPE 				= "type";
	public static final String TOKEN_COORDINATES 		= "coordinates";
	
	@Override
	public GeoPoint read(JsonReader in) throws IOException {
		GeoPoint loc = null;
		if (in.peek() == JsonToken.NULL) {
	          in.nextNull();
	          return null;
	    }
		
		in.beginObject();
			
		while (in.hasNext()) {
			String tokenName = in.nextName();
			switch (tokenName) {
				case TOKEN_TYPE:
					// Any type value is accepted and discarded.
					in.nextString(); // NO-OP
					break;
				case TOKEN_COORDINATES:
					//TODO: this implementation assumes there's only one pair of coordinates. 
					in.beginArray();
					
					// Accepts both [lon, lat] and [[lon, lat]]; in the nested form only the first
					// pair is read.
					switch (in.peek()) {
						case BEGIN_ARRAY: { // nested pair of coordinates
							in.beginArray();
							double lontitute = in.nextDouble();
							double latitute= in.nextDouble();
							loc = new GeoPoint(latitute, lontitute);
							in.endArray();
							while (in.hasNext()) {
								in.skipValue();
							}
							break;
						}
						case NUMBER: {
								double lontitute = in.nextDouble();
								double latitute= in.nextDouble();
								loc = new GeoPoint(latitute, lontitute);
							break;
						}
						default: // NO-OP
							break;
					}						
					in.endArray();
					break;
				default:
					in.skipValue();
					break;
				}
			}		
		in.endObject();
		// Null when the object has no coordinates member.
		return loc;
	}

	@Override
	public void write(JsonWriter out, GeoPoint value) throws IOException {
		if (value == null) {
            out.nullValue();
            return;
        }
		
		out.beginObject();
		{
			// Always written as a flat Point pair, so a round trip yields the [lon, lat] form.
			out.name("type").value("Point");
			out.name("coordinates");
			out.beginArray();
			{
				out.value(value.getLongitude());
				out.value(value.getLatitude());				
			}			
			out.endArray();
		}		
		out.endObject();
	}

}
