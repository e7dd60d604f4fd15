/*
 * Pairs one search result with parking details that start out null and are filled in later through
 * withParkingInfo, which sets the field on this same object and returns it so the call can be
 * chained.
 */
package app.data;

import com.jalteren.android.app.parking.ParkingInfoViewModel;
import com.jalteren.android.app.search.SearchResult;

public class ParkingSearchItem
{
    public final SearchResult searchResult;
    public ParkingInfoViewModel parkingInfo;

    public ParkingSearchItem(SearchResult searchResult)
    {
        this.searchResult = searchResult;
        this.parkingInfo = null;
    }

    public ParkingInfoViewModel getParkingInfo()
    {
        return parkingInfo;
    }

    public final SearchResult getSearchResult()
    {
        return searchResult;
    }

    public ParkingSearchItem withParkingInfo(ParkingInfoViewModel parkingInfo)
    {
        this.parkingInfo = parkingInfo;
        return this;
    }
}
