// Stand-in for com.chauthai.swipereveallayout.SwipeRevealLayout (swipe-reveal-layout 1.4.x), a library
// that Maven Central does not serve. Written for this project; it has only the members the tree calls.
// The first child is the drawer, laid out at the right edge; the last child is the main view, which
// is dragged (or opened) to the left to uncover the drawer.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

public class SwipeRevealLayout extends ViewGroup {

    // Drag states reported to the DragStateChangeListener (ViewBinderHelper stores them per key).
    public static final int STATE_CLOSE = 0;
    public static final int STATE_CLOSING = 1;
    public static final int STATE_OPEN = 2;
    public static final int STATE_OPENING = 3;
    public static final int STATE_DRAGGING = 4;

    public interface DragStateChangeListener {
        void onDragStateChanged(int state);
    }

    private final ViewDragHelper dragHelper;
    private View mainView;
    private View drawerView;
    private boolean open;
    private boolean lockDrag;
    private boolean touchable = true;
    private boolean aborted;
    private DragStateChangeListener dragStateChangeListener;

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        drawerView = getChildAt(0);
        mainView = getChildAt(getChildCount() - 1);
    }

    public void setDragStateChangeListener(DragStateChangeListener listener) {
        dragStateChangeListener = listener;
    }

    public void setLockDrag(boolean lock) {
        lockDrag = lock;
    }

    /** While not touchable, gestures go to the children and never drag the main view. */
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    /** True while the main view is not where the open/closed state puts it. */
    public boolean shouldRequestLayout() {
        return mainView != null && mainView.getLeft() != (open ? openLeft() : 0);
    }

    /** Stops any drag or settling; no state is reported until the next open or close. */
    public void abort() {
        aborted = true;
        dragHelper.abort();
    }

    public void open(boolean animation) {
        moveTo(true, animation);
    }

    public void close(boolean animation) {
        moveTo(false, animation);
    }

    private void moveTo(boolean open, boolean animation) {
        abort();
        this.open = open;
        aborted = false;
        if (mainView == null) {
            return;
        }
        int left = open ? openLeft() : 0;
        if (animation && dragHelper.smoothSlideViewTo(mainView, left, mainView.getTop())) {
            report(open ? STATE_OPENING : STATE_CLOSING);
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            mainView.offsetLeftAndRight(left - mainView.getLeft());
            report(open ? STATE_OPEN : STATE_CLOSE);
        }
    }

    private int openLeft() {
        return drawerView == null || drawerView == mainView ? 0 : -drawerView.getMeasuredWidth();
    }

    private void report(int state) {
        if (!aborted && dragStateChangeListener != null) {
            dragStateChangeListener.onDragStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, child.getMeasuredWidth());
            height = Math.max(height, child.getMeasuredHeight());
        }
        width = resolveSize(width, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);
        // Children that match the parent get its final size.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            if (lp.width == LayoutParams.MATCH_PARENT || lp.height == LayoutParams.MATCH_PARENT) {
                child.measure(
                        lp.width == LayoutParams.MATCH_PARENT
                                ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                                : MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        lp.height == LayoutParams.MATCH_PARENT
                                ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                                : MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        if (drawerView != null && drawerView != mainView) {
            drawerView.layout(width - drawerView.getMeasuredWidth(), 0, width,
                    drawerView.getMeasuredHeight());
        }
        if (mainView != null) {
            // A drag or settle in progress keeps its position; otherwise the state decides.
            int left = dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE
                    ? mainView.getLeft() : (open ? openLeft() : 0);
            mainView.layout(left, 0, left + mainView.getMeasuredWidth(), mainView.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (lockDrag || !touchable) {
            dragHelper.cancel();
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lockDrag || !touchable) {
            return super.onTouchEvent(ev);
        }
        dragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            aborted = false;
            return child == mainView && !lockDrag && touchable;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return -openLeft();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.max(openLeft(), Math.min(0, left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewReleased(View child, float xvel, float yvel) {
            // A fling decides; otherwise the nearer end does.
            open = xvel < 0 || (xvel == 0 && child.getLeft() < openLeft() / 2);
            dragHelper.settleCapturedViewAt(open ? openLeft() : 0, child.getTop());
            report(open ? STATE_OPENING : STATE_CLOSING);
            ViewCompat.postInvalidateOnAnimation(SwipeRevealLayout.this);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Only a sideways drag keeps the list from scrolling: a touch that starts on a row
            // still scrolls the list or pulls it to refresh, as with the library.
            if (dx != 0) getParent().requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_DRAGGING) {
                report(STATE_DRAGGING);
            } else if (state == ViewDragHelper.STATE_IDLE) {
                open = mainView.getLeft() != 0;
                report(open ? STATE_OPEN : STATE_CLOSE);
            }
        }
    }
}
