/*
 * Supplies the pages of a swipeable places carousel: a current-location page first, an
 * add-new-place page last, and between them Home, Work and the remaining saved locations.
 * refreshContent starts a background thread that either asks the server to sync or reads the local
 * database. Both callbacks build a PlacesResponse, drop far-away places in out-of-town mode, and
 * rebuild the list through setContent only when the response differs from the one last shown. List
 * changes and page refreshes are posted to the Handler created with the adapter. The flags
 * isLocationsSynced, isRefreshInProgress and isLocationsPresent are shared with the background
 * thread and choose between a sync and a database read.
 */
package com.jalteren.lib.trafficnews.places;

import android.content.Context;
import android.os.Handler;
import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.location.LocationUtils;
import com.jalteren.lib.location.LocationsManagerAdapter;
import com.jalteren.lib.route.custom.CustomRouteManager;
import com.jalteren.lib.trafficnews.IOnDataSetChangeListener;
import com.jalteren.lib.trafficnews.IRefreshable;
import com.jalteren.lib.util.Enums;
import com.jalteren.lib.util.GeoUtils;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.view.msgbox.MessageBoxBroadcasts;

import java.util.ArrayList;
import java.util.List;

public class PlacesCarouselAdapter extends PagerAdapter implements IRefreshable {
  /**
   * Last container passed to instantiateItem; refreshIATs walks its children to refresh the pages
   * currently attached.
   */
  private ViewGroup container;

  public PlacesCarouselAdapter(Context context, IOnDataSetChangeListener dataChangeListener) {
    this.context = context;
    this.dataChangeCallback = dataChangeListener;

    // Create Places list
    places.add(new CurrentLocationItem(this.context));
    // Placeholder middle page shown until data arrives; setContent clears everything between the
    // first and last items, so this entry is replaced on the first content.
    places.add(new PlacesItem(this.context, Enums.PlaceType.Other));
    places.add(new AddNewPlaceItem(this.context));

    // Get Locations Manager
    locationsManager = LocationsManagerAdapter.getInstance(context);
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // The position indexes places directly, so the pages keep the list order: current location,
    // Home, Work, others, add-new.
    CarouselBaseItem item = places.get(position);
    if (this.container != container) {
      this.container = container;
    }

    // Refresh item data
    item.refresh(false);

    // Tag the view with its item
    View view = item.getRootView();
    // The tag lets destroyItem and refreshIATs get the item back from the attached view.
    view.setTag(item);
    container.addView(view);
    return view;
  }

  /**
   * Cancels the item's pending refresh before detaching its view; the item stays in places, so a
   * later instantiateItem reuses its root view.
   */
  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    ((CarouselBaseItem) (((View) object).getTag())).cancelRefresh();

