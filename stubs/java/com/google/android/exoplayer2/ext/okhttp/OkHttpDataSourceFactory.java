// Stand-in for ExoPlayer 2 (not served here): hands the OkHttpClient and user agent on to the stand-in player.
package com.google.android.exoplayer2.ext.okhttp;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import okhttp3.OkHttpClient;

public class OkHttpDataSourceFactory {
    public final OkHttpClient client;
    public final String userAgent;

    public OkHttpDataSourceFactory(OkHttpClient client, String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        this.client = client;
        this.userAgent = userAgent;
    }
}
