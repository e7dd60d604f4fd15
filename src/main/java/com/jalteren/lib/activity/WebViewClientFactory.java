/*
 * Picks the WebViewClient that decides, for each URL the page navigates to, whether the WebView
 * loads it, another activity handles it, or the hosting activity closes. GetWebViewClient maps an
 * integer mode to one of three inner clients. Each client keeps the Activity passed in, so it can
 * finish that activity or start new ones from it. Returning true from shouldOverrideUrlLoading
 * means the client handled the URL itself, and false lets the WebView load it as usual.
 */
package com.jalteren.lib.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalteren.lib.debug.JalterenDebug;

public class WebViewClientFactory {
	public final static int MODE_DEFAULT = 0;
	public final static int MODE_FACEBOOK = 1;
	public final static int MODE_TWITTER = 2;

	private WebViewClientFactory() {
	}

	/**
	 * Each call builds a new factory, and factories hold no state.
	 */
	public static WebViewClientFactory getInstance() {
		return new WebViewClientFactory();
	}

	/**
	 * Any mode other than 1 or 2 falls through to ExtraWebClient, so an unknown value such as 5
	 * still gets a client and the result is never null.
	 */
	public WebViewClient GetWebViewClient(int clientMode, Activity parent) {
		WebViewClient retVal = null;

		switch (clientMode) {
			case MODE_FACEBOOK:
				retVal = new FacebookWebClient(parent);
				break;
			case MODE_TWITTER:
				retVal = new TwitterWebClient(parent);
				break;
			case MODE_DEFAULT:
			default:
				retVal = new ExtraWebClient(parent);
				break;

		}

		return retVal;

	}

	class TwitterWebClient extends WebViewClient {

		final static String INTENT_TWEET_URL = "twitter.com/intent/tweet?status";
		final static String RETURN_TO_URL = "twitter.com/intent/session?";
		final static String REDIRECT_URL = "twitter.com/intent/tweet/complete";

		String redirectURL;
		private Activity parent;

		TwitterWebClient(Activity parent) {
			this.parent = parent;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean retVal = true;

			// The completion URL closes the hosting activity. Other URLs open in an external
			// viewer unless they are tweet-composition or session pages, which stay in this view.
			if (url.contains(REDIRECT_URL)) {
				parent.finish();
			} else if (!url.contains(INTENT_TWEET_URL)
					&& !url.contains(RETURN_TO_URL)) // Twitter redirection
			{
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} else {
				retVal = false;
			}

			return retVal;
		}
	}

	class FacebookWebClient extends WebViewClient {

		final static String REDIRECT_URL = "fbconnect://success";
		final static String DISPLAY_STRING = "touch";
		String redirectURL;
		private Activity parent;

		FacebookWebClient(Activity parent) {
			this.parent = parent;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean retVal = true;

			// startsWith rather than contains, so only URLs that begin with the success scheme
			// close the activity. URLs without "touch" go to an external viewer.
			if (url.startsWith(REDIRECT_URL)) {
				parent.finish();
			} else if (!url.contains(DISPLAY_STRING)) // Facebook redirection
			{
				view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} else {
				retVal = false;
			}

			return retVal;
		}
	}

	class ExtraWebClient extends WebViewClient {

		final static String MAILTO_URL_PREFIX = "mailto:";
		final private long REDIRCT_TIME_STAMP = 2500;
		private long lastLoadTime;
		private Activity parent;

		ExtraWebClient(Activity parent) {
			super();
			this.parent = parent;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			lastLoadTime = System.currentTimeMillis();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean retVal = true;
			JalterenDebug.LogD("Redirect detected. Redirect URL:" + url);
			// A URL requested within 2500 ms of the last page start counts as a redirect and is
			// loaded in this view. Resetting the timestamp lets chained redirects keep qualifying.
			if (System.currentTimeMillis() - lastLoadTime < REDIRCT_TIME_STAMP) {
				lastLoadTime = System.currentTimeMillis();
				view.loadUrl(url);
			} else if (url.startsWith(MAILTO_URL_PREFIX)) {
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
				parent.startActivity(emailIntent);
			} else {
				retVal = false;
			}

			return retVal;
		}
	}
}
