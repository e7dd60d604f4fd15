/*
 * Contains no fields or behavior; only its type can be checked.
 */
package app.model;

public class EmptyMarker {
}
