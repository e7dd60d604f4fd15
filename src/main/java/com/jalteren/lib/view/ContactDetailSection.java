/*
 * A titled section that lists contact rows and reports which row the user taps. The constructor
 * inflates the layout returned by getLayoutID into this view before calling init. Subclasses can
 * therefore swap the layout or extend init, but the layout must still contain the ids that init
 * looks up. Each row added by addItem carries its type as its tag. The section is every row's
 * click handler and passes the row's text and type to the listener.
 */
package com.jalteren.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalteren.lib.R;

import java.util.Locale;

public class ContactDetailSection extends LinearLayout implements View.OnClickListener {
    private LinearLayout detailsContainer;
    private TextView titleTextView;
    protected LayoutInflater inflater;

    protected int layoutId = 0;

    public ContactDetailSection(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inflater = LayoutInflater.from(context);
        // getLayoutID and init run from the superclass constructor, so subclass overrides execute
        // before the subclass's own fields are initialised.
        this.inflater.inflate(getLayoutID(), this);
        init(context, attrs);
    }

    private OnItemSelectedListener listener;
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectedListener {
        void OnItemSelected(String value, String type);
    }

    protected int getLayoutID() { return R.layout.view_contact_detail_section; };

    protected void init(Context ctx, AttributeSet attrs) {
        titleTextView = (TextView)findViewById(R.id.section_title);
        detailsContainer = (LinearLayout)findViewById(R.id.section_content);
    }

    public void setTitleText(int titleId) {
        String title = getContext().getString(titleId);
        // Upper-cased with the default locale, so a title of "phone" shows as "PHONE".
        titleTextView.setText(title.toUpperCase(Locale.getDefault()));
    }

    public void addItem(String type, String text) {
        // Inflated with no parent, so the row's root layout params from XML are not applied, and
        // addView gives it default ones.
        View view = inflater.inflate(R.layout.view_contact_card_row, null);
        view.setClickable(true);
        view.setFocusable(true);
        // Not focusable in touch mode, so a single tap triggers the click instead of first taking
        // focus.
        view.setFocusableInTouchMode(false);
        view.setOnClickListener(this);
        view.setTag(type);
        TextView textView = (TextView)view.findViewById(R.id.contact_info_text);
        textView.setText(text);
        detailsContainer.addView(view);
    }

    @Override
    public void onClick(View view) {
        if(listener != null) {
            TextView textView = (TextView)view.findViewById(R.id.contact_info_text);
            // Value and type are read back from the tapped row: its text label and the type stored
            // as its tag by addItem.
            listener.OnItemSelected(textView.getText().toString(), view.getTag().toString());
        }
    }
}
