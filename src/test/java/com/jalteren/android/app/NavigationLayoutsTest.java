package com.jalteren.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import app.di.AppComponentHolder;
import app.di.AppComponentImpl;
import app.feedback2.FeedbackManager;
import app.map.navigation.MapInitializer;
import app.route.alert.AlternateRoutesEvent;
import app.route.alert.IncidentList;
import com.jalteren.android.app.routes.JalterenRoute;
import com.jalteren.android.app.ui.activities.NavigationActivity;
import com.jalteren.android.app.ui.activities.RouteOnMapActivity;
import com.jalteren.android.app.ui.fragments.BetterRouteAvailableFragment;
import com.jalteren.android.app.ui.fragments.IncidentOnRouteFragment;
import com.jalteren.android.app.ui.fragments.NavigationReportIncidentFragment;
import com.jalteren.android.app.ui.fragments.ReportIncidentFragment;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.model.LegacyIncident;
import com.jalteren.stubserver.TrafficStubServer;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.navigation.SKAdvisorSettings;
import com.zentatec.ngx.routing.SKRouteManager;
import com.zentatec.ngx.routing.SKRouteSettings;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Turn-by-turn navigation stays behind the map engine's licence check; the alerts it shares with the route screen
 * (better route, incident on route) and its incident report show what they bind; its map feedback upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StubServerApp.class)
public class NavigationLayoutsTest {
    @Test
    public void navigationClosesAndItsAlertsAndReportShowWhatTheyBind() throws Exception {
        Launcher.deviceLocation = AppStartTest.SEATTLE;
        Launcher.grantPermissions = true;
        Activity main = AppStartTest.firstRun();
        assertFalse(MapInitializer.isInitialized());
        assertTrue(Robolectric.buildActivity(NavigationActivity.class, new Intent(main, NavigationActivity.class)).create().get().isFinishing());

        RouteOnMapActivity route = RoutePlanTest.route(main, 47.6101, -122.2015, "Bellevue");
        JalterenRoute alternate = route.routes.get(1);

        // the alternate announced as a better route (its distance shown); accepting it makes it the route shown
        route.onBetterRoutesAvailable(new AlternateRoutesEvent(new ArrayList<>(Collections.singletonList(alternate))));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        BetterRouteAvailableFragment better = (BetterRouteAvailableFragment) route.getSupportFragmentManager().findFragmentByTag("drive_time_alert_fragment");
        assertTrue(better.betterRouteView.distanceView.getText().toString().startsWith("Better route: "));
        better.betterRouteView.acceptButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(alternate), route.routes);

        // an incident ahead on the route
        Incident incident = route.routes.get(0).getIncidents().get(0);
        route.onDriveTimeAlertEventReceived(new IncidentList(Collections.singletonList(incident)));
        route.getSupportFragmentManager().executePendingTransactions();
        IncidentOnRouteFragment alert = (IncidentOnRouteFragment) route.getSupportFragmentManager().findFragmentByTag("incident_drive_time_alert_fragment");
        assertEquals(incident.getShortDescription(), alert.incidentOnRouteView.warningDescription.getText().toString());
        assertTrue(alert.incidentOnRouteView.warningDistance.getText().toString().endsWith(" ahead"));
        // an incident of a type that has no icon of its own still shows its alert
        Incident other = new LegacyIncident(incident.getId() + 1, 1, Incident.IncidentType.UNKNOWN, incident.getSeverity(),
                incident.getLocation().getLatitude(), incident.getLocation().getLongitude(), null, true, new Date(), new Date(), "", "Debris on the road", "");
        route.onDriveTimeAlertEventReceived(new IncidentList(Collections.singletonList(other)));
        route.getSupportFragmentManager().executePendingTransactions();
        alert = (IncidentOnRouteFragment) route.getSupportFragmentManager().findFragmentByTag("incident_drive_time_alert_fragment");
        assertEquals("Debris on the road", alert.incidentOnRouteView.warningDescription.getText().toString());

