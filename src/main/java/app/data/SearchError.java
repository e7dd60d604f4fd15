/*
 * The constructor accepts an SDK error but stores nothing, so instances carry no data.
 */
package app.data;

public class SearchError {
    public SearchError(com.jalteren.sdk.Error error) {

    }
}
