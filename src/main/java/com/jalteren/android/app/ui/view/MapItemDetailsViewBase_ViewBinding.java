/*
 * Binds the optional details scroll view of a MapItemDetailsViewBase from its inflated layout and
 * clears it on unbind. The field stays null when the layout lacks that id.
 */
package com.jalteren.android.app.ui.view;

import android.view.View;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jalteren.android.ui.R;

public class MapItemDetailsViewBase_ViewBinding implements Unbinder {
    public MapItemDetailsViewBase target;

    public MapItemDetailsViewBase_ViewBinding(MapItemDetailsViewBase target, View source) {
        this.target = target;

        target.detailsScrollView = Utils.findOptionalViewAsType(source, R.id.details_scroll_view, "field 'detailsScrollView'", ScrollView.class);
    }

    @Override
    public void unbind() {
        MapItemDetailsViewBase target = this.target;
        // unbind may run only once; a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.detailsScrollView = null;
    }
}
