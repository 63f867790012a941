/*
 * Builds the about screen in code: a RelativeLayout holding the shared toolbar, a centred image
 * and a text block pinned to the bottom. currentView, from the base fragment, is both the layout
 * being filled and the view returned.
 */
package com.js.schoolapp.mvp.view.frags;

import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseFragment;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class AboutUsFragment extends AppBaseFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        currentView= new RelativeLayout(getActivity());
        // Inflating into currentView attaches the toolbar at once, so initToolbar can find
        // R.id.toolbar on the next line.
        inflater.inflate(R.layout.layout_mvp_toolbar,(ViewGroup)currentView);
        initToolbar(R.id.toolbar,"关于我们",true);

        ImageView imageView = new ImageView(getContext());
        RelativeLayout.LayoutParams iparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(iparams);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageDrawable(getResources().getDrawable(R.mipmap.about));
        ((ViewGroup)currentView).addView(imageView);

        TextView textView = new TextView(getContext());
        RelativeLayout.LayoutParams tparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textView.setLayoutParams(tparams);
        // Bottom padding of 20dp, converted to pixels, keeps the text off the screen edge, and the
        // line spacing adds 10 px between lines.
        textView.setPadding(0,0,0, DensityUtil.dp2px(20));
        textView.setGravity(Gravity.CENTER);
        textView.setLineSpacing(10,1.0f);
        // Html.fromHtml turns the small, big and br tags into sized text and line breaks.
        textView.setText(Html.fromHtml("<small>www.sample-vendor.example</small><br>客服微信公众号：samplevendor<br><big>示例软件集团</big>"));
        ((ViewGroup)currentView).addView(textView);

        return currentView;
    }
}
