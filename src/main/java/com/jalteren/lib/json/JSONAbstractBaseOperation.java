/*
 * Background task that sends one HTTP GET or POST and turns the response body into a result paired
 * with a CsStatus. doInBackground checks the network flag and picks the request type. It returns a
 * NetworkError or ServerError pair with no result when the network is off, a call fails, or
 * nothing is read. handleHttpResponseContent unwraps gzip bodies and passes the stream to the
 * subclass's readData; subclasses also supply the POST body and an extra header. The status code
 * of the last response is kept for callers through getHttpResponseCode.
 */
package com.jalteren.lib.json;

import android.net.Uri;
import android.util.Pair;

import com.android.compatibility.InrixAsyncTask;
import com.jalteren.lib.connectedservices.CsHttpExecutor;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.debug.JalterenDebug;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class JSONAbstractBaseOperation<Result> extends InrixAsyncTask<Uri, Integer, Pair<Result, CsStatus>> {

	private static final String REQUEST_TAG = "JSON operation".intern();
	private static final String ENCODING_GZIP = "gzip".intern();
	/**
	 * Set in doInBackground from the request URI and used by logRequest; JSONMOSIOperation
	 * rewrites it before calling in here.
	 */
	protected String currentURL;
	private RequestType requestType = RequestType.Get;
	/**
	 * Stays 0 until a response arrives, so after a network failure on a fresh operation it reads
	 * 0.
	 */
	private int httpResponseCode;

	public static enum RequestType {
		Get,
		Post
	}

	public void setRequestType(RequestType requestType) {
		this.requestType = requestType;
	}

	public RequestType getRequestType() {
		return requestType;
	}

	@Override
	protected Pair<Result, CsStatus> doInBackground(Uri... networkRequests) {

		Pair<Result, CsStatus> result = null;
		if (!Globals.isNetworkAvailable) {
			result = new Pair<Result, CsStatus>(null, CsStatus.NetworkError);
		} else {
			// Only the first URI is used; any others are ignored.
			Uri networkRequest = networkRequests[0];
			currentURL = networkRequest.toString();
			if (requestType == RequestType.Get) {
				result = doHttpGet(currentURL);
			} else {
				result = doHttpPost(currentURL);
			}
			// if there is no data returned, create data with server error
			if (result == null) {
				result = new Pair<Result, CsStatus>(null, CsStatus.ServerError);
			}
		}
		return result;
	}

	private Pair<Result, CsStatus> doHttpGet(String networkRequest) {
		HttpGet httpget = new HttpGet(networkRequest);
		Pair<Result, CsStatus> result = null;
		try {
			try {
				// GET uses the shared CsHttpExecutor, whose cleanup runs in the finally block
				// whatever the outcome.
				HttpResponse response = CsHttpExecutor.getInstance().execute(httpget);
				logRequest(response);
				// The code is recorded before the body is read, so it is kept even if reading the
				// body throws.
				httpResponseCode = response.getStatusLine().getStatusCode();
				result = handleHttpResponseContent(response.getEntity());
			}
			catch (ClientProtocolException e) {
				JalterenDebug.LogError(e);
				result = new Pair<Result, CsStatus>(null, CsStatus.NetworkError);
			}
			catch (ConnectTimeoutException e) {
				JalterenDebug.LogError(e);
				result = new Pair<Result, CsStatus>(null, CsStatus.NetworkError);
			}
			catch (SocketTimeoutException e) {
				JalterenDebug.LogError(e);
				result = new Pair<Result, CsStatus>(null, CsStatus.NetworkError);
			}
			catch (InterruptedIOException e) {
				result = new Pair<Result, CsStatus>(null, CsStatus.NetworkError);
			}
			catch (IOException e) {
				JalterenDebug.LogError(e);
				result = new Pair<Result, CsStatus>(null, CsStatus.NetworkError);
			}
			catch (Exception e) {
				JalterenDebug.LogError(e);
				result = new Pair<Result, CsStatus>(null, CsStatus.ServerError);
			}
		}
		finally {
			CsHttpExecutor.getInstance().cleanup();
		}
		return result;
	}

	private Pair<Result, CsStatus> doHttpPost(String networkRequest) {

		URI uriRequest = URI.create(networkRequest);
		// POST builds a new DefaultHttpClient for each call, and its connection manager is shut
		// down in the finally block.
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(uriRequest);
		// Both subclass hooks may return null, in which case no extra header or body is sent.
		Header extraHeader = this.addRequestHeader();
		if (extraHeader != null) {
			httpPost.addHeader(extraHeader);
		}
		StringEntity httpEntity = this.getHttpRequestEntity();
		if (httpEntity != null) {
			httpPost.setEntity(httpEntity);
		}

		Pair<Result, CsStatus> result = null;
		try {
			HttpResponse response = httpclient.execute(httpPost);
			logRequest(response);
			result = handleHttpResponseContent(response.getEntity());
			// Here the code is read after the body, so an exception while reading the body leaves
			// the earlier value in place.
			httpResponseCode = response.getStatusLine().getStatusCode();
		}
		catch (ClientProtocolException e) {
			JalterenDebug.LogError(e);
			result = new Pair<Result, CsStatus>(null, CsStatus.NetworkError);
		}
		catch (ConnectTimeoutException e) {
			JalterenDebug.LogError(e);
			result = new Pair<Result, CsStatus>(null, CsStatus.NetworkError);
		}
		catch (SocketTimeoutException e) {
			JalterenDebug.LogError(e);
			result = new Pair<Result, CsStatus>(null, CsStatus.NetworkError);
		}
		catch (InterruptedIOException e) {
			result = new Pair<Result, CsStatus>(null, CsStatus.NetworkError);
		}
		catch (IOException e) {
			JalterenDebug.LogError(e);
			result = new Pair<Result, CsStatus>(null, CsStatus.NetworkError);
		}
		catch (Exception e) {
			JalterenDebug.LogError(e);
			result = new Pair<Result, CsStatus>(null, CsStatus.ServerError);
		}
		finally {
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	private Pair<Result, CsStatus> handleHttpResponseContent(HttpEntity entity) throws IllegalStateException, IOException {
		Pair<Result, CsStatus> result = null;
		if (entity != null) {
			InputStream in = entity.getContent();
			// Only a Content-Encoding of gzip, in any letter case, is decompressed; other
			// encodings reach readData as they are.
			if (entity.getContentEncoding() != null && ENCODING_GZIP.equalsIgnoreCase(entity.getContentEncoding().getValue())) {
				in = new GZIPInputStream(in);
			}
			result = readData(in);
			// Releases the entity's stream once readData has consumed it.
			entity.consumeContent();
		}
		// With no entity, the result is null, and doInBackground turns that into ServerError.
		return result;
	}

	protected final void logRequest(HttpResponse httpResponse) {
		if (httpResponse != null) {
			// Produces lines such as "JSON operation-[404,Not Found] " followed by the request
			// URL.
			JalterenDebug.LogD(REQUEST_TAG + "-[" + httpResponse.getStatusLine().getStatusCode() + "," + httpResponse.getStatusLine().getReasonPhrase() + "] " + currentURL);
		}
	}

	public int getHttpResponseCode() {
		return httpResponseCode;
	}

	/**
	 * Reads the whole body and returns the parsed result with its status; a null return ends up as
	 * ServerError.
	 */
	protected abstract Pair<Result, CsStatus> readData(InputStream in) throws IOException;

	protected abstract StringEntity getHttpRequestEntity();

	protected abstract Header addRequestHeader();

	protected abstract void writeData(OutputStream out) throws IOException;
}
