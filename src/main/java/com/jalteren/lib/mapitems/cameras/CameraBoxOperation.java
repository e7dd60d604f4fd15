/*
 * Requests the cameras inside a rectangular map area and returns the ones that are operating as a
 * list. A caller starts it with one of the static initiateNew factories. The GeoRect form converts
 * integer microdegree bounds to degrees, range-checks them, and delegates to the double form. The
 * double form builds a CameraBox CsRequest with two corner parameters and executes it. The two
 * overrides are CsOperation hooks: processInputStream parses the response body into cameras, and
 * onComplete wraps that result in a CsEvent for the handler.
 */
package com.jalteren.lib.mapitems.cameras;

import android.util.Pair;

import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsOperation;
import com.jalteren.lib.connectedservices.CsRequest;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.ICsHttpExecutor;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.util.GeoRect;
import com.jalteren.lib.xml.CreateNew;
import com.jalteren.lib.xml.ListNamedFieldsParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public final class CameraBoxOperation extends CsOperation<List<CameraObject>> {
	
	public CameraBoxOperation(ICsHttpExecutor executor,
			CsEvent.EventHandler eventHandler) {
		super(executor, eventHandler);
	}

	public CameraBoxOperation(CsEvent.EventHandler eventHandler) {
		super(eventHandler);
	}

	public static final CameraBoxOperation initiateNew(CsEvent.EventHandler handler,
			GeoRect boundsRect) {
		CameraBoxOperation result = null;

		// A null handler or null rectangle gives null and sends no request; the double overload
		// below does not repeat the handler check.
		if (handler != null && boundsRect != null) {
			JalterenDebug.LogD("Requesting cameras for: "
					+ boundsRect.toString());

			// Bounds are integer microdegrees, and the cast to double comes before the division so
			// no integer truncation occurs: a top of 52370000 becomes 52.37.
			double lat1 = (double) boundsRect.top / 1000000;
			double lon1 = (double) boundsRect.left / 1000000;
			double lat2 = (double) boundsRect.bottom / 1000000;
			double lon2 = (double) boundsRect.right / 1000000;
			// Any coordinate outside ±90 latitude or ±180 longitude returns null with no request
			// and no log; for example, a left of -181000000 becomes -181.0 and fails.
			if (Math.abs(lat1) > 90 || Math.abs(lat2) > 90
					|| Math.abs(lon1) > 180 || Math.abs(lon2) > 180) {

				result = null;
			} else {
				result = initiateNew(handler, lat1, lon1, lat2, lon2);
			}
		} else {
			JalterenDebug.LogE("One of the arguments is null. Can't initiate new request");
		}

		return result;
	}

	public static final CameraBoxOperation initiateNew(CsEvent.EventHandler eventHandler,
			double latitude1, double longitude1, double latitude2,
			double longitude2) {

		// Top/left becomes corner 1 and bottom/right becomes corner 2, each stored as a {latitude,
		// longitude} array.
		CsRequest camerasRequest = new CsRequest(
				CsRequest.Type.CameraBox);
		camerasRequest.setParameter(CameraBoxRequestParams.PARAM_CORNER1,
				new double[] { latitude1, longitude1 });
		camerasRequest.setParameter(CameraBoxRequestParams.PARAM_CORNER2,
				new double[] { latitude2, longitude2 });

		CameraBoxOperation requestObject = new CameraBoxOperation(eventHandler);

		// If the executor refuses the task, the caller gets null instead of an operation that will
		// never complete.
		try {
			requestObject.doExecute(camerasRequest);
		} catch (RejectedExecutionException e) {
			requestObject = null;
		}

		return requestObject;
	}

	@Override
	protected Object onComplete(final Pair<List<CameraObject>, CsStatus> result,
			final CsEvent cause, int requestId) {
		CsEvent csEvent = null;

		// Only a null pair maps to Fail; otherwise the list is sent as Success and the CsStatus in
		// the pair is not consulted.
		if (result == null) {
			csEvent = new CsEvent(CsEvent.Status.Fail);
		} else {
			csEvent = new CsEvent(CsEvent.Status.Success, result.first);
		}

		return csEvent;
	}

	@Override
	protected Pair<List<CameraObject>, CsStatus> processInputStream(InputStream input, String contentType) {
		JalterenDebug.LogD("Start processing input stream.");
		CsStatus csStatus = null;
		List<CameraObject> cams = new ArrayList<CameraObject>();

		// A fresh CameraObject is handed to the parser, and the CreateNew items it yields are cast
		// back to CameraObject below.
		ListNamedFieldsParser parser = new ListNamedFieldsParser(new CameraObject(), input);
		int parsedResult = parser.doParse(input);
		JalterenDebug.LogD("Parsing complete. Status: " + parsedResult);

		// 0 means the parse succeeded
		if (parsedResult == 0){
			List<CreateNew> entityFromList = parser.getObjectList();
			// A successful parse with no item list counts as Success with an empty camera list.
			if (entityFromList == null) {
				csStatus = CsStatus.Success;
			} else {
				JalterenDebug.LogD("Processing parsed cameras information. Items: " + entityFromList.size());
				// Process only operational cameras
				for (CreateNew obj : entityFromList) {
					CameraObject camera = (CameraObject) obj;
					if (camera.isOperating()) {
						cams.add(camera);
					}

				}

				// The parser's list is cleared once the operating cameras have been copied into
				// cams.
				if (!entityFromList.isEmpty()) {
					entityFromList.clear();
				}

				csStatus = CsStatus.Success;
			}
		} else {
			// A nonzero parse code becomes a CsStatus carrying that code and the parser's status
			// text, while cams stays empty.
			csStatus = new CsStatus(parsedResult, parser.mStatusText);
		}

		return new Pair<List<CameraObject>, CsStatus>(cams, csStatus);
	}

}
