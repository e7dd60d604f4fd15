package com.jalteren.lib.connectedservices;

import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.android.compatibility.InrixAsyncTask;
import com.jalteren.lib.authentication.JalterenAuthenticator;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.util.IOUtils;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.sdk.phs.PhsController;
import com.jalteren.sdk.phs.PhsManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.HashMap;
import java.util.concurrent.Executor;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Base class for all new ConnectedServices operations.
 * 
 * @param <Progress>
 *            The type of the progress units published during the execution of
 *            the request.
 * @param <Result>
 *            The type of Result expect to be returned by the operation.
 */
public abstract class CsBaseOperation<Progress, Result> extends
		InrixAsyncTask<CsRequest, Progress, CsResultList<Result>> {
    /**
     * Upper bound on the length of the ResponseBody analytics value. A 1048-char body is cut to
     * its first 38 chars.
     */
    public static final int MAX_APSALAR_VALUE_LENGTH = 38;

	/**
	 * Number of leading response bytes kept for analytics. The mark limit below is 2 more than
	 * this.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 1048;

	private static final String REQUEST_TAG = "JALTEREN-REQUEST";

    protected HashMap<String, String> flurryParams = new HashMap<String, String>();

	/**
	 * Handler used to dispatch results when operation is complete.
	 */
	protected CsEvent.EventHandler eventHandler;

	/**
	 * Http status code of the last response, reported in
	 * {@link #onPostExecute(CsResultList)}.
	 */
	private int httpResponseCode;

	/**
	 * Allows for static or injected http executor - defaults to
	 * CsHttpExecutor.getInstance();
	 */
	protected ICsHttpExecutor executor;

	/**
	 * Custom integer argument sent to {@link #onComplete(CsResultList,
	 * CsEvent, int)} to facilitate code re-use.
	 */
	protected int arg;

	protected boolean isTokenAttached = false;

	/**
	 * If trackingEnabled is set to true the execption within operationhandler
	 * is passed to Flurry
	 */
	protected boolean trackingEnabled = true;


	/**
	 * If logRequest is set to true the http request will be logged by JalterenDebug
	 * framework
	 */
	protected boolean logRequest = true;
	/**
	 * These hold the values of the most recent request and are read by logFlurryRequestEvent.
	 */
	private String currentURL = null;
	private String currentApiName = null;
	private String mResponseString = null;

	protected boolean attachPhs = true;

	public CsBaseOperation(CsEvent.EventHandler handler, int arg) {
		// Falls back to the shared CsHttpExecutor instance.
		executor = CsHttpExecutor.getInstance();
		this.eventHandler = handler;
		this.arg = arg;
	}

	public CsBaseOperation(ICsHttpExecutor executor, CsEvent.EventHandler aEventHandler, int arg) {
		this.executor = executor;
		this.eventHandler = aEventHandler;
		this.arg = arg;
	}

	/**
	 * Returns true if this operation has completed.
	 * 
	 * @return
	 */
	public boolean isComplete() {
		return getStatus() == InrixAsyncTask.Status.FINISHED;
	}

	public CsBaseOperation<Progress, Result> setCollectPhsEnabled(boolean phsEnabled) {
		this.attachPhs = phsEnabled;
		return this;
	}

	/**
	 * Subclasses may return less to process only the first N requests. A larger value has no
	 * effect because doInBackground takes the minimum with params.length.
	 */
	protected int getMaxRequestOverride(int desiredRequestSize) {
		return desiredRequestSize;
	}

	public InrixAsyncTask<CsRequest, Progress, CsResultList<Result>> doExecute(CsRequest... params) {
		return (InrixAsyncTask<CsRequest, Progress, CsResultList<Result>>) execute(params);
	}

	public InrixAsyncTask<CsRequest, Progress, CsResultList<Result>> doExecute(Executor executor,
			CsRequest... params) {
		return (InrixAsyncTask<CsRequest, Progress, CsResultList<Result>>) executeOnExecutor(executor, params);
	}

	/**
	 * check proactively for network before queuing up request {@inheritDoc}
	 */
	@Override
	protected CsResultList<Result> doInBackground(CsRequest... params) {
		final int desiredRquests = params.length;
		final int requestsAllowed = getMaxRequestOverride(desiredRquests);
		// With 3 params and an override of 1, only params[0] runs.
		final int requestToProcess = Math.min(desiredRquests, requestsAllowed);

		CsResultList<Result> results = new CsResultList<Result>();
		for (int i = 0; i < requestToProcess; i++) {
			CsRequest currentRequest = params[i];

			// A cancelled task returns null instead of partial results.
			if (isCancelled()) {
				results = null;
				break;
			}

			// With no network, one NetworkError is recorded and the remaining requests are not
			// tried.
			if (!Globals.isNetworkAvailable) {
				final Pair<Result, CsStatus> result = new Pair<Result, CsStatus>(null,
						CsStatus.NetworkError);

				results.add(result);
				break;
			}

			// When isTokenAttached is set, no token is fetched and no "token" parameter is set
			// here.
			if (!isTokenAttached) {
				final String authToken = JalterenAuthenticator.getInstance().getCsAuthToken();
				// An empty token ends the operation at once with a single NetworkError entry.
				if (TextUtils.isEmpty(authToken)) {
					final Pair<Result, CsStatus> result = new Pair<Result, CsStatus>(null,
							CsStatus.NetworkError);

					results.add(result);
					JalterenDebug.LogW("Auth token still not acquired - failing request: " + isCancelled());
					return results;
				}
				currentRequest.setParameter("token", authToken);
			}

			if (isCancelled()) {
				results = null;
				break;
			}

			currentApiName = currentRequest.getCsApiName();

			Pair<Result, CsStatus> result = null;
			if (currentRequest.isHttpGet()) {
				result = doHttpGet(currentRequest, i);
			} else if (currentRequest.isHttpPost()) {
				result = doHttpPost(currentRequest, i);
			} else {
				// A request that is neither GET nor POST aborts the whole background run with this
				// exception.
				throw new IllegalArgumentException("Bad CsRequest http connection type. "
						+ "Must use GET or POST");
			}

			// A null result means the GET was cancelled. Nothing is added for it.
			if (result != null) {
				results.add(result);

				if (result.second != null) {

					// Report
					logFlurryRequestEvent(result.second);

					// CsDataStore is told the token expired or is bad. The pair already added to
					// results stays as it was.
					if (result.second.csReason == CsStatus.CsReason.TokenExpired) {
						// HACK
						CsDataStore.getInstance().setAuthTokenExpireTimeMs(1L);
						result = new Pair<Result, CsStatus>(null, CsStatus.ServerError);
					} else if (result.second.csReason == CsStatus.CsReason.BadTokenId) {
						CsDataStore.getInstance().resetAuthToken();
						result = new Pair<Result, CsStatus>(null, CsStatus.ServerError);
					}
				}
			}
		}
		return results;
	}

	/**
	 * fire off callback if attached when complete {@inheritDoc}
	 */
	@Override
	protected final void onPostExecute(CsResultList<Result> result) {
		// Cancelled tasks never notify the handler.
		if (eventHandler != null && isCancelled() == false) {
			final boolean hasResults = result != null && !result.isEmpty();
			// Only the status of the last response counts. It must be 200, and at least one result
			// must exist.
			final boolean requestFailed = !hasResults || httpResponseCode != HttpStatus.SC_OK;

			final CsEvent.Status completionStatus = requestFailed ? CsEvent.Status.Fail : CsEvent.Status.Success;
			CsEvent csEvent = new CsEvent(completionStatus).setHttpResponseCode(httpResponseCode);
			// The message "what" is the ordinal of the completion status, so handlers switch on
			// CsEvent.Status order.
			final Message msg = Message.obtain(eventHandler, csEvent.EventStatus.ordinal());

			msg.obj = onComplete(result, csEvent, this.arg);
			msg.sendToTarget();
			// The handler is dropped so the message is sent at most once.
			eventHandler = null;
		}
	}

	private final Pair<Result, CsStatus> doHttpGet(CsRequest request, int idx) {
		Uri inUri = request.getUri();

		// perform a passive collection of signals and append if possible
		if (attachPhs) {
			final PhsController phsController = PhsManager.getInstance();

			final String phsx = phsController.drainQueryString();
			if (!TextUtils.isEmpty(phsx)) {
				Uri.Builder builder = inUri.buildUpon();
				builder = builder.//
						appendQueryParameter("phsx", phsx);
				inUri = builder.build();
			}
		}

		currentURL = inUri.toString();
		HttpGet method = new HttpGet(currentURL);

		Pair<Result, CsStatus> result = null;
		try {
			// The cleanup in finally still runs on this early return.
			if (isCancelled() == true) {
				return null;
			}

			// request gzip encoding if available
			method.addHeader("Accept-Encoding", "gzip");

			final HttpResponse resp = executor.execute(method);
			httpResponseCode = resp.getStatusLine().getStatusCode();

			logCsRequest(request, resp);

			result = handleHttpResponseContent(resp, idx);

			// Timeouts and I/O failures map to NetworkError. Any other exception maps to
			// ServerError. Each is logged wrapped with the API name.
			return result;
		} catch (ClientProtocolException cpe) {
			JalterenDebug.LogError(new Exception(request.getCsApiName(), cpe));
			result = new Pair<Result, CsStatus>(null, CsStatus.NetworkError);
		} catch (ConnectTimeoutException e) {
			JalterenDebug.LogError(new Exception(request.getCsApiName(), e));
			result = new Pair<Result, CsStatus>(null, CsStatus.NetworkError);
		} catch (SocketTimeoutException e) {
			JalterenDebug.LogError(new Exception(request.getCsApiName(), e));
			result = new Pair<Result, CsStatus>(null, CsStatus.NetworkError);
		} catch (InterruptedIOException e) {
			JalterenDebug.LogError(new Exception(request.getCsApiName(), e));
			result = new Pair<Result, CsStatus>(null, CsStatus.NetworkError);
		} catch (IOException ie) {
			JalterenDebug.LogError(new Exception(request.getCsApiName(), ie));
			result = new Pair<Result, CsStatus>(null, CsStatus.NetworkError);
		} catch (Exception e) {
			JalterenDebug.LogError(new Exception(request.getCsApiName(), e));
			result = new Pair<Result, CsStatus>(null, CsStatus.ServerError);
		} finally {
			// Runs on success, on failure and on cancellation.
			executor.cleanup();
		}

		return result;
	}

	private final Pair<Result, CsStatus> doHttpPost(CsRequest request, int idx) {

		Uri inUri = request.getUri();
		currentURL = inUri.toString();
		URI requestUri = URI.create(currentURL);
		HttpPost method = new HttpPost(requestUri);

		Pair<Result, CsStatus> result = null;
		// Unlike GET, POST adds no phsx parameter and does not check for cancellation.
		try {
			final HttpResponse resp = executor.execute(method);
			httpResponseCode = resp.getStatusLine().getStatusCode();
			logCsRequest(request, resp);

			result = handleHttpResponseContent(resp, idx);

		} catch (ClientProtocolException cpe) {
			JalterenDebug.LogError(cpe);
			result = new Pair<Result, CsStatus>(null, CsStatus.NetworkError);
		} catch (ConnectTimeoutException e) {
			JalterenDebug.LogError(e);
			result = new Pair<Result, CsStatus>(null, CsStatus.NetworkError);
		} catch (SocketTimeoutException e) {
			JalterenDebug.LogError(e);
			result = new Pair<Result, CsStatus>(null, CsStatus.NetworkError);
		} catch (InterruptedIOException e) {
			// ignore interrupted exceptions
			result = new Pair<Result, CsStatus>(null, CsStatus.NetworkError);
		} catch (IOException ie) {
			JalterenDebug.LogError(ie);
			result = new Pair<Result, CsStatus>(null, CsStatus.NetworkError);
		} catch (Exception e) {
			JalterenDebug.LogError(e);
			result = new Pair<Result, CsStatus>(null, CsStatus.ServerError);
		} finally {
			executor.cleanup();
		}

		return result;
	}

	/**
	 * handles the http entity content and passes its stream to
	 * {@link #processInputStream(InputStream, String, int)}
	 */

	private final Pair<Result, CsStatus> handleHttpResponseContent(HttpResponse response, int idx)
			throws IllegalStateException, IOException {

		InputStream in = null;
		final HttpEntity entity = response.getEntity();
		try {
			// With no entity or content type, the body is not parsed and NetworkError is returned.
			if (isCancelled() == true || entity == null || entity.getContentType() == null
					|| entity.getContentType().getValue() == null) {
				return new Pair<Result, CsStatus>(null, CsStatus.NetworkError);
			}

			in = executor.getStreamFromResponse(response);

			// The stream is replaced by a rewound one, so processInputStream still reads from the
			// first byte.
			if (trackingEnabled) {
				// Save to member first few bytes to use in case of flurry event
				// for error/exception
				in = saveResponseStreamForFlurry(in);
			}
			return processInputStream(in, entity.getContentType().getValue(), idx);

		} finally {
			// The stream is closed and the response consumed on every path, including the early
			// return.
			IOUtils.closeStream(in);
			executor.consume(response);
		}
	}

	/**
	 * Object to parse input stream and return an object.
	 * 
	 * @param instream
	 * @param contentType
	 * @param idx
	 * @return
	 */
	protected abstract Pair<Result, CsStatus> processInputStream(InputStream instream,
			String contentType, int idx);

	/**
	 * Override this method to create custom object to pass to the Callback
	 * 
	 * @param contents
	 * @param event
	 * @param arg
	 * @return
	 */
	protected abstract Object onComplete(final CsResultList<Result> contents, CsEvent event,
			final int arg);

	protected final void logCsRequest(final CsRequest request, final HttpResponse httpResponse) {
        // Runs whether or not debug logging is on, so analytics always get the server info.
        prepareFlurryEvent(httpResponse);

		if (JalterenDebug.isDebugEnabled() && logRequest && httpResponse != null) {
			// Produces e.g. "JALTEREN-REQUEST-Foo[200,OK] <uri>", with no separator between the API
			// name and the bracket.
			final StringBuilder sb = new StringBuilder();
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			String reasonPhrase = httpResponse.getStatusLine().getReasonPhrase();

			sb.append(REQUEST_TAG);
			sb.append('-');
			sb.append(request.getCsApiName());

			final StringBuilder sb2 = new StringBuilder();
			sb2.append("[" + statusCode + "," + reasonPhrase + "]");
			sb2.append(' ');
			sb2.append(request.getUri().toString());
			sb.append(sb2.toString());

			JalterenDebug.LogD(sb.toString());
		}
	}

    protected final void prepareFlurryEvent(final HttpResponse httpResponse) {
        if (trackingEnabled && httpResponse != null) {
            StringBuilder serverInfo = new StringBuilder();
            // Several Server headers are joined without a separator. If there are none, the value
            // is empty.
            for (Header header : httpResponse.getHeaders("Server")) {
                serverInfo.append(header.getValue());
            }
            // Overwrites the value left by an earlier response.
            flurryParams.put("RequestInfoServerInfo", serverInfo.toString());

        }
    }

	/**
	 * Log the flurry request event
	 * 
	 * @param status
	 *            status
	 */
    protected final void logFlurryRequestEvent(CsStatus status) {
        if (trackingEnabled) {
            // Success or error is decided by the last HTTP code, not by the status argument.
            if (httpResponseCode != HttpStatus.SC_OK) {
                // Placeholder code sent when no status is available.
                String exception = "ENS";
                if (status != null) {
                    // flurryParams is never cleared, so values from earlier requests of this
                    // operation are reported again.
                    flurryParams.put("ErrorInfo", status.csStatusText);
                    exception = String.valueOf(status.csStatusCode);

                }

                // Add parameters to be reported
                if (!TextUtils.isEmpty(mResponseString)) {

                    flurryParams.put("ResponseBody", mResponseString.substring(0,
                            Math.min(MAX_APSALAR_VALUE_LENGTH, mResponseString.length())));
                }
                flurryParams.put("DebugInfo", Utility.getDebugInfo());
                flurryParams.put("RequestInfo", currentURL);
                AnalyticsAssistant.reportRequestErrorEvent(httpResponseCode, currentApiName, exception, flurryParams);
            } else {
                AnalyticsAssistant.reportRequestSuccessEvent(httpResponseCode, currentApiName);
            }
        }
    }

	/**
	 * This method is used to save the first few bytes of response from the HTTP
	 * stream because that part is needed for flurry logging both in case of
	 * exceptions and error codes.
	 * 
	 * @param inputStream
	 *            input stream from Http Connection
	 * @return InputStream to use in processing of response.
	 * @throws IOException
	 */
	protected InputStream saveResponseStreamForFlurry(InputStream inputStream) throws IOException {
		InputStream returnStream = inputStream;
		// Only a stream that cannot mark is wrapped and marked. The 1050 limit covers the
		// 1048-byte read.
		if (!inputStream.markSupported()) {
			returnStream = new BufferedInputStream(inputStream);
			returnStream.mark(DEFAULT_BUFFER_SIZE + 2);
		}

		byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
		returnStream.read(buffer, 0, buffer.length);
		mResponseString = new String(buffer);
		// Rewinds to the mark so the caller sees the whole body again.
		returnStream.reset();
		return returnStream;
	}

}
