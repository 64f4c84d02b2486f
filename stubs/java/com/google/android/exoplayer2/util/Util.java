// Stand-in for ExoPlayer 2 (not served here): the user agent the player sends.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public class Util {
    public static String getUserAgent(Context context, String applicationName) {
        // This leaves out the app version and the ExoPlayer library tag that ExoPlayer's Util
        // adds.
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
