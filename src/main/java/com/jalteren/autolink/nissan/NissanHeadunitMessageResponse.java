package com.jalteren.autolink.nissan;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalteren.autolink.AutolinkException;

/**
 * Nissan message response object.
 */
final class NissanHeadunitMessageResponse {

	private int id;
	private byte[] payload;
	private String contentType;
	
	/**
	 * Constructor.
	 * @param id The message's id.
	 * @param payload The response data.
	 */
	public NissanHeadunitMessageResponse(int id, byte[] payload) {
		// Payloads default to the "application/json" content type.
		this(id, payload, "application/json");
	}
	
	/**
	 * Constructor.
	 * @param id The message's id.
	 * @param payload The response data.
	 * @param contentType The MIME content type of the payload.
	 */
	public NissanHeadunitMessageResponse(int id, byte[] payload, String contentType) {
		this.id = id;
		this.payload = payload;
		this.contentType = contentType;
	}
	
	/**
	 * Returns the response's ID.
	 * @return The response's id.
	 */
	public final int getId() {
		return id;
	}

	/**
	 * Returns the response's payload.
	 * @return The response's payload.
	 */
	public final byte[] getPayload() {
		// Returns the stored array itself, so changes made by the caller change this response.
		return payload;
	}

	/**
	 * Returns the response's content (MIME) type.
	 * @return The response's content type.
	 */
	public final String getContentType() {
		return contentType;
	}

	/**
	 * Creates a NissanHeadunitMessageResponse from an AutolinkException.
	 * @param id The command's id.
	 * @param autolinkException The error.
	 */
	public final static NissanHeadunitMessageResponse fromException(int id, AutolinkException autolinkException) {

		// The error is logged under the headunit tag, then sent as the exception's JSON form.
		Log.e(NissanHeadunit.TAG, autolinkException.getMessage());
		String errorMessageJson = autolinkException.toJson();
		return fromString(id, errorMessageJson);
	}

	/**
	 * Creates a NissanHeadunitMessageResponse from a String.
	 * @param id The command's id.
	 * @param responseBody The response.
	 */
	public final static NissanHeadunitMessageResponse fromString(int id, String responseBody) {

		// getBytes() encodes with the platform default charset.
		return new NissanHeadunitMessageResponse(id, responseBody.getBytes());
	}
	
	/**
	 * Creates a NissanHeadunitMessageResponse from the given object by first serializing it to JSON.
	 * @param id The command's id.
	 * @param object The object to create the response from.
	 */
	public final static NissanHeadunitMessageResponse fromObject(int id, Object object) {
		
		// Without serializeSpecialFloatingPointValues, Gson throws on NaN or infinite doubles,
		// such as an unset distance ratio. A new Gson is built on every call.
		Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
		String responseBody = gson.toJson(object);
		return NissanHeadunitMessageResponse.fromString(id, responseBody);
	}
}