        // navigation's incident report: a wrong route, then the kind of issue
        NavigationReportIncidentFragment report = (NavigationReportIncidentFragment) NavigationReportIncidentFragment.newInstance(10, 10);
        report.show(route.getSupportFragmentManager(), ReportIncidentFragment.dialogTag);
        route.getSupportFragmentManager().executePendingTransactions();
        assertEquals(View.GONE, report.routeIssueContainer.getVisibility());
        report.wrongRouteButton.performClick();
        assertEquals(View.VISIBLE, report.routeIssueContainer.getVisibility());
        assertEquals(View.GONE, report.reportTypeView.getVisibility());
    }

    /** Navigation's voice advice: US English for English in the United States, plain English for English elsewhere. */
    @Test
    public void usEnglishGetsUsEnglishAdviceAndOtherEnglishPlainEnglish() {
        Locale device = Locale.getDefault();
        try {
            Locale.setDefault(Locale.US);
            assertEquals(SKAdvisorSettings.SKAdvisorLanguage.LANGUAGE_EN_US, MapInitializer.getAdvisorLanguage());
            Locale.setDefault(Locale.ENGLISH);
            assertEquals(SKAdvisorSettings.SKAdvisorLanguage.LANGUAGE_EN, MapInitializer.getAdvisorLanguage());
        } finally {
            Locale.setDefault(device);
        }
    }

    /** A wrong-route report, stored as navigation stores it, reaches the map feedback service (WorkManager's job). */
    @Test
    public void aStoredMapFeedbackReportIsUploaded() throws Exception {
        StubServerApp app = (StubServerApp) RuntimeEnvironment.getApplication();
        FeedbackManager feedback = storeWrongRouteReportAndRunItsUpload(app);
        List<Map<String, Object>> received = ReflectionHelpers.getField(app.server, "received");
        assertTrue(BackgroundUploadTest.await(() -> new ArrayList<>(received).stream().anyMatch(r -> String.valueOf(r.get("path")).startsWith(TrafficStubServer.MAP_FEEDBACK)
                && String.valueOf(r.get("body")).contains("Wrong directions.") && String.valueOf(r.get("body")).contains("Turn right"))));
        assertTrue(BackgroundUploadTest.await(() -> feedback.getSessions().isEmpty()));
    }

    /** A report that the map feedback service turns away stays stored for a later upload. */
    @Test
    public void aMapFeedbackReportThatFailsToUploadStaysStored() throws Exception {
        StubServerApp app = (StubServerApp) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("com.jalteren.android.app.feedbackServer", app.server.baseUrl() + "/gone").commit();
        FeedbackManager feedback = storeWrongRouteReportAndRunItsUpload(app);
        assertTrue(BackgroundUploadTest.await(() -> uploadFailed(app)));
        assertEquals(1, feedback.getSessions().size());
    }

    /** Stores a wrong-route report as navigation does, then runs the upload job once it waits for a charging device. */
    private static FeedbackManager storeWrongRouteReportAndRunItsUpload(StubServerApp app) throws Exception {
        SKRouteSettings settings = new SKRouteSettings();
        settings.setStartCoordinate(new SKCoordinate(47.6062, -122.3321));
        settings.setDestinationCoordinate(new SKCoordinate(47.6101, -122.2015));
        SKRouteManager.getInstance().calculateRoute(settings);
        FeedbackManager feedback = ((AppComponentImpl) AppComponentHolder.INSTANCE.main()).feedbackManagerProvider.get();
        feedback.newSession().setIssueType(2).setScreenshot(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)).setAdviceLocation(47.607, -122.3)
                .setAdviceInstruction("Turn right").setRouteMode(0).setRouteUniqueId(SKRouteManager.getInstance().currentRouteId).submit();
        // the upload waits for a charging, connected device
        assertTrue(BackgroundUploadTest.await(() -> app.getSystemService(JobScheduler.class).getAllPendingJobs().stream().anyMatch(JobInfo::isRequireCharging)));
        BackgroundUploadTest.runScheduledJobs(app);
        return feedback;
    }

    private static boolean uploadFailed(StubServerApp app) {
        try {
            return WorkManager.getInstance(app).getWorkInfosByTag("ZentatecFeedbackUploadTask").get().stream().anyMatch(w -> w.getState() == WorkInfo.State.FAILED);
        } catch (Exception e) {
            return false;
        }
    }
}
