/*
 * Mutable pair of int width and height, stored exactly as they are given.
 */
package app.model;

public class Size {
    public int width;
    public int height;

    public Size(int w, int h) {
        this.width = w;
        this.height = h;
    }
}
