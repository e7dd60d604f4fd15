/*
 * Keeps at most one marker on a GoogleMap, for one MapItem at a time: setting a model removes the
 * previous marker before adding the new one, and release removes it and clears the references.
 */
package com.jalteren.lib.mapitems;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalteren.lib.util.GeoUtils;

public class SingleMapItemOverlay {

	private GoogleMap map;
	private Marker marker;
	private MapItem model;
	
	public SingleMapItemOverlay(GoogleMap map){
		this.map = map;
	}
	
	/**
	 * Passing null clears the overlay; any other model first releases the current marker, so the
	 * map never holds two markers from this overlay.
	 */
	public void setModel(MapItem model){
		if (model == null )
			release();
		else {
			release();
			this.model = model;
			
			MarkerOptions options = new MarkerOptions();
			// The first two entries of the model's anchor array are used as the horizontal and
			// vertical marker anchor.
			options.anchor(model.getAnchor()[0], model.getAnchor()[1]);
			options.draggable(false);
			options.icon(model.getBitmapDescriptor());
			options.position(GeoUtils.geoPointToLatLng(model.getPoint()));
			
			marker = map.addMarker(options);
			
			// The created marker is handed to the model so the item can refer to its own marker
			// later.
			this.model.setGoogleMarker(marker);
		}
	}
	
	public void release(){
		if (marker!=null)
			marker.remove();

		this.model = null;
		this.marker = null;
	}
}
