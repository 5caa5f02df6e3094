/*
 * Slides a front view vertically over a full-size back view, between a collapsed top offset and an
 * expanded one, using ViewDragHelper. Touch events from both onInterceptTouchEvent and
 * onTouchEvent go through startTouch, onTouchMove and endTouch, which decide when a gesture
 * becomes a drag and pass it to the helper. DragCallback clamps the front view's top, reports
 * opening, closing, opened, closed and slide amounts to the Callback, and on release settles to
 * one end, with computeScroll driving that animation. setViews must be called before the first
 * layout, and the offsets are fixed during that first layout.
 */
package com.lanrilor.tunnel.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Layout ui 布局容器
 * 里面存在两个 view
 * 一个作为 front  一个 作为 background
 */
public class SlideLayout extends FrameLayout {

    public interface Callback {
        void onClosed();

        void onOpened();

        void onClosing();

        void onOpening();

        void onSlide(int outRect);
    }

    private enum State2 {
        OPEN, CLOSED
    }

    private ViewDragHelper dragHelper;

    /**
     * Raw screen coordinates of the ACTION_DOWN touch.
     */
    private float downX, downY;

    /**
     * Stays negative until the first layout, which onLayout uses to compute both offsets once;
     * later size changes keep the first values.
     */
    private int collapsedOffset = -1;
    private int expandedOffset = 0;
    private int overlapPx = 0;
    private int peekPx = 0;

    private int overlapDp = 0;
    /**
     * Height in dp of the back view that stays uncovered when collapsed; with density 2.0 this
     * gives peekPx 600.
     */
    private int peekDp = 300;

    private View frontView;
    private View backView;
    private View bottomView;
    private RecyclerView recyclerView;
    private DragCallback dragCallback = new DragCallback();

    private boolean slideEnabled = true;
    private Callback callback;
    private boolean dragging;
    private boolean settling;
    /**
     * Ensures onOpening or onClosing fires only once per movement; the finish methods reset it.
     */
    private boolean settleNotified;
    /**
     * Null until the first finish, so the first movement is reported as opening.
     */
    private State2 state;

    /**
     * Records that a nonzero slide was last reported, so onSlide(0) is sent only once when the
     * bottom view becomes hidden.
     */
    private boolean bottomShown;

