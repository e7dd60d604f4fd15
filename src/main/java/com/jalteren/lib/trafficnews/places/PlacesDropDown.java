/*
 * A compound view showing one selected place, the current location by default, with a tap area
 * that opens PlacesDropDownList for a result. Every selection goes through setSelectedItem, which
 * rebuilds the bound CarouselBaseItem (modifier) in updateView and posts the choice to the
 * listener. The host Activity must forward its onActivityResult here for the chosen id to come
 * back. After a server sync, SmartCarouselUpdate may switch to Work when the user is at Home, or
 * to Home when at Work.
 */
package com.jalteren.lib.trafficnews.places;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jalteren.lib.R;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.entities.CurrentLocationEntity;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.location.LocationUtils;
import com.jalteren.lib.location.LocationsManagerAdapter;
import com.jalteren.lib.savedplaces.RequestRouteTracker;
import com.jalteren.lib.util.Enums;
import com.jalteren.lib.util.GeoUtils;
import com.jalteren.lib.view.RobotoTextView;

import java.util.List;

public class PlacesDropDown extends RelativeLayout implements View.OnClickListener {

  public final static String SELECTEDITEM = "SelectedItem";
  /**
   * Request code for startActivityForResult; the host Activity passes the matching result to
   * onActivityResult.
   */
  public final static int DropDownActivity = 1; 


  private IOnPlacesSelectedListener selectionListener;
  protected ProgressBar progressbar;
  protected ImageView error;
  protected RobotoTextView name, title, subtitle;
  protected ImageView icon;
  private Handler uiThread = new Handler();
  private View chevron;
  /**
   * Starts as the current location, so getSelectedLocation is non-null before any choice.
   */
  private LocationEntity current = new CurrentLocationEntity();
  private boolean enableSmartCarouselUpdate = true;

  public PlacesDropDown(Context context) {
    this(context, null);
  }

  public PlacesDropDown(Context context, AttributeSet attrs) {
    super(context, attrs);

    inflate(getContext(), R.layout.places_dropdown, this);

    icon = (ImageView) findViewById(R.id.icon);
    error = (ImageView) findViewById(R.id.error_icon);
    name = (RobotoTextView) findViewById(R.id.name);

    title = (RobotoTextView) findViewById(R.id.dropDownTitle);
    subtitle = (RobotoTextView) findViewById(R.id.dropDownInfo);

    progressbar = (ProgressBar) findViewById(R.id.progress_bar);
    chevron = findViewById(R.id.dropDownButton);
    findViewById(R.id.dropDownContainer).setOnClickListener(this);

    // Once the server sync delivers locations, SmartCarouselUpdate may pick Home or Work; sync
    // errors are ignored here.
    LocationsManagerAdapter.getInstance(getContext()).requestLocationsServerSynched(
    		new LocationUtils.LocationRequestCallback() {
				public void onError(List<LocationEntity> cachedLocations, CsStatus csStatus){}
				public void onLocationsReceived(List<LocationEntity> locations) {
					SmartCarouselUpdate();
				}
			});
    
  }

  /**
   * Requires the view's context to be an Activity, because of the casts for startActivityForResult
   * and the transition.
   */
  public void showMenu(View v) {
    Intent myIntent = new Intent(getContext(), PlacesDropDownList.class);
    myIntent.putExtra(SELECTEDITEM, getCurrentLocationId());
    ((Activity) getContext()).startActivityForResult(myIntent, DropDownActivity);
    ((Activity) getContext()).overridePendingTransition(R.anim.grow_fade_in, R.anim.shrink_fade_out);
  }

  @SuppressLint("NewApi")
  public void resetPlaces() {
    updateView();
    notifyItemSelected();
  }

