/*
 * Static list helpers that filter, map, flatten and slice lists through the two function
 * interfaces declared at the bottom, plus a read-only wrapper. filter, map and flatMap build new
 * ArrayLists, while take returns a view of the caller's list.
 */
package com.jalteren.sdk.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CollectionUtils {

    public static <T> List<T> filter(List<T> collection, IPredicate<T> predicate) {
        // A null predicate keeps every element and returns a copy, or null when the list itself is
        // null.
        if (predicate == null) return collection != null ? new ArrayList<>(collection) : null;

        List<T> result = new ArrayList<T>();

        for (T val : collection) {
            if (predicate.apply(val)) {
                result.add(val);
            }
        }

        return result;
    }

    public static <T, R> List<R> map(List<T> collection, IFunction<T, R> function) {
        if (collection == null) return null;

        List<R> result = new ArrayList<R>();

        if (collection.isEmpty()) return result;

        for (T value : collection) {
            result.add(function.apply(value));
        }

        return result;
    }

    public static <T, R> List<R> flatMap(List<T> collection, IFunction<T, List<R>> function) {
        if (collection == null) return null;

        List<R> result = new ArrayList<R>();

        if (collection.isEmpty()) return result;

        for (T value : collection) {
            // Each returned list is appended in order, so [a, b] mapping to [1, 2] and [3] gives
            // [1, 2, 3].
            result.addAll(function.apply(value));
        }

        return result;
    }

      public static <T> List<T> take(List<T> collection, int numToTake) {
          return take(collection, numToTake, true);
      }

    public static <T> List<T> take(List<T> collection, int numToTake, boolean fromBeginning) {
        // Null or empty input is returned as is, not copied.
        if (collection == null || collection.isEmpty()) return collection;

        int fromIndex = 0;
        int toIndex = fromIndex;

        if (fromBeginning) {
            toIndex = Math.min(numToTake, collection.size());
        } else {
            // Taking from the end: with 5 elements and numToTake 2, fromIndex is 3 and the view
            // holds the last two; asking for more than the size starts at 0.
            fromIndex = Math.max(0, collection.size() - numToTake);
            toIndex = collection.size();
        }

        // subList gives a view backed by the original list, so writes through the result change
        // the caller's list.
        return collection.subList(fromIndex, toIndex);
      }


    public static <T> List<T> asReadOnlyList(List<T> collection) {
        if (collection == null) {
            // A null list becomes an empty unmodifiable list instead of null.
            collection = Collections.emptyList();
        }
        return Collections.unmodifiableList(collection);
    }

    public interface IPredicate<T> {
        boolean apply(T type);
    }

    public interface IFunction<T, R> {
        R apply(T type);
    }

}
