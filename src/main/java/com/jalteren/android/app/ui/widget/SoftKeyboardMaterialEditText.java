package com.jalteren.android.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.rengwuxian.materialedittext.MaterialEditText;

public class SoftKeyboardMaterialEditText extends MaterialEditText {

    public SoftKeyboardChangedEventListener softKeyboardChangedEventListener;

    public SoftKeyboardMaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoftKeyboardChangedEventListener getSoftKeyboardChangedEventListener() {
        return softKeyboardChangedEventListener;
    }

    public void setSoftKeyboardChangedEventListener(SoftKeyboardChangedEventListener listener) {
        softKeyboardChangedEventListener = listener;
    }

    // Lets the listener intercept the back key before the IME handles it
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release of back is offered to the listener, so it is asked once per press. The
        // down event always goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // With no listener, or one that returns false, the key falls through to the default
            // pre-IME handling.
            if (getSoftKeyboardChangedEventListener() != null && getSoftKeyboardChangedEventListener().onKeyboardDismissRequested()) {
                return true;
            }
        }

        return super.onKeyPreIme(keyCode, event);
    }

    public interface SoftKeyboardChangedEventListener {
        /**
         * Called when the back key is released before the IME handles it
         *
         * @return True if the back key event should be consumed
         */
        boolean onKeyboardDismissRequested();
    }
}
