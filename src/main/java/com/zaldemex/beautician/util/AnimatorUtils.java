/*
 * Animates a view's translationY from fromY back to 0 over duration milliseconds, so only its
 * drawn offset changes while its layout position stays put.
 */
package com.zaldemex.beautician.util;

import android.animation.ObjectAnimator;
import android.view.View;

public class AnimatorUtils {

    /**
     * 视图从 fromY 的位移移动回原位
     */
    public static void setY(View view, int fromY, int duration) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", fromY, 0);
        animator.setDuration(duration);
        animator.start();
    }
}
