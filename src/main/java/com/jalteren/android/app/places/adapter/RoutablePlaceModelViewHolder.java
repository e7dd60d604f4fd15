/*
 * Shows one routable place as a list row and loads its routes in the background. bind resets the
 * row, then starts a worker thread that picks one of three outcomes from the place's coordinates:
 * a "you are here" notice, an error bar for far-away places, or a route request whose callback
 * results are posted back through the handler. Each posted result is dropped if the holder has
 * since been bound to another model. showRoutes fills up to two route views, and a touched route
 * view becomes the swipe target and the share source. onRecycled stops the worker and drops
 * pending posts.
 */
package com.jalteren.android.app.places.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalteren.android.app.analytics.events.PlacesRouteEvent;
import com.jalteren.android.app.routes.JalterenRoute;
import com.jalteren.android.app.ui.activities.RouteOnMapActivity;
import com.jalteren.android.app.ui.view.RouteInfoView;
import com.jalteren.sdk.ui.DebouncedClickDecorator;
import com.jalteren.sdk.ui.util.CompatUtils;

import app.analytics.CompositeAnalyticsTracker;

import app.leaderboard.ShareEtaBuilder;
import app.model.Listener;
import app.places.TripHolder;
import app.places.list.PlaceViewHolder;
import app.places.list.RoutablePlaceItem;
import app.places.list.SavedPlaceItem;
import app.routes.remote.RouteListener;
import app.swipe.decor.MarkerSwipeHolder;
import app.util.LocationUtils;

import jalteren.android.ui.R;

import java.util.List;

