package com.ralvotia.maintenancecommunity.Service;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Flies a picture of the target view over the activity's window into the destination view,
 * shrinking on the way, and removes it at the end. The listener hears the move's start and end.
 */
public class CircleAnimationUtil {

    private Activity activity;
    private View targetView, destView;
    private int moveDuration;
    private Animator.AnimatorListener animationListener;

    public CircleAnimationUtil attachActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public CircleAnimationUtil setTargetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    public CircleAnimationUtil setMoveDuration(int moveDuration) {
        this.moveDuration = moveDuration;
        return this;
    }

    public CircleAnimationUtil setDestView(View destView) {
        this.destView = destView;
        return this;
    }

    public CircleAnimationUtil setAnimationListener(Animator.AnimatorListener animationListener) {
        this.animationListener = animationListener;
        return this;
    }

    public void startAnimation() {
        // A view not yet laid out still gets a 1x1 picture, so the move always runs.
        int width = Math.max(targetView.getWidth(), 1);
        int height = Math.max(targetView.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        targetView.draw(new Canvas(bitmap));
        final ImageView copy = new ImageView(activity);
        copy.setImageBitmap(bitmap);

        // Screen positions, so a target inside a dialog's window works too.
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        int[] origin = new int[2], from = new int[2], to = new int[2];
        decorView.getLocationOnScreen(origin);
        targetView.getLocationOnScreen(from);
        destView.getLocationOnScreen(to);
        decorView.addView(copy, new FrameLayout.LayoutParams(width, height));

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(copy,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, from[0] - origin[0], to[0] - origin[0] + (destView.getWidth() - width) / 2f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, from[1] - origin[1], to[1] - origin[1] + (destView.getHeight() - height) / 2f),
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.2f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.2f));
        animator.setDuration(moveDuration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                decorView.removeView(copy);
            }
        });
        animator.addListener(animationListener);
        animator.start();
    }
}
