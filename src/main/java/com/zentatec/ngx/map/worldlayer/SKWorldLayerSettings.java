package com.zentatec.ngx.map.worldlayer;

/**
 * World layers configuration class. This class stores the initialization parameters needed to add a world layer to the SDK.
 *
 */
public class SKWorldLayerSettings {	
	
	/**
	 * Status for world layers.
	 */
	public enum SKWorldLayerStatus
	{
		/**
		 * These numbers must match the status codes returned by native calls.
		 */
		STATUS_OK(0),
		UNINITIALIZED(1),
		LAYER_PRESENT(2),
		LAYER_NOT_PRESENT(3),
		INVALID_NAME(4),
		INVALID_URL(5),
		INVALID_ORDER_IDX(6),
		ORDER_IDX_PRESENT(7),
		INVALID_TRANSPARENCY(8),
		INVALID_ZOOM_LEVELS(9),
		WORLD_LAYER_ERROR(10),
		INVALID_INPUT(11);		
				
		private SKWorldLayerStatus(int value)
		{
			this.value = value;
		}
		
		/**
		 * Linear search. Any code not listed, such as -1, maps to WORLD_LAYER_ERROR.
		 */
		public static SKWorldLayerStatus forInt(int value)
		{
			for (SKWorldLayerStatus type : values())
			{
				if (type.getValue() == value)
				{
					return type;
				}
			}
			return WORLD_LAYER_ERROR;
		}
		
		public int value;
		
		public final int getValue()
		{
			return value;
		}
	}
	
	/**
	 * Type of the world layer data to be removed.
	 */
	public enum SKWorldLayerDataType
	{
		/**
		 * getValue() is what removeworldlayer and removeworldlayerdata receive.
		 */
		DATA_NONE(0),
		DATA_CACHE(1),
		DATA_PACKAGE(2),
		DATA_ALL(3),
		DATA_TYPE_ERROR(4);		
		
		private SKWorldLayerDataType(int value)
		{
			this.value = value;
		}
		
		/**
		 * Any value not listed maps to DATA_TYPE_ERROR.
		 */
		public static SKWorldLayerDataType forInt(int value)
		{
			for (SKWorldLayerDataType type : values())
			{
				if (type.getValue() == value)
				{
					return type;
				}
			}
			return DATA_TYPE_ERROR;
		}
		
		public int value;
		
		public final int getValue()
		{
			return value;
		}		
	}	

	
	/**
	 * The fields are public, and the getters return the same values.
	 */
	public String uniqueName,tileServerUrl,dateSourceDir,requestParameters,imageFileExtension ;
	public int orderIdx,cacheSize,zoomAdjust,minZoomLevel,maxZoomLevel,maxCacheSizeOnDisk,maxCacheTimeSpan,maxSpanQueryInterval;
	public float transparency;
	public boolean useCustomUrl;
	
	/**
	 * Creates new SKWorldLayerSettings object with the given parameters
	 * @param uniqueName the unique identifier for the layer
	 * @param tileserverUrl the url from which to download the tiles 
	 */
	public SKWorldLayerSettings(String uniqueName , String tileserverUrl)
	{
		// This constructor fills every other field with a default. The full constructor below sets
		// no defaults.
		dateSourceDir  = "";	
		maxCacheSizeOnDisk  = 0;
		maxCacheTimeSpan  = 0;	
		maxSpanQueryInterval  = 0;
		// Empty, so generated tile URLs end at the extension.
		requestParameters = "";
		// An empty extension is turned into "png" by addWorldLayer.
		imageFileExtension = "";
		useCustomUrl = false;
		this.uniqueName = uniqueName;
		tileServerUrl = tileserverUrl;
		// Per the order index doc, -2 places the layer third.
		orderIdx = -2;
		// 50 * 1024 * 1024 = 52,428,800 bytes.
		cacheSize = 50 * 1024 * 1024; 
		// 1 is fully opaque, on the 0 to 1 scale in the constructor doc.
		transparency = 1 ; 
		zoomAdjust = 0;
		// The default zoom range is 1 to 17.
		minZoomLevel = 1;
		maxZoomLevel = 17;
	}
	
