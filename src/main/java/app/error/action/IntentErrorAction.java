/*
 * Starts the activity matching one intent action string; the intent is built once, at
 * construction.
 */
package app.error.action;

import android.content.Context;
import android.content.Intent;

import app.error.ErrorAction;

/**
 * Starts an activity for the intent action when run
 */
public class IntentErrorAction implements ErrorAction {

    public final Context context;

    public Intent intent;

    public IntentErrorAction(Context context, String action) {
        this.context = context;
        intent = new Intent(action);
    }

    @Override public void run() {
        // setFlags replaces any existing flags with FLAG_ACTIVITY_NEW_TASK, which Android requires
        // when the context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
