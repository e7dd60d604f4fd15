/*
 * A route progress bar that draws the route on a RastaBarDrawable background, slides a
 * current-location icon along it by progress and overlays an icon for each accident incident at
 * its distance along the route. setRoute starts a background thread that computes incidents and
 * total distance with a RouteTracker and hands them to setIncidents on the UI thread, discarding
 * results from a replaced thread. Icon positions depend on measured widths, so drawing waits for
 * the first pre-draw after a size change, which also records the icon bitmap width and reapplies
 * progress. Icon removal and insertion are posted to the view's queue so they run in order.
 */
package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalteren.sdk.RouteTracker;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.Route;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.ui.widget.RastaBarDrawable;

import androidx.collection.SimpleArrayMap;

import jalteren.android.ui.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ZenRastaBarView extends FrameLayout {

    /**
     * Fraction of the bar the trip has covered; setProgress multiplies the bar width by it.
     */
    public double progress;

    /**
     * Incident to its distance from the route origin, in the same unit as totalRouteDistance; kept
     * so the pre-draw pass can draw incidents that arrived before measurement.
     */
    public HashMap<Incident, Double> incidentsMap;
    public int totalRouteDistance;

    public int bitmapWidth;

    public List<ImageView> incidentIcons = new ArrayList<>();

    @BindView(R.id.current_location_icon)
    public ImageView currentLocationIcon;

    @BindView(R.id.destination_icon)
    public ImageView destinationIcon;

    @BindView(R.id.route_rasta_view)
    public View rastaBar;

    public RastaBarDrawable rastaDrawable;

    public Thread routeThread;

    /**
     * Becomes true after the first pre-draw pass; until then setIncidents only stores its data.
     */
    public boolean measured;

    public ZenRastaBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public final void clearIncidentIcons() {
        // Removal is posted while the list is cleared at once, so the removal runs after any
        // earlier posted additions; icons are found by their tag, not through the list.
        post(new Runnable() {
            @Override
            public void run() {
                // Iterate backwards so removing a child does not skip the next one
                for (int i = getChildCount() - 1; i >= 0; --i) {
                    final View child = getChildAt(i);
                    if (child == null || !"incident_tag".equals(child.getTag())) {
                        continue;
                    }
                    removeViewAt(i);
                }
            }
        });
        incidentIcons.clear();
    }

    public final void drawIncidentIcons(HashMap<Incident, Double> incidentMap, int totalRouteDistance) {
        clearIncidentIcons();
        if (incidentMap == null) {
            return;
        }
        for (Incident incident : incidentMap.keySet()) {
            if (incident.getType() != Incident.IncidentType.ACCIDENT) {
                continue;
            }
            final int rastaBarWidth = getWidth();
            final Double distance = incidentMap.get(incident);

            if (distance == null) {
                continue;
            }
            // Centres the icon on the incident: a width of 1000, distance 2500 of 10000 and
            // bitmapWidth 40 give 250 - 20 = 230, then clamped between 0 and the width minus the
            // destination icon's width. A total distance of 0 gives an infinite ratio, placing the
            // icon at the right bound, or NaN when the distance is also 0, which fails the check
            // below.
            final float incidentLeftX = (float) (rastaBarWidth * (distance / totalRouteDistance)) - bitmapWidth / 2;
            final float leftX = Math.min(Math.max(incidentLeftX, 0), rastaBarWidth - destinationIcon.getWidth());

            // Incidents left of the current-location icon, already passed, are not drawn.
            if (leftX >= currentLocationIcon.getTranslationX()) {

                final ImageView icon = new ImageView(getContext());
                icon.setImageResource(2131231055);
                icon.setScaleType(ImageView.ScaleType.FIT_END);
                icon.setTranslationX(leftX);
                icon.setTag("incident_tag");

                final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.BOTTOM;
                params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.rasta_bar_incident_icon_margin_bottom);

                // add to the list for sorting
                incidentIcons.add(icon);

                // Posted so the addition runs after the removal posted by clearIncidentIcons.
                post(new Runnable() {
                    @Override
                    public void run() {
                        addView(icon, params);
                    }
                });

            }
        }

        // Sorted by descending translationX and brought to front in that order, so icons further
        // left end up drawn above those to their right, and the current-location icon above them
        // all.
        Collections.sort(incidentIcons, new TranslationComparator());

        // A copy, because a later call clears incidentIcons before this runnable may run.
        final List<ImageView> sortedIcons = new ArrayList<>(incidentIcons);
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < sortedIcons.size(); i++) {
                    sortedIcons.get(i).bringToFront();
                }
                currentLocationIcon.bringToFront();
                requestLayout();
            }
        });
    }

    public final void initView() {

        ZenRastaBarView.inflate(getContext(), R.layout.view_zen_rasta_bar, this);
        ButterKnife.bind(this);

    }

    /**
     * Copies each pair into a HashMap; null input gives null, which drawIncidentIcons treats as no
     * incidents.
     */
    public static HashMap<Incident, Double> toHashMap(SimpleArrayMap<Incident, Double> incidentsWithDistanceFromOrigin) {
        if (incidentsWithDistanceFromOrigin == null) {
            return null;
        }
        final HashMap<Incident, Double> result = new HashMap<>(incidentsWithDistanceFromOrigin.size());
        for (int i = 0; i < incidentsWithDistanceFromOrigin.size(); i++) {
            final Incident incident = incidentsWithDistanceFromOrigin.keyAt(i);
            result.put(incident, incidentsWithDistanceFromOrigin.get(incident));
        }
        return result;
    }

    public void setRoute(Route route, boolean trackIncidents) {
        rastaDrawable = new RastaBarDrawable(getContext(), route, 2);
        CompatUtils.setBackground(rastaBar, rastaDrawable);

        // Interrupting the previous worker only stops it before it reads incidents; the
        // routeThread == self check below drops any result it still posts once a newer thread has
        // replaced it.
        stopRouteThread();

        if (trackIncidents) {
            final RouteTracker routeTracker = new RouteTracker(50);
            if (routeThread != null && routeThread.isAlive()) {
                routeThread.interrupt();
            }
            routeThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // Runs on the worker thread; the interrupt flag is checked only after this
                    // call returns.
                    routeTracker.setRoute(route);
                    final Thread self = Thread.currentThread();
                    if (self.isInterrupted()) {
                        return;
                    }
                    final HashMap<Incident, Double> incidents = toHashMap(routeTracker.getIncidentsWithDistanceFromOrigin());
                    final int distance = routeTracker.getTotalRouteDistance();
                    CompatUtils.postOnUI(new Runnable() {
                        @Override
                        public void run() {
                            if (routeThread == self) {
                                setIncidents(incidents, distance);
                            }
                        }
                    });
                }

            });
            routeThread.start();
        }
    }

    public void stopRouteThread() {
        if (routeThread != null && routeThread.isAlive()) {
            routeThread.interrupt();
        }
    }

    public void setIncidents(final HashMap<Incident, Double> incidentsMap, final int totalRouteDistance) {
        // Stores the data on the UI thread and draws only once measured; before that the pre-draw
        // pass draws it.
        CompatUtils.postOnUI(new Runnable() {
            @Override
            public void run() {
                ZenRastaBarView.this.incidentsMap = incidentsMap;
                ZenRastaBarView.this.totalRouteDistance = totalRouteDistance;
                if (measured) {
                    drawIncidentIcons(incidentsMap, totalRouteDistance);
                }
            }
        });
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A one-shot listener, removed on its first call, runs after layout so widths are valid:
        // it reads the incident bitmap's width by decoding only its bounds, reapplies progress and
        // redraws icons with the new sizes.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(getResources(), 2131231055, options);
                bitmapWidth = options.outWidth;
                setProgress(progress);
                drawIncidentIcons(incidentsMap, totalRouteDistance);
                measured = true;
                return true;
            }
        });
    }

    public void setProgress(double progress) {
        this.progress = progress;
        // Centres the icon on the progress point: bar width 1000, progress 0.4 and icon width 48
        // give 400 - 24 = 376; values below 0 clamp to 0, with no clamp on the right.
        final float v = (float) (rastaBar.getWidth() * progress) - currentLocationIcon.getWidth() / 2;
        currentLocationIcon.setTranslationX(Math.max(v, 0));

        if (rastaDrawable != null) {
            rastaDrawable.setProgress(progress);
        }

        currentLocationIcon.bringToFront();
        requestLayout();
    }

    public class TranslationComparator implements Comparator<View> {

        @Override
        public int compare(View view1, View view2) {
            // Descending order of translationX
            return Float.compare(view2.getTranslationX(), view1.getTranslationX());
        }
    }

}
