/*
 * Shows a dialog with a route's travel-time forecast: a map of the route, a "now" travel time and
 * a horizontal list of future departure slots. showForecast packs the route id and map view into
 * the arguments; onCreate takes the route from the cache, onViewCreated builds the map and list,
 * and the first pre-draw pass loads the forecast while onMapReady loads the route itself. Picking
 * a slot changes selectedTime, which drives the route request, the traffic tiles and the arrival
 * text. Each request is keyed in requestQueue and counted in idlingResource so that tests can wait
 * for it. State that must survive recreation is written back into the arguments bundle.
 */
package com.jalteren.android.app.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.android.app.analytics.events.BestTimeToLeaveAnalyticsEvent;
import com.jalteren.android.app.routes.JalterenRoute;
import com.jalteren.android.app.ui.view.TravelTimeView;
import com.jalteren.sdk.Error;
import com.jalteren.sdk.RouteManager;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.Route;
import com.jalteren.sdk.model.RouteTravelTime;
import com.jalteren.sdk.ui.map.routes.RouteMapFragment;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.ui.util.GeoUtils;
import com.jalteren.sdk.ui.util.RouteColorUtils;
import com.jalteren.sdk.utils.JalterenDateUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.recyclerview.widget.DefaultItemAnimator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import app.analytics.CompositeAnalyticsTracker;
import app.di.AppComponentHolder;
import app.routes.remote.RouteCache;
import app.routes.remote.RouteListener;
import app.ui.results.TravelTimeAdapter;
import app.util.CancellableRegistry;
import app.util.RefCounter;
import app.util.TextFormatter;

import jalteren.android.ui.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

public class RouteForecastFragment extends AppDialogFragment implements OnMapReadyCallback, TravelTimeAdapter.TimeSelectedListener
{
   /**
    * Lets showForecast find and dismiss an earlier instance, and also serves as the
    * idling-resource key for this dialog's requests.
    */
   public static final String DIALOG_TAG = "dialog_" + RouteForecastFragment.class.getName();

   @Inject
   public RouteCache routeService;
   @Inject
   public CancellableRegistry requestQueue;
   @Inject
   @Named("ReferencedCappuccinoIdlingResource")
   public RefCounter idlingResource;
   @BindView(R.id.travel_time_now)
   public TravelTimeView travelTimeViewNow;
   @BindView(R.id.forecast_selector)
   public RecyclerView forecastSelector;
   @BindView(R.id.loading_progress)
   public View progress;
   @BindView(R.id.arrive_time_container)
   public View arrivalTimeContainer;
   @BindView(R.id.arrival_time)
   public TextView routeArrivalTime;
   @BindView(R.id.travel_time_error)
   public View travelTimeError;
   public TravelTimeAdapter forecastAdapter;
   /**
    * Departure time being forecast; null until set from the arguments or by refreshNowTime, which
    * never leaves it in the past.
    */
   public Date selectedTime;
   /**
    * Minutes for departing now, with -1 meaning not yet known; it only changes while the "now"
    * view is selected, so it stays the "now" value after another slot is picked.
    */
   public int nowTravelTime;
   public int nowRouteQuality;
   public Route route;
   public RouteMapFragment mapFragment;
   public LinearLayoutManager layoutManager;
   public Handler handler;
   public BestTimeToLeaveAnalyticsEvent analyticsEvent;

   /**
    * The static accessors below let the anonymous listeners in onViewCreated reach fields and
    * methods through the fragment passed in.
    */
   public static LinearLayoutManager getLayoutManager(RouteForecastFragment fragment)
   {
      return fragment.layoutManager;
   }

   public static BestTimeToLeaveAnalyticsEvent getAnalyticsEvent(RouteForecastFragment fragment)
   {
      return fragment.analyticsEvent;
   }

   public static int getNowRouteQuality(RouteForecastFragment fragment)
   {
      return fragment.nowRouteQuality;
   }

