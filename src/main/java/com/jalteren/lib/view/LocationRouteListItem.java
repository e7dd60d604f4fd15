/*
 * Shows one saved place as a list item with two modes: a display mode that shows live routes to
 * the place, and an edit mode that shows the place's settings and its custom routes. Dynamic
 * routes come back from DynamicRouteManager into onComplete or onError. Custom routes come back
 * through per-route requestIAT callbacks posted to the UI thread. Both kinds feed the shared
 * routesCollection, which sortAndRenderRoutes sorts and turns into rows. The flags areYouHere,
 * routeNeedsRefresh and errorMessage, set by those callbacks, decide what message showDisplayMode
 * prints when no rows exist. Actions that need the host screen go out through
 * OnLocationEntityChangedListener, and a broadcast receiver keeps the edit list in step with
 * custom route changes while the view is attached.
 */
package com.jalteren.lib.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalteren.lib.Constants;
import com.jalteren.lib.R;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.billing.BillingManager;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.connectedservices.entities.RouteEntity;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.location.LocationsManagerAdapter;
import com.jalteren.lib.location.favorites.LocationFavoriteInfo;
import com.jalteren.lib.route.IOnRoutesResultListener;
import com.jalteren.lib.route.JalterenRoute;
import com.jalteren.lib.route.JalterenRouteComparator;
import com.jalteren.lib.route.PointDescription;
import com.jalteren.lib.route.RouteTracker;
import com.jalteren.lib.route.RoutesCollection;
import com.jalteren.lib.route.custom.CustomRoute;
import com.jalteren.lib.route.custom.CustomRouteManager;
import com.jalteren.lib.route.custom.CustomRouteView;
import com.jalteren.lib.route.dynamic.DynamicRouteManager;
import com.jalteren.lib.util.BitmapUtils;
import com.jalteren.lib.util.DialogHelper;
import com.jalteren.lib.util.Enums;
import com.jalteren.lib.util.FontHelper;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.util.ProgressAnimation;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Taps on every child that registers this item arrive in onClick, which picks a handler by the
 * current mode; route request results arrive through the IOnRoutesResultListener methods below.
 */
