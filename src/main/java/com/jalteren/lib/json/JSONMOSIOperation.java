/*
 * Adds auth-token handling and result delivery to the JSON network operation. Unless
 * isAuthOperation is set, the authtoken query value is replaced with the current token before the
 * request, and the request fails with TokenExpired if no token is held. A TokenExpired reply marks
 * the stored token as expired and is reported as ServerError. onPostExecute wraps the outcome in a
 * CsEvent, lets the subclass fill it through onComplete, and sends it to the handler.
 */
package com.jalteren.lib.json;

import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.jalteren.lib.authentication.JalterenAuthenticator;
import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.debug.JalterenDebug;

public abstract class JSONMOSIOperation<T> extends JSONNetOperation<T> {
	
	/**
	 * When true, the URL is sent without the token substitution or the missing-token check.
	 */
	protected boolean isAuthOperation = false;

	public JSONMOSIOperation(T model, ParserBase<T> parser) {
		super(model, parser);
	}

	@Override
	protected Pair<T, CsStatus> doInBackground(Uri... networkRequests) {

		Pair<T, CsStatus> result = null;
		if (!Globals.isNetworkAvailable) {
			result = new Pair<T, CsStatus>(null, CsStatus.NetworkError);
		} else {
			Uri networkRequest = networkRequests[0];
			currentURL = networkRequest.toString();
			
			if (!isAuthOperation) {

				//Replace authToken with actual data
				String authToken = JalterenAuthenticator.getInstance().getMosiAuthToken();
				
				if (TextUtils.isEmpty(authToken)) {
					JalterenDebug.LogW("MOSI Auth token still not acquired - failing request: " + isCancelled());
					return new Pair<T, CsStatus>(null, new CsStatus(CsStatus.CsReason.TokenExpired));
				}
				// Replaces the value of the authtoken query parameter, wherever it stands in the query.
				currentURL = currentURL.replaceAll("authtoken=[^&]*", "authtoken=" + Uri.encode(authToken));
			}
			
			// The rewritten string is parsed back into a Uri because the base class reads the
			// request from its argument; for example authtoken=x&lat=1 becomes authtoken= plus the
			// encoded token, followed by &lat=1.
			networkRequest = Uri.parse(currentURL);
			result = super.doInBackground(networkRequest);
			
			// An expiry time of 1 ms since the epoch marks the stored token as already expired,
			// and the caller sees a plain ServerError.
			if (result != null && result.second != null && result.second.csReason == CsStatus.CsReason.TokenExpired) {
				//manually expire this token.
				CsDataStore.getInstance().setMosiAuthTokenExpireTimeMs(1L);
				result = new Pair<T, CsStatus>(null, CsStatus.ServerError);
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(Pair<T, CsStatus> result) {
		// A cancelled task sends no message at all.
		if (!isCancelled()) {

			boolean hasResults = result != null && result.first != null;
			// Success needs both a parsed result and HTTP 200; a parsed body with code 500, for
			// example, still gives Fail.
			boolean requestFailed = hasResults == false || getHttpResponseCode() != 200;
			CsEvent.Status status = requestFailed ? CsEvent.Status.Fail : CsEvent.Status.Success;
			CsEvent csEvent = new CsEvent(status).setHttpResponseCode(getHttpResponseCode());
			csEvent.csStatus = result.second;
			// The message's what is the event status ordinal. mHandler is cleared after sending,
			// so each operation delivers its result once.
			Message msg = Message.obtain(mHandler, csEvent.EventStatus.ordinal());
			msg.obj = onComplete(result.first, csEvent);
			msg.sendToTarget();
			mHandler = null;
		}
	}

	protected abstract Object onComplete(T data, CsEvent csEvent);
}
