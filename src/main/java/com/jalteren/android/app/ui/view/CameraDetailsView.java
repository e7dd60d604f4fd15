package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.jalteren.sdk.CameraManager;
import com.jalteren.sdk.model.Camera;

import app.di.AppComponentHolder;
import app.util.CameraImageLoader;

import jalteren.android.ui.R;

import javax.inject.Inject;

/**
 * View that displays camera details
 */
public class CameraDetailsView extends MapItemDetailsViewBase<Camera> {
    @BindView(R.id.preview_image)
    public ImageView previewImage;

    @BindView(android.R.id.title)
    public TextView titleText;

    @BindView(R.id.copyright)
    public TextView copyrightText;

    @Inject
    public CameraManager cameraManager;

    public CameraImageLoader.CameraImageTarget previewRequest;

    public CameraDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInjection();
    }

    /**
     * Returns null for both scroll hooks, so this panel reports no scrolling container.
     */
    @Override
    public View getScrollView() {
        return null;
    }

    @Override
    public View getScrolledView() {
        return null;
    }

    @Override
    public void refreshContent() {
        CameraImageLoader.cancelCameraLoad(getContext(), previewRequest);
    }

    @Override
    public void setModel(Camera model) {
        super.setModel(model);

        // The title view is bound as optional and can be null in some layouts.
        if (titleText != null) {
            titleText.setText(model.getName());
        }

        if (model.getLicense() == null || TextUtils.isEmpty(model.getLicense().getCopyrightNotice())) {
            copyrightText.setVisibility(View.GONE);
        } else {
            copyrightText.setText(model.getLicense().getCopyrightNotice());
        }
        previewRequest = CameraImageLoader.loadCameraImage(getContext(), cameraManager, model, previewImage);
    }

    public final void initInjection() {
        AppComponentHolder.INSTANCE.main().inject(this);
    }
}