public class LocationRouteListItem extends LinearLayout implements View.OnClickListener,
    IOnRoutesResultListener
{

  /**
   * Callbacks to the host screen. Every call site checks listener for null except LocationDeleter,
   * and its dialog is only shown when listener is set.
   */
  public interface OnLocationEntityChangedListener
  {
    void OnAddLocation(Enums.PlaceType placeType);

    void OnEditLocation(LocationRouteListItem item);

    void OnDeleteLocation(LocationRouteListItem item);

    void OnSetETAToLocation(LocationRouteListItem routeListItem, RouteEntity route);

    void OnEditCustomRoute(LocationRouteListItem locationRouteListItem);

    /**
     * Called with true when the refresh icon is tapped while routeNeedsRefresh is set, in place of
     * a local refresh.
     */
    void onFailedRouteRefresh(boolean showMessage);

    void OnSetFavorite(LocationRouteListItem locationRouteListItem, LocationFavoriteInfo currentEntityFavoriteInfo);
  }

  /**
   * Listens for custom route collection broadcasts from CustomRouteManager and redraws the edit
   * list of custom routes; for a deletion it also drops the route from the display rows and the
   * route list.
   */
  private class CustomRoutesCollectionChangeListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent)
    {

      // renderRoutesForEdit reads currentEntity's location id, so broadcasts that arrive for an
      // empty slot are ignored.
      if (currentEntity == null)
        return;

      if (intent.getAction().equals("cr_added") ||
          intent.getAction().equals("cr_collection_recreated"))
      {
        renderRoutesForEdit();
      }
      else if(intent.getAction().equals("cr_deleted"))
      {
        // A "cr_deleted" broadcast is expected to carry the deleted CustomRoute under "cr_key";
        // without extras nothing is removed and only a debug line is logged.
        Bundle b = intent.getExtras();
        if(b == null)
        {
          JalterenDebug.LogD("cr_deleted no route info");
        }
        else
        {
          CustomRoute customRoute =
          b.getParcelable("cr_key");
          // The row is removed first, then the model entry, and the edit list is rebuilt last so
          // it reflects the remaining routes.
          removeViewByCustomRouteByCRID(customRoute.getCRID());
          removeRouteByCRID(customRoute.getCRID());
          renderRoutesForEdit();
        }
      }
    }
  }

  protected ImageView expandIcon;
  protected ImageView refreshIcon;
  protected View refresh;
  protected View expandView;
  protected View grabber;
  /**
   * Stored even outside edit mode, so that showEditMode can apply it later through
   * setExpanded(isExpanded).
   */
  boolean isExpanded = true;
  private LinearLayout routesContainer;
  private TextView titleTextView;
  private TextView messageTextView;
  private RelativeLayout messageContainer;
  /**
   * Passed to every route request and to getArrivalTime when rows are built, so a change only
   * shows after the next refresh.
   */
  private long forecastTime = 0;
  private Enums.PlaceType currentPlaceType = Enums.PlaceType.Other;
  private LocationEntity currentEntity;
  private LinearLayout editRoutesContainer;
  private LinearLayout editRoutes;
  private RobotoTextView placeFavorite;
  private TextView addCustomRoute;
  private CustomRoutesCollectionChangeListener customRoutesCollectionListener = new CustomRoutesCollectionChangeListener();
  private Enums.PlacesListMode currentMode = Enums.PlacesListMode.Display;
  private View addCustomRouteContainer;
  private View placeFavoriteContainer;
  private ProgressAnimation animator;
  /**
   * True once a dynamic route shorter than Constants.YOU_ARE_HERE_THRESHOLD has been rendered; it
   * suppresses custom route rows and selects the "you are here" message. Reset by onComplete and
   * onError.
   */
  private boolean areYouHere = false;
  /**
   * Set on a failed dynamic request and whenever a route row is tapped to open the map; cleared by
   * onComplete. While set, forceRefreshRoutes does work and a refresh tap is handed to the
   * listener.
   */
  private boolean routeNeedsRefresh = false;
  /**
   * Last text chosen by resolveCsReasonErrorMessage; when empty, showDisplayMode falls back to the
   * generic network error string.
   */
  private String errorMessage;

  /**
   * Holds dynamic routes and LocationListCustomRouteDecorator entries together. Dynamic ones are
   * replaced as a group by clearDynamicRoutes; custom ones are replaced one at a time by CRID.
   */
  protected List<JalterenRoute> routesCollection = Collections.synchronizedList(new ArrayList<JalterenRoute>());
  /**
   * Posted with a 3000 ms delay after a refresh tap, so the refresh icon can be tapped again three
   * seconds later whatever the request does.
   */
  private final Runnable refreshComplete = new Runnable() {
    @Override
    public void run() {
      refreshIcon.setEnabled(true);
    }
  };
  /**
   * Public and possibly null; the two-argument constructor leaves it unset.
   */
  public OnLocationEntityChangedListener listener;
  private DynamicRouteManager manager;

  /**
   * Constructor used for layout inflation; it has no callback, so listener must be assigned before
   * user actions can reach the host.
   */
  public LocationRouteListItem(Context context, AttributeSet attrs)
  {
    this(context, attrs, null);
  }

  public LocationRouteListItem(Context context, AttributeSet attrs, OnLocationEntityChangedListener callback)
  {
    super(context, attrs);
    // The layout must be inflated into this view before init, because init looks up every child by
    // id.
    inflate(this.getContext(), R.layout.view_place_location_section, this);
    init(context, attrs);
    manager = DynamicRouteManager.getInstance();
    this.listener = callback;
  }

  @Override
  public void onClick(View v)
  {
    // Mode decides how a tap on a shared view such as default_text is read: in display mode it
    // adds a place, in edit mode it can delete one.
    if(currentMode == Enums.PlacesListMode.Display)
      OnClick_Display(v);
    else
      OnClick_Edit(v);
  }

  private void OnClick_Display(View v)
  {
    int tappedViewID = v.getId();

    // A refresh tap disables the routes container and the refresh icon; refreshComplete turns the
    // icon back on after 3000 ms.
    if (tappedViewID == R.id.refresh_icon && getCurrentEntity() != null)
    {
      routesContainer.setEnabled(false);
      refreshIcon.setEnabled(false);
      refresh.postDelayed(refreshComplete, 3000L);
      if(currentMode == Enums.PlacesListMode.Display){
        AnalyticsAssistant.reportEvent(AnalyticsEvent.PLACES_REFRESHROUTE);
        // After a failure or a map visit the host decides how to refresh, so the local refresh and
        // the loading animation are skipped.
        if(routeNeedsRefresh && listener != null)
        {
          listener.onFailedRouteRefresh(true);
          return;
        }
        refreshRoutes(true);
      }
      showLoadingAnimation(true);
    }
    else if (tappedViewID == R.id.share_icon)
    {
      // When a head unit is connected, sharing is blocked and the call reports the given analytics
      // event.
      if (Utility.isHeadUnitConnected(getContext(), AnalyticsEvent.PLACES_SHAREROUTE_BLOCKED))
        return;

      AnalyticsAssistant.reportEvent(AnalyticsEvent.PLACES_SHAREROUTE_ACTIONSHEET);
      // renderRoute and buildCustomRouteLayout tag each share button with the RouteEntity to send,
      // which is the dynamic entity for a custom route that is on route.
      RouteEntity route = (RouteEntity) v.getTag();
      if (route != null && listener != null)
        listener.OnSetETAToLocation(this, route);
    }
    else if (tappedViewID == R.id.default_text)
    {
      if (Utility.isHeadUnitConnected(getContext(), AnalyticsEvent.PLACES_ADD_PLACE_PREMIUMUPSELL_BLOCKED))
        return;

      // Tapping the message text only adds a place when the slot is empty; with a place set, the
      // text shows status and the tap does nothing here.
      if (currentEntity == null)
      {
        if(listener != null)
          listener.OnAddLocation(getCurrentPlaceType());
      }
    }
  }

  private void OnClick_Edit(View v)
  {
    int tappedViewID = v.getId();
    // Expanding and the favourite contact work offline; the actions after them need a network
    // connection.
    if (tappedViewID == R.id.expand_icon)
    {
      setExpanded(!isExpanded);
    }
    else if (tappedViewID == R.id.favorite_container && getCurrentEntity() != null)
    {
      if(listener != null)
      {
        listener.OnSetFavorite(this, currentEntity.getFavoriteInfo());
        AnalyticsAssistant.reportEvent(AnalyticsEvent.PLACEEDIT_ETACONTACT, "PlaceType", currentPlaceType.toString());
      }

    }
    else if(Utility.verifyNetworkAvailable(getContext()))///network connection is needed for the editing functions (rename, delete, etc.)
    {
      // Adding a custom route is reached only when verifyNetworkAvailable passed; without a place
      // there is nothing to route to, so the tap is ignored.
      if (tappedViewID == R.id.edit_place_add_custom_route)
      {
        if (currentEntity != null)
        {
          addNewCustomRoute();
          AnalyticsAssistant.reportEvent(AnalyticsEvent.CUSTOMROUTEEDIT_ADD_NEW);
        }
      }
      else if (tappedViewID == R.id.default_text)
      {
        if (Utility.isHeadUnitConnected(getContext(), AnalyticsEvent.MAINNAV_NEW_PLACE_BLOCKED))
          return;

        if (currentEntity == null)
        {
          if(listener != null)
            listener.OnAddLocation(getCurrentPlaceType());

        }
        else
        {
          // With a place present, the message text acts as a delete action: a confirmation dialog
          // runs LocationDeleter, which reports the item to listener.OnDeleteLocation.
          if (listener != null)
          {
            LocationDeleter deleteHelper = new LocationDeleter(this);
            DialogHelper.showDialog(getContext(), 2, deleteHelper, getResources()
              .getString(R.string.delete_location_confirm));
          }
        }
      }
      else if (tappedViewID == R.id.create_location_title)
      {
        AnalyticsAssistant.reportEvent(AnalyticsEvent.PLACES_EDIT_NAME);
        if(listener != null)
        {
          listener.OnEditLocation(this);
        }

      }
      else if (v instanceof CustomRouteView)
      {
        // Rows built in renderRoutesForEdit are CustomRouteView instances given this item. Free
        // users may not edit routes of places of type Other and are sent to the upsell screen.
        if(!BillingManager.hasPremiumSubscription() && currentPlaceType == Enums.PlaceType.Other)
        {
          IntentFactory.openUpsellActivity((Activity) getContext());
        }
        else
        {
          CustomRouteView crView = (CustomRouteView) v;
          // The host is told that editing starts before the editor is opened for the tapped row's
          // route.
          CustomRoute current = crView.getCurrent();
          if (current != null)
          {
            if(listener != null)
            {
              listener.OnEditCustomRoute(this);
              IntentFactory.openEditCustomRoute(getContext(), current);
              AnalyticsAssistant.reportEvent(AnalyticsEvent.CUSTOMROUTEEDIT_EDIT_ON_MAP);
            }

          }
        }
      }
    }
  }

  /**
   * Builds a new CustomRoute ending at the current place and opens the editor on it. Premium users
   * get a route with no origin and no name. Free users only get Home-to-Work or Work-to-Home
   * routes.
   */
  private void addNewCustomRoute()
  {
    CustomRoute customRoute = null;

    // The Activity casts in this method and in OnClick_Edit mean this view must be created with an
    // Activity context.
    if(BillingManager.hasPremiumSubscription())
      customRoute = new CustomRoute(null,
                                    new PointDescription(currentEntity.getLocationName(),
                                                         currentEntity.getGeoPoint(), currentEntity.getLocationId()),
                                    null);
    else
    {
      // the free version has restrictions, allow custom routes only home<->work
      // calculate an editable route, only in case that a work/home location exists
      LocationEntity from;
      String routeName;
      // For Home the origin is the saved Work place and the name is "work to home"; for Work the
      // roles are swapped.
      if (currentEntity.getPlaceType() == Enums.PlaceType.Home)
      {
        from = LocationsManagerAdapter.getInstance(getContext()).getWorkLocationEntity();
        routeName = getContext().getString(R.string.customroute_worktohome_name);
      }
      else
        if (currentEntity.getPlaceType() == Enums.PlaceType.Work)
        {
          from = LocationsManagerAdapter.getInstance(getContext()).getHomeLocationEntity();
          routeName = getContext().getString(R.string.customroute_hometowork_name);
        }
        else
        {
          // Free users on any other place type go to the upsell screen and no route is created.
          IntentFactory.openUpsellActivity((Activity) getContext());
          return;
        }
      // If the opposite Home or Work place is not saved, an alert explains why and customRoute
      // stays null, so no editor opens.
      if (from != null)
      {
        customRoute = new CustomRoute(new PointDescription(from.getLocationName(), from.getGeoPoint(),
                                                           from.getLocationId()),
                                      new PointDescription(currentEntity.getLocationName(),
                                                           currentEntity.getGeoPoint(), currentEntity.getLocationId()),
                                      routeName);
      }
      else
      {
        DialogHelper.showAlertDialog(getContext(), null, null,
                                     getContext().getString(R.string.customroute_free_missing_homeorwork_message),
                                     getContext().getString(R.string.button_text_ok));
      }
    }

    // Reached with a route only when one of the branches above created it.
    if(customRoute != null)
    {
      if(listener != null)
      {
        listener.OnEditCustomRoute(this);
      }
      IntentFactory.openEditCustomRoute(getContext(), customRoute);

    }
  }

  /**
   * Only changes visibility in edit mode, but always records the state, so a call made in display
   * mode takes effect when showEditMode runs.
   */
  public void setExpanded(boolean expanded)
  {
    assert currentMode == Enums.PlacesListMode.Edit;
    if (currentMode == Enums.PlacesListMode.Edit)
    {
      messageContainer.setVisibility(expanded ? View.VISIBLE : View.GONE);
      expandIcon.setImageResource(expanded ? R.drawable.icon_arrow_up : R.drawable.icon_arrow_down);
      editRoutesContainer.setVisibility(expanded ? View.VISIBLE : View.GONE);
      placeFavoriteContainer.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }
    this.isExpanded = expanded;
  }

  public void setTitle(int resourceID)
  {
    titleTextView.setText(resourceID);
  }

  public void setMessage(int resourceID)
  {
    messageTextView.setText(resourceID);
  }

  /**
   * String titles are upper-cased in the device locale; titles set from a resource id are shown as
   * they are.
   */
  public void setTitle(String title)
  {
    titleTextView.setText(title.toUpperCase(Locale.getDefault()));
  }

  /**
   * Home and Work get fixed localized titles. showDisplayMode and showEditMode call this right
   * after setting the place name, so for these two types the fixed title replaces the name.
   */
  public void setPlaceType(Enums.PlaceType placeType)
  {
    currentPlaceType = placeType;
    switch (currentPlaceType)
    {
    case Home:
      setTitle(R.string.home);
      break;

    case Work:
      setTitle(R.string.work);
      break;

    default:

      break;
    }
  }

  public void setForecastTime(long forecastTime)
  {
    this.forecastTime = forecastTime;
  }

  /**
   * Switches the child views between the two layouts and then lets showEditMode or showDisplayMode
   * fill in content for the current entity.
   */
  public void setMode(Enums.PlacesListMode mode)
  {
    currentMode = mode;
    switch (mode)
    {
    // Edit mode hides live routes and the refresh control and stops any running animation, so
    // pending results do not show a spinner here.
    case Edit:
      messageContainer.setVisibility(View.VISIBLE);
      routesContainer.setVisibility(View.GONE);
      editRoutesContainer.setVisibility(View.VISIBLE);
      placeFavoriteContainer.setVisibility(View.VISIBLE);
      messageTextView.setVisibility(View.VISIBLE);
      refreshIcon.setVisibility(View.GONE);
      animator.stop();
      if (getCurrentEntity() != null)
      {
        messageTextView.setText(Utility.buildNoCommaAddress(getCurrentEntity().getAddress()));
        messageTextView.setOnClickListener(this);
        // Only places of type Other get the drag grabber and a clickable title, which OnClick_Edit
        // turns into a rename request.
        if (getCurrentPlaceType() == Enums.PlaceType.Other)
        {
          grabber.setVisibility(View.VISIBLE);
          titleTextView.setOnClickListener(this);
        }
      }
      else
      {
        refreshIcon.setImageResource(R.drawable.refresh_button);
        refresh.setVisibility(View.GONE);
        messageTextView.setText(R.string.places_add_location_label);
      }
      expandIcon.setImageResource(R.drawable.icon_arrow_down);
      expandView.setVisibility(View.VISIBLE);
      showEditMode();
      break;

    // Display mode hides every edit-only control. The route rows are not rebuilt here;
    // showDisplayMode only chooses between existing rows and a message.
    case Display:
      grabber.setVisibility(INVISIBLE);
      refreshIcon.setImageResource(R.drawable.refresh_button);
      refreshIcon.setVisibility(View.VISIBLE);
      editRoutesContainer.setVisibility(View.GONE);
      placeFavoriteContainer.setVisibility(View.GONE);
      expandView.setVisibility(GONE);
      showDisplayMode();
      break;
    }
  }

  /**
   * The receiver is registered only while the view is in a window, so broadcasts never reach a
   * detached item.
   */
  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();

    // register the listener to observe the custom route collection changes
    CustomRouteManager.getInstance().registerCollectionChangeListener(customRoutesCollectionListener);
  }

  /**
   * Paired with the registration in onAttachedToWindow.
   */
  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();

    // unregister the listener, because the list item no longer exist
    CustomRouteManager.getInstance().unregisterChangeListener(customRoutesCollectionListener);
  }

  /**
   * Replaces the shown place and redraws for the current mode. With refresh set, a non-null place
   * that is not too far gets a new dynamic route request; custom routes are not requested here.
   */
  public void setLocationEntity(LocationEntity locationEntity, boolean refresh)
  {
    currentEntity = locationEntity;
    if (currentMode == Enums.PlacesListMode.Display)
    {
      showLoadingAnimation(false);
      showDisplayMode();
      if (getCurrentEntity() != null)
      {
        messageContainer.setVisibility(View.VISIBLE);
        messageTextView.setVisibility(View.VISIBLE);
        routesContainer.setVisibility(View.GONE);
        routesContainer.setEnabled(false);
      }
    }
    else
    {
      showEditMode();
    }
    // In display mode showDisplayMode has just shown the "please wait" text, and the spinner runs
    // until onComplete or onError.
    if (getCurrentEntity() != null && !determineIfTooFar() && refresh)
    {
      showLoadingAnimation(true);
      manager.requestRoutes(Globals.getCurrentLocation(), currentEntity, forecastTime, this, false);
    }
    else
      if (getCurrentEntity() == null)
      {
        // Clearing the slot drops every cached route and row, so stale routes of the previous
        // place cannot be shown.
        routesCollection.clear();
        routesContainer.removeAllViews();
      }
  }

  /**
   * Does nothing unless the last request failed or the user opened a route on the map since the
   * last success.
   */
  public void forceRefreshRoutes(boolean notifyUserAboutFailure)
  {
    if(routeNeedsRefresh){
      messageTextView.setText(R.string.progress_bar_message_please_wait);
      refreshRoutes(notifyUserAboutFailure);
    }
  }

  /**
   * Starts a full refresh: the dynamic request answers through onComplete or onError, and each
   * custom route answers through its own callback. All of them rebuild the rows from
   * routesCollection.
   */
  protected void refreshRoutes(boolean notifyUserAboutFailure)
  {
    if (currentMode == Enums.PlacesListMode.Display)
    {
      showLoadingAnimation(true);
    }
    // Emptying the list first means results that arrive early are not mixed with routes from the
    // previous refresh.
    routesCollection.clear();
    // The dynamic request gets the same forecastTime as the custom-route requests below.
    manager.requestRoutes(Globals.getCurrentLocation(), getCurrentEntity(), forecastTime, this, notifyUserAboutFailure);
    refreshCustomRoutes(notifyUserAboutFailure);
  }

  protected void enableClickListeners(boolean enabled)
  {
    placeFavorite.setEnabled(enabled);
    routesContainer.setEnabled(enabled);
    refreshIcon.setEnabled(enabled);
  }

  /**
   * Requests fresh arrival data for every custom route of the place. With notifyUserAboutFailure
   * false, places that are too far are skipped; with it true they are requested anyway.
   */
  public void refreshCustomRoutes(boolean notifyUserAboutFailure)
  {
    if (currentEntity == null)
      JalterenDebug.LogD("Try to refresh invalid route, without location");
    else
    {
      if (notifyUserAboutFailure || !determineIfTooFar())
      {
        // Removes every CustomRoute entry, decorators included, so each route's callback adds
        // exactly one new entry.
        clearCustomRoutes();

        ArrayList<CustomRoute> cRoutes = CustomRouteManager
            .getInstance()
            .getCustomRoutesForLocation(currentEntity.getLocationId(), true);
        if (cRoutes != null)
        {
          for (final CustomRoute current : cRoutes)
          {
            // Callbacks may arrive off the UI thread, so each posts its view work to this view's
            // handler.
            current.requestIAT(new CustomRoute.IOnIATResultListener()
            {
              @Override
              public void onError(final CustomRoute route, final CsEvent reason)
              {
                post(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    // A failed route is kept as a decorator carrying the error, so
                    // buildCustomRouteLayout renders an error row for it.
                    LocationListCustomRouteDecorator current = new LocationListCustomRouteDecorator(route);
                    current.setError(reason);
                    // Removing by CRID before adding keeps at most one entry per custom route when
                    // callbacks repeat.
                    removeRouteByCRID(route.getCRID());
                    routesCollection.add(current);
                    showLoadingAnimation(false);
                    sortAndRenderRoutes();
                  }
                });
              }

              @Override
              public void onComplete(final CustomRoute route)
              {
                post(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    showLoadingAnimation(false);
                    removeRouteByCRID(route.getCRID());
                    routesCollection.add(new LocationListCustomRouteDecorator(route));
                    sortAndRenderRoutes();
                  }
                });

              }
            }, forecastTime, notifyUserAboutFailure, false);
          }
        }
      }
    }

  }

  /**
   * Looks up the children and makes this item the click listener of the message text, refresh,
   * expand, add custom route and favourite controls; each of those taps goes through onClick.
   */
  protected void init(Context context, AttributeSet attrs)
  {
    titleTextView = (TextView) this.findViewById(R.id.create_location_title);
    messageContainer = (RelativeLayout) findViewById(R.id.message_container);
    messageTextView = (TextView) this.findViewById(R.id.default_text);
    messageTextView.setOnClickListener(this);
    refresh = findViewById(R.id.refresh_icon);
    refreshIcon = (ImageView) findViewById(R.id.refresh_img);
    expandView = findViewById(R.id.expand_icon);
    expandView.setOnClickListener(this);
    expandIcon = (ImageView) findViewById(R.id.expand_img);
    grabber = findViewById(R.id.grabber_icon);
    routesContainer = (LinearLayout) findViewById(R.id.routes_container);
    editRoutesContainer = (LinearLayout) findViewById(R.id.edit_routes_container);
    editRoutes = (LinearLayout) findViewById(R.id.edit_routes);
    addCustomRouteContainer = findViewById(R.id.add_custom_route_container);
    addCustomRoute = (TextView) findViewById(R.id.edit_place_add_custom_route);
    addCustomRoute.setOnClickListener(this);
    placeFavoriteContainer = findViewById(R.id.favorite_container);
    placeFavorite = (RobotoTextView) findViewById(R.id.edit_place_favorite);
    placeFavoriteContainer.setOnClickListener(this);
    animator = new ProgressAnimation((ImageView) findViewById(R.id.progress_animation));
    refresh.setOnClickListener(this);
  }

  public void showLoadingAnimation(boolean isLoadingData)
  {
    if (isLoadingData)
      animator.start();
    else
      animator.stop();
  }

  public Enums.PlaceType getCurrentPlaceType()
  {
    return currentPlaceType;
  }

  public LocationEntity getCurrentEntity()
  {
    return currentEntity;
  }

  /**
   * Needs a current entity. The name is checked by LocationsManagerAdapter against the address,
   * saved through requestUpdateLocation, and the title shows the name as stored.
   */
  protected void setCurrentEntityNewName(String name)
  {
    currentEntity.setLocationName(LocationsManagerAdapter.getInstance(getContext())
                                       .verifyLocationEntityName(name, currentEntity.getAddress()));
    LocationsManagerAdapter.getInstance(getContext()).requestUpdateLocation(currentEntity, null);
    setTitle(currentEntity.getLocationName());
  }

  /**
   * A null favourite shows the "set favourite" prompt in the edit row colour; otherwise the
   * recipient text is shown in white.
   */
  protected void setCurrentEntityFavouriteInfo(LocationFavoriteInfo favouriteInfo)
  {
    currentEntity.setFavoriteInfo(favouriteInfo);
    if (favouriteInfo == null)
    {
      placeFavorite.setTextColor(getResources().getColor(R.color.edit_add_row));
      placeFavorite.setText(getContext().getString(R.string.share_eta_set_favorite_label));
    }
    else
    {
      placeFavorite.setTextColor(Color.WHITE);
      placeFavorite.setText(favouriteInfo.getReceipientInfo());
    }
  }

  /**
   * A successful dynamic request clears all failure flags. Only dynamic entries are replaced, so
   * custom route results that are already present survive.
   */
  @Override
  public void onComplete(RoutesCollection routes, boolean notifyUserAboutFailure)
  {
    areYouHere = false;
    routeNeedsRefresh = false;
    errorMessage = null;
    showLoadingAnimation(false);
    if (currentMode == Enums.PlacesListMode.Display)
    {
      messageContainer.setVisibility(View.GONE);
      messageTextView.setVisibility(View.GONE);
      routesContainer.setVisibility(View.VISIBLE);
    }
    else
      setMode(currentMode);

    // If areYouHere is set again while rendering, renderRoute replaces the rows with the "you are
    // here" message.
    clearDynamicRoutes();
    routesCollection.addAll(routes);
    sortAndRenderRoutes();
  }

  /**
   * Clears the rows and shows a message chosen from the failure reason; routeNeedsRefresh ends up
   * true, so a later refresh tap or forceRefreshRoutes goes through the failure path.
   */
  @Override
  public void onError(CsEvent reason, boolean notifyUserAboutFailure)
  {
    areYouHere = false;
    routeNeedsRefresh = false;
    errorMessage = null;
    showLoadingAnimation(false);
    resolveCsReasonErrorMessage(reason.csStatus);
    // Set after the reset above, so the failure state is what remains.
    routeNeedsRefresh = true;
    routesContainer.removeAllViews();
    routesContainer.setVisibility(View.GONE);
    // The message now shows an error, so tapping it must not trigger the add-place action.
    messageTextView.setOnClickListener(null);
    messageContainer.setVisibility(View.VISIBLE);
    messageTextView.setVisibility(View.VISIBLE);
    routesContainer.setEnabled(true);
    invalidate();
  }

  /**
   * Unregistered, non-premium users with an empty slot see a Home-specific prompt for Home, and a
   * Work prompt for every other type, Other included; everyone else sees the generic add label.
   */
  public void setDefaultMessage()
  {
    if(!UserPreferences.isUserRegistered() &&
        !BillingManager.hasPremiumSubscription() &&
        currentEntity == null)
    {
      setMessage(currentPlaceType == Enums.PlaceType.Home ?
          R.string.places_add_home_unregistered : R.string.places_add_work_unregistered);
    }
    else
    {
      setMessage(R.string.places_add_location_label);
    }
  }

  /**
   * With no place, the item shows only an add prompt and disables refresh. With a place, it shows
   * existing route rows or, when there are none, the status message.
   */
  private void showDisplayMode()
  {
    if (getCurrentEntity() == null)
    {
      routesCollection.clear();
      messageContainer.setVisibility(View.VISIBLE);
      routesContainer.removeAllViews();
      routesContainer.setVisibility(View.GONE);
      messageTextView.setVisibility(View.VISIBLE);
      messageTextView.setOnClickListener(this);
      refreshIcon.setImageResource(R.drawable.icon_refresh);
      refresh.setVisibility(View.GONE);
      refreshIcon.setEnabled(false);
      setDefaultMessage();
    }
    else
    {
      setTitle(getCurrentEntity().getLocationName());
      // This call must follow setTitle so that the fixed Home or Work title wins over the stored
      // name.
      setPlaceType(getCurrentEntity().getPlaceType());
      titleTextView.setOnClickListener(null);
      refreshIcon.setEnabled(true);
      refresh.setVisibility(View.VISIBLE);
      // Rows already built by sortAndRenderRoutes are kept; this method never rebuilds them.
      if (routesContainer.getChildCount() > 0)
      {
        messageContainer.setVisibility(View.GONE);
        routesContainer.setVisibility(View.VISIBLE);
      }
      else
      {
        messageContainer.setVisibility(View.VISIBLE);
        messageTextView.setVisibility(View.VISIBLE);
        routesContainer.setVisibility(View.GONE);
        messageTextView.setOnClickListener(null);

        // Checked in order: too far, then "you are here", then a failed refresh, then the waiting
        // text. The label receives 100 when miles are used and 160 otherwise, roughly the same
        // distance.
        if (determineIfTooFar())
        {
          messageTextView.setText(Utility.useMiles() ?
              getContext().getString(R.string.places_too_far_mi_label, 100) :
              getContext().getString(R.string.places_too_far_km_label, 160));
        }
        else if (areYouHere)
        {
          messageTextView.setText(R.string.places_you_here_label);
        }
        else if (routeNeedsRefresh)
        {
          // errorMessage is empty when the failure gave no text, so the generic network error
          // string is used instead.
          if (TextUtils.isEmpty(errorMessage))
            messageTextView.setText(R.string.places_network_error);
          else
            messageTextView.setText(errorMessage);
        }
        else
        {
          messageTextView.setText(R.string.progress_bar_message_please_wait);
        }
      }
    }
  }

  /**
   * Delegates to LocationEntity.isTooFar for the current entity, which may be null.
   */
  private boolean determineIfTooFar()
  {
    return LocationEntity.isTooFar(getCurrentEntity());
  }

  /**
   * Maps a failure reason to user text: no reason, NetworkError and Unknown give the network error
   * text; UnroutableWaypoint and NotFound give the unroutable text; any other reason gives the
   * unknown service error.
   */
  private void resolveCsReasonErrorMessage(CsStatus reason)
  {
    if (reason == null || reason.csReason == null)
    {
      errorMessage = getContext().getString(R.string.csreason_network_error_title);
    }
    else
    {
      CsStatus.CsReason re = reason.csReason;
      if (re == CsStatus.CsReason.UnroutableWaypoint
          || re == CsStatus.CsReason.NotFound)
      {
        errorMessage = getContext().getString(R.string.csreason_route_unroutable_waypoint);
      }
      else
        if (re == CsStatus.CsReason.NetworkError
            || re == CsStatus.CsReason.Unknown)
        {
          errorMessage = getContext().getString(R.string.csreason_network_error_title);
        }
        else
        {
          errorMessage = getContext().getString(R.string.csreason_route_unknown_service_error);
        }
    }
    // In edit mode the text view shows the address, so the message is only stored for a later
    // showDisplayMode.
    if(currentMode != Enums.PlacesListMode.Edit)
      messageTextView.setText(errorMessage);

  }

  /**
   * Fills the edit controls from the current entity, or hides them and shows the add prompt when
   * the slot is empty.
   */
  private void showEditMode()
  {
    showLoadingAnimation(false);
    if (currentEntity == null)
    {
      setDefaultMessage();
      placeFavoriteContainer.setVisibility(GONE);
      addCustomRouteContainer.setVisibility(GONE);
      editRoutes.removeAllViews();
      editRoutes.setVisibility(View.GONE);
    }
    else
    {
      placeFavoriteContainer.setVisibility(View.VISIBLE);
      addCustomRouteContainer.setVisibility(View.VISIBLE);
      setTitle(getCurrentEntity().getLocationName());
      setPlaceType(getCurrentEntity().getPlaceType());
      setCurrentEntityFavouriteInfo(currentEntity.getFavoriteInfo());
      renderRoutesForEdit();
      editRoutes.setVisibility(View.VISIBLE);
      // Reapplies the stored expanded state, which may have been recorded while in display mode.
      setExpanded(isExpanded);
    }
  }

  /**
   * Rebuilds every row from routesCollection after sorting it with JalterenRouteComparator. The
   * running index becomes the tag of each dynamic row and is later used by sendMapIntent.
   */
  private void sortAndRenderRoutes()
  {
    routesContainer.removeAllViews();
    Collections.sort(routesCollection, new JalterenRouteComparator());
    // The index counts rendered dynamic rows and every custom route. For example, with sorted
    // routes [dynamic A, custom C, dynamic B], A is tagged 0, C is tagged with its CRID, and B is
    // tagged 2.
    int currentIndex = 0;
    for (JalterenRoute current : routesCollection)
    {
      currentIndex = renderRoute(current, currentIndex);
    }
  }

  /**
   * Appends one row for the route and returns the next index. A dynamic route under the "you are
   * here" threshold adds no row and leaves the index unchanged.
   */
  private int renderRoute(JalterenRoute current, int currentIndex)
  {
    if (current.isCustom())
      buildCustomRouteLayout(current);
    else
    {
      // A dynamic route shorter than the threshold means the user is already at the place.
      if (current.getRouteEntity().getDistance() < Constants.YOU_ARE_HERE_THRESHOLD)
      {
        if (currentMode == Enums.PlacesListMode.Display)
        {
          messageContainer.setVisibility(View.VISIBLE);
          // In display mode this drops any rows added earlier in the same pass and hides the
          // container in favour of the message.
          routesContainer.removeAllViews();
          routesContainer.setVisibility(View.GONE);
          messageTextView.setVisibility(View.VISIBLE);
          messageTextView.setText(R.string.places_you_here_label);
          messageTextView.setOnClickListener(null);
        }
        // Once set, buildCustomRouteLayout adds no normal rows for the rest of this pass; error
        // rows are still added.
        areYouHere = true;
        return currentIndex;
      }
      else
      {
        View child = inflate(getContext(), R.layout.view_place_route_row, null);

        int height = (int) getContext().getResources().getDimension(R.dimen.places_list_route_row_height);
        ViewGroup.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        child.setLayoutParams(lp);
        TextView arrivalTime = (TextView) child.findViewById(R.id.route_arrival_time);
        TextView travelTime = (TextView) child.findViewById(R.id.route_travel_time);
        TextView travelInfo = (TextView) child.findViewById(R.id.route_travel_info);
        ImageView trafficInfo = (ImageView) child.findViewById(R.id.route_indicator);
        View shareButton = child.findViewById(R.id.share_icon);
        shareButton.setOnClickListener(this);
        String arrivalTimeString = current.getRouteEntity().getArrivalTime(getContext(), forecastTime);
        shareButton.setTag(current.getRouteEntity());
        arrivalTime.setText(arrivalTimeString);
        travelTime.setText(current.getRouteEntity().getTravelTimeFormatted());
        travelInfo.setText(current.getRouteEntity().getRoadNamesFormatted());
        bindRouteQuality(trafficInfo, current.getRouteEntity().getRouteQuality());
        // Integer tags mark dynamic rows; removeViewByCustomRouteByCRID skips them when looking
        // for custom route rows.
        child.setTag(currentIndex);
        child.setOnClickListener(new OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            // After the map has been opened the shown times are treated as stale, so the next
            // refresh tap goes through listener.onFailedRouteRefresh.
            routeNeedsRefresh = true;
            AnalyticsAssistant.reportEvent(AnalyticsEvent.PLACES_MAPROUTE);
            IntentFactory.sendMapIntent(getContext(), currentEntity, (Integer)v.getTag());
          }
        });

        routesContainer.addView(child);
      }
    }
    // Custom routes also reach this increment, so dynamic rows after a custom route skip an index.
    currentIndex++;

    return currentIndex;
  }

  /**
   * Builds a custom route row. A route with no RouteEntity, or one that is on route without a
   * dynamic entity, gets an error row instead.
   */
  private void buildCustomRouteLayout(JalterenRoute current)
  {
    final LocationListCustomRouteDecorator route = (LocationListCustomRouteDecorator) current;

    // The entry is always a decorator, because refreshCustomRoutes only adds
    // LocationListCustomRouteDecorator instances.
    if (route.getRouteEntity() != null &&
       (route.getOnRouteStatus() != RouteTracker.OnRouteStatus.OnRoute || route.getDynamicRouteEntity() != null))
    {
      // Custom rows are suppressed when the user is at the place, matching the "you are here"
      // message.
      if(!areYouHere)
      {
        View child = inflate(getContext(), R.layout.view_place_route_row, null);

        int height = (int) getContext().getResources().getDimension(R.dimen.places_list_route_row_height);
        ViewGroup.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        child.setLayoutParams(lp);
        TextView arrivalTime = (TextView) child.findViewById(R.id.route_arrival_time);
        TextView travelTime = (TextView) child.findViewById(R.id.route_travel_time);
        TextView travelInfo = (TextView) child.findViewById(R.id.route_travel_info);
        ImageView trafficInfo = (ImageView) child.findViewById(R.id.route_indicator);
        View shareButton = child.findViewById(R.id.share_icon);
        shareButton.setOnClickListener(this);
        String arrivalTimeString = current.getRouteEntity().getArrivalTime(getContext(), forecastTime);
        shareButton.setTag(current.getRouteEntity());
        arrivalTime.setText(arrivalTimeString);
        travelTime.setText(current.getRouteEntity().getTravelTimeFormatted());
        travelInfo.setText(current.getRouteEntity().getRoadNamesFormatted());
        bindRouteQuality(trafficInfo, current.getRouteEntity().getRouteQuality());
        // The custom route's name replaces the road names set just above.
        travelInfo.setText(route.getName());
        arrivalTime.setTypeface(FontHelper.getBoldTypeface(getContext()));

        // The CRID tag lets a "cr_deleted" broadcast find and remove this row.
        child.setTag(route.getCRID());
        child.setOnClickListener(new OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            routeNeedsRefresh = true;
            AnalyticsAssistant.reportEvent(AnalyticsEvent.PLACES_MAPROUTE);
            IntentFactory.sendMapIntent(getContext(), currentEntity, route);
          }
        });


        // While the user is on this route, live values from the dynamic entity replace the planned
        // ones, and sharing sends the dynamic entity.
        if(route.getOnRouteStatus() == RouteTracker.OnRouteStatus.OnRoute && route.getDynamicRouteEntity() != null)
        {

          arrivalTime.setText(route.getDynamicRouteEntity().getArrivalTime(getContext(), forecastTime));
          travelTime.setText(route.getDynamicRouteEntity().getTravelTimeFormatted());
          shareButton.setTag(route.getDynamicRouteEntity());
          bindRouteQuality(trafficInfo, route.getDynamicRouteEntity().getRouteQuality());
          // On route and at the start both use the solid custom route colour; any other status
          // gets a repeating tiled background.
          child.setBackgroundColor(getResources().getColor(R.color.custom_route_background));
        }
        else if(route.getOnRouteStatus() == RouteTracker.OnRouteStatus.AtStart)
        {

          child.setBackgroundColor(getResources().getColor(R.color.custom_route_background));
        }
        else
        {
          // fixBackgroundTileMode is called after setting the drawable so that it repeats in both
          // directions.
          child.setBackgroundResource(R.drawable.prediction_graph_selected);
          BitmapUtils.fixBackgroundTileMode(child, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }

        routesContainer.addView(child);
      }

    }
    else
    {
      // custom route with an error, show the error message
      routesContainer.addView(buildErrorView(route));
    }
  }

  /**
   * Builds a row showing the decorator's error text and route name, tagged by CRID so a deletion
   * broadcast can remove it too.
   */
  private View buildErrorView(LocationListCustomRouteDecorator route)
  {
    View child = inflate(getContext(), R.layout.view_place_route_error_row, null);
    int height = (int) getContext().getResources().getDimension(R.dimen.places_list_route_row_height);
    ViewGroup.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);

    child.setLayoutParams(lp);
    TextView error = (TextView) child.findViewById(R.id.error_text);
    TextView routeName = (TextView) child.findViewById(R.id.route_info);
    error.setText(route.getErrorMessage());
    routeName.setText(route.getName());
    child.setTag(route.getCRID());
    return child;
  }

  /**
   * Rebuilds the edit list of custom routes from CustomRouteManager. It needs currentEntity to be
   * non-null, which both callers ensure.
   */
  private void renderRoutesForEdit()
  {
    editRoutes.removeAllViews();
    if (currentMode == Enums.PlacesListMode.Edit)
      editRoutes.setVisibility(View.VISIBLE);
    else
      editRoutes.setVisibility(View.GONE);
    // The list is hidden outside edit mode but is still rebuilt, so it is current when the mode
    // switches.
    ArrayList<CustomRoute> cRoutes = CustomRouteManager
        .getInstance()
        .getCustomRoutesForLocation(currentEntity.getLocationId(), true);
    if (cRoutes != null)
      for (CustomRoute currentRoute : cRoutes)
      {
        CustomRouteView child = new CustomRouteView(getContext(), currentRoute, this);
        editRoutes.addView(child);
      }
  }

  /**
   * Colours the traffic indicator: green for free flow, yellow for moderate, red for heavy or
   * stop-and-go, dark red for closed.
   */
  private void bindRouteQuality(ImageView row, RouteEntity.RouteQuality routeQuality)
  {
    switch (routeQuality)
    {
    case FreeFlow:
      row.setBackgroundColor(getResources().getColor(R.color.route_flow_green));
      break;

    case Heavy:
    case StopAndGo:
      row.setBackgroundColor(getResources().getColor(R.color.route_flow_red));
      break;

    case Moderate:
      row.setBackgroundColor(getResources().getColor(R.color.route_flow_yellow));
      break;

    case Closed:
      row.setBackgroundColor(getResources().getColor(R.color.route_flow_dark_red));
      break;
    // Any other quality leaves the indicator's background as the layout set it.
    default:
      break;
    }
  }

  /**
   * Removes the first route row whose tag matches the id.
   */
  private void removeViewByCustomRouteByCRID(final String uniqueID)
  {
    for(int i=0;i< routesContainer.getChildCount();i++)
    {
      View current = routesContainer.getChildAt(i);
      Object tag = current.getTag();
      // Dynamic rows carry Integer index tags and custom rows carry CRID strings, so only custom
      // rows are compared.
      if(tag != null && !(tag instanceof Integer))
      {
        // The comparison ignores case.
        if(uniqueID.equalsIgnoreCase(tag.toString()))
        {
          routesContainer.removeViewAt(i);
          break;
        }
      }
    }
  }

  /**
   * Removes the first custom entry with the given CRID; the loop returns right after removing, so
   * iteration does not continue over the changed list.
   */
  private void removeRouteByCRID(String crID)
  {
    if (routesCollection != null || !routesCollection.isEmpty())
    {
      for (JalterenRoute route : routesCollection)
      {
        if(route.isCustom())
        {
          CustomRoute customRoute = (CustomRoute)route;
          if (customRoute.getCRID().equalsIgnoreCase(crID))
          {
            routesCollection.remove(route);
            return;
          }
        }
      }
    }
  }

  /**
   * Removes custom entries and keeps dynamic ones; the iterator's own remove is used while walking
   * the list.
   */
  private void clearCustomRoutes()
  {
    if (routesCollection != null || !routesCollection.isEmpty())
    {
      Iterator iterator = routesCollection.iterator();
      while (iterator.hasNext())
      {
        JalterenRoute currentRoute = (JalterenRoute)iterator.next();
        // Decorators extend CustomRoute, so they match here too.
        if(currentRoute instanceof CustomRoute)
        {
          iterator.remove();
        }
      }
    }
  }

  /**
   * The mirror of clearCustomRoutes, used by onComplete to replace only the dynamic routes.
   */
  private void clearDynamicRoutes()
  {
    if (routesCollection != null || !routesCollection.isEmpty())
    {
      Iterator iterator = routesCollection.iterator();
      while (iterator.hasNext())
      {
        JalterenRoute currentRoute = (JalterenRoute)iterator.next();
        if(!currentRoute.isCustom())
        {
          iterator.remove();
        }
      }
    }
  }

  /**
   * Copies a CustomRoute through the super constructor and adds an optional failure, so
   * buildCustomRouteLayout can show why a route has no data.
   */
  class LocationListCustomRouteDecorator extends CustomRoute
  {
    private boolean hasError;
    private CsEvent error;

    public LocationListCustomRouteDecorator(CustomRoute route)
    {
      super(route);
    }

    public boolean hasError()
    {
      return hasError;
    }

    public String getErrorMessage()
    {
      // When no error was set, the unknown service error text is returned.
      return !hasError ?
          LocationRouteListItem.this.getContext().getString(R.string.csreason_route_unknown_service_error) :
          resolveCsReasonErrorMessage(error.csStatus);
    }

    public void setError(CsEvent reason)
    {
      hasError = true;
      error = reason;
    }

    /**
     * Like the outer mapping but returns the text and changes no view state. Here NotFound is not
     * grouped with UnroutableWaypoint and gives the unknown service error text.
     */
    private String resolveCsReasonErrorMessage(CsStatus reason)
    {
      String msg;
      if (reason == null || reason.csReason == null)
      {
        msg = LocationRouteListItem.this.getContext().getString(R.string.csreason_network_error_title);
      }
      else
      {
        CsStatus.CsReason re = reason.csReason;
        if (re == CsStatus.CsReason.UnroutableWaypoint)
        {
          msg = LocationRouteListItem.this.getContext().getString(R.string.csreason_route_unroutable_waypoint);
        }
        else
          if (re == CsStatus.CsReason.NetworkError
              || re == CsStatus.CsReason.Unknown)
          {
            msg = LocationRouteListItem.this.getContext().getString(R.string.csreason_network_error_title);
          }
          else
          {
            msg = LocationRouteListItem.this.getContext().getString(R.string.csreason_route_unknown_service_error);
          }
      }
      return msg;
    }

  }

  /**
   * Confirmation callback for deleting a place; it holds the item the dialog was opened for.
   */
  private class LocationDeleter implements DialogInterface.OnClickListener
  {

    LocationRouteListItem itemToDelete;

    public LocationDeleter(LocationRouteListItem item)
    {
      itemToDelete = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
      // Starts the loading animation on the item, then hands the item to the listener's
      // OnDeleteLocation; the outcome is left to the host.
      itemToDelete.showLoadingAnimation(true);
      itemToDelete.listener.OnDeleteLocation(itemToDelete);
    }
  }
}
