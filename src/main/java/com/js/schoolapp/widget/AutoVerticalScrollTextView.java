package com.js.schoolapp.widget;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.List;

/**
 * News ticker: shows one entry of its list at a time and, once started, moves to the next one
 * every few seconds, sliding it in from below. A click reports the index of the entry shown.
 */
public class AutoVerticalScrollTextView extends TextSwitcher {

    public interface OnItemClickListener {
        void onClick(int position);
    }

    static final long INTERVAL = 3000;

    List<String> textList;
    int index;
    boolean html;
    int maxLine = 1;
    OnItemClickListener onItemClickListener;
    Handler handler = new Handler();

    Runnable next = new Runnable() {
        @Override
        public void run() {
            index = (index + 1) % textList.size();
            setText(text(index));
            handler.postDelayed(this, INTERVAL);
        }
    };

    public AutoVerticalScrollTextView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onClick(index);
            }
        });
    }

    /**
     * Entries are HTML (e.g. "<big>title</big><br>content") when true.
     */
    public void setHtml(boolean html) {
        this.html = html;
    }

    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
    }

    /**
     * Creates the two text views and the animations; call once, after the settings above.
     */
    public void builder() {
        setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getContext());
                textView.setMaxLines(maxLine);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                return textView;
            }
        });
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private Animation slide(float fromY, float toY) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(500);
        return animation;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setTextList(List<String> list) {
        textList = list;
    }

    private CharSequence text(int i) {
        return html ? Html.fromHtml(textList.get(i)) : textList.get(i);
    }

    /**
     * Shows the first entry and, with more than one, cycles through them.
     */
    public void start() {
        stop();
        index = 0;
        setCurrentText(text(0));
        if (textList.size() > 1)
            handler.postDelayed(next, INTERVAL);
    }

    public void stop() {
        handler.removeCallbacks(next);
    }
}
