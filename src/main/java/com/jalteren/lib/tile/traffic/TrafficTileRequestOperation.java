package com.jalteren.lib.tile.traffic;

import android.graphics.Bitmap;
import android.util.Pair;

import com.android.compatibility.InrixAsyncTask;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsOperation;
import com.jalteren.lib.connectedservices.CsRequest;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.util.IOUtils;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.ZoomLevelManager;

import java.io.InputStream;
import java.util.concurrent.RejectedExecutionException;

/**
 * Fetches one traffic tile image and hands the decoded bitmap to the listener. The Boolean result
 * is true only when a response of the expected image type decoded to a non-null bitmap.
 */
public final class TrafficTileRequestOperation extends CsOperation<Boolean> {

	// Image content types
	private static final String CONTENT_TYPE_GIF = "image/gif";
	private static final String CONTENT_TYPE_PNG = "image/png";

	/**
	 * Receives the result of a traffic tile request: the decoded bitmap and
	 * its size, or a null bitmap and 0 on failure or cancellation.
	 */
	public interface TrafficTileRequestOperationListener {
		void onTrafficTileRequestComplete(
			TrafficTile tile,
			Bitmap bitmap,
			int bitmapSize);
	}

	private TrafficTileRequestOperationListener listener;
	private TrafficTile tile;
	private int mBitmapSize;

	private Bitmap mBitmap;

	/**
	 * Initiates a new traffic tile request operation on a specified TrafficTile
	 * object.
	 * 
	 * @param tile the tile to request
	 * @param listener notified when the request completes
	 * @param handler the event handler for the operation
	 * @return the started operation, or null if it could not be executed
	 */
	public static TrafficTileRequestOperation
		initiateNew(TrafficTile tile,
			TrafficTileRequestOperationListener listener,
			CsEvent.EventHandler handler) {
		CsRequest tileRequest = getCsRequestUri(tile);

		TrafficTileRequestOperation result =
			new TrafficTileRequestOperation(tile, listener, handler);
		// Any exception from doExecute makes initiateNew return null, so callers must treat null
		// as "no tile" and must not expect a listener callback.
		try {
			result.doExecute(InrixAsyncTask.TRAFFIC_TILES_POOL, tileRequest);
		} catch (RejectedExecutionException e) {
			// The request could not be executed, just don't show the tile.
			result = null;
		} catch (Exception e) {
			// Something else went wrong, just don't show this tile
			result = null;
		}
		return result;
	}

	/**
	 * The tile's zoom level is passed one lower than the tile reports, and the pen width
	 * multiplier is fixed at 2.
	 */
	private static CsRequest getCsRequestUri(TrafficTile tile) {
		return getCsRequest(
			tile.getZoomLevel() - 1,
			tile.getQuadKey(),
			tile.getComparativeMode(),
			tile.getForecastTime(),
			tile.getIsInNA(),
			2);
	}

	/**
	 * Returns a CsRequest which may be executed as a
	 * TrafficTileRequestOperation.
	 * 
	 * @param zoomLevel the zoom level of the tile
	 * @param quadkey the quadkey of the tile
	 * @param isComparativeMode whether comparative tiles are requested
	 * @param forecastTime forecast time in ms, or 0 for none
	 * @param isNA whether the tile is in North America
	 * @param penWidthMultiplier - multiplier applied to the pen width of the
	 * traffic tile
	 * @return the tile request
	 */
	public static CsRequest
		getCsRequest(
			int zoomLevel,
			String quadkey,
			boolean isComparativeMode,
			long forecastTime,
			boolean isNA,
			int penWidthMultiplier) {
		// Get the FRC (Functional Road Class) level
		String frcLevel = ZoomLevelManager.getTrafficTilesFrcLevel(zoomLevel);

		// Get the pen width
		int penWidth = ZoomLevelManager.getTrafficTilesPenWidth(zoomLevel);

		// Get the server URI and authenticate
		CsRequest request = new CsRequest(CsRequest.Type.TileTraffic);
		request.setServerPath(CsDataStore.getInstance()
			.getTileServer());
		request.setParameter("token", CsDataStore.getInstance()
			.getAuthToken());
		// This QuadKey value uniquely identifies the tile.
		request.setParameter("quadkey", quadkey);
		// The pen width sent is the zoom-based width times the multiplier. For example, a base
		// width of 3 with multiplier 2 is sent as "6".
		request.setParameter("penwidth", String.valueOf(penWidth
			* penWidthMultiplier));
		// Traffic tile transparency.
		request.setParameter("opacity", 80);
		// Speed bucket: one for normal tiles, another for comparative tiles.
		String speedBucketId = "364253195";
		if (isComparativeMode) speedBucketId = "764333297";
		request.setParameter("speedbucketid", speedBucketId);
		request.setParameter("coverage", "255");

		// Outside North America comparative mode is limited to FRC level 1
		if (!isNA && isComparativeMode) {
			// This replaces the FRC level chosen by ZoomLevelManager for the zoom level.
			frcLevel = "1";
		}
		request.setParameter("frclevel", frcLevel);
		// Use HiRes Tiles flag
		if (UserPreferences.getHiResTilesFlag()) {
			// The content type check in processInputStream reads the same preference. If the
			// preference changes between request and response, the tile is rejected.
			request.setParameter("format", "png");
		} else {
			request.setParameter("format", "gif");
		}
		// Forecast time.
		long fcTime = forecastTime;

		if (fcTime > 0) {
			request.setParameter(
				"starttime",
				Utility.getCsTimeFormatFromMs(fcTime));
		} else {
			// A zero or negative forecast time means no start time is sent.
			request.removeParameter("starttime");
		}
		return request;
	}

