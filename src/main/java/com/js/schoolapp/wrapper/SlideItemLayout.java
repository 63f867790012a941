package com.js.schoolapp.wrapper;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Swipe-to-reveal row. The first child is the content and fills the width; the other children are
 * the menu (e.g. a delete button), laid out beside it outside the row and hidden until a
 * horizontal drag scrolls them in. On release the row snaps open when dragged past half the menu.
 */
public class SlideItemLayout extends ViewGroup {

    boolean ios = true, swipeEnable = true, leftSwipe = true;
    boolean dragging, closeOnUp, menuTap;
    float downX, downY;
    int downScrollX, menuWidth;
    final int touchSlop;

    public SlideItemLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * With ios (the default) a tap on the content of an open row only closes it; otherwise the tap
     * reaches the content and the row stays open.
     */
    public void setIos(boolean ios) {
        this.ios = ios;
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    /**
     * true: the menu sits on the right and a left swipe shows it; false: on the left, right swipe.
     */
    public void setLeftSwipe(boolean leftSwipe) {
        this.leftSwipe = leftSwipe;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        menuWidth = 0;
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, content.getLayoutParams().height));
            height = content.getMeasuredHeight();
        }
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            menu.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            menuWidth += menu.getMeasuredWidth();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int x = leftSwipe ? width : -menuWidth;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i == 0) {
                child.layout(0, 0, width, child.getMeasuredHeight());
            } else {
                child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
                x += child.getMeasuredWidth();
            }
        }
    }

    boolean isOpen() {
        return getScrollX() != 0;
    }

    void scrollMenu(int x) {
        x = leftSwipe ? Math.max(0, Math.min(menuWidth, x)) : Math.max(-menuWidth, Math.min(0, x));
        scrollTo(x, 0);
        for (int i = 1; i < getChildCount(); i++)
            getChildAt(i).setVisibility(x == 0 ? INVISIBLE : VISIBLE);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (indexOfChild(child) > 0 && !isOpen())
            child.setVisibility(INVISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScrollX = getScrollX();
                dragging = false;
                // On an open row, a touch on the content (not on the menu) closes it.
                float contentX = ev.getX() + getScrollX();
                boolean onContent = contentX >= 0 && contentX <= getWidth();
                closeOnUp = ios && isOpen() && onContent;
                menuTap = isOpen() && !onContent;
                return closeOnUp;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev);
            case MotionEvent.ACTION_UP:
                // A tap on a menu button closes the row once the button has handled its click.
                if (menuTap && !dragging)
                    post(new Runnable() {
                        @Override
                        public void run() {
                            scrollMenu(0);
                        }
                    });
                break;
        }
        return false;
    }

    boolean startDrag(MotionEvent ev) {
        float dx = ev.getX() - downX, dy = ev.getY() - downY;
        if (!dragging && swipeEnable && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            closeOnUp = menuTap = false;
            if (getParent() != null)
                getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScrollX = getScrollX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDrag(ev))
                    scrollMenu(downScrollX + (int) (downX - ev.getX()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging)
                    scrollMenu(Math.abs(getScrollX()) > menuWidth / 2 ? (leftSwipe ? menuWidth : -menuWidth) : 0);
                else if (closeOnUp)
                    scrollMenu(0);
                dragging = closeOnUp = false;
                return true;
        }
        return true;
    }
}