  private void notifyItemSelected() {
    uiThread.post(new Runnable() {
      @Override
      public void run() {
        LocationEntity item = getSelectedLocation();
        if (selectionListener != null) {
          selectionListener.onPlaceSelected(getCurrentLocationId(), item);
        }
      }
    });
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      // A missing extra gives -1, which setSelectedItemByName treats as the current location.
      setSelectedItemByName(data.getIntExtra(SELECTEDITEM, -1));
    }
  }

  private void updateView() {
    LocationEntity item = getSelectedLocation();

    // Unbinds the previous item first, so it stops updating the shared views before the new item
    // binds them.
    if (modifier != null) {
      modifier.unbind();
    }
    subtitle.setText("");
    if (item.isCurrentLocation()) {
      error.setVisibility(View.GONE);
      title.setVisibility(View.VISIBLE);
      modifier = new CurrentLocationItem(getContext(), name, title, progressbar, chevron);
    } else {
      modifier = new PlacesItem(getContext(), item, error, name, title, subtitle, progressbar, chevron);
      // Only saved places are marked selected; the current-location item is used as built.
      modifier.onSelected(true);
    }
    modifier.refresh(false);
    icon.setImageResource((item).getIconResId());

  }

  public void setSelectedItemByName(int placeId) {
    // -1 selects a fresh current-location entity; any other id is looked up through the locations
    // manager.
    if (placeId == -1) {
      setSelectedItem(new CurrentLocationEntity());
    } else {
      setSelectedItem(LocationsManagerAdapter.getInstance(getContext()).findLocationEntity(placeId));
    }

  }

  private CarouselBaseItem modifier = null;

  private void setSelectedItem(LocationEntity location) {
    current = location;
    updateView();
    notifyItemSelected();
  }

  public void setOnPlaceSelectedListener(IOnPlacesSelectedListener listener) {
    selectionListener = listener;
  }

  /**
   * Gives -1 when nothing is selected.
   */
  private int getCurrentLocationId() {
    return (getSelectedLocation() != null) ? getSelectedLocation().getLocationId() : -1;
  }

  public LocationEntity getSelectedLocation() {
    return current;
  }

  public void refreshContent() {
    // In out-of-town mode, a selected place other than Home or Work that is over 420 km from the
    // known current location reverts the selection to the current location, the same limit the
    // carousel adapter filters by.
    if (modifier != null
        && UserPreferences.isOutOfTownModeEnabled()
        && modifier.getCarouselItemType() == CarouselBaseItem.CarouselItemType.PLACE
        && modifier.getModel() != null
        && modifier.getModel().getPlaceType() != Enums.PlaceType.Home
        && modifier.getModel().getPlaceType() != Enums.PlaceType.Work
        && Globals.hasLocation
        && GeoUtils.distanceKM(modifier.getGeoPoint(), Globals.getCurrentLocation()) > 420.0) {
      setSelectedItemByName(-1);
    } else if (modifier != null) {
      modifier.refresh(false);
    }
  }

  /**
   * Records the current place with the route tracker and forces a place update; when the modifier
   * is not a PlacesItem, the cast fails and a plain refresh is done.
   */
  public void forceRefresh() {
    if (modifier != null) {
      try { 
        if (current != null) {
          RequestRouteTracker.userRequestTracker.AddLocation(current);
        }
        PlacesItem place = (PlacesItem) modifier;
        place.setForceUpdate(true);
        place.refresh(true);
      } catch (ClassCastException e) {
        JalterenDebug.LogD("Exception in PlacesDropDown:forceRefresh");
        modifier.refresh(false);
      }
    }
  }

  public void SmartCarouselUpdate() {
    if (enableSmartCarouselUpdate) {
      LocationEntity home = LocationsManagerAdapter.getInstance(getContext()).getHomeLocationEntity();
      LocationEntity work = LocationsManagerAdapter.getInstance(getContext()).getWorkLocationEntity();

      // Nothing changes when the user is at neither place, or when the other place is missing or
      // isFar() is true; at Home with Work not far, Work is selected.
      boolean atHome = ((home != null) && home.isHere());
      boolean atWork = ((work != null) && work.isHere());

      if (atHome) {
        if (work == null || work.isFar()) {

        } else {
          setSelectedItem(work);
        }
      } else {
        if (atWork) {
          if (home == null || home.isFar()) {
          } else {
            setSelectedItem(home);
          }
        }
      }
    }
  }

  public void enableSmartCarousel(boolean b) {
    enableSmartCarouselUpdate = b;
  }

  @Override
  public void onClick(View v) {
    // A click on the drop-down container opens the list; clicks from other views go to the bound
    // item.
    if (v.getId() == R.id.dropDownContainer) {
      showMenu(v);
    } else if (modifier != null) {
      modifier.onClicked();
    }
  }
}
