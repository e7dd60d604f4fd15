/*
 * Holds six storage objects given to the constructor and returns each one unchanged from its
 * matching StorageStore accessor; nothing is created, checked or copied here.
 */
package sdk.storage.container;

import com.zendesk.sdk.storage.HelpCenterSessionCache;
import com.zendesk.sdk.storage.IdentityStorage;
import com.zendesk.sdk.storage.PushRegistrationResponseStorage;
import com.zendesk.sdk.storage.RequestStorage;
import com.zendesk.sdk.storage.SdkSettingsStorage;
import com.zendesk.sdk.storage.SdkStorage;
import com.zendesk.sdk.storage.StorageStore;

/**
 * Implementation of {@link StorageStore} that holds the given storage instances.
 */
public class DefaultStorageStore implements StorageStore {

    /**
     * The fields are public and final, so they can also be read directly, and none can be replaced
     * after construction.
     */
    public final SdkStorage sdkStorage;
    public final IdentityStorage identityStorage;
    public final RequestStorage requestStorage;
    public final SdkSettingsStorage sdkSettingsStorage;
    public final HelpCenterSessionCache helpCenterSessionCache;
    public final PushRegistrationResponseStorage pushStorage;

    public DefaultStorageStore(SdkStorage sdkStorage, IdentityStorage identityStorage, RequestStorage requestStorage,
                               SdkSettingsStorage sdkSettingsStorage, HelpCenterSessionCache helpCenterSessionCache,
                               PushRegistrationResponseStorage pushStorage) {
        // Each argument is assigned as is, with no null check, so a null passed in is what its
        // accessor later returns.
        this.sdkStorage = sdkStorage;
        this.identityStorage = identityStorage;
        this.requestStorage = requestStorage;
        this.sdkSettingsStorage = sdkSettingsStorage;
        this.helpCenterSessionCache = helpCenterSessionCache;
        this.pushStorage = pushStorage;
    }

    @Override
    public HelpCenterSessionCache helpCenterSessionCache() {
        return this.helpCenterSessionCache;
    }

    @Override
    public IdentityStorage identityStorage() {
        return this.identityStorage;
    }

    @Override
    public PushRegistrationResponseStorage pushStorage() {
        // The push registration storage is kept under the shorter name pushStorage, matching the
        // accessor's name.
        return this.pushStorage;
    }

    @Override
    public RequestStorage requestStorage() {
        return this.requestStorage;
    }

    @Override
    public SdkSettingsStorage sdkSettingsStorage() {
        return this.sdkSettingsStorage;
    }

    @Override
    public SdkStorage sdkStorage() {
        // Each accessor returns the same reference on every call, so all callers share one
        // instance per store.
        return this.sdkStorage;
    }
}