   public static Handler getHandler(RouteForecastFragment fragment)
   {
      return fragment.handler;
   }

   public static boolean isNowTimeUpdated(RouteForecastFragment fragment)
   {
      return fragment.refreshNowTime();
   }

   public static void reloadTravelTimes(RouteForecastFragment fragment)
   {
      fragment.loadTravelTimes();
   }

   public static Route getRoute(RouteForecastFragment fragment)
   {
      return fragment.route;
   }

   public static RouteMapFragment getMapFragment(RouteForecastFragment fragment)
   {
      return fragment.mapFragment;
   }

   public static void reloadRoute(RouteForecastFragment fragment)
   {
      fragment.loadRoute();
   }

   public static Date getSelectedTime(RouteForecastFragment fragment)
   {
      return fragment.selectedTime;
   }

   public static int getNowTravelTime(RouteForecastFragment fragment)
   {
      return fragment.nowTravelTime;
   }

   public static TravelTimeAdapter getForecastAdapter(RouteForecastFragment fragment)
   {
      return fragment.forecastAdapter;
   }

   public static RouteForecastFragment showForecast(FragmentActivity activity,
                                                    String routeId,
                                                    LatLng center,
                                                    Float zoom,
                                                    ViewCenter revealCenter)
   {
      // Only one forecast dialog may be open, so any fragment under the same tag is dismissed
      // before the new one is shown.
      FragmentManager fragmentManager = activity.getSupportFragmentManager();
      //Removing current Route forecast
      Fragment oldForecast = fragmentManager.findFragmentByTag(DIALOG_TAG);
      if (oldForecast != null && oldForecast instanceof DialogFragment)
      {
         ((DialogFragment)oldForecast).dismiss();
      }

      FragmentTransaction transaction = fragmentManager.beginTransaction();

      RouteForecastFragment forecast = new RouteForecastFragment();
      Bundle agruments = new Bundle();
      // The Bundle is attached before it is filled; the puts below still reach the fragment
      // because it holds this same Bundle object.
      forecast.setArguments(agruments);
      // Only the id is passed; onCreate looks the route up in routeService's cache, and onResume
      // dismisses the dialog if nothing is found.
      agruments.putString("_route_id", routeId);
      if(center != null)
      {
         agruments.putParcelable("_map_center", center);
      }
      if(zoom != null)
      {
         agruments.putFloat("_map_zoom_level", zoom);
      }

      if(revealCenter != null)
      {
         agruments.putIntArray("_reveal_center", revealCenter.toArray());
      }

      forecast.show(transaction, DIALOG_TAG);

      return forecast;
   }

   /**
    * Always redraws the "now" view with the current time. It returns true only when selectedTime
    * was null or already past, and then moves it to now; selectTime uses that result to decide
    * whether the forecast list must be reloaded.
    */
   public final boolean refreshNowTime()
   {
      Date now = new Date();
      travelTimeViewNow.showTime(now, forecastAdapter.getTimeFormat(), true);
      if(selectedTime != null && !selectedTime.before(now))
      {
         return false;
      }
      else
      {
         selectedTime = now;
         return true;
      }
   }

   /**
    * The order matters: refreshNowTime may move selectedTime forward before the traffic tiles and
    * the route request read it.
    */
   public final void refreshAll()
   {
      refreshNowTime();
      refreshTrafficTiles();
      loadRoute();
   }

