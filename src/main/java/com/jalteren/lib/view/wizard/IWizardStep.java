/*
 * Contract for one wizard step: a typed model, a state, a title, and completion or abort.
 */
package com.jalteren.lib.view.wizard;

public interface IWizardStep<T> {
    void setOnStepChangedListener(OnStepChangedListener listener);

    IWizardStepState getState();

    T getModel();

    void setModel(T model);

    boolean done();

    void abort();

    void onShow();

    String getTitle();
}
