// Stand-in for ExoPlayer 2 (not served here): the error reported when a stream fails to open.
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
