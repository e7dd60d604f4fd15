package com.zentatec.ngx.map.worldlayer;

import android.os.Handler;
import android.os.Looper;

import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.map.SKBoundingBox;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.worldlayer.SKWorldLayerSettings.SKWorldLayerDataType;
import com.zentatec.ngx.util.SKLogging;

/**
 * The purpose of this class is to handle all the world layer related actions.
 */
public final class SKWorldLayerManager {
	static	{
		// Same native library as SKMapsCore. A repeated loadLibrary of an already loaded library
		// does nothing.
		System.loadLibrary("ngnative");			
	}					

	public SKWorldLayerListener listener;	
	private native int setworldlayercallbacks(String classname, String methodname1, String methodName2);	
	private native int initgetgeneratedurl(String classname, String methodname);	
	public String generatedUrl = "";
	public String customTileServerUrl = "";
	public String requestParameters = "";
	public String imageFileExtension = "";
	public SKMapSurfaceView mapView;
	
	/**
	 * Shared instance returned by getInstance. The constructor is public, so other instances can
	 * still be created.
	 */
	public static SKWorldLayerManager instance = null;
	
	/**
	 * Returns an instance of SKWorldLayerManager.
	 * 
	 * @return the instance of SKWorldLayerManager
	 */
	public static SKWorldLayerManager getInstance() {
		// Creation happens under the class lock, so concurrent first calls build only one
		// instance.
		synchronized (SKWorldLayerManager.class) {
			if (instance == null) {
				instance = new SKWorldLayerManager();
			}
		}
		return instance;
	}		
	
	public SKWorldLayerManager() {	
		// The class path and method names are looked up by native code. Renaming or moving this
		// class, or the methods worldlayerdownload, worldlayergenerateurl or getgeneratedurl,
		// breaks those callbacks. Each new instance registers them again.
		setworldlayercallbacks("com/zentatec/ngx/map/worldlayer/SKWorldLayerManager", "worldlayerdownload", "worldlayergenerateurl");	
		initgetgeneratedurl("com/zentatec/ngx/map/worldlayer/SKWorldLayerManager", "getgeneratedurl");	
		// Callbacks are delivered on the main thread. The null checks further down rebuild the
		// handler if this field is cleared.
		handler = new Handler(Looper.getMainLooper());
	}	
	
	/**
	 * Add world layer with the given settings 
	 * @param layerSettings - Setting file with all initialization parameters	 
	 */
	public final void addWorldLayer(SKWorldLayerSettings layerSettings){
		// Stays -1 when layerSettings is null. forInt(-1) then logs WORLD_LAYER_ERROR.
		int status = -1;
		if(layerSettings != null){			
			// These fields hold only the last added layer's values. worldlayergenerateurl builds
			// URLs from them whatever layer name it is given.
			customTileServerUrl = layerSettings.getTileServerURL();
			imageFileExtension = layerSettings.getImageFileExtension();
			requestParameters = layerSettings.getRequestParameters();
		
			// Only exact "png" or "jpg" are kept. For example "PNG", ".jpg", "jpeg", null or ""
			// all become "png". The settings object keeps its original value.
			if(imageFileExtension == null || imageFileExtension.equals("") || (!imageFileExtension.equals("png") && !imageFileExtension.equals("jpg"))){
				imageFileExtension = "png";
			}			
			status = addworldlayer(layerSettings.getUniqueName(), customTileServerUrl, layerSettings.getDateSourceDir(),layerSettings.getOrderIDx(),layerSettings.getCacheSize(),layerSettings.getTrasnparency(),layerSettings.getZoomAadjust(),layerSettings.getMinZoomLevel(),layerSettings.getMaxZoomLevel(),layerSettings.getMaxCacheSizeOnDisk(),layerSettings.getMaxCacheTimeSpan(),layerSettings.getMaxSpanQueryInterval(),imageFileExtension,layerSettings.isUseCustomUrl());			
		}		
		
		SKLogging.writeLog("SKWorldLayerManager", " @addWorldLayer called with SKWorldLayerStatus =" + SKWorldLayerSettings.SKWorldLayerStatus.forInt(status), (byte) 0);
	}
	
