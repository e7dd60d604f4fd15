/*
 * Edit text box that replaces its font with one from FontHelper when it is created. A use_lite
 * attribute selects the lite face; otherwise the choice follows the bold or italic flags of the
 * typeface the style gave it.
 */
package com.jalteren.lib.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.jalteren.lib.util.FontHelper;

public class RobotoEditText extends EditText {
    
    private static final String USE_LITE = "use_lite";

    public RobotoEditText(Context context) {
        super(context, null);
        init(context, null);
    }

    public RobotoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    
    private final void init(Context context, AttributeSet attrs){
        // Skipped in the layout editor preview, so that FontHelper is never called there.
        if(isInEditMode()){
            return;
        }

        boolean skipSetTypeface = false;
        if(attrs != null){
            // Read with a null namespace, so it must be written as a plain attribute without a
            // namespace prefix. It defaults to false.
            final boolean useLite = attrs.getAttributeBooleanValue(null, USE_LITE, false);
            if(useLite){
                skipSetTypeface = true;
                this.setTypeface(FontHelper.getLiteTypeface(context));
            }
        }
        if (!skipSetTypeface) {
            Typeface currentTypeface = getTypeface();
            // A missing typeface gets the normal face. Bold is checked before italic, so a bold
            // italic face becomes bold. A plain typeface that is already set is left unchanged.
            if (currentTypeface == null) {
                this.setTypeface(FontHelper.getNormalTypeface(context));
            } else if (currentTypeface.isBold()) {
                this.setTypeface(FontHelper.getBoldTypeface(context));
            } else if (currentTypeface.isItalic()) {
                this.setTypeface(FontHelper.getItalicTypeface(context));
            }
        }
    }

}
