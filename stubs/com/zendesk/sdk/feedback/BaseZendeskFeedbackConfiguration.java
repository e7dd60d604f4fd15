// Stand-in for the Zendesk Support SDK 1.x (com.zendesk:sdk, not served):
// what a feedback request sends besides the user's text.
package com.zendesk.sdk.feedback;

import java.util.List;

public abstract class BaseZendeskFeedbackConfiguration {

    public abstract String getRequestSubject();

    public String getAdditionalInfo() {
        return null;
    }

    public List<String> getTags() {
        return null;
    }
}
