/*
 * Google Maps info window adapter that keeps the default window frame and fills it with a vertical
 * layout holding a bold, centred black title above a grey snippet taken from the marker.
 */
package com.jalteren.sdk.autotelligent.viewer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public final class EntryInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

  public final Context context;

  /**
   * Only an Activity context is accepted; any other context throws at construction.
   */
  public EntryInfoWindowAdapter(Context context) {
    if (!(context instanceof Activity)) {
      throw new IllegalArgumentException("Context must be an instance of Activity");
    }
    this.context = context;
  }

  @Override
  public View getInfoWindow(Marker marker) {
    // Returning null makes the map use its default frame and call getInfoContents for the inner
    // content.
    return null;
  }

  @Override
  public View getInfoContents(Marker marker) {
    // A new layout is built on every call, so nothing is cached between markers.
    LinearLayout layout = new LinearLayout(context);
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setLayoutParams(layoutParams);

    TextView title = new TextView(context);
    title.setTextColor(Color.BLACK);
    title.setGravity(Gravity.CENTER);
    title.setTypeface(null, Typeface.BOLD);
    // A marker without a title or snippet gives an empty text view.
    title.setText(marker.getTitle());

    TextView snippet = new TextView(context);
    snippet.setTextColor(Color.GRAY);
    snippet.setText(marker.getSnippet());

    layout.addView(title);
    layout.addView(snippet);

    return layout;
  }
}
