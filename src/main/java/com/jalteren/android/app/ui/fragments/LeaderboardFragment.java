/*
 * Shows the leaderboard as a dialog. It loads ranking data through the injected LeaderboardManager
 * and the area driver count through UserCountFetcher, whose result arrives on the event bus. The
 * UI state and the cached driver count are written into the fragment arguments, so they survive
 * recreation, while a LeaderboardAnalyticsEvent is kept in the saved state and tracked when the
 * view is destroyed. Each fetch cancels earlier requests in the CancellableRegistry, and so does
 * onDestroyView, so only the latest load delivers data.
 */
package com.jalteren.android.app.ui.fragments;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.ExtSwipeRefreshLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalteren.android.app.analytics.events.LeaderboardAnalyticsEvent;
import com.jalteren.android.app.ui.view.LeaderboardList;
import com.jalteren.android.app.ui.view.LeaderboardProfileDetails;
import com.jalteren.android.app.ui.widget.VisibilityAwareLinearLayout;
import com.jalteren.sdk.tools.leaderboard.CommunityProfile;
import com.jalteren.sdk.tools.leaderboard.LeaderboardData;
import com.jalteren.sdk.tools.leaderboard.LeaderboardService;
import com.jalteren.sdk.ui.location.LocationSource;
import com.jalteren.sdk.utils.CollectionUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import app.di.AppComponentHolder;
import app.model.Size;
import app.usercount.UserCountFetcher;
import app.usercount.UserCountResult;
import app.leaderboard.LeaderboardManager;
import app.leaderboard.ProfileUpdateEvent;
import app.util.CancellableRegistry;
import app.analytics.AnalyticsScreen;
import app.analytics.CompositeAnalyticsTracker;
import com.squareup.otto.Subscribe;

