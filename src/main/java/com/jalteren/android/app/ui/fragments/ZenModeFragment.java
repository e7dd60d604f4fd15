/*
 * A full-screen fragment for one route that shows the arrival time, the remaining distance and
 * time, a progress bar with incidents, and a row of action buttons. newInstance packs the route,
 * incidents, distance, progress and two button flags into the argument bundle. onCreate copies
 * them, or the saved state, into fields, and onCreateView binds the views, sets viewReady and
 * pushes those fields into the views. After that, bus events and setRoute/setIncidents update the
 * fields, and they touch the views only while viewReady is true. Button clicks post objects on the
 * same bus, and hasOverlay closes the fragment with a shrinking circular reveal that pops the back
 * stack.
 */
package com.jalteren.android.app.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jalteren.android.app.routes.JalterenRoute;
import com.jalteren.android.app.ui.view.ZenRastaBarView;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.ui.animation.BakedBezierInterpolator;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.ui.util.RouteColorUtils;
import com.jalteren.sdk.utils.UserPreferences;

import androidx.collection.SimpleArrayMap;

import app.analytics.AnalyticsScreen;
import app.analytics.CompositeAnalyticsTracker;
import app.di.AppComponentHolder;
import app.model.EmptyAction;
import app.model.EmptyPayload;
import app.model.Listener;
import app.model.Size;
import app.route.alert.IncidentWithDistance;
import app.route.alert.RouteStatusEvent;
import app.ui.injection.OverlayAwareFragment;
import app.util.SpanFormatter;
import app.util.TextFormatter;

import com.squareup.otto.Subscribe;

