/*
 * Holds a single integer string resource id constant, looked up by field name.
 */
package com.metova.cappuccino;

public final class R$string {
    public static final int app_name = 2131820642;
}
