/*
 * Screen listing recent and saved places, with an app bar, a burger menu, a message box for errors
 * and a confirm-selection fragment used to save a place. Choosing a recent place shows it on the
 * fragment's map and switches to EXPANDED mode, which animates the scroll container and changes
 * the app bar; back returns to COLLAPSED before leaving. Network and location flags from Globals
 * drive error messages on each resume. The message box's receiver is registered in onStart and
 * unregistered in onStop. Message box actions and the auto-refresh callback post refreshes on a
 * Handler that reload saved places when the network is up.
 */
package com.jalteren.lib.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.jalteren.lib.ActivityRequest;
import com.jalteren.lib.JalterenApplication;
import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.savedplaces.SavedPlacesControl;
import com.jalteren.lib.search.SearchResult;
import com.jalteren.lib.search.recentplaces.RecentPlaceResult;
import com.jalteren.lib.search.recentplaces.RecentPlacesControl;
import com.jalteren.lib.util.AnimationHelper;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.view.AppBar;
import com.jalteren.lib.view.ConfirmSelectionControl;
import com.jalteren.lib.view.JalterenScrollView;
import com.jalteren.lib.view.burgermenu.BurgerMenu;
import com.jalteren.lib.view.msgbox.MessageBoxBroadcasts;
import com.jalteren.lib.view.msgbox.MsgBoxController;

