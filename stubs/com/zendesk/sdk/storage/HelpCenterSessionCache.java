// Stand-in for the Zendesk Support SDK 1.x (com.zendesk:sdk, not served):
// one of the SDK's stores, opaque to the app.
package com.zendesk.sdk.storage;

public interface HelpCenterSessionCache {
}
