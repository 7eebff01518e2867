/*
 * Keeps one x,y pair in a private SharedPreferences file; each save overwrites the previous pair.
 * getLocation returns a new array {x, y}, with 0 for any coordinate never saved.
 */
package com.melrevan.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ToolsKeeper {
    private static final String FILE_NAME = "ToolsKeeper";

    private static final String X = "x";
    private static final String Y = "y";

    public static void setLocation(Context context, int x, int y) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // apply writes to disk in the background but updates the in-memory values at once, so an
        // immediate getLocation already sees the new pair.
        sp.edit().putInt(X, x).putInt(Y, y).apply();
    }

    public static int[] getLocation(Context context) {
        int[] locations = new int[2];
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        locations[0] = sp.getInt(X, 0);
        locations[1] = sp.getInt(Y, 0);
        return locations;
    }
}
