/*
 * Runs the app's first-start flow in full screen: consent pages in a view pager, and a view
 * flipper whose first child stays until a delayed check after start decides what comes next. With
 * consent already stored, that check moves on. Otherwise it sets up the intro pages. Accepting
 * stores both consent flags, then either opens the next screen at once if the core is ready, or
 * sets pendingStart and requests location permission, leaving onJalterenCoreReady to finish the
 * hand-off. The next screen is the leaderboard intro when the leaderboard manager asks for it,
 * else the main activity.
 */
package com.jalteren.android.app.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.di.AppComponentHolder;
import app.model.EmptyState;
import app.model.Listener;
import app.permission.PermissionHelper;
import app.permission.PermissionResult;
import app.ui.settings.MapPreferences;
import app.util.CancellableRegistry;
import app.leaderboard.LeaderboardManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalteren.android.app.App;
import com.jalteren.android.app.permissions.Rationale;
import com.jalteren.android.app.ui.fragments.LeaderboardFrueFragment;
import com.jalteren.android.app.ui.preferences.widgets.PreferenceSwitch;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.ui.chrometabs.ChromeTabsHelper;
import com.jalteren.sdk.ui.widget.IconPageIndicator;
import com.jalteren.sdk.ui.widget.IconPagerAdapter;

import androidx.fragment.app.FragmentPagerAdapter;

import com.squareup.otto.Subscribe;

import jalteren.android.ui.R;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;

public class FirstRunActivity extends AppCompatActivity {
    /**
     * Two seconds, i.e. 2000 ms, between each onStart and the run of advanceRunnable.
     */
    public static final long DELAY_MS = TimeUnit.SECONDS.toMillis(2);

    @BindView(R.id.viewpager_gdpr)
    public ViewPager gdprPager;

    @BindView(R.id.first_run_layout)
    public RelativeLayout firstRunLayout;

    @BindView(R.id.pager)
    public ViewPager viewPager;

    @BindView(R.id.flipper)
    public ViewFlipper flipper;

    @BindView(R.id.indicator)
    public IconPageIndicator viewPagerIndicator;

    @BindView(R.id.accept)
    public Button accept_btn;

    @BindView(com.zendesk.sdk.R.id.start)
    public Button startBtn;

    @BindView(R.id.terms)
    public TextView terms;

    @Inject
    @Named("local")
    public MapPreferences preferences;

    @Inject
    public dagger.Lazy<LeaderboardManager> leaderboardManagerProvider;

    @Inject
    public CancellableRegistry cancellableRegistry;

    @Inject
    public Listener eventBus;

    public ChromeTabsHelper tabsHelper;
    /**
     * True between onStart and onStop. setupTermsLinks reads it to decide whether its tabs helper
     * must be bound or unbound.
     */
    public boolean started;

    public View decorView;
    /**
     * Flags re-applied whenever the system shows the status bar again; set once in onCreate to the
     * fullscreen flag.
     */
    public int savedUiVisibility;

    /**
     * Set once consent is stored, by onAcceptClicked or advanceRunnable. onJalterenCoreReady opens
     * the next screen only when it is true.
     */
    public boolean pendingStart;
    /**
     * Keeps the subscriber from createPermissionListener so onDestroy can unregister that same
     * object.
     */
    public Object permissionListener;

