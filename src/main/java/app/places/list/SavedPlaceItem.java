/*
 * Wraps a SavedLocation as a routable row of type ROUTABLE. Its hashCode is the location's hash,
 * which the adapter uses as the stable item id.
 */
package app.places.list;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.sdk.model.SavedLocation;
import com.jalteren.sdk.ui.util.GeoUtils;

public class SavedPlaceItem extends RoutablePlaceItem {

  public SavedLocation savedLocation;

  public SavedPlaceItem(SavedLocation savedLocation) {
    setType(ItemType.ROUTABLE);
    this.savedLocation = savedLocation;
  }

  @Override
  public String getAddress() {
    return savedLocation.getAddress();
  }

  @Override
  public String getName() {
    return savedLocation.getName();
  }

  @Override
  public LatLng getLatLng() {
    return GeoUtils.geoPointToLatLng(savedLocation.getGeoPoint());
  }

  /**
   * A replacement item built for an equal location gets the same adapter id, so RecyclerView
   * treats it as the same row.
   */
  @Override
  public int hashCode() {
    return savedLocation.hashCode();
  }

  public SavedLocation getSavedLocation() {
    return savedLocation;
  }

}
