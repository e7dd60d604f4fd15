// Stand-in for Nissan's HAP service, the car's head-unit app (a device that can't be had): binds as IHAPService,
// keeps the callback the phone registers, delivers a head-unit command (a command URI) to it and keeps every
// reply it is sent.
package com.jalteren.autolink.nissan;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HAPService extends Service
{
    /** A reply the phone sent to the head unit. */
    public static final class Reply
    {
        public final int messageId;
        public final byte[] payload;
        public final String contentType;

        Reply(int messageId, byte[] payload, String contentType)
        {
            this.messageId = messageId;
            this.payload = payload;
            this.contentType = contentType;
        }
    }

    public final List<Reply> sent = new CopyOnWriteArrayList<>();
    private volatile HAPCallback callback;

    private final IHAPService.Stub binder = new IHAPService.Stub()
    {
        @Override
        public void registerCallback(HAPCallback callback)
        {
            HAPService.this.callback = callback;
        }

        @Override
        public void sendMessage(int messageId, byte[] payload, String contentType)
        {
            sent.add(new Reply(messageId, payload, contentType));
        }
    };

    @Override
    public IBinder onBind(Intent intent)
    {
        return this.binder;
    }

    /** The head unit sends a command (e.g. "inrixautolink://mobile.traffic.quality?center=lat|lon"); false when no phone registered. */
    public boolean deliver(int messageId, String name, String contentType)
    {
        HAPCallback callback = this.callback;
        if (callback == null) return false;
        callback.onMessageReceived(messageId, name, contentType);
        return true;
    }
}
