/*
 * Carries a route, possibly null, to FeedbackController's route subscriber.
 */
package app.feedback;

import com.zentatec.ngx.routing.SKRouteInfo;

public class ZentatecRouteEvent {

	public final SKRouteInfo route;

	public ZentatecRouteEvent(SKRouteInfo route) {
		this.route = route;
	}

	public final SKRouteInfo getRoute() {
		return route;
	}
}
