/*
 * An action-menu item view that can show any MenuItem. MenuItemImpl items are bound through the
 * superclass; for other items it copies title, icon, id, enabled and visible state. Touch events
 * go to the superclass only for bound MenuItemImpl items. Otherwise, or if the superclass throws,
 * handleTouchFallback turns the gesture into a click or long click by how long it lasted.
 */
package com.jalteren.android.app.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.view.menu.ActionMenuItemView;

import androidx.appcompat.view.menu.MenuItemImpl;

public class ActionMenuItemWithTextView extends ActionMenuItemView {
    public boolean menuItemImplBound;

    public ActionMenuItemWithTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindMenuItem(MenuItem menuItem) {
        if (menuItem instanceof MenuItemImpl) {
            super.initialize((MenuItemImpl) menuItem, 0);
            // Only this flag lets onTouchEvent hand events to the superclass touch handling.
            menuItemImplBound = true;
        } else {
            setTitle(menuItem.getTitle());
            setIcon(menuItem.getIcon());
            setId(menuItem.getItemId());
            setEnabled(menuItem.isEnabled());
            setVisible(menuItem.isVisible());
        }
    }

    // Handles clicks and long clicks directly, without the superclass touch logic
    public final boolean handleTouchFallback(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                // Consuming DOWN keeps this view as the gesture's target, so it later receives the
                // UP that triggers the click.
                return true;

            case MotionEvent.ACTION_UP:
                // Press length runs from down to up. With a 500 ms timeout, a 600 ms press
                // performs a long click and a 200 ms press a plain click.
                if (ev.getEventTime() - ev.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
                    performLongClick();
                } else {
                    performClick();
                }
                return true;

            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!menuItemImplBound) {
            return handleTouchFallback(ev);
        }

        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            // Falls back to direct click handling if the superclass fails
            return handleTouchFallback(ev);
        }
    }

    @Override
    public void setIcon(Drawable icon) {
        // The current text is read before super.setIcon and restored after it, so changing the
        // icon leaves the shown title as it was.
        CharSequence text = getText();
        super.setIcon(icon);
        setText(text);
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title becomes both the accessibility description and the visible text, without going
        // through the superclass.
        setContentDescription(title);
        setText(title);
    }

    public void setVisible(boolean visible) {
        if (visible) {
            setVisibility(VISIBLE);
        } else {
            // GONE also removes the item from layout, unlike INVISIBLE.
            setVisibility(GONE);
        }
    }
}
