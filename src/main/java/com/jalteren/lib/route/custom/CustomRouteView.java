/*
 * A list row that shows a custom route's name and refreshes itself when that route changes. Its
 * tag carries the route's CRID for the shared click listener. While attached to a window it
 * registers a broadcast receiver with CustomRouteManager for that CRID, and it unregisters on
 * detach. A "cr_modified" broadcast replaces the held route with the parcel under "cr_key" and
 * redraws the name.
 */
package com.jalteren.lib.route.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalteren.lib.R;
import com.jalteren.lib.debug.JalterenDebug;

public class CustomRouteView extends LinearLayout {

    private CustomRouteChangeListener customRouteChangeListener = new CustomRouteChangeListener();
    TextView routeName;
    private CustomRoute current;

    public CustomRouteView(Context context, CustomRoute route,
                           OnClickListener clickListener) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        current = route;

        initializeControls(clickListener);
    }

    private void initializeControls(OnClickListener clickListener) {
        View view = inflate(getContext(), R.layout.edit_place_sub_row, null);

        routeName = (TextView) view.findViewById(R.id.edit_place_sub_row_header);

        setOnClickListener(clickListener);
        // The tag carries the CRID so that a click listener shared by many rows can tell which
        // route was tapped.
        setTag(getCurrent().getCRID());

        setBackgroundResource(R.drawable.item_background_holo_dark);        

        addView(view);
        setControls();
    }

    private void setControls() {
        routeName.setText(getCurrent().getName());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registration is paired with the unregister in onDetachedFromWindow, so updates arrive
        // only while the row is on screen.
        CustomRouteManager.getInstance().registerRouteChangeListener(getCurrent
                ().getCRID(), customRouteChangeListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CustomRouteManager.getInstance().unregisterChangeListener(customRouteChangeListener);
    }


    public CustomRoute getCurrent() {
        return current;
    }

    private class CustomRouteChangeListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared ignoring case, and any other action is ignored.
            if (intent.getAction().equalsIgnoreCase("cr_modified")) {
                Bundle b = intent.getExtras();
                if (b == null) {
                    JalterenDebug.LogD("Empty Bundle for custom route for cr_modified");
                } else {
                    // The route from the broadcast replaces the held one, so later getCurrent
                    // calls return the updated route. The tag keeps the CRID set at construction.
                    current = (CustomRoute) b.getParcelable("cr_key");
                    setControls();
                }
            }
        }
    }
}
