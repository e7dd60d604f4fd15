/*
 * Marks fragments that can report whether they currently show an overlay, and provides two helpers
 * for working on mixed fragment lists. IS_OVERLAY_AWARE picks out the implementing fragments, and
 * AS_OVERLAY_AWARE casts them, so the cast should only be applied after that filter; any other
 * fragment makes it throw ClassCastException.
 */
package app.ui.injection;

import androidx.fragment.app.Fragment;

import com.jalteren.sdk.utils.CollectionUtils;

public interface OverlayAwareFragment {
    boolean hasOverlay();

    /**
     * A plain instanceof check, so it returns false for null elements.
     */
    CollectionUtils.IPredicate<Fragment> IS_OVERLAY_AWARE = new CollectionUtils.IPredicate<Fragment>() {
        @Override
        public boolean apply(final Fragment element) {
            return element instanceof OverlayAwareFragment;
        }
    };

    CollectionUtils.IFunction<Fragment, OverlayAwareFragment> AS_OVERLAY_AWARE =
            new CollectionUtils.IFunction<Fragment, OverlayAwareFragment>() {
        @Override
        public OverlayAwareFragment apply(final Fragment element) {
            return (OverlayAwareFragment) element;
        }
    };
}