	/**
	 * Disables the world layers functionality. The layers are not destroyed, they can be reenabled without the need of re-adding them
	 */
	public final void disableWorldLayer(){
		enableworldlayer(false);	
		SKLogging.writeLog("SKWorldLayerManager", " @disableWorldLayer called", (byte) 0);
	}
	
	/**
	 * Starts downloading the given region from the given starting to the end zoom.<br>
	 * In order to set the download region callback SKWorldLayerListener must be set.<br>
	 * 
	 * @param uniqueName - the unique layers ID.
	 * @param boundingRegion - bounding rectangle to be downloaded 
	 * @param minZoom - first zoom level from where to start.
	 * @param maxZoom - last zoom level which needs to be downloaded
	 * @see SKWorldLayerListener              
	 */
	public final void downloadWorldLayer(String uniqueName, SKBoundingBox boundingRegion, int minZoom, int maxZoom){
			
		// mapView must have been set with setMapView before this call. Mercator coordinates are
		// truncated to int for the native call.
		double topLeft[]=mapView.gpsToMercator(new SKCoordinate(boundingRegion.getTopLeft().getLatitude(),boundingRegion.getTopLeft().getLongitude()));
		double bottomRight[]=mapView.gpsToMercator(new SKCoordinate(boundingRegion.getBottomRight().getLatitude(),boundingRegion.getBottomRight().getLongitude()));
		
		// The status is only logged, not returned.
		int status = downloadworldlayer(uniqueName, (int)topLeft[0], (int)topLeft[1], (int)bottomRight[0], (int)bottomRight[1], minZoom, maxZoom);
		SKLogging.writeLog("SKWorldLayerManager", " @downloadWorldLayer called with SKWorldLayerStatus =" + SKWorldLayerSettings.SKWorldLayerStatus.forInt(status), (byte) 0);
	}
	
	/**
	 * Enables the world layers functionality. If the layers were disabled they can be reenabled without the need of re-adding them	
	 */
	
	public final void enableWorldLayer()
	{
		enableworldlayer(true);	
		SKLogging.writeLog("SKWorldLayerManager", " @enableWorldLayer called", (byte) 0);
	}
	
	/**
	 * Returns the custom tile server URL of the last added layer.
	 */
	public final String getCustomTileServerUrl(){
		return customTileServerUrl;
	}

	/**
	 * Returns all layers that are stored on the disk.
	 * 
	 * @return String array with the unique ID of all layers that are stored on the disk 
	 */
	public final String[] getWorldLayerOnDisk(){
		return getworldlayerondisk();
	}
	
	/**
	 * Called from jni layer - tiles to display index
	 */
	public final String getgeneratedurl(){		
		// Returns the URL last built by worldlayergenerateurl. It is "" until the first one is
		// built.
		return generatedUrl;
	}

	/**
	 * Removes world layer data, from the given path.
	 * @param uniqueName the unique name of the layer.
	 * @param worldLayerDataType the world layer data type.
	 */
	public final void removeWorldLayer(String uniqueName, SKWorldLayerDataType worldLayerDataType){
		// worldLayerDataType must be non-null, because getValue() is called on it.
		int status = removeworldlayer(uniqueName, worldLayerDataType.getValue());
		SKLogging.writeLog("SKWorldLayerManager", " @removeWorldLayer called with SKWorldLayerStatus =" + SKWorldLayerSettings.SKWorldLayerStatus.forInt(status), (byte) 0);
	}

	/**
	 * Remove the world layer data corresponding to the specified indexes, from the given path.
     * @param uniqueName the unique name of the layer.
     * @param worldLayerDataType the world layer data type.
	 * @param indexes an array of integers of indexes to be removed
	 */
	public final void removeWorldLayerData(String uniqueName, SKWorldLayerDataType worldLayerDataType, int[] indexes){
		int status = removeworldlayerdata(uniqueName, worldLayerDataType.getValue(), indexes);
		SKLogging.writeLog("SKWorldLayerManager", " @removeWorldLayerData called with SKWorldLayerStatus =" + SKWorldLayerSettings.SKWorldLayerStatus.forInt(status), (byte) 0);
	}	
		
