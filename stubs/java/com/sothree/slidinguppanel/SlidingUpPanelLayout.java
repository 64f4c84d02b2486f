// Stand-in for SlidingUpPanelLayout (it needs support-v4, not served here): the main content over
// one panel, its second child, which HIDDEN hides and COLLAPSED or EXPANDED show.
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class SlidingUpPanelLayout extends LinearLayout {
    public enum PanelState { EXPANDED, COLLAPSED, HIDDEN }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setPanelState(PanelState state) {
        // The panel switches at once, unlike SlidingUpPanelLayout, which slides between states.
        getChildAt(1).setVisibility(state == PanelState.HIDDEN ? View.GONE : View.VISIBLE);
    }
}
