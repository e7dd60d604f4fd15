package com.jalteren.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.lang.reflect.Proxy;
import java.util.function.Supplier;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** SDK tests against the stand-in server: the SDK is initialized by SdkTestApp. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkTestApp.class)
public abstract class SdkTestBase {
    /** What a listener got: the result, or the error. */
    public static final class Outcome<T> implements IDataResponseListener<T> {
        final AtomicReference<Object> got = new AtomicReference<>();

        @Override public void onResult(T result) { got.set(new Object[]{result}); }

        @Override public void onError(Error error) { got.set(error); }

        /** Waits (idling the main looper, where Volley delivers) for the result; fails on an error. */
        @SuppressWarnings("unchecked")
        public T result() {
            Object o = await(got);
            if (o instanceof Error) fail("error: " + o);
            return (T) ((Object[]) o)[0];
        }

        /** This outcome as a listener of the SDK's own sub-interface of IDataResponseListener. */
        @SuppressWarnings("unchecked")
        public <L> L as(Class<L> listenerType) {
            return (L) Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[]{listenerType},
                    (proxy, method, args) -> method.invoke(this, args));
        }

        public Error error() {
            Object o = await(got);
            if (!(o instanceof Error)) fail("expected an error, got " + ((Object[]) o)[0]);
            return (Error) o;
        }
    }

    public static <V> V await(AtomicReference<V> ref) {
        return await((Supplier<V>) ref::get);
    }

    /** Idles the main looper until the supplier gives a value (not null, not false), at most 15 s. */
    public static <V> V await(Supplier<V> ref) {
        long end = System.currentTimeMillis() + 15000;
        while ((ref.get() == null || Boolean.FALSE.equals(ref.get())) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (ref.get() == null || Boolean.FALSE.equals(ref.get())) fail("no answer within 15 s");
        return ref.get();
    }

    /** The SDK's first job: a token for the (non-registered) user of this device. */
    public static void awaitToken() {
        JalterenCore.getAuthenticator().getAccessToken();
        await(() -> JalterenCore.getAuthenticator().hasAccessToken());
    }
}
