// Stand-in for SmartRefreshLayout 1.0.5 (not served by any registry): a ViewGroup used from layout
// XML that holds one content child. Pulling down when the content cannot scroll further up shows
// a header text and, released past the header height, calls OnRefreshListener.onRefresh; pulling
// up when the content cannot scroll further down (load more enabled) does the same with a footer
// and OnLoadMoreListener.onLoadMore. finishRefresh/finishLoadMore slide the content back.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private final TextView header;
    private final TextView footer;
    private final int headerHeight = DensityUtil.dp2px(60);
    private final int touchSlop;
    private RefreshState state = RefreshState.None;
    private boolean enableLoadMore = true;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private float downY;
    private boolean dragging;
    private boolean draggingDown;
    private float offset;
    private ValueAnimator animator;

    /**
     * Only this inflation constructor exists here, and the library's own layout attributes are
     * passed to ViewGroup but never read. The public SmartRefreshLayout also has a one-argument
     * constructor, and it reads its own XML attributes.
     */
    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = newIndicator(context);
        footer = newIndicator(context);
        addView(header, 0);
        addView(footer, 0);
        showState();
    }

    private TextView newIndicator(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.GRAY);
        view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        return view;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshState getState() {
        return state;
    }

    @Override
    public RefreshLayout finishRefresh() {
        if (state == RefreshState.Refreshing) {
            header.setText("刷新完成");
            state = RefreshState.None;
            animateTo(0);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (state == RefreshState.Loading) {
            footer.setText("加载完成");
            state = RefreshState.None;
            animateTo(0);
        }
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        View content = content();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = e.getY() - downY;
                if (!dragging && state == RefreshState.None) {
                    if (dy > touchSlop && !canScroll(content, -1)) {
                        dragging = true;
                        draggingDown = true;
                    } else if (dy < -touchSlop && enableLoadMore && !canScroll(content, 1)) {
                        dragging = true;
                        draggingDown = false;
                    }
                    if (dragging) {
                        if (animator != null) {
                            animator.cancel();
                        }
                        downY = e.getY();
                        MotionEvent cancel = MotionEvent.obtain(e);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (dragging) {
                    float pulled = (e.getY() - downY) * 0.5f;
                    moveTo(draggingDown ? Math.max(0, pulled) : Math.min(0, pulled));
                    state = draggingDown
                            ? (offset >= headerHeight ? RefreshState.ReleaseToRefresh : RefreshState.None)
                            : (-offset >= headerHeight ? RefreshState.ReleaseToLoad : RefreshState.None);
                    showState();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    private void release() {
        if (state == RefreshState.ReleaseToRefresh) {
            state = RefreshState.Refreshing;
            showState();
            animateTo(headerHeight);
            refreshListener.onRefresh(this);
        } else if (state == RefreshState.ReleaseToLoad) {
            state = RefreshState.Loading;
            showState();
            animateTo(-headerHeight);
            loadMoreListener.onLoadMore(this);
        } else {
            state = RefreshState.None;
            animateTo(0);
        }
    }

    private void showState() {
        header.setText(state == RefreshState.Refreshing ? "正在刷新..."
                : state == RefreshState.ReleaseToRefresh ? "释放立即刷新" : "下拉可以刷新");
        footer.setText(state == RefreshState.Loading ? "正在加载..."
                : state == RefreshState.ReleaseToLoad ? "释放立即加载" : "上拉加载更多");
    }

    /** True when v or one of its visible descendants can still scroll in the direction (-1 up, 1 down). */
    private static boolean canScroll(View v, int direction) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v.canScrollVertically(direction)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void moveTo(float value) {
        offset = value;
        content().setTranslationY(value);
        header.setTranslationY(value - headerHeight);
        footer.setTranslationY(headerHeight + value);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        View content = content();
        setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec),
                resolveSize(content.getMeasuredHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = content();
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        header.layout(0, 0, r - l, headerHeight);
        footer.layout(0, b - t - headerHeight, r - l, b - t);
        moveTo(offset);
    }
}
