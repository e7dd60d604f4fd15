/*
 * A reminder banner with a message and yes / not-now buttons, shown only when the user is
 * unregistered, has not dismissed it and no head unit is connected. Construction inflates one of
 * two layouts, chosen by the full_screen attribute, and caches the buttons and message label,
 * which every other method depends on. showReminderControl sets the view's visibility and reports
 * the matching analytics event. Button clicks go to the optional listener, and updateLayout
 * re-applies dimension resources after configuration changes.
 */
package com.jalteren.lib.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalteren.lib.R;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;

public class AuthReminderControl
        extends LinearLayout
        implements View.OnClickListener {
    private final LayoutInflater inflater;
    /**
     * Optional; while it is null, button clicks are ignored.
     */
    private IAuthReminderListener listener;

    private View buttonNotNow;
    private View buttonYes;
    private View buttonDelimeter;
    private TextView messageText;

    public interface IAuthReminderListener {
        public void onReminderCancel();
        public void onReminderProceed();
    }

    public AuthReminderControl(Context context) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        init(context, null);
    }

    public AuthReminderControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inflater = LayoutInflater.from(context);
        init(context, attrs);
    }

    public final void setEventListener(IAuthReminderListener listener) {
        this.listener = listener;
    }

    public final void setMessageText(String message) {
        messageText.setText(message);
    }

    public final void setMessageText(int messageResId) {
        messageText.setText(messageResId);
    }

    /**
     * The yes button's params are cast to LinearLayout.LayoutParams, so in both layouts its parent
     * must be a LinearLayout. The weight is edited in place and takes effect on the layout pass
     * that the visibility changes already request, letting the yes button fill the freed row
     * space.
     */
    public final void hideButtonNotNow() {
        buttonNotNow.setVisibility(View.GONE);
        buttonDelimeter.setVisibility(View.GONE);

        final LayoutParams lParams = (LayoutParams)buttonYes.getLayoutParams();
        lParams.weight = 100;
    }

    /**
     * Decides if this control should be visible and reports the matching event.
     *
     * @param reminderBlocked         Event which is passed on when a head unit is connected
     * @param reminderDisplayed       Event which is on report when reminder is shown
     * @param reminderDismissed       Event which is on report when reminder is not shown
     */
    public final void showReminderControl(AnalyticsEvent reminderBlocked,
            AnalyticsEvent reminderDisplayed,
            AnalyticsEvent reminderDismissed) {
        // reminderBlocked is not reported here; it is handed to the head-unit check.
        final boolean isHeadUnitConnected = Utility.isHeadUnitConnected(getContext(), reminderBlocked, false);
        final boolean isUserRegistered = UserPreferences.isUserRegistered();
        final boolean isReminderDismissed = UserPreferences.isReminderDismissed();

        // Any one condition hides the view. For example, a registered user with no head unit
        // connected and no dismissal still gets GONE and the reminderDismissed event.
        final boolean isReminderDismissedNow = isHeadUnitConnected || isUserRegistered || isReminderDismissed;
        if (isReminderDismissedNow) {
            setVisibility(GONE);
            AnalyticsAssistant.reportEvent(reminderDismissed);
        } else {
            setVisibility(VISIBLE);
            AnalyticsAssistant.reportEvent(reminderDisplayed);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }

        final int vId = v.getId();
        // Compared against the same ids bound in init; clicks on any other view id do nothing.
        if (vId == R.id.button_yes) {
            listener.onReminderProceed();
        } else if (vId == R.id.button_close) {
            listener.onReminderCancel();
        }
    }

    /**
     * Re-applies margins and button heights, because these dimension resources can resolve
     * differently under the new configuration.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.FROYO)
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayout();
    }

    /**
     * Needs the message label inside a RelativeLayout and the buttons inside a LinearLayout,
     * matching the casts. getDimension returns pixels as a float and the int cast truncates it, so
     * 12.6 becomes 12. The same margin value is used for both top and bottom.
     */
    public void updateLayout() {
        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams)messageText.getLayoutParams();
        final int topMargin =  (int)getResources().getDimension(R.dimen.auth_reminder_margin);
        lParams.topMargin = topMargin;
        lParams.bottomMargin = topMargin;
        messageText.setLayoutParams(lParams);

        LinearLayout.LayoutParams btnNotNowLParams = (LinearLayout.LayoutParams)buttonNotNow.getLayoutParams();
        final int btnHeight = (int)getResources().getDimension(R.dimen.dialog_button_height);
        btnNotNowLParams.height = btnHeight;

        LinearLayout.LayoutParams btnYesLParams = (LinearLayout.LayoutParams) buttonYes.getLayoutParams();
        btnYesLParams.height = btnHeight;

        // The button params are changed in place without setLayoutParams, so this request is what
        // makes the new heights apply.
        requestLayout();
    }

    /**
     * Reads full_screen (default false) only outside the layout editor and only when attributes
     * are given. The TypedArray is recycled in finally, even if reading fails. The chosen layout
     * is then inflated into this view, and the views are bound; this control becomes the click
     * listener of both buttons.
     */
    private void init(Context context, AttributeSet attrs) {
        boolean isFullScreen = false;
        if (!isInEditMode() && attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AuthReminderControl);
            try {
                isFullScreen = a.getBoolean(R.styleable.AuthReminderControl_full_screen, false);
            } finally {
                a.recycle();
            }
        }

        final int resId = isFullScreen ? R.layout.auth_reminder_full_screen : R.layout.auth_reminder;
        inflater.inflate(resId, this);

        buttonNotNow = findViewById(R.id.button_close);
        buttonNotNow.setOnClickListener(this);
        buttonYes = findViewById(R.id.button_yes);
        buttonYes.setOnClickListener(this);
        buttonDelimeter = findViewById(R.id.button_delimeter);
        messageText = (TextView) findViewById(R.id.reminder_message_label);
    }
}
