/*
 * Empty class with no fields, so instances carry no data at all.
 */
package app.model;

public class EmptyPayload {
}
