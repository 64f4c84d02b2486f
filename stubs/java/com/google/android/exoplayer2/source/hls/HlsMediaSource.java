// Stand-in for ExoPlayer 2 (not served here): makes an HLS stream's MediaSource for the stand-in
// player, which opens the playlist's URL as it opens any other stream.
package com.google.android.exoplayer2.source.hls;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public class HlsMediaSource {
    public static class Factory extends ExtractorMediaSource.Factory {
        public Factory(DefaultDataSourceFactory dataSourceFactory) {
            super(dataSourceFactory);
        }
    }
}
