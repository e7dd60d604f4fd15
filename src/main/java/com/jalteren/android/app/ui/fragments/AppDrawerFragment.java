/*
 * Fills the navigation drawer panel: it shows the account name, opens the sign-in or
 * account-details dialog, and offers feedback-email and rate-us actions. The host activity calls
 * setupDrawer once the fragment is attached. That call wires an ActionBarDrawerToggle to the
 * DrawerLayout and reapplies the stored lock state. The toggle's open and close callbacks
 * invalidate the options menu, run any pendingDrawerAction after a close, and notify an activity
 * that implements DrawerStateListener. The account label is refreshed when the core SDK is ready
 * and on sign-in or sign-out bus events. The lock state and the cached sign-in name are kept
 * across recreation in the saved-instance Bundle.
 */
package com.jalteren.android.app.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jalteren.android.app.App;
import com.jalteren.android.app.account.screens.AccountDetailsScreen;
import com.jalteren.android.app.account.screens.AccountSignInScreen;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.UserManager;
import com.jalteren.sdk.authentication.Account;
import com.jalteren.sdk.ui.DebouncedClickDecorator;
import com.jalteren.sdk.ui.util.CompatUtils;

import androidx.appcompat.app.ActionBarDrawerToggle;

import app.account.AccountSignInEvent;
import app.account.SignOutEvent;
import app.account.ui.AbstractAccountDialog;
import app.di.AppComponentHolder;
import app.model.Listener;
import app.util.FacebookLoginManager;
import app.util.FeedbackHelper;

import com.squareup.otto.Subscribe;

import dagger.Lazy;

import jalteren.android.ui.R;

import javax.inject.Inject;

/**
 * Drawer fragment displaying configuration UI elements.
 */
public final class AppDrawerFragment extends Fragment {

    /**
     * Callbacks reach the host activity only when it implements this interface; both receive the
     * DrawerLayout that was passed to setupDrawer.
     */
    public interface DrawerStateListener {
        void onDrawerClosed(DrawerLayout drawerLayout);
        void onSettingsDrawerOpened(DrawerLayout drawerLayout);
    }

    public static final String TAG = AppDrawerFragment.class.getSimpleName();
    /**
     * Both keys carry TAG as a prefix so they stay distinct from other entries in the same
     * saved-state Bundle.
     */
    public static final String ACCOUNT_DISPLAY_NAME_KEY = TAG + ":account_display_name";
    public static final String DRAWER_STATE_KEY = TAG + ":drawer_state";

    /**
     * Assigned by the binding in onCreateView and set to null on unbind; its click opens account
     * details or sign-in, depending on the sign-in state at click time.
     */
    @BindView(R.id.account_name)
    public View accountNameView;

    @Inject
    public Listener eventBus;
    
    /**
     * Lazy, so UserManager is resolved at the first get() call, which happens in
     * refreshAccountName or in a click.
     */
    @Inject
    public Lazy<UserManager> userManagerProvider;

    @Inject
    public Lazy<FeedbackHelper> ratingPromptProvider;

    @Inject
    public Lazy<FacebookLoginManager> loginStateProvider;

    /**
     * The drawer panel, looked up in the activity by the id given to setupDrawer; closeDrawer and
     * isDrawerOpen act on it.
     */
    public View drawerContentView;

    /**
     * Null until setupDrawer runs. isDrawerOpen allows for that, but updateDrawerLockMode and
     * unlockDrawer dereference it directly.
     */
    public DrawerLayout drawerLayout;

    public ActionBarDrawerToggle drawerToggle;

    public Unbinder unbinder;

    /**
     * Cached label text; null or empty means unknown and makes refreshAccountName query
     * UserManager. A sign-in event sets it, a sign-out event clears it, and it is saved with the
     * instance state.
     */
    public String accountSignInName;

    /**
     * Records the last lock mode applied, so setupDrawer can reapply it after recreation;
     * LOCKED_BACK_ENABLED also means the toolbar shows a back arrow.
     */
    public enum DrawerLockState {
        LOCKED_BACK_ENABLED,
        LOCKED_BACK_DISABLED,
        UNLOCKED
    }

    /**
     * Posted to the drawer's message queue once, after the drawer finishes closing, and then
     * cleared.
     */
    public Runnable pendingDrawerAction;

    public DrawerLockState drawerLockState = DrawerLockState.UNLOCKED;
    
    public AppDrawerFragment() {
        // Required empty public constructor
    }

    /**
     * Does nothing when the drawer is already closed or when setupDrawer has not run yet, because
     * isDrawerOpen is false while drawerLayout is null.
     */
    public void closeDrawer() {
        if (isDrawerOpen()) {
            drawerLayout.closeDrawer(drawerContentView);
        }
    }

