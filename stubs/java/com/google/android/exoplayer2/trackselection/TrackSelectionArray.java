// Stand-in for ExoPlayer 2 (not served here): a listener argument that carries nothing.
package com.google.android.exoplayer2.trackselection;

public class TrackSelectionArray {
}
