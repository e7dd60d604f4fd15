/*
 * Downloads one camera image at a requested size and delivers it as a Drawable. initiateNew puts
 * the camera id, desired width and desired height on a CameraImage CsRequest and executes it
 * without validating any argument. processInputStream decodes the body, and onComplete reports
 * Success only when a valid Drawable was produced. Both constructors turn off the inherited
 * trackingEnabled flag.
 */
package com.jalteren.lib.mapitems.cameras;

import android.graphics.drawable.Drawable;
import android.util.Pair;

import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsOperation;
import com.jalteren.lib.connectedservices.CsRequest;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.ICsHttpExecutor;
import com.jalteren.lib.util.BitmapUtils;

import java.io.InputStream;

/**
 * Requests a camera image from the server and decodes it into a Drawable.
 */
public final class CameraImageOperation extends CsOperation<Drawable> {

	public CameraImageOperation(ICsHttpExecutor executor, CsEvent.EventHandler eventHandler) {
		super(executor, eventHandler);
		
		// With trackingEnabled false, image responses are not routed through the base class's
		// response-saving path for tracking.
		trackingEnabled = false;
	}

	public CameraImageOperation(CsEvent.EventHandler eventHandler) {
		super(eventHandler);
		
		trackingEnabled = false;
	}

	public static final CameraImageOperation initiateNew(
			CsEvent.EventHandler eventHandler, int cameraId, int width, int height) {

		CsRequest camRequest = new CsRequest(CsRequest.Type.CameraImage);
		camRequest.setParameter(CameraImageRequestParams.PARAM_CAMERAID, cameraId);
		camRequest.setParameter(CameraImageRequestParams.PARAM_DESIRED_WIDTH, width);
		camRequest.setParameter(CameraImageRequestParams.PARAM_DESIRED_HEIGHT, height);

		CameraImageOperation requestObject = new CameraImageOperation(eventHandler);
		requestObject.execute(camRequest);
		return requestObject;
	}


	@Override
	protected final Object onComplete(
			final Pair<Drawable, CsStatus> result,
			final CsEvent cause,
			final int requestId) {

		CsEvent csEvent = null;
		// A null pair and a null drawable both give Fail; processInputStream returns null rather
		// than an error pair when decoding fails, so this branch is that failure.
		if (result == null || result.first == null) {
			csEvent = new CsEvent(CsEvent.Status.Fail);
		} else {
			csEvent = new CsEvent(CsEvent.Status.Success, result.first);
		}

		return csEvent;
	}

	@Override
	protected final Pair<Drawable, CsStatus> processInputStream(InputStream input, String contentType) {
		Pair<Drawable, CsStatus> result = null;
		// Decodes with the second argument false, whereas the MOSI variant passes true.
		Drawable image = BitmapUtils.getDrawableFromStream(input, false);

		// An invalid image returns null instead of a pair with an error status, so no CsStatus
		// reaches onComplete.
		if (BitmapUtils.drawableValid(image)) {
			result = new Pair<Drawable, CsStatus>(image, CsStatus.Success);
		}

		return result;
	}


}