public class RoutablePlaceModelViewHolder extends PlaceViewHolder<RoutablePlaceItem> implements
        MarkerSwipeHolder {


    @BindView(R.id.place_name)
    public TextView placeName;

    @BindView(R.id.place_subheader)
    public ViewStub placeSubheaderStub;

    @BindViews({R.id.route1, R.id.route2})
    public RouteInfoView[] routeViews;

    @BindView(R.id.progressBar)
    public View progressBar;

    @BindView(R.id.place_error)
    public ViewStub errorBarStub;

    @BindView(R.id.you_are_here)
    public ViewStub youAreHereStub;

    @BindView(R.id.routes_list)
    public LinearLayout routesList;

    /**
     * Worker started by each bind; bind and onRecycled interrupt it if it is still alive.
     */
    public Thread routeThread;

    /**
     * Created with the constructing thread's looper, so posted runnables run on that thread; view
     * changes from the worker and the route callbacks all go through it.
     */
    public Handler handler = new Handler();

    public RoutablePlaceItem placeModel;

    /**
     * Route view the user last touched; bind clears it, and getSwipeView and buildShareText read
     * it.
     */
    public RouteInfoView currentRouteView;

    public final Listener listener;

    /**
     * True only after showRoutes shows at least one route; displayErrorBar resets it, so swiping
     * is off while an error bar is up.
     */
    public boolean routesLoaded;

    public RoutablePlaceModelViewHolder(View view, Listener listener) {
        super(view);
        this.listener = listener;
    }

    @Override
    public Rect getSwipeMargins(View view) {
        if (view != null && routesList != null) {
            // Left and top add the touched view's offset inside routesList to routesList's offset
            // in the row; e.g. routesList at (16, 40) and the view at (0, 60) give (16, 100).
            return new Rect(routesList.getLeft() + view.getLeft(), routesList.getTop() + view.getTop(), 0, 0);
        }

        // With no view or no list, an empty rect means no margin.
        return new Rect();
    }

    @Override
    public View getSwipeView() {
        return currentRouteView;
    }

    @Override
    public boolean isSwipeActive() {
        return routesLoaded;
    }

    @Override
    public synchronized void onRecycled() {
        super.onRecycled();

        // Interrupting the worker, clearing the handler queue and removing the model callback
        // together keep results from the old bind off this recycled row.
        if (routeThread != null && routeThread.isAlive()) {
            routeThread.interrupt();
            routeThread = null;
        }
        handler.removeCallbacksAndMessages(null);
        placeModel.setCallback(null);
    }

    public final void displayErrorBar(@DrawableRes int iconRes, CharSequence text,
                                 @StringRes int actionTextRes, View.OnClickListener listener) {

        final View progressBar = this.progressBar;
        progressBar.setVisibility(View.GONE);
        routesList.setVisibility(View.INVISIBLE);

        // The ErrorBarView is kept as the stub's tag. The first call inflates the stub and wraps
        // the result, and later calls reuse it and make it visible again. On an inflated stub,
        // ViewStub.setVisibility applies to the inflated view.
        ErrorBarView view = (ErrorBarView) errorBarStub.getTag();
        if (view == null) {
            View inflated = errorBarStub.inflate();
            view = new ErrorBarView(inflated);

            errorBarStub.setTag(view);
        } else {
            errorBarStub.setVisibility(View.VISIBLE);
        }
        // A null listener leaves the bar non-clickable. The touch-feedback background below is set
        // only when a listener is given, and hideErrorBar removes it.
        view.root.setClickable(listener != null);
        view.root.setOnClickListener(listener);
        view.icon.setImageResource(iconRes);
        // An action text resource of 0 hides the button, which is what showRetryError passes when
        // retry is false.
        view.button.setVisibility(actionTextRes > 0 ? View.VISIBLE : View.GONE);
        if (actionTextRes > 0) {
            view.button.setText(actionTextRes);
        }
        // A null text hides the text line, as in the far-away case in bind.
        view.text.setVisibility(text != null ? View.VISIBLE : View.GONE);
        view.text.setText(text);

        if (listener != null) {
            CompatUtils.setBackground(view.root, CompatUtils.getTouchFeedbackBackground(itemView.getContext()));
        }
        routesLoaded = false;
    }

    public final void showYouAreHere(boolean show) {
        final TextView label= (TextView) youAreHereStub.getTag();
        if( show && label == null) {
            // The notice reuses the error bar with no button and no click action, which also hides
            // routesList and sets routesLoaded to false.
            showRetryError(R.drawable.ic_place_data_current, R.string.places_you_are_here, false);
            youAreHereStub.setTag(label);
        }

        youAreHereStub.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.header_background)
    public void onHeaderClick() {
        if (listener != null && placeModel != null) {
            // Header taps post a TripHolder for the current model; nothing happens before the
            // first bind or when there is no listener.
            listener.post(new TripHolder(placeModel));
        }
    }

    public final void showRetryError(@DrawableRes int iconRes, @StringRes int resId, final boolean retry) {
        // With retry, the button shows the retry string. A click shows the progress bar, makes the
        // bar unclickable so repeat taps do nothing, and asks the model for routes again. The
        // callback registered in bind then delivers the outcome.
        displayErrorBar(iconRes, itemView.getResources().getString(resId),
                retry ? R.string.retry : 0, retry ? new DebouncedClickDecorator(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (placeModel != null) {
                            progressBar.setVisibility(View.VISIBLE);
                            view.setClickable(false);
                            placeModel.requestRoutes();
                        }
                    }
                }) : null);
    }

    public final void openRoute(@NonNull Context context, @Nullable String[] routes, int offset) {
        final RoutablePlaceItem model = placeModel;
        if (model == null) {
            return;
        }

        // Saved places open by route ids when ids are given, with offset picking the tapped route,
        // and by saved location otherwise. Any other place opens from its coordinates, name and
        // address, and offset is ignored.
        if (model instanceof SavedPlaceItem) {
            if (routes != null) {
                RouteOnMapActivity.startWithRouteIds(context, ((SavedPlaceItem) model).getSavedLocation(),
                        routes, placeModel.getName(), offset);
            } else {
                RouteOnMapActivity.startWithSavedLocation(context, null, ((SavedPlaceItem) model).getSavedLocation(), offset);
            }
        } else {
            RouteOnMapActivity.startWithOriginAndDestination(context, null, model.getLatLng(), placeModel.getName(),
                    placeModel.getAddress());
        }
    }

    public final void showRoutes(List<JalterenRoute> routes) {
        int shown = 0;
        if (routes != null && routes.size() > 0) {
            int routeIndex = 0;
            // i walks the route views and advances only at the bottom of the loop, while
            // routeIndex walks the list, so a null route uses up no view. For routes [a, null, b]:
            // a fills view 0, null is skipped, and b fills view 1, so shown is 2. For routes [a]:
            // a fills view 0, then view 1 equals shown and is made visible with
            // setBestRouteShown(true); any later view is made invisible.
            for (int i = 0; i < routeViews.length; ) {
                RouteInfoView child = routeViews[i];
                if (routeIndex < routes.size()) {
                    final JalterenRoute route = routes.get(routeIndex++);
                    if (route == null) {
                        // a missing route leaves this view for the next route
                        continue;
                    }
                    child.setVisibility(View.VISIBLE);
                    final int clickIndex = i;
                    child.setOnClickListener(new DebouncedClickDecorator(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Route ids are built at click time from the list passed to this call.
                            final String[] routeIds = placeModel.toRouteIds(routes);
                            openRoute(v.getContext(), routeIds, clickIndex);
                        }
                    }));
                    child.setRouteModel(route);
                    // Returning false leaves the touch to the click listener; the touched view is
                    // remembered for swiping and sharing.
                    child.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            currentRouteView = (RouteInfoView) v;
                            return false;
                        }
                    });
                    shown++;
                } else if (i == shown) {
                    child.setVisibility(View.VISIBLE);
                    child.setBestRouteShown(true);
                } else {
                    child.setVisibility(View.INVISIBLE);
                }
                i++;
            }
        }

        // Analytics record a single or double route result; zero routes records nothing.
        switch (shown) {
            case 2:
                CompositeAnalyticsTracker.getInstance().track(PlacesRouteEvent.forDoubleRoute());
                break;
            case 1:
                CompositeAnalyticsTracker.getInstance().track(PlacesRouteEvent.forSingleRoute());
                break;
        }

        if (shown > 0) {
            hideErrorBar();
            progressBar.setVisibility(View.GONE);
            routesList.setVisibility(View.VISIBLE);
        } else {
            // When no route is shown, including a null or empty list, the row shows the retryable
            // service error.
            showRetryError(R.drawable.ic_chromecam_warning, R.string.route_unknown_service_error, true);
        }

        routesLoaded = shown > 0;
    }

    public String buildShareText() {
        // Returns null until a route view has been touched after the last bind.
        if (currentRouteView != null && placeModel != null) {
            return ShareEtaBuilder.buildMessage(itemView.getContext(), placeModel.getName(), currentRouteView.getCurrentModel());
        }
        return null;
    }

    @Override
    public synchronized void bind(final RoutablePlaceItem model) {
        // Resets all row state that an earlier bind or error left behind before the new load
        // starts.
        placeModel = model;
        currentRouteView = null;
        progressBar.setVisibility(View.VISIBLE);
        placeName.setText(placeModel.getName());
        placeSubheaderStub.setVisibility(View.GONE);
        routesList.setVisibility(View.INVISIBLE);
        hideErrorBar();
        showYouAreHere(false);

        // The previous worker is interrupted and its queued results removed; results that still
        // arrive are caught by the placeModel != model checks.
        if (routeThread != null && routeThread.isAlive()) {
            routeThread.interrupt();
        }
        handler.removeCallbacksAndMessages(null);
        routeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Three outcomes, checked in order. Near the last known location shows the
                // you-are-here notice. Over 250 miles away shows a cloud-off bar whose button
                // opens the map without route ids. Otherwise routes are requested.
                if (LocationUtils.isNearLastLocation(model.getLatLng())) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Drops the result if this holder has since been bound to another
                            // model.
                            if (placeModel != model) return;
                            progressBar.setVisibility(View.GONE);
                            showYouAreHere(true);
                        }
                    });
                } else if (LocationUtils.isOver250MilesAway(model.getLatLng())) {
                    final View.OnClickListener listener = new DebouncedClickDecorator(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openRoute(view.getContext(), null, 0);
                        }
                    });

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (placeModel != model) return;
                            displayErrorBar(R.drawable.ic_cloud_off_24dp, null, R.string.places_route_error_button_text, listener);
                        }
                    });

                } else {
                    // The callback is set before requestRoutes so that request's results have
                    // somewhere to go; the retry in showRetryError reuses it.
                    model.setCallback(new RouteListener() {
                        @Override
                        public void onRoutes(final List<JalterenRoute> routes) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (placeModel != model) return;
                                    showRoutes(routes);
                                }
                            });
                        }

                        @Override
                        public void onError(final com.jalteren.sdk.Error error) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (placeModel != model) return;
                                    // Error id 121 selects the unroutable-waypoint message, and
                                    // any other error gets the unknown service message; both offer
                                    // retry.
                                    if (121 == error.getErrorId()) {
                                        showRetryError(R.drawable.ic_chromecam_warning, R.string.route_unroutable_waypoint, true);
                                    } else {
                                        showRetryError(R.drawable.ic_chromecam_warning, R.string.route_unknown_service_error, true);
                                    }
                                }
                            });

                        }

                        @Override
                        public void onRoute(JalterenRoute route, boolean historical) {

                        }
                    });
                    model.requestRoutes();
                }
            }
        });
        routeThread.start();
    }

    /**
     * Does nothing before the error bar has ever been inflated. Otherwise it hides the bar and
     * removes its click action and background, so a later displayErrorBar starts clean.
     */
    public final void hideErrorBar() {
        final ErrorBarView view = (ErrorBarView) errorBarStub.getTag();
        if (view == null) {
            return;
        }
        errorBarStub.setVisibility(View.GONE);
        view.root.setClickable(false);
        view.root.setOnClickListener(null);

        CompatUtils.setBackground(view.root, null);
    }


    /**
     * Holds the inflated error bar's views; each holder keeps one instance, stored as
     * errorBarStub's tag.
     */
    public class ErrorBarView {
        public final View root;

        @BindView(butterknife.R.id.icon)
        public ImageView icon;

        @BindView(butterknife.R.id.text)
        public TextView text;

        @BindView(R.id.button)
        public TextView button;

        public ErrorBarView(View root) {
            this.root = root;
            ButterKnife.bind(this, root);
        }
    }
}
