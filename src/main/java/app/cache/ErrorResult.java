/*
 * Mutable holder carrying a single SDK error in a public field.
 */
package app.cache;

public class ErrorResult {

  public com.jalteren.sdk.Error error;

}
