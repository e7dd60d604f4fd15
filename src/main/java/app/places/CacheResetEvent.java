/*
 * Empty event that the places manager posts after clearing its cache.
 */
package app.places;

public class CacheResetEvent {
}
