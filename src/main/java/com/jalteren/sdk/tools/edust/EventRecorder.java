package com.jalteren.sdk.tools.edust;

import com.jalteren.sdk.cache.ICacheManager;
import com.jalteren.sdk.cache.expiration.AbsoluteTimeExpirationPolicy;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EventRecorder {

    public final Bus eventBus;
    public final ICacheManager cacheManager;

    public EventRecorder(Bus eventBus, ICacheManager cacheManager) {
        this.eventBus = eventBus;
        this.cacheManager = cacheManager;
        eventBus.register(this);
    }

    @Subscribe
    public void onEvent(Object event) {
        // Events with equal hashCode values map to the same key, for example "evt_42".
        String key = String.format(Locale.US,
                "evt_%d", event.hashCode());

        // expire after 60 minutes
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.HOUR, 1);

        // EventSyncTask removes the entries it uploaded by this key after a successful upload.
        // Entries expire one hour after recording.
        cacheManager.add(key, event, "client_event", new AbsoluteTimeExpirationPolicy(cal.getTime()));
    }

    public void quit() {
        eventBus.unregister(this);
    }
}