    public final boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerContentView);
    }

    /**
     * Chooses the label in this order: the cached name, then UserManager's sign-in name, then a
     * "logged in using Facebook" string if FacebookLoginManager reports a login, otherwise a
     * sign-up prompt. If no name was found but the user is signed in, it also fetches the user
     * information asynchronously and updates the same TextView.
     */
    public final void refreshAccountName() {
        if (TextUtils.isEmpty(accountSignInName)) {
            accountSignInName = userManagerProvider.get().getSignInName();
        }

        // Needs a non-null getView(), so it may only run after onViewCreated; both callers that
        // run early go through onJalterenCoreReady.
        TextView accountNameText = (TextView)getView().findViewById(R.id.account_name);
        accountNameText.setText(
            !TextUtils.isEmpty(accountSignInName)
                ? accountSignInName
                : (loginStateProvider.get().isLoggedIn()
                ? getString(R.string.com_facebook_loginview_logged_in_using_facebook)
                : getString(R.string.account_sign_up)));

        if (TextUtils.isEmpty(accountSignInName)) {
            if(userManagerProvider.get().isSignedIn()) {

                userManagerProvider.get()
                        .getUserInformation(new UserManager.UserGetOptions(), new UserManager.UserGetListener() {
                    @Override
                    public void onResult(Account result) {
                        // The async result can arrive after the fragment is detached, when
                        // getString and the old TextView would no longer be usable.
                        if(!isAdded()) {
                            return;
                        }

                        accountSignInName = result.getSignInName();
                        // If the fetched name is empty and there is no Facebook login, the text
                        // already set above stays in place.
                        if (!TextUtils.isEmpty(accountSignInName)) {
                            accountNameText.setText(accountSignInName);
                        } else if (loginStateProvider.get().isLoggedIn()) {
                            accountNameText.setText(getString(R.string.com_facebook_loginview_logged_in_using_facebook));
                        }
                    }

                    @Override
                    public void onError(com.jalteren.sdk.Error error) {

                    }
                });
            }
        }
    }

    /**
     * Freezes the drawer in its current open or closed position and hides the hamburger indicator.
     * With enableBack, the toolbar shows a back arrow instead; tapping it unlocks the drawer, pops
     * the fragment back stack and restores the indicator. The recorded state lets setupDrawer
     * restore the same mode.
     */
    public final void updateDrawerLockMode(boolean enableBack) {
        if (isDrawerOpen()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        // The toggle uses the toolbar navigation listener and the home-as-up icon only while its
        // drawer indicator is disabled.
        drawerToggle.setDrawerIndicatorEnabled(false);

        if (enableBack) {
            drawerToggle.setHomeAsUpIndicator(CompatUtils.getDrawable(getContext(), R.drawable.ic_navigate_back));
            drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    unlockDrawer();
                    getFragmentManager().popBackStack();
                    // Removing the listener after one use hands later navigation taps back to the
                    // drawer toggle.
                    drawerToggle.setToolbarNavigationClickListener(null);
                    drawerToggle.setDrawerIndicatorEnabled(true);                }
            });

            drawerLockState = DrawerLockState.LOCKED_BACK_ENABLED;
        } else {
            drawerLockState = DrawerLockState.LOCKED_BACK_DISABLED;
        }
    }

    /**
     * Passes the cached name to the dialog, which can be null if the lookup has not finished.
     */
    public final void showAccountDetails() {
        Bundle args = new Bundle();
        args.putString(AbstractAccountDialog.SIGN_IN_NAME_KEY, accountSignInName);
        AbstractAccountDialog.showDialogWithArgs(getActivity(), AccountDetailsScreen.class, args);
        closeDrawer();
    }

    public final void showSignIn() {
        AbstractAccountDialog.showDialog(getActivity(), AccountSignInScreen.class);
        closeDrawer();
    }

    public final void onJalterenCoreReady() {
        refreshAccountName();
    }

    /**
     * Needs the fragment attached, because it uses getActivity(). drawerLayoutId is the id of the
     * drawer panel inside the activity's layout.
     */
    public final void setupDrawer(int drawerLayoutId, final DrawerLayout drawerLayout, Toolbar toolbar) {
        drawerContentView = getActivity().findViewById(drawerLayoutId);
        this.drawerLayout = drawerLayout;

        drawerLayout.setDrawerShadow(R.drawable.bg_drawer_shadow, GravityCompat.START);

        drawerToggle = new ActionBarDrawerToggle(
                getActivity(),
                this.drawerLayout,
                toolbar,
                R.string.drawer_open_content_description,
                R.string.drawer_close_content_description) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                // Drawer callbacks can fire after the fragment is detached, when getActivity()
                // would be null.
                if (!isAdded()) {
                    return;
                }

                Activity activity = getActivity();
                activity.invalidateOptionsMenu();

                if (activity instanceof DrawerStateListener) {
                    ((DrawerStateListener)activity).onSettingsDrawerOpened(drawerLayout);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) {
                    return;
                }

                Activity activity = getActivity();
                activity.invalidateOptionsMenu();

                // Posting the action defers it past the current close callback. Clearing the field
                // makes it run only once.
                if (pendingDrawerAction != null) {
                    drawerLayout.post(pendingDrawerAction);
                    pendingDrawerAction = null;
                }

                if (activity instanceof DrawerStateListener) {
                    ((DrawerStateListener)activity).onDrawerClosed(drawerLayout);
                }
            }
        };

        // Sync the toggle state on the drawer's message queue.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        // Installs the toggle as the drawer's listener, replacing any listener set earlier.
        this.drawerLayout.setDrawerListener(drawerToggle);

        // Reapplies the state, possibly restored from the Bundle. This must come after
        // drawerToggle is created, because both branches use it. For example, LOCKED_BACK_ENABLED
        // reinstalls the back arrow and its click handler.
        switch (drawerLockState) {
            case LOCKED_BACK_ENABLED:
                updateDrawerLockMode(true);
                break;
            case LOCKED_BACK_DISABLED:
                updateDrawerLockMode(false);
                break;
            case UNLOCKED:
                unlockDrawer();
            default:
                break;
        }
    }

    /**
     * Reverses updateDrawerLockMode: swiping works again and the hamburger indicator comes back.
     */
    public final void unlockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerLockState = DrawerLockState.UNLOCKED;
    }

    @Subscribe
    public void onAccountSignInEvent(AccountSignInEvent event) {
        // Storing the event's name first lets refreshAccountName skip the UserManager lookup when
        // the name is non-empty.
        accountSignInName = event.getSignInName();
        refreshAccountName();
    }

    @Subscribe
    public void onAccountSignOutEvent(SignOutEvent event) {
        // Clearing the cache makes refreshAccountName query again and fall back to the login or
        // sign-up text.
        accountSignInName = null;
        refreshAccountName();
    }
    
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, onOptionsItemSelected would not receive the home button clicks that the
        // drawer toggle handles.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Assumes setupDrawer has already created drawerToggle.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection has to happen before the click listener and eventBus.register below use the
        // injected fields.
        AppComponentHolder.INSTANCE.main().inject(this);

        View view = inflater.inflate(R.layout.fragment_app_drawer, container, false);
        unbinder = ButterKnife.bind(this, view);
        
        // Only the fields are restored here; setupDrawer is what applies the restored lock state
        // to the drawer.
        if (savedInstanceState != null) {
            accountSignInName = savedInstanceState.getString(ACCOUNT_DISPLAY_NAME_KEY);
            drawerLockState = (DrawerLockState)savedInstanceState.getSerializable(DRAWER_STATE_KEY);
        }

        accountNameView.setOnClickListener(new DebouncedClickDecorator(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userManagerProvider.get().isSignedIn()) {
                    showAccountDetails();
                } else {
                    showSignIn();
                }
            }
        }));

        // Registered here and unregistered in onDestroyView, so bus events arrive only while the
        // view exists, which refreshAccountName relies on.
        eventBus.register(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        // The bus is unregistered before unbinding, so no event handler runs against bindings that
        // have been cleared.
        eventBus.unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * Opens an email composer through a mailto intent. The subject is the app name, then the
     * version name if known, then "for android". The body adds the version name and code, the
     * device model and the Android release. For example, version name 1.0 and code 5 give the
     * subject "<app name> 1.0 for android". If the package lookup fails, the version parts are
     * left out and a toast is shown.
     */
    @OnClick(R.id.preference_feedback)
    public void onFeedbackClick() {
        Toast.makeText(getContext(), R.string.send_feedback_warning, Toast.LENGTH_LONG).show();
        PackageInfo mPInfo = null;
        try {
            mPInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), getString(R.string.pinfo_not_found), Toast.LENGTH_LONG).show();
        }

        String deviceInfo = getString(com.zendesk.sdk.R.string.app_name) +
                (mPInfo != null ? " " + mPInfo.versionName : "") +
                " for android";

        // ACTION_SENDTO with a mailto Uri limits the chooser to apps that handle email.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@mail.example", null));
        intent.putExtra(Intent.EXTRA_SUBJECT, deviceInfo);
        deviceInfo = "\n________\n" + getString(R.string.type_in_your_message_above) + "\n\n" +
                getString(com.zendesk.sdk.R.string.app_name) +
                (mPInfo != null ? " " +
                        mPInfo.versionName + " " +
                        mPInfo.versionCode : "") +
                " (" + Build.MODEL + " Android " + Build.VERSION.RELEASE + ")";
        intent.putExtra(Intent.EXTRA_TEXT, deviceInfo);
        getActivity().startActivity(intent);
        closeDrawer();
    }

    @Subscribe
    public void onJalterenCoreInitializedEvent(App.JalterenCoreInitializedEvent evt) {
        // Covers the case where the core was not yet initialized when onViewCreated ran.
        onJalterenCoreReady();
    }
    
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // If the drawer toggle can handle it, do so. Otherwise, pass to parent.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Shows the rating dialog, then closes the drawer.
     */
    @OnClick(R.id.preference_rate_us)
    public void onRateUsClick() {
        ratingPromptProvider.get()
                .showRatingDialog(getActivity());
        closeDrawer();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The two values written here are read back in onCreateView.
        super.onSaveInstanceState(outState);
        outState.putSerializable(DRAWER_STATE_KEY, drawerLockState);
        outState.putString(ACCOUNT_DISPLAY_NAME_KEY, accountSignInName);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If the core is already up, refresh now. Otherwise onJalterenCoreInitializedEvent does it
        // later.
        if (JalterenCore.isInitialized()) {
            onJalterenCoreReady();
        }
    }
}
