/*
 * A plain View filled with one solid color and given a fixed layout width and height, for use as a
 * divider between items; the one-argument constructor leaves color and size unset.
 */
package com.js.schoolapp.mvp.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class DividerItemView extends View {

    public DividerItemView(Context context) {
        super(context);
    }

    public DividerItemView(Context context, int color, int width, int height) {
        super(context);
        setBackgroundColor(color);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width,
                height);

        setLayoutParams(lp);
    }
}
