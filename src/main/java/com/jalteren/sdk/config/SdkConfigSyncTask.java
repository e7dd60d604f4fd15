/*
 * Fetches the SDK config from the server and stores it section by section, announcing each section
 * that changed. sync() starts the request made by RequestFactory and reports success at once; the
 * response arrives later in onResult. onResult parses a JSON object whose members are sections,
 * each an object of entries, writes only entries whose string value differs from the stored one,
 * and then broadcasts the section's change action so live SdkConfigSection instances notify their
 * listeners. Errors are ignored.
 */
package com.jalteren.sdk.config;

import android.content.Context;
import android.content.Intent;

import androidx.core.util.Pair;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonStreamParser;
import com.jalteren.sdk.IDataResponseListener;
import com.jalteren.sdk.ISyncTask;
import com.jalteren.sdk.transport.IJalterenRequest;
import com.jalteren.sdk.transport.RequestFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SdkConfigSyncTask implements ISyncTask, IDataResponseListener<String> {

    public final SdkConfigPreferences preferences;
    public final IJalterenRequest request;

    public SdkConfigSyncTask(Context context){
        this(new RequestFactory(), new SdkConfigPreferences(context));
    }

    public SdkConfigSyncTask(RequestFactory requestFactory, SdkConfigPreferences preferences) {
        this.preferences = preferences;
        this.request = requestFactory.getSdkConfig(this);
    }

    public void stop() {
        request.cancel();
    }

    @Override
    public void setExtras(androidx.work.Data extras) { }

    @Override
    public long getMeteredSyncTimeoutMs() { return 0; }

    @Override
    public SyncResult sync() {
        // SUCCESS only means the request was started, not that config was received or stored.
        request.execute();
        return SyncResult.SUCCESS;
    }

    @Override
    public void onResult(String value) {
        Map<String, List<Pair<String, String>>> sections = new HashMap<>();

        // Only the first JSON value of the response is read; if it or a section value is not a
        // JSON object, Gson's getAsJsonObject throws and nothing further is written.
        final JsonObject configObject = new JsonStreamParser(value).next().getAsJsonObject();
        for (Map.Entry<String, JsonElement> items : configObject.entrySet()) {
            String sectionName = items.getKey();
            JsonElement sectionObject = items.getValue();
            List<Pair<String, String>> values = new ArrayList<>();
            for (Map.Entry<String, JsonElement> pairs : sectionObject.getAsJsonObject().entrySet()) {
                // Arrays, objects and JSON null become null; numbers and booleans become strings,
                // so 200 is stored as "200".
                values.add(Pair.create(pairs.getKey(), pairs.getValue().isJsonPrimitive() ? pairs.getValue().getAsJsonPrimitive().getAsString() : null));
            }
            sections.put(sectionName, values);
        }

        for (String sectionName : sections.keySet()) {
            List<Pair<String, String>> sectionItems = sections.get(sectionName);
            boolean triggerChangeListeners = false;

            // The temporary section shares the store and change action with live sections of the
            // same name; the finally block unregisters its receiver even if a write throws.
            SdkConfigSection section = new SdkConfigSection(this.preferences, sectionName);
            try {
            for (Pair<String, String> pairs : sectionItems) {
                ConfigPreferenceValue entry = section.getEntry(pairs.first);
                String originalValue = entry.readValue().orDefault(null);
                // Comparison that also handles null, so a value equal to the stored one, null
                // included, is neither rewritten nor counted as a change.
                if (pairs.second == null ? originalValue == null : pairs.second.equals(originalValue)) continue;
                section.getEntry(pairs.first).writeValue(pairs.second);
                triggerChangeListeners = true;
            }

            // At most one broadcast per section, however many of its entries changed.
            if(triggerChangeListeners) section.localBroadcastManager.sendBroadcast(new Intent(section.changeAction));

            } finally {
                section.close();
            }
        }
    }

    @Override
    public void onError(com.jalteren.sdk.Error error) { }
}
