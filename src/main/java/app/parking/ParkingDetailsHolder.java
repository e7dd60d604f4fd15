/*
 * Immutable wrapper around one parking info view model, fixed at construction and exposed through
 * a getter.
 */
package app.parking;

import com.jalteren.android.app.parking.ParkingInfoViewModel;

/**
 * Holds a parking info view model.
 */
public class ParkingDetailsHolder {

  private final ParkingInfoViewModel viewModel;

  public ParkingDetailsHolder(ParkingInfoViewModel viewModel) {
    this.viewModel = viewModel;
  }

  public ParkingInfoViewModel getViewModel() {
    return viewModel;
  }
}
