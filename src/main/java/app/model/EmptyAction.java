/*
 * Declares no fields or methods, so instances differ only by their type.
 */
package app.model;

public class EmptyAction {
}
