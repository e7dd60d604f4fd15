/*
 * Holds a named group of config entries backed by SdkConfigPreferences and tells weakly held
 * listeners when that group changes. The constructor registers a local broadcast receiver for an
 * action built from the section name, so any instance with the same name, such as the temporary
 * one in SdkConfigSyncTask, can announce a change that reaches every live instance. close()
 * unregisters that receiver and drops all listeners. getEntry creates one ConfigPreferenceValue
 * per entry name on first use and returns the cached one afterwards.
 */
package com.jalteren.sdk.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Closeable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SdkConfigSection implements Closeable {

    public final SdkConfigPreferences preferences;

    public final String sectionName;
    public final Map<String, ConfigPreferenceValue> entries;
    public final String changeAction;
    public final LocalBroadcastManager localBroadcastManager;
    /**
     * Intents with a null or empty action, or one that differs from changeAction ignoring case,
     * are dropped without notifying.
     */
    public final BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null ||
                    TextUtils.isEmpty(intent.getAction()) ||
                    !intent.getAction().equalsIgnoreCase(changeAction)) {
                return;
            }
            notifyListeners();
        }
    };
    /**
     * Weak references keep a registered listener from being held alive by the section; collected
     * ones are skipped on notify. The copy-on-write list lets unregisterChangeListener remove
     * entries while iterating and lets notifyListeners run while listeners are added.
     */
    public final List<WeakReference<SdkConfigurationChangedListener>> listeners;

    public SdkConfigSection(SdkConfigPreferences preferences, String sectionName) {
        this.preferences = preferences;
        this.sectionName = sectionName;
        this.entries = new HashMap<>();
        this.listeners = new CopyOnWriteArrayList<>();
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this.preferences.getContext());
        // For the section name "Parking" this yields
        // "com.jalteren.sdk.config.Parking_SECTION_CHANGED"; sender and receivers must build the
        // same string.
        this.changeAction = String.format(Locale.getDefault(), "com.jalteren.sdk.config.%s_SECTION_CHANGED", this.sectionName);
        this.localBroadcastManager.registerReceiver(changeReceiver, new IntentFilter(changeAction));
    }

    /**
     * Without this call the LocalBroadcastManager keeps the receiver, and with it this section,
     * registered.
     */
    @Override
    public void close() {
        this.listeners.clear();
        localBroadcastManager.unregisterReceiver(changeReceiver);
    }

    public String getSectionName() {
        return sectionName;
    }

    public ConfigPreferenceValue getEntry(String entryName) {
        ConfigPreferenceValue entry = this.entries.get(entryName);
        if (entry == null) {
            entry = new ConfigPreferenceValue(this, preferences, entryName);
            this.entries.put(entryName, entry);
        }
        return entry;
    }

    public void notifyListeners() {
        if (listeners.size() == 0) return;
        for (WeakReference<SdkConfigurationChangedListener> listener : listeners) {
            SdkConfigurationChangedListener changedListener = listener.get();
            if(changedListener != null) changedListener.onSdkConfigurationChanged(this);
        }
    }

    public void registerChangeListener(SdkConfigurationChangedListener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    @Override
    public String toString(){
        return sectionName;
    }

    /**
     * Removes every reference equal to the given listener and, along the way, every reference
     * whose listener has already been collected.
     */
    public void unregisterChangeListener(SdkConfigurationChangedListener listener) {
        for (WeakReference<SdkConfigurationChangedListener> owner : listeners) {
            SdkConfigurationChangedListener eventListener = owner.get();
            if (eventListener == null) {
                listeners.remove(owner);
            } else if (eventListener.equals(listener)) {
                listeners.remove(owner);
            }
        }
    }
}