   /**
    * Requests the route again for selectedTime and redraws the map line and the arrival text when
    * it returns; with no route it does nothing.
    */
   public final void loadRoute()
   {
      if(route == null)
      {
         return;
      }

      mapFragment.setRoute(null);
      routeArrivalTime.setVisibility(View.INVISIBLE);
      // Requests are keyed by the cache class, so the idling count goes up only for a new request;
      // if one is already running it is cancelled and its count is reused, leaving one pending
      // unit that onRoute or onError releases.
      if (!requestQueue.isRunning(routeService.getClass()))
      {
         idlingResource.increment(DIALOG_TAG);
      }
      else
      {
         requestQueue.cancel(routeService.getClass());
      }

      requestQueue.put(routeService.getClass(), routeService.getUpdatedRoute(route,
                                                            null,
                                                            selectedTime,
                                                            false,
                                                            0,
                                                            new RouteListener()
                                                            {
                                                               @Override
                                                               public void onRoutes(List<JalterenRoute> routes)
                                                               {

                                                               }

                                                               @Override
                                                               public void onRoute(JalterenRoute route, boolean fromCache)
                                                               {
                                                                  // showRoute replaces this.route first, so the next
                                                                  // line puts the new route on the map, not the one
                                                                  // the request was made with.
                                                                  showRoute(route);
                                                                  mapFragment.setRoute(RouteForecastFragment.this.route);
                                                                  idlingResource.decrement(DIALOG_TAG);
                                                               }

                                                               @Override
                                                               public void onError(Error jalterenError)
                                                               {
                                                                  makeSnackbarQuietWithListener(R.string.route_unknown_service_error,
                                                                                           R.string.retry,
                                                                                           new com.nispok.snackbar.listeners.ActionClickListener()
                                                                                           {
                                                                                              @Override
                                                                                              public void onActionClicked(com.nispok.snackbar.Snackbar snackbar)
                                                                                              {
                                                                                                 // Retry runs the whole loadRoute again, which
                                                                                                 // cancels any pending route request and keeps the
                                                                                                 // idling count balanced.
                                                                                                 loadRoute();
                                                                                                 snackbar.dismiss();
                                                                                              }
                                                                                           });
                                                                  idlingResource.decrement(DIALOG_TAG);
                                                               }

                                                            }));
   }

   /**
    * Reloads the list of forecast slots for this route, starting at a time derived from now and
    * selectedTime. With no route it returns without touching the views.
    */
   public final void loadTravelTimes()
   {
      if(route == null)
      {
         return;
      }

      // The current time and 15 go to roundUp; the minute check below works on this result.
      Date now = JalterenDateUtils.roundUp(new Date(), 15);

      Calendar calendarNow = Calendar.getInstance();
      calendarNow.setTime(now);
      Calendar calendarSelected = Calendar.getInstance();
      calendarSelected.setTime(selectedTime);
      // Only the minute field is compared, not the hour. If the rounded start is 10:15 and
      // selectedTime is 09:15, both minutes are 15, so the start moves to 10:30.
      if(calendarNow.get(Calendar.MINUTE) == calendarSelected.get(Calendar.MINUTE))
      {
         calendarNow.add(Calendar.MINUTE, 15);
         now = calendarNow.getTime();
      }

      forecastAdapter.reset();
      progress.setVisibility(View.VISIBLE);
      travelTimeError.setVisibility(View.GONE);
      forecastSelector.setVisibility(View.GONE);
      // Same pattern as loadRoute, but keyed by this fragment: a new request adds one idling unit,
      // while a repeat cancels the old one and keeps its unit.
      if (!requestQueue.isRunning(this))
      {
         idlingResource.increment(DIALOG_TAG);
      }
      else
      {
         requestQueue.cancel(this);
      }
      // Slots are 15 minutes apart, 900000 ms; the request asks for 31 of them starting at the
      // time worked out above.
      long timeStep = TimeUnit.MINUTES.toMillis(15);
      requestQueue.put(this, routeService.getTravelTime(route, now, true, 31, timeStep, new RouteManager.ITravelTimeResponseListener()
      {
         @Override
         public void onResult(RouteTravelTime response)
         {
            // The reply can arrive after the dialog is gone, so no views are touched then; the
            // idling unit is then left to the remove calls in onDestroyView.
            if(isFragmentInactive())
            {
               return;
            }

            progress.setVisibility(View.GONE);
            travelTimeViewNow.setVisibility(View.VISIBLE);
            forecastSelector.setVisibility(View.VISIBLE);
            // A false result turns the "now" view back on as the selection; a true one leaves it
            // as it was.
            if(!forecastAdapter.setTravelTimesAndSelect(response,
                                                        selectedTime,
                                                        true,
                                                        nowTravelTime,
                                                        true))
            {
               travelTimeViewNow.setSelected(true);
            }

            // The bar uses the frozen "now" values against the uncongested time and the longest
            // forecast in the adapter, so the "now" row and the list share one scale.
            travelTimeViewNow.setTravelTimeBar(nowTravelTime,
                                               response.getUncongestedTravelTime(),
                                               forecastAdapter.getMaxTravelTime(),
                                               nowRouteQuality);

            // Scrolling is posted so it runs after the list has taken in the new items; it goes
            // back to the position saved in onSaveInstanceState, or 0 if none was saved.
            handler.post(new Runnable()
            {
               @Override
               public void run()
               {
                  // The view can be unbound between posting and running, which sets
                  // forecastSelector to null.
                  if(forecastSelector != null)
                  {
                     int lastVisibleItem = getArguments().getInt("_selector_position");
                     forecastSelector.scrollToPosition(lastVisibleItem);
                  }
               }
            });

            idlingResource.decrement(DIALOG_TAG);
         }

         @Override
         public void onError(Error jalterenError)
         {
            if(isFragmentInactive())
            {
               return;
            }

            // The error view replaces the now row and the list, and the progress bar is hidden so
            // the dialog does not look stuck loading.
            travelTimeError.setBackgroundColor(CompatUtils.getColor(getContext(), R.color.background_dimmed));
            travelTimeError.setVisibility(View.VISIBLE);
            travelTimeViewNow.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            forecastSelector.setVisibility(View.GONE);
            idlingResource.decrement(DIALOG_TAG);
         }
      }));
   }

