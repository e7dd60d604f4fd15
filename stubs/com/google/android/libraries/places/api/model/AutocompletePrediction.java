// Stand-in for the Google Places SDK for Android (com.google.android.libraries.places, not served):
// one suggestion of an autocomplete answer.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

public abstract class AutocompletePrediction {

    public abstract String getPlaceId();

    public abstract SpannableString getPrimaryText(CharacterStyle matchStyle);

    public abstract SpannableString getFullText(CharacterStyle matchStyle);
}
