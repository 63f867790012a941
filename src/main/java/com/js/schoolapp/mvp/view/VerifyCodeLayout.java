/*
 * A vertical form for requesting and entering verification codes. One group holds the phone number
 * field, a request button and the SMS code field, and a second group holds an image code picture
 * and its input. setVerifyType chooses which groups show, and the phone group is the default.
 * Tapping the button with an 11-character number hands that number to the mobile-code listener,
 * but the countdown does not start on its own: startTimer disables the button and lets mRunnable
 * tick once per second on mHandler until counter drops below zero. Tapping the picture asks the
 * image-code listener for a new image, which is shown through setImageCode.
 */
package com.js.schoolapp.mvp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.js.schoolapp.R;
import com.js.schoolapp.wrapper.InputTextLayout;
import com.scwang.smartrefresh.layout.util.DensityUtil;

/**
 * 验证码布局,默认显示手机验证码。
 */
public class VerifyCodeLayout extends LinearLayout {

    /**
     * Seconds left in the current countdown. startTimer sets it from maxInterval, each tick
     * decrements it, and it reaches -1 on the tick that ends the countdown.
     */
    int counter;

    /**
     * Countdown length in seconds. It is read only when startTimer runs, so setMaxInterval changes
     * the next countdown, not one already running.
     */
    int maxInterval = 60;

