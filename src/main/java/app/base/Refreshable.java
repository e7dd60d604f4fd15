package app.base;

/**
 * Common interface for the fragments that could be refreshed.
 */
public interface Refreshable {
	/**
	 * Asks the implementer to reload its content.
	 */
	void refresh();
}
