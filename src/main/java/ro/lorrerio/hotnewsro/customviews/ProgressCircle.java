/*
 * Draws the progress kept by AProgressView as a ring. A full grey circle is the track and a blue
 * round-capped arc lies over it. The view is measured square and the ring is inset so the stroke
 * stays inside the padded area.
 */
package ro.lorrerio.hotnewsro.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Circular progress indicator: a ring whose arc grows clockwise from the top.
 */
public class ProgressCircle extends AProgressView {
    private static final int DEFAULT_SIZE_DP = 100;
    private static final int STROKE_DP = 4;

    private final RectF bounds = new RectF();

    public ProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke scales with screen density, so 4 dp becomes 12 px at density 3. Both paints
        // share this width, so the arc lies exactly over the track.
        float stroke = STROKE_DP * density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = (int) (DEFAULT_SIZE_DP * density);
        // keep it square
        int size = Math.min(resolveSize(defaultSize, widthMeasureSpec), resolveSize(defaultSize, heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the bounds are inset by half the stroke on each
        // side; without this the outer edge of the ring would be clipped.
        float half = trackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + half;
        float top = getPaddingTop() + half;
        bounds.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawOval(bounds, trackPaint);
        // The start angle of -90 is twelve o'clock. The sweep is 360 times the drawn progress, so
        // 0.25 draws a quarter clockwise to three o'clock.
        if (drawnProgress > 0f)
            canvas.drawArc(bounds, -90f, 360f * drawnProgress, false, progressPaint);
    }
}
