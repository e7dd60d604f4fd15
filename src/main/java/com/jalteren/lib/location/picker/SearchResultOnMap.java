/*
 * Shows one callout with a title, an address and an icon, pinned to a map point and animated in
 * and out. The first call to show inflates the callout and adds it to the given map; later calls
 * only move it by replacing its layout params. hide and setIcon therefore depend on show having
 * run at least once. The exit animation reports to this object, whose onAnimationEnd sets the view
 * GONE when the shrink finishes.
 */
package com.jalteren.lib.location.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.jalteren.lib.R;

public class SearchResultOnMap implements Animation.AnimationListener {
	protected View calloutSection;
	protected TextView addressText;
	protected TextView titleText;
	protected ImageView icon;
	protected final Animation enterAnimation;
	protected final Animation exitAnimation;
	private final Context context;
	private final LayoutInflater inflater;

	public SearchResultOnMap(Context context) {
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		enterAnimation = AnimationUtils.loadAnimation(context,
				R.anim.grow_fade_in);

		exitAnimation = AnimationUtils.loadAnimation(context,
				R.anim.shrink_fade_out);
		exitAnimation.setAnimationListener(this);

	}

	public void show(ViewGroup existingMap, GeoPoint point, String title,
			String address, int iconResourceId) {
		// Layout View params
		MapView.LayoutParams mapViewLayoutParams = new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, point,
				MapView.LayoutParams.BOTTOM_CENTER);
		// MODE_MAP anchors the callout's bottom centre to the geographic point, so the callout
		// moves with the map when it is panned.
		mapViewLayoutParams.mode = MapView.LayoutParams.MODE_MAP;

		// determine if the view is new or set layout params for existing
		if (calloutSection == null) {
			calloutSection = inflater.inflate(R.layout.search_result_call_out,
					null);
			addressText = (TextView) calloutSection
					.findViewById(R.id.search_result_address);
			titleText = (TextView) calloutSection
					.findViewById(R.id.search_result_title);
			icon = (ImageView) calloutSection
					.findViewById(R.id.search_result_icon);
			existingMap.addView(calloutSection, mapViewLayoutParams);
		} else {
			// The callout stays in the map it was first added to, and existingMap is ignored on
			// later calls.
			calloutSection.setLayoutParams(mapViewLayoutParams);
		}

		addressText.setText(address);
		titleText.setText(title);
		icon.setImageResource(iconResourceId);
		// Needed because a finished exit animation leaves the view GONE.
		calloutSection.setVisibility(View.VISIBLE);

		// clear any existing
		enterAnimation.cancel();
		// Together with clearAnimation, this stops a running exit animation and rewinds the enter
		// animation so it always plays from the start.
		enterAnimation.reset();
		calloutSection.clearAnimation();
		calloutSection.startAnimation(enterAnimation);
	}

	public void hide() {
		// Replaces any running enter animation; the view stays visible until the exit animation's
		// end sets it GONE.
		calloutSection.clearAnimation();
		exitAnimation.cancel();
		exitAnimation.reset();
		calloutSection.startAnimation(exitAnimation);
	}

	public void setIcon(int drawable) {
		icon.setImageResource(drawable);
	}

	@Override
	public void onAnimationEnd(Animation a) {
		// Fires only for the exit animation, the one this listener is attached to. An exit that show
		// cut short ends while the enter animation runs, and the callout stays shown.
		if (calloutSection.getAnimation() != enterAnimation) {
			calloutSection.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation a) {
	}

	@Override
	public void onAnimationStart(Animation a) {
	}
}
