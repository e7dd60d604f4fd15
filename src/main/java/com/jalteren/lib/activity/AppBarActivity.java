package com.jalteren.lib.activity;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.jalteren.lib.R;
import com.jalteren.lib.core.BaseActivity;
import com.jalteren.lib.debug.FeedbackHelper;
import com.jalteren.lib.util.api.AndroidUtils;
import com.jalteren.lib.view.AppBar;

/**
 * Adds App Bar to Application Screen.
 * After onCreate(Bundle) it finds App Bar in view and handles some default actions related to it.
 *
 */
public class AppBarActivity extends BaseActivity implements AppBar.IAppBarEventsListener {
	
	protected AppBar appBar;
	
	/**
	* {@inheritDoc}
	*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// set the orientation mode for tabled or phones
		AndroidUtils.setOrientationMode(this);
		
		// Subclasses must call setContentView before this method, as AboutActivity does. Otherwise
		// the app bar is not found, appBar stays null and no events are delivered.
		super.onCreate(savedInstanceState);
		appBar = (AppBar)findViewById(R.id.app_bar);
		if(appBar != null) appBar.setEventListener(this);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onAppBarSearchClicked() {
		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onAppBarBackClicked() {
		// Calls the inherited back handling directly, so an onBackPressed override in a subclass
		// is bypassed.
		super.onBackPressed();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onAppBarAddPlaceClicked() {

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onAppBarCustomIconClicked() {
		
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onSendFeedbackClicked() {
		FeedbackHelper.sendDebugLogs(this, true);
	}
	
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);

	  // The layout refresh runs only on API level 7; all other levels skip it.
	  if(Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) {
	      if(appBar != null) appBar.updateLayout();
	  }
	}

	public void showBurgerMenu() {
		// Unlike onCreate, there is no null check here, so the layout must contain the app bar.
		appBar.showBurgerMenu();
	}
	
	public void hideBurgerMenu() {
		appBar.hideBurgerMenu();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onBurgerMenuIconClicked(View v) {		
	}		
}
