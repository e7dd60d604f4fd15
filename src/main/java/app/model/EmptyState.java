/*
 * Declares no members, so instances hold no state of their own.
 */
package app.model;

public class EmptyState {
}
