/*
 * Activity that lists every carousel page vertically as a menu and returns the chosen place id to
 * PlacesDropDown. It builds its own PlacesCarouselAdapter with itself as listener, so each data
 * change rebuilds the rows from the adapter's items. The cancel button or a tap on the background
 * closes it with RESULT_CANCELED.
 */
package com.jalteren.lib.trafficnews.places;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.jalteren.lib.R;
import com.jalteren.lib.location.LocationsManagerAdapter;
import com.jalteren.lib.trafficnews.IOnDataSetChangeListener;
import com.jalteren.lib.util.Enums;
import com.jalteren.lib.util.IntentFactory;

public class PlacesDropDownList extends Activity implements IOnDataSetChangeListener, View.OnClickListener, View.OnTouchListener {

  PlacesCarouselAdapter adapter;
  LinearLayout container;
  LocationsManagerAdapter locations;
  int skipId = -1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.places_dropdown_list);

    locations = LocationsManagerAdapter.getInstance(this);

    ImageButton btn = (ImageButton) findViewById(R.id.dropDownListCancel);

    btn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
      }
    });
    View v = findViewById(android.R.id.content);
    v.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
      }
    });

    adapter = new PlacesCarouselAdapter(this, this);
    // refreshContent works asynchronously, so the first showList shows the initial three items;
    // onDataSetChanged rebuilds the rows when data arrives.
    adapter.refreshContent();

    skipId = getIntent().getIntExtra(PlacesDropDown.SELECTEDITEM, 0);
    container = (LinearLayout) findViewById(R.id.dropDownPlacesContainer);
    showList();
  }

  public void finish() {
    super.finish();
    overridePendingTransition(R.anim.grow_fade_in, R.anim.shrink_fade_out);
  }

  private void showList() {
    container.removeAllViews();
    for (int i = 0; i < adapter.getCount(); i++) {
      CarouselBaseItem item = adapter.getItem(i);
      item.refresh(false);
      View v = item.getRootView();
      // The tag lets onClick find the item behind the tapped row.
      v.setTag(item);
      v.setOnTouchListener(this);
      v.setOnClickListener(this);
      container.addView(v);
    }
  }

  @Override
  public void onDataSetChanged() {
    showList();
  }

  @Override
  public void onClick(View view) {
    CarouselBaseItem item = (CarouselBaseItem) view.getTag();
    // The add-new item handles its own click after the result is set to cancelled.
    if (item instanceof AddNewPlaceItem) {
      setResult(RESULT_CANCELED);
      item.onClicked();
      finish();
    } else if ((item instanceof PlacesItem) && ((PlacesItem) item).getModel() == null && ((PlacesItem) item).getPlaceType() != Enums.PlaceType.Other) {
      setResult(RESULT_CANCELED);
      IntentFactory.openLocationPicker(this, ((PlacesItem) item).getPlaceType(), true);
      finish();
    } else {
      Intent data = new Intent();
      // The chosen location id goes back under SELECTEDITEM for PlacesDropDown.onActivityResult.
      data.putExtra(PlacesDropDown.SELECTEDITEM, item.getModel().getLocationId());
      setResult(RESULT_OK, data);
      finish();
    }
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // Highlights a row while pressed and clears it on release or cancel; returning false lets the
    // click still fire.
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      view.setBackgroundColor(getResources().getColor(R.color.default_selected_background));
      break;
    case MotionEvent.ACTION_UP:
      view.setBackgroundDrawable(null);
      break;
    case MotionEvent.ACTION_CANCEL:
      view.setBackgroundDrawable(null);
      break;
    }
    return false;
  }
}
