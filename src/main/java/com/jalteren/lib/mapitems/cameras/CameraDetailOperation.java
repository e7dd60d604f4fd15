/*
 * Fetches the details of a single camera by id. initiateNew checks for a handler and a positive
 * id, builds a CameraData CsRequest carrying the id, and starts it with execute. The
 * processInputStream hook keeps only the first parsed CameraObject, and onComplete wraps it in a
 * CsEvent. Unlike the box operation, this class does not catch a rejected execution here.
 */
package com.jalteren.lib.mapitems.cameras;

import android.util.Pair;

import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsOperation;
import com.jalteren.lib.connectedservices.CsRequest;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.ICsHttpExecutor;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.xml.CreateNew;
import com.jalteren.lib.xml.ListNamedFieldsParser;

import java.io.InputStream;
import java.util.List;

public final class CameraDetailOperation extends CsOperation<CameraObject> {
	
	public CameraDetailOperation(CsEvent.EventHandler eventHandler) {
		super(eventHandler);
	}

	public CameraDetailOperation(ICsHttpExecutor executor, CsEvent.EventHandler eventHandler) {
		super(executor, eventHandler);
	}

	public static final CameraDetailOperation initiateNew(
			CsEvent.EventHandler eventHandler, int cameraId) {

		CameraDetailOperation requestObject = null;

		// An id of zero or below and a null handler both return null with no request, and both log
		// the same error text.
		if (eventHandler != null && cameraId > 0) {
			JalterenDebug.LogD("Requesting camera details for: " + String.valueOf(cameraId));

			CsRequest camRequest = new CsRequest(CsRequest.Type.CameraData);
			camRequest.setParameter(CameraDetailRequestParams.PARAM_CAMERAID, cameraId);
			requestObject = new CameraDetailOperation(eventHandler);
			requestObject.execute(camRequest);
		} else {
			JalterenDebug.LogE("One of the arguments is null. Can't initiate new request");
		}

		return requestObject;
	}

	@Override
	protected Object onComplete(
			final Pair<CameraObject, CsStatus> result,
			final CsEvent cause, int requestId) {

		CsEvent csEvent = null;
		if (result == null) {
			csEvent = new CsEvent(CsEvent.Status.Fail);
		} else {
			// Success carries result.first, which is null when the parse succeeded but produced no
			// items.
			csEvent = new CsEvent(CsEvent.Status.Success, result.first);
		}

		return csEvent;
	}

	@Override
	protected Pair<CameraObject, CsStatus> processInputStream(InputStream input, String contentType) {
		JalterenDebug.LogD("Start processing input stream.");
		CsStatus csStatus = null;
		CameraObject camera = null;

		ListNamedFieldsParser parser = new ListNamedFieldsParser(new CameraObject(), input);
		int parsedResult = parser.doParse(input);
		JalterenDebug.LogD("Parsing complete. Status: " + parsedResult);

		// 0 means the parse succeeded
		if (parsedResult == 0) {
			List<CreateNew> entityFromList = parser.getObjectList();
			// Only the first parsed item is kept; any further items are discarded when the list is
			// cleared.
			if (entityFromList != null && entityFromList.size() > 0) {
				JalterenDebug.LogD("Processing parsed camera information. Items: "
						+ entityFromList.size());
				camera = (CameraObject) entityFromList.get(0);

				if (!entityFromList.isEmpty()) {
					entityFromList.clear();
				}
			}

			// Success is set even when no camera was found, so the pair can hold a null camera
			// with a success status.
			csStatus = CsStatus.Success;
		} else {
			// A nonzero parse code yields a status with that code and the parser's text, and
			// camera stays null.
			csStatus = new CsStatus(parsedResult, parser.mStatusText);
		}

		return new Pair<CameraObject, CsStatus>(camera, csStatus);
	}

}
