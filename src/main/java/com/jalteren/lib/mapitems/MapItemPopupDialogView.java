/*
 * Base for the popup view shown for a map item. Subclasses build their content in initialize,
 * receive the item through setData, and report user actions to the listener set through
 * setEventListener. The popup manager and listener are plain fields that stay null until they are
 * set.
 */
package com.jalteren.lib.mapitems;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

abstract public class MapItemPopupDialogView extends LinearLayout {

	protected MapItemsPopupManager popupManager;

	protected MapItemPopupDialogListener eventListener;

	/**
	 * initialize runs inside the constructor, before any subclass field initializers have run.
	 */
	public MapItemPopupDialogView(Context context) {
		super(context, null);
		initialize(context);
	}

	public MapItemPopupDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public final void setEventListener(MapItemPopupDialogListener listener) {
		eventListener = listener;
	}

	public final void setPopupManager(MapItemsPopupManager manager) {
		popupManager = manager;
	}

	abstract public void initialize(Context context);

	abstract public void setData(MapItem data);

	abstract public void startProgressAnimation();

	public void onOrientationChanged() {
	};

	public void release() {
	}
}
