/*
 * A ViewPager that ignores touch input while disabled, so it neither intercepts children's touches
 * nor pages on swipes; setCurrentItem is not overridden, so code can still change pages.
 */
package com.lorrelix.neodoctor.utilities;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swipe paging can be switched off; pages then change only through code.
 */
public class NonSwipeableViewPager extends ViewPager {
    private boolean disable;

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void disableScroll(boolean disable) {
        this.disable = disable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false while disabled leaves the gesture to child views.
        return !disable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !disable && super.onTouchEvent(event);
    }
}
