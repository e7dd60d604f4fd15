// Stand-in for the binder interface of Nissan's HAP (head-unit application) service, which is not to be had:
// only the members HAPServiceConnection calls (the service takes the app's HAPCallback and the replies to send),
// in the AIDL style (Stub is the service's binder, asInterface gives the interface from a bound binder).
package com.jalteren.autolink.nissan;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IHAPService extends IInterface
{
    void registerCallback(HAPCallback callback);

    void sendMessage(int messageId, byte[] payload, String contentType);

    abstract class Stub extends Binder implements IHAPService
    {
        private static final String DESCRIPTOR = "com.jalteren.autolink.nissan.IHAPService";

        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IHAPService asInterface(IBinder binder)
        {
            return binder == null ? null : (IHAPService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }
    }
}
