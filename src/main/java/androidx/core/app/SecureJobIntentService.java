package androidx.core.app;

/**
 * Base class for services whose work dequeuing may fail with a {@link SecurityException}.
 * Such a failure is swallowed and treated as if there was no more work.
 * It lives in JobIntentService's package because dequeueWork() and GenericWorkItem are package-private there;
 * com.jalteren.sdk.base.BaseSecureService extends it.
 */
public abstract class SecureJobIntentService extends JobIntentService {

    @Override
    JobIntentService.GenericWorkItem dequeueWork() {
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
