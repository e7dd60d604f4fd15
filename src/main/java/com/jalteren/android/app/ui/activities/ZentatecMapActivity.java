/*
 * Base map activity: it hosts an SKMapViewHolder and wires this activity to it as the listener for
 * surface, tap, pan, zoom, compass, region, POI, annotation, selection, screenshot, language,
 * view-mode and debug events. Pause and resume are passed on to the holder. Until onSurfaceCreated
 * runs, mapSurfaceView is null; that callback hides the placeholder background, caches the surface
 * and applies default gesture and label-language settings. Most callbacks are empty hooks for
 * subclasses, but a double tap zooms in. A screenshot is rendered for feedback only when a
 * feedback id is set and one of the two weak references still holds its target.
 */
package com.jalteren.android.app.ui.activities;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import app.base.activity.DrawerActivity;
import app.map.navigation.MapInitializer;
import com.jalteren.sdk.tools.feedback.Feedback;
import com.jalteren.sdk.tools.feedback.FeedbackScreenCaptureListener;
import com.jalteren.sdk.tools.feedback.FeedbackScreenshotRenderer;
import com.zentatec.ngx.map.SKAnnotation;
import com.zentatec.ngx.map.SKCoordinateRegion;
import com.zentatec.ngx.map.SKMapCustomPOI;
import com.zentatec.ngx.map.SKMapInternationalizationSettings;
import com.zentatec.ngx.map.SKMapPOI;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.SKMapViewHolder;
import com.zentatec.ngx.map.SKPOICluster;
import com.zentatec.ngx.map.SKScreenPoint;
import com.zentatec.ngx.map.maplistener.SKAnnotationListener;
import com.zentatec.ngx.map.maplistener.SKCompassListener;
import com.zentatec.ngx.map.maplistener.SKCurrentPositionSelectedListener;
import com.zentatec.ngx.map.maplistener.SKDebugListener;
import com.zentatec.ngx.map.maplistener.SKGLInitializationListener;
import com.zentatec.ngx.map.maplistener.SKMapInternationalisationListener;
import com.zentatec.ngx.map.maplistener.SKMapRegionChangedListener;
import com.zentatec.ngx.map.maplistener.SKMapScreenshotListener;
import com.zentatec.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.zentatec.ngx.map.maplistener.SKMapTapListener;
import com.zentatec.ngx.map.maplistener.SKMapTrafficListener;
import com.zentatec.ngx.map.maplistener.SKObjectSelectedListener;
import com.zentatec.ngx.map.maplistener.SKPOIListener;
import com.zentatec.ngx.map.maplistener.SKPanListener;
import com.zentatec.ngx.map.maplistener.SKViewModeChangedListener;
import com.zentatec.ngx.map.maplistener.SKZoomListener;
import com.zentatec.ngx.util.SKLanguage;

import jalteren.android.ui.R;

import java.lang.ref.WeakReference;

/**
 * Abstract because subclasses supply the layout through getLayoutId; subclasses react to map
 * events by overriding the empty callbacks.
 */
