/*
 * Binds three views of a ZenRastaBarView to its fields by id when constructed, and unbind nulls
 * those fields and the held target. A second unbind throws because the target is already cleared.
 */
package com.jalteren.android.app.ui.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jalteren.android.ui.R;

public class ZenRastaBarView_ViewBinding implements Unbinder {
    public ZenRastaBarView target;

    public ZenRastaBarView_ViewBinding(ZenRastaBarView target, View source) {
        this.target = target;

        // The required lookups throw if an id is missing from source; rastaBar is bound as a plain
        // View, while both icons are also checked to be ImageView.
        target.rastaBar = Utils.findRequiredView(source, R.id.route_rasta_view, "field 'rastaBar'");
        target.destinationIcon = Utils.findRequiredViewAsType(source, R.id.destination_icon, "field 'destinationIcon'", ImageView.class);
        target.currentLocationIcon = Utils.findRequiredViewAsType(source, R.id.current_location_icon, "field 'currentLocationIcon'", ImageView.class);
    }

    @Override
    public void unbind() {
        ZenRastaBarView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rastaBar = null;
        target.destinationIcon = null;
        target.currentLocationIcon = null;
    }
}
