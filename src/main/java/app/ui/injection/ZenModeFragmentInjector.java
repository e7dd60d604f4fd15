/*
 * A single static setter that writes an event-bus Listener into a ZenModeFragment, with no null
 * check.
 */
package app.ui.injection;

import com.jalteren.android.app.ui.fragments.ZenModeFragment;

import app.model.Listener;

/**
 * injectEventBus sets only the eventBus field.
 */
public final class ZenModeFragmentInjector {
    public static void injectEventBus(ZenModeFragment instance, Listener eventBus) {
        instance.eventBus = eventBus;
    }
}
