package com.jalteren.sdk.base;

import androidx.core.app.SecureJobIntentService;

/**
 * Base class for services whose work dequeuing may fail with a {@link SecurityException}.
 * Such a failure is swallowed and treated as if there was no more work (see SecureJobIntentService, which has to
 * live in JobIntentService's package to override its package-private dequeueWork()).
 */
public abstract class BaseSecureService extends SecureJobIntentService {
}
