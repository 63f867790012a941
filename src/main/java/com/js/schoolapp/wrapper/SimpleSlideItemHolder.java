/*
 * Holder for one list row, exposing the row's background strip and foreground view as fields.
 */
package com.js.schoolapp.wrapper;

import android.view.View;
import android.widget.LinearLayout;

public class SimpleSlideItemHolder extends DefaultViewHolder {
    public View viewForeground;
    public LinearLayout viewBackground;

    public SimpleSlideItemHolder(SimpleSlideItemLayout root) {
        super(root);
        viewBackground = root.getBackgroundLayout();
        // Throws an Error unless setForeground was called on the row beforehand.
        viewForeground = root.getForegroundLayout();
    }
}
