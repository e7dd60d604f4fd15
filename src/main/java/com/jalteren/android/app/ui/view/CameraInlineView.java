/*
 * A horizontal strip that shows preview thumbnails of the cameras along a route, followed by a
 * button that counts the rest. setRoute starts an asynchronous camera query, registered in the
 * CancellableRegistry under one tag so a new query or detaching the view cancels the previous one.
 * The result either replaces the strip with a message (no cameras, or an error with an icon) or
 * builds one ImageView per visible camera; every tap posts a CameraResult with all cameras and a
 * start position to the event bus.
 */
package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalteren.android.app.routes.JalterenRoute;
import com.jalteren.android.app.ui.fragments.PlaceDetailsFragment;
import com.jalteren.android.app.ui.widget.AutoResizeTextView;
import com.jalteren.sdk.CameraManager;
import com.jalteren.sdk.model.Camera;
import com.jalteren.sdk.ui.util.CompatUtils;

import app.di.AppComponentHolder;
import app.model.Listener;
import app.ui.injection.CameraFullScreenFragment;
import app.util.CameraImageLoader;
import app.util.CancellableRegistry;

import jalteren.android.ui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * View displaying an inline row of camera previews along a route
 */
public class CameraInlineView extends LinearLayout {
    @BindView(R.id.camera_button_container)
    public LinearLayout buttonContainer;

    @BindView(R.id.camera_inline_text)
    public AutoResizeTextView loadingText;

    @Inject
    public CameraManager cameraManager;

    @Inject
    public Listener eventBus;

    @Inject
    public CancellableRegistry cancellableRegistry;

    public List<Camera> cameras;
    public List<CameraImageLoader.CameraImageTarget> previewRequests = new ArrayList<>();
    /**
     * Set after a failed query so the next setRoute reloads even for the same route; cleared on
     * any successful result.
     */
    public boolean needsRefresh;

    public JalterenRoute route;

    public CameraInlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The layout must be inflated into this view before binding so the bound views exist;
     * injection supplies the manager, bus and registry used later.
     */
    public final void init() {
        setOrientation(HORIZONTAL);
        inflate(getContext(), R.layout.view_camera_inline, this);
        ButterKnife.bind(this);
        AppComponentHolder.INSTANCE.main().inject(this);
    }

    /**
     * Cancels each preview load that populateViews started.
     */
    public void releasePreviews(){
        for (CameraImageLoader.CameraImageTarget previewRequest : previewRequests) {
            CameraImageLoader.cancelCameraLoad(getContext(), previewRequest);
        }
    }

    private void setText(String text){
        buttonContainer.setVisibility(View.GONE);
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(text);
    }

    public final void populateViews() {
        buttonContainer.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.GONE);

        // Screen width divided by thumbnail width, minus one slot for the more button: a 1080 px
        // screen with 200 px thumbnails gives 5 - 1 = 4 thumbnails.
        int cameraButtonWidth = (int) getResources().getDimension(R.dimen.camera_image_width);
        // Reserve space for more button
        int numberOfVisibleButtons =
                (int) Math.floor(getContext().getResources().getDisplayMetrics().widthPixels / cameraButtonWidth) - 1;

        for (int i = 0; i < numberOfVisibleButtons && i < cameras.size(); i++) {

            // A final copy of the index lets the click listener post the tapped camera's position.
            final int position = i;
            ImageView camera = new ImageView(getContext());
            LayoutParams params = new LayoutParams(cameraButtonWidth, LayoutParams.MATCH_PARENT);
            camera.setLayoutParams(params);
            camera.setContentDescription(cameras.get(i).getName());
            camera.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    eventBus.post(new PlaceDetailsFragment
                            .CameraResult(cameras
                            .toArray(new Camera[cameras.size()]), position));
                }
            });
            // Each load handle is kept so releasePreviews can cancel it.
            previewRequests.add(CameraImageLoader.loadCameraImage(getContext(), cameraManager, cameras.get(i), camera));

            buttonContainer.addView(camera, i);
        }

        int moreButtonWidth = (int) getResources().getDimension(R.dimen.camera_image_more_button_width);

        TextView moreButton = new TextView(getContext());
        LayoutParams params = new LayoutParams(moreButtonWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        moreButton.setLayoutParams(params);
        moreButton.setBackgroundColor(CompatUtils.getColor(getContext(),R.color.background_dimmed));
        moreButton.setGravity(Gravity.CENTER);

        // With 6 cameras and 4 slots this shows 2; with 3 cameras it shows 0.
        int numberOfMoreCameras = cameras.size() > numberOfVisibleButtons ? cameras.size() - numberOfVisibleButtons : 0;
        moreButton.setText(String.format(getResources().getString(R.string.places_camera_inline_more_format), numberOfMoreCameras));

        // Posts the index of the first camera that has no thumbnail.
        moreButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    eventBus.post(new PlaceDetailsFragment.CameraResult(cameras.toArray(new Camera[cameras.size()]), numberOfVisibleButtons));
                }
            });

        int numberOfItems = cameras.size();

        // The more button goes after the last thumbnail: index 4 with 6 cameras, index 3 with 3
        // cameras.
        int moreButtonIndex = Math.min(numberOfItems, numberOfVisibleButtons);
        buttonContainer.addView(moreButton, moreButtonIndex);
    }

    /**
     * route must not be null since equals is called on it; an equal route with no pending refresh
     * skips the query.
     */
    public void setRoute(JalterenRoute route) {
        if (needsRefresh || !route.equals(this.route)) {
            this.route = route;
            loadCameras();
        }
    }

    public final void loadCameras() {
        // Cancels any earlier query registered under the tag before registering the new one.
        cancellableRegistry.cancel(CameraFullScreenFragment.TAG);

        final CameraManager.CamerasOnRouteOptions options = new CameraManager.CamerasOnRouteOptions(route, 30, TimeUnit.MINUTES.toMillis(15));
        cancellableRegistry.put(CameraFullScreenFragment.TAG, cameraManager.getCamerasOnRoute(options, new CameraManager.IGetCamerasResponseListener() {
            @Override
            public void onResult(List<Camera> jalterenCameras) {
                // Old thumbnails are removed first, so each result rebuilds the strip from
                // scratch.
                buttonContainer.removeAllViews();
                needsRefresh = false;

                // Null and empty lists both show the no-cameras message with no icon.
                if (jalterenCameras == null || jalterenCameras.size() == 0) {
                    setIconLeft(null);
                    setText(getResources().getString(R.string.places_camera_inline_no_cameras));
                    return;
                }

                cameras = jalterenCameras;
                populateViews();
            }

            @Override
            public void onError(com.jalteren.sdk.Error error) {
                needsRefresh = true;
                // Shows the error message with an icon; needsRefresh lets the same route be
                // retried.
                setIconLeft(CompatUtils.getDrawable(getContext(), 2131231082));
                setText(getResources().getString(R.string.places_camera_inline_error));
            }
        }));
    }


    /**
     * Passing null removes the left icon.
     */
    private void setIconLeft(Drawable d) {
        final int padding = (int) getResources().getDimension(R.dimen.camera_text_drawable_padding);
        loadingText.setCompoundDrawablePadding(padding);
        loadingText.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancels the pending query under the tag when the view leaves the window.
        cancellableRegistry.cancel(CameraFullScreenFragment.TAG);
        super.onDetachedFromWindow();
    }
}
