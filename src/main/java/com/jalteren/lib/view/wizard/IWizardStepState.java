/*
 * Lists the four states a wizard step can report through getState.
 */
package com.jalteren.lib.view.wizard;

public enum IWizardStepState {
    PENDING,
    RUNNING,
    COMPLETED,
    ABORTED
}
