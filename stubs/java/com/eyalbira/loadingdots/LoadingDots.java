/*
 * Stand-in for the LoadingDots library (not served by Maven Central): three dots that jump in turn
 * while the view is shown.
 */
package com.eyalbira.loadingdots;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class LoadingDots extends LinearLayout {
    private static final int DOTS = 3;
    private final ValueAnimator animator = ValueAnimator.ofFloat(0, DOTS);

    public LoadingDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Unlike the library, which reads its dot settings from its custom XML attributes, this
        // stub ignores attrs and fixes the dot count, size, colour and timing.
        int size = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < DOTS; i++) {
            ShapeDrawable dot = new ShapeDrawable(new OvalShape());
            dot.getPaint().setColor(0xff1565c0);
            View view = new View(context);
            view.setBackground(dot);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, size, size / 2, 0);
            addView(view, params);
        }
        animator.setDuration(900);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                for (int i = 0; i < DOTS; i++) {
                    float phase = Math.max(0, 1 - Math.abs(value - i - 0.5f) * 2);
                    getChildAt(i).setTranslationY(-phase * getChildAt(i).getHeight());
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }
}
