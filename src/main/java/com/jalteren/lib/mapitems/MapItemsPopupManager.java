/*
 * Queues map items and shows them one at a time, either as a PopupWindow dropped below the anchor
 * view or, for External items, by opening a separate activity. enqueue adds the item to a priority
 * queue and shows the queue head at once whenever no countdown timer is running. An auto-dismiss
 * popup starts a 15-second CountDownTimer whose finish dismisses the window. Each dismissal
 * reaches onDismiss, which resets the item's marker to IDLE and posts a request for the next
 * queued item, unless showPopupForMapItem is closing the old window to replace it. Listener
 * callbacks report opening, closing, marker refreshes, find and delete clicks.
 */
package com.jalteren.lib.mapitems;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.jalteren.lib.R;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.util.ScreenUtils;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;

import java.util.Comparator;
import java.util.PriorityQueue;

public final class MapItemsPopupManager implements PopupWindow.OnDismissListener, MapItemPopupDialogListener {

    public interface MapItemsPopupListener{

        void onMapItemsPopupOpened(MapItem item);
        void onMapItemsPopupClosed(MapItem item);
        void onMapItemsPopupFindClick(MapItem item);
        void onMapItemsPopupMarkerChanged();
        void onMapItemsPopupActiveItemChanged(MapItem item);
        void onMapItemsPopupDeleteClick(MapItem item);
    }

    private enum Priority {
        High, Normal
    }
    private enum RenderingMode {
        Map, External
    }

    /**
     * Countdown length in milliseconds (15 s); it is also the value remainingTime returns to
     * whenever a timer stops or finishes.
     */
    private final static int TIMEOUT = 15000;

    private final Context context;
    private final MapItemsPopupListener listener;
    private final View popupAnchor;

    private PriorityQueue<MapItemsPopupQueueItem> itemsQueue;
    private CountDownTimer timer;
    /**
     * Milliseconds left on the running countdown, refreshed on each 100 ms tick; it reads TIMEOUT
     * when no timer is active.
     */
    private long remainingTime = TIMEOUT;
    private MapItem currentItem;
    private MapItemPopupDialogView contentView;
    private PopupWindow popupDialog;
    private int currentWidth;
    /**
     * Set only around the dismiss call in showPopupForMapItem and cleared right after, so it
     * suppresses queue advancement only for a dismiss callback that runs inside that call.
     */
    private boolean isReplacingDialog;

    public MapItemsPopupManager(Context context, View anchor, MapItemsPopupListener listener){
        this.context = context;
        this.listener = listener;
        this.popupAnchor = anchor;

        itemsQueue = new PriorityQueue<MapItemsPopupQueueItem>(10, new Comparator<MapItemsPopupQueueItem>(){
            @Override
            public int compare(MapItemsPopupQueueItem lhs, MapItemsPopupQueueItem rhs) {
                // Puts High before Normal, and returns 0 for equal priorities, so PriorityQueue
                // does not promise first-in-first-out order among items of the same priority.
                return lhs.getPriority() == rhs.getPriority() ? 0 : lhs.getPriority() == Priority.High ? -1 : 1;
            }
        });
    }

    /**
     * Clearing the queue before dismissing matters: the dismissal posts showNextDialog, which then
     * finds an empty queue and only stops the timer, instead of opening a fresh popup.
     */
    public synchronized void release(){
        stopTimer();

        itemsQueue.clear();

        dismissActiveDialog();
    }

    /**
     * Always cancels the previous timer first, so only one countdown ever drives dismissal, and
     * then restarts from the full 15 s with 100 ms ticks.
     */
    private final void resetTimer(){
        stopTimer();
        timer = new CountDownTimer(TIMEOUT, 100){
            @Override
            public void onTick(final long millisUntilFinished) {
                remainingTime = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // timer is nulled before dismissing so that, once this popup is gone, enqueue
                // treats the manager as idle and can show the next item immediately.
                remainingTime = TIMEOUT;
                timer = null;
                AnalyticsAssistant.reportEvent(AnalyticsEvent.MAP_ALERT_EXPIRED);
                if (popupDialog != null)
                    popupDialog.dismiss();
            }
        };

        timer.start();
    }

    /**
     * A null timer is the idle signal that enqueue checks, so it must be cleared together with the
     * cancel.
     */
    private final void stopTimer(){
        if (timer!=null) {
            timer.cancel();
            remainingTime = TIMEOUT;
            timer = null;
        }
    }

    public final boolean hasOpenedDialog(){
        return this.popupDialog != null;
    }

    public final MapItemPopupDialogView getDialogContent(){
        return hasOpenedDialog() ? (MapItemPopupDialogView)this.popupDialog.getContentView() : null;
    }

    /**
     * Adds parameter MapItem to the queue. If no popup timer is running it will be shown.
     */
    public void enqueueHigh(MapItem item, boolean autoDismiss){
        enqueue(item, Priority.High, RenderingMode.Map, autoDismiss);
    }

