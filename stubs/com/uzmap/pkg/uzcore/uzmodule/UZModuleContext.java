package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Stand-in for the APICloud call context: the call's JSON parameters, and real paths for the
 * host's widget:// and fs:// schemes.
 */
public class UZModuleContext {
    private final JSONObject params;
    private final Context context;

    public UZModuleContext(String json, Context context) throws JSONException {
        this.params = new JSONObject(json);
        this.context = context;
    }

    public int optInt(String name) {
        return params.optInt(name);
    }

    public String optString(String name) {
        return params.optString(name);
    }

    public boolean optBoolean(String name) {
        return params.optBoolean(name);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return params.optBoolean(name, fallback);
    }

    /** widget:// is the packaged widget folder in the assets, fs:// a folder of the app's files. */
    public String makeRealPath(String path) {
        if (path.startsWith("widget://")) {
            return "file:///android_asset/widget/" + path.substring("widget://".length());
        }
        if (path.startsWith("fs://")) {
            return new File(new File(context.getFilesDir(), "fs"), path.substring("fs://".length())).getAbsolutePath()
                    + (path.endsWith("/") ? "/" : "");
        }
        return path;
    }
}
