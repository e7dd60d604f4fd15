/*
 * Typed Nominatim geocoding reply holding a list of LocationMatchNominatim matches, with all of
 * its behaviour inherited from JsonRestEntityBase.
 */
package app.data;

import com.jalteren.android.app.search.LocationMatchNominatim;
import com.jalteren.sdk.model.JsonRestEntityBase;

import java.util.List;

public class GeocodeNominatimResponse extends JsonRestEntityBase<List<LocationMatchNominatim>> {

}
