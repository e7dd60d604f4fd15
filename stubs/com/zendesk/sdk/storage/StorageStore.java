// Stand-in for the Zendesk Support SDK 1.x (com.zendesk:sdk, not served):
// hands out the SDK's stores.
package com.zendesk.sdk.storage;

public interface StorageStore {

    SdkStorage sdkStorage();

    IdentityStorage identityStorage();

    RequestStorage requestStorage();

    SdkSettingsStorage sdkSettingsStorage();

    HelpCenterSessionCache helpCenterSessionCache();

    PushRegistrationResponseStorage pushStorage();
}
