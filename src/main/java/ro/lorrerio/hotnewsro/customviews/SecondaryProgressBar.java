/*
 * Draws the progress kept by AProgressView as a flat bar: a grey rectangle across the padded area,
 * with a blue rectangle over its left part.
 */
package ro.lorrerio.hotnewsro.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * Thin horizontal progress bar whose fill grows from the left.
 */
public class SecondaryProgressBar extends AProgressView {
    private static final int DEFAULT_HEIGHT_DP = 8;
    private static final int DEFAULT_WIDTH_DP = 200;

    public SecondaryProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The 200 by 8 dp defaults apply only when the parent leaves the size open. Through
        // resolveSize, an exact spec or a smaller at-most spec wins.
        setMeasuredDimension(resolveSize((int) (DEFAULT_WIDTH_DP * density), widthMeasureSpec),
                resolveSize((int) (DEFAULT_HEIGHT_DP * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        canvas.drawRect(left, top, right, bottom, trackPaint);
        // The fill's right edge is the padded width scaled by progress, so at 0.5 on a 200 px area
        // it ends 100 px from the left.
        if (drawnProgress > 0f)
            canvas.drawRect(left, top, left + (right - left) * drawnProgress, bottom, progressPaint);
    }
}
