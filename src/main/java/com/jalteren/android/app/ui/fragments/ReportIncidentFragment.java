/*
 * Dialog that lets a user report a road incident in up to two steps: first pick an incident type,
 * then pick a side of the road, after which an IncidentReportRequest is posted on the event bus
 * and the dialog closes. All selection state lives in the fragment's arguments Bundle under the
 * three keys below, with -1 meaning nothing chosen, so it outlives view recreation. The dismiss
 * button doubles as a countdown. While resumed, the fragment listens for that countdown to
 * complete, then either closes the dialog or auto-submits with my side of the road. Tapping the
 * frame or either step container stops the countdown and remembers that it was stopped.
 */
package com.jalteren.android.app.ui.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalteren.sdk.IncidentsManager;
import com.jalteren.sdk.IncidentsManager.IncidentReportOptions;
import com.jalteren.sdk.tools.leaderboard.LeaderboardService;
import com.jalteren.sdk.ui.widget.FloatingActionButton;

import app.di.AppComponentHolder;
import app.incidents.IncidentReportRequest;
import app.leaderboard.ShareConstants;

import jalteren.android.ui.R;

import javax.inject.Inject;

public class ReportIncidentFragment extends AppDialogFragment implements FloatingActionButton.IOnProgressCompleteListener {

    /**
     * Tag for showing the dialog. The three argument keys below are built from it, so they stay
     * distinct per class.
     */
    public static final String dialogTag = "dialog_" + ReportIncidentFragment.class.getName();

    public static final String selectedTypeKey = dialogTag + "_selectedType";
    public static final String sideOfRoadKey = dialogTag + "_sideOfRoad";
    public static final String progressStoppedKey = dialogTag + "_progressStopped";

    @BindView(R.id.report_incident_type_container)
    public View reportTypeView;
    @BindView(R.id.report_incident_side_container)
    public View reportSideView;
    @BindView(R.id.dismiss)
    public FloatingActionButton dismiss;

    @Inject
    public LeaderboardService leaderboardService;

