/*
 * Fetches a camera image through its own request path: it extends CsBaseOperation and overrides
 * doInBackground to issue HTTP GETs itself. doInBackground walks the requests, and doHttpGet
 * builds the GetCameraImage URI and runs it on the shared executor. handleHttpResponseContent then
 * opens the body stream, and processInputStream decodes it into a Drawable. Each outcome becomes a
 * (Drawable, CsStatus) pair collected in a CsResultList, of which onComplete reads only the first.
 * Token-related statuses update the auth token state held in CsDataStore.
 */
package com.jalteren.lib.mapitems.cameras;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Pair;

import com.jalteren.lib.connectedservices.CsBaseOperation;
import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsRequest;
import com.jalteren.lib.connectedservices.CsResultList;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.util.BitmapUtils;
import com.jalteren.lib.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;

public final class CameraImageOperationMOSI extends CsBaseOperation<Void, Drawable> {

	public CameraImageOperationMOSI(CsEvent.EventHandler eventHandler, int parseEnum) {
		super(eventHandler, parseEnum);
	}
	

	@Override
	protected Pair<Drawable, CsStatus> processInputStream(InputStream input, String contentMimeType, int returnIndex) {
		
		Pair<Drawable, CsStatus> result = null;
		// The second argument is true here and false in CameraImageOperation; an image that fails
		// validation yields null.
		Drawable image = BitmapUtils.getDrawableFromStream(input, true);

		if (BitmapUtils.drawableValid(image)) {
			result = new Pair<Drawable, CsStatus>(image, CsStatus.Success);
		}

		return result;
	}
	
	
	public static final CameraImageOperationMOSI initiateNew(
			final CsEvent.EventHandler eventHandler, int cameraId) {

		// Only the camera id is set, under the MOSI key; no width or height is sent.
		CsRequest camRequest = new CsRequest(CsRequest.Type.CameraImage);
		CameraImageOperationMOSI requestObject = new CameraImageOperationMOSI(eventHandler, cameraId);
		camRequest.setParameter(CameraImageRequestParams.MOSI_CAMERA_ID, cameraId);
		requestObject.execute(camRequest);
		return requestObject;
	}
	
	/**
	 * Only the first result is read. A non-empty list gives Success with that result's drawable,
	 * or Fail with that result's status when the drawable is null after a network or server error.
	 */
	@Override
	protected Object onComplete(
			CsResultList<Drawable> resultList,
			CsEvent cause,
			int requestId) {

		CsEvent event = null;
		if (resultList == null || resultList.isEmpty()) {
			event = new CsEvent(CsEvent.Status.Fail);
		} else {
			Pair<Drawable, CsStatus> result = resultList.get(0);
			if (result == null || result.first == null) {
				event = new CsEvent(CsEvent.Status.Fail);
				if (result != null) {
					event.csStatus = result.second;
				}
			} else {
				event = new CsEvent(CsEvent.Status.Success, result.first);
			}
		}

		return event;
	}
	
	@Override
	protected CsResultList<Drawable> doInBackground( CsRequest... params )
	{
		// The number of requests processed is the smaller of the supplied count and the base
		// class's override limit for that count: 3 requests with a limit of 1 process only the
		// first.
		int requestNumber = params.length;
		int overrideCount = super.getMaxRequestOverride(requestNumber);
		int requestsCount = Math.min(requestNumber, overrideCount);
		
		CsResultList<Drawable> results = new CsResultList<Drawable>();
		for ( int i = 0; i < requestsCount; ++i )
		{
			CsRequest request = params[i];

			// Stop if the operation has been cancelled
			if ( this.isCancelled() )
			{
				// Cancellation discards everything gathered so far, and onComplete turns the null
				// list into Fail.
				results = null;
				break;
			}

			// Network availability is read on each iteration; when it is false, a NetworkError
			// pair is added and the loop stops, so later requests are not tried.
			if ( Globals.isNetworkAvailable )
			{
				if ( request.isHttpGet() )
				{
					Pair<Drawable, CsStatus> result = doHttpGet(request, i);
					// A null pair, from cancellation before sending or from a failed decode, is
					// not added; if nothing is added, onComplete sees an empty list and reports
					// Fail.
					if ( result != null )
					{
						results.add(result);
						if ( result.second != null )
						{
							// Every non-null status is passed to the base class's request-event
							// logger before the token checks.
							super.logFlurryRequestEvent(result.second);
							// if the error code is TokenExpired
							if(result.second.csReason == CsStatus.CsReason.TokenExpired){
								//dont retry, but mark the token as expired so that it gets refreshed
								CsDataStore.getInstance().setMosiAuthTokenExpireTimeMs(1);
								new Pair<Drawable, CsStatus>(null, CsStatus.ServerError);								
							}else if(result.second.csReason == CsStatus.CsReason.BadTokenId){// if bad token, we wont even bother retrying
								// For a bad token id, the stored MOSI token is reset instead of
								// having its expiry changed.
								CsDataStore.getInstance().resetMOSIAuthToken();
								new Pair<Drawable, CsStatus>(null, CsStatus.ServerError);									
								}
						}

					}
				}
				else
				{
					// Any request that is not a GET aborts the whole background run with this
					// exception.
					throw new IllegalArgumentException(
							"Bad CsRequest http connection type. Must use GET or POST");
				}
			}
			else
			{
				Pair<Drawable, CsStatus> result = new Pair<Drawable, CsStatus>(null,
						CsStatus.NetworkError);
				results.add(result);
				break;
			}
		}

		return results;
	}
	
