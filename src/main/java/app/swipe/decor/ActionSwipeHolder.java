package app.swipe.decor;

/**
 * A swipe view holder with an enabled flag.
 */
public interface ActionSwipeHolder extends SwipeViewHolder {

    /**
     * Whether or not the swipe is enabled for the holder.
     * @return true if enabled, otherwise false
     */
    boolean isSwipeEnabled();
}
