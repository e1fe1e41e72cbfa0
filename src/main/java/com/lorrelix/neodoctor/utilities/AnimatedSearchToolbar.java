/*
 * Animates a toolbar into and out of search mode from one static call, with show choosing the
 * direction. The reveal centre is placed at the search icon, computed from the toolbar width, the
 * overflow icon and the number of menu icons, and mirrored for right-to-left layouts. Both
 * directions read the toolbar's measured width and height, so it must be laid out before the call.
 */
package com.lorrelix.neodoctor.utilities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AlphaAnimation;

import com.lorrelix.neodoctor.R;

/**
 * Turns the toolbar into a white search bar with a circular reveal from the search icon (a fade
 * before API 21), and back to the primary colour. The drawer is locked while searching.
 */
public class AnimatedSearchToolbar {
    public static void animateSearchToolbar(int numberOfMenuIcons, boolean containsOverflow, boolean show,
                                            Activity activity, final Toolbar toolbar, DrawerLayout drawerLayout) {
        final int primaryColor = ContextCompat.getColor(activity, R.color.neo_vasundhara_primary);
        int iconWidth = (int) (48 * activity.getResources().getDisplayMetrics().density);
        // Each icon counts as 48dp in pixels. Example: density 2 gives iconWidth 96, and a 1080px
        // toolbar with overflow and 2 icons gives 1080 - 96 - 96*2/2 = 888. The product is taken
        // before dividing, so 1 icon removes 48.
        int width = toolbar.getWidth() - (containsOverflow ? iconWidth : 0) - iconWidth * numberOfMenuIcons / 2;
        boolean isRtl = toolbar.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // In RTL the icons sit on the left, so the same offset is measured from the right edge:
        // with the numbers above, centerX is 1080 - 888 = 192.
        int centerX = isRtl ? toolbar.getWidth() - width : width;
        // Clamped at 0 so a toolbar too narrow for its icons gives a zero radius instead of a
        // negative one.
        float radius = Math.max(width, 0);

        if (show) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            // White is set before the reveal starts, so the growing circle exposes the white
            // search bar.
            toolbar.setBackgroundColor(Color.WHITE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Animator reveal = ViewAnimationUtils.createCircularReveal(toolbar, centerX, toolbar.getHeight() / 2, 0f, radius);
                reveal.setDuration(250);
                reveal.start();
            } else {
                AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
                fadeIn.setDuration(220);
                toolbar.startAnimation(fadeIn);
            }
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Animator hide = ViewAnimationUtils.createCircularReveal(toolbar, centerX, toolbar.getHeight() / 2, radius, 0f);
                hide.setDuration(250);
                hide.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The primary colour comes back only after the shrink ends, so the white
                        // bar stays visible while it collapses.
                        toolbar.setBackgroundColor(primaryColor);
                    }
                });
                hide.start();
            } else {
                // Before API 21 the colour is set at once and the toolbar fades in, using the same
                // fade as the opening.
                AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
                fadeIn.setDuration(220);
                toolbar.setBackgroundColor(primaryColor);
                toolbar.startAnimation(fadeIn);
            }
        }
    }
}
