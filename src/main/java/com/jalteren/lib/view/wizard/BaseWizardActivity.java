/*
 * Base for multi-step wizard screens. onCreate inflates a layout and looks up the flipper,
 * progress bar, title, header and the back, next and cancel views through overridable id getters.
 * Clicks on the three buttons go to abstract handlers. Subclasses implement those handlers and the
 * OnStepChangedListener callbacks, and call bindWizardStep for each step they show.
 */
package com.jalteren.lib.view.wizard;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalteren.lib.R;
import com.jalteren.lib.core.BaseActivity;
import com.jalteren.lib.view.RobotoTextView;
import com.jalteren.lib.view.progressbar.JalterenProgressBarControl;

/**
 * The id getters are read both in onCreate and in onClick, so a subclass that overrides one to use
 * its own layout keeps view lookup and click routing consistent.
 */
public abstract class BaseWizardActivity extends BaseActivity implements View.OnClickListener, OnStepChangedListener {
    protected ViewFlipper viewFlipper;
    protected JalterenProgressBarControl progressBar;
    /**
     * Parent of the next button, found in onCreate, so hiding or showing it affects the whole
     * group around the button rather than the button alone.
     */
    protected View nextButtonContainer;
    protected View titleBar;

    protected RobotoTextView title;
    protected View backButton;
    protected TextView nextButton;
    protected TextView cancelButton;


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
        // The field is null until onCreate runs, and findViewById gives null when the layout lacks
        // the id; the guard makes the call a no-op in both cases.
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
        this.setContentView(getContentLayout());
        viewFlipper = (ViewFlipper) findViewById(getWizardId());
        progressBar = (JalterenProgressBarControl) findViewById(getProgressBarId());
        title = (RobotoTextView)findViewById(getTitleTextView());
        titleBar = findViewById(getHeaderView());
        backButton = findViewById(getBackButtonView());
        // Back, next and cancel must exist in the layout. Unlike the title and progress bar, they
        // are dereferenced at once, so a missing id throws here.
        backButton.setOnClickListener(this);
        nextButton = (TextView)findViewById(getNextButtonView());
        nextButton.setOnClickListener(this);
        nextButtonContainer = (View) nextButton.getParent();
        cancelButton = (TextView)findViewById(getCancelButtonView());
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three buttons fall through every branch and are ignored.
        int id = v.getId();
        if(id == getNextButtonView()) {
            onNextPressed();
        }
        else if(id == getCancelButtonView()) {
            onCancelPressed();
        }
        else if(id == getBackButtonView()) {
            onPreviosPressed();
        }
    }

    public void bindWizardStep(IWizardStep currentStep) {
        setTitle(currentStep.getTitle());
        // The listener is attached before onShow, so any callback the step makes while showing
        // already reaches this activity.
        currentStep.setOnStepChangedListener(this);
        currentStep.onShow();
    }

    public abstract void onNextPressed();

    public abstract void onCancelPressed();

    public abstract void onPreviosPressed();

}
