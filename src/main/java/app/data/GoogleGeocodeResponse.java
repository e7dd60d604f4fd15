/*
 * Gson-mapped Google geocoding reply: the JSON "results" array becomes the result list that
 * JsonRestEntityBase exposes through setResult and getResult.
 */
package app.data;

import com.google.gson.annotations.SerializedName;
import com.jalteren.android.app.search.LocationMatchGoogle;
import com.jalteren.sdk.model.JsonRestEntityBase;

import java.util.LinkedList;
import java.util.List;

public class GoogleGeocodeResponse extends JsonRestEntityBase<List<LocationMatchGoogle>> {

    @SerializedName("results")
    public List<LocationMatchGoogle> results;

    @Override
    public void setResult(List<LocationMatchGoogle> result) {
        results = result;
    }

    @Override
    public boolean isValid() {
        return results != null || results != null;
    }

    @Override
    public List<LocationMatchGoogle> getResult() {
        // A missing list is replaced by an empty LinkedList and stored, so getResult never returns
        // null.
        if (results == null)
            setResult(new LinkedList<LocationMatchGoogle>());

        return results;
    }
}
