package com.jalteren.lib.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalteren.lib.util.FontHelper;

import java.util.Locale;

/**
 * TextView in the Roboto typeface; same rules as RobotoEditText.
 */
public class RobotoTextView extends TextView {

    private static final String USE_LITE = "use_lite";

    public RobotoTextView(Context context) {
        super(context, null);
        init(context, null);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /** Shows the text in upper case (of the current locale). */
    public void setTextAllCaps(String text) {
        setText(text == null ? null : text.toUpperCase(Locale.getDefault()));
    }

    public void setTextAllCaps(int resId) {
        setTextAllCaps(getContext().getString(resId));
    }

    private final void init(Context context, AttributeSet attrs) {
        if (isInEditMode()) {
            return;
        }

        if (attrs != null && attrs.getAttributeBooleanValue(null, USE_LITE, false)) {
            this.setTypeface(FontHelper.getLiteTypeface(context));
            return;
        }
        Typeface currentTypeface = getTypeface();
        if (currentTypeface == null) {
            this.setTypeface(FontHelper.getNormalTypeface(context));
        } else if (currentTypeface.isBold()) {
            this.setTypeface(FontHelper.getBoldTypeface(context));
        } else if (currentTypeface.isItalic()) {
            this.setTypeface(FontHelper.getItalicTypeface(context));
        }
    }
}