    /**
     * Adds parameter MapItem to the queue. If no popup timer is running it will be shown.
     */
    public void enqueueHigh(MapItem item){
        enqueue(item, Priority.High, RenderingMode.Map, true);
    }

    /**
     * Adds parameter MapItem to the queue. If no popup timer is running it will be shown.
     */
    public void enqueueHighExternal(MapItem item){
        enqueue(item, Priority.High, RenderingMode.External, true);
    }

    /**
     * Adds parameter MapItem to the queue. If no popup timer is running it will be shown.
     */
    public void enqueueNormal(MapItem item){
        enqueue(item, Priority.Normal, RenderingMode.Map, true);
    }

    /**
     * Adds parameter MapItem to the queue. If no popup timer is running it will be shown.
     */
    public void enqueueNormalExternal(MapItem item){
        enqueue(item, Priority.Normal, RenderingMode.External, true);
    }

    /**
     * Should be called on device orientation has changed
     */
    public void updateLayoutForOrientation(){
        // A null result means no popup is open, so there is nothing to resize.
        MapItemPopupDialogView currentDialog = getDialogContent();
        if (currentDialog != null){
            calculateWidth();
            // Passes the new width and -1 as the height, so PopupWindow keeps its current height.
            popupDialog.update(popupAnchor, 0, 0, getCurrentWindowWidth(), -1);
            currentDialog.onOrientationChanged();
        }
    }

    /**
     * Whenever no timer is running, the queue head is shown at once; it may be a different,
     * higher-priority item than the one just offered. For example, if a non-auto-dismiss popup is
     * open (its timer is stopped), a newly enqueued Normal item replaces it immediately. While a
     * timer runs, items wait until a dismissal posts showNextDialog.
     */
    private void enqueue(MapItem item, Priority priority, RenderingMode mode, boolean autoDismiss){
        itemsQueue.offer(new MapItemsPopupQueueItem(item, priority, autoDismiss, mode));

        if (timer == null)
            showPopupForMapItem(itemsQueue.poll());
    }

    private final void showPopupForTopItemInQueue(){
        MapItemsPopupQueueItem queueItem = itemsQueue.poll();

        // An empty queue means the popup sequence has ended, so any leftover countdown is
        // cancelled.
        if (queueItem == null)
            stopTimer();
        else
            showPopupForMapItem(queueItem);
    }