public class SavedPlacesActivity extends AutoRefreshActivity implements AppBar.IAppBarEventsListener,
        RecentPlacesControl.IRecentPlaceListener, ConfirmSelectionControl.IConfirmSelectionListener
{
    private BurgerMenu burgerMenu;
    private MsgBoxController messageBox;
    private AppBar appBar;
    private RecentPlacesControl recentPlacesControl;
    private SavedPlacesControl savedPlacesControl;
    private ConfirmSelectionControl confirmSelectionControl;
    /**
     * Starts collapsed; setMode acts only on an actual change, so each transition animates once.
     */
    private Mode currentMode = Mode.COLLAPSED;
    private JalterenScrollView container;
    private LocalBroadcastManager broadcastManager;
    /**
     * Created in onCreate, so posted refreshes run on the main thread where views can be touched.
     */
    private Handler uiThread;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Fills the shared Utility.metrics with this display's metrics before the layout is
        // inflated.
        getWindowManager().getDefaultDisplay().getMetrics(Utility.metrics);

        // Color 0 gives a fully transparent window background.
        ColorDrawable colorDrawable = new ColorDrawable(0);
        getWindow().setBackgroundDrawable(colorDrawable);

        setContentView(R.layout.content_saved_places);

        uiThread = new Handler();

        broadcastManager = LocalBroadcastManager.getInstance(JalterenApplication.getAppContext());

        appBar = (AppBar) findViewById(R.id.app_bar);
        appBar.setEventListener(this);
        appBar.setCurrentMode(AppBar.Mode.Places);
        appBar.setHeaderText(R.string.confirm_selection);

        burgerMenu = (BurgerMenu) findViewById(R.id.burger_menu);

        messageBox = (MsgBoxController) findViewById(R.id.messageBox);
        // The message box is configured only if the layout contains it.
        if (messageBox != null)
        {
            messageBox.withinPage = MsgBoxController.WithinPage.SAVED_PLACES;
            messageBox.setEventListener(new MsgBoxController.IMessageBoxEventsListener()
            {
                @Override
                public void onActionClicked(Bundle bundle)
                {
                    SavedPlacesActivity.this.handleMessageBoxClick(bundle);
                }
            });
        }

        recentPlacesControl = (RecentPlacesControl) findViewById(R.id.recentSearchesControl);
        recentPlacesControl.setRecentPlaceListener(this);

        savedPlacesControl = (SavedPlacesControl) findViewById(R.id.savedPlacesControl);

        // Confirm selection is a fragment found through the support fragment manager, not a view.
        confirmSelectionControl = (ConfirmSelectionControl) getSupportFragmentManager().findFragmentById(R.id.confirm_selection);
        confirmSelectionControl.setConfirmSelectionListener(this);

        container = (JalterenScrollView) findViewById(R.id.scrollView);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        burgerMenu.setSelectedItem(BurgerMenu.BurgerMenuItemType.SAVED_PLACES);

        // Error banners are brought up to date from the global flags on every resume.
        if (Globals.isNetworkAvailable)
        {
            MessageBoxBroadcasts.dismissNetworkError();
        }
        else
        {
            MessageBoxBroadcasts.sendNetworkError();
        }

        if (Globals.areLocationServicesEnabled)
        {
            messageBox.dismissByType(MessageBoxBroadcasts.ErrMessageType.LocationSevices);
        }
        else
        {
            MessageBoxBroadcasts.sendLocationServicekError();
        }

        recentPlacesControl.load();
        savedPlacesControl.refreshContent();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Pairs with registerBroadcastReceiver in onStart, so the receiver is registered only
        // while the activity is started.
        broadcastManager.unregisterReceiver(messageBox.broadcastReceiver);
    }

    @Override
    protected void onDestroy()
    {
        AnalyticsAssistant.endSession(this);
        super.onDestroy();
    }

    @Override
    public void onAppBarBackClicked()
    {
        // Back first collapses an expanded map. Only a collapsed screen leaves through
        // super.onBackPressed, since this class's onBackPressed is routed here.
        if (currentMode == Mode.EXPANDED)
        {
            setMode(Mode.COLLAPSED);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onAppBarSearchClicked()
    {
        IntentFactory.openLocationPicker(this);
    }

    private void setMode(Mode mode)
    {
        if (currentMode != mode)
        {
            currentMode = mode;
            if (currentMode == Mode.COLLAPSED)
            {
                appBar.setCurrentMode(AppBar.Mode.Places);
            }
            else
            {
                appBar.setCurrentMode(AppBar.Mode.NoMenu);
            }

            // The animation direction follows the new mode; the flag is true when collapsing.
            TranslateAnimation anim = AnimationHelper.createCollapseAnimation((currentMode == Mode.COLLAPSED), container);
            container.startAnimation(anim);
        }
    }

    @Override
    public void onBackPressed()
    {
        onAppBarBackClicked();
    }

    @Override
    public void onBurgerMenuIconClicked(View view)
    {
        burgerMenu.toggle();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        registerBroadcastReceiver();
    }

    private void registerBroadcastReceiver()
    {
        IntentFilter intentFilter = new IntentFilter();
        // The receiver only gets the show-error and hide-error actions.
        intentFilter.addAction("msg_show_error");
        intentFilter.addAction("msg_hide_error");

        broadcastManager.registerReceiver(messageBox.broadcastReceiver, intentFilter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent outputIntent)
    {
        super.onActivityResult(requestCode, resultCode, outputIntent);

        // After the register or upsell flows, success retries saving the place in the fragment,
        // and any other result collapses the view.
        if (requestCode == ActivityRequest.RequestCode.REQUEST_REGISTER.code() ||
                requestCode == ActivityRequest.RequestCode.REQUEST_UPSELL.code())
        {
            if (resultCode == RESULT_OK)
            {
                confirmSelectionControl.savePlace();
            }
            else
            {
                setMode(Mode.COLLAPSED);
            }
        }
        else if (requestCode == ActivityRequest.RequestCode.REQUEST_CHANGE_ROUTE_ON_MAP.code())
        {
            if (resultCode == RESULT_OK)
            {
                // A changed route is saved from the returned intent only on success.
                savedPlacesControl.saveRoute(outputIntent);
            }
        }
    }

    private void handleMessageBoxClick(Bundle bundle)
    {
        // Missing keys default to action 0, location 0 and route -1.
        int action = bundle.getInt("click_action_id", 0);
        int locationID = bundle.getInt("jalteren_location_selected", 0);
        int routeID = bundle.getInt("jalteren_selected_route", -1);

        // The action int is an ordinal of MessageAction; a value outside its range throws
        // ArrayIndexOutOfBoundsException.
        MessageBoxBroadcasts.MessageAction actionEnum = MessageBoxBroadcasts.MessageAction.values()[action];

        switch (actionEnum)
        {
            case NetworkRestore:
                // Network restore and refresh-all both refresh after 300 ms and reset the
                // auto-refresh timer.
                scheduleRefresh(300L);
                resetTimer(true);
                break;
            case RefreshAll:
                scheduleRefresh(300L);
                resetTimer(true);
                break;
            case OpenGPSSettings:
                IntentFactory.sendLocationServicesIntent(this);
                break;
            case SavedPlacesGetFarRoute:
                savedPlacesControl.getFarAwayRoutesFor(locationID);
                break;
            case ShowOffRouteCustomRoute:
                savedPlacesControl.showOffRouteCustomRouteonMap(locationID, routeID);
                break;
            case RefreshPlace:
                savedPlacesControl.getFarAwayRoutesFor(locationID);
                break;
            default:
                break;
        }

        // The box is dismissed after any action, including ones that matched no case.
        messageBox.dismiss();
    }

    @Override
    public void getLatestData()
    {
        // The auto-refresh callback refreshes with no delay.
        scheduleRefresh(0);
    }

    private void scheduleRefresh(long delayMS)
    {
        uiThread.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The active message is removed only if it allows removal on refresh.
                if (messageBox.getActive() != null
                        && messageBox.getActive().canBeRemovedOnRefresh())
                {
                    messageBox.dismiss();
                }

                // Without network, the refresh is replaced by a network error broadcast.
                if (Globals.isNetworkAvailable)
                {
                    savedPlacesControl.refreshContent();
                }
                else
                {
                    MessageBoxBroadcasts.sendNetworkError();
                }
            }
        }, delayMS);
    }

    @Override
    public void onSaveRecentPlace(RecentPlaceResult recentPlace, View arrowView)
    {
        // Clears any carousel error before the map for the chosen place is shown.
        messageBox.dismissByType(MessageBoxBroadcasts.ErrMessageType.PlacesCarousel);

        confirmSelectionControl.showMapOn(recentPlace);
        setMode(Mode.EXPANDED);
    }

    @Override
    public void onDeleteRecentPlace(RecentPlaceResult recentPlace)
    {
    }

    @Override
    public void OnNavigateTo(SearchResult result)
    {
    }

    @Override
    public void OnSave(SearchResult result, LocationEntity locationEntity)
    {
        // After a save, the place is removed from recents, saved places are reloaded and the view
        // collapses.
        recentPlacesControl.deleteResult(result);
        savedPlacesControl.refreshContent();
        setMode(Mode.COLLAPSED);
    }

    /**
     * The two layouts of the screen: EXPANDED while the confirm-selection map is shown, COLLAPSED
     * for the place lists.
     */
    private enum Mode
    {
        EXPANDED,
        COLLAPSED
    }
}