    public SlideLayout(Context context) {
        this(context, null);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, dragCallback);
    }

    /**
     * Intercepts the gesture once a vertical slide of the front view has started.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!slideEnabled) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                break;

            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;

            case MotionEvent.ACTION_UP:
                endTouch(event);
                break;

            case MotionEvent.ACTION_CANCEL:
                endTouch(event);
                break;

            default:
                dragHelper.processTouchEvent(event);
                break;
        }
        // Intercepts only once a drag has started, so children get taps and horizontal or list
        // scrolls.
        return dragging;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final boolean firstLayout = collapsedOffset < 0;
        if (firstLayout) {
            // Convert the dp values to pixels and compute the offsets once
            overlapPx = (int)(overlapDp * getContext().getResources().getDisplayMetrics().density + 0.5f);
            peekPx = (int)(peekDp * getContext().getResources().getDisplayMetrics().density + 0.5f);

            // With a 1800 px back view and peekPx 600, the front view rests at top 1200 when
            // collapsed and at 0 when expanded, since overlapDp is 0.
            collapsedOffset = backView.getMeasuredHeight() - peekPx;
            expandedOffset = -overlapPx;
        }

        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        // Later layouts keep the front view's current top, so a relayout mid-drag or after
        // settling does not jump it back.
        final int frontTop = firstLayout ? collapsedOffset : frontView.getTop();
        // The front view is overlapPx taller than the layout, so when expanded at -overlapPx it
        // still reaches the bottom edge.
        frontView.layout(0, frontTop, width, frontTop + height + overlapPx);
        backView.layout(0, 0, width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!slideEnabled) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(event);
                break;

            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;

            case MotionEvent.ACTION_UP:
                endTouch(event);
                break;

            case MotionEvent.ACTION_CANCEL:
                endTouch(event);
                break;

            default:
                dragHelper.processTouchEvent(event);
                break;
        }
        // Claiming ACTION_DOWN makes the rest of the gesture reach this view even before a drag
        // starts.
        return super.onTouchEvent(event) || dragging || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setSlideEnabled(boolean slideEnabled) {
        this.slideEnabled = slideEnabled;
    }

    public void setViews(View frontView, View backView, View bottomView, RecyclerView recyclerView) {
        this.frontView = frontView;
        this.backView = backView;
        this.bottomView = bottomView;
        this.recyclerView = recyclerView;
    }

    public void collapse() {
        dragHelper.smoothSlideViewTo(frontView, 0, collapsedOffset);
        invalidate();
    }

    public void expand() {
        dragHelper.smoothSlideViewTo(frontView, 0, expandedOffset);
        invalidate();
    }

    public boolean isCollapsed() {
        return frontView.getTop() == collapsedOffset;
    }

    public boolean isExpanded() {
        return frontView.getTop() == expandedOffset;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // True while a settle animation is running; postInvalidateOnAnimation calls computeScroll
        // again on the next frame.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private void startTouch(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        downX = event.getRawX();
        downY = event.getRawY();
        // A touch that lands while the front view is between its resting positions becomes a drag
        // at once.
        dragging = !isExpanded() && !isCollapsed();
    }

    private void maybeStartDrag(MotionEvent event) {
        if (dragging) {
            return; // Already dragging, don't need to search for the dragging view.
        }
        final boolean collapsed = isCollapsed();
        final boolean expanded = isExpanded();
        if (!collapsed && !expanded) {
            // Front view is between its resting positions, keep handling the gesture.
            dragging = true;
            return;
        }
        if (!slideEnabled) {
            return;
        }
        float dx = event.getRawX() - downX;
        float dy = event.getRawY() - downY;
        // Angle of the movement from horizontal: dx 100 and dy 20 give about 11 degrees, which is
        // rejected; a vertical move gives 90.
        float absTan = (float) Math.toDegrees(Math.atan(Math.abs(dy / dx)));
        if (absTan < 20) {
            return;
        }
        int frontHt = getMeasuredHeight();
        if (expanded) {
            // When expanded, only start dragging downwards, unless the list below the touch can still scroll up;
            if (dy > 0) {
                // Lets the list keep the gesture while it can still scroll toward its top.
                if (downY > recyclerView.getTop() && recyclerView.canScrollVertically(-1)) {
                    return;
                }
            } else {
                return;
            }
        } else if (collapsed) {
            // When collapsed, only start dragging when the touch began is at anchor area;
            if (dy > 0 || downY < (frontHt * 0.6)) {
                return;
            }
        }
        if (absTan >= 20) {
            dragging = true;
        }
    }

    private void onTouchMove(MotionEvent event) {
        if (!dragging) {
            maybeStartDrag(event);
        }
        if (dragging) {
            // Stops ancestors from taking the gesture while the front view is dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
            dragHelper.processTouchEvent(event);
        }
    }

    private void endTouch(MotionEvent event) {
        // Cleared before the up or cancel reaches the helper, so the next gesture starts
        // undecided.
        dragging = false;
        dragHelper.processTouchEvent(event);
    }

    private void notifyOpening() {
        settleNotified = true;
        callback.onOpening();
    }

    private void finishOpen() {
        callback.onOpened();
        state = State2.OPEN;
        // Setting settling stops onViewPositionChanged from calling a finish method again until
        // the next movement.
        settling = true;
        settleNotified = false;
    }

    private void notifyClosing() {
        settleNotified = true;
        callback.onClosing();
    }

    private void finishClose() {
        callback.onClosed();
        state = State2.CLOSED;
        settling = true;
        settleNotified = false;
    }

    private boolean isBottomVisible() {
        // The bottom view counts as visible while the front view's y is above the bottom view's
        // height.
        return frontView.getY() < bottomView.getHeight();
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Any child may be captured; a captured back view is turned into front-view movement
            // in onViewPositionChanged.
            return true;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (child == frontView) {
                if (top < expandedOffset) {
                    return expandedOffset;
                } else if (top > collapsedOffset) {
                    return collapsedOffset;
                } else {
                    return top;
                }
            } else {
                // For other children only the front view's resulting top is checked against the
                // range; inside it the child's proposed top is returned.
                int moveTo = frontView.getTop() + dy;
                if (moveTo < expandedOffset) {
                    return expandedOffset;
                } else if (moveTo > collapsedOffset) {
                    return collapsedOffset;
                } else {
                    return top;
                }
            }
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // The range equals collapsedOffset, the full travel of the front view, which the
            // helper uses when timing settles.
            return collapsedOffset;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (backView == changedView) {
                // Keep the background in place and move the front view by the drag delta instead
                int width = getMeasuredWidth();
                int height = getMeasuredHeight();
                backView.layout(0, 0, width, height);

                int moveTo = frontView.getTop() + dy;
                if(moveTo < expandedOffset) {
                    moveTo = expandedOffset;
                } else if(moveTo >= collapsedOffset) {
                    moveTo = collapsedOffset;
                }

                frontView.layout(0, moveTo, width, moveTo + height + overlapPx);
            }
            // Every movement except one exactly equal to collapsedOffset clears settling and, the
            // first time, reports closing if the last state was OPEN and opening otherwise.
            if (dy != 0 && dy != collapsedOffset) {
                settling = false;
                if (!settleNotified) {
                    if (state == State2.OPEN) {
                        notifyClosing();
                    } else {
                        notifyOpening();
                    }
                }
            }
            // Reaching either end after movement calls the matching finish method once.
            if (!settling) {
                if (isExpanded()) {
                    finishOpen();
                } else if (isCollapsed()) {
                    finishClose();
                }
            }
            if (isBottomVisible()) {
                bottomShown = true;
                // With a bottom view 200 px high and the front view at y 150, onSlide receives 50.
                callback.onSlide((int) (bottomView.getHeight() - frontView.getY()));
            } else if (bottomShown) {
                bottomShown = false;
                callback.onSlide(0);
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            float refValue = dragHelper.getMinVelocity();
            // A downward fling faster than the helper's minimum velocity collapses, and an upward
            // one expands.
            if (yvel > refValue) {
                collapse();
            } else if (yvel < -refValue) {
                expand();
            } else {
                // Slow releases go to the nearer end: top 700 of 1200 gives 0.58, so the view
                // collapses.
                float rate = frontView.getTop() * 1.0f / collapsedOffset;
                if (rate > 0.5f) {
                    collapse();
                } else
                    expand();
            }
            invalidate();
        }
    }
}
