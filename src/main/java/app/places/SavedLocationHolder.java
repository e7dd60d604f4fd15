/*
 * Wraps one SavedLocation in a final field, readable directly or through the final getLocation
 * accessor.
 */
package app.places;

import com.jalteren.sdk.model.SavedLocation;

public class SavedLocationHolder {

  public final SavedLocation location;

  public SavedLocationHolder(SavedLocation location) {
    this.location = location;
  }

  public final SavedLocation getLocation() {
    return location;
  }
}
