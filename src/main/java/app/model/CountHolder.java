/*
 * Holds an int count in a public, non-final field that is read through getCount.
 */
package app.model;

public class CountHolder {
    public int count;

    public CountHolder(int count) {
        this.count = count;
    }

    public int getCount() {
        return this.count;
    }
}
