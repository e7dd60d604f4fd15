/*
 * Builds a share analytics event that carries one extra share type, with factory methods for the
 * "place", "tbt" and "route" values. toJson adds that type to the base JSON, and toString appends
 * it to the base text, e.g. "...:place".
 */
package com.jalteren.android.app.analytics.events;

import android.annotation.SuppressLint;

import com.jalteren.android.app.analytics.AnalyticsEvent;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public final class ShareEtaAnalyticsEvent extends AnalyticsEvent {
    public final String shareType;

    public ShareEtaAnalyticsEvent(String shareType) {
        super("share", "ShareETA", 3);
        this.shareType = shareType;
    }

    public static ShareEtaAnalyticsEvent forPlace() {
        return new ShareEtaAnalyticsEvent("place");
    }

    public static ShareEtaAnalyticsEvent forTbt() {
        return new ShareEtaAnalyticsEvent("tbt");
    }

    public static ShareEtaAnalyticsEvent forRoute() {
        return new ShareEtaAnalyticsEvent("route");
    }

    @Override
    public final JSONObject toJson() {
        JSONObject json = super.toJson();
        // A null base object is passed on as null, and so is a failed put, so callers get either
        // the full object or nothing.
        if (json == null) {
            return null;
        }
        try {
            json.put("eta_share_type", shareType);
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    @Override
    public final String toString() {
        return super.toString() + ":" + shareType;
    }

}
