// Stand-in for the "proprogressviews" library (com.singh.daman.proprogressviews): a small working
// replacement written for this project from its callers; not the original library's code.
package com.singh.daman.proprogressviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

// An endless progress: dots on a circle, a fading arc of them turning while the view is shown.
public class DottedArcProgress extends View {
    private static final int DOTS = 12;
    private static final int ARC_DOTS = 8;
    private static final long FRAME_MS = 80;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DottedArcProgress(Context context) {
        this(context, null);
    }

    public DottedArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue accent = new TypedValue();
        boolean found = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
        mPaint.setColor(found && accent.type >= TypedValue.TYPE_FIRST_COLOR_INT
                && accent.type <= TypedValue.TYPE_LAST_COLOR_INT ? accent.data : 0xFF808080);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float dot = Math.min(cx, cy) / 6f;
        float radius = Math.min(cx, cy) - dot;
        int head = (int) ((SystemClock.uptimeMillis() / FRAME_MS) % DOTS);
        int alpha = mPaint.getAlpha();
        for (int i = 0; i < ARC_DOTS; i++) {
            double angle = 2 * Math.PI * (head - i) / DOTS;
            mPaint.setAlpha(alpha * (ARC_DOTS - i) / ARC_DOTS);
            canvas.drawCircle(cx + radius * (float) Math.cos(angle), cy + radius * (float) Math.sin(angle),
                    dot * (ARC_DOTS - i / 2f) / ARC_DOTS, mPaint);
        }
        mPaint.setAlpha(alpha);
        if (isShown()) {
            postInvalidateDelayed(FRAME_MS);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            invalidate();
        }
    }
}