   /**
    * A date already in the past is swapped for now by refreshNowTime, which also reloads the slot
    * list from the new start; after that refreshAll updates the traffic tiles and the route for
    * the chosen time.
    */
   public final void selectTime(Date date)
   {
      selectedTime = date;
      // if now date is newer than selected, when reset forecast range
      if(refreshNowTime())
      {
         loadTravelTimes();
      }
      refreshAll();
   }

   @Override
   public void onTimeSelected(Date date)
   {
      // The "now" row is deselected before selectTime, so the showRoute call made when the route
      // reply arrives does not overwrite the frozen "now" values.
      travelTimeViewNow.setSelected(false);
      selectTime(date);
      analyticsEvent.setTapped(true);
   }

   public void showRoute(JalterenRoute route)
   {
      // The colour is read from the new route's quality and used for the arrival text below.
      int colorNormal = RouteColorUtils.getQualityColor(getContext(), route.getRouteQuality()).colorNormal;
      this.route = route;

      // The arrival text is built from the route and selectedTime, so it follows the chosen
      // departure slot.
      routeArrivalTime.setText(TextFormatter.formatRouteArrival(getContext(), route, selectedTime));
      routeArrivalTime.setTextColor(colorNormal);
      arrivalTimeContainer.setVisibility(View.VISIBLE);
      routeArrivalTime.setVisibility(View.VISIBLE);

      // The "now" values are copied only while the "now" row is selected, so a route fetched for a
      // later slot never changes them.
      if(travelTimeViewNow.isSelected())
      {
         nowTravelTime = this.route.getTravelTimeMinutes();
         nowRouteQuality = this.route.getRouteQuality();
      }
   }

   /**
    * Index 0 is the start and gets no marker. Middle points become waypoint markers and the last
    * point becomes the destination; with 3 points, index 1 gets a waypoint and index 2 the
    * destination. With fewer than two points the loop does not run.
    */
   public final void updateWaypointMarkers()
   {
      if(route == null)
      {
         return;
      }

      mapFragment.clearMarkers();
      List<GeoPoint> waypoints = route.getWaypoints();
      int lastIndex = waypoints.size() - 1;
      for(int i = 1; i <= lastIndex; i++)
      {
         LatLng waypoint = GeoUtils.geoPointToLatLng(waypoints.get(i));
         if(i != lastIndex)
         {
            mapFragment.addMarker(waypoint, R.drawable.ic_waypoint);
         }
         else
         {
            mapFragment.setDestination(waypoint, R.drawable.ic_destination_marker_results);
         }
      }
   }

