/*
 * Holds the texts and flags of a permission rationale dialog and carries them through a Parcel,
 * with a Builder for creating one. The Builder starts with a positive label resolved from a string
 * resource and with the negative button shown. It collects the other values through chained
 * setters, and build copies them into an instance with final fields. toString serializes the
 * instance to JSON with Gson.
 */
package com.jalteren.android.app.permissions;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.StringRes;

import com.google.gson.Gson;
import com.jalteren.sdk.utils.ParcelableUtils;

import jalteren.android.ui.R;

/**
 * Represents rationale arguments for permissions dialog
 */
@SuppressWarnings("unused")
public class Rationale implements Parcelable {
    public final CharSequence title;
    public final CharSequence message;
    public final CharSequence positiveText;
    public final CharSequence negativeText;
    public final boolean showNegativeButton;
    public final boolean showPositiveButton;
    public final boolean cancelable;

    public Rationale(CharSequence title, CharSequence message,
                      CharSequence positiveText, CharSequence negativeText,
                      boolean showNegativeButton, boolean showPositiveButton, boolean cancelable) {
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.showNegativeButton = showNegativeButton;
        this.showPositiveButton = showPositiveButton;
        this.cancelable = cancelable;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing through TextUtils keeps CharSequence styling spans, and a null text round-trips
        // as null. The Parcel constructor reads the four texts and then the three flags in this
        // same order.
        TextUtils.writeToParcel(title, dest, flags);
        TextUtils.writeToParcel(message, dest, flags);
        TextUtils.writeToParcel(positiveText, dest, flags);
        TextUtils.writeToParcel(negativeText, dest, flags);
        ParcelableUtils.writeBoolean(dest, showNegativeButton);
        ParcelableUtils.writeBoolean(dest, showPositiveButton);
        ParcelableUtils.writeBoolean(dest, cancelable);
    }

    public static final Creator<Rationale> CREATOR = new Creator<Rationale>() {
        @Override
        public Rationale createFromParcel(Parcel in) {
            return new Rationale(in);
        }

        @Override
        public Rationale[] newArray(int size) {
            return new Rationale[size];
        }
    };

    public Rationale(Parcel parcel) {
        // Each read must match the write order above; swapping two lines would silently mix up the
        // texts or flags.
        this.title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        this.message = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        this.positiveText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        this.negativeText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        this.showNegativeButton = ParcelableUtils.readBoolean(parcel);
        this.showPositiveButton = ParcelableUtils.readBoolean(parcel);
        this.cancelable = ParcelableUtils.readBoolean(parcel);
    }

    @Override
    public String toString() {
        // Builds a new Gson on each call and serializes the fields reflectively.
        return new Gson().toJson(this);
    }

    /**
     * Title, message and negativeText start null, and showPositiveButton and cancelable start
     * false unless a setter or a direct write to the public fields changes them.
     */
    public static class Builder {
        public final Context context;
        public CharSequence title;
        public CharSequence message;
        public CharSequence positiveText;
        public CharSequence negativeText;
        public boolean showNegativeButton;
        public boolean showPositiveButton;
        public boolean cancelable;

        public Builder(Context context) {
            this.context = context;
            // The positive label is resolved once, here. showNegativeButton defaults to true,
            // unlike the other flags.
            this.positiveText = context.getString(R.string.permission_positive_text);
            showNegativeButton = true;
        }

        public Builder setShowNegativeButton(boolean visible) {
            showNegativeButton = visible;
            return this;
        }


        /**
         * Resolves the resource right away through the Builder's context, then delegates to the
         * CharSequence overload.
         */
        public Builder setMessage(@StringRes int messageId) {
            setMessage(context.getString(messageId));
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setShowPositiveButton(boolean visible) {
            showPositiveButton = visible;
            return this;
        }

        /**
         * Resolves the resource in the same way as setMessage(int).
         */
        public Builder setNegativeText(@StringRes int stringRes) {
            setNegativeText(context.getString(stringRes));
            return this;
        }

        public Builder setNegativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Rationale build() {
            // Takes a snapshot of the current fields, so later setter calls don't change a built
            // Rationale, and one Builder can build several.
            return new Rationale(title, message, positiveText, negativeText, showNegativeButton, showPositiveButton, cancelable);
        }
    }
}
