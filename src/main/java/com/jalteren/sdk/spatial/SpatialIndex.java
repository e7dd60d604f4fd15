/*
 * Indexes items that report a GeoPoint so they can be found near a location. Each item is wrapped
 * in a SpatialEntry whose CartesianPoint is resolved once, at construction. All entries go into a
 * QuadTree whose root box is built from every entry's point. A radius query turns the center and
 * radius into a Cartesian box, asks the quadtree for the entries inside it, and unwraps their
 * items.
 */
package com.jalteren.sdk.spatial;

import com.jalteren.sdk.resolver.Resolver;
import com.jalteren.sdk.quadtree.QuadTree;
import com.jalteren.sdk.geometry.CartesianBoundingBox;
import com.jalteren.sdk.geometry.CartesianPoint;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.utils.CollectionUtils;
import com.jalteren.sdk.utils.GeoUtils;

import java.util.List;

public class SpatialIndex<T extends SpatialIndex.Locatable> {

    /**
     * A single resolver converts both the indexed locations and the query corners, so both sets of
     * points come from the same conversion.
     */
    public final Resolver resolver = new Resolver();
    public final QuadTree<SpatialEntry> index;

    public SpatialIndex(List<T> data) {
        List<SpatialEntry> entries = CollectionUtils.map(
                data,
                new CollectionUtils.IFunction<T, SpatialIndex<T>.SpatialEntry>() {
                    @Override
                    public SpatialEntry apply(final T item) {
                        return new SpatialEntry(item, resolver);
                    }
                });
        List<CartesianPoint> nodes = CollectionUtils.map(entries,
                new CollectionUtils.IFunction<SpatialIndex<T>.SpatialEntry, CartesianPoint>() {
                    @Override
                    public CartesianPoint apply(SpatialEntry input) {
                        return input.getNode();
                    }
                });
        // The root box comes from the points of the given data only, and the tree is filled from
        // the same entries.
        CartesianBoundingBox rootBox = CartesianBoundingBox.fromPoints(nodes);
        index = new QuadTree<SpatialEntry>(rootBox);
        for (SpatialEntry spatialEntry : entries) {
            index.insert(spatialEntry);
        }
    }

    public void clear() {
        if (index != null) {
            index.clear();
        }
    }

    public List<T> query(GeoPoint center, double radius) {
        // Headings 315 and 135 point north-west and south-east. With a radius of 1000, each corner
        // lies 1000 away from the center along its diagonal, in the units computeOffset takes.
        GeoPoint nw = GeoUtils.computeOffset(center, radius, 315.0);
        GeoPoint se = GeoUtils.computeOffset(center, radius, 135.0);

        CartesianPoint nwNode = resolver.resolve(nw);
        CartesianPoint seNode = resolver.resolve(se);
        // The box runs from the north-west corner's x and y to the south-east corner's x and y.
        CartesianBoundingBox box = new CartesianBoundingBox(nwNode.x, seNode.x, nwNode.y, seNode.y);

        List<SpatialEntry> items = index.query(box);
        // Entries are returned in the order the quadtree gives them for the box, with no further
        // filtering by distance.
        return CollectionUtils.map(items, new CollectionUtils.IFunction<SpatialIndex<T>.SpatialEntry, T>() {
            @Override
            public T apply(SpatialEntry i) {
                return i.getItem();
            }
        });
    }

    public interface Locatable {
        GeoPoint getLocation();
    }

    /**
     * SpatialEntry implements indexable while providing accessor to underlying data
     * 
     */
    public class SpatialEntry implements QuadTree.Indexable {

        public final T item;
        public final CartesianPoint node;

        public SpatialEntry(T data, Resolver resolver) {
            this.item = data;
            // The location is resolved only here, so a later change to what getLocation returns
            // does not move the entry in the index.
            this.node = resolver.resolve(data.getLocation());
        }

        @Override
        public CartesianPoint getNode() {
            return node;
        }

        public T getItem() {
            return item;
        }
    }

}
