package app.swipe.decor;

/**
 * Marker for the view holders whose swipes are handled by the marker callback.
 */
public interface MarkerSwipeHolder extends SwipeViewHolder {
}
