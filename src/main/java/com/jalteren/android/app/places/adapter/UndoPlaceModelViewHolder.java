/*
 * Shows a removed place as an undo row, using the UndoItem last passed to bind. bind sets the row
 * height from the item. A tap on the undo action posts an IndexedRoute to the event bus with the
 * item's position and removed item.
 */
package com.jalteren.android.app.places.adapter;

import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import app.model.Listener;
import app.places.IndexedRoute;
import app.places.list.PlaceViewHolder;
import app.places.list.UndoItem;

import jalteren.android.ui.R;

public class UndoPlaceModelViewHolder extends PlaceViewHolder<UndoItem> {
    public final Listener eventBus;
    public UndoItem item;

    public UndoPlaceModelViewHolder(View itemView, Listener eventBus) {
        super(itemView);
        this.eventBus = eventBus;
    }

    @Override
    public void bind(UndoItem item) {
        this.item = item;
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        // The row's pixel height is set to the value returned by getRemovedIndex.
        params.height = this.item.getRemovedIndex();
        itemView.setLayoutParams(params);
    }

    @OnClick(R.id.place_undo_action)
    public void onUndoClick(View view) {
        // With no event bus the tap does nothing; otherwise item must already have been set by
        // bind.
        if (eventBus != null) {
            eventBus.post(new IndexedRoute(item.getPosition(), item.getRemovedItem()));
        }
    }
}
