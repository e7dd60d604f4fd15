/*
 * Wraps a LearnedLocation as a list row of type LEARNED, so the adapter gives it the learned-place
 * card. Name and address come straight from the location, and the position comes from its geo
 * point converted by GeoUtils.
 */
package app.places.list;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.sdk.model.LearnedLocation;
import com.jalteren.sdk.ui.util.GeoUtils;

public class LearnedPlaceItem extends RoutablePlaceItem {

  public final LearnedLocation learnedLocation;

  public LearnedPlaceItem(LearnedLocation learnedLocation) {
    // The type must be set here because the adapter's view type is read from it.
    setType(ItemType.LEARNED);
    this.learnedLocation = learnedLocation;
  }

  @Override
  public String getAddress() {
    return learnedLocation.getAddress();
  }

  @Override
  public String getName() {
    return learnedLocation.getName();
  }

  @Override
  public LatLng getLatLng() {
    return GeoUtils.geoPointToLatLng(learnedLocation.getGeoPoint());
  }

  public LearnedLocation getLearnedLocation() {
    return learnedLocation;
  }

}
