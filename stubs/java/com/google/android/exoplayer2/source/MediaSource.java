// Stand-in for ExoPlayer 2 (not served here): a stream's URL and the HTTP client that opens it.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import okhttp3.OkHttpClient;

public class MediaSource {
    public final Uri uri;
    public final OkHttpClient client;
    public final String userAgent;

    public MediaSource(DefaultDataSourceFactory dataSourceFactory, Uri uri) {
        this.uri = uri;
        this.client = dataSourceFactory.http.client;
        this.userAgent = dataSourceFactory.http.userAgent;
    }
}
