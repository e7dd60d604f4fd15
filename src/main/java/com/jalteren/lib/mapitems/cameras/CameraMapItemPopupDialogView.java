package com.jalteren.lib.mapitems.cameras;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.mapitems.MapItem;
import com.jalteren.lib.mapitems.MapItemPopupDialogView;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;

import java.util.Date;

public final class CameraMapItemPopupDialogView extends MapItemPopupDialogView implements View.OnClickListener
{
    /**
     * Receives request results and routes them by payload type; payloads that are neither a
     * CameraObject nor a Drawable are ignored.
     */
    private static final class CameraOperationsHandler extends CsEvent.WeakReferenceEventHandler<CameraMapItemPopupDialogView>
    {
        public CameraOperationsHandler(CameraMapItemPopupDialogView reference)
        {
            super(reference);
        }

        @Override
        public void onCsEvent(CsEvent csEvent)
        {
            CameraMapItemPopupDialogView callback = getDispatcher();
            // getDispatcher can return null, and then the event is dropped without touching any
            // view.
            if (callback != null)
            {
                if (csEvent.obj instanceof CameraObject)
                {
                    callback.updateCameraDetails((CameraObject)csEvent.obj);
                }
                else if (csEvent.obj instanceof Drawable)
                {
                    callback.updateCameraImage((Drawable)csEvent.obj);
                }
            }
        }
    }

    private CameraMapItem _cameraItem;
    /**
     * True while the preview is enlarged. setImageMode flips it, and onOrientationChanged resets
     * it because the re-inflated views start at their layout size.
     */
    private boolean _isFullScreen = false;
    private CameraDetailOperation _detailsOperation;
    private CameraImageOperation _imageOperation;
    private CameraImageOperationMOSI _imageOperationMOSI;
    /**
     * Pixel height of the enlarged preview, computed in setData and read by setImageMode, so it
     * stays zero until setData has run with a non-null item.
     */
    private int PREVIEW_SIZE;

    private TextView _titleText;
    private TextView _lastUpdatedTimeText;
    private TextView _copyrightText;
    private TextView _moreButton;
    private TextView _closeButton;
    private ImageView _previewImage;
    private View _locateButton;

    private CameraOperationsHandler _cameraOperationsHandler;

    public CameraMapItemPopupDialogView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CameraMapItemPopupDialogView(Context context)
    {
        super(context, null);
    }

    @Override
    public void initialize(Context context)
    {
        LayoutInflater inflater;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.map_item_dialog_camera, this);

        _cameraOperationsHandler = new CameraOperationsHandler(this);

        _titleText = (TextView)this.findViewById(R.id.map_item_dialog_camera_title);
        _titleText.setOnClickListener(this);

        _lastUpdatedTimeText = (TextView)this.findViewById(R.id.map_item_dialog_camera_update_time);
        _lastUpdatedTimeText.setOnClickListener(this);

        _copyrightText = (TextView)this.findViewById(R.id.map_item_dialog_camera_copyright);
        _copyrightText.setOnClickListener(this);
        
        _previewImage = (ImageView)this.findViewById(R.id.map_item_dialog_camera_preview_image);

