package com.uzmap.pkg.uzcore;

import android.content.Context;

/**
 * Stand-in for the APICloud host's resource lookup: ids by resource name from the app's resources.
 */
public class UZResourcesIDFinder {
    private static Context context;

    /** The host sets the application context once. */
    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public static int getResLayoutID(String name) {
        return getId(name, "layout");
    }

    public static int getResIdID(String name) {
        return getId(name, "id");
    }

    private static int getId(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
