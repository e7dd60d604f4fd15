/*
 * Turns a Places autocomplete prediction into a search result. The title is the prediction's
 * primary text and the full text is the whole prediction text. Setting a place or a location match
 * later also copies its address into the result. A score, NaN until set, orders results through
 * compareTo. The score, prediction and full text are parcelled after the superclass fields.
 */
package com.jalteren.android.app.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.jalteren.sdk.model.LocationMatch;
import com.jalteren.sdk.utils.ParcelableUtils;

public final class AutocompleteSearchResult extends SearchResult
        implements Parcelable, Comparable<AutocompleteSearchResult> {

    public static final Creator<AutocompleteSearchResult> CREATOR
            = new Creator<AutocompleteSearchResult>()
    {
        @Override
        public AutocompleteSearchResult createFromParcel(Parcel source)
        {
            return new AutocompleteSearchResult(source);
        }

        @Override
        public AutocompleteSearchResult[] newArray(int size)
        {
            return new AutocompleteSearchResult[size];
        }
    };

    public AutocompletePrediction prediction;
    public String fullText;
    /**
     * NaN marks an unscored result. Double.compare sorts NaN after every number, so unscored
     * results land last in ascending order.
     */
    public double score = Double.NaN;

    public AutocompleteSearchResult()
    {
    }

    public AutocompleteSearchResult(Parcel source)
    {
        super(source);
        this.score = source.readDouble();
        this.prediction = ParcelableUtils.readParcelable(
                source, AutocompleteMatch.class.getClassLoader());

        this.fullText = source.readString();
    }

    /**
     * A null prediction yields a result with no title or full text. Passing null as the style
     * argument to the text getters returns text without spans.
     */
    public static AutocompleteSearchResult fromPrediction(final AutocompletePrediction prediction)
    {
        final AutocompleteSearchResult result = new AutocompleteSearchResult();
        result.prediction = prediction;
        if (null != prediction) {
            result.setTitle(prediction.getPrimaryText(null).toString());
            result.setFullText(prediction.getFullText(null).toString());
        }

        return result;
    }

    /**
     * place must be non-null because its address is read right after the superclass call.
     */
    @Override
    public void setPlace(Place place)
    {
        super.setPlace(place);
        setAddress(place.getAddress());
    }

    @Override
    public void setLocationMatch(LocationMatch locationMatch)
    {
        super.setLocationMatch(locationMatch);
        setAddress(locationMatch.getFormattedAddress());
    }

    /**
     * Sorts ascending by score; scores 0.8, NaN and 0.2 sort as 0.2, 0.8, NaN.
     */
    @Override
    public int compareTo(AutocompleteSearchResult another)
    {
        return Double.compare(this.getScore(), another.getScore());
    }

    public AutocompletePrediction getPrediction()
    {
        return prediction;
    }

    public final double getScore()
    {
        return score;
    }

    public String getFullText()
    {
        return fullText;
    }

    public final void setScore(double score)
    {
        this.score = score;
    }

    public void setFullText(final String fullText)
    {
        this.fullText = fullText;
    }

    @Override
    public int getResultType()
    {
        return 10;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or {@link
     *              #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        // Writes the superclass fields first, then score, prediction and full text; the Parcel
        // constructor reads them back in the same order.
        super.writeToParcel(dest, flags);
        dest.writeDouble(this.score);
        ParcelableUtils.writeParcelable(dest, flags, this.prediction);
        dest.writeString(this.fullText);
    }

}