   @Override
   public int getLayoutId()
   {
      return R.layout.fragment_route_forecast_dialog;
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      // Injection must happen before the argument reads below, because the route is looked up
      // through the injected routeService.
      AppComponentHolder.INSTANCE.main().inject(this);
      Bundle arguments = getArguments();
      if(arguments != null)
      {
         String routeId = arguments.getString("_route_id");
         if(!TextUtils.isEmpty(routeId))
         {
            route = routeService.getCachedRoute(routeId);
         }

         if(arguments.containsKey("_selected_time"))
         {
            selectedTime = new Date(arguments.getLong("_selected_time"));
         }

         // A missing key gives -1, which the checks below replace with values from the cached
         // route; values saved in onSaveInstanceState take precedence.
         nowTravelTime = arguments.getInt("_now_route_travel_time", -1);
         nowRouteQuality = arguments.getInt("_now_route_quality", -1);
      }

      // With no cached route, selectedTime is still read but the defaults are skipped; onResume
      // then closes the dialog.
      if(route == null)
      {
         return;
      }

      if(nowTravelTime < 0)
      {
         nowTravelTime = route.getTravelTimeMinutes();
      }

      if(nowRouteQuality < 0)
      {
         nowRouteQuality = route.getRouteQuality();
      }
   }

   /**
    * Choosing "now" selects the row, resets selectedTime and drops the highlight in the list.
    */
   @OnClick(R.id.travel_time_now)
   public void onTravelTimeNowClicked(TravelTimeView view)
   {
      view.setSelected(true);
      selectTime(new Date());
      forecastAdapter.clearSelectedView();
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState)
   {
      super.onViewCreated(view, savedInstanceState);
      handler = new Handler();
      analyticsEvent = new BestTimeToLeaveAnalyticsEvent();
      if (toolbar != null)
      {
         toolbar.setTitle(R.string.toolbar_title_cancel);
         toolbar.setNavigationIcon(R.drawable.ic_navigation_close);
         toolbar.setNavigationOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               dismiss();
            }
         });
      }

      FragmentManager childFragmentManager = getChildFragmentManager();
      // After recreation the child manager already holds the map under the "map" tag; reusing it
      // avoids adding a second map.
      mapFragment = (RouteMapFragment)childFragmentManager.findFragmentByTag("map");
      if(mapFragment == null)
      {
         mapFragment = new RouteMapFragment();
         FragmentTransaction transaction = childFragmentManager.beginTransaction();
         transaction.add(R.id.map_container, mapFragment, "map");
         transaction.commit();
      }

      mapFragment.setGesturesEnabled(true);
      mapFragment.addOnMapReadyListener(this);
      mapFragment.enableCurrentLocationTracking(false);
      mapFragment.setTrafficOverlayVisible(true);
      mapFragment.setOnMapClickListener(null);
      // This unit covers the wait for the map and is released at the end of onMapReady.
      idlingResource.increment("map");

      layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
      forecastSelector.setLayoutManager(layoutManager);
      forecastSelector.setItemAnimator(new DefaultItemAnimator());
      forecastAdapter = new TravelTimeAdapter(getContext());

      forecastSelector.addOnScrollListener(new RecyclerView.OnScrollListener()
      {
         @Override
         public void onScrollStateChanged(RecyclerView recyclerView ,int newState)
         {
            super.onScrollStateChanged(recyclerView ,newState);
            // Each scroll stop records the last visible slot, which is how far the user browsed
            // the forecast.
            getAnalyticsEvent(RouteForecastFragment.this).updateScrollPoint(getLayoutManager(RouteForecastFragment.this).findLastVisibleItemPosition());
         }
      });
      forecastAdapter.setOnTimeSelectedListener(this);
      forecastSelector.setAdapter(forecastAdapter);
      // The first load waits until the list is about to draw. The listener removes itself so it
      // runs once, and returning false skips that one drawing pass.
      forecastSelector.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
      {
         @Override
         public boolean onPreDraw()
         {
            forecastSelector.getViewTreeObserver().removeOnPreDrawListener(this);
            isNowTimeUpdated(RouteForecastFragment.this);
            reloadTravelTimes(RouteForecastFragment.this);
            return false;
         }
      });
   }

   @Override
   public void onDestroyView()
   {
      // Cancelling first stops replies from arriving after the views are unbound. The idling
      // entries are removed outright because cancelled requests never decrement them.
      requestQueue.cancelAll();
      idlingResource.remove(DIALOG_TAG);
      idlingResource.remove("map");
      // The final scroll point is recorded before the event is tracked, since the layout manager
      // belongs to the view being destroyed.
      analyticsEvent.updateScrollPoint(layoutManager.findLastVisibleItemPosition());
      handler.removeCallbacksAndMessages(null);
      // Set to null after pending runnables are removed, so any later use fails instead of running
      // into unbound views.
      handler = null;
      CompositeAnalyticsTracker.getInstance().track(analyticsEvent);
      super.onDestroyView();
   }

   @Override
   public void onMapReady(GoogleMap map)
   {
      // Center and zoom come from showForecast or, after recreation, from onSaveInstanceState;
      // either one may be absent and is then passed as null.
      Bundle extras = getArguments();
      LatLng center = null;
      if(extras.containsKey("_map_center"))
      {
         center = extras.getParcelable("_map_center");
      }
      Float zoom = null;
      if(extras.containsKey("_map_zoom_level"))
      {
         zoom = extras.getFloat("_map_zoom_level");
      }

      mapFragment.animateToLocation(center, zoom, null, null);
      // The route line is cleared until loadRoute, started by refreshAll, brings a fresh route for
      // selectedTime.
      mapFragment.setRoute(null);
      updateWaypointMarkers();
      refreshAll();
      idlingResource.decrement("map");
   }

   public final void refreshTrafficTiles()
   {
      // Traffic shown on the map follows the chosen departure time rather than the current time.
      mapFragment.updateTrafficTilesForTime(selectedTime);
   }

   @Override
   public void onResume()
   {
      super.onResume();

      analyticsEvent.setEnabled(true);

      if(route == null)
      {
         // onCreate leaves route null when the id is missing or not cached, and the dialog cannot
         // work without it.
         dismiss();
      }
   }

   /**
    * State goes into the arguments bundle, not outState, because onCreate and onMapReady read
    * everything back from arguments. The analytics event is disabled until the dialog resumes.
    */
   @Override
   public void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);

      analyticsEvent.setEnabled(false);

      // Stored under the same key showForecast uses, so onMapReady brings the camera back to where
      // the user left it.
      getArguments().putParcelable("_map_center", mapFragment.getCameraPosition());
      Float currentZoomLevel = mapFragment.getCurrentZoomLevel();
      if(currentZoomLevel != null)
      {
         getArguments().putFloat("_map_zoom_level", currentZoomLevel);
      }
      if(selectedTime != null)
      {
         getArguments().putLong("_selected_time", selectedTime.getTime());
      }
      // The first visible slot is what onResult later scrolls back to.
      getArguments().putInt("_selector_position", ((LinearLayoutManager)forecastSelector.getLayoutManager()).findFirstVisibleItemPosition());
      getArguments().putInt("_now_route_travel_time", nowTravelTime);
      getArguments().putInt("_now_route_quality", nowRouteQuality);
   }

   @Override
   public int getDialogTheme()
   {
      return R.style.RouteForecast_Dialog;
   }
}
