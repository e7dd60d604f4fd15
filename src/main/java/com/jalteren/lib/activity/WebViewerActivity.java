package com.jalteren.lib.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.jalteren.lib.R;
import com.jalteren.lib.view.AppBar;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WebViewerActivity extends AppBarActivity {

	public static final String INTENT_EXTRA_USER_AGENT = "UserAgent";

	public static final String INTENT_EXTRA_APP_BAR_TITLE = "jalteren_web_view_tittle";

	public static final String INTENT_EXTRA_APP_BAR_ADD_BURGERMENU = "jalteren_web_view_burger_menu";
	public static final String INTENT_EXTRA_MODE = "mode";

	protected ProgressBar progressBar;
	public static final String USER_AGENT_STRING = "Mozilla/5.0 (Android 2.3.4; en-US) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 AppleWebKit/528.18 (KHTML, like Gecko) Version/4.0 Mobile Safari/538.18 Firefox/3.0a1 Tablet browser";
	private WebView webView;
	private String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestFeature must run before setContentView, otherwise Android throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.web_view_activity);
		super.onCreate(savedInstanceState);

		progressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);

		Intent intent = getIntent();
		// set app bar title
		int appBarTitle = intent.getIntExtra(INTENT_EXTRA_APP_BAR_TITLE, -1);
		// The title extra is a string resource id. The -1 default, or any non-positive value,
		// leaves the header text unchanged.
		if (appBarTitle > 0) {
			appBar.setHeaderText(appBarTitle);
		}
		// checking which app bar mode is need to be set
		// burger menu or half screen
		boolean addBurgerMenu = intent.getBooleanExtra(INTENT_EXTRA_APP_BAR_ADD_BURGERMENU, false);
		if (addBurgerMenu) {
			// burger menu
			appBar.setCurrentMode(AppBar.Mode.Clean);
		} else {
			// half screen
			appBar.setCurrentMode(AppBar.Mode.Web);
		}

		// getting the user agent string
		String userAgent = getIntent().getStringExtra(INTENT_EXTRA_USER_AGENT);

		webView = (WebView) findViewById(R.id.extraWebView);
		// A missing user agent extra passes null to setUserAgentString, and WebSettings then uses
		// the system default.
		setViewSettings(userAgent);

		// get the activity mode, default is set to extra webview activity
		int mode = getIntent().getIntExtra(INTENT_EXTRA_MODE, WebViewClientFactory.MODE_DEFAULT);
		webView.setWebViewClient(WebViewClientFactory.getInstance().GetWebViewClient(mode, this));
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress >= 100) {
					progressBar.setVisibility(View.GONE);
					appBar.enableRefreshButton(true);
				}
			}
		});
		progressBar.setVisibility(View.VISIBLE);

		intent = getIntent();

		// Without a data URI there is nothing to show, so the activity closes.
		if (intent != null && intent.getData() != null) {
			url = intent.getData().toString();
			webView.loadUrl(url);
		} else {
			finish();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// pause the webview when the activity pauses
		try {
			// WebView.onPause is found by reflection and any failure is ignored. pauseTimers sits
			// in the same try, so it is skipped when the lookup fails. pauseTimers affects every
			// WebView in the process.
			Method method = WebView.class.getMethod("onPause");
			method.invoke(webView);
			webView.pauseTimers();
		} catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// resume the webview when the activity resumes
		try {
			// Mirrors onPause. resumeTimers runs only if the reflective onResume call succeeded.
			Method method = WebView.class.getMethod("onResume");
			method.invoke(webView);
			webView.resumeTimers();
		} catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
		}
	}

	@Override
	public void onDestroy() {
		// make the web view invisible and hide the embedded controls
		webView.setVisibility(View.GONE);
		// Zoom controls are hidden while the view still exists; destroy() comes next, and the
		// field is nulled only afterwards.
		hideEmbeddedZoomControl();
		// kill the webView. destroy method of the web view will clean all the
		// component related with
		// the web view

		webView.destroy();
		webView = null;
		super.onDestroy();
	}

	/**
	 * this metod hides the embedded zoom control of the web view
	 */
	private void hideEmbeddedZoomControl() {
		// Reads private fields of the WebView implementation by name. If any of them is absent on
		// this platform, the exception is swallowed and nothing is hidden.
		try {
			Field windowManagerField = null;
			windowManagerField = webView.getClass().getDeclaredField("mZoomManager");
			windowManagerField.setAccessible(true);
			Object windowManagerFieldObj = windowManagerField.get(webView);
			Field cancelButtonField = windowManagerFieldObj.getClass().getDeclaredField("mEmbeddedZoomControl");
			cancelButtonField.setAccessible(true);
			Object view = cancelButtonField.get(windowManagerFieldObj);
			Method m = view.getClass().getDeclaredMethod("hide");
			m.setAccessible(true);
			m.invoke(view);
		} catch (Exception e) {
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setViewSettings(String userAgent) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setDomStorageEnabled(true);
		// use the user agent given in the intent
		webView.getSettings().setUserAgentString(userAgent);

	}

	@Override
	public void onAppBarCustomIconClicked() {
		// The refresh button is disabled before reloading and enabled again once loading
		// completes.
		appBar.enableRefreshButton(false);
		webView.reload();
	}

}
