// Stand-in for the Google Places SDK for Android (com.google.android.libraries.places, not served):
// one suggestion of an autocomplete answer (Parcelable, as apps keep it in saved state).
package com.google.android.libraries.places.api.model;

import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.CharacterStyle;

public abstract class AutocompletePrediction implements Parcelable {

    public abstract String getPlaceId();

    public abstract SpannableString getPrimaryText(CharacterStyle matchStyle);

    public abstract SpannableString getFullText(CharacterStyle matchStyle);
}
