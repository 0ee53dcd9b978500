// Stand-in for AndroidSwipeLayout's com.daimajia.swipe.SwipeLayout (the library is not served by
// any registry). A FrameLayout whose last child (the surface) slides left by the width of its first
// child (the bottom view) when open. A horizontal drag or fling, open() or close() changes the
// state; the listeners hear of each real change.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    private final List<SimpleSwipeListener> mListeners = new ArrayList<SimpleSwipeListener>();
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private boolean mOpen;
    private boolean mDragging;
    private float mDownX;
    private float mDownY;
    private float mStartOffset;
    private VelocityTracker mVelocityTracker;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void addSwipeListener(SimpleSwipeListener listener) {
        mListeners.add(listener);
    }

    public void open() {
        setOpen(true);
    }

    public void close() {
        setOpen(false);
    }

    private void setOpen(boolean open) {
        boolean changed = mOpen != open;
        mOpen = open;
        View surface = getSurfaceView();
        if (surface != null) {
            surface.setTranslationX(open ? -getOpenDistance() : 0);
        }
        if (changed) {
            // A copy, so a listener may add listeners while being called.
            for (SimpleSwipeListener listener : new ArrayList<SimpleSwipeListener>(mListeners)) {
                if (open) {
                    listener.onOpen(this);
                } else {
                    listener.onClose(this);
                }
            }
        }
    }

    /** The topmost child, which slides; null unless there are at least two children. */
    private View getSurfaceView() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    /** How far the surface slides to uncover the bottom view. */
    private int getOpenDistance() {
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View surface = getSurfaceView();
        if (surface != null && !mDragging) {
            surface.setTranslationX(mOpen ? -getOpenDistance() : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDragging = false;
                trackVelocity(event, true);
                break;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(event, false);
                startDragIfHorizontal(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View surface = getSurfaceView();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDragging = false;
                trackVelocity(event, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(event, false);
                startDragIfHorizontal(event);
                if (mDragging && surface != null) {
                    float offset = mStartOffset + event.getX() - mDownX;
                    surface.setTranslationX(Math.max(-getOpenDistance(), Math.min(0, offset)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                trackVelocity(event, false);
                if (mDragging) {
                    mDragging = false;
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    float dx = event.getX() - mDownX;
                    if (Math.abs(velocity) >= mMinFlingVelocity) {
                        // A fling to the left opens, to the right closes.
                        setOpen(velocity < 0);
                    } else {
                        // A drag opens or closes once past half of the bottom view's width.
                        float half = Math.max(getOpenDistance(), 2 * mTouchSlop) / 2f;
                        setOpen(mOpen ? dx < half : dx < -half);
                    }
                } else {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    setOpen(mOpen);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void startDragIfHorizontal(MotionEvent event) {
        float dx = event.getX() - mDownX;
        float dy = event.getY() - mDownY;
        if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mDragging = true;
            View surface = getSurfaceView();
            mStartOffset = surface != null ? surface.getTranslationX() : 0;
            // Keeps a scrolling parent such as a ListView from taking the gesture.
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    private void trackVelocity(MotionEvent event, boolean restart) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else if (restart) {
            mVelocityTracker.clear();
        }
        mVelocityTracker.addMovement(event);
    }
}