import jalteren.android.ui.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class LeaderboardFragment extends AppDialogFragment {
    /**
     * Tag under which show looks up, and replaces, an already shown leaderboard dialog.
     */
    public static final String TAG = LeaderboardFragment.class.getCanonicalName();
    private static final String ANALYTICS_STATE = "state_analytics_event";

    private static final String UI_STATE_KEY = ":ui_state";
    private static final String USERS_COUNT_KEY = ":user_count";

    /**
     * UI states persisted under UI_STATE_KEY; setUiState treats any other value like
     * UI_STATE_READY.
     */
    private static final int UI_STATE_LOADING = 1;
    private static final int UI_STATE_ERROR = 2;
    private static final int UI_STATE_READY = 3;
    /**
     * The two limits add up to eight rows in the global list.
     */
    private static final int TOP_LIMIT = 3;
    private static final int SURROUNDED_LIMIT = 5;

    @Inject
    public LeaderboardManager leaderboardService;
    @Inject
    public UserCountFetcher userCountFetcher;
    @Inject
    public CancellableRegistry cancellableRegistry;

    public LeaderboardAnalyticsEvent analyticsEvent;

    @BindView(R.id.leaderboard_swipe_refresh)
    public ExtSwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.leaderboard_container_scroller)
    public ScrollView dataScroller;
    @BindView(R.id.leaderboard_container)
    public VisibilityAwareLinearLayout dataContainer;
    @BindView(R.id.leaderboard_profile_details)
    public LeaderboardProfileDetails profileDetails;
    @BindView(R.id.leaderboard_drivers_count)
    public TextView driversCount;
    @BindView(R.id.leaderboard_global_list)
    public LeaderboardList globalList;
    @BindView(R.id.leaderboard_status_container)
    public LinearLayout statusContainer;
    @BindView(R.id.leaderboard_status_progress)
    public CircularProgressBar statusProgress;
    @BindView(R.id.leaderboard_status_text)
    public TextView statusText;

    public static void show(FragmentActivity activity) {
        // The empty bundle guarantees that getArguments is non-null, because the class uses it as
        // its state store.
        Bundle args = new Bundle();

        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment oldFragment = fm.findFragmentByTag(TAG);
        // Any earlier instance is dismissed before the new one is shown.
        if (oldFragment != null && oldFragment instanceof DialogFragment) {
            ((DialogFragment) oldFragment).dismiss();
        }

        FragmentTransaction transaction = fm.beginTransaction();

        LeaderboardFragment fragment = (LeaderboardFragment) Fragment.instantiate(activity, LeaderboardFragment.class.getName(), args);
        fragment.show(transaction, TAG);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-enabled here because onSaveInstanceState disables the event.
        analyticsEvent.setEnabled(true);

        fetchLeaderboard();

        CompositeAnalyticsTracker.getInstance().trackScreen(AnalyticsScreen.LEADERBOARD);
    }

    @Override
    public void onDestroyView() {
        // Pending loads are cancelled, so their callbacks do not touch views that are about to be
        // unbound.
        cancellableRegistry.cancelAll();

        // The event is tracked once for each destroyed view, with the enabled flag it has at this
        // point.
        CompositeAnalyticsTracker.getInstance().track(analyticsEvent);

        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The event is stored disabled. It is switched on again when a view is created from this
        // state or when the dialog resumes.
        analyticsEvent.setEnabled(false);
        outState.putParcelable(ANALYTICS_STATE, analyticsEvent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Injected fields stay null until this runs, so the fetches in onResume depend on
        // onViewCreated running first.
        AppComponentHolder.INSTANCE.main().inject(this);

        profileDetails.setOnLinkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LeaderboardOnlineResourceFragment.showResource(getActivity(),
                        R.string.leaderboard_stats_title,
                        R.string.leaderboard_stats_url);
            }
        });

        dataContainer.addVisibilityListener(new VisibilityAwareLinearLayout.OnVisibilityChangedListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                // The status area is shown exactly when the data container is invisible or gone,
                // so setUiState only has to toggle the data container.
                statusContainer.setVisibility(visibility == View.GONE || visibility == View.INVISIBLE
                        ? View.VISIBLE
                        : View.GONE);
            }
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.accent);
        swipeRefreshLayout.setOnRefreshListener(new ExtSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(LeaderboardFragment.this);
            }
        });
        swipeRefreshLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Pull-to-refresh is enabled only while the scroller is at the top, so a pull
                // inside scrolled content scrolls instead of refreshing.
                swipeRefreshLayout.setEnabled(dataScroller.getScrollY() <= 0);
            }
        });

        // Restores the last persisted state, defaulting to loading on a fresh dialog.
        setUiState(getArguments().getInt(UI_STATE_KEY, UI_STATE_LOADING));

        if (toolbar != null) {
            toolbar.setTitle(R.string.preference_leaderboard);
            toolbar.setNavigationIcon(2131230964);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        if (savedInstanceState != null) {
            // Restored events come back disabled, and the event is re-enabled at the end of this
            // method.
            analyticsEvent = savedInstanceState.getParcelable(ANALYTICS_STATE);
        }
        if (analyticsEvent == null) {
            analyticsEvent = new LeaderboardAnalyticsEvent();
        }
        analyticsEvent.setEnabled(true);
    }


    public static void refresh(LeaderboardFragment leaderboardFragment) {
        leaderboardFragment.fetchLeaderboard();
    }

    public static void setData(LeaderboardFragment leaderboardFragment, LeaderboardData data) {
        leaderboardFragment.displayData(data);
    }

    public final void displayData(final LeaderboardData data) {
        // Results can arrive after the dialog is no longer active.
        if (isFragmentInactive()) {
            return;
        }

        // A null result comes from the load error callback and switches to the error state.
        if (data == null) {
            setUiState(UI_STATE_ERROR);
            return;
        }
        profileDetails.setOnProfileClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommunityProfileFragment.showDialog(getActivity(), data.getMe());
            }
        });
        profileDetails.bindData(data);
        profileDetails.setVisibility(View.VISIBLE);

        setUiState(UI_STATE_READY);

        CommunityProfile me = data.getMe();
        List<CommunityProfile> sublist = null;
        // With no own profile the sublist stays null and the list is given null.
        if (me != null) {
            // Ranks 1 to 8 get up to the first eight top entries.
            // Otherwise, for example at rank 12, the list is the top 3 followed by up to 5 entries
            // around the user.
            if (me.getRank() <= (TOP_LIMIT + SURROUNDED_LIMIT)) {
                // Math.min bounds the view of the top list; with five top entries at rank 3, for
                // example, all five are shown.
                sublist = data.getTop().subList(0, Math.min(data.getTop().size(), TOP_LIMIT + SURROUNDED_LIMIT));
            } else {
                sublist = new ArrayList<>(TOP_LIMIT + SURROUNDED_LIMIT);
                sublist.addAll(CollectionUtils.take(data.getTop(), TOP_LIMIT));
                sublist.addAll(CollectionUtils.take(data.getSurroundedBy(), SURROUNDED_LIMIT));
            }
        }
        globalList.setProfiles(sublist);
    }

    public final void fetchLeaderboard() {
        if (isFragmentInactive()) {
            return;
        }

        // Only an error state is switched back to loading; a ready view keeps its data on screen
        // while reloading.
        if (getArguments().getInt(UI_STATE_KEY) == UI_STATE_ERROR) {
            setUiState(UI_STATE_LOADING);
        }
        // Cancels any earlier load first, so a stale response cannot overwrite a newer one.
        cancellableRegistry.cancelAll();

        cancellableRegistry.add(leaderboardService.loadLeaderboard(new LeaderboardService.ILeaderboardLoadedListener() {
            @Override
            public void onResult(LeaderboardData data) {
                LeaderboardFragment.setData(LeaderboardFragment.this, data);
            }

            @Override
            public void onError(com.jalteren.sdk.Error error) {
                // Errors go through the same path as results, with null meaning failure.
                LeaderboardFragment.setData(LeaderboardFragment.this, null);
            }
        }));

        // -1 means no cached count. A UserCountResult received by onUsersAroundMeEvent stores the
        // count here, so later fetches skip the request.
        int cachedCount = getArguments().getInt(USERS_COUNT_KEY, -1);
        if (cachedCount >= 0) {
            showDriverCount(cachedCount);
        } else {
            userCountFetcher.requestUserCount(LocationSource.getLastLocation(true));
        }
    }

    @OnClick(R.id.leaderboard_points_legend)
    public void onPointFaqClick() {
        // Records in the analytics event that the rules were opened.
        analyticsEvent.setRulesOpen(true);

        LeaderboardOnlineResourceFragment.showResource(getActivity(), R.string.leaderboard_rules_title, R.string.leaderboard_rules_url);
    }

    @OnClick(R.id.leaderboard_report_incident)
    public void onReportIncidentClick() {
        View rootView = getView();
        if (rootView == null) {
            return;
        }

        View v = rootView.findViewById(R.id.leaderboard_report_incident);
        if (v == null) {
            return;
        }

        // Receives the button's top-left corner in window coordinates.
        int[] viewAbsPos = {-1, -1};
        v.getLocationInWindow(viewAbsPos);

        Rect rect = new Rect();
        v.getWindowVisibleDisplayFrame(rect);

        // Centre of the button relative to the visible display frame; a button at window x 100
        // with width 40 and frame left 0 gives x 120.
        int x = viewAbsPos[0] - rect.left + v.getWidth() / 2;
        int y = viewAbsPos[1] - rect.top + v.getHeight() / 2;

        // The position is read before dismissing, while the view is still attached.
        dismiss();

        eventBus.post(new Size(x, y));
    }

    @Subscribe
    public void onUsersAroundMeEvent(UserCountResult result) {
        if (isFragmentInactive()) {
            return;
        }

        getArguments().putInt(USERS_COUNT_KEY, result.getCount());
        showDriverCount(result.getCount());
    }

    @Subscribe
    public void onProfileSaved(ProfileUpdateEvent event) {
        // Only profile updates flagged local trigger a reload.
        if (!event.local) {
            return;
        }

        fetchLeaderboard();
    }

    public final void showDriverCount(int count) {
        // Uses locale grouping, so 12345 shows as 12,345 in an English locale.
        String text = NumberFormat.getNumberInstance(Locale.getDefault()).format(count);
        driversCount.setText(getContext().getString(R.string.leaderboard_drivers_in_area, text));
    }

    public final void setUiState(int state) {
        switch (state) {
            // Ready and unknown states share this branch, which shows the data container and stops
            // the refresh indicator.
            case UI_STATE_READY:
            default:
                swipeRefreshLayout.setEnabled(true);
                swipeRefreshLayout.setRefreshing(false);
                dataContainer.setVisibility(View.VISIBLE);
                break;

            // Refresh is disabled while loading, so the spinner and the pull gesture do not
            // overlap.
            case UI_STATE_LOADING:
                swipeRefreshLayout.setEnabled(false);
                dataContainer.setVisibility(View.INVISIBLE);
                statusProgress.setVisibility(View.VISIBLE);
                statusText.setText(R.string.leaderboard_state_loading);
                break;

            case UI_STATE_ERROR:
                swipeRefreshLayout.setEnabled(true);
                swipeRefreshLayout.setRefreshing(false);
                dataContainer.setVisibility(View.INVISIBLE);
                statusProgress.setVisibility(View.GONE);
                statusText.setText(R.string.leaderboard_state_unavailable);
                break;
        }

        // Every state, including unknown values, is persisted, and onViewCreated and
        // fetchLeaderboard read it back.
        getArguments().putInt(UI_STATE_KEY, state);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_leaderboard;
    }

    @Override
    public int getDialogTheme() {
        return R.style.Leaderboard_Dialog;
    }
}
