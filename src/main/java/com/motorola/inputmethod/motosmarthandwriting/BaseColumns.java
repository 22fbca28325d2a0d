/*
 * Constants naming the shared id and count columns.
 */
package com.motorola.inputmethod.motosmarthandwriting;

public interface BaseColumns {
    public static final String _ID = "_id";
    public static final String _COUNT = "_count";
}