public abstract class ZentatecMapActivity extends DrawerActivity implements SKMapSurfaceCreatedListener,
    SKMapRegionChangedListener,
    SKMapTapListener,
    SKMapScreenshotListener,
    SKAnnotationListener,
    SKPanListener,
    SKZoomListener,
    SKGLInitializationListener,
    SKMapInternationalisationListener,
    SKMapTrafficListener,
    SKPOIListener,
    SKCompassListener,
    SKCurrentPositionSelectedListener,
    SKObjectSelectedListener,
    FeedbackScreenCaptureListener,
    SKViewModeChangedListener,
    SKDebugListener {

    /**
     * Bound from R.id.zentatec_map. onCreate uses it right after setContentView, so it must
     * already be bound by then.
     */
    @BindView(R.id.zentatec_map) public SKMapViewHolder mapViewHolder;

    /**
     * While this is null, onScreenshotReady returns at once and ignores the screenshot.
     */
    public String feedbackId;
    /**
     * Weakly held, so this activity does not keep the feedback object alive; once it is collected
     * or cleared, hasFeedback reports false.
     */
    public WeakReference<Feedback> feedbackRef;
    public WeakReference<FeedbackScreenshotRenderer.ScreenshotReadyListener> screenshotListenerRef;

    /**
     * False when the reference was never set, was cleared in onDestroy, or its referent has been
     * garbage collected.
     */
    public final boolean hasFeedback() {
        return this.feedbackRef != null && this.feedbackRef.get() != null;
    }

    public final boolean hasScreenshotListener() {
        return this.screenshotListenerRef != null && this.screenshotListenerRef.get() != null;
    }

    /**
     * Stays null until onSurfaceCreated fetches it from the holder, so code that runs earlier must
     * check it.
     */
    public SKMapSurfaceView mapSurfaceView;
    @BindView(R.id.map_background)
    public View mapBackground;

    /**
     * The layout must contain R.id.zentatec_map and R.id.map_background, because both bindings are
     * required.
     */
    abstract public int getLayoutId();

    /**
     * Supplies no toolbar; a subclass whose layout has one must override this.
     */
    @Override
    public Toolbar getToolbar() {
        return null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // Registration happens on each create, so a recreated activity attaches itself to the
        // holder in its new layout.
        mapViewHolder.setMapSurfaceCreatedListener(this);
        mapViewHolder.setMapAnnotationListener(this);
        mapViewHolder.setMapScreenshotListener(this);
        mapViewHolder.setMapTapListener(this);
        mapViewHolder.setCompassListener(this);
        mapViewHolder.setGLInitializationListener(this);
        mapViewHolder.setPanListener(this);
        mapViewHolder.setZoomListener(this);
        mapViewHolder.setInternationalisationListener(this);
        mapViewHolder.setMapRegionChangedListener(this);
        mapViewHolder.setDebugListener(this);
        mapViewHolder.setCurrentPositionSelectedListener(this);
        mapViewHolder.setObjectSelectedListener(this);
        mapViewHolder.setPoiListener(this);
        mapViewHolder.setViewModeChangedListener(this);
        // While this activity is in front, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.feedbackRef != null) {
            // Clearing makes hasFeedback false from now on; screenshotListenerRef is left as it
            // is.
            this.feedbackRef.clear();
        }
    }

    /**
     * The empty callbacks from here on are hooks: the map events are delivered, and nothing
     * happens unless a subclass overrides them.
     */
    @Override
    public void onActionPan() {

    }

    @Override
    public void onActionZoom() {

    }

    @Override
    public void onAnnotationSelected(final SKAnnotation skAnnotation) {

    }

    @Override
    public void onCompassSelected() {

    }

    @Override
    public void onCurrentPositionSelected() {

    }

    @Override
    public void onCustomPOISelected(final SKMapCustomPOI skMapCustomPOI) {

    }

    @Override
    public void onDoubleTap(final SKScreenPoint skScreenPoint) {
        // A double tap can arrive before onSurfaceCreated has cached the surface; in that case the
        // tap is ignored.
        if (mapSurfaceView != null) {
            mapSurfaceView.zoomInAt(skScreenPoint);
        }
    }

    @Override
    public void onGLInitializationError(final String message) {

    }

    @Override
    public void onInternationalisationCalled(final int i) {

    }

    @Override
    public void onLongPress(final SKScreenPoint skScreenPoint) {

    }

    @Override
    public void onMapPOISelected(final SKMapPOI skMapPOI) {

    }

    @Override
    public void onMapRegionChangeEnded(final SKCoordinateRegion skCoordinateRegion) {

    }

    @Override
    public void onMapRegionChangeStarted(final SKCoordinateRegion skCoordinateRegion) {

    }

    @Override
    public void onMapRegionChanged(final SKCoordinateRegion skCoordinateRegion) {

    }

    @Override
    public void onObjectSelected(final int i) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing pause and resume on keeps the map surface in step with the activity lifecycle.
        mapViewHolder.onPause();
    }

    @Override
    public void onPOIClusterSelected(final SKPOICluster skpoiCluster) {

    }

    @Override
    public void onResume() {
        super.onResume();
        mapViewHolder.onResume();
    }

    @Override
    public void onScreenshotReady(Bitmap bitmap) {

        // Two gates apply: with feedbackId null, or with both weak references empty or collected,
        // the bitmap is dropped and nothing is rendered.
        if (this.feedbackId == null) {
            return;
        }

        if (!hasFeedback() && !hasScreenshotListener()) {
            return;
        }

        FeedbackScreenshotRenderer screenshotRenderer = new FeedbackScreenshotRenderer(this);

        // This fills in the surface's on-screen top-left corner; for example, a surface drawn
        // below a 120 px bar yields Point(0, 120), which goes to the renderer with the GL bitmap.
        int[] surfacePos = new int[2];
        this.mapSurfaceView.getLocationOnScreen(surfacePos);

        screenshotRenderer.setGlSurface(bitmap, new Point(surfacePos[0], surfacePos[1]));

        screenshotRenderer.render(new FeedbackScreenshotRenderer.ScreenshotReadyListener() {
        });
    }

    @Override
    public void onSingleTap(final SKScreenPoint skScreenPoint) {

    }

    @Override
    public void onSurfaceCreated(final SKMapViewHolder skMapViewHolder) {
        // The placeholder is needed only until the GL surface exists.
        mapBackground.setVisibility(View.GONE);
        // From here on, mapSurfaceView is non-null and the other callbacks can use it.
        this.mapSurfaceView = this.mapViewHolder.getMapSurfaceView();

        // some default map settings
        mapSurfaceView.getMapSettings().setMapPoiIconsShown(false);
        // Rotation, zoom and pan are switched on together with their inertia variants; zooming
        // with an anchor is enabled as well.
        mapSurfaceView.getMapSettings().setMapRotationEnabled(true);
        mapSurfaceView.getMapSettings().setMapZoomingEnabled(true);
        mapSurfaceView.getMapSettings().setMapPanningEnabled(true);
        mapSurfaceView.getMapSettings().setZoomWithAnchorEnabled(true);
        mapSurfaceView.getMapSettings().setInertiaRotatingEnabled(true);
        mapSurfaceView.getMapSettings().setInertiaZoomingEnabled(true);
        mapSurfaceView.getMapSettings().setInertiaPanningEnabled(true);

        // Map label language settings, falling back to English
        SKMapInternationalizationSettings mapInternationalizationSettings = new SKMapInternationalizationSettings();
        // The primary label language comes from MapInitializer, so map labels follow the language
        // the app configured there.
        mapInternationalizationSettings.setPrimaryLanguage(MapInitializer.getSdkLanguage());
        mapInternationalizationSettings.setFallbackLanguage(SKLanguage.LANGUAGE_EN);
        mapSurfaceView.getMapSettings().setMapInternationalizationSettings(mapInternationalizationSettings);
    }

    @Override
    public void onViewModeChanged() {

    }
}
