/*
 * Wraps a request-route response, adding a result field on top of what BaseRoutesResponse already
 * carries. The Parcel constructor and writeToParcel handle the superclass state first and the
 * result second, and getResponse returns that result.
 */
package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Request route result
 */
public class RequestRouteResults extends BaseRoutesResponse<RequestRouteResults.RequestRoutesResponse> {
	public static final Parcelable.Creator<RequestRouteResults>
		CREATOR = new Parcelable.Creator<RequestRouteResults>() {
		@Override
		public RequestRouteResults createFromParcel(final Parcel source) {
			return new RequestRouteResults(source);
		}

		@Override
		public RequestRouteResults[] newArray(final int size) {
			return new RequestRouteResults[size];
		}
	};

	@SerializedName("result")
	public RequestRoutesResponse result;

	/**
	 * Constructor
	 * @param source Parcel for deserialization
	 */
	public RequestRouteResults(final Parcel source) {
		// The superclass must consume its part of the parcel first, so that the read of the result
		// that follows starts where writeToParcel wrote it.
		super(source);
		this.result = source.readParcelable(RequestRoutesResponse.class.getClassLoader());
	}

	/**
	 * Returns request route result
	 * @return request route result
	 */
	@Override
	public RequestRoutesResponse getResponse() {
		return result;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// The superclass data is written before the result, which mirrors the read order in the
		// Parcel constructor.
		super.writeToParcel(dest, flags);
		dest.writeParcelable(this.result, flags);
	}

	/**
	 * Result for request route result
	 */
	public static final class RequestRoutesResponse extends RoutesResponse {
		/**
		 * Creator for parcel
		 */
		public static final Parcelable.Creator<RequestRoutesResponse>
			CREATOR = new Parcelable.Creator<RequestRoutesResponse>() {
			@Override
			public RequestRoutesResponse createFromParcel(final Parcel source) {
				return new RequestRoutesResponse(source);
			}

			@Override
			public RequestRoutesResponse[] newArray(final int size) {
				return new RequestRoutesResponse[size];
			}
		};

		/**
		 * Default constructor
		 */
		public RequestRoutesResponse() {
		}

		/**
		 * Constructor for parcel
		 * @param source Source parcel
		 */
		public RequestRoutesResponse(final Parcel source) {
			// All parcel reading is delegated to RoutesResponse; this subclass adds no fields of
			// its own.
			super(source);
		}
	}
}
