/*
 * Orders clustered slowdowns by passing their models to an inner comparator, which ranks every
 * pair as equal.
 */
package com.jalteren.sdk.ui.map.slowdowns;

import com.jalteren.sdk.model.DangerousSlowdown;

import java.util.Comparator;

public class ClusteredSlowdownComparator implements Comparator<ClusteredDangerousSlowdowns> {
	public final Comparator<DangerousSlowdown> modelComparator = new Comparator<DangerousSlowdown>(){

		@Override
		public int compare(DangerousSlowdown lhs, DangerousSlowdown rhs) {
			// all slowdowns are treated as equal
			return 0;
		}
	};

	@Override
	public int compare(ClusteredDangerousSlowdowns lhs, ClusteredDangerousSlowdowns rhs) {
		// Every result is 0, so a stable sort such as Collections.sort keeps the list in its
		// current order.
		return modelComparator.compare(lhs.getModel(), rhs.getModel());
	}
}
