// Stand-in for the Zendesk Support SDK 1.x (com.zendesk:sdk, not served):
// who the requests are sent as.
package com.zendesk.sdk.model.access;

public interface Identity {
}
