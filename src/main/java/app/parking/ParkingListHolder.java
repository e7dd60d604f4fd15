/*
 * Wraps one parking info view model, reachable both as a public final field and through a getter.
 */
package app.parking;

import com.jalteren.android.app.parking.ParkingInfoViewModel;

/**
 * Holds a parking info view model.
 *
 */
public class ParkingListHolder {

  public final ParkingInfoViewModel viewModel;

  public ParkingListHolder(ParkingInfoViewModel viewModel) {
    this.viewModel = viewModel;
  }

  public ParkingInfoViewModel getViewModel() {
    return viewModel;
  }
}
