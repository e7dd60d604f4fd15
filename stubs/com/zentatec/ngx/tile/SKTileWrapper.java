// Stand-in for the Zentatec map engine's SKTileWrapper (engine API not served): holds the tile core and turns its
// arrays into lists.
package com.zentatec.ngx.tile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SKTileWrapper {

    public SKTileCore tileCore;

    public SKTileWrapper(SKTileCore tileCore) {
        this.tileCore = tileCore;
    }

    /**
     * A null array gives an empty list.
     */
    public static List<String> toList(String[] tiles) {
        return tiles == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(tiles));
    }
}
