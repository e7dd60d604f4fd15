/*
 * Takes an SDK error at construction but keeps no state from it.
 */
package app.data;

public class ResolveError {
    public ResolveError(com.jalteren.sdk.Error error) {
        super();
    }
}