    public static void start(Context context) {
        final Intent intent = new Intent(context, FirstRunActivity.class);
        // NEW_TASK with CLEAR_TASK starts this activity as the root of a fresh task, dropping
        // every activity already in it, and NO_ANIMATION skips the transition.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    /**
     * Returns a separate subscriber, registered from onCreate until onDestroy, so it does not
     * depend on the activity's own registration, which ends in onStop. A result for request 256
     * that is not fully granted finishes the activity. Any result that arrives while location
     * permission is still missing also finishes it.
     */
    public final Object createPermissionListener() {
        return new Object() {
            @Subscribe
            public void onRequestPermissionsResultEvent(PermissionResult autoUnsubscribeEventBus) {
                // 256 is the request code of the location permission request
                if (autoUnsubscribeEventBus.getRequestCode() == 256) {
                    if (!autoUnsubscribeEventBus.isAllGranted()) {
                        finish();
                    }
                }

                if (!PermissionHelper.hasLocationPermissions(FirstRunActivity.this))
                    finish();
            }
        };
    }

    /**
     * Picks the next screen: the leaderboard intro fragment when the manager says so, else the
     * main activity directly. The intro's dismissal later reaches onLeaderboardFrueFinishedEvent,
     * which opens main. The lazily injected manager is created on the first get().
     */
    public final void openLeaderboardOrMain() {
        if (leaderboardManagerProvider.get().shouldShowFrue()) {
            LeaderboardFrueFragment.show(FirstRunActivity.this);
        } else {
            openMainActivity();
        }
    }

    public final void openMainActivity() {
        MainActivity.launch(FirstRunActivity.this, null);
        // Finishing removes this activity from the task, so Back from main does not return to it.
        finish();
    }

    public void onAcceptClicked() {
        flipper.removeAllViews();
        setResult(RESULT_OK);

        // set terms as accepted and start app on first set up
        preferences.putBooleanPref("preference_terms_accepted", true);
        // set GDPR as accepted and start app on first set up
        preferences.putBooleanPref("preference_gdpr_accepted", true);
        // A core started before consent may have sent its ready event already, so the next screen
        // opens here, as advanceRunnable does.
        if (JalterenCore.isInitialized()) {
            openLeaderboardOrMain();
            return;
        }
        // Without a ready core the hand-off waits: pendingStart lets onJalterenCoreReady open the
        // next screen later.
        pendingStart = true;

        // start permission request
        showPermissionRationale();

        eventBus.post(new EmptyState());
    }

    /**
     * Builds a non-cancelable rationale naming the app in its title and message, with a negative
     * text and a positive button. It passes the rationale, the location permissions and request
     * code 256 to PermissionHelper.requestIfNeeded. The listener from createPermissionListener
     * matches results by that same code.
     */
    public final void showPermissionRationale() {
        final String appName = getString(com.zendesk.sdk.R.string.app_name);
        final String[] mPermissions = PermissionHelper.locationPermissions();
        final Rationale.Builder builder = new Rationale.Builder(this);
        builder.setTitle(getString(R.string.permission_rationale_sdk_title, appName));
        builder.setMessage(getString(R.string.permission_main_rationale_sdk, appName));
        builder.setNegativeText(R.string.permission_negative_sdk_text);
        builder.setCancelable(false);
        builder.setShowPositiveButton(true);
        final Rationale rationale = builder.build();

        PermissionHelper.requestIfNeeded(this, mPermissions, 256, rationale);
    }

    /**
     * Runs from advanceRunnable when consent is not yet stored. It attaches the intro pager, keeps
     * two pages on each side of the current one alive, ties the dot indicator to the pager,
     * reveals the first-run layout and rewires the terms links.
     */
    public final void setupPages() {
        flipper.setBackgroundColor(getResources().getColor(R.color.background));
        viewPager.setAdapter(new FirstRunPagerAdapter());
        viewPager.setOffscreenPageLimit(2);
        viewPagerIndicator.setViewPager(viewPager);
        firstRunLayout.setVisibility(View.VISIBLE);

        setupTermsLinks();
    }

    /**
     * Replaces the tabs helper on each call. The old helper is unbound only while started, since
     * onStop has unbound it otherwise. The new one is bound at once if started; if not, onStart
     * binds it.
     */
    public final void setupTermsLinks() {
        if (tabsHelper != null && started) tabsHelper.unbind();
        tabsHelper = new ChromeTabsHelper(this);

        if (started) tabsHelper.bind();

        // LinkMovementMethod makes the clickable spans in the TextView respond to taps; it is set
        // only if not already present.
        if (!(terms.getMovementMethod() instanceof LinkMovementMethod)) {
            terms.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Each URLSpan in the terms text is swapped for a ClickableSpan over the same range, with
        // the same flags, that opens its URL through ChromeTabsHelper. For example, a link
        // spanning characters 10 to 22 gets a ClickableSpan over 10 to 22, and then the URLSpan is
        // removed. Text without links is set back unchanged.
        final SpannableStringBuilder builder = new SpannableStringBuilder(terms.getText());
        final Object[] spans = builder.getSpans(0, terms.getText().length(), URLSpan.class);
        for (final Object span1 : spans) {
            final URLSpan span = (URLSpan) span1;
            ClickableSpan span2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ChromeTabsHelper.openUrl(FirstRunActivity.this, span.getURL());
                }
            };
            builder.setSpan(span2, builder.getSpanStart(span), builder.getSpanEnd(span), builder.getSpanFlags(span));
            builder.removeSpan(span);
        }
        terms.setText(builder);
    }

