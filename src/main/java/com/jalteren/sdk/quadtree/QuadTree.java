package com.jalteren.sdk.quadtree;

import com.jalteren.sdk.geometry.CartesianBoundingBox;
import com.jalteren.sdk.geometry.CartesianPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A point quadtree over items placed at a plane point; a node splits into four once it holds more
 * than {@link #MAX_ITEMS} items.
 */
public class QuadTree<T extends QuadTree.Indexable> {

    /** An item with its point on the plane. */
    public interface Indexable {
        CartesianPoint getNode();
    }

    private static final int MAX_ITEMS = 16;
    private static final int MAX_DEPTH = 30;

    public final CartesianBoundingBox bounds;
    public final int depth;
    public List<T> items = new ArrayList<T>();
    public List<QuadTree<T>> children;

    public QuadTree(CartesianBoundingBox bounds) {
        this(bounds, 0);
    }

    private QuadTree(CartesianBoundingBox bounds, int depth) {
        this.bounds = bounds;
        this.depth = depth;
    }

    /** Adds the item; items outside the root box are kept at the root. */
    public void insert(T item) {
        if (children != null) {
            QuadTree<T> child = childFor(item.getNode());
            if (child != null) {
                child.insert(item);
                return;
            }
        }
        items.add(item);
        if (children == null && items.size() > MAX_ITEMS && depth < MAX_DEPTH) {
            split();
        }
    }

    private void split() {
        children = new ArrayList<QuadTree<T>>(4);
        children.add(new QuadTree<T>(new CartesianBoundingBox(bounds.minX, bounds.centerX, bounds.minY, bounds.centerY), depth + 1));
        children.add(new QuadTree<T>(new CartesianBoundingBox(bounds.centerX, bounds.maxX, bounds.minY, bounds.centerY), depth + 1));
        children.add(new QuadTree<T>(new CartesianBoundingBox(bounds.minX, bounds.centerX, bounds.centerY, bounds.maxY), depth + 1));
        children.add(new QuadTree<T>(new CartesianBoundingBox(bounds.centerX, bounds.maxX, bounds.centerY, bounds.maxY), depth + 1));
        List<T> old = items;
        items = new ArrayList<T>();
        for (T item : old) {
            insert(item);
        }
    }

    private QuadTree<T> childFor(CartesianPoint point) {
        for (QuadTree<T> child : children) {
            if (contains(child.bounds, point)) {
                return child;
            }
        }
        return null;
    }

    private static boolean contains(CartesianBoundingBox box, CartesianPoint point) {
        return point.x >= box.minX && point.x <= box.maxX && point.y >= box.minY && point.y <= box.maxY;
    }

    private static boolean intersects(CartesianBoundingBox a, CartesianBoundingBox b) {
        return a.minX <= b.maxX && a.maxX >= b.minX && a.minY <= b.maxY && a.maxY >= b.minY;
    }

    /** The items whose points lie inside the box. */
    public List<T> query(CartesianBoundingBox box) {
        List<T> result = new ArrayList<T>();
        query(box, result);
        return result;
    }

    private void query(CartesianBoundingBox box, List<T> result) {
        for (T item : items) {
            if (contains(box, item.getNode())) {
                result.add(item);
            }
        }
        if (children != null) {
            for (QuadTree<T> child : children) {
                if (intersects(child.bounds, box)) {
                    child.query(box, result);
                }
            }
        }
    }

    public void clear() {
        items.clear();
        children = null;
    }
}