	/**
	 * Creates a new SKWorldLayerSettings object with the given parameters
	 * @param uniqueName the unique identifier for the layer
	 * @param tileserverUrl the url from which to download the tiles
	 * @param dateSourceDir optional the path to a map package
	 * @param orderIdx the index of the layer on the screen - 0 being first, -1 being second, until -(n-1), - n being the nth layer
	 * @param cacheSize the cache size for the layer in bytes
	 * @param transparency the layer transparency, with values from 0 (invisible) to 1 (fully opaque)
	 * @param zoomAdjust plus / minus the number of zooms which to translate the layer
	 * @param minZoomLevel the minimum zoom level for locating tiles in the cache and downloaded files
	 * @param maxZoomLevel the maximum zoom level for locating tiles in the cache and downloaded files
	 * @param maxCacheSizeOnDisk an positive integer with "0" corresponding to default
	 * @param maxCacheTimeSpan an positive integer with "0" corresponding to default, limits how old the cache entries can be
	 * @param maxSpanQueryInterval an positive integer with "0" corresponding to default
	 * @param imageFileExtension  file extension of the tiles: png / jpg
	 * @param useCustomUrl if set true, the URL passed will be used as custom URL to retrieve the tiles
	 */
	public SKWorldLayerSettings(String uniqueName , String tileserverUrl, String dateSourceDir,int orderIdx,int cacheSize,float transparency,int zoomAdjust,int minZoomLevel,int maxZoomLevel,int maxCacheSizeOnDisk,int maxCacheTimeSpan,int maxSpanQueryInterval, String imageFileExtension, boolean useCustomUrl )
	{
		// requestParameters is not a constructor argument. It can only be set afterwards through
		// setRequestParameters.
		requestParameters = "";
		this.uniqueName = uniqueName;
		tileServerUrl = tileserverUrl;
		// Null or out-of-range arguments are stored as given. Nothing is validated here.
		this.dateSourceDir = dateSourceDir;
		this.orderIdx = orderIdx;
		this.cacheSize = cacheSize;
		this.transparency = transparency;
		this.zoomAdjust = zoomAdjust;
		this.minZoomLevel = minZoomLevel;
		this.maxZoomLevel = maxZoomLevel;
		this.maxCacheSizeOnDisk = maxCacheSizeOnDisk;
		this.maxCacheTimeSpan = maxCacheTimeSpan;	
		this.maxSpanQueryInterval = maxSpanQueryInterval;
		this.imageFileExtension = 	imageFileExtension ;
		this.useCustomUrl = useCustomUrl;
	}
	
	public int getCacheSize() {
		return cacheSize;
	}
	
	public String getDateSourceDir() {
		return dateSourceDir;
	}
	
	public String getImageFileExtension() {
		return imageFileExtension;
	}
	
	public int getMaxCacheSizeOnDisk() {
		return maxCacheSizeOnDisk;
	}
	
	public int getMaxCacheTimeSpan() {
		return maxCacheTimeSpan;
	}
	
	public int getMaxSpanQueryInterval() {
		return maxSpanQueryInterval;
	}
	
	public int getMaxZoomLevel() {
		return maxZoomLevel;
	}
	
	public int getMinZoomLevel() {
		return minZoomLevel;
	}
	
	public int getOrderIDx() {
		return orderIdx;
	}
	
	public String getRequestParameters() {
		return requestParameters;
	}
	
	public String getTileServerURL() {
		return tileServerUrl;
	}
	
	/**
	 * SKWorldLayerManager calls this spelling of the name.
	 */
	public float getTrasnparency() {
		return transparency;
	}
	
	public String getUniqueName() {
		return uniqueName;
	}
	
	/**
	 * SKWorldLayerManager calls this spelling. getZoomAdjust returns the same field.
	 */
	public int getZoomAadjust() {
		return zoomAdjust;
	}
	
	public int getZoomAdjust() {
		return zoomAdjust;
	}
	
	/**
	 * Set the cache size
	 * @param cacheSize int value of cach size In bytes.
	 */
	public void setCacheSize(int cacheSize) {
		this.cacheSize = cacheSize;
	}
	