    // Remove the view but keep the item for reuse
    container.removeView((View) object);
  }

  @Override
  public int getCount() {
    return places.size();
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // instantiateItem returns the view itself as the page key, so identity comparison is enough.
    return view == object;
  }

  @Override
  public int getItemPosition(Object object) {
    // POSITION_NONE makes ViewPager drop and re-create every page on notifyDataSetChanged, which
    // setContent needs because it replaces the middle items.
    return POSITION_NONE;
  }

  public CarouselBaseItem getItem(int position) {
    CarouselBaseItem item = null;
    // Positions at or past the end give null, as the add-new page is at size - 1.
    if (position < places.size()) {
      item = places.get(position);
    }
    return item;
  }

  public int getItemIndexByLocationId(int id) {
    for (int i = 0; i < places.size(); i++) {
      CarouselBaseItem model = places.get(i);
      if (model instanceof PlacesItem) {
        PlacesItem place = (PlacesItem) model;
        if (place.getLocationId() == id) {
          return i;
        }
      }
    }
    // No matching PlacesItem falls back to index 0, the current-location page.
    return 0;
  }

  private Context context;
  private ArrayList<CarouselBaseItem> places = new ArrayList<CarouselBaseItem>();
  private IOnDataSetChangeListener dataChangeCallback;
  private LocationsManagerAdapter locationsManager;
  /**
   * Becomes true once setContent has run; it decides the database fallback during a sync and
   * whether a sync error is shown to the user.
   */
  private boolean isLocationsPresent = false;
  private PlacesResponse placesResponse;
  private boolean isLocationsSynced = false;
  private boolean isRefreshInProgress = false;
  private Handler uiThread = new Handler();

  @Override
  public void refreshContent() {
    if (!isRefreshInProgress) {
      // needsSync is fixed before the thread starts, so the thread follows the decision taken here
      // even if the flags change meanwhile.
      final boolean needsSync = !isLocationsSynced;
      if (needsSync) {
        isRefreshInProgress = true;
      }
      new Thread(new Runnable() {
        @Override
        public void run() {
          android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
          if (needsSync) {
            // Not yet synced - request update from server
            syncPlaces();
            // syncPlaces only posts the server request, so this check runs at once; with nothing
            // shown yet, cached places come from the database while the server request is pending.
            if (!isLocationsPresent) {
              // if no places on startup, retrieve locally stored
              refreshPlacesList();
            }
          } else {
            // If already synced retrieve from DB.
            refreshPlacesList();
          }
        }
      }).start();
    }
  }

  public void setOnDataSetChangeListener(IOnDataSetChangeListener callback) {
    this.dataChangeCallback = callback;
  }

  private void refreshPlacesList() {
    // Read cached locations from the DB
    locationsManager.readLocationsFromDB(new DBLocationsCallback());
  }

  /**
   * Marks a refresh in progress and posts the server request to the Handler thread; both
   * NetworkLocationsCallback outcomes clear the flag again.
   */
  public void syncPlaces() {
    isRefreshInProgress = true;
    uiThread.post(new Runnable() {
      @Override
      public void run() {
        locationsManager.requestLocationsServerSynched(new NetworkLocationsCallback(), true);
      }
    });
  }

  /**
   * Refreshes the attached pages' data without rebuilding the list, used when the database gives
   * the same content as last shown.
   */
  private void refreshIATs() {
    if (container != null) {
      uiThread.post(new Runnable() {
        @Override
        public void run() {
          for (int i = 0; i < container.getChildCount(); i++) {
            ((CarouselBaseItem) container.getChildAt(i).getTag()).refresh(false);
          }
        }
      });
    }
  }

  private void setContent(final PlacesResponse locations) {
    uiThread.post(new Runnable() {
      @Override
      public void run() {
        PlacesCarouselAdapter.this.placesResponse = locations;

        // Remove any existing places
        places.subList(1, places.size() - 1).clear();

        // Home
        PlacesItem placeItem = new PlacesItem(context, Enums.PlaceType.Home);
        placeItem.setModel(locations.home);
        // Inserting at size - 1 keeps the add-new page last.
        places.add(places.size() - 1, placeItem);

        // Work
        placeItem = new PlacesItem(context, Enums.PlaceType.Work);
        placeItem.setModel(locations.work);
        places.add(places.size() - 1, placeItem);

        // Other Locations
        for (LocationEntity location : locations.premiumPlaces) {
          placeItem = new PlacesItem(context, Enums.PlaceType.Other);
          placeItem.setModel(location);
          places.add(places.size() - 1, placeItem);
        }

        isLocationsPresent = true;
        // notifyDataSetChanged with POSITION_NONE rebuilds the pages, then the listener, such as
        // the pager or the drop-down list, reacts to the new count.
        notifyDataSetChanged();

        if (dataChangeCallback != null) {
          dataChangeCallback.onDataSetChanged();
        }
      }
    });
  }

  private List<LocationEntity> filterPremiumLocations(List<LocationEntity> locations) {

    List<LocationEntity> result = new ArrayList<LocationEntity>(locations);

    // Filtering happens only when out-of-town mode is on and a current location is known;
    // otherwise the unchanged copy is returned.
    if (UserPreferences.isOutOfTownModeEnabled() && Globals.hasLocation) {
      for (LocationEntity loc : locations) {
        // A place 500 km away is removed and one 400 km away is kept; removing from the copy while
        // iterating the original avoids a ConcurrentModificationException.
        if (GeoUtils.distanceKM(loc.getGeoPoint(),
                Globals.getCurrentLocation()) > 420.0)
          result.remove(loc);
      }
    }

    return result;
  }

  private class NetworkLocationsCallback implements LocationUtils.LocationRequestCallback {
    @Override
    public void onLocationsReceived(List<LocationEntity> locations) {

      isLocationsSynced = true;
      isRefreshInProgress = false;

      PlacesResponse response = new PlacesResponse();

      locations = filterPremiumLocations(locations);

      response.premiumPlaces = locations;
      response.home = LocationsManagerAdapter.getInstance(context)
              .getHomeLocationEntity();
      response.work = LocationsManagerAdapter.getInstance(context)
              .getWorkLocationEntity();

      // When Utility.safeEquals reports this response equal to the last shown one, the pages are
      // left as they are.
      if (!Utility.safeEquals(response, placesResponse)) {
        setContent(response);
      }
      // Sync custom routes
      CustomRouteManager.getInstance().syncWithServer(null);
    }

    @Override
    public void onError(List<LocationEntity> cachedLocations, CsStatus csStatus) {
      // isLocationsSynced stays false, so the next refreshContent tries the server again; the
      // error is broadcast only when no places have been shown yet.
      isRefreshInProgress = false;
      isLocationsSynced = false;
      if (!isLocationsPresent && csStatus != null) {
        MessageBoxBroadcasts.sendCSError(csStatus.csReason);
      }
    }
  }

  private class DBLocationsCallback implements LocationUtils.LocationRequestCallback {

    @Override
    public void onLocationsReceived(List<LocationEntity> cachedLocations) {

      PlacesResponse response = new PlacesResponse();

      cachedLocations = filterPremiumLocations(cachedLocations);

      response.premiumPlaces = cachedLocations;
      response.home = LocationsManagerAdapter.getInstance(context)
              .getHomeLocationEntity();
      response.work = LocationsManagerAdapter.getInstance(context)
              .getWorkLocationEntity();

      if (!Utility.safeEquals(response, placesResponse)) {
        setContent(response);
      } else {
        // Same content as before, so only the visible pages are refreshed.
        refreshIATs();
      }
    }

    /**
     * Database read errors are ignored; the carousel keeps whatever it shows.
     */
    @Override
    public void onError(List<LocationEntity> cachedLocations, CsStatus csStatus) {
    }
  }
}
