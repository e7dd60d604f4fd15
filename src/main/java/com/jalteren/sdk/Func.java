/*
 * Abstract producer whose call() returns a result of type TResult.
 */
package com.jalteren.sdk;

public abstract class Func<TResult> {
    public abstract TResult call();
}
