package app.forecast.hourly;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalteren.sdk.ui.util.CompatUtils;

import jalteren.android.ui.R;

/**
 * {@link RecyclerView.ViewHolder} used by {@link ForecastAdapter} to work with
 * {@link RecyclerView} to display forecast information.
 */
public class ForecastViewHolder extends RecyclerView.ViewHolder {
    /**
     * Keyframes for the TextSize animation: selecting grows 16 to 20, deselecting shrinks 20 to
     * 16. setTextSize(float) reads these as sp, whereas bind() sets the size in pixels.
     */
    public static final float[] SELECTED_TEXT_SIZES =
            new float[]{16, 16.5f, 17.0f, 17.5f, 20.0f};
    public static final float[] UNSELECTED_TEXT_SIZES =
            new float[]{20.0f, 17.5f, 17.0f, 16.5f, 16};
    public TextView timeText;
    public int defaultTextColor;
    public int selectedTextColor;
    public float textSize;
    public int paddingTopUnselected;
    public int paddingTopSelected;
    public int paddingBottom;

    public ForecastViewHolder(View itemView) {
        super(itemView);

        // The item layout must contain forecast_time_txt as a TextView, or the cast and the
        // following calls fail.
        this.timeText = (TextView) itemView.findViewById(R.id.forecast_time_txt);
        Resources res = timeText.getResources();
        final boolean is24hour = DateFormat.is24HourFormat(timeText.getContext());
        this.defaultTextColor = timeText.getTextColors().getDefaultColor();
        this.selectedTextColor = CompatUtils.getColor(itemView.getContext(), R.color.text_color_accent);
        this.textSize = res.getDimension(R.dimen.forecast_item_text_size);
        this.paddingTopUnselected = res.getDimensionPixelSize(
                R.dimen.forecast_item_padding_top_unselected);
        // The selected top padding depends on the clock format; the unselected padding does not.
        this.paddingTopSelected = is24hour
                ? res.getDimensionPixelSize(R.dimen.forecast_item_padding_top_selected_twenty_four)
                : res.getDimensionPixelSize(R.dimen.forecast_item_padding_top_selected_twelve);
        this.paddingBottom = res.getDimensionPixelSize(
                R.dimen.forecast_item_padding_bottom);
    }

    /**
     * @return {@link TextView} for the time.
     */
    public TextView getTimeText() {
        return timeText;
    }

    public void setSelected(boolean isSelected){
        // The colour changes at once, while the size and padding change after a 50 ms delay.
        getTimeText().setTextColor(isSelected ? selectedTextColor : defaultTextColor);

        ObjectAnimator animator = ObjectAnimator.ofFloat(getTimeText(), "TextSize",
                isSelected ? SELECTED_TEXT_SIZES : UNSELECTED_TEXT_SIZES);
        animator.setStartDelay(50);
        animator.start();


        // The top padding animates between the two states in the direction of the new one; the
        // bottom padding stays fixed.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(isSelected ? paddingTopUnselected : paddingTopSelected,
                isSelected ? paddingTopSelected : paddingTopUnselected);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int padTop = (int) animation.getAnimatedValue();
                getTimeText().setPadding(0, padTop, 0, paddingBottom);
            }
        });

        valueAnimator.setStartDelay(50);
        valueAnimator.start();
    }

    /**
     * Sets the margins of the forecast item.
     *
     * @param left   Margin on the left of the item.
     * @param top    Margin at the top of the item.
     * @param right  Margin on the right of the item.
     * @param bottom Margin at the bottom of the item.
     */
    public void setMargins(int left, int top, int right, int bottom) {
        // The cast only holds when the TextView is the item root, directly inside the
        // RecyclerView.
        RecyclerView.LayoutParams params =
                (RecyclerView.LayoutParams) getTimeText().getLayoutParams();

        params.setMargins(left, top, right, bottom);
        // The params are set again so the new margins trigger a layout pass.
        getTimeText().setLayoutParams(params);
    }

    /**
     * Sets the data to be displayed in this item.
     *
     * @param itemLabel Time to show formatted as text.
     */
    public void bind(String itemLabel) {
        // For a null or empty label, the text, size and padding from a previous bind are left
        // unchanged.
        if (TextUtils.isEmpty(itemLabel)) {
            return;
        }

        timeText.setText(itemLabel);
        // This resets the text to the unselected size and padding. The px unit matches
        // getDimension, which already returns pixels.
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        timeText.setPadding(0, paddingTopUnselected, 0, paddingBottom);
    }
}
