// Stand-in for the Apptentive Android SDK 1.x (com.apptentive:apptentive-android, not served):
// one configured interaction (an id and its kind).
package com.apptentive.android.sdk.module.engagement.interaction.model;

public abstract class Interaction {

    public enum Type {
        EnjoymentDialog,
    }

    public abstract String getId();

    public abstract Type getType();
}
