/*
 * A fragment base that pads its root view by the insets that a BoundsProvider activity reports,
 * plus an action-bar height scaled by the provider's scroll offset. onAttach reads the action-bar
 * size from the theme and the insets from the activity, onViewCreated applies them, and
 * refreshLayout re-reads them later and passes the previous rect to onPaddingChanged.
 */
package app.ui.injection;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.zendesk.sdk.R;

import app.base.BoundsProvider;

public class PaddedFragment extends SnackbarAwareFragment {
    /**
     * Set from the provider's scroll offset and multiplied by actionBarHeight to get the extra top
     * padding.
     */
    public int scaleFactor;
    /**
     * Stays null while the activity is not a BoundsProvider, and applyPadding then does nothing.
     */
    public Rect insetRect;
    public int actionBarHeight;

    public void applyPadding() {
        if (insetRect == null) {
            return;
        }
        final View view = getView();
        if (view == null) {
            return;
        }

        // The top padding is the inset plus actionBarHeight times scaleFactor: with a top inset of
        // 24, an action bar of 56 and a factor of 1 it is 80, and with a factor of 0 it is just
        // 24.
        view.setPadding(insetRect.left,
                insetRect.top + actionBarHeight * scaleFactor,
                insetRect.right,
                insetRect.bottom);
    }

    public void refreshLayout() {
        // The old rect is kept before readPadding replaces the field, so subclasses overriding
        // onPaddingChanged can compare it with the new one.
        final Rect cachedRect = insetRect;
        readPadding(getActivity());
        onPaddingChanged(cachedRect);
    }

    public void onPaddingChanged(final Rect cachedRect) {
        applyPadding();
    }

    public final void readPadding(final Activity activity) {
        if (!(activity instanceof BoundsProvider)) {
            return;
        }
        final BoundsProvider provider = (BoundsProvider) activity;

        final Rect rect = provider.getBounds();

        // Copies the provider's rect so later changes to it do not alter this fragment's padding;
        // null bounds become an all-zero Rect, so the padding is zero apart from the action-bar
        // part.
        this.insetRect = rect != null
                ? new Rect(rect)
                : new Rect();

        scaleFactor = provider.getScrollOffset();
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // Reads the theme's action-bar size in pixels, falling back to 0 when the attribute is
            // not set; the TypedArray is recycled as soon as the value is read.
            final int[] ATTRS = new int[]{R.attr.actionBarSize};
            final TypedArray values = context.getTheme().obtainStyledAttributes(ATTRS);
            actionBarHeight = values.getDimensionPixelSize(0, 0);
            values.recycle();
            readPadding(getActivity());
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Padding is applied again here because onAttach runs before a view exists, when
        // applyPadding returns early.
        applyPadding();
    }
}
