// Stand-in for ExoPlayer 2 (not served here): hands the HTTP data source on to the stand-in player.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;

public class DefaultDataSourceFactory {
    public final OkHttpDataSourceFactory http;

    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter, OkHttpDataSourceFactory http) {
        this.http = http;
    }
}
