package com.prilato.cardsdeal.util.listener;

import android.view.View;
import android.view.animation.Animation;

/**
 * Clears the view's animation when it ends, so the fill-after transform does not stay and the
 * card settles at its pile offset.
 */
public class MyAnimationListener implements Animation.AnimationListener {
    private final View view;

    public MyAnimationListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
