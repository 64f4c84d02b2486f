// Stand-in for ExoPlayer 2 (not served here): measures nothing.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {
}
