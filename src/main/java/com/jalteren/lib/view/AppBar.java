package com.jalteren.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalteren.lib.R;
import com.jalteren.lib.debug.JalterenDebug;

/**
 * The bar at the top of the app's screens: burger menu or back button, the header text and, by
 * mode, the search, add and custom (refresh or profile) buttons. Clicks go to the
 * IAppBarEventsListener set by the screen.
 */
public class AppBar extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {

    /** Which buttons the bar shows. */
    public enum Mode {
        /** Header only. */
        Clean,
        /** Back button and header, no menu. */
        NoMenu,
        Map,
        MapSearch,
        Route,
        Places,
        Profile,
        TrafficNews,
        Web,
        Notifications
    }

    public interface IAppBarEventsListener {
        void onAppBarSearchClicked();

        void onAppBarBackClicked();

        void onAppBarAddPlaceClicked();

        void onAppBarCustomIconClicked();

        void onSendFeedbackClicked();

        void onBurgerMenuIconClicked(View v);
    }

    private IAppBarEventsListener eventListener;
    private Mode currentMode = Mode.Clean;
    private boolean burgerMenuVisible = true;

    private ImageButton burgerButton;
    private ImageButton backButton;
    private TextView headerText;
    private ImageButton searchButton;
    private ImageButton addButton;
    private ImageButton customButton;

    public AppBar(Context context) {
        super(context);
        init(context);
    }

    public AppBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        burgerButton = addButton(context, android.R.drawable.ic_menu_sort_by_size);
        backButton = addButton(context, R.drawable.back_arrow);

        headerText = new RobotoTextView(context);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        headerText.setSingleLine(true);
        headerText.setGravity(Gravity.CENTER_VERTICAL);
        headerText.setOnLongClickListener(this);
        addView(headerText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        searchButton = addButton(context, R.drawable.search);
        addButton = addButton(context, R.drawable.add_notification);
        customButton = addButton(context, R.drawable.icon_refresh);

        setCurrentMode(Mode.Clean);
    }

    private ImageButton addButton(Context context, int drawable) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(drawable);
        button.setBackgroundColor(0);
        button.setOnClickListener(this);
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    public void setEventListener(IAppBarEventsListener listener) {
        this.eventListener = listener;
    }

    public Mode getCurrentMode() {
        return currentMode;
    }

    public void setCurrentMode(Mode mode) {
        this.currentMode = mode;
        boolean back = mode == Mode.NoMenu || mode == Mode.MapSearch || mode == Mode.Route || mode == Mode.Web;
        boolean search = mode == Mode.Map || mode == Mode.MapSearch || mode == Mode.Places;
        boolean add = mode == Mode.Notifications;
        boolean custom = mode == Mode.Map || mode == Mode.MapSearch || mode == Mode.Route || mode == Mode.Web
                || mode == Mode.Profile;

        customButton.setImageResource(mode == Mode.Profile ? android.R.drawable.ic_menu_edit : R.drawable.icon_refresh);
        backButton.setVisibility(back ? VISIBLE : GONE);
        searchButton.setVisibility(search ? VISIBLE : GONE);
        addButton.setVisibility(add ? VISIBLE : GONE);
        customButton.setVisibility(custom ? VISIBLE : GONE);
        customButton.setEnabled(true);
        updateBurgerMenu();
    }

    public void setHeaderText(int resId) {
        headerText.setText(resId);
    }

    public void setHeaderText(CharSequence text) {
        headerText.setText(text);
    }

    public void showBurgerMenu() {
        burgerMenuVisible = true;
        updateBurgerMenu();
    }

    public void hideBurgerMenu() {
        burgerMenuVisible = false;
        updateBurgerMenu();
    }

    private void updateBurgerMenu() {
        // The back button takes the burger menu's place.
        boolean show = burgerMenuVisible && currentMode != Mode.NoMenu && backButton.getVisibility() != VISIBLE;
        burgerButton.setVisibility(show ? VISIBLE : GONE);
    }

    /** Enables or disables the refresh (custom) button. */
    public void enableRefreshButton(boolean enable) {
        customButton.setEnabled(enable);
        if (!enable) {
            stopRefreshAnimation();
        }
    }

    public void startRefreshAnimation() {
        RotateAnimation rotation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(1000);
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        customButton.startAnimation(rotation);
    }

    public void stopRefreshAnimation() {
        customButton.clearAnimation();
    }

    public void updateLayout() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onClick(View v) {
        if (eventListener == null) {
            return;
        }
        if (v == burgerButton) {
            eventListener.onBurgerMenuIconClicked(v);
        } else if (v == backButton) {
            eventListener.onAppBarBackClicked();
        } else if (v == searchButton) {
            eventListener.onAppBarSearchClicked();
        } else if (v == addButton) {
            eventListener.onAppBarAddPlaceClicked();
        } else if (v == customButton) {
            eventListener.onAppBarCustomIconClicked();
        }
    }

    /** A long press on the header sends the debug feedback, in debug builds only. */
    @Override
    public boolean onLongClick(View v) {
        if (eventListener != null && JalterenDebug.isDebugEnabled()) {
            eventListener.onSendFeedbackClicked();
            return true;
        }
        return false;
    }
}
