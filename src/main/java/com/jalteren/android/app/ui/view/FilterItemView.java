/*
 * Filter toggle label showing a round icon whose look follows the view's selected and pressed
 * states. The constructor reads one icon resource from the XML attributes and builds an active and
 * an inactive version of it. Each version is a coloured circle with the icon centred on top.
 * drawableStateChanged picks one of them and sets it as a compound drawable only when the choice
 * changes.
 */
package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalteren.sdk.ui.util.CompatUtils;

import jalteren.android.ui.R;

public class FilterItemView extends TextView {
    public Drawable activeIcon;
    public Drawable inactiveIcon;
    public Drawable currentIcon;
    /**
     * True puts the icon in the top slot, false in the start slot.
     */
    public boolean iconAtEnd;

    public FilterItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readStyleAttributes(context, attrs);
    }

    /**
     * Oval sized to filter_circle_icon_size and coloured with the selected or unselected
     * background.
     */
    public final Drawable createCircleBackground(boolean active) {
        int iconSize = getResources().getDimensionPixelSize(R.dimen.filter_circle_icon_size);

        GradientDrawable idleDrawable = new GradientDrawable();
        idleDrawable.setShape(GradientDrawable.OVAL);
        idleDrawable.setSize(iconSize, iconSize);
        idleDrawable.setColor(CompatUtils.getColor(getContext(),
                active ? R.color.filter_icon_background_selected
                        : R.color.filter_icon_background_unselected));

        return idleDrawable;
    }

    public final Drawable createIconDrawable(int iconRes, boolean active) {
        Drawable tintedIcon = CompatUtils.getDrawable(getContext(), iconRes);
        if (!active) {
            int color = CompatUtils.getColor(getContext(), R.color.filter_icon_tint_unselected);
            // Mutating first gives this drawable its own state, so the tint doesn't spread to
            // other users of the same resource.
            tintedIcon = tintedIcon.mutate();
            tintedIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }

        Drawable circleBg = createCircleBackground(active);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{circleBg, tintedIcon});
        // Equal insets on each side centre the icon in the circle: a 48 px circle and a 24 px icon
        // give 12 on each side. An icon bigger than the circle gives negative insets.
        int offsetX = (circleBg.getIntrinsicWidth() - tintedIcon.getIntrinsicWidth()) / 2;
        int offsetY = (circleBg.getIntrinsicHeight() - tintedIcon.getIntrinsicHeight()) / 2;
        layerDrawable.setLayerInset(1, offsetX, offsetY, offsetX, offsetY);

        return layerDrawable;
    }

    public final void readStyleAttributes(Context context, AttributeSet attrs) {
        // Without XML attributes no icons are created and both stay null.
        if (attrs == null) return;
        /* Load attributes */
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, com.jalteren.android.app.R.styleable.FilterItemView, 0, 0);
        try {
            // Attributes are read by index in the styleable. Index 0 is the icon resource (default
            // 0), and index 1 is the position (default 1, which makes iconAtEnd true).
            int defaultIconRes = a.getResourceId(0, 0);
            activeIcon = createIconDrawable(defaultIconRes, true);
            inactiveIcon = createIconDrawable(defaultIconRes, false);

            int position = a.getInt(1, 1);
            iconAtEnd = 1 == position;
        } finally {
            a.recycle();
        }
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();

        boolean active = false;
        boolean pressed = false;
        for (int state : getDrawableState()) {
            if (state == android.R.attr.state_selected) {
                active = true;
            } else if (state == android.R.attr.state_pressed) {
                pressed = true;
            }
        }

        Drawable newIcon;
        // Pressing shows the opposite of the current selection. Selected and pressed gives
        // inactive, pressed alone gives active, selected alone gives active, and neither gives
        // inactive.
        if (active && pressed) {
            newIcon = inactiveIcon;
        } else if (active) {
            newIcon = activeIcon;
        } else if (pressed) {
            newIcon = activeIcon;
        } else {
            newIcon = inactiveIcon;
        }

        // Only a changed icon is set, so repeated state changes don't reset the compound drawables
        // each time.
        if(currentIcon != newIcon) {
            if (iconAtEnd) {
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null, newIcon, null, null);
            } else {
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                        newIcon, null, null, null);
            }
            currentIcon = newIcon;
        }
    }
}