	private final Pair<Drawable, CsStatus> doHttpGet(final CsRequest request, int returnIndex)
	{
		Pair<Drawable, CsStatus> result = null;
		// The URI comes from the request itself, with GetCameraImage as the method name.
		Uri queryUri = request.getMOSIUri("GetCameraImage");

		String urlString = queryUri.toString();
		HttpGet getRequest = new HttpGet(urlString);
		try
		{
			// Stop if the operation has been cancelled
			if ( this.isCancelled() )
			{
				return result;
			}
			
			getRequest.addHeader("Accept-Encoding", "gzip");
			// The response body is read later through executor.getStreamFromResponse.
			HttpResponse resp = executor.execute(getRequest);
			logCsRequest(request, resp);

			result = handleHttpResponseContent(resp, returnIndex);
		}
		catch (ClientProtocolException e)
		{
			JalterenDebug.LogError(new Exception(request.getCsApiName(), e));
			result = new Pair<Drawable, CsStatus>(null, CsStatus.NetworkError);
		}
		catch (ConnectTimeoutException e)
		{
			JalterenDebug.LogError(new Exception(request.getCsApiName(), e));
			result = new Pair<Drawable, CsStatus>(null, CsStatus.NetworkError);
		}
		catch(SocketTimeoutException e) 
		{
			JalterenDebug.LogError(new Exception(request.getCsApiName(), e));
			result = new Pair<Drawable, CsStatus>(null, CsStatus.NetworkError);
		} 
		catch (InterruptedIOException e)
		{
			JalterenDebug.LogError(new Exception(request.getCsApiName(), e));
			result = new Pair<Drawable, CsStatus>(null, CsStatus.NetworkError);
		}
		catch (IOException e)
		{
			JalterenDebug.LogError(new Exception(request.getCsApiName(), e));
			result = new Pair<Drawable, CsStatus>(null, CsStatus.NetworkError);
		}
		catch (Exception e) 
		{
			JalterenDebug.LogError(new Exception(request.getCsApiName(), e));
			result = new Pair<Drawable, CsStatus>(null, CsStatus.ServerError);
		}
		finally
		{
			// cleanup runs on every exit path, including the early return on cancellation.
			this.executor.cleanup();
		}
	

		return result;
	}
	
	private final Pair<Drawable, CsStatus> handleHttpResponseContent(final HttpResponse response, int returnIndex) throws IllegalStateException, IOException
	{
		HttpEntity entity = response.getEntity();
		InputStream responseStream = null;
		Pair<Drawable, CsStatus> result = null;

		try
		{
			// The body is processed only if the operation is not cancelled and the entity has a
			// content type with a value; otherwise the result is NetworkError.
			if (this.isCancelled() == false && entity != null
					&& entity.getContentType() != null
					&& entity.getContentType().getValue() != null)
			{
				responseStream = executor.getStreamFromResponse(response);

				if (trackingEnabled)
				{
					responseStream = saveResponseStreamForFlurry(responseStream);
				}

				result = processInputStream(responseStream,
						entity.getContentType().getValue(),returnIndex);

			}
			else
			{
				result = new Pair<Drawable, CsStatus>(null,
						CsStatus.NetworkError);
			}
		}
		finally
		{
			// The stream is closed and the response consumed even when processing throws;
			// IllegalStateException or IOException then reaches the catch blocks in doHttpGet.
			IOUtils.closeStream(responseStream);
			executor.consume(response);
		}

		return result;
	}

}
