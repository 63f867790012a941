/*
 * Builds a list row that layers a foreground view over a horizontal background strip. The
 * constructor adds the strip first, so a view passed to setForeground later is drawn above it.
 * Callers fill the strip with addBackgroundView and must call setForeground before
 * getForegroundLayout.
 */
package com.js.schoolapp.wrapper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SimpleSlideItemLayout extends FrameLayout {

    LinearLayout backgroundLayout;
    View foregroundLayout;

    public SimpleSlideItemLayout(Context context) {
        this(context, null);
    }

    public SimpleSlideItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleSlideItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The row fills the parent's width, and its height follows its children.
        this.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        backgroundLayout = new LinearLayout(context);
        backgroundLayout.setOrientation(LinearLayout.HORIZONTAL);
        backgroundLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        // Added in the constructor so it is the first child and sits beneath the foreground.
        addView(backgroundLayout);
    }

    public LinearLayout getBackgroundLayout() {
        return backgroundLayout;
    }

    public SimpleSlideItemLayout setForeground(View view) {
        this.foregroundLayout = view;
        // Added after the background strip, so FrameLayout draws it on top of that strip.
        addView(foregroundLayout);
        return this;
    }

    public View getForegroundLayout() {
        // Throws an Error instead of returning null when setForeground has not run yet.
        if (foregroundLayout == null)
            throw new Error("foregroundLayout 未被实例化");

        return foregroundLayout;
    }

    public SimpleSlideItemLayout setBackgroundLayoutGravity(int gravity) {
        backgroundLayout.setGravity(gravity);
        return this;
    }

    public SimpleSlideItemLayout addBackgroundView(View view) {
        backgroundLayout.addView(view);
        return this;
    }

}
