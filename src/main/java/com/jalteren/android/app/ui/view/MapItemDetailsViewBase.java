/*
 * Base for the map item detail panels. It holds the shown model, which subclasses render in their
 * setModel overrides and refreshContent, and it offers helpers for currency text, alternating
 * table rows and styled spans. After inflation it binds the optional details scroll view and
 * forwards that view's clicks as clicks on the panel itself, so a click listener on the panel also
 * fires for taps on the scrolling content.
 */
package com.jalteren.android.app.ui.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.ui.util.Intents;

import jalteren.android.ui.R;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public abstract class MapItemDetailsViewBase<TItem> extends RelativeLayout {

    public TItem item;

    @BindView(R.id.details_scroll_view)
    public ScrollView detailsScrollView;

    public MapItemDetailsViewBase(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MapItemDetailsViewBase(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Rejects a null model with a RuntimeException; release is the way to clear the model.
     */
    public void setModel(final TItem item)
    {
        if (item == null) {
            throw new RuntimeException("Model can not be null.");
        }

        this.item = item;
    }

    /**
     * Called when the page holding this view is removed; the model is no longer shown.
     */
    public void release()
    {
        this.item = null;
    }

    public abstract void refreshContent();

    public abstract View getScrollView();
    public abstract View getScrolledView();

    /**
     * The number of fraction digits follows the currency, not the locale. Currency.getInstance
     * throws IllegalArgumentException for an unknown code. For example, USD has two default
     * digits, so 3.5 formats as 3.50 with the locale's symbol and layout.
     */
    public String formatCurrency(String currencyCode, float cost) {
        Locale l = getResources().getConfiguration().locale;
        Currency currency = Currency.getInstance(currencyCode);
        NumberFormat formatter = NumberFormat.getCurrencyInstance(l);
        formatter.setMinimumFractionDigits(currency.getDefaultFractionDigits());
        formatter.setCurrency(currency);

        return formatter.format(cost);
    }

    /**
     * Builds a two-cell row with the header left-aligned behind a start margin and the value
     * right-aligned before an end margin. Even indexes get the regular background and odd indexes
     * the alternate one, so rows 0, 1, 2 alternate starting with the regular color.
     */
    public TableRow createDetailRow(final String headerText, final String valueText, final int index)
    {
        int verticalPadding = getResources().getDimensionPixelSize(R.dimen.vertical_padding);
        int horizontalMargin = getResources().getDimensionPixelSize(R.dimen.horizontal_margin);

        TableRow row = new TableRow(getContext());
        row.setPadding(0, verticalPadding, 0, verticalPadding);
        row.setLayoutParams(new TableRow.LayoutParams(
                TableRow.LayoutParams.FILL_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT));

        row.setBackgroundResource(index % 2 == 0
                                          ? R.color.map_items_details_row_background
                                          : R.color.map_items_details_row_background_alternate);

        TextView text = new TextView(getContext());
        TableRow.LayoutParams rowParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.FILL_PARENT,
                TableRow.LayoutParams.FILL_PARENT);
        rowParams.setMargins(horizontalMargin, 0, 0, 0);
        text.setLayoutParams(rowParams);

        text.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        CompatUtils.setTextAppearance(text, getContext(), R.style.MapItemsDetails_TextAppearance_Subhead);
        text.setText(headerText);

        TextView valueView = new TextView(getContext());
        rowParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.FILL_PARENT,
                TableRow.LayoutParams.FILL_PARENT);
        rowParams.setMargins(0, 0, horizontalMargin, 0);
        valueView.setLayoutParams(rowParams);

        valueView.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        CompatUtils.setTextAppearance(valueView, getContext(), R.style.MapItemsDetails_TextAppearance_Display1);
        valueView.setText(valueText);

        row.addView(text);
        row.addView(valueView);
        return row;
    }

    /**
     * The span covers only the newly appended text. With 5 existing characters and "abc" appended,
     * it spans 5 to 8, and the exclusive flags keep text appended later out of it. A null string
     * is appended as the text null.
     */
    public void appendStyledText(SpannableStringBuilder spannable, String string, int style) {
        final int prevLen = spannable.length();
        spannable.append(String.valueOf(string));
        spannable.setSpan(new TextAppearanceSpan(getContext(), style), prevLen, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public TItem getModel() {
        return this.item;
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        // Layout previews skip binding and listener setup.
        if (isInEditMode())
        {
            return;
        }

        ButterKnife.bind(this);

        // The scroll view is optional in the layout; when present, its clicks are passed on
        // through callOnClick.
        if (detailsScrollView != null)
        {
            detailsScrollView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    MapItemDetailsViewBase.this.callOnClick();
                }
            });
        }
    }

    /**
     * Empty event object that ParkingBlockDetailsView posts on its event bus when a route is
     * requested.
     */
    public static final class RouteRequest
    {
    }

    /**
     * Opens the dialer for the number on click; on a device with no dialer app the click is
     * ignored.
     */
    public class PhoneClickListener implements OnClickListener
    {
        public final String phoneNumber;

        public PhoneClickListener(String phoneNumber)
        {
            this.phoneNumber = phoneNumber;
        }

        @Override
        public void onClick(final View v)
        {
            try
            {
                Intents.Call.openDialer(getContext(), phoneNumber);
            }
            catch (ActivityNotFoundException ignored) {}
        }

    }
}
