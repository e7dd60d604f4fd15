/*
 * A Vector of products whose getLast returns the most recently added one and throws when the
 * collection is empty.
 */
package com.jalteren.lib.mapitems.gasstations;

import java.util.Vector;

public final class GasStationProductCollection extends Vector<GasStationProduct> {
	private static final long serialVersionUID = 1L;

    public final GasStationProduct getLast() {
        return get(size() - 1);
    }
}
