/*
 * Shows a single traffic camera on a small fixed map and as a still image with its name. The
 * camera comes from the launching intent. onCreate reads the model and sets up the map, the image
 * view, the app bar and the message box. The model is applied only after the image view has been
 * laid out twice, so the image height is fixed at a 2:3 ratio before loading starts. Image-load
 * callbacks swap placeholder images and report network or server errors through
 * MessageBoxBroadcasts. The message box listens for these between onStart and onStop, and its
 * buttons reload the camera or open location settings.
 */
package com.jalteren.lib.trafficnews.cameras.details;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalteren.lib.R;
import com.jalteren.lib.activity.AppBarActivity;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.mapitems.cameras.CameraObject;
import com.jalteren.lib.mapitems.cameras.CameraOperationMOSI;
import com.jalteren.lib.trafficnews.map.CurrentLocationDot;
import com.jalteren.lib.trafficnews.map.NewTrafficTiles;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.view.AppBar;
import com.jalteren.lib.view.msgbox.MessageBoxBroadcasts;
import com.jalteren.lib.view.msgbox.MsgBoxController;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class CameraDetailsActivity extends AppBarActivity
        implements GoogleMap.OnMarkerClickListener, ImageLoadingListener {

    private GoogleMap map;
    private AppBar appBar;
    private ImageView cameraImg;
    private TextView cameraTitle;
    private MsgBoxController messageBox;
    private CurrentLocationDot currentLocation;
    private CameraObject model;
    /**
     * Set by the first global layout pass; the second pass sees it true, applies the model and
     * removes its listener.
     */
    private boolean isHeightCalculated = false;
    private Marker marker;
    private final int IMAGE_CACHE_LIFETIME_MS = 180000;
    /**
     * Only the ratio of these two values is used: a 450 px wide image view gets 450 * 200 / 300 =
     * 300 px of height.
     */
    private final int REQUEST_IMAGE_WIDTH = 300;
    private final int REQUEST_IMAGE_HEIGHT = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_camera_details);
        // May be null if the extra is absent; setModel then does nothing.
        model = getIntent().getParcelableExtra(IntentFactory.CAMERA_OBJECT);
        // The map is set up here, before the layout callbacks in initCameraView can call setModel,
        // so the marker and camera move have a map to work on.
        initMap();
        initCameraView();

        appBar = (AppBar) findViewById(R.id.app_bar);
        appBar.setEventListener(this);
        appBar.setCurrentMode(AppBar.Mode.NoMenu);
        appBar.setHeaderText(R.string.traffic_cameras);

        messageBox = ((MsgBoxController) findViewById(R.id.messageBox));
        messageBox.setEventListener(new MsgBoxController.IMessageBoxEventsListener() {
            @Override
            public void onActionClicked(Bundle extras) {
                handleMessageBoxClick(extras);
            }
        });
    }

    private void initMap() {
        // If getMap returns null, all setup is skipped, including currentLocation; onStart and
        // onStop null-check it for that reason.
        if (map == null) {
            final SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            map = fragment.getMap();
            if (map != null) {
                map.setTrafficEnabled(false);
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                map.setMyLocationEnabled(false);
                map.setOnMarkerClickListener(this);

                final UiSettings uiSettings = map.getUiSettings();
                uiSettings.setRotateGesturesEnabled(false);
                uiSettings.setTiltGesturesEnabled(false);
                uiSettings.setZoomControlsEnabled(true);
                uiSettings.setMyLocationButtonEnabled(false);
                // With scroll and zoom gestures off, only the zoom buttons can change the view, so
                // it stays centred on the camera.
                uiSettings.setScrollGesturesEnabled(false);
                uiSettings.setZoomGesturesEnabled(false);

                final View mapView = fragment.getView();

                currentLocation = new CurrentLocationDot(this, map);

                // NewTrafficTiles needs the map view's pixel size, which is known only after
                // layout. It is created on the first pre-draw, and the listener removes itself so
                // this runs once; returning false skips that frame.
                mapView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        mapView.getViewTreeObserver().removeOnPreDrawListener(this);
                        new NewTrafficTiles(map, mapView.getWidth(), mapView.getHeight());
                        return false;
                    }
                });
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The message box receiver is registered only while the activity is started, so errors
        // sent while it is stopped are not shown.
        registerBroadcastReceiver();
        if (currentLocation != null) {
            currentLocation.enableCurrentLocation(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterBroadcastReceiver();
        if (currentLocation != null) {
            currentLocation.enableCurrentLocation(false);
        }
    }

    /**
     * Can run more than once (layout callback, refresh actions), so any existing marker is removed
     * first to avoid stacked pins; zoom level 11 frames the camera's surroundings.
     */
    private void setModel(CameraObject model) {
        this.model = model;
        if (model != null) {
            if (marker != null) {
                marker.remove();
                marker = null;
            }
            if (map != null) {
                marker = addMarker(model);
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(model.getLatitude(), model.getLongitude()), 11.0f));
            }
            cameraTitle.setText(model.getName());
            // If no image URI is produced, the title is still set but no load starts and the image
            // keeps its current content.
            Uri imageUri = CameraOperationMOSI.getMosiCameraImageURI(model.getId());
            if (imageUri != null) {
                // Passing this as listener routes the load events to the onLoading callbacks at
                // the end of this class.
                ImageLoader.getInstance().displayImage(imageUri.toString(), cameraImg, this);
            }
        }
    }

    private void registerBroadcastReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("msg_show_error");
        intentFilter.addAction("msg_hide_error");
        LocalBroadcastManager.getInstance(this).registerReceiver(messageBox.broadcastReceiver, intentFilter);
    }

    private void unregisterBroadcastReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageBox.broadcastReceiver);
    }

    private Marker addMarker(CameraObject item) {
        MarkerOptions pinOptions = new MarkerOptions();
        pinOptions.position(new LatLng(item.getLatitude(), item.getLongitude()));
        pinOptions.draggable(false);
        // Anchoring at (0.5, 1.0) puts the bottom centre of the pin icon on the camera's
        // coordinate.
        pinOptions.anchor(0.5f, 1.0f);
        pinOptions.icon(getBitmapDescriptor());
        return map.addMarker(pinOptions);
    }

    private void initCameraView() {
        initImageLoader();

        cameraImg = (ImageView) findViewById(R.id.camera_img);
        cameraTitle = (TextView) findViewById(R.id.descr);

        // The first layout pass sets the height from the measured width, which causes another
        // layout pass. The second pass loads the model into the correctly sized view and then
        // unregisters; the API level check is there because removeOnGlobalLayoutListener only
        // exists from Jelly Bean on.
        cameraImg.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    @SuppressLint("NewApi")
                    public void onGlobalLayout() {
                        if (!isHeightCalculated) {
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cameraImg.getLayoutParams();
                            lp.height = cameraImg.getMeasuredWidth() * REQUEST_IMAGE_HEIGHT / REQUEST_IMAGE_WIDTH;
                            cameraImg.setLayoutParams(lp);

                            isHeightCalculated = true;
                        } else {
                            setModel(model);
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                cameraImg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                cameraImg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                        }
                    }
                }
        );

        // Applies the same height calculation once before the first draw and cancels that frame,
        // so the view is not drawn at its layout height first.
        cameraImg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {

                cameraImg.getViewTreeObserver().removeOnPreDrawListener(this);
                final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cameraImg.getLayoutParams();
                lp.height = cameraImg.getMeasuredWidth() * REQUEST_IMAGE_HEIGHT / REQUEST_IMAGE_WIDTH;
                cameraImg.setLayoutParams(lp);

                return false;
            }
        });
    }

    @Override
    public void onAppBarBackClicked() {
        onBackPressed();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning true consumes the click, so the map's default marker behaviour (info window
        // and camera move) does not happen.
        return true;
    }

    private BitmapDescriptor getBitmapDescriptor() {
        return BitmapDescriptorFactory.fromResource(R.drawable.map_icon_pin_camera);
    }

    private void handleMessageBoxClick(Bundle extras) {
        // The id is used as an index into the enum's values, so it must be a valid ordinal; a
        // missing key gives 0, the first constant.
        final int actionId = extras.getInt("click_action_id", 0);
        final MessageBoxBroadcasts.MessageAction action = MessageBoxBroadcasts.MessageAction.values()[actionId];
        // Actions not listed here only dismiss the box.
        switch (action) {
            case RefreshAll:
            case NetworkRestore:
                // Re-running setModel starts a fresh image download and re-places the marker.
                setModel(model);
                break;
            case OpenGPSSettings:
                IntentFactory.sendLocationServicesIntent(this);
                break;
        }
        messageBox.dismiss();
    }

    private void initImageLoader() {
        // The ImageLoader is a process-wide singleton; if another screen has already initialised
        // it, that configuration is kept and this one is never built.
        if (!ImageLoader.getInstance().isInited()) {
            final DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheOnDisc(true)
                    .build();
            final File cacheDir = StorageUtils.getCacheDirectory(this);

            // Cached files older than 180 seconds (LimitedAgeDiscCache takes seconds, matching
            // IMAGE_CACHE_LIFETIME_MS) are fetched again. The disc cache is also capped at 10 MB
            // and 400 files, stored as JPEG at quality 75 and at most 800 x 800.
            final ImageLoaderConfiguration imageLoaderConfig = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .discCacheExtraOptions(800, 800, Bitmap.CompressFormat.JPEG, 75, null)
                    .discCache(new LimitedAgeDiscCache(cacheDir, 180L))
                    .discCacheSize(10 * 1024 * 1024)
                    .discCacheFileCount(400)
                    .denyCacheImageMultipleSizesInMemory()
                    .imageDownloader(new BaseImageDownloader(this, 30000, 30000)) // connectTimeout (30 s), readTimeout (30 s)
                    .writeDebugLogs()
                    .defaultDisplayImageOptions(options)
                    .build();

            ImageLoader.getInstance().init(imageLoaderConfig);
        }
    }

    @Override
    public void onLoadingStarted(String s, View view) {
        // Replaces any previous camera image while the new one downloads, so a stale frame is not
        // shown as current.
        cameraImg.setImageResource(R.drawable.camera_item_placeholder);
    }

    @Override
    public void onLoadingFailed(String s, View view, FailReason failReason) {
        // The failure image is shown first. Globals.isNetworkAvailable then decides whether the
        // message box reports a network error or a server error.
        cameraImg.setImageResource(R.drawable.camera_item_failed);
        if(!Globals.isNetworkAvailable) {
            MessageBoxBroadcasts.sendNetworkError();
        } else {
            MessageBoxBroadcasts.sendServerError();
        }
    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

    }

    @Override
    public void onLoadingCancelled(String s, View view) {

    }
}
