/*
 * Declares nothing, so each instance carries no data beyond its class.
 */
package app.model;

public class EmptyEvent {
}