import jalteren.android.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class ZenModeFragment extends Fragment implements OverlayAwareFragment {

    /**
     * Bundle keys. The route, incidents, distance and progress keys are used both for the argument
     * bundle and in onSaveInstanceState, while the two enable flags are only ever read from the
     * arguments.
     */
    private static final String ARG_ROUTE = "arg_route";
    private static final String _ARG_ENABLE_SHARING = "_enable_sharing";
    private static final String _ARG_ENABLE_CALL = "_enable_call";

    private static final String ARG_INCIDENTS = "arg_incidents";
    private static final String ROUTE_DISTANCE = "route_distance";

    private static final String _ROUTE_PROGRESS = "_route_progress";

    @BindView(R.id.arrival_time) public TextView arrivalTimeText;
    @BindView(R.id.remaining) public TextView remainingText;
    @BindView(R.id.rasta_bar) public ZenRastaBarView rastaBar;
    @BindView(R.id.zen_mode_btn) public ImageView zenModeBtn;
    @BindView(R.id.report_incident_btn) public View reportIncidentBtn;
    @BindView(R.id.share_btn) public ImageButton shareBtn;
    @BindView(R.id.call_btn) public View callBtn;

    @Inject public Listener eventBus;

    /**
     * Assigned in onCreateView and released in onDestroyView, so the bound view fields are only
     * non-null between those two callbacks.
     */
    public Unbinder unbinder;

    public JalterenRoute route;
    /**
     * Kept as a HashMap rather than a SimpleArrayMap so it can be stored with putSerializable,
     * both in the arguments and in saved state.
     */
    public HashMap<Incident, Double> incidents;
    public int routeDistance;

    /**
     * Only values in [0, 1] are handed to the rasta bar; any other value is stored but has no
     * effect on the bar.
     */
    public double routeProgress;
    /**
     * True from onCreateView until onDestroyView, and checked by every path that can reach the
     * views from outside that span, such as bus events and setters.
     */
    public boolean viewReady = false;

    public boolean sharingEnabled;
    public boolean callEnabled;

    /**
     * A null route fails fast here instead of later in onCreateView; the SimpleArrayMap is
     * converted to a HashMap because the bundle needs a Serializable.
     */
    public static ZenModeFragment newInstance(JalterenRoute route, SimpleArrayMap<Incident, Double> incidents, int routeDistance, double routeProgress, boolean enableShare, boolean enableCall) {
        if (route == null) {
            throw new IllegalArgumentException("Route should not be null for zen mode!");
        }

        ZenModeFragment fragment = new ZenModeFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ROUTE, route);
        args.putSerializable(ARG_INCIDENTS, ZenRastaBarView.toHashMap(incidents));
        args.putInt(ROUTE_DISTANCE, routeDistance);
        args.putDouble(_ROUTE_PROGRESS, routeProgress);
        args.putBoolean(_ARG_ENABLE_SHARING, enableShare);
        args.putBoolean(_ARG_ENABLE_CALL, enableCall);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * First collapses every view to scale 0, then grows each back to 1, with start times spaced
     * 100 ms apart after delay; for delay 300 and three views, the starts are 300, 400 and 500 ms.
     */
    public final void animateScaleIn(int delay, View... views) {
        for(View view : views) {
            view.setScaleX(0);
            view.setScaleY(0);
        }

        for(int idx = 0; idx < views.length; idx++) {
            views[idx].animate()
                    .setInterpolator(BakedBezierInterpolator.getInstance())
                    .scaleX(1)
                    .scaleY(1)
                    .setStartDelay(delay + idx * 100)
                    .start();
        }
    }

    /**
     * Uses the same staggering as animateScaleIn, but each view fades in from alpha 0 while it
     * slides down into place from 100 pixels above.
     */
    public final void animateSlideIn(int delay, View... views) {
        for(View view : views) {
            view.setAlpha(0);
            view.setTranslationY(-100);
        }

        for(int idx = 0; idx < views.length; idx++) {
            views[idx].animate()
                    .setInterpolator(BakedBezierInterpolator.getInstance())
                    .translationY(0)
                    .alpha(1)
                    .setStartDelay(delay + idx * 100)
                    .start();
        }
    }

    /**
     * Does nothing unless the fragment is resumed and is neither detached nor being removed.
     */
    public final void animateEntrance() {
        if(isFragmentInactive()) {
            return;
        }

        // The circular reveal needs API 21, so older devices get only the slide and scale
        // animations.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            revealFromButton();
        }

        animateSlideIn(0, arrivalTimeText, rastaBar, remainingText);

        // The report button is always animated, and share and call are animated only when enabled,
        // matching the visibility that updateRoute gave them.
        List<View> buttons = new ArrayList<>();
        buttons.add(reportIncidentBtn);
        if(sharingEnabled) {
            buttons.add(shareBtn);
        }
        if(callEnabled) {
            buttons.add(callBtn);
        }
        animateScaleIn(300, buttons.toArray(new View[buttons.size()]));
    }

    /**
     * Grows the whole fragment view as a circle from radius 0 at the centre of the zen mode
     * button, out to the longer side of the view; the centre comes from laid-out positions, so
     * layout must have run, as it has when this is called from the pre-draw listener.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void revealFromButton() {
        Animator reveal = ViewAnimationUtils.createCircularReveal(
                getView(),
                zenModeBtn.getLeft() + zenModeBtn.getWidth() / 2,
                zenModeBtn.getTop() + zenModeBtn.getHeight() / 2,
                0,
                Math.max(getView().getHeight(), getView().getWidth())
        );

        reveal.start();
    }

    /**
     * The reverse of revealFromButton: it shrinks the view to radius 0 at the button's centre, and
     * only when that ends does it remove the fragment.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void hideWithReveal() {
        View decor = getView();

        if(isFragmentInactive() || decor == null) {
            return;
        }

        final int startRadius = Math.max(decor.getWidth(), decor.getHeight());
        Animator reveal = ViewAnimationUtils.createCircularReveal(
                decor,
                zenModeBtn.getLeft() + zenModeBtn.getWidth() / 2,
                zenModeBtn.getTop() + zenModeBtn.getHeight() / 2,
                startRadius,
                0
        );
        // The end callback runs later, so it fetches the activity and view again and skips hiding
        // and popping if either is gone or the activity is finishing or destroyed.
        reveal.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                FragmentActivity activity = getActivity();
                View decor = getView();

                if(activity == null || decor == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }

                // The view is hidden before popping, so it does not show in full again once the
                // reveal clip is gone.
                decor.setVisibility(View.GONE);
                activity.getSupportFragmentManager().popBackStack();
            }
        });

        reveal.start();
    }

    /**
     * Pushes one route into all bound views: the bar's route and stored progress, the ETA coloured
     * by route quality, the remaining summary, and the share and call visibility; callers must
     * ensure the views are bound.
     */
    public final void updateRoute(JalterenRoute route) {
        rastaBar.setRoute(route, false);

        // A progress value outside [0, 1], such as a negative one, leaves the bar's current
        // progress untouched.
        if(routeProgress >= 0 && routeProgress <= 1) {
            rastaBar.setProgress(routeProgress);
        }



        arrivalTimeText.setText(TextFormatter.formatRouteEta(getActivity(), route, 0.25f));
        int quality = route.getRouteQuality();
        int color = RouteColorUtils.getQualityColor(getContext(), quality).textColor;
        arrivalTimeText.setTextColor(color);

        updateSummary(route.getTotalDistance(), route.getTravelTimeMinutes(), route.getRouteQuality());

        shareBtn.setVisibility(sharingEnabled ? View.VISIBLE : View.GONE);
        callBtn.setVisibility(callEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Entry point for bus data: it converts the map to the HashMap form that the field and saved
     * state use.
     */
    public void setIncidents(SimpleArrayMap<Incident, Double> incidents, int totalRouteDistanceMeters) {
        applyIncidents(ZenRastaBarView.toHashMap(incidents), totalRouteDistanceMeters);
    }

    /**
     * Always records the data so it survives until a view exists; onCreateView replays it through
     * this method after setting viewReady.
     */
    public final void applyIncidents(HashMap<Incident, Double> incidents, int totalRouteDistanceMeters) {
        this.incidents = incidents;
        this.routeDistance = totalRouteDistanceMeters;
        if(this.viewReady) {
            rastaBar.setIncidents(this.incidents, this.routeDistance);
        }
    }

    /**
     * Stores the route even when there is no view, so onCreateView or onSaveInstanceState can pick
     * it up later; when there is no previous route, the stored progress is kept.
     */
    public void setRoute(JalterenRoute newRoute) {
        // reset progress if route changed
        if(route != null && !route.getId().equals(newRoute.getId())) {
            this.routeProgress = 0;
        }
        this.route = newRoute;

        if(this.viewReady) {
            updateRoute(this.route);
        }
    }

    /**
     * Fills the zen_remaining_format string with three parts through SpanFormatter: the formatted
     * distance, a light grey separator, and the duration coloured by route quality.
     */
    public final void updateSummary(double routeDistance, int routeTimeMins, int routeQuality) {
        CharSequence distanceText = TextFormatter.formatDistance(
                getActivity(),
                routeDistance,
                getString(R.string.zen_distance_format),
                0.33f);

        SpannableString time = new SpannableString(
                TextFormatter.formatDuration(
                        getActivity(),
                        routeTimeMins,
                        false,
                        0.33f)
        );
        int timeColor = RouteColorUtils.getQualityColor(getContext(), routeQuality).textColor;

        time.setSpan(new ForegroundColorSpan(timeColor),
                0,
                time.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString separator = new SpannableString(getString(R.string.zen_remaining_separator));
        separator.setSpan(new ForegroundColorSpan(Color.LTGRAY),
                0,
                separator.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String formatString = getContext().getResources().getString(R.string.zen_remaining_format);
        SpannedString fullString = SpanFormatter.formatSpanned(Locale.getDefault(),
                formatString,
                distanceText,
                separator,
                time);
        remainingText.setText(fullString);
    }

    /**
     * Also true while the fragment is merely paused, so entrance and exit animations only run on a
     * resumed fragment.
     */
    public boolean isFragmentInactive() {
        return isDetached() || isRemoving() || isResumed() == false;
    }

    /**
     * The click handlers do no work themselves; each one only posts an object on the shared bus.
     */
    @OnClick(R.id.call_btn)
    public void onCallClick() {
        eventBus.post(new EmptyAction());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before register, because eventBus is itself an injected field.
        AppComponentHolder.INSTANCE.main().inject(this);

        eventBus.register(this);

        // Restored state takes priority; the arguments are read only when no route was restored.
        if (savedInstanceState != null) {
            route = savedInstanceState.getParcelable(ARG_ROUTE);
            routeProgress = savedInstanceState.getDouble(_ROUTE_PROGRESS, 0);
            incidents = (HashMap<Incident, Double>) savedInstanceState.getSerializable(ARG_INCIDENTS);
            routeDistance = savedInstanceState.getInt(ROUTE_DISTANCE);
        }

        if(route == null) {
            route = getArguments().getParcelable(ARG_ROUTE);
            routeProgress = getArguments().getDouble(_ROUTE_PROGRESS, 0);
            incidents = (HashMap<Incident, Double>) getArguments().getSerializable(ARG_INCIDENTS);
            routeDistance = getArguments().getInt(ROUTE_DISTANCE);
        }
        // The flags always come from the arguments and default to true when absent.
        sharingEnabled = getArguments().getBoolean(_ARG_ENABLE_SHARING, true);
        callEnabled = getArguments().getBoolean(_ARG_ENABLE_CALL, true);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_zen_mode, container, false);

        unbinder = ButterKnife.bind(this, view);

        // Set before updateRoute and applyIncidents run, because applyIncidents only passes
        // incidents to the bar while viewReady is true.
        viewReady = true;

        updateRoute(this.route);
        applyIncidents(this.incidents, this.routeDistance);

        // The entrance animation plays only on a fresh creation, not when the view is restored
        // from saved state.
        if (savedInstanceState == null) {
            // A one-shot listener: it removes itself so the entrance starts once, after layout has
            // positioned the buttons, and returns true so that frame still draws.
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                public boolean onPreDraw() {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    runEntranceAnimation(ZenModeFragment.this);

                    return true;
                }
            });
        }

        zenModeBtn.setImageDrawable(
                CompatUtils.getTintedDrawable(
                    getContext(),
                    2131231114,
                    jalteren.android.ui.R.color.accent));

        shareBtn.setImageDrawable(
                CompatUtils.getTintedDrawable(
                        getContext(),
                        2131231140,
                        jalteren.android.ui.R.color.accent));

        return view;
    }

    @Override
    public void onDestroy() {
        // Counterpart of eventBus.register in onCreate.
        eventBus.unregister(this);
        super.onDestroy();
    }

    /**
     * Stops the bar's route thread and clears viewReady before unbinding, so bus events that
     * arrive afterwards change only the fields and not the nulled views.
     */
    @Override public void onDestroyView() {
        rastaBar.stopRouteThread();
        viewReady = false;
        unbinder.unbind();
        super.onDestroyView();
    }

    @Subscribe
    public void onDriveTimeAlertEventReceived(IncidentWithDistance driveTimeAlertEvent) {
        // Events without an incident map are ignored; otherwise the map and total distance replace
        // the current ones.
        if(driveTimeAlertEvent.getIncidentWithDistance() != null) {
            setIncidents(driveTimeAlertEvent.getIncidentWithDistance(),
                         driveTimeAlertEvent.getTotalRouteDistanceMeters());
        }
    }

    /**
     * Posts the button's centre relative to the visible display frame; for example, x 500, frame
     * left 0 and width 80 give 540, and y 300, frame top 60 and height 80 give 280.
     */
    @OnClick(R.id.report_incident_btn)
    public void onReportIncidentClick(View v) {
        int[] coords = new int[]{-1, -1};
        v.getLocationInWindow(coords);

        Rect displayFrame = new Rect();
        v.getWindowVisibleDisplayFrame(displayFrame);

        final int centerX = coords[0] - displayFrame.left + v.getWidth()/2;
        final int centerY = coords[1] - displayFrame.top + v.getHeight()/2;

        eventBus.post(new Size(centerX, centerY));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen is reported on every resume, so coming back to the fragment is tracked again.
        CompositeAnalyticsTracker.getInstance().trackScreen(AnalyticsScreen.ZEN_MODE);
    }

    @Subscribe
    public void onRouteProgressReceived(RouteStatusEvent routeStatusEvent) {
        double distance = routeStatusEvent.getDistance();
        int travelTimeMins = routeStatusEvent.getTravelTimeMinutes();
        // A negative distance or travel time skips the summary update but not the progress
        // handling below.
        if (viewReady && distance >= 0 && travelTimeMins >= 0) {
            // Unless the unit setting is miles, the event distance is divided by 1000 before
            // formatting, so 12500 becomes 12.5; in miles mode it is passed through unchanged.
            if (UserPreferences.Unit.MILES != UserPreferences.getSettingUnits()) {
                distance /= 1000.0;
            }

            updateSummary(distance, travelTimeMins, routeStatusEvent.getRouteQuality());
        }

        // Progress is stored even without a view, so a later updateRoute or saved state can use
        // it.
        this.routeProgress = routeStatusEvent.getProgress();

        if(viewReady && routeProgress >= 0 && routeProgress <= 1) {
            rastaBar.setProgress(routeProgress);
        }
    }

    /**
     * Saves the four values that onCreate restores; the enable flags are not saved because they
     * remain in the arguments.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(ARG_ROUTE, route);
        outState.putSerializable(ARG_INCIDENTS, incidents);
        outState.putDouble(_ROUTE_PROGRESS, routeProgress);
        outState.putInt(ROUTE_DISTANCE, routeDistance);
        super.onSaveInstanceState(outState);
    }

    @OnClick(R.id.share_btn)
    public void onShareClick() {
        eventBus.post(new EmptyPayload());
    }

    @OnClick(R.id.zen_mode_btn)
    public void onZenClick() {
        eventBus.post(new EmptyPayload());
    }

    /**
     * Plays the closing reveal animation on Lollipop and newer.
     *
     * @return true if the closing animation was started here.
     */
    @Override public boolean hasOverlay() {
        // Below Lollipop nothing is animated and the fragment stays open.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            hideWithReveal();
            return true;
        }

        return false;
    }

    /**
     * Called from the pre-draw listener in onCreateView; animateEntrance itself returns early if
     * the fragment is inactive.
     */
    public static void runEntranceAnimation(ZenModeFragment f) {
        f.animateEntrance();
    }
}
