/*
 * Shows a learned place as a list row with its name and with save and delete actions. bind stores
 * the item and shows its learned location name, or a default string when that name is empty. Save
 * and delete post StopHolder and RouteHolder wrappers of the item through the listener given at
 * construction, and save also records an analytics event. Tapping the name records another event
 * and opens the map for the place. onRecycled drops the item.
 */
package com.jalteren.android.app.places.adapter;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalteren.android.app.analytics.events.LearnedPlaceEvent;
import com.jalteren.android.app.ui.activities.RouteOnMapActivity;

import app.analytics.CompositeAnalyticsTracker;

import app.model.Listener;
import app.places.RouteHolder;
import app.places.StopHolder;
import app.places.list.LearnedPlaceItem;
import app.places.list.PlaceViewHolder;

import jalteren.android.ui.R;

public class LearnedPlaceModelViewHolder extends PlaceViewHolder<LearnedPlaceItem> {
    @BindView(R.id.place_name)
    public TextView placeName;

    @BindView(R.id.delete)
    public ImageView deleteButton;

    public final Listener actionListener;

    public LearnedPlaceItem model;

    public LearnedPlaceModelViewHolder(View itemView, Listener listener) {
        super(itemView);
        actionListener = listener;
        // Before Lollipop, the delete icon is tinted with the secondary text color; mutate keeps
        // the tint off other users of the same drawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable icon = deleteButton.getDrawable().mutate();
            icon.setColorFilter(ContextCompat.getColor(deleteButton.getContext(),
                    R.color.text_color_secondary), PorterDuff.Mode.SRC_ATOP);
            deleteButton.setImageDrawable(icon);
        }
    }

    @Override
    public void onRecycled() {
        model = null;
    }

    /**
     * Actions are delivered through the listener's post. With no listener, they are dropped.
     */
    public final void dispatchAction(Object action) {
        if (actionListener != null) {
            actionListener.post(action);
        }
    }

    @Override
    public void bind(LearnedPlaceItem model) {
        this.model = model;

        String placeNameText;
        // TextUtils.isEmpty covers both null and empty names, and either one shows the default
        // recent-place name.
        if (!TextUtils.isEmpty(model.getLearnedLocation().getName())) {
            placeNameText = model.getLearnedLocation().getName();
        } else {
            placeNameText = placeName.getContext().getString(R.string.places_recent_default_name);
        }

        placeName.setText(placeNameText);
    }

    @OnClick(R.id.save)
    public void onSave() {
        // Both actions wrap the current item; the id sent to analytics comes from its learned
        // location.
        dispatchAction(new StopHolder(model));
        CompositeAnalyticsTracker.getInstance().track(LearnedPlaceEvent.forSave(model.getLearnedLocation().getId()));

    }

    @OnClick(R.id.delete)
    public void onDelete() {
        dispatchAction(new RouteHolder(model));
    }

    @OnClick(R.id.place_name)
    public void onNameClicked(View view) {
        CompositeAnalyticsTracker.getInstance().track(LearnedPlaceEvent.forRoute(model.getLearnedLocation().getId()));
        // Opens the map with null as the second argument, the place's coordinates, name and
        // address, and the fixed value 701.
        RouteOnMapActivity.startWithPlaceType(itemView.getContext(),
                null,
                model.getLatLng(),
                model.getName(),
                model.getAddress(),
                701);
    }
}
