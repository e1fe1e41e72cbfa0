/*
 * Turns single taps on RecyclerView rows into click callbacks, passing the deepest visible view
 * under the finger and the row's position. Touch events pass through onInterceptTouchEvent into a
 * GestureDetector. Its single-tap-up handler finds the row, walks the row's view tree in screen
 * coordinates to collect the views that contain the tap, and calls the listener. Interception
 * always returns false, so scrolling and the rows' own touch handling continue.
 */
package com.lorrelix.neodoctor.services;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ItemClickListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener mListener;
    GestureDetector mGestureDetector;



    public interface OnItemClickListener {
        boolean onItemClick(View view, int position);

    }

    public ItemClickListener(final RecyclerView recyclerView, Context context, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {

                // The row is cast to ViewGroup, so rows must be ViewGroups. The row lookup uses
                // coordinates relative to the RecyclerView, while the walk uses raw screen
                // coordinates to match getLocationOnScreen.
                ViewGroup childView = (ViewGroup) recyclerView.findChildViewUnder(e.getX(),e.getY());

                if(childView != null && mListener != null ){
                    ArrayList<View> viewList = new ArrayList<>();
                    getViewHierarchyUnderChild(childView, e.getRawX(), e.getRawY(), viewList);
                    // report the innermost view under the tap, or the row itself
                    View clickedView = viewList.size() > 0 ? viewList.get(0) : childView;
                    // The callback's boolean result is ignored, and the tap counts as handled
                    // either way.
                    mListener.onItemClick(clickedView, recyclerView.getChildPosition(childView));
                    return true;
                }
                return false;
            }
        });


    }


    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        View childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

        // The gesture detector only sees events that land on a row while a listener is set.
        if(childView != null && mListener != null ){
            mGestureDetector.onTouchEvent(motionEvent);
        }

        // Returning false means the RecyclerView never routes the gesture to onTouchEvent, and its
        // children keep receiving the events.
        return false;
    }

    /**
     * Each shown descendant whose on-screen bounds contain (x, y) is inserted at index 0. A parent
     * is inserted before its children are visited, so deeper views end up ahead of their
     * ancestors, and among matching siblings the later one ends up first. Bounds are inclusive on
     * every edge, so a point on a shared edge matches both views.
     */
    public void getViewHierarchyUnderChild(ViewGroup parentView, float x, float y, List<View> viewTreeList) {

        int[] location = new int[2];
        int count = parentView.getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = parentView.getChildAt(i);
            child.getLocationOnScreen(location);
            int left = location[0];
            int right = left + child.getWidth();
            int top = location[1];
            int bottom = top + child.getHeight();

            // A view that is not shown is not added, but its subtree is still walked; isShown also
            // checks ancestors, so its descendants fail this test too.
            if (child.isShown()) {
                if ((x >= left) && (x <= right) && (y >= top) && (y <= bottom)) {
                    viewTreeList.add(0, child);
                }
            }

            // recursively walk the hierarchy
            if (child instanceof ViewGroup) {
                getViewHierarchyUnderChild((ViewGroup)child, x, y, viewTreeList);
            }
        }
    }

    /**
     * Left empty because interception never returns true, so the RecyclerView sends no events
     * here.
     */
    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }

}
