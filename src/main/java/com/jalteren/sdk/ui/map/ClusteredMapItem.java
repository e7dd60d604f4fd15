/*
 * Clusterable map item that wraps a Parcelable model together with a position, title and snippet.
 * Equality and hash code use the model and position. Writing to a parcel stores the position and
 * then the model, while the Parcel constructor restores only the position and leaves model, title
 * and snippet unset.
 */
package com.jalteren.sdk.ui.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.jalteren.sdk.utils.ParcelableUtils;

/**
 * Abstract data item used by clustered overlay.
 *
 * @param <TModel> the type of the data model used to create this clustered item.
 */
public abstract class ClusteredMapItem<TModel extends Parcelable> implements ClusterItem, Parcelable
{
    public TModel model;
    public LatLng position;
    public String title;
    public String snippet;

    public ClusteredMapItem(TModel model, LatLng position)
    {
        // equals and hashCode call methods on model without a null check, so this constructor
        // rejects a null model.
        if(model == null)
        {
            throw new IllegalArgumentException("Model should not be null.");
        }

        this.model = model;
        this.position = position;
        // Both stay null, and getTitle and getSnippet return null, until a subclass assigns them.
        this.title = null;
        this.snippet = null;
    }

    @Override public int describeContents()
    {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags)
    {
        // Position goes first and then the model; any reader must consume them in that order.
        ParcelableUtils.writeParcelable(dest, flags, this.position);
        ParcelableUtils.writeParcelable(dest, flags, this.model);
    }

    public ClusteredMapItem(Parcel in)
    {
        // Reads only the position, using LatLng's class loader.
        this.position = ParcelableUtils.readParcelable(in, LatLng.class.getClassLoader());
    }

    @Override public boolean equals(Object o)
    {
        if(this == o)
        {
            return true;
        }
        if(o == null || getClass() != o.getClass())
        {
            return false;
        }

        ClusteredMapItem that = (ClusteredMapItem) o;

        return this.model.equals(that.model) && this.position.equals(that.position);
    }

    @Override public int hashCode()
    {
        int result = this.model.hashCode();
        // Standard 31-multiplier combination; a null position contributes 0.
        result = 31 * result + (this.position != null ? this.position.hashCode() : 0);
        return result;
    }

    @Override public LatLng getPosition()
    {
        return this.position;
    }

    @Override public String getTitle()
    {
        return this.title;
    }

    @Override public String getSnippet()
    {
        return this.snippet;
    }

    public TModel getModel()
    {
        return model;
    }
}