	public TrafficTileRequestOperation(
		TrafficTile tile,
		TrafficTileRequestOperationListener listener,
		CsEvent.EventHandler handler
	)
	{
		super(handler);
		this.tile = tile;
		this.listener = listener;

		// Traffic tile requests are neither tracked nor logged
		trackingEnabled = false;
		logRequest = false;
	}

	@Override
	protected Pair<Boolean, CsStatus>
		processInputStream(InputStream in,
			String contentType) {
		Pair<Boolean, CsStatus> rc = null;
		// The type is trimmed and compared case-insensitively, so " IMAGE/PNG" matches. A null
		// content type throws here.
		String contentTypeTrim = contentType.trim();
		String requiredContentType;
		if (UserPreferences.getHiResTilesFlag()) {
			requiredContentType = CONTENT_TYPE_PNG;
		} else {
			requiredContentType = CONTENT_TYPE_GIF;
		}

		// If the HTTP connection is successful but does
		// not return an image of the expected type, indicate failure.
		if (!requiredContentType.equalsIgnoreCase(contentTypeTrim)) {
			// A response of the wrong type is reported as a failure without being decoded.
			rc = new Pair<Boolean, CsStatus>(false, CsStatus.Uknown);
		} else {

			Pair<Bitmap, Integer> bitmapInfo =
				TrafficTileImageDecoder.getTileBitmapFromStream(in);

			// The decoder must return a non-null pair. The size is stored even when the bitmap is
			// null.
			mBitmapSize = bitmapInfo.second;
			mBitmap = bitmapInfo.first;

			IOUtils.closeStream(in);

			if (mBitmap != null) {
				rc = new Pair<Boolean, CsStatus>(true, CsStatus.Success);
			} else {
				// A correct content type that still fails to decode is reported as a network
				// error.
				rc = new Pair<Boolean, CsStatus>(false, CsStatus.NetworkError);
			}

		}
		return rc;
	}

	@Override
	protected CsEvent
		onComplete(Pair<Boolean, CsStatus> result, CsEvent event, int statusId) {

		// If the operation did not return true, return a null Bitmap.
		if (listener != null) {
			// A null or false result, including a null Boolean, delivers a null bitmap and size 0.
			if (result == null || result.first == null || result.first == false) {
				listener.onTrafficTileRequestComplete(tile, null, 0);
			} else {
				// The bitmap is passed on without being recycled here.
				listener.onTrafficTileRequestComplete(tile, mBitmap, mBitmapSize);
			}
		}

		return event;
	}

	@Override
	protected void onCancelled() {

		// Recycle a bitmap that was decoded but will not be delivered.
		if (mBitmap != null && mBitmap.isRecycled() == false) {
			mBitmap.recycle();
			mBitmap = null;
			mBitmapSize = 0;
		}

		// Send a null bitmap back instead.
		if (listener != null) {
			listener.onTrafficTileRequestComplete(tile, null, 0);
		}
	}
}
