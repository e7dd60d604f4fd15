/*
 * Connects the feedback tool to the activity lifecycle and to route events. The constructor builds
 * a Feedback with a launcher-icon button and everything included, then subscribes to the bus so
 * route changes reach routeTask. Each resume shows the badge, installs a capture listener and,
 * only for ZentatecMapActivity, registers the route report task. Each pause undoes those steps and
 * forgets the route.
 */
package app.feedback;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;

import com.jalteren.android.app.ui.activities.ZentatecMapActivity;
import com.jalteren.sdk.Func;
import com.jalteren.sdk.tools.feedback.Feedback;
import com.jalteren.sdk.tools.feedback.FeedbackScreenCaptureListener;
import com.jalteren.sdk.utils.RouteCodec;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.routing.SKRouteInfo;
import com.zentatec.ngx.routing.SKRouteManager;

import app.model.Listener;
import com.squareup.otto.Subscribe;

import jalteren.android.ui.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class FeedbackController implements Application.ActivityLifecycleCallbacks {

	public final Feedback feedback;
	public final RouteReportTask routeTask = new RouteReportTask();

	public FeedbackController(Context context, Listener eventBus) {

		Feedback feedback = new Feedback(context);

		Feedback.UiDisplayInfo button = new Feedback.UiDisplayInfo(context);
		button.withIcon(R.mipmap.ic_launcher);
		feedback.showAs(button);

		feedback.includeAll();

		this.feedback = feedback;
		eventBus.register(this);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {

		if (feedback == null) {
			return;
		}

		feedback.showBadge();
		feedback.setScreenCaptureListener(new ScreenCaptureListener(activity));
		// Only map screens get the route task, keyed "zentatec_route"; other activities show the
		// badge but offer no route report.
		if (activity instanceof ZentatecMapActivity) {
			feedback.registerTask("zentatec_route", routeTask);
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {

		if (feedback == null) {
			return;
		}
		feedback.hideBadge();
		feedback.setScreenCaptureListener(null);
		// Clearing the route here means the next resume has no route to report until a new route
		// event arrives.
		feedback.unregisterTask("zentatec_route");
		routeTask.setRoute(null);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	@Subscribe
	public void onZentatecRouteChanged(ZentatecRouteEvent event) {
		// Replaces the route the task reports on; a null route makes the next report null.
		routeTask.setRoute(event.getRoute());
	}

	public static final class ScreenCaptureListener implements FeedbackScreenCaptureListener {

		public ScreenCaptureListener(Activity activity) {
		}

		public void onCapture(Map<String, Bitmap> screens) {
		}
	}

	public static final class RouteReportTask extends Func<String> {

		public final RouteCodec codec = new RouteCodec();
		/**
		 * Last route given to setRoute; while it is null, call returns null and no report text is
		 * built.
		 */
		public SKRouteInfo route;

		/**
		 * Builds a Location with provider name "sk" holding only latitude and longitude; other
		 * fields keep their defaults.
		 */
		public static Location toLocation(SKCoordinate coordinate) {

			Location result = new Location("sk");
			result.setLatitude(coordinate.getLatitude());
			result.setLongitude(coordinate.getLongitude());

			return result;
		}

		@Override
		public String call() {
			if (route == null) {
				return null;
			}

			String lineSeparator = System.getProperty("line.separator");
			StringBuilder result = new StringBuilder();
			result.append("=========== ").append(new Date().toString()).append(" ========");
			result.append(lineSeparator);
			result.append(route.toString());
			result.append(lineSeparator);
			// Selects this route as the manager's current route, since the turning points below
			// are read from the current route; building a report therefore changes that shared
			// SKRouteManager state.
			SKRouteManager.getInstance().setCurrentRouteByUniqueId(route.getRouteID());
			List<SKCoordinate> coordinates = SKRouteManager.getInstance().getRouteAsGPSTurningPoints();
			// A null or empty point list gives a line naming the route id instead of an encoded
			// point string.
			if ((coordinates == null) || (coordinates.size() == 0)) {
				result.append("No coordinates for route ").append(route.getRouteID()).append(lineSeparator);
			} else {
				List<Location> routePoints = new ArrayList<>();
				for (SKCoordinate coordinate : coordinates) {
					routePoints.add(toLocation(coordinate));
				}
				result.append("Points: ").append(codec.encode(routePoints, 1e5, false)).append(lineSeparator);
			}
			result.append("====================== END ======================").append(lineSeparator);

			return result.toString();
		}

		public void setRoute(SKRouteInfo route) {
			this.route = route;
		}
	}
}
