/*
 * Wizard screen base built on FragmentActivity. onCreate inflates the layout and wires the back,
 * next and cancel buttons to abstract handlers through overridable id getters. bindWizardStep
 * titles the screen and attaches this activity to each step. In debug mode it also shows a
 * feedback button that sends debug logs. An analytics session and the Apptentive SDK are tied to
 * the start, stop and destroy callbacks.
 */
package com.jalteren.lib.view.wizard;

import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.apptentive.android.sdk.Apptentive;
import com.jalteren.lib.R;
import com.jalteren.lib.debug.FeedbackHelper;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.view.RobotoTextView;
import com.jalteren.lib.view.progressbar.JalterenProgressBarControl;

/**
 * Subclasses must implement the three button handlers and both OnStepChangedListener callbacks,
 * since this abstract class leaves them undefined.
 */
public abstract class MapBaseWizardActivity extends FragmentActivity implements View.OnClickListener, OnStepChangedListener {
    protected ViewFlipper viewFlipper;
    protected JalterenProgressBarControl progressBar;
    /**
     * Parent of the next button, so hide and show act on its whole container.
     */
    protected View nextButtonContainer;
    protected View titleBar;

    protected RobotoTextView title;
    protected View backButton;
    protected TextView nextButton;
    protected TextView cancelButton;
    protected View sendFeedback;


    // region Layout ids
    public int getContentLayout() {
        return R.layout.content_notification_wizard;
    }

    public int getWizardId() {
        return R.id.wizard;
    }

    public int getProgressBarId() {
        return R.id.progress;
    }

    public int getTitleTextView() {
        return R.id.header_text;
    }

    public int getHeaderView() {
        return R.id.done_button_section;
    }

    public int getBackButtonView() {
        return R.id.icon_back;
    }

    public int getNextButtonView() {
        return R.id.button_next;
    }

    public int getCancelButtonView() {
        return R.id.button_cancel;
    }

    // endregion

    public void hideProgressbar() {
        if(progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void hideNextButton() {
        if(nextButtonContainer != null) {
            nextButtonContainer.setVisibility(View.GONE);
        }
    }

    public void showNextButton() {
        if(nextButtonContainer != null) {
            nextButtonContainer.setVisibility(View.VISIBLE);
        }
    }

    public void setTitle(String value) {
        if(title != null) {
            title.setText(value);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the lookups so they search it. Back, next and cancel are
        // dereferenced at once and must exist in it.
        this.setContentView(getContentLayout());
        viewFlipper = (ViewFlipper) findViewById(getWizardId());
        progressBar = (JalterenProgressBarControl) findViewById(getProgressBarId());
        title = (RobotoTextView)findViewById(getTitleTextView());
        titleBar = findViewById(getHeaderView());
        backButton = findViewById(getBackButtonView());
        backButton.setOnClickListener(this);
        nextButton = (TextView)findViewById(getNextButtonView());
        nextButton.setOnClickListener(this);
        nextButtonContainer = (View) nextButton.getParent();
        cancelButton = (TextView)findViewById(getCancelButtonView());
        cancelButton.setOnClickListener(this);
        // The feedback view is dereferenced only when debug is enabled, so the layout needs it
        // only then. Outside debug mode this class attaches no listener to it.
        sendFeedback = findViewById(R.id.feedback_button);

        if(JalterenDebug.isDebugEnabled()) {
            sendFeedback.setVisibility(View.VISIBLE);
            sendFeedback.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == getNextButtonView()) {
            onNextPressed();
        }
        else if(id == getCancelButtonView()) {
            onCancelPressed();
        }
        else if(id == getBackButtonView()) {
            onPreviosPressed();
        } else if(id == R.id.feedback_button) {
            FeedbackHelper.sendDebugLogs(this, true);
        }
    }

    public void bindWizardStep(IWizardStep currentStep) {
        setTitle(currentStep.getTitle());
        // Attaching the listener before onShow lets callbacks the step makes while showing reach
        // this activity.
        currentStep.setOnStepChangedListener(this);
        currentStep.onShow();
    }

    public abstract void onNextPressed();

    public abstract void onCancelPressed();

    public abstract void onPreviosPressed();


    @Override
    protected void onStart() {
        // super runs first on start and last on stop, so the analytics session and Apptentive
        // start after the activity has started and stop before it does.
        super.onStart();
        AnalyticsAssistant.startSession(this);
        Apptentive.onStart(this);
    }

    @Override
    protected void onStop() {
        AnalyticsAssistant.stopSession(this);
        Apptentive.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        AnalyticsAssistant.flushEvents();
        super.onDestroy();
    }
}
