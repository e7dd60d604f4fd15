/*
 * Builds a shareable arrival message from a destination and a route. It fills one message template
 * with a heading, the formatted duration, a traffic quality phrase and the route summary text.
 */
package app.leaderboard;

import android.content.Context;
import android.content.res.Resources;

import com.jalteren.android.app.routes.JalterenRoute;

import app.util.TextFormatter;

import jalteren.android.ui.R;

public class ShareEtaBuilder {

	public static String buildMessage(final Context context, final String destination, final JalterenRoute route) {

		final Resources r = context.getResources();
		final String eta = TextFormatter.formatRouteDuration(context, route).toString();
		String heading = String.format(r.getString(R.string.share_eta_heading_to), destination);
		String qualityStr = "";
		// Codes 3, 2, 1, 0 and 255 each pick a phrase; any other value leaves the quality part of
		// the message empty.
		switch (route.getRouteQuality()) {
			case 3:
				qualityStr = r.getString(R.string.share_eta_quality_free);
				break;

			case 2:
				qualityStr = r.getString(R.string.share_eta_quality_moderate);
				break;

			case 1:
				qualityStr = r.getString(R.string.share_eta_quality_heavy);
				break;

			case 0:
				qualityStr = r.getString(R.string.share_eta_quality_stop);
				break;

			case 255:
				qualityStr = r.getString(R.string.share_eta_quality_closed);
				break;
		}

		final String routeMainText = route.getSummary().getText();
		// replaceFirst treats the resource string as a regular expression and removes only its
		// first match from the summary.
		String routeVia = routeMainText.replaceFirst(r.getString(R.string.share_eta_route_summary_via), "");

		return String.format(r.getString(R.string.share_eta_message_body),
				heading,
				eta,
				qualityStr,
				routeVia);
	}
}
