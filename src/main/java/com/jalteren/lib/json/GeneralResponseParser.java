/*
 * Base for parsers of replies whose root holds a result object and status fields, supplying the
 * shared key names and the status extraction.
 */
package com.jalteren.lib.json;

import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.util.JSONUtils;

import org.json.JSONObject;

public abstract class GeneralResponseParser<T> extends ParserBase<T> {

	public static final String KEY_RESULT = "result".intern();
	public static final String KEY_STATUS_TEXT = "StatusText".intern();
	public static final String KEY_STATUS_ID = "StatusId".intern();
	public static final String KEY_MESSAGE = "Message".intern();

	public CsStatus parseStatus(JSONObject root) {
		// Stays ServerError if reading the status throws.
		CsStatus status = CsStatus.ServerError;
		try {
			int statusId = JSONUtils.getIntValue(root, KEY_STATUS_ID);
			String statusText = JSONUtils.getStringValue(root, KEY_STATUS_TEXT);
			// Integer.MIN_VALUE is taken to mean StatusId is absent; the status then gets id -1
			// and the Message text.
			if (statusId == Integer.MIN_VALUE) {
				//fall back to message if statusId is missing
				String message = JSONUtils.getStringValue(root, KEY_MESSAGE);
				status = new CsStatus(-1, message);
			} else {
				status = new CsStatus(statusId, statusText);
			}
		} catch (Exception e) {
			JalterenDebug.LogError(e);
		}
		return status;

	}

}