        // Outside landscape, the more, close and locate buttons and the preview get listeners. In
        // landscape those button fields stay null, and setImageMode, which is reached only through
        // these listeners, is not triggered.
        if (Utility.DeviceOrientation != Configuration.ORIENTATION_LANDSCAPE)
        {
            _moreButton = (TextView)this.findViewById(R.id.map_item_dialog_camera_more_button);
            _moreButton.setOnClickListener(this);

            _closeButton = (TextView)this.findViewById(R.id.map_item_dialog_camera_close_button);
            _closeButton.setOnClickListener(this);

            _locateButton = findViewById(R.id.map_item_dialog_camera_locate);
            _locateButton.setOnClickListener(this);

            _previewImage.setOnClickListener(this);
        }
    }

    @Override
    public void setData(MapItem item)
    {
        // The cast throws ClassCastException if the item is not a CameraMapItem; a null item
        // leaves the views and requests untouched.
        _cameraItem = (CameraMapItem)item;
        if (_cameraItem != null)
        {
            AnalyticsAssistant.reportEvent(AnalyticsEvent.CAMERA_DETAILS);

            _titleText.setText(_cameraItem.getCameraName());

            int id = _cameraItem.getId();
            // Both requests report to the same handler, and each result updates only its own
            // views.
            _detailsOperation = CameraDetailOperation.initiateNew(_cameraOperationsHandler, id);

            // Cached here for setImageMode, which uses it as the enlarged preview height.
            PREVIEW_SIZE = CameraUtils.getPreviewSize(this.getContext());

            _imageOperationMOSI = CameraImageOperationMOSI.initiateNew(_cameraOperationsHandler, id);
        }
    }

    @Override
    public void release()
    {
        super.release();

        // Each request is cancelled only if it has not completed, then its reference is cleared so
        // a later release skips it.
        if (_detailsOperation != null)
        {
            if (!_detailsOperation.isComplete())
            {
                _detailsOperation.cancel(true);
            }
            _detailsOperation = null;
        }

        if (_imageOperation != null)
        {
            if (!_imageOperation.isComplete())
            {
                _imageOperation.cancel(true);
            }
            _imageOperation = null;
        }

        if (_imageOperationMOSI != null)
        {
            if (!_imageOperationMOSI.isComplete())
            {
                _imageOperationMOSI.cancel(true);
            }
            _imageOperationMOSI = null;
        }
    }

    private void updateCameraDetails(CameraObject cameraInfo)
    {
        if (cameraInfo == null)
        {
            this._titleText.setText(R.string.error_cameras_to_get_details);
        }
        else
        {
            _titleText.setText(cameraInfo.getName());
            _copyrightText.setText(cameraInfo.getCopyright());
        }
    }

    private void updateCameraImage(Drawable image)
    {
        // With no image, a placeholder drawable is shown and the last-updated time is left
        // unchanged.
        if (image == null)
        {
            _previewImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.null_image));
        }
        else
        {
            // The time stamp is the device clock when the image arrived. 'hh' is the 12-hour field
            // and 'a' adds the AM/PM marker.
            String formattedDate = DateFormat.format("yyyy-MM-dd hh:mm:ss a", new java.util.Date()).toString();
            String format = getContext().getString(R.string.cameras_last_updated_text);
            _lastUpdatedTimeText.setText(String.format(format, formattedDate));

            _previewImage.setImageDrawable(image);
        }
    }

    @Override
    public void onClick(View v)
    {
        int id;
        id = v.getId();
        if (this.eventListener != null)
        {
            this.eventListener.onPopupContentViewClick();
        }

        if (id == R.id.map_item_dialog_camera_more_button || id == R.id.map_item_dialog_camera_preview_image)
        {
            setImageMode();
        }
        else if (id == R.id.map_item_dialog_camera_close_button)
        {
            popupManager.dismissActiveDialog();
        }
        else if (id == R.id.map_item_dialog_camera_locate)
        {
            if (this.eventListener != null)
            {
                this.eventListener.onPopupFindClick();
            }
        }
    }

    @Override
    public void startProgressAnimation()
    {
    }

    @Override
    public void onOrientationChanged()
    {
        // Rebuilds the view from scratch: the old children are removed, the layout is inflated
        // again and setData runs again, which restarts the details and image requests and reports
        // the analytics event again.
        this.removeAllViews();
        _isFullScreen = false;
        this.initialize(getContext());
        this.setData(_cameraItem);
    }

    private void setImageMode()
    {
        // Toggles between two preview states. The normal preview takes its height from a dimension
        // resource and shows the image centered without scaling. The enlarged preview uses
        // PREVIEW_SIZE and scales the image to fit, and the locate button is disabled while it is
        // enlarged.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)_previewImage.getLayoutParams();

        if (_isFullScreen)
        {
            params.height = getContext().getResources().getDimensionPixelSize(R.dimen.map_item_dialog_camera_preview_image_height);
            _previewImage.setScaleType(ImageView.ScaleType.CENTER);
            _moreButton.setText(R.string.map_camera_more);
            _locateButton.setEnabled(true);
            _isFullScreen = false;
        }
        else
        {
            params.height = PREVIEW_SIZE;
            _previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            _moreButton.setText(R.string.map_camera_less);
            _locateButton.setEnabled(false);
            _isFullScreen = true;
        }

    }
}
