package com.jalteren.lib.mapitems.cameras;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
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

/**
 * {@link MapItemPopupDialogView MapItemPopupDialogView} 
 * implementation for displaying cameras
 */
public final class CoalescedCameraMapItemPopupDialogView extends MapItemPopupDialogView implements View.OnClickListener {

  /**
   * Side length in pixels of the enlarged preview square. It is recomputed from the display each
   * time a camera is loaded and read by setImageMode.
   */
  private int PREVIEW_SIZE;
  
  private CoalescedCameraMapItem cameraItem;
  private CameraOperationsHandler cameraOperationsHandler;
  private CameraDetailOperation detailsOperation;
  private CameraImageOperation imageOperation;
  private CameraImageOperationMOSI imageOperationMOSI;
  /**
   * Position in cameraItem of the camera on screen. Only the next and previous clicks change it,
   * and those buttons are hidden at the ends of the group.
   */
  private int activeChildIndex;
  /**
   * Looked up only in portrait; in landscape it stays null.
   */
  private View locateButton;
  
  /**
   * UI elements, related to current dialog layout
   */
  private TextView titleText, copyrightText, lastUpdatedTimeText, closeButton, moreButton;
  private View rootContainer;
  private ImageView previewImage;
  private ImageButton nextButton, previousButton;

  /**
   * Default constructor
   * @param context view's context
   */
  public CoalescedCameraMapItemPopupDialogView(Context context) {
    super(context);
  }

  /**
   * Default constructor
   * @param context view's context
   * @param attrs view's attributes
   */
  public CoalescedCameraMapItemPopupDialogView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Subclasses will configure the view by implementing this method
   */
  @Override
  public void initialize(Context context) {
    
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // The layout is inflated into this view itself, which is why the findViewById calls below can
    // find its children.
    inflater.inflate(R.layout.map_item_dialog_camera_coalesced, this);
    
    //initializing ops handler
    cameraOperationsHandler = new CameraOperationsHandler(this);
    
    // Configuring UI elements
    rootContainer = findViewById(R.id.map_item_dialog_camera_root_container);
    rootContainer.setOnClickListener(this);
    
    titleText = (TextView) findViewById(R.id.map_item_dialog_camera_title);
    titleText.setOnClickListener(this);
    
    lastUpdatedTimeText = (TextView) findViewById(R.id.map_item_dialog_camera_update_time);
    lastUpdatedTimeText.setOnClickListener(this);

    copyrightText = (TextView) findViewById(R.id.map_item_dialog_camera_copyright);
    copyrightText.setOnClickListener(this);
    
    previewImage = (ImageView) findViewById(R.id.map_item_dialog_camera_preview_image);
    
    nextButton = (ImageButton) findViewById(R.id.map_item_dialog_camera_next_button);
    nextButton.setOnClickListener(this);
    
    previousButton = (ImageButton) findViewById(R.id.map_item_dialog_camera_previous_button);
    previousButton.setOnClickListener(this);

    // In landscape the close, more and locate views are not looked up, and the preview gets no
    // click listener. setImageMode uses moreButton and locateButton, but it is reached only from
    // clicks wired here.
    if (Utility.DeviceOrientation != android.content.res.Configuration.ORIENTATION_LANDSCAPE) {

      closeButton = (TextView) findViewById(R.id.map_item_dialog_camera_close_button);
      closeButton.setOnClickListener(this);
      
      moreButton = (TextView) findViewById(R.id.map_item_dialog_camera_more_button);
      moreButton.setOnClickListener(this);
      
      locateButton = findViewById(R.id.map_item_dialog_camera_locate);
      locateButton.setOnClickListener(this);
      
      previewImage.setOnClickListener(this);
    }
  }

  /**
   * Unbinds itself from the parent disposing all allocated resources
   */
  @Override
  public void release() {
    
    super.release();
    
    // Outstanding details and image requests are cancelled when the view is released.
    cancelOngoingRequests();
  }

