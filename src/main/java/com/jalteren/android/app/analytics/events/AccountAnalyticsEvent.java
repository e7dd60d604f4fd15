/*
 * Builds account-related analytics events. Every event shares category "account" and event
 * "AccountActivity", and the action string tells login, logout, password reset and sign-up apart.
 * The static factories fix the action, and setSuccess records the outcome. toString and toJson
 * append Action and Success after the base category, event and flags fields.
 */
package com.jalteren.android.app.analytics.events;

import com.jalteren.android.app.analytics.AnalyticsEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountAnalyticsEvent extends AnalyticsEvent {
    public final String action;
    /**
     * Starts false, so an event sent without a setSuccess call reports Success as false.
     */
    public boolean success;

    public AccountAnalyticsEvent(String name){
        super("account", "AccountActivity");
        this.action=name;
    }

    public static AccountAnalyticsEvent login(){
        return new AccountAnalyticsEvent("Login");
    }

    public static AccountAnalyticsEvent logout(){
        return new AccountAnalyticsEvent("Logout");
    }

    public static AccountAnalyticsEvent resetPassword(){
        return new AccountAnalyticsEvent("ResetPassword");
    }


    public static AccountAnalyticsEvent signUp(){
        return new AccountAnalyticsEvent("SignUp");
    }

    /**
     * Short text description
     */
    @Override
    public final String toString() {
        String s = super.toString();
        s += ":Action:" + this.action;
        s += ":Success:" + this.success;

        return s;
    }
    /**
     * Serializes this Object as JSON.
     *
     * @return json represenation
     */
    @Override
    public final JSONObject toJson() {
        // A null from the base means its own put failed; returning null here keeps a single result
        // for any failure in the chain.
        JSONObject json = super.toJson();
        if (json == null) {
            return null;
        }

        try {
            json.put("Action", this.action);
            json.put("Success", this.success);
        } catch (JSONException ex) {
            return null;
        }

        return json;
    }

    /**
     * Returns this so the call can chain onto a factory, e.g.
     * AccountAnalyticsEvent.login().setSuccess(true).
     */
    public AccountAnalyticsEvent setSuccess(boolean success){
        this.success=success;
        return this;
    }
}
