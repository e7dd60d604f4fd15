/*
 * Fills the About screen with the package version, a read-only hardware support ID and three link
 * texts, then handles taps on those links and on the logo. Link taps open the matching address in
 * the web viewer. Logo taps are counted under the activity's lock, and a timer thread resets the
 * count 500 ms after the latest tap, so five quick taps open the hidden build info screen.
 */
package com.jalteren.lib.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalteren.lib.R;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.view.AppBar;
import com.jalteren.sdk.utils.ConfigurationAdapter;

import java.util.Timer;
import java.util.TimerTask;

/**
 * About activity. It shows number of information - version and support ID.
 * There are number of links to terms and conditions.
 */
public final class AboutActivity extends AppBarActivity implements View.OnClickListener {
	/**
	 * Milliseconds after the latest logo tap before the tap count falls back to zero.
	 */
	private long clickTimeout = 500;
	private Timer clickTimer = new Timer();
	/**
	 * Shared with the timer thread, so every read and write happens under a lock on this activity.
	 */
	private int clickCounter = 0;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout must be set before super.onCreate, because AppBarActivity.onCreate looks up
		// the app bar with findViewById, and appBar would otherwise be null.
		setContentView(R.layout.content_about_activity);
		super.onCreate(savedInstanceState);

		appBar.setCurrentMode(AppBar.Mode.Clean);
		appBar.setHeaderText(R.string.about_title);

		// show version name
		TextView versionText = (TextView)findViewById(R.id.about_application_version_text);
		if(versionText != null) versionText.setText(Utility.getPackageVersion());

		// show support ID
		EditText deviceIdText = (EditText) findViewById(R.id.about_supportid_value_text);
		if(deviceIdText != null) {
			ConfigurationAdapter config = new ConfigurationAdapter();
			deviceIdText.setText(config.getHardwareId());
			// With no key listener, typing can no longer change the ID, but it stays on screen.
			deviceIdText.setKeyListener(null);
		}

		//	set links
		TextView linkSupport = (TextView) findViewById(R.id.about_support_link_text);
		if(linkSupport != null) {
			linkSupport.setText("https://support.example");
			linkSupport.setOnClickListener(this);
		}

		TextView linkPrivacy = (TextView) findViewById(R.id.about_privacy_link_text);
		if(linkPrivacy != null) {
			linkPrivacy.setText("http://site.example/privacy");
			linkPrivacy.setOnClickListener(this);
		}

		TextView linkTerms= (TextView) findViewById(R.id.about_terms_link_text);
		if(linkTerms != null) {
			linkTerms.setText("http://site.example/terms");
			linkTerms.setOnClickListener(this);
		}

		ImageView logo = (ImageView)findViewById(R.id.about_application_icon_image);
		logo.setOnClickListener(this);

		appBar.hideBurgerMenu();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void onClick(View v) {
		String navigateTo = null;

		int vId = v.getId();

		if(vId == R.id.about_support_link_text) {
			navigateTo = Utility.formatSupportUrl("https://support.example");
		} else if(vId == R.id.about_privacy_link_text) {
			navigateTo = "http://site.example/privacy-policy";
		} else if(vId == R.id.about_terms_link_text) {
			navigateTo = "http://site.example/terms";
		} else if(vId == R.id.about_application_icon_image) {
			final int count;
			synchronized(this) {
				// The increment and the read happen under one lock, because the timer's reset
				// could otherwise run between them.
				count = ++clickCounter;
			}
			// Only the fifth tap matches. A sixth quick tap passes 5 without reopening the screen.
			if(count == 5) {
				IntentFactory.startHiddenBuildInfo(this);	
			}

			resetClickTimer();
		}

		// Logo taps leave navigateTo null, so they never reach the web viewer.
		if(!TextUtils.isEmpty(navigateTo)) {
			IntentFactory.launchWebViewer(getApplicationContext(), navigateTo,
					"Mozilla/5.0 (Android 2.3.4; en-US) AppleWebKit/533.1 (KHTML, like Gecko) " +
					"Version/4.0 AppleWebKit/528.18 (KHTML, like Gecko) Version/4.0 Mobile Safari/538.18 Firefox/3.0a1 Tablet browser", -1);
		}
	}

	/**
	 * Resets click timer 
	 */
	private void resetClickTimer() {
		// A cancelled Timer rejects new tasks, so each tap replaces it with a fresh one. This
		// drops any pending reset and restarts the 500 ms window.
		clickTimer.cancel();
		clickTimer = new Timer();
		clickTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized(AboutActivity.this) {
					clickCounter = 0;
				}
			}
		}, clickTimeout);
	}

}
