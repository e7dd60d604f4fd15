/*
 * Receives a step's state changes and its finishing result as an Intent.
 */
package com.jalteren.lib.view.wizard;

import android.content.Intent;

public interface OnStepChangedListener {
    public void onStepStateChanged(IWizardStep sender);
    public void onStepDone(IWizardStep sender, Intent result);
}
