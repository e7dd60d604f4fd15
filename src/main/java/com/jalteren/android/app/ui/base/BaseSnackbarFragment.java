package com.jalteren.android.app.ui.base;

import android.graphics.Rect;
import android.widget.Toast;

import androidx.annotation.StringRes;

import app.ui.injection.PaddedFragment;

/**
 * A padded fragment that keeps the window insets and the height of the bars above its content for
 * its own layout instead of padding its view. The bars above are rows of action bar height:
 * rowCount is the action bar plus the rows the host reports through its scroll offset.
 */
public class BaseSnackbarFragment extends PaddedFragment {
    public Rect insets = new Rect();
    public int rowCount = 1;
    public int rowHeight;

    /**
     * The view is not padded; the new insets are reported to onInsetsChanged while insets still
     * holds the old ones, then stored.
     */
    @Override
    public void applyPadding() {
        rowHeight = actionBarHeight;
        rowCount = scaleFactor + 1;
        if (insetRect != null && !insetRect.equals(insets)) {
            onInsetsChanged(new Rect(insetRect));
            insets.set(insetRect);
        }
    }

    public void onInsetsChanged(Rect rect) {
    }

    public boolean isSnackbarShowing() {
        return isSnackbarShown();
    }

    public int getSnackbarHeight() {
        return getHeaderHeight();
    }

    public void showMessage(@StringRes int messageId) {
        getSnackbarByIndex(messageId);
    }

    public void showHint(@StringRes int hintId) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), hintId, Toast.LENGTH_SHORT).show();
        }
    }
}
