/*
 * Shows a section header row whose text, icon, background, text color and margins all come from
 * resource ids held by a PlaceState. bind stores the state, applies those resources, and shows a
 * clickable action icon only while the state is pending. It then applies the margins. A tap on a
 * pending header is debounced and calls deliverPending on the state stored by the latest bind.
 */
package com.jalteren.android.app.places.adapter;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalteren.sdk.ui.DebouncedClickDecorator;
import com.jalteren.sdk.ui.util.CompatUtils;

import app.places.list.PlaceState;
import app.places.list.PlaceViewHolder;

import jalteren.android.ui.R;

public class HeaderPlaceModelViewHolder extends PlaceViewHolder<PlaceState> {

    @BindView(R.id.name)
    public TextView header;
    @BindView(butterknife.R.id.icon)
    public ImageView icon;
    @BindView(R.id.action_icon)
    public ImageView actionIcon;

    public PlaceState model;

    public HeaderPlaceModelViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(final PlaceState model) {
        this.model = model;

        // Each getter here is passed as a resource id: string, image, background and color
        // resources in turn.
        header.setText(model.getRouteCount());
        icon.setImageResource(model.getTotalCount());
        itemView.setBackgroundResource(model.getIndex());
        int color = CompatUtils.getColor(itemView.getContext(), model.getOffset());
        header.setTextColor(color);

        // Only the pending branch sets a click listener. The else branch removes any listener
        // already on itemView.
        if(model.isPending()) {
            actionIcon.setImageResource(this.model.getPendingCount());
            actionIcon.setVisibility(View.VISIBLE);
            itemView.setOnClickListener(new DebouncedClickDecorator(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field rather than the parameter, so the state from the latest bind
                    // receives the call.
                    HeaderPlaceModelViewHolder.this.model.deliverPending();
                }
            }));
        } else {
            itemView.setOnClickListener(null);
            actionIcon.setVisibility(View.INVISIBLE);
        }

        updateMargins();
    }


    public final void updateMargins() {
        Resources r = itemView.getContext().getResources();
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        // Margins go left, top, right, bottom from getLimit, getVersion, getSize and getFlags.
        // Each is a dimension resource id, and NOT_SET gives 0 pixels instead of a lookup. The
        // row's layout params must be RecyclerView.LayoutParams, and model must already be set, so
        // this runs after bind stores it.
        params.setMargins(model.getLimit() == PlaceState.NOT_SET ? 0 : r.getDimensionPixelSize(model.getLimit()),
                model.getVersion() == PlaceState.NOT_SET ? 0 : r.getDimensionPixelSize(model.getVersion()),
                model.getSize() == PlaceState.NOT_SET ? 0 : r.getDimensionPixelSize(model.getSize()),
                model.getFlags() == PlaceState.NOT_SET ? 0 : r.getDimensionPixelSize(model.getFlags()));
        itemView.setLayoutParams(params);
    }
}