  /**
   * Sets data to this view
   */
  @Override
  public void setData(MapItem item) {
    
    // A null item dismisses the popup instead of loading anything.
    cameraItem = (CoalescedCameraMapItem) item;
    
    if (cameraItem == null) {
      
      // Dismiss if there is no item
      this.popupManager.dismissActiveDialog();
    } else {

        // The analytics event is reported each time a group is set, before the first camera loads.
        AnalyticsAssistant.reportEvent(AnalyticsEvent.CAMERA_DETAILS);
        updateViewForActiveChild();
      }
  }

  private final void resetUI() {
    
    //reset UI.
    titleText.setText(R.string.loading_text);
    copyrightText.setText(R.string.loading_text);
    lastUpdatedTimeText.setText(R.string.loading_text);
    previewImage.setImageResource(R.drawable.null_image);
  }
  
  /**
   * The order matters: placeholders go up, unfinished requests are cancelled before new ones start
   * so each view has at most one details and one image request, and navigation stays hidden until
   * updateCameraImage brings it back.
   */
  private final void updateViewForActiveChild() {
    
    // Reset old UI
    resetUI();
    
    // Cancel all uncomplete ongoing request
    // and hide navigation buttons
    cancelOngoingRequests();
    hideNavigationButtons();

    // Get active camera info
    CameraMapItem camera = (CameraMapItem) cameraItem.get(activeChildIndex);
    final int cameraID = camera.getId();
    
    // Initiate new camera details request
    detailsOperation = CameraDetailOperation.initiateNew(cameraOperationsHandler, cameraID);

    // In landscape this is 65% of the display height, so a height of 1080 gives 702; otherwise it
    // is the display width.
    this.PREVIEW_SIZE = CameraUtils.getPreviewSize(getContext());

    imageOperationMOSI = CameraImageOperationMOSI.initiateNew(cameraOperationsHandler, cameraID);
    
  }
  
  private void updateCameraDetails(CameraObject cam) {
    
    // A null object leaves the loading placeholders in place.
    if (cam != null) {
      titleText.setText(cam.getName());
      copyrightText.setText(cam.getCopyright());
    }
    
  }
  
