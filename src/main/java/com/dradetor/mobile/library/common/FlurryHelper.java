package com.dradetor.mobile.library.common;

import android.content.Context;

import com.flurry.android.FlurryAgent;

/**
 * Starts and ends Flurry analytics sessions. The agent is built once, with the first key given.
 */
public class FlurryHelper {
    private static boolean isBuilt;

    public static void startLoging(Context context, String key) {
        if (!isBuilt) {
            new FlurryAgent.Builder().build(context, key);
            isBuilt = true;
        }
        FlurryAgent.onStartSession(context);
    }

    public static void stopLoging(Context context) {
        FlurryAgent.onEndSession(context);
    }
}
