/*
 * Holds a Gson-mapped data-upload summary: counts of items accepted and received, plus the entries
 * reported as bad data.
 */
package com.jalteren.sdk.model;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReportDataResult {
	@SerializedName("accepted")
	public int accepted;
	@SerializedName("received")
	public int received;
	@SerializedName("badData")
	public List<String> badData;

	@Override
	public final String toString() {
		try {
			// Renders the object as JSON. Any serialization exception is turned into a message
			// instead of being thrown.
			return new GsonBuilder().serializeSpecialFloatingPointValues().create().toJson(this);
		}
		catch (final Exception e) {
			return String.format(
				"Failed to serialize %s to JSON. Reason: %s.",
				ReportDataResult.class.getSimpleName(),
				e.toString());
		}
	}
}
