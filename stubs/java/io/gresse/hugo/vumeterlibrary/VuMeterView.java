// Stand-in for the VuMeterView library (not served here): draws moving bars only while resumed.
package io.gresse.hugo.vumeterlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class VuMeterView extends View {
    private static final int BARS = 4;
    private final Paint paint = new Paint();
    private boolean running;
    private int frame;

    public VuMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF66BB6A);
    }

    /**
     * animate is ignored here, while the library's VuMeterView uses it to ease the bars in and
     * out.
     */
    public void resume(boolean animate) {
        running = true;
        invalidate();
    }

    public void stop(boolean animate) {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!running) {
            return;
        }
        float width = getWidth() / (float) (BARS * 2);
        for (int i = 0; i < BARS; i++) {
            float level = 0.3f + 0.7f * (((frame + i * 3) % 7) / 6f);
            canvas.drawRect(i * 2 * width, getHeight() * (1 - level), (i * 2 + 1) * width, getHeight(), paint);
        }
        frame++;
        postInvalidateDelayed(150);
    }
}