    /**
     * Starts the dialog with no type, no side and the countdown not stopped. The x and y values
     * are stored as a pair under "_reveal_center" in the same arguments.
     */
    public static ReportIncidentFragment newInstance(int x, int y) {
        ReportIncidentFragment fragment = new ReportIncidentFragment();

        Bundle args = new Bundle();
        args.putInt(selectedTypeKey, -1);
        args.putInt(sideOfRoadKey, -1);
        args.putBoolean(progressStoppedKey, false);
        args.putIntArray("_reveal_center", new int[] {x, y });
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getDialogTheme() {
        return R.style.ReportIncident_Dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_report_incident;
    }

    public final void hideSideView() {
        reportSideView.setVisibility(View.GONE);
    }

    public void hideTypeView() {
        reportTypeView.setVisibility(View.GONE);
    }

    public void showSideView() {
        reportSideView.setVisibility(View.VISIBLE);
    }

    public void showTypeView() {
        reportTypeView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds and posts a report only when both a type and a side are set. The side is stored as a
     * RoadSide ordinal and turned back into the enum here. Types outside the switch, such as 5 and
     * 999 set by the weather and slowdown buttons, leave reportOptions null, so nothing is posted,
     * but the dialog still closes. Example: type 4 with side MY_SIDE.ordinal() posts accident
     * options marked as my side.
     */
    public void submitReport() {
        int type = getArguments().getInt(selectedTypeKey);
        int side = getArguments().getInt(sideOfRoadKey);
        if (type != -1 && side != -1) {
            IncidentReportOptions reportOptions = null;
            IncidentsManager.RoadSide roadSide = IncidentsManager.RoadSide.values()[side];

            switch (type) {
                case 1: // construction
                    reportOptions = IncidentReportOptions.getReportConstructionOptions();
                    break;
                case 3: // wrong traffic
                    reportOptions = IncidentReportOptions.getReportCongestionOptions();
                    break;
                case 4: // accident
                    reportOptions = IncidentReportOptions.getReportAccidentOptions();
                    break;
                case 6: // police
                    reportOptions = IncidentReportOptions.getReportPoliceOptions();
                    break;
                case 8: // hazard
                    reportOptions = IncidentReportOptions.getReportHazardOptions();
                    break;
            }
            if (reportOptions != null) {
                reportOptions.setSideOfRoad(roadSide);
                eventBus.post(new IncidentReportRequest(reportOptions));
            }
        }
        
        // Only dismisses while resumed, because committing a fragment change after state has been
        // saved can throw.
        if (isResumed())
            dismiss();
    }

    /**
     * Moves from the type step to the side step and resets the countdown button's progress, giving
     * the user a fresh period to pick a side.
     */
    public void resetReportState() {
        hideTypeView();
        showSideView();
        dismiss.resetProgress();
    }

    @Override
    public void dismiss() {
        // The reveal dismissal, anchored on the dismiss button, is used only from API 21. Older
        // versions close without it.
        if (Build.VERSION.SDK_INT >= 21) {
            dismissWithReveal(dismiss);
        } else {
            super.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection supplies leaderboardService, which every type click handler uses.
        AppComponentHolder.INSTANCE.main().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // Rebuilds the visible step from the saved arguments: with no type yet it shows the type
        // list, otherwise the side choice.
        int type = getArguments().getInt(selectedTypeKey);
        if (type == -1) {
            showTypeView();
            hideSideView();
        } else {
            hideTypeView();
            showSideView();
        }

        return root;
    }

    @OnClick(R.id.dismiss)
    public void onDismissClick() {
        dismiss.stopProgress();
        dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping the listener while paused stops a countdown that finishes in the background
        // from calling dismiss or submitReport. onResume restores the listener and checks for
        // completion.
        dismiss.setOnProgressCompleteListener(null);
        dismiss.pauseProgress();
    }

    @Override
    public void onProgressComplete() {
        // When the countdown finishes with no type chosen, the dialog just closes. For accident,
        // construction, hazard or police it submits with my side as the default. Any other stored
        // type leaves the dialog open here.
        int type = getArguments().getInt(selectedTypeKey);
        if (type == -1) {
            if (isResumed()) {
                dismiss();
            }
        } else if (type == 4
                || type == 1
                || type == 8
                || type == 6) {
            // report these types right away
            getArguments().putInt(sideOfRoadKey, IncidentsManager.RoadSide.MY_SIDE.ordinal());
            submitReport();
        }
    }

    @OnClick(R.id.report_incident_construction)
    public void onReportConstructionClicked() {
        // Each type button sends its own event code to the leaderboard, stores the type and then
        // moves to the side step.
        leaderboardService.reportEvent(13);
        getArguments().putInt(selectedTypeKey, 1);
        resetReportState();
    }

    @OnClick(R.id.report_incident_wrong_traffic)
    public void onReportWrongTrafficClicked() {
        // Wrong traffic skips the side step: it fixes the side to my side and submits immediately.
        leaderboardService.reportEvent(16);
        getArguments().putInt(selectedTypeKey, 3);
        getArguments().putInt(sideOfRoadKey, IncidentsManager.RoadSide.MY_SIDE.ordinal());
        submitReport();
        dismiss();
    }

    @OnClick(R.id.report_incident_accident)
    public void onReportAccidentClicked() {
        leaderboardService.reportEvent(14);
        getArguments().putInt(selectedTypeKey, 4);
        resetReportState();
    }

    @OnClick(R.id.report_incident_weather)
    public void onReportWeatherClicked() {
        leaderboardService.reportEvent(ShareConstants.FIRST_CODE);
        // Weather (5) and slowdown (999) follow the same path as the other types, but submitReport
        // has no options for them.
        getArguments().putInt(selectedTypeKey, 5);
        resetReportState();
    }

    @OnClick(R.id.report_incident_dslowdown)
    public void onReportDSlowdownClicked() {
        leaderboardService.reportEvent(ShareConstants.SECOND_CODE);
        getArguments().putInt(selectedTypeKey, 999);
        resetReportState();
    }

    @OnClick(R.id.report_incident_hazard)
    public void onReportHazardClicked() {
        leaderboardService.reportEvent(15);
        getArguments().putInt(selectedTypeKey, 8);
        resetReportState();
    }

    @OnClick(R.id.report_incident_police)
    public void onReportPoliceClicked() {
        leaderboardService.reportEvent(12);
        getArguments().putInt(selectedTypeKey, 6);
        resetReportState();
    }

    @OnClick(R.id.report_incident_my_side)
    public void onRoadSideMySideClicked() {
        // Picking a side completes the second step. submitReport reads this value back together
        // with the stored type.
        getArguments().putInt(sideOfRoadKey, IncidentsManager.RoadSide.MY_SIDE.ordinal());
        submitReport();
    }

    @OnClick(R.id.report_incident_oncoming)
    public void onRoadSideOncomingClicked() {
        getArguments().putInt(sideOfRoadKey, IncidentsManager.RoadSide.OTHER_SIDE.ordinal());
        submitReport();
    }

    @Override
    public void onResume() {
        super.onResume();
        dismiss.setOnProgressCompleteListener(this);
        // Handles a countdown that finished while paused by closing now. Otherwise it keeps a stop
        // the user made before the pause, or lets the countdown carry on.
        if (dismiss.isProgressCompleted()) {
            dismiss();
        } else if (getArguments().getBoolean(progressStoppedKey))
            dismiss.stopProgress();
        else {
            dismiss.resumeProgress();
        }
    }

    @OnClick({android.R.id.widget_frame, R.id.report_incident_type_container, R.id.report_incident_side_container })
    public void onWidgetFrameClick() {
        // Saving the stop flag in the arguments keeps onResume from restarting the countdown after
        // a pause.
        getArguments().putBoolean(progressStoppedKey, true);
        dismiss.stopProgress();
    }
}
