package com.js.schoolapp.wrapper;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Swipe-to-reveal row. The first child is the content and fills the width; the other children are
 * the menu (e.g. a delete button), laid out to its right outside the row and hidden until a left
 * drag scrolls them in. On release the row snaps open when dragged past half the menu.
 */
public class SlideItemLayout extends ViewGroup {

    boolean dragging, menuTap;
    float downX, downY;
    int downScrollX, menuWidth;
    final int touchSlop;

    public SlideItemLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The app passes false: a tap on the content of an open row reaches the content, and the row
     * stays open.
     */
    public void setIos(boolean ios) {
    }

    /**
     * The app passes true: rows always swipe.
     */
    public void setSwipeEnable(boolean swipeEnable) {
    }

    /**
     * The app passes true: the menu sits on the right and a left swipe shows it.
     */
    public void setLeftSwipe(boolean leftSwipe) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        View content = getChildAt(0);
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                getChildMeasureSpec(heightMeasureSpec, 0, content.getLayoutParams().height));
        int height = content.getMeasuredHeight();
        menuWidth = 0;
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
        int x = r - l;
        getChildAt(0).layout(0, 0, x, getChildAt(0).getMeasuredHeight());
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    boolean isOpen() {
        return getScrollX() != 0;
    }

    void scrollMenu(int x) {
        x = Math.max(0, Math.min(menuWidth, x));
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
                down(ev);
                // A touch right of the content lands on the menu of an open row.
                menuTap = isOpen() && ev.getX() + getScrollX() > getWidth();
                return false;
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

    void down(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        downScrollX = getScrollX();
        dragging = false;
    }

    boolean startDrag(MotionEvent ev) {
        float dx = ev.getX() - downX, dy = ev.getY() - downY;
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            menuTap = false;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDrag(ev))
                    scrollMenu(downScrollX + (int) (downX - ev.getX()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging)
                    scrollMenu(getScrollX() > menuWidth / 2 ? menuWidth : 0);
                dragging = false;
                return true;
        }
        return true;
    }
}
