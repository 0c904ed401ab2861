/*
 * Holds the generated integer resource identifier for the app_name string.
 */
package com.wellara.conn;

public final class R$string {
    public static final int app_name = 2131820897;
}