	/**
	 * Set the base date source directory
	 * @param dateSourceDir directory from where to get the date source
	 */
	public void setDateSourceDir(String dateSourceDir) {
		this.dateSourceDir = dateSourceDir;
	}
			
	/**
	 * Set the tile image extensions (either .png or .jpg)
	 * @param imageFileExtension image extensions
	 */
	public void setImageFileExtension(String imageFileExtension) {
		// Not checked here. addWorldLayer turns anything but exact "png" or "jpg" into "png", so
		// ".jpg" ends up as "png".
		this.imageFileExtension = 	imageFileExtension ;
	}
	
	
	public void setMaxCacheSizeOnDisk(int maxCacheSizeOnDisk) {
		this.maxCacheSizeOnDisk = maxCacheSizeOnDisk;
	}	
	
	public void setMaxCacheTimeSpan(int maxCacheTimeSpan) {
		this.maxCacheTimeSpan = maxCacheTimeSpan;
	}
	
	public void setMaxSpanQueryInterval(int maxSpanQueryInterval) {
		this.maxSpanQueryInterval = maxSpanQueryInterval;
	}
	
	/**
	 * Set the maximum zoom level
	 * @param maxZoomLevel int value of max zoom level
	 */
	public void setMaxZoomLevel(int maxZoomLevel) {
		this.maxZoomLevel = maxZoomLevel;
	}
	
	/**
	 * Set the minimum zoom level
	 * @param minZoomLevel int value of minimum zoom level
	 */
	public void setMinZoomLevel(int minZoomLevel) {
		this.minZoomLevel = minZoomLevel;
	}
	
	/**
	 * Set the order index of the layer - 0 being first, -1 being second, till -(n-1), being the n-th layer.
	 * Default order index is -2
	 * @param orderIdx int value of order index
	 */
	public void setOrderIDx(int orderIdx) {
		this.orderIdx = orderIdx;
	}
	
	/**
	 * For custom Tile servers that require a list of parameters for a request, this parameter needs to be set by passing the 
	 * parameters as a string, following a format: pram1=val1&param2=val2&param3=val3
	 * The string is appended to the generated tile URL.
	 * @param requestParameters -
	 */
	public void setRequestParameters(String requestParameters) {
		// Appended verbatim after the extension with no separator. "p=1" would give "…/7.pngp=1",
		// so the string must carry its own leading "?".
		this.requestParameters = requestParameters;
	}
	
	/**
	 * Sets the URL from which to download the tiles
	 * @param tileServerUrl string value of the URL 
	 */
	public void setTileServerURL(String tileServerUrl) {
		this.tileServerUrl = tileServerUrl;
	}
	
	/**
	 * Sets the world layer transparency
	 * @param transparency float value of transparency
	 */
	public void setTrasnparency(float transparency) {
		this.transparency = transparency;
	}
	
	/**
	 *  Sets the unique layer ID
	 * @param uniqueName - string value of unique layer Id
	 */
	public void setUniqueName(String uniqueName) {
		this.uniqueName = uniqueName;
	}
	
	
	/**
	 * Check whether when adding a new world layer the use of custom tile provider URL has been enabled or not
	 * @return the use of custom tile provider URL
	 */
	public boolean isUseCustomUrl() {
		return useCustomUrl;
	}
	
	
	/**
	 * Sets the use of custom url when setting a new layer 
	 * @param useCustomUrl sets the use of url provided at the tile server url setting as custom url
	 */
	public void setUseCustomUrl(boolean useCustomUrl) {
		this.useCustomUrl = useCustomUrl;
	}
	
	/**
	 * Sets the same field as setZoomAdjust.
	 */
	public void setZoomAadjust(int zoomAdjust) {
		this.zoomAdjust = zoomAdjust;
	}
	
	/**
	 * Set the zoom offset for the layer, this adjust to which zoom level the world layer will be loaded
	 * @param zoomAdjust int value for zoom offset
	 */
	public void setZoomAdjust(int zoomAdjust) {
		this.zoomAdjust = zoomAdjust;
	}
}
