// Stand-in for the Apptentive Android SDK 1.x (com.apptentive:apptentive-android, not served):
// the interactions configured per event label. They come from Apptentive's server, which is
// not reachable here, so no event label has any.
package com.apptentive.android.sdk.module.engagement.interaction.model;

import java.util.ArrayList;
import java.util.List;

public class Interactions {

    public List<Interaction> getInteractionList(String eventLabel) {
        return new ArrayList<Interaction>();
    }
}
