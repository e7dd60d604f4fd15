/*
 * A navigation drawer panel that lists six fixed destinations and, on a tap, closes the drawer and
 * then opens the matching screen. It relies on its parent DrawerLayout, which it captures when
 * attached to the window; open, close and toggle use that reference. setSelectedItem marks the
 * current screen's row and remembers it, so tapping that same row only toggles the drawer instead
 * of relaunching it. Navigation for any other row runs 150 ms after the tap, reports an analytics
 * event and starts the target through IntentFactory.
 */
package com.jalteren.lib.view.burgermenu;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jalteren.lib.R;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;

import java.util.ArrayList;

public class BurgerMenu extends RelativeLayout implements ListView.OnItemClickListener {
    /**
     * Last type passed to setSelectedItem that was found in the list; null until then. onItemClick
     * compares against it to avoid reopening the current screen.
     */
    private BurgerMenuItemType currentSelectedType = null;
    private ListView mainList;
    private DrawerLayout drawerLayout;

    public BurgerMenu(Context context) {
        super(context);
        init();
    }

    public BurgerMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Captures the parent drawer. open, close and toggle must not be called before the view is
     * attached, because drawerLayout is null until then. A non-DrawerLayout parent is logged and
     * rethrown, so it fails at attach time.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            drawerLayout = (DrawerLayout) getParent();
        } catch (ClassCastException ex) {
            JalterenDebug.LogE("Parent of the burger menu must be DrawerLayout!", ex);
            throw new RuntimeException(ex);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    /**
     * The order in which types are added here is the order of rows in the list, independent of the
     * enum's declaration order.
     */
    private void init() {
        inflate(getContext(), R.layout.burger_menu, this);
        mainList = (ListView) findViewById(R.id.main_section_list);
        mainList.setOnItemClickListener(this);
        BurgerMenuItemsAdapter provider = new BurgerMenuItemsAdapter(getContext());
        ArrayList<BurgerMenuItemType> items = new ArrayList<>();
        items.add(BurgerMenuItemType.TRAFFIC_NEWS);
        items.add(BurgerMenuItemType.MAP);
        items.add(BurgerMenuItemType.SAVED_PLACES);
        items.add(BurgerMenuItemType.NOTIFICATIONS);
        items.add(BurgerMenuItemType.LEADERBOARD);
        items.add(BurgerMenuItemType.SETTINGS);
        provider.setContent(items);
        mainList.setAdapter(provider);
        provider.setContent(items);
    }


    public void open() {
        drawerLayout.openDrawer(this);
    }

    public void close() {
        drawerLayout.closeDrawer(this);
    }

    public void toggle() {
        if (drawerLayout.isDrawerOpen(this)) {
            close();
        } else {
            open();
        }
    }

    /**
     * Walks every row, checking the one whose item equals selectedType and unchecking all others.
     * If the type is not in the list, every row ends up unchecked and currentSelectedType keeps
     * its old value.
     */
    public void setSelectedItem(BurgerMenuItemType selectedType) {
        for (int i = 0; i < mainList.getCount(); ++i) {
            if (mainList.getAdapter().getItem(i) == selectedType) {
                mainList.setItemChecked(i, true);
                currentSelectedType = selectedType;
            } else {
                mainList.setItemChecked(i, false);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles first; since the tap comes from the visible drawer, this normally closes it
        // before any screen is launched.
        toggle();
        // The Handler is bound to the thread handling the click, so the delayed navigation runs on
        // that same thread.
        Handler handler = new Handler();
        final BurgerMenuItemType item = (BurgerMenuItemType) parent.getAdapter().getItem(position);
        // A tap on the already selected type does nothing beyond the toggle.
        if (item != currentSelectedType) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    switch (item) {
                        case LEADERBOARD:
                            // The leaderboard screen and its analytics event are only triggered
                            // when Utility.isHeadUnitConnected returns false for this context.
                            if (!Utility.isHeadUnitConnected(getContext(), AnalyticsEvent.MAINNAV_PROFILE_BLOCKED)) {
                                IntentFactory.sendTopReportersIntent(getContext());
                                AnalyticsAssistant.reportEvent(AnalyticsEvent.MAINNAV_SELECTED_PROFILE);
                            }
                            break;
                        case MAP:
                            AnalyticsAssistant.reportEvent(AnalyticsEvent.MAINNAV_SELECTED_MAP);
                            IntentFactory.openMapActivity(getContext(), true);
                            break;
                        case NOTIFICATIONS:
                            AnalyticsAssistant.reportEvent(AnalyticsEvent.MAINNAV_SELECTED_DEPARTURE_ALERTS);
                            IntentFactory.openNotificationListActivity(getContext());
                            break;
                        case SAVED_PLACES:
                            AnalyticsAssistant.reportEvent(AnalyticsEvent.MAINNAV_SELECTED_SAVEDPLACES);
                            IntentFactory.openSavedPlacesActivity(getContext());
                            break;
                        case SETTINGS:
                            AnalyticsAssistant.reportEvent(AnalyticsEvent.MAINNAV_SELECTED_SETTINGS);
                            IntentFactory.openSettings(getContext());
                            break;
                        case TRAFFIC_NEWS:
                            AnalyticsAssistant.reportEvent(AnalyticsEvent.MAINNAV_SELECTED_TRAFFICNEWS);
                            IntentFactory.openTrafficNewsActivity(getContext());
                            break;
                        default:
                            JalterenDebug.LogE("Unknown burger menu item: " + item);
                    }
                }
            }, 150);
        }
    }


    /**
     * Each value here has its own row, icon and string in BurgerMenuItemsAdapter. Its declaration
     * order does not set the menu order.
     */
    public enum BurgerMenuItemType {
        NOTIFICATIONS,
        MAP,
        SAVED_PLACES,
        TRAFFIC_NEWS,
        LEADERBOARD,
        SETTINGS
    }
}