	 private native int addworldlayer(String name , String url, String datepath, int orderIdx,
			int cacheSize, float transparency, int zoomadjust, int minzoom,
			int maxzoom, int cachesizeondisk, int cachetimespan, int spaninterval, String imgFileExtension, boolean useCustomUrl);

	private native int downloadworldlayer(String parameter,int x1, int y1,int x2, int y2, int minzoom, int maxzoom);

	private native void enableworldlayer(boolean status);

	private native String[] getworldlayerondisk();

	private native int removeworldlayer(String name, int datatype);
	
	private native int removeworldlayerdata(String name, int datatype,int[] indexes);
	
	/**
	 *Sets the map view
	 *
	 * @param mapView - reference to the current map view
	 */
	public final void setMapView(SKMapSurfaceView mapView) {
		this.mapView = mapView;
	}


	
	/**
	 * Called from the jni layer, to pass the layer name and the downloaded region as bounding box, the processed tiles and the total tiles count<br>
	 * back after the download process.
	 * 
	 * @param layerName
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 * @param tilesProcessed
	 * @param totalTilesCount
	 * @see jni - downloadworldlayer
	 */
	public final void worldlayerdownload(final String layerName, int left, int top, int right,
			int bottom, final int tilesProcessed, final int totalTilesCount) {
		if(listener != null){
			// Conversion runs on the calling thread and needs mapView set. Only the listener call
			// is moved to the main thread.
			SKCoordinate topLeft = mapView.mercatorToGps(left,top);
			SKCoordinate bottomRight = mapView.mercatorToGps(right,bottom);
			final SKBoundingBox box = new SKBoundingBox(topLeft, bottomRight);
			

			if(handler == null){
				handler = new Handler(Looper.getMainLooper());
			}
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					// Checked again because the listener may be cleared between posting and
					// running.
					if(listener != null){
						SKLogging.writeLog("SKWorldLayerManager", "@onWorldLayerDownloadedcalled ", (byte) 0);
						listener.onWorldLayerDownloaded(layerName, box, tilesProcessed, totalTilesCount);
					} else {
						SKLogging.writeLog("SKWorldLayerManager", "@onWorldLayer LISTENER NOT SET  ", (byte) 1);
					}
					
				}
			});
						
		} 
	}	
	
	/**
	 * Called from the jni layer, to request the url for the given tiles. The ready url will remain in the generatedUrl attribute and it will be passed through<br>  
	 * listener throw onWorldLayerGenerateImageUrl method.
	 * 
	 * @param layerName
	 * @param left
	 * @param top
	 * @param zoom
	 * @see jni - getgeneratedurl
	 */
	public final void worldlayergenerateurl(final String layerName, int left, int top, int zoom) {
		// Example: server "T", left 3, top 5, zoom 7, extension "png" and parameters "" give
		// "T/3/5/7.png". requestParameters is appended with no separator. If the URL is null,
		// generatedUrl keeps its previous value.
		if(customTileServerUrl != null){
			generatedUrl = customTileServerUrl + "/" + left + "/" + top + "/" + zoom + "." + imageFileExtension + requestParameters;
		}
		final String url = generatedUrl;
		if(listener != null){
			if(handler == null){
				handler = new Handler(Looper.getMainLooper());
			}
			handler.post(new Runnable() {
							
				@Override
				public void run() {
					if(listener != null){
						listener.onWorldLayerGenerateImageUrl(layerName, url);
					}						
				}
			});				
		} 
	}
	
	/**
	 * Set the listener which implements callbacks to receive the downloading details and other notifications.
	 * 
	 * @param worldLayerlistener
	 * @see SKWorldLayerListener
	 */
	public final void setWorldLayerListener(SKWorldLayerListener worldLayerlistener) {
		// Passing null stops further callbacks. Runnables already posted check the field again
		// before calling it.
		this.listener = worldLayerlistener;
		
	}
	
	/**
	 * Handler used to deliver listener callbacks on the main thread.
	 */
	public Handler handler;

	
}
