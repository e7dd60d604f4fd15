package com.jalteren.sdk.base;

import androidx.core.app.JobIntentService;

/**
 * Base class for services whose work dequeuing may fail with a {@link SecurityException}.
 * Such a failure is swallowed and treated as if there was no more work.
 */
public abstract class BaseSecureService extends JobIntentService {

    @Override
    public JobIntentService.GenericWorkItem dequeueWork() {
        // Null is the no-more-work result, so a SecurityException ends the work loop instead of
        // propagating.
        try {
            return super.dequeueWork();
        } catch (SecurityException e) {
            e.getMessage();
            e.printStackTrace();
            return null;
        }
    }
}
