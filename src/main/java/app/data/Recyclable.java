/*
 * A single-method contract: recycle takes nothing and returns nothing.
 */
package app.data;

public interface Recyclable {
    void recycle();
}
