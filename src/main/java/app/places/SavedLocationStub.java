package app.places;

import com.jalteren.sdk.model.SavedLocation;

/**
 * Declares a final getLocation accessor typed to return a SavedLocation and holds no state.
 */
public class SavedLocationStub {
  public final SavedLocation getLocation() {
    throw null;
  }
}
