/*
 * Builds a horizontal menu row in code from four children: left icon, title, badge and right icon,
 * in that order. The title takes all width the others leave, so the badge and right icon sit at
 * the right edge. Each icon setter both loads the image and makes the icon visible, and no method
 * hides it again. The size setters take pixels and change the icon's existing layout params in
 * place.
 */
package com.js.schoolapp.wrapper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.squareup.picasso.Picasso;

/**
 * One menu row built in code: left icon, title (may span lines), badge and right icon, vertically
 * centred on a white background. The icons stay hidden until one is set.
 */
public class ListItemView extends LinearLayout {

    ImageView leftIcon, rightIcon;
    TextView title, badge;

    public ListItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Rows are at least 50 dp tall, even with a one-line title and no icons.
        setMinimumHeight(DensityUtil.dp2px(50));

        leftIcon = new ImageView(context);
        leftIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Fixed 24 dp square until setLeftIconSize; CENTER_CROP fills it and crops larger images.
        LayoutParams lpLeft = new LayoutParams(DensityUtil.dp2px(24), DensityUtil.dp2px(24));
        lpLeft.leftMargin = DensityUtil.dp2px(15);
        leftIcon.setLayoutParams(lpLeft);
        // GONE rather than INVISIBLE, so without an icon it takes no space and the title starts at
        // its own 15 dp margin.
        leftIcon.setVisibility(GONE);
        addView(leftIcon);

        title = new TextView(context);
        title.setTextColor(Color.BLACK);
        // Zero width with weight 1 gives the title all space left over, which pushes the badge and
        // right icon to the right end.
        LayoutParams lpTitle = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        lpTitle.leftMargin = DensityUtil.dp2px(15);
        title.setLayoutParams(lpTitle);
        addView(title);

        badge = new TextView(context);
        badge.setTextColor(Color.GRAY);
        // The badge stays on one line; the 10 dp left padding keeps it off the title.
        badge.setSingleLine();
        badge.setPadding(DensityUtil.dp2px(10), 0, DensityUtil.dp2px(5), 0);
        addView(badge);

        rightIcon = new ImageView(context);
        // Wraps its image until setRightIconSize gives it a fixed size.
        rightIcon.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        rightIcon.setVisibility(GONE);
        addView(rightIcon);
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public String getTitle() {
        return title.getText().toString();
    }

    public void setBadge(CharSequence text) {
        badge.setText(text);
    }

    public void setLeftIcon(int resId) {
        leftIcon.setImageResource(resId);
        leftIcon.setVisibility(VISIBLE);
    }

    public void setLeftIcon(String url) {
        // Picasso loads the URL asynchronously; the icon is made visible at once, so its 24 dp
        // slot shows before the image arrives.
        Picasso.get().load(url).into(leftIcon);
        leftIcon.setVisibility(VISIBLE);
    }

    /**
     * Width and height are pixels; requestLayout is needed because changing the params in place
     * does not lay the row out again.
     */
    public void setLeftIconSize(int width, int height) {
        leftIcon.getLayoutParams().width = width;
        leftIcon.getLayoutParams().height = height;
        leftIcon.requestLayout();
    }

    public void setRightIcon(int resId) {
        rightIcon.setImageResource(resId);
        rightIcon.setVisibility(VISIBLE);
    }

    public void setRightIcon(String url) {
        Picasso.get().load(url).into(rightIcon);
        rightIcon.setVisibility(VISIBLE);
    }

    public void setRightIcon(Bitmap bitmap) {
        rightIcon.setImageBitmap(bitmap);
        rightIcon.setVisibility(VISIBLE);
    }

    public void setRightIcon(Drawable drawable) {
        rightIcon.setImageDrawable(drawable);
        rightIcon.setVisibility(VISIBLE);
    }

    public void setRightIconSize(int width, int height) {
        // Cropping is switched on only here, so a right icon keeps its default scaling until it is
        // given a fixed size.
        rightIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        rightIcon.getLayoutParams().width = width;
        rightIcon.getLayoutParams().height = height;
        rightIcon.requestLayout();
    }
}
