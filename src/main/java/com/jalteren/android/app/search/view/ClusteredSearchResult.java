/*
 * Places a SearchResult on a clustered map at its route point, or at its coordinates when it has
 * no route point. When restored from a parcel, the model is read after the superclass's own state,
 * so the writer must keep that same order.
 */
package com.jalteren.android.app.search.view;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalteren.android.app.search.SearchResult;
import com.jalteren.sdk.ui.map.ClusteredMapItem;
import com.jalteren.sdk.utils.ParcelableUtils;

public class ClusteredSearchResult extends ClusteredMapItem<SearchResult> {
    public ClusteredSearchResult(SearchResult model){
        super(model, model.getRoutePoint());
    }

    public ClusteredSearchResult(Parcel in) {
        super(in);
        model = ParcelableUtils.readParcelable(in, SearchResult.class.getClassLoader());
    }

    public static final Parcelable.Creator<ClusteredSearchResult> CREATOR = new Parcelable.Creator<ClusteredSearchResult>() {
        @Override
        public ClusteredSearchResult createFromParcel(Parcel source) {
            return new ClusteredSearchResult(source);
        }

        @Override
        public ClusteredSearchResult[] newArray(int size) {
            return new ClusteredSearchResult[size];
        }
    };
}
