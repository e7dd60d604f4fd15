/*
 * Holds a single integer resource id constant, looked up by its field name.
 */
package com.metova.cappuccino;

public final class R$id {
    public static final int cappuccino_testing_tag = 2131296417;
}
