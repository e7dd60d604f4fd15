package com.jalteren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.sdk.utils.ParcelableUtils;

import java.util.Collections;
import java.util.List;

/**
 * Parking information.
 * Contains a list of parking lots and blocks.
 */
public class ParkingInfo implements Parcelable {
	/**
	 * Creator for ParkingInfo
	 */
	public static final Parcelable.Creator<ParkingInfo> CREATOR = new Parcelable.Creator<ParkingInfo>() {
		@Override
		public ParkingInfo createFromParcel(final Parcel in) {
			return new ParkingInfo(in);
		}

		@Override
		public ParkingInfo[] newArray(final int size) {
			return new ParkingInfo[size];
		}
	};

	/**
	 * The list of parking lots.
	 */
	public List<ParkingLot> parkingLots;
	/**
	 * The list of parking blocks.
	 */
	public List<ParkingBlock> parkingBlocks;

	/**
	 * Constructor
	 *
	 * @param parkingLots List of parkingLots
	 * @param parkingBlocks List of parkingBlocks
	 */
	public ParkingInfo(final List<ParkingLot> parkingLots, final List<ParkingBlock> parkingBlocks) {
		// Wraps the caller's lists as read-only views; changes the caller makes to those lists
		// still show through, and a null list throws NullPointerException.
		this.parkingLots = Collections.unmodifiableList(parkingLots);
		this.parkingBlocks = Collections.unmodifiableList(parkingBlocks);
	}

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
		if (ParkingInfo.class != o.getClass()) {
			return false;
		}

		final ParkingInfo that = (ParkingInfo) o;

		if (parkingLots != null ? !parkingLots.equals(that.parkingLots) : that.parkingLots != null) {
			return false;
		}
		return parkingBlocks != null ? parkingBlocks.equals(that.parkingBlocks) : that.parkingBlocks == null;
	}

	/**
	 * The list of parking blocks.
	 * @return Unmodifiable list of parking blocks
	 */
	public List<ParkingBlock> getParkingBlocks() {
		// A null field yields an empty list, so callers can iterate without a null check.
		final List<ParkingBlock> blocks = this.parkingBlocks != null ?
			this.parkingBlocks :
			Collections.<ParkingBlock>emptyList();
		return Collections.unmodifiableList(blocks);
	}

	/**
	 * The list of parking lots.
	 * @return Unmodifiable list of parking lots
	 */
	public List<ParkingLot> getParkingLots() {
		final List<ParkingLot> lots = this.parkingLots != null ?
			this.parkingLots :
			Collections.<ParkingLot>emptyList();
		return Collections.unmodifiableList(lots);
	}

	/**
	 * Are there parking options (lot and block) with available spaces?
	 * @return Returns true if there are parking spaces.
	 */
	public boolean hasAvailableParking() {
		// True if any lot or block reports space, false when both lists are empty; |= has no early
		// exit, so every isParkingAvailable is called.
		boolean result = false;
		for (final ParkingLot lot : getParkingLots()) {
			result |= lot.isParkingAvailable();
		}
		for (final ParkingBlock block : getParkingBlocks()) {
			result |= block.isParkingAvailable();
		}
		return result;
	}

	@Override
	public int hashCode() {
		int result = parkingLots != null ? parkingLots.hashCode() : 0;
		result = 31 * result + (parkingBlocks != null ? parkingBlocks.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return ParkingInfo.class.getSimpleName() + " = {" +
			"parkingLots=" + parkingLots +
			", parkingBlocks=" + parkingBlocks +
			"}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Lots are written before blocks; the Parcel constructor reads them back in that order.
		ParcelableUtils.writeTypedList(dest, parkingLots);
		ParcelableUtils.writeTypedList(dest, parkingBlocks);
	}

	public ParkingInfo(final Parcel in) {
		// Read into ArrayLists and wrapped read-only, matching what the list constructor produces.
		parkingLots = Collections.unmodifiableList(ParcelableUtils.readTypedListIntoArrayList(in, ParkingLot.CREATOR));
		parkingBlocks = Collections.unmodifiableList(
			ParcelableUtils.readTypedListIntoArrayList(in, ParkingBlock.CREATOR));
	}
}