  private void updateCameraImage(Drawable d) {
    
    // Navigation returns with any image reply, including a null drawable, so the user can move on
    // past a camera that has no image.
    updateNavigationButtons();
    
    if (d == null) {
      
        // With no image, the update time keeps its loading text.
        previewImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.null_image));
    } else {
        Date now = new Date();
        // The time shown is the device clock when the reply arrived, formatted in 12-hour style
        // with an AM/PM marker.
        final String timeString = (String)DateFormat.format("yyyy-MM-dd hh:mm:ss a", now);
        String formatter = getContext().getString(R.string.cameras_last_updated_text);
        lastUpdatedTimeText.setText(String.format(formatter, timeString));
        previewImage.setImageDrawable(d);
    }
  }
  
  private final void updateNavigationButtons () {
    
    // For example, with three cameras maxIndex is 2: index 0 shows only next, index 1 shows both,
    // and index 2 shows only previous. With one camera, maxIndex is 0 and both stay hidden.
    final int maxIndex = cameraItem.size() - 1;
    
    // Show next button only
    if (activeChildIndex == 0) {
      
      nextButton.setVisibility(maxIndex > 0 ? View.VISIBLE : View.INVISIBLE);
      previousButton.setVisibility(View.INVISIBLE);
      
    } else if ((activeChildIndex > 0) && (activeChildIndex < maxIndex)) {
      
      nextButton.setVisibility(View.VISIBLE);
      previousButton.setVisibility(View.VISIBLE);
    } else if (activeChildIndex == maxIndex) {
      
      nextButton.setVisibility(View.INVISIBLE);
      previousButton.setVisibility(View.VISIBLE);
    }
  }
  
  @Override
  public void startProgressAnimation() {
    // No animation allowed in this class.
  }
  
  private final void hideNavigationButtons() {
    
    nextButton.setVisibility(View.INVISIBLE);
    previousButton.setVisibility(View.INVISIBLE);
  }
  
  //utility method, which cancels ongoing requests.
  private final void cancelOngoingRequests() {
    
    // Each operation is cancelled only if it is unfinished, and its reference is always cleared.
    if (detailsOperation != null) {
      
      if (!detailsOperation.isComplete()) {
     
        detailsOperation.cancel(true);
      }
      
      detailsOperation = null;
    }
    
    if (imageOperation != null) {
      
      if (!imageOperation.isComplete()) {
        
        imageOperation.cancel(true);
      }
      
      imageOperation = null;
    }
    
    if (imageOperationMOSI != null) {
      
      if (!imageOperationMOSI.isComplete()) {
        
        imageOperationMOSI.cancel(true);
      }
      
      imageOperationMOSI = null;
    }

  }
  
  public void onClick(View v) {
    
    final int viewId = v.getId();
    // Every click notifies the event listener first, before the click's own action.
    if (eventListener != null) {
      
      eventListener.onPopupContentViewClick();
    }
    
    // Toggle full-size preview
    if (viewId == R.id.map_item_dialog_camera_preview_image || viewId == R.id.map_item_dialog_camera_more_button) {
      setImageMode();
    } else if (viewId == R.id.map_item_dialog_camera_next_button) {
      
      activeChildIndex++; 
      updateViewForActiveChild();
    } else if (viewId == R.id.map_item_dialog_camera_previous_button) {
      
      activeChildIndex--;
      updateViewForActiveChild();
    } else if (viewId == R.id.map_item_dialog_camera_close_button) {
        popupManager.dismissActiveDialog();
    } else if (viewId == R.id.map_item_dialog_camera_locate) {
      if (eventListener != null) {
        
        eventListener.onPopupFindClick();
      }
    }
  }
  
  private static final class CameraOperationsHandler extends 
        CsEvent.WeakReferenceEventHandler<CoalescedCameraMapItemPopupDialogView>{

    public CameraOperationsHandler(CoalescedCameraMapItemPopupDialogView dispatcher) {
        super(dispatcher);
    }

    @Override
    public void onCsEvent(CsEvent event) {
      
      final CoalescedCameraMapItemPopupDialogView listener = getDispatcher();
      if (listener != null) {
        
        // instanceof is false for a null obj, so events carrying neither type leave the loading
        // text and hidden buttons as they are.
        if (event.obj instanceof CameraObject) {
            
          listener.updateCameraDetails((CameraObject)event.obj);
        }
        
        if (event.obj instanceof Drawable) {
          
          listener.updateCameraImage((Drawable)event.obj);
        }
      }
      
    }
    
  }

  /**
   * Tracks whether the preview is enlarged. It is reset on orientation change because the
   * re-inflated views start collapsed.
   */
  private boolean isFullScreen = false;

  private void setImageMode() {
    final RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams)previewImage.getLayoutParams();
    final RelativeLayout.LayoutParams nextLps = (RelativeLayout.LayoutParams)nextButton.getLayoutParams();
    final RelativeLayout.LayoutParams previousLps = (RelativeLayout.LayoutParams)previousButton.getLayoutParams();
    
    // Collapsing restores the dimension-resource height, full width and CENTER scaling. Enlarging
    // sets a PREVIEW_SIZE square with FIT_CENTER. The button heights follow the image so they span
    // it in both states.
    if (isFullScreen) {
      final int defaultSize = getContext().getResources().getDimensionPixelSize(R.dimen.map_item_dialog_camera_preview_image_height);
      lps.height = defaultSize;
      nextLps.height = defaultSize;
      previousLps.height = defaultSize;
      lps.width = RelativeLayout.LayoutParams.FILL_PARENT;
      // no animation for existing image
      previewImage.setScaleType(ImageView.ScaleType.CENTER);
      isFullScreen = false;

      moreButton.setText(R.string.map_camera_more);
      locateButton.setEnabled(true);
    } else {
      
      lps.height = PREVIEW_SIZE;
      lps.width = PREVIEW_SIZE;
      nextLps.height = PREVIEW_SIZE;
      previousLps.height = PREVIEW_SIZE;

      moreButton.setText(R.string.map_camera_less);
      locateButton.setEnabled(false);

      previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
      isFullScreen = true;
    }
    
  }

  /**
   * Views are removed and re-inflated so the layout for the new orientation is used. The current
   * camera is then loaded again, which restarts its requests.
   */
  public void onOrientationChanged() {
      removeAllViews();
      isFullScreen = false;
      initialize(getContext());
      updateViewForActiveChild();
  }
}
