/*
 * Callbacks reporting navigation start, stop and state changes, and whether route calculation
 * completed or failed with a code.
 */
package app.map.navigation;

import com.zentatec.ngx.navigation.SKNavigationState;
import com.zentatec.ngx.routing.SKRouteListener;

public interface NavigationListener
{
	void onNavigationStarted();

	void onNavigationStopped();

	void onNavigationStateChanged(SKNavigationState state);

	void onRoutingCompleted();

	void onRoutingError(SKRouteListener.SKRoutingErrorCode errorCode);
}
