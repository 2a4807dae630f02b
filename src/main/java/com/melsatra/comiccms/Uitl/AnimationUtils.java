/*
 * Runs one-shot property animations on Android views: fading alpha, sliding by the view's own
 * width or height, and resizing text. Each method builds a fresh ValueAnimator with an
 * accelerate-decelerate curve. Its update listener writes the current value into one view property
 * on every frame. The animator is started but not returned, so callers cannot cancel or chain it.
 * The "in" methods make the view visible first. The "out" methods hide it in an end listener and
 * then reset the animated property, so a later "in" call or a plain setVisibility starts from the
 * normal state.
 */
package com.melsatra.comiccms.Uitl;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

/**
 * Static helpers only; every method changes view properties, so call them on the UI thread.
 * DEFAULT_DURATION is in milliseconds, as ValueAnimator.setDuration expects, and every short
 * overload uses it.
 */
public class AnimationUtils {
    // 默认动画时长
    public static final long DEFAULT_DURATION = 300;

    // ==================== 淡入淡出动画 ====================

    /**
     * View淡入动画
     */
    public static void fadeIn(View view, long duration) {
        // Visibility has to be set first, since alpha changes on a GONE or INVISIBLE view are
        // never drawn.
        view.setVisibility(View.VISIBLE);

        // The animation always starts from 0 rather than from the view's current alpha, so an
        // already visible view drops to transparent on the first frame and then fades back in.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            float alpha = (float) animation.getAnimatedValue();
            view.setAlpha(alpha);
        });
        animator.start();
    }

    public static void fadeIn(View view) {
        fadeIn(view, DEFAULT_DURATION);
    }

    /**
     * View淡出动画
     */
    public static void fadeOut(View view, long duration, boolean hide) {
        // Fades from full opacity down to 0 regardless of the view's current alpha.
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            float alpha = (float) animation.getAnimatedValue();
            view.setAlpha(alpha);
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // hide true gives GONE, which gives up the view's layout space; false gives
                // INVISIBLE, which keeps the space. The short overload passes true.
                view.setVisibility(hide ? View.GONE : View.INVISIBLE);
                // Alpha is restored after hiding so the view is fully opaque the next time it is
                // made visible by any means.
                view.setAlpha(1f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    public static void fadeOut(View view) {
        fadeOut(view, DEFAULT_DURATION, true);
    }

    // ==================== 平移动画 ====================

    /**
     * 从左侧滑入
     */
    public static void slideInFromLeft(View view, long duration) {
        view.setVisibility(View.VISIBLE);
        // Moving the view off-screen before start avoids one frame drawn at its resting position.
        // getWidth is 0 before the first layout pass, so on a view not yet measured the slide has
        // no distance and the view just appears. Example: a width of 400 px animates translationX
        // from -400 to 0.
        view.setTranslationX(-view.getWidth());

        ValueAnimator animator = ValueAnimator.ofFloat(-view.getWidth(), 0f);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            float translationX = (float) animation.getAnimatedValue();
            view.setTranslationX(translationX);
        });
        animator.start();
    }

    public static void slideInFromLeft(View view) {
        slideInFromLeft(view, DEFAULT_DURATION);
    }

    /**
     * 滑出到左侧
     */
    public static void slideOutToLeft(View view, long duration, boolean hide) {
        // Moves from the resting position one full width to the left, so the view ends just
        // outside its own left edge.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, -view.getWidth());
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            float translationX = (float) animation.getAnimatedValue();
            view.setTranslationX(translationX);
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(hide ? View.GONE : View.INVISIBLE);
                // Translation is reset after hiding so the view sits at its layout position when
                // shown again.
                view.setTranslationX(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    public static void slideOutToLeft(View view) {
        slideOutToLeft(view, DEFAULT_DURATION, true);
    }

    /**
     * 从右侧滑入
     */
    public static void slideInFromRight(View view, long duration) {
        view.setVisibility(View.VISIBLE);
        // Mirror of the left slide with positive values: a width of 400 px runs translationX from
        // 400 to 0.
        view.setTranslationX(view.getWidth());

        ValueAnimator animator = ValueAnimator.ofFloat(view.getWidth(), 0f);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            float translationX = (float) animation.getAnimatedValue();
            view.setTranslationX(translationX);
        });
        animator.start();
    }

    public static void slideInFromRight(View view) {
        slideInFromRight(view, DEFAULT_DURATION);
    }

    /**
     * 滑出到右侧
     */
    public static void slideOutToRight(View view, long duration, boolean hide) {
        // With a width of 400 px the view moves from 0 to 400 px to the right before it is hidden.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, view.getWidth());
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            float translationX = (float) animation.getAnimatedValue();
            view.setTranslationX(translationX);
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(hide ? View.GONE : View.INVISIBLE);
                view.setTranslationX(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    public static void slideOutToRight(View view) {
        slideOutToRight(view, DEFAULT_DURATION, true);
    }

    /**
     * 从顶部滑入
     */
    public static void slideInFromTop(View view, long duration) {
        view.setVisibility(View.VISIBLE);
        // Uses height instead of width; a 200 px tall view starts at translationY -200, just above
        // its own top edge.
        view.setTranslationY(-view.getHeight());

        ValueAnimator animator = ValueAnimator.ofFloat(-view.getHeight(), 0f);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            float translationY = (float) animation.getAnimatedValue();
            view.setTranslationY(translationY);
        });
        animator.start();
    }

    public static void slideInFromTop(View view) {
        slideInFromTop(view, DEFAULT_DURATION);
    }

    /**
     * 滑出到顶部
     */
    public static void slideOutToTop(View view, long duration, boolean hide) {
        // Ends one full height above the resting position, then the end listener hides the view
        // and resets translationY.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, -view.getHeight());
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            float translationY = (float) animation.getAnimatedValue();
            view.setTranslationY(translationY);
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(hide ? View.GONE : View.INVISIBLE);
                view.setTranslationY(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    public static void slideOutToTop(View view) {
        slideOutToTop(view, DEFAULT_DURATION, true);
    }

    /**
     * 从底部滑入
     */
    public static void slideInFromBottom(View view, long duration) {
        view.setVisibility(View.VISIBLE);
        // A 200 px tall view starts at translationY 200, just below its own bottom edge, and rises
        // to 0.
        view.setTranslationY(view.getHeight());

        ValueAnimator animator = ValueAnimator.ofFloat(view.getHeight(), 0f);
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            float translationY = (float) animation.getAnimatedValue();
            view.setTranslationY(translationY);
        });
        animator.start();
    }

    public static void slideInFromBottom(View view) {
        slideInFromBottom(view, DEFAULT_DURATION);
    }

    /**
     * 滑出到底部
     */
    public static void slideOutToBottom(View view, long duration, boolean hide) {
        // Ends one full height below the resting position.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, view.getHeight());
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            float translationY = (float) animation.getAnimatedValue();
            view.setTranslationY(translationY);
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(hide ? View.GONE : View.INVISIBLE);
                view.setTranslationY(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    public static void slideOutToBottom(View view) {
        slideOutToBottom(view, DEFAULT_DURATION, true);
    }

    // ==================== 文本动画 ====================

    /**
     * 文本放大动画
     */
    public static void textGrowAnimation(TextView textView, float targetSize, long duration) {
        // getTextSize returns pixels while setTextSize(float) takes sp, so the start value is
        // converted by dividing by scaledDensity. For example, 42 px at a scaledDensity of 3
        // starts the run at 14 sp. targetSize must therefore be given in sp.
        ValueAnimator animator = ValueAnimator.ofFloat(
                textView.getTextSize() / textView.getResources().getDisplayMetrics().scaledDensity,
                targetSize
        );
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            float textSize = (float) animation.getAnimatedValue();
            // Each frame sets a new size, so the TextView lays itself out again throughout the
            // animation.
            textView.setTextSize(textSize);
        });
        animator.start();
    }

    /**
     * 文本缩小动画
     */
    public static void textShrinkAnimation(TextView textView, float targetSize, long duration) {
        // Same computation as textGrowAnimation; whether the text shrinks or grows depends only on
        // targetSize compared with the current size.
        ValueAnimator animator = ValueAnimator.ofFloat(
                textView.getTextSize() / textView.getResources().getDisplayMetrics().scaledDensity,
                targetSize
        );
        animator.setDuration(duration);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            float textSize = (float) animation.getAnimatedValue();
            textView.setTextSize(textSize);
        });
        animator.start();
    }
}
