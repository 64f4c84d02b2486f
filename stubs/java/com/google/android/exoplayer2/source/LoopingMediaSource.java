// Stand-in for ExoPlayer 2 (not served here): named by a field only.
package com.google.android.exoplayer2.source;

public class LoopingMediaSource {
}
