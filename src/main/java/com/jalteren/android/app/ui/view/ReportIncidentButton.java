/*
 * Builds a vertical button with a round icon above a text label, styled from XML attributes. The
 * constructor inflates the child layout and binds icon and text. It then reads the styleable to
 * set the button background, the label text and appearance, the icon image, and the fill colour of
 * an oval drawn behind the icon. onLayout overrides LinearLayout's placement: it centres the icon
 * and puts the label under it, using the sizes that measuring already produced.
 */
package com.jalteren.android.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.R;

import com.jalteren.sdk.ui.util.CompatUtils;

public class ReportIncidentButton extends LinearLayout {

    @BindView(R.id.icon)
    public ImageView icon;

    @BindView(R.id.text)
    public TextView text;

    // region Constructors
    public ReportIncidentButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    //endregion

    // region Init
    public final void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        setOrientation(VERTICAL);

        inflater.inflate(jalteren.android.ui.R.layout.view_report_incident_button, this, true);
        ButterKnife.bind(this);

        // The typed array is recycled in the finally block, so it is released even if one of the
        // setters throws.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.jalteren.android.app.R.styleable.ReportIncidentButton);
        try {
            CompatUtils.setBackground(this, typedArray.getDrawable(2));
            final String textString = typedArray.getString(3);
            text.setText(textString);
            // -1 marks an absent attribute; the label then keeps the appearance from its layout
            // file.
            final int textAppearance = typedArray.getResourceId(1, -1);
            if (textAppearance != -1) {
                CompatUtils.setTextAppearance(text, context, textAppearance);
            }

            Drawable iconDrawable = typedArray.getDrawable(0);
            // Each button builds its own oval, so the icon background colour is per instance.
            // Without the colour attribute it falls back to the accident background colour
            // resource.
            final GradientDrawable backgroundDrawable = new GradientDrawable();
            backgroundDrawable.setShape(GradientDrawable.OVAL);
            backgroundDrawable.setColor(typedArray.getColor(4,
                    CompatUtils.getColor(context, jalteren.android.ui.R.color.report_incident_button_accident_background_color)));
            CompatUtils.setBackground(icon, backgroundDrawable);
            icon.setImageDrawable(iconDrawable);
        } finally {
            typedArray.recycle();
        }
    }
    //endregion

    // region Measuring
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams textParams = (LayoutParams) text.getLayoutParams();
        // Centres the icon horizontally, and vertically raises it by the label's top plus bottom
        // margin. Example: a 200x200 button, an 80x80 icon and margins 8 and 4 give left 100-40=60
        // and top 100-40-12=48, so the icon spans 60,48 to 140,128.
        final int iconLeft = (getMeasuredWidth() / 2) - (icon.getMeasuredWidth() / 2);
        final int iconTop = (getMeasuredHeight() / 2) - (icon.getMeasuredHeight() / 2) - textParams.topMargin - textParams.bottomMargin;
        final int iconRight = iconLeft + icon.getMeasuredWidth();
        final int iconBottom = iconTop + icon.getMeasuredHeight();
        icon.layout(iconLeft, iconTop, iconRight, iconBottom);
        // The label starts at its own left margin rather than centred, and sits topMargin below
        // the icon's bottom; with the numbers above its top is 128+8=136.
        final int textLeft = textParams.leftMargin;
        final int textTop = iconBottom + textParams.topMargin;
        final int textRight = textLeft + text.getMeasuredWidth();
        final int textBottom = textTop + text.getMeasuredHeight();
        text.layout(textLeft, textTop, textRight, textBottom);
    }
    // endregion
}