    private final void showPopupForMapItem(MapItemsPopupQueueItem queueItem){

        // The flag keeps onDismiss from posting showNextDialog while the old window is closed;
        // otherwise a second queued item would be polled on top of this one.
        isReplacingDialog = true;
        dismissActiveDialog();
        isReplacingDialog = false;

        MapItem item = queueItem.getItem();

        // External items open the incident activity through Globals instead of a popup; this
        // branch neither sets currentItem nor starts a timer.
        if (queueItem.getRenderingMode() == RenderingMode.External)
            openExternalMapItem(item);
        else {
            contentView = item.getPopupDialogView(context);

            // Items that return no popup view are dropped without showing anything.
            if (contentView != null) {
                // currentItem must be set before changeActiveMarker, which reads it.
                currentItem = item;

                // Make marker active
                changeActiveMarker();

                contentView.setPopupManager(this);
                contentView.setEventListener(this);
                contentView.setData(item);

                // calculateWidth also stores the width in currentWidth, which
                // getCurrentWindowWidth and updateLayoutForOrientation rely on.
                popupDialog = new PopupWindow(contentView, calculateWidth(), LayoutParams.WRAP_CONTENT);
                popupDialog.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.null_image));
                popupDialog.setOutsideTouchable(true);
                popupDialog.setAnimationStyle(R.style.Animation_Popup);
                popupDialog.showAsDropDown(popupAnchor);

                // The listener is attached after showAsDropDown, so every later dismissal, by
                // timeout, outside touch or explicit call, runs onDismiss.
                popupDialog.setOnDismissListener(this);

                contentView.startProgressAnimation();

                if (listener != null)
                    listener.onMapItemsPopupOpened(currentItem);

                // A non-auto-dismiss popup stays open with no timer running, which leaves enqueue
                // free to replace it with the next item.
                if (queueItem.isAutoDismiss())
                    resetTimer();
                else
                    stopTimer();
            }
        }
    }

    private void openExternalMapItem(MapItem item){
        Globals.setMapIncidentItem(item);
        IntentFactory.openIncidentViewActivity(context);
    }

    /**
     * Needs a popup shown earlier, because it writes into the existing contentView; a null item is
     * ignored.
     */
    public void updateCurrentItem(MapItem item){
        if (item != null) {
            contentView.setData(item);

            currentItem = item;

            // Make marker active
            changeActiveMarker();
        }
    }

    public MapItem getActiveMapItem(){
        return currentItem;
    }

    /**
     * After setting the item to ACTIVE, it asks the parent for its pin drawable again and installs
     * it, so the marker reflects the new state; it does nothing when no item is current.
     */
    public void changeActiveMarker(){
        if (currentItem!=null) {

            currentItem.setState(MapItem.MapItemState.ACTIVE);

            if (currentItem.getParent() != null){
                Drawable markerIcon = currentItem.getParent().getPinDrawable(context);
                currentItem.getParent().setMarker(markerIcon);
            }

            if (listener != null)
                listener.onMapItemsPopupMarkerChanged();
        }
    }

    public void dismissActiveDialog(){
        if (popupDialog != null) {
            // onDismiss also nulls popupDialog, so the field is clear after this call in either
            // order.
            popupDialog.dismiss();

            // Dialog will be released in onDismiss callback
            popupDialog = null;
        }
    }

    /**
     * Posting to a Handler on the calling thread's Looper defers the next popup until the current
     * dismiss callback has returned.
     */
    public void showNextDialog(){
        Handler handler = new Handler();
        handler.post(new Runnable(){
            @Override
            public void run() {
                showPopupForTopItemInQueue();
            }
        });
    }

    /**
     * Runs for every dismissal, whether by timeout, outside touch or explicit dismiss. It restores
     * the item to IDLE, refreshes its marker, then shows the next queued item unless a new popup
     * is replacing this one.
     */
    @Override
    public void onDismiss() {
        // report analytics event
        AnalyticsAssistant.reportEvent(AnalyticsEvent.MAP_ALERT_CLOSED);

        if (currentItem != null){

            if (listener != null)
                listener.onMapItemsPopupClosed(currentItem);

            // contentView is paired with currentItem, since both are set together in
            // showPopupForMapItem.
            contentView.release();

            currentItem.setState(MapItem.MapItemState.IDLE);

            if (currentItem.getParent() != null){
                Drawable markerIcon = currentItem.getParent().getPinDrawable(context);
                currentItem.getParent().setMarker(markerIcon);
            }

            if (listener != null)
                listener.onMapItemsPopupMarkerChanged();

            // Clearing currentItem keeps a repeated dismiss callback from notifying the listener
            // or resetting the marker twice.
            currentItem = null;
        }

        if (this.popupDialog!=null)
            this.popupDialog = null;

        if (!isReplacingDialog)
            showNextDialog();
    }

    @Override
    public void onPopupContentViewClick() {
        // When user clicks on content of dialog view we stop dismiss timer
        // to allow keep dialog visible to read details

        stopTimer();
    }

    public int getCurrentWindowWidth() {
        return currentWidth;
    }

    @Override
    public void onPopupFindClick() {
        // Make marker active
        changeActiveMarker();

        if (listener != null){

            if (currentItem == null)
                dismissActiveDialog();
            else
                listener.onMapItemsPopupFindClick(currentItem);
        }
    }

    @Override
    public void onPopupDeleteClick(MapItem item) {

        // Without a listener, the delete click is ignored and the popup stays open.
        if (listener != null) {
            listener.onMapItemsPopupDeleteClick(item);
            dismissActiveDialog();
        }
    }

    /**
     * Uses the static Utility.DeviceOrientation flag rather than querying the configuration. For
     * example, a 1080 px wide screen in landscape gives 1080 * 0.65 = 702 px, because the compound
     * assignment truncates toward zero; in portrait the full 1080 px is used.
     */
    private int calculateWidth(){

        DisplayMetrics dm = ScreenUtils.getDisplayMetrics(context);

        currentWidth = dm.widthPixels;

        if (Utility.DeviceOrientation == Configuration.ORIENTATION_LANDSCAPE){// Landscape code
            currentWidth *= 0.65;// Narrower popup window in landscape mode
        }

        return currentWidth;
    }

    @Override
    public void onActiveItemChanged(MapItem item) {

        if (listener != null)
            listener.onMapItemsPopupActiveItemChanged(item);
    }

    public synchronized long getRemainingTime() {
        return remainingTime;
    }

    /**
     * Immutable record pairing an item with its priority, auto-dismiss flag and rendering mode
     * until it is polled.
     */
    private static class MapItemsPopupQueueItem{

        public MapItemsPopupQueueItem(MapItem item, Priority priority, boolean autoDismiss, RenderingMode mode){
            this.item = item;
            this.priority = priority;
            this.autoDismiss = autoDismiss;
            this.renderingMode = mode;
        }

        private final Priority priority;
        private final MapItem item;
        private final boolean autoDismiss;
        private final RenderingMode renderingMode;

        public final MapItem getItem() {
            return item;
        }

        public final Priority getPriority() {
            return priority;
        }

        public final RenderingMode getRenderingMode() {
            return renderingMode;
        }

        public final boolean isAutoDismiss(){
            return autoDismiss;
        }
    }
}
