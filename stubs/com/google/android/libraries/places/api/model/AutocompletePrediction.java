// Stand-in for the Google Places SDK for Android (com.google.android.libraries.places, not served):
// one suggestion of an autocomplete answer (Parcelable, as apps keep it in saved state).
package com.google.android.libraries.places.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.CharacterStyle;

public final class AutocompletePrediction implements Parcelable {

    private final String placeId;
    private final String primaryText;
    private final String secondaryText;
    private final String fullText;

    private AutocompletePrediction(String placeId, String primaryText, String secondaryText, String fullText) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.fullText = fullText;
    }

    public static Builder builder(String placeId) {
        return new Builder(placeId);
    }

    public String getPlaceId() {
        return placeId;
    }

    public SpannableString getPrimaryText(CharacterStyle matchStyle) {
        return new SpannableString(primaryText);
    }

    public SpannableString getSecondaryText(CharacterStyle matchStyle) {
        return new SpannableString(secondaryText);
    }

    public SpannableString getFullText(CharacterStyle matchStyle) {
        return new SpannableString(fullText);
    }

    @Override
    public String toString() {
        return "AutocompletePrediction{placeId=" + placeId + ", fullText=" + fullText + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(placeId);
        dest.writeString(primaryText);
        dest.writeString(secondaryText);
        dest.writeString(fullText);
    }

    public static final Creator<AutocompletePrediction> CREATOR = new Creator<AutocompletePrediction>() {
        @Override
        public AutocompletePrediction createFromParcel(Parcel in) {
            return new AutocompletePrediction(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public AutocompletePrediction[] newArray(int size) {
            return new AutocompletePrediction[size];
        }
    };

    public static final class Builder {
        private final String placeId;
        private String primaryText = "";
        private String secondaryText = "";
        private String fullText = "";

        Builder(String placeId) {
            this.placeId = placeId;
        }

        public Builder setPrimaryText(String primaryText) {
            this.primaryText = primaryText;
            return this;
        }

        public Builder setSecondaryText(String secondaryText) {
            this.secondaryText = secondaryText;
            return this;
        }

        public Builder setFullText(String fullText) {
            this.fullText = fullText;
            return this;
        }

        public AutocompletePrediction build() {
            return new AutocompletePrediction(placeId, primaryText, secondaryText, fullText);
        }
    }
}
