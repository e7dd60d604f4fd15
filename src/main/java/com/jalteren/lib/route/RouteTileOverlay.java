/*
 * Draws a set of routes as map tile images: setModel wraps the routes in a RouteTileOverlayItem,
 * which projects them into 256-unit world coordinates on a background thread, and the map then
 * calls getTile for each visible tile. Each tile is rendered on demand by scaling and shifting
 * those world-space paths into a bitmap, which is then encoded as PNG. When the item reports its
 * bounds, onRouteBoundsCalculated clears the tile cache so the map asks for tiles again, then
 * forwards the bounds to any registered listener.
 */
package com.jalteren.lib.route;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.DisplayMetrics;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.maps.android.projection.SphericalMercatorProjection;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.util.ScreenUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class RouteTileOverlay implements TileProvider, IOnRouteBoundsListener {

	/**
	 * Outline color: each route is first stroked in opaque black, then its centre is cleared,
	 * leaving a hollow line.
	 */
	private static final int OUTER_COLOR = 0xFF000000;
	
	/**
	 * Side of the projection's world square; RouteTileOverlayItem builds its paths in these units,
	 * and at zoom 0 one tile spans all of it.
	 */
	private final int WORLD_WIDTH = 256;
	
	private RouteTileOverlayItem model;
	private TileOverlay routeOverlay;
	/**
	 * Serializes rendering in getTile, since drawPath changes color, width and transfer mode on
	 * the single shared routePaint.
	 */
	private Object lock = new Object();
	private int ROUTE_LINE_WIDTH = 8;
	private Paint routePaint;
	private int dimension;
	private int scaleFactor = 1;
	private IOnRouteBoundsListener boundsListener;
	/**
	 * Index into the item's path list, which need not line up with the routes list; that path is
	 * drawn last so it sits over the others.
	 */
	private int activeRoute = 0;

	public RouteTileOverlay(Context context, GoogleMap map) {
		projection = new SphericalMercatorProjection(WORLD_WIDTH);

		routePaint = new Paint();
		routePaint.setStyle(Paint.Style.STROKE);
		routePaint.setAntiAlias(true);
		routePaint.setStrokeCap(Paint.Cap.ROUND);
		routePaint.setStrokeJoin(Paint.Join.ROUND);
		routePaint.setDither(true);
		
		DisplayMetrics dm = ScreenUtils.getDisplayMetrics(context);
		// Rounded up so tiles and lines scale by whole numbers: a scaledDensity of 2.625 gives 3,
		// a 24-pixel line and 768-pixel tiles.
		scaleFactor = (int)Math.ceil(dm.scaledDensity);
		ROUTE_LINE_WIDTH *= scaleFactor;

		dimension = WORLD_WIDTH * scaleFactor;
		addOverlay(map);
	}
	
	private void addOverlay(GoogleMap map) {
        TileOverlayOptions options = new TileOverlayOptions();
        options.tileProvider(this);
		// The returned handle is kept for later visibility, z-index and tile-cache calls.
		routeOverlay = map.addTileOverlay(options);
	}
	
	/** Set an integer Z-Order. Routes with greater Z-Order will be painted above routes with lesser Z-Order */
	public void setZOrder(int zOrder)
	{
		routeOverlay.setZIndex(zOrder);
	}
	
	/** Set the routes model and the index of the active route. Paths are built on a background thread */
	public void setModel(ArrayList<JalterenRoute> routes, int activeRoute) {
		// A new item starts its own background path build; until that finishes, getTile returns
		// null.
		if (routes != null) {
			this.model = new RouteTileOverlayItem(routes, projection, this);
		} else {
			this.model = null;
		}
		this.activeRoute = activeRoute;
		routeOverlay.setVisible(this.model != null);
	}

	/** Return latest model */
	public ArrayList<JalterenRoute> getModel() {
		return this.model == null ? null : this.model.getRoutes();
	}

	/** Enable/Disable route visibility */
	public void enable(boolean enable) {
		routeOverlay.setVisible(enable);
	}

	/** Set listener which will be invoked when route and it's bounds are ready */
	public void setOnRouteBoundsReadyListener(IOnRouteBoundsListener listener) {
		// A listener registered after the bounds were already computed is called at once, because
		// the item posts its bounds only once.
		if (this.isRouteReady() && listener != null) {
			listener.onRouteBoundsCalculated(this.getRouteBounds());
		}
		this.boundsListener = listener;
	}
	
	private SphericalMercatorProjection projection;
	
	@Override
	public Tile getTile(int x, int y, int zoom) {
		Tile tile = null;
		
		// Read once into a local so a concurrent setModel cannot swap the model between the
		// readiness check and the drawing.
		RouteTileOverlayItem currentModel = model;
		if (currentModel!=null && currentModel.isRouteReady()) {
			
			synchronized (lock) {
			
				Bitmap bmResult = Bitmap.createBitmap(dimension, dimension, Bitmap.Config.ARGB_8888);
				Canvas tileCanvas = new Canvas(bmResult);
	
	    		// once the destination is reached the tile is left empty
	    		if (!currentModel.isReachedDestination()){
	    			drawPaths(tileCanvas,currentModel.getPaths(), x, y, zoom);
	    		}

				// write the updated image to a byte array
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// PNG keeps the alpha channel, so cleared pixels show the map beneath; the quality
				// argument has no effect on this lossless format.
				bmResult.compress(Bitmap.CompressFormat.PNG, 100, stream);
				tile = new Tile(dimension, dimension, stream.toByteArray());
				// The pixels are already in the byte array, so the bitmap can be freed at once.
				bmResult.recycle();
			}
		}

		return tile;
	}

	private void drawPaths(Canvas c, ArrayList<Path> paths, int x, int y, int zoom) {
		if(c == null || paths == null || paths.isEmpty()) return;
		
		c.save();
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		
		Matrix transport = new Matrix();
		// World units become tile pixels: at zoom 2 with scaleFactor 2, scale is 8 and dimension
		// 512, so tile x=1 covers world x 64 to 128, which maps to 512 to 1024 before the shift.
		float scale = (float) Math.pow(2, zoom);
		scale *= scaleFactor;
		transport.postScale(scale, scale);
		// Shifting by the tile's pixel offset brings that range to 0 to 512, the bitmap's own
		// area.
		transport.postTranslate(-(x*dimension), -(y*dimension));

		c.setMatrix(transport);
		
		// Inactive paths go first and the active one last, so its outline and clear pass land on
		// top where routes overlap.
		for (int i=0; i<paths.size(); i++) {
			if (i != activeRoute)
				drawPath(c, paths.get(i), x, y, zoom, scale, false);
		}
		drawPath(c, paths.get(activeRoute), x, y, zoom, scale, true);
		
		c.restore();
	}
	
	private void drawPath(Canvas c, Path path, int x, int y, int zoom, float scale, boolean isActive) {
		if(c == null || path == null) return;
		
		routePaint.setColor(OUTER_COLOR);
		routePaint.setXfermode(null);
		// Dividing by scale cancels the canvas matrix, so the stroke is ROUTE_LINE_WIDTH bitmap
		// pixels at every zoom.
		routePaint.setStrokeWidth(ROUTE_LINE_WIDTH / scale);
		c.drawPath(path, routePaint);

		// The inner clear stroke is narrower for the active route, leaving a thicker outline: with
		// a 16-pixel line, about 9.4 pixels are cleared when active and 12.8 otherwise.
		if (isActive)
			routePaint.setStrokeWidth((ROUTE_LINE_WIDTH/1.7f) / scale);
		else
			routePaint.setStrokeWidth((ROUTE_LINE_WIDTH/1.25f) / scale);
		
		routePaint.setColor(Color.TRANSPARENT);
		// CLEAR erases the pixels under the inner stroke, including outline already drawn there by
		// routes painted earlier.
		routePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		c.drawPath(path, routePaint);
	}

	public boolean isRouteReady() {
		return model == null ? false : model.isRouteReady();
	}

	public LatLngBounds getRouteBounds() {
		return model == null ? null : model.getBounds();
	}
	
	public void setActiveRoute(int idx){
		if (model == null) {
			JalterenDebug.LogE("Attempt to set route index while model is null");
			return;
		}
		
		// Caps idx at the last route index, so 5 with three routes becomes 2; clearing the cache
		// redraws tiles with the new active route.
		activeRoute = Math.min(idx, model.getRoutes().size()-1);
		routeOverlay.clearTileCache();
	}
	
	public void setIsReachedDestination(boolean reached) {
		// Forces tiles to be requested again so they reflect the model's current
		// reached-destination state.
		routeOverlay.clearTileCache();
	}
	
	public boolean isReachedDestination() {
		return model == null ? false : model.isReachedDestination();
	}
	
	@Override
	public void onRouteBoundsCalculated(LatLngBounds routeBounds) {
		// Tiles requested before the paths existed came back null; clearing the cache makes the
		// map ask for them again.
		routeOverlay.clearTileCache();
		if (boundsListener != null)
			boundsListener.onRouteBoundsCalculated(routeBounds);
	}
}