    /**
     * A no-argument Handler posts to the thread that builds the view, normally the UI thread, so
     * the tick can change the button directly.
     */
    Handler mHandler = new Handler();
    /**
     * One countdown tick, which posts itself again each second while counter stays at or above
     * zero. With maxInterval 60 the label goes 60s, 59s and so on to 0s; the next tick takes
     * counter to -1, restores the color and label, and re-enables the button about 61 seconds
     * after startTimer.
     */
    Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            counter--;
            if (counter >= 0) {
                button.setText(counter + "s后重新获取");
                mHandler.postDelayed(mRunnable, 1000);
            } else {
                button.setBackgroundColor(getResources().getColor(R.color.defColor));
                button.setText("点击获取");
                VerifyCodeLayout.this.button.setEnabled(true);
            }
        }
    };

    RelativeLayout mobileLayout;
    InputTextLayout mobile;
    Button button;
    InputTextLayout mobileCode;
    RelativeLayout imageLayout;
    ImageView imageView;
    InputTextLayout imageCode;

    onRequestMobileCodeClickListener requestMobileCodeClickListener;
    onRequestImageCodeClickListener requestImageCodeClickListener;

    public VerifyCodeLayout(Context context) {
        this(context, null);
    }

    public VerifyCodeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
        setLayoutParams(new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mobileLayout = new RelativeLayout(context);
        mobileLayout.setLayoutParams(new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mobileLayout);

        imageLayout = new RelativeLayout(context);
        imageLayout.setLayoutParams(new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(imageLayout);

        mobile = new InputTextLayout(context);
        mobile.setErrorTextAppearance(R.style.input);
        mobile.setId(R.id.mobile);
        mobile.setSingleLine();
        mobile.setInputType(InputType.TYPE_CLASS_PHONE);
        mobile.setLayoutParams(new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mobile.setHint("手机号码");
        mobile.setErrorEnabled(true);
        mobile.setMaxLength(11);
        mobileLayout.addView(mobile);

        // The request button shares a row with the code field: it sits at the right under the
        // number field, and mobileCode is placed to its left under the same field.
        button = new Button(context);
        button.setId(R.id.requestCode);
        button.setPadding(30, 30, 30, 30);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(getResources().getColor(R.color.defColor));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                DensityUtil.dp2px(40));
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.BELOW, R.id.mobile);
        button.setLayoutParams(lp);
        button.setText("点击获取");
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until a mobile-code listener is set. The trimmed number must be
                // exactly 11 characters, matching the field's max length of 11; otherwise an error
                // shows on the field and no request is made.
                if (button.isEnabled() && requestMobileCodeClickListener != null) {
                    if (mobile.getText().toString().trim().length() == 11) {
                        requestMobileCodeClickListener.onClick(mobile.getText().toString().trim());

                    } else {
                        mobile.setError("请输入完整手机号码");
                    }
                }
            }
        });
        mobileLayout.addView(button);

        mobileCode = new InputTextLayout(context);
        mobileCode.setErrorTextAppearance(R.style.input);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.LEFT_OF, button.getId());
        lp1.addRule(RelativeLayout.BELOW, mobile.getId());
        mobileCode.setLayoutParams(lp1);
        mobileCode.setHint("手机验证码");
        mobileCode.setSingleLine();
        // This call must come after mobileCode is created, because setMaxMobileCode writes to that
        // field; the default code length is 6.
        setMaxMobileCode(6);
        mobileCode.setErrorEnabled(true);
        mobileLayout.addView(mobileCode);

        imageView = new ImageView(context);
        imageView.setId(R.id.imageView);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageView.setLayoutParams(lp2);
        imageLayout.addView(imageView);
        // A tap on the picture is ignored while no image-code listener is set.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (requestImageCodeClickListener != null) {
                    requestImageCodeClickListener.onClick();
                }
            }
        });

        imageCode = new InputTextLayout(context);
        imageCode.setErrorTextAppearance(R.style.input);
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The image input fills the width to the left of the picture, which is pinned to the right
        // edge.
        lp3.addRule(RelativeLayout.LEFT_OF, imageView.getId());
        imageCode.setLayoutParams(lp3);
        imageCode.setSingleLine();
        imageCode.setHint("图形验证码");
        imageLayout.addView(imageCode);

        // The form starts with only the phone group visible.
        setVerifyType(VerifyType.TYPE_NUMBER);
    }

    /**
     * 设置验证码的形式
     *
     * @param verifyType 类型包含纯数字码和图像码以及组合
     */
    public VerifyCodeLayout setVerifyType(VerifyType verifyType) {
        // Hidden groups are set to GONE, so they take no space; the method returns this so calls
        // can be chained.
        switch (verifyType) {
            case TYPE_NUMBER:
                mobileLayout.setVisibility(VISIBLE);
                imageLayout.setVisibility(GONE);
                break;
            case TYPE_IMAGE:
                mobileLayout.setVisibility(GONE);
                imageLayout.setVisibility(VISIBLE);
                break;
            case TYPE_BOTH:
                mobileLayout.setVisibility(VISIBLE);
                imageLayout.setVisibility(VISIBLE);
                break;
        }
        return this;
    }

    /**
     * Disabling the field lets a number preset through setMobile be shown without being edited;
     * the request button still reads that number.
     */
    public VerifyCodeLayout setMobileEditable(boolean editable) {
        mobile.setEnabled(editable);
        return this;
    }

    public VerifyCodeLayout setMobile(String mobileNumber) {
        mobile.setText(mobileNumber);
        return this;
    }

    public String getMobile() {
        return mobile.getText().toString().trim();
    }

    public VerifyCodeLayout setMaxInterval(int maxInterval) {
        this.maxInterval = maxInterval;
        return this;
    }

    public String getMobileCode() {
        return mobileCode.getText().toString().trim();
    }

    public String getImageCode() {
        return imageCode.getText().toString().trim();
    }

    /**
     * Only switches the code field to digit input. Passing false leaves the current input type as
     * it is and does not restore text input.
     */
    public VerifyCodeLayout onlyNumberCode(boolean number) {
        if (number) {
            mobileCode.setInputType(InputType.TYPE_CLASS_NUMBER);
            mobileCode.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        }
        return this;
    }

    public VerifyCodeLayout setImageCode(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        return this;
    }

    /**
     * The button stays disabled until the tick that takes counter below zero; the first tick comes
     * one second after this call.
     */
    public void startTimer() {
        counter = maxInterval;
        button.setBackgroundColor(Color.LTGRAY);
        button.setText(counter + "s后重新获取");
        button.setEnabled(false);
        mHandler.postDelayed(mRunnable, 1000);
    }

    public VerifyCodeLayout setMaxMobileCode(int maxMobileCode) {
        mobileCode.setMaxLength(maxMobileCode);
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes any pending tick so it cannot touch the button after detach; a countdown still
        // running goes on when the view is attached again.
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A disabled button means a countdown was running when the view was detached, so the tick
        // removed there is posted again. Counter keeps its value, so the count resumes where it
        // stopped and does not count the time spent detached.
        if (!button.isEnabled())
            mHandler.postDelayed(mRunnable, 1000);
    }

    public enum VerifyType {
        /**
         * 显示手机验证码
         */
        TYPE_NUMBER,
        /**
         * 显示图形验证码
         */
        TYPE_IMAGE,
        /**
         * 显示手机验证码和图形验证码
         */
        TYPE_BOTH
    }


    public void setOnRequestMobileCodeClickListener(onRequestMobileCodeClickListener requestMobileCodeClickListener) {
        // Only the first non-null listener is kept and later calls are ignored; passing null
        // leaves the slot open for a later call.
        if (this.requestMobileCodeClickListener == null) {
            this.requestMobileCodeClickListener = requestMobileCodeClickListener;
        }
    }

    public interface onRequestMobileCodeClickListener {
        void onClick(String mobile);
    }

    public void setOnRequestImageCodeClickListener(onRequestImageCodeClickListener requestImageCodeClickListener) {
        // Uses the same keep-first rule as the mobile-code listener.
        if (this.requestImageCodeClickListener == null) {
            this.requestImageCodeClickListener = requestImageCodeClickListener;
        }
    }

    public interface onRequestImageCodeClickListener {
        void onClick();
    }
}
