package com.jalteren.lib.route;

import com.jalteren.lib.route.RouteTracker.OnRouteStatus;
import com.jalteren.lib.route.custom.CustomRoute;

import java.util.Comparator;

/**
 * Orders routes by entity. An on-route custom route is compared through its dynamic entity. If
 * either route has no entity, the result is 0.
 */
public class JalterenRouteComparator implements Comparator<JalterenRoute> {

	@Override
	public int compare(JalterenRoute lhs, JalterenRoute rhs) {
		int nCompare = 0;
		
		if(lhs.getRouteEntity() != null && rhs.getRouteEntity() != null) {
			// Integer.MIN_VALUE means "not decided yet"; the plain entity comparison further down
			// handles that case.
			nCompare = Integer.MIN_VALUE;

			if (lhs.isCustom() && rhs.isCustom()) {				
				// A route flagged custom must be a CustomRoute, or this cast throws
				// ClassCastException.
				CustomRoute lCR = (CustomRoute) lhs;
				CustomRoute rCR = (CustomRoute) rhs;
				
				if (lCR.getOnRouteStatus() == OnRouteStatus.OffRoute &&
					rCR.getOnRouteStatus() == OnRouteStatus.OffRoute) {
					
					// off-route custom routes
					nCompare = lCR.getRouteEntity().compareTo(rCR.getRouteEntity());
					return nCompare;
					
				} else if (lCR.getOnRouteStatus() == OnRouteStatus.OnRoute &&
					rCR.getOnRouteStatus() == OnRouteStatus.OnRoute) {

					// on-route custom routes - dynamic route itself should be compared now
					if (lCR.getDynamicRouteEntity() != null && rCR.getDynamicRouteEntity() != null)
						nCompare = lCR.getDynamicRouteEntity().compareTo(rCR.getDynamicRouteEntity());
					else {
						// An on-route pair where either side lacks a dynamic entity stays
						// undecided and is compared by route entity below.
						nCompare = Integer.MIN_VALUE;
					}
				} else {
					// With mixed statuses, an off-route route goes after the other. Pairs with no
					// off-route side, e.g. AtStart and OnRoute, stay undecided.
					if (rCR.getOnRouteStatus() == OnRouteStatus.OffRoute) {
						nCompare = -1;
					} else if (lCR.getOnRouteStatus() == OnRouteStatus.OffRoute) {
						nCompare = 1;
					}					
				}
				
			} else if (lhs.isCustom() && rhs.isCustom() == false) {
				CustomRoute lCR = (CustomRoute) lhs;
				
				if (lCR.getOnRouteStatus() == OnRouteStatus.OnRoute && lCR.getDynamicRouteEntity() != null) {
					nCompare = lCR.getDynamicRouteEntity().compareTo(rhs.getRouteEntity());
				} else if (lCR.getOnRouteStatus() == OnRouteStatus.AtStart) {
					nCompare = lCR.getRouteEntity().compareTo(rhs.getRouteEntity());
				} else {
					// custom routes neither at start nor on a known dynamic route go after non-custom ones
					nCompare = 1;
				}
			} else if (lhs.isCustom() == false && rhs.isCustom()) {
				
				CustomRoute rCR = (CustomRoute) rhs;

				if (rCR.getOnRouteStatus() == OnRouteStatus.OnRoute && rCR.getDynamicRouteEntity() != null) {
					nCompare = lhs.getRouteEntity().compareTo(rCR.getDynamicRouteEntity());
				} else if (rCR.getOnRouteStatus() == OnRouteStatus.AtStart) {
					nCompare = lhs.getRouteEntity().compareTo(rCR.getRouteEntity());
				} else {
					// custom routes neither at start nor on a known dynamic route go after non-custom ones
					nCompare = -1;
				}
			}
			
			// still not compared?			
			if (nCompare == Integer.MIN_VALUE) {
				nCompare = lhs.getRouteEntity().compareTo(rhs.getRouteEntity());
			}
			
			// A tie between a custom and a non-custom route is broken in favour of the custom route, which goes first.
			if (nCompare == 0 &&  lhs.isCustom() && rhs.isCustom() == false)
				nCompare = -1;
			else if (nCompare == 0 &&  rhs.isCustom() && lhs.isCustom() == false)
				nCompare = 1;
		}
		
		return nCompare;
	}
}
