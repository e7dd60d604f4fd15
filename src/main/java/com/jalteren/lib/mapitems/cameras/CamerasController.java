/*
 * Fetches the cameras inside a map rectangle and publishes them as camera map items.
 * requestContent does nothing while cameras are switched off in user preferences; otherwise it
 * cancels any unfinished CameraOperationMOSI and starts a new one for the rectangle. That
 * operation reports back through onComplete or onError, and both lead to setCameraListFromMOSI.
 * Results are wrapped as CameraMapItem entries, stored as the raw collection and passed to the
 * listener; a result with no items leaves the earlier collection in place. CamerasResponseHandler
 * does the same conversion for results that arrive as a CsEvent carrying a list.
 */
package com.jalteren.lib.mapitems.cameras;

import android.net.Uri;

import com.android.compatibility.InrixAsyncTask;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.mapitems.MapItemCollection;
import com.jalteren.lib.mapitems.MapItemType;
import com.jalteren.lib.mapitems.MapItemsController;
import com.jalteren.lib.util.GeoRect;

import java.util.List;

public final class CamerasController extends MapItemsController
        implements CameraOperationMOSI.IMOSICameraOperationCallback {

    private CameraBoxOperation cameraOperation;
    /**
     * The handler reaches this controller through getDispatcher, which can return null, so it
     * checks before use.
     */
    private CamerasResponseHandler camerasResponseHandler = new CamerasResponseHandler(this);
    /**
     * Holds the current box request. It is null when none has been started, after a cancel, or
     * after a finished request has reported back.
     */
    private CameraOperationMOSI cameraOperationMOSI = null;

    private CameraMapItem createCameraMapItem(CameraObject obj) {
        return new CameraMapItem(obj);
    }
    
    /* (non-Javadoc)
     * @see com.jalteren.lib.mapitems.MapItemsController#requestContent(com.jalteren.lib.util.GeoRect)
     */
    @Override
    public void requestContent(final GeoRect rect) {
        
        if (!UserPreferences.getShowCamerasFlag()) {
            
            // Cameras may be disabled in settings
            JalterenDebug.LogD("Cameras disabled in settings.");
            
        } else {
            
            // Only one box request is kept in flight; an unfinished one is cancelled with
            // interruption so its late result cannot replace data for the newer rectangle.
            if (cameraOperationMOSI != null
                    && cameraOperationMOSI.getStatus() != InrixAsyncTask.Status.FINISHED) {
    
                JalterenDebug.LogD("Cancelling previous camera request.");
    
                cameraOperationMOSI.cancel(true);
                cameraOperationMOSI = null;
            }
    
            // Build request uri
            final Uri cameraRequest = CameraOperationMOSI.buildBoxRequest(rect);
    
            // The controller is the callback, so the result comes back to onComplete or onError on
            // this instance.
            cameraOperationMOSI = new CameraOperationMOSI(this);
    
            cameraOperationMOSI.execute(new Uri[] { cameraRequest });
        }
    }

    static final class CamerasResponseHandler extends
            CsEvent.WeakReferenceEventHandler<CamerasController> {

        public CamerasResponseHandler(CamerasController dispatcher) {
            super(dispatcher);
        }
        
        @SuppressWarnings("unchecked")
        @Override
        public void onCsEvent(CsEvent event) {
            
            // Events whose obj is not a List, including those with a null obj, are ignored, and
            // the current items stay on the map.
            if ((event.obj == null) || !(event.obj instanceof List<?>)) {
                return;
            }
            
            final CamerasController controller = getDispatcher();
            if (controller != null) {
                
                final MapItemCollection<CameraMapItem> items = new MapItemCollection<CameraMapItem>();
                List<CameraObject> cam = (List<CameraObject>) event.obj;
                for (CameraObject obj : cam) {
                    
                    CameraMapItem item = controller.createCameraMapItem(obj);
                    if (item != null) {
                        
                        items.add(item);
                    }
                }
                
                // Nothing is published when no item was built, so an empty response keeps the
                // cameras already shown.
                if (items != null && !items.isEmpty()) {
                    
                    controller.setRawItemsCollection(items);
                    controller.listener.onDataReceived(MapItemType.Camera, items); 
                }
                
                if (controller.cameraOperation.getStatus() == InrixAsyncTask.Status.FINISHED){    
                    controller.cameraOperation = null;
                }
            }
        }
    }

    @Override
    public MapItemType getMapItemsType() {

        return MapItemType.Camera;
    }

    @Override
    public void onComplete(List<CameraObject> result) {
        
        setCameraListFromMOSI(result);
        
    }

    /**
     * An error is handled like an empty result: no items are published, and only the operation
     * reference may be cleared.
     */
    @Override
    public void onError(CsStatus error) {
        
        setCameraListFromMOSI(null);
        
    }
    
    /**
     * A null list means the request failed. The finished-operation check below still runs in that
     * case.
     */
    private void setCameraListFromMOSI(final List<CameraObject> cam) {
        if (cam != null) {
            
            final MapItemCollection<CameraMapItem> items = new MapItemCollection<CameraMapItem>();
            for (CameraObject obj : cam) {
                
                CameraMapItem item = createCameraMapItem(obj);
                if (item != null) {
                    
                    items.add(item);
                }
            }
     
            if (items != null && !items.isEmpty()) {
                
                setRawItemsCollection(items);
                listener.onDataReceived(MapItemType.Camera, items); 
            }
        }
        
        // The reference is dropped only once the task reports FINISHED; a task in any other state
        // stays referenced, and requestContent cancels it if it is still unfinished.
        if (cameraOperationMOSI.getStatus() == InrixAsyncTask.Status.FINISHED){    
            cameraOperationMOSI = null;
        }        
    }

}
