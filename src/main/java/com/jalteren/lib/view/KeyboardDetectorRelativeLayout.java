package com.jalteren.lib.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * RelativeLayout that tells its listeners when the soft keyboard opens or closes. It compares the
 * height it is measured to with the visible height of the window: a keyboard takes away more than
 * a quarter of the screen.
 */
public class KeyboardDetectorRelativeLayout extends RelativeLayout {

    public interface IKeyboardChanged {
        void onKeyboardShown();

        void onKeyboardHidden();
    }

    private final ArrayList<IKeyboardChanged> keyboardListeners = new ArrayList<IKeyboardChanged>();
    private final Rect visibleFrame = new Rect();
    private boolean keyboardShown = false;

    public KeyboardDetectorRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardDetectorRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardDetectorRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addKeyboardStateChangedListener(IKeyboardChanged listener) {
        keyboardListeners.add(listener);
    }

    public void removeKeyboardStateChangedListener(IKeyboardChanged listener) {
        keyboardListeners.remove(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
            int screenHeight = getRootView().getHeight();
            boolean shown = screenHeight > 0 && (screenHeight - visibleFrame.height()) > screenHeight / 4;
            if (shown != keyboardShown) {
                keyboardShown = shown;
                for (IKeyboardChanged listener : keyboardListeners) {
                    if (shown) {
                        listener.onKeyboardShown();
                    } else {
                        listener.onKeyboardHidden();
                    }
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