    @OnClick(com.zendesk.sdk.R.id.start)
    public void onStartClicked() {
        showNextPage();
    }

    /**
     * Forward step: the next child slides in from the right while the current one leaves to the
     * left; showPreviousPage mirrors these directions.
     */
    public final void showNextPage() {
        flipper.setInAnimation(this, R.anim.slide_in_right);
        flipper.setOutAnimation(this, R.anim.slide_out_left);
        flipper.showNext();
    }

    public final void showPreviousPage() {
        flipper.setInAnimation(this, R.anim.slide_in_left);
        flipper.setOutAnimation(this, R.anim.slide_out_right);
        flipper.showPrevious();
    }

    @Override
    public void onBackPressed() {
        // Back steps backward through the flipper only from child 2 onward. At child 0 or 1 it
        // falls through to the default Back handling.
        if (flipper.getDisplayedChild() > 1) {
            showPreviousPage();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        decorView = getWindow().getDecorView();
        savedUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(savedUiVisibility);

        // Whenever the system clears the fullscreen flag, the saved flags are set again so the
        // status bar hides. The decor view's click listener is cleared on every change.
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
            // hide the status bar again once it has been shown
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                decorView.setSystemUiVisibility(savedUiVisibility);
            }
            decorView.setOnClickListener(null);
        });
        setContentView(R.layout.activity_first_run);


        // Injected fields such as eventBus are used later in this method, so injection comes
        // before them.
        AppComponentHolder.INSTANCE.main().inject(this);
        ButterKnife.bind(this);

        // Forces the non-night theme for this activity, whatever the app-wide night mode is.
        getDelegate().setLocalNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // A restart with a ready core skips all setup below, including the registration of the
        // permission listener.
        if (getIntent().getBooleanExtra("extra_is_restart", false)) {
            // skip First run if app was restarted and JalterenCore is ready
            if (JalterenCore.isInitialized()) {
                openLeaderboardOrMain();
                return;
            }
        }

        // The initial jump to child 0 is made without animation.
        flipper.setInAnimation(null);
        flipper.setOutAnimation(null);
        flipper.setDisplayedChild(0);
        final GdprPagerAdapter gdprPagerAdapter = new GdprPagerAdapter(getSupportFragmentManager());
        gdprPager.setAdapter(gdprPagerAdapter);

        // On page 0 the button moves to page 1; on page 1 it accepts. onPageScrolled and
        // onPageSelected both swap the listener by position so the button matches the page in
        // view. onPageSelected also switches the label between next and accept.
        final View.OnClickListener nextListener = view -> gdprPager.setCurrentItem(1, true);

        final View.OnClickListener acceptListener = view -> onAcceptClicked();

        gdprPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (position == 0)
                    accept_btn.setOnClickListener(nextListener);
                if (position == 1)
                    accept_btn.setOnClickListener(acceptListener);
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    FirstRunActivity.this.accept_btn.setText(R.string.next);
                    accept_btn.setOnClickListener(nextListener);
                }
                if (position == 1) {
                    accept_btn.setText(R.string.terms_accept);
                    accept_btn.setOnClickListener(acceptListener);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Registered here and unregistered in onDestroy, so permission results are handled even
        // while the activity is stopped.
        permissionListener = createPermissionListener();
        eventBus.register(permissionListener);
    }

    /**
     * Two fixed consent pages; any page index other than 1 yields the page-0 fragment.
     */
    public class GdprPagerAdapter extends FragmentPagerAdapter {
        public GdprPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /* Returns the fragment to display for a particular page.*/
        @Override
        public Fragment getItem(int page) {
            // Returns an instance of GdprPageFragment for the specified page
            if (page == 1)
                return GdprPageFragment.newInstance(1);
            else
                return GdprPageFragment.newInstance(0);
        }

        @Override
        public int getCount() {
            // Returns the number of available pages
            return 2;
        }
    }

    @Override
    public void onDestroy() {
        // Null when onCreate returned early after a restart and never registered the listener.
        if (permissionListener != null) {
            eventBus.unregister(permissionListener);
            permissionListener = null;
        }
        cancellableRegistry.cancelAll();
        // Removes any advance check still queued by onStart, so it cannot run after destruction.
        flipper.removeCallbacks(advanceRunnable);
        super.onDestroy();
    }

    /**
     * Delivered only while the activity is registered on the bus, between onStart and onStop.
     */
    @Subscribe
    public void onJalterenCoreReady(App.JalterenCoreReadyEvent event) {
        // Acts only once consent is stored, since that is when pendingStart is set.
        if (!pendingStart) {
            return;
        }

        openLeaderboardOrMain();
    }

    /**
     * Runs only while the flipper still shows child 0. With both consent flags stored, it opens
     * the next screen if the core is ready, or else asks for location permission if it is missing.
     * Without the flags it shows the pages. pendingStart is set only when both consent flags are
     * stored.
     */
    public final Runnable advanceRunnable = new Runnable() {
        @Override
        public void run() {
            if (flipper != null && flipper.getDisplayedChild() == 0) {

                if (preferences.getBoolean("preference_terms_accepted", false) &&
                        preferences.getBoolean("preference_gdpr_accepted", false)) {
                    if (JalterenCore.isInitialized()) {
                        openLeaderboardOrMain();
                    } else {
                        if (!PermissionHelper.hasLocationPermissions(FirstRunActivity.this))
                            showPermissionRationale();
                    }
                    // Set after either branch, so a ready event can still finish the hand-off when
                    // the core was not yet initialized.
                    pendingStart = true;
                } else
                    setupPages();
            }
        }
    };

    /**
     * Dismissing the leaderboard intro ends the flow by opening main and finishing this activity.
     */
    @Subscribe
    public void onLeaderboardFrueFinishedEvent(LeaderboardFrueFragment.DismissedEvent e) {
        openMainActivity();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Set before any helper is created, so when setupTermsLinks runs later from
        // advanceRunnable it binds its new helper itself.
        started = true;
        eventBus.register(this);
        if (tabsHelper != null) {
            tabsHelper.bind();
        }

        // Posted on every start; only onDestroy removes a pending run.
        flipper.postDelayed(advanceRunnable, DELAY_MS);
    }

    @Override
    public void onStop() {
        if (tabsHelper != null) tabsHelper.unbind();
        eventBus.unregister(this);
        started = false;
        super.onStop();
    }

    // This page fragment shows the user consent information.
    public static class GdprPageFragment extends Fragment {

        //current page number
        public int curPage;

        /**
         * True when the night bits of the current configuration say night mode. It selects the
         * night variants of the consent HTML.
         */
        public final boolean isNightMode() {
            return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                    == Configuration.UI_MODE_NIGHT_YES;
        }

        /**
         * The page index travels in the arguments bundle, so it survives fragment re-creation.
         * onCreate reads it back, and curPage stays 0 when there are no arguments.
         */
        public static GdprPageFragment newInstance(int page) {
            // Instantiates a new GdprPageFragment for specified page
            final GdprPageFragment pageFragment = new GdprPageFragment();
            final Bundle args = new Bundle();
            args.putInt("curPage", page);
            pageFragment.setArguments(args);
            return pageFragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (getArguments() != null) {
                curPage = getArguments().getInt("curPage");
            }
        }

        @Override
        public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
            // Page 0 shows the first consent text with the collection switch visible. Any other
            // page shows the second text with the switch invisible, which still keeps its space in
            // the layout. The HTML goes to loadData Base64-encoded with the "base64" encoding, so
            // characters such as '#' or '%' in it are not read as URL syntax.
            final android.view.View view = inflater.inflate(R.layout.fragment_gdprconsent_text, container, false);
            final WebView webView = (WebView) view.findViewById(R.id.webview_gdpr);
            final PreferenceSwitch spotsCollectionPreference = (PreferenceSwitch) view.findViewById(R.id.switch_spots_collecting_preference);

            final String textPage1, textPage2;
            if (isNightMode()) {
                textPage1 = getString(R.string.gdpr_consent_page1_night);
                textPage2 = getString(R.string.gdpr_consent_page2_night);
            } else {
                textPage1 = getString(R.string.gdpr_consent_page1);
                textPage2 = getString(R.string.gdpr_consent_page2);
            }

            // If selected page is the first one
            if (curPage == 0) {
                //load first part of GDPR content
                webView.loadData(Base64.encodeToString(textPage1.getBytes(), Base64.NO_PADDING), "text/html", "base64");
                spotsCollectionPreference.setVisibility(View.VISIBLE);
            } else {
                //load second part of GDPR content
                webView.loadData(Base64.encodeToString(textPage2.getBytes(), Base64.NO_PADDING), "text/html", "base64");
                spotsCollectionPreference.setVisibility(View.INVISIBLE);
            }

            return view;
        }
    }


    /**
     * Builds the intro pages from three parallel resource arrays. The page count comes from the
     * text array, so headers and backgrounds need at least as many entries, or instantiateItem
     * indexes past their end.
     */
    public class FirstRunPagerAdapter extends PagerAdapter implements IconPagerAdapter {
        public LayoutInflater inflater;
        public String[] headers;
        public String[] texts;
        public TypedArray backgrounds;

        public FirstRunPagerAdapter() {
            this.inflater = LayoutInflater.from(FirstRunActivity.this);
            this.headers = FirstRunActivity.this.getResources().getStringArray(R.array.first_run_headers);
            this.texts = FirstRunActivity.this.getResources().getStringArray(R.array.first_run_text);
            this.backgrounds = FirstRunActivity.this.getResources().obtainTypedArray(R.array.first_run_backgrounds);
        }

        @Override
        public int getCount() {
            return this.texts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key is the inflated view itself, so the match is by identity.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        /**
         * Each page inflates a new item view and binds a holder to it, kept as the view's tag. For
         * position 2, for example, it uses the third background, header and text.
         */
        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            View view = this.inflater.inflate(R.layout.view_first_run_item, collection, false);
            FirstRunViewHolder holder = new FirstRunViewHolder(view);
            view.setTag(holder);
            holder.background.setImageDrawable(this.backgrounds.getDrawable(position));
            holder.header.setText(this.headers[position]);
            holder.content.setText(this.texts[position]);
            collection.addView(view);
            return view;
        }

        @Override
        public int getIconResId(int index) {
            // Every page shows the same small dot in the indicator.
            return R.drawable.small_dot_page_indicator;
        }
    }

    public static class FirstRunViewHolder {
        @BindView(R.id.background)
        public ImageView background;

        @BindView(R.id.header)
        public TextView header;

        @BindView(R.id.content)
        public TextView content;

        /**
         * Binding in the constructor means the three views are set by the time instantiateItem
         * fills them.
         */
        public FirstRunViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
