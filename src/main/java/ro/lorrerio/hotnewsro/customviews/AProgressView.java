package ro.lorrerio.hotnewsro.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress from 0 to 1 drawn as a grey track and a blue fill. setProgress only records the
 * target; startAnimation moves the drawn fill towards it.
 */
public abstract class AProgressView extends View {
    private static final long ANIMATION_MS = 300;

    protected final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;
    protected float drawnProgress = 0f;
    private float progress = 0f;
    private ValueAnimator animator;

    public AProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
        progressPaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
    }

    /**
     * Sets the target progress.
     * @param progress Float between 0 and 1 describing the progress (50% = 0.5f)
     */
    public void setProgress(float progress) {
        if (progress < 0f || progress > 1f)
            throw new IllegalArgumentException("Progress must be between 0 and 1, was " + progress);
        this.progress = progress;
    }

    /** Returns the target progress set by setProgress. */
    public float getProgress() {
        return progress;
    }

    /** Animates the drawn fill from its current position to the target progress. */
    public void startAnimation() {
        if (animator != null)
            animator.cancel();
        animator = ValueAnimator.ofFloat(drawnProgress, progress);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                drawnProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }
}
