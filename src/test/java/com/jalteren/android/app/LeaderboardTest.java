package com.jalteren.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.jalteren.android.app.ui.activities.MainActivity;
import com.jalteren.android.app.ui.fragments.AvatarPickerFragment;
import com.jalteren.android.app.ui.fragments.CommunityProfileFragment;
import com.jalteren.android.app.ui.fragments.LeaderboardFragment;
import com.jalteren.android.app.ui.fragments.LeaderboardFrueFragment;
import com.jalteren.android.app.ui.view.LeaderboardListItem;
import app.incidents.IncidentReportRequest;
import com.jalteren.sdk.IncidentsManager;
import com.jalteren.sdk.tools.leaderboard.CommunityProfile;
import com.nispok.snackbar.Snackbar;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The community leaderboard, the user's profile and avatar, the score snackbar and the driver count. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApp.class)
public class LeaderboardTest {

    @Test
    public void reporterSeesScoreLeaderboardProfileAvatarAndDriverCount() throws Exception {
        MainActivity main = AccountTest.start();
        AccountTest.signUp(main, "reporter@example.com", "reporter-secret");

        // after signing up, the community profile: a name and an avatar picked from the avatar service
        AccountTest.until(() -> AccountTest.top(main) instanceof LeaderboardFrueFragment && AccountTest.find(main, "profile").hasOnClickListeners());
        Launcher.click(main, "profile");
        assertTrue(AccountTest.top(main) instanceof CommunityProfileFragment);
        AccountTest.type(main, "user_profile_name", "PikeStreetPat");
        Launcher.click(main, "user_profile_image");
        AvatarPickerFragment picker = (AvatarPickerFragment) AccountTest.top(main);
        RecyclerView grid = (RecyclerView) AccountTest.find(main, "image_picker");
        AccountTest.until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Launcher.pause);
        assertFalse(picker.isAdded());
        CommunityProfileFragment profile = (CommunityProfileFragment) AccountTest.top(main);
        ((Toolbar) AccountTest.find(main, "toolbar")).getMenu().performIdentifierAction(jalteren.android.ui.R.id.save, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Launcher.pause);
        assertFalse(profile.isAdded());
        Launcher.click(main, "done_btn");

        // two reports from the map, then back in the app: the score snackbar, whose action opens the leaderboard
        report(main);
        report(main);
        MainActivity again = Robolectric.buildActivity(MainActivity.class, new Intent(main, MainActivity.class)).setup().get();
        AccountTest.until(() -> snackbar(again.getWindow().getDecorView()) != null);
        Snackbar score = snackbar(again.getWindow().getDecorView());
        assertTrue(score.getText().toString().contains("2"));
        score.findViewById(com.nispok.snackbar.R.id.sb__action).performClick();
        AccountTest.until(() -> AccountTest.top(again) instanceof LeaderboardFragment);
        LeaderboardFragment board = (LeaderboardFragment) AccountTest.top(again);
        AccountTest.until(() -> items(board).size() == 7);

        // the community's top three from the server, then those around the user, the user ranked 9th with 2 reports
        List<LeaderboardListItem> rows = items(board);
        assertEquals("RainierRider", rows.get(0).profile.getDisplayName());
        assertEquals("EastsideEllie", rows.get(1).profile.getDisplayName());
        CommunityProfile me = rows.get(5).profile;
        assertTrue(me.isCurrentUser());
        assertEquals("PikeStreetPat", me.getDisplayName());
        assertEquals("4", me.getAvatar());
        assertEquals(2, me.getScore());
        assertEquals(9, me.getRank());
        // the driver count: the server's users (the seeded reporters are not among them), as the SDK's gateway answers it
        AccountTest.until(() -> board.driversCount.getText().toString().matches(".*\\d.*"));
    }

    @Test
    public void signedOutReportsEarnNoScoreAndTheServerKeepsTheLeaderboardForMembers() throws Exception {
        MainActivity main = AccountTest.start();
        report(main);
        MainActivity again = Robolectric.buildActivity(MainActivity.class, new Intent(main, MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // the server keeps its leaderboard for registered members: no score, no snackbar
        assertNull(snackbar(again.getWindow().getDecorView()));
        assertFalse(again.localPreferences.getBoolean("preference_user_score_shown", false));
    }

    /**
     * A report of slow traffic where the device is, as the map's report dialog posts it on the app's bus (the dialog
     * itself belongs to the incident-reporting job); MainActivity sends it to the server.
     */
    static void report(MainActivity main) {
        main.eventBus.post(new IncidentReportRequest(IncidentsManager.IncidentReportOptions.getReportCongestionOptions()));
        for (int i = 0; i < 20; i++) {
            SystemClock.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static Snackbar snackbar(View view) {
        if (view instanceof Snackbar) return (Snackbar) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Snackbar found = snackbar(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static List<LeaderboardListItem> items(LeaderboardFragment board) {
        List<LeaderboardListItem> rows = new ArrayList<>();
        for (int i = 0; i < board.globalList.getChildCount(); i++) {
            if (board.globalList.getChildAt(i) instanceof LeaderboardListItem) rows.add((LeaderboardListItem) board.globalList.getChildAt(i));
        }
        return rows;
    }
}
