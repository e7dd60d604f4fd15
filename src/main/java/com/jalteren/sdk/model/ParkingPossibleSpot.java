/*
 * A Gson-mapped record of a possible parking spot: the request id, the arrival time as a UTC
 * string, the vehicle state from "data", and two flags, parkedIn and parkedOut. Both flags start
 * at -1, meaning not set. Because the class has an implicit no-arg constructor, Gson runs these
 * initializers, so the -1 values survive when the JSON omits the flags. setParkedAtSpot always
 * sets the two flags to opposite values.
 */
package com.jalteren.sdk.model;

import com.google.gson.annotations.SerializedName;

public class ParkingPossibleSpot {
	@SerializedName("requestId")
	public String requestId;

	@SerializedName("arrivalDtUtc")
	public String arrivalDtUtc;

	@SerializedName("data")
	public VehicleState vehicleState;

	@SerializedName("parkedIn")
	public int parkedIn = -1;

	@SerializedName("parkedOut")
	public int parkedOut = -1;

	@Override
	public boolean equals(final Object o) {
		// self check
		if (this == o) {
			return true;
		}

		// null check
		if (o == null) {
			return false;
		}

		// type check and cast
		if (ParkingPossibleSpot.class != o.getClass()) {
			return false;
		}

		final ParkingPossibleSpot that = (ParkingPossibleSpot) o;

		if (requestId != null ? !requestId.equals(that.requestId) : that.requestId != null) {
			return false;
		}
		if (arrivalDtUtc != null ? !arrivalDtUtc.equals(that.arrivalDtUtc) : that.arrivalDtUtc != null) {
			return false;
		}
		if (vehicleState != null ? !vehicleState.equals(that.vehicleState) : that.vehicleState != null) {
			return false;
		}
		return parkedIn == that.parkedIn && parkedOut == that.parkedOut;
	}

	/**
	 * Returns true only when parkedIn is 1, so both an unset value (-1) and 0 read as not parked.
	 */
	public boolean getParkedAtSpot() {
		return parkedIn == 1;
	}

	@Override
	public int hashCode() {
		int result = requestId != null ? requestId.hashCode() : 0;
		result = 31 * result + (0);
		result = 31 * result + (arrivalDtUtc != null ? arrivalDtUtc.hashCode() : 0);
		result = 31 * result + (vehicleState != null ? vehicleState.hashCode() : 0);
		// An unset -1 hashes the same as 0, while equals still tells the two apart, which keeps
		// hashing consistent with equality.
		result = 31 * result + (parkedIn == -1 ? 0 : parkedIn);
		result = 31 * result + (parkedOut == -1 ? 0 : parkedOut);
		return result;
	}

	/**
	 * Writes both flags as a complementary pair: true gives parkedIn=1 and parkedOut=0, and false
	 * gives parkedIn=0 and parkedOut=1.
	 */
	public void setParkedAtSpot(boolean parked) {
		if (parked) {
			parkedIn = 1;
			parkedOut = 0;
		}
		else {
			parkedIn = 0;
			parkedOut = 1;
		}
	}

	@Override
	public String toString() {
		return ParkingPossibleSpot.class.getSimpleName() + "= {" +
			" requestId='" + requestId + '\'' +
			", arrivalDtUtc=" + arrivalDtUtc +
			", vehicleState=" + vehicleState +
			", parkedIn=" + parkedIn +
			", parkedOut=" + parkedOut +
			'}';
	}
}
