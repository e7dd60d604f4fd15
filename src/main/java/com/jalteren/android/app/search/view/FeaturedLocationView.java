/*
 * A clickable row that shows a location's name, an optional tinted icon and a travel-time or
 * distance text. It inflates its layout and binds icon, title and time when constructed. It keeps
 * the location it displays so a click handler can read it back.
 */
package com.jalteren.android.app.search.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.R;

import com.jalteren.sdk.model.Location;
import com.jalteren.sdk.ui.util.CompatUtils;

public class FeaturedLocationView extends RelativeLayout {
    @BindView(R.id.icon) public ImageView icon;
    @BindView(R.id.title) public TextView title;
    /**
     * Uses the units id from jalteren.android.ui.R, while the icon and title ids come from the
     * imported butterknife.R.
     */
    @BindView(jalteren.android.ui.R.id.units) public TextView time;
    public Location location;

    public FeaturedLocationView(Context context){
        super(context);
        initialize();
    }

    public final void initialize(){
        // In layout preview the layout is not inflated, and the bound fields stay null.
        if (isInEditMode()){
            return;
        }

        RelativeLayout.inflate(getContext(), jalteren.android.ui.R.layout.view_search_suggestion_item, this);
        setClickable(true);
        // Gives pressed feedback to the row, which is made clickable just above.
        CompatUtils.setBackground(this, CompatUtils.getTouchFeedbackBackground(getContext()));
        ButterKnife.bind(this);
    }

    public Location getLocation(){
        return location;
    }

    public void setTitle(CharSequence text){
        title.setText(text);
    }

    public void setTravelTime(CharSequence text, @ColorInt int color){
        time.setText(text);
        time.setTextColor(color);

    }

    public void setTravelTimeVisibility(int visibility){
        time.setVisibility(visibility);
    }

    public void setLocation(Location location) {
        // Stored before the name is shown; getLocation returns this same object to click handlers.
        this.location = location;
        setTitle(location.getName());
    }

    public void setIconResource(int resId){
        Drawable icon = CompatUtils.getDrawable(getContext(), resId);
        @ColorInt int color = CompatUtils.getColor(getContext(), jalteren.android.ui.R.color.text_color_secondary);
        // mutate gives this drawable its own state, so the colour filter does not tint other
        // drawables loaded from the same resource.
        icon = icon.mutate();
        icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        this.icon.setImageDrawable(icon);
    }
}
