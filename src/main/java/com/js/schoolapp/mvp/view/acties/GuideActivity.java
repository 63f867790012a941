/*
 * Shows a full-screen Banner of images whose URLs come from the launching intent's "imgUrl" string
 * list, loaded with Picasso, with a close button in the bottom-right corner that acts like back.
 * Creating the screen immediately writes false to "isFirst" in the "FirstConfig" preferences. The
 * flag is therefore cleared as soon as the guide is shown, whether or not every image is viewed.
 */
package com.js.schoolapp.mvp.view.acties;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.js.schoolapp.utils.PreferenceUtils;
import com.squareup.picasso.Picasso;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;

public class GuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is written before any view is built, so the flag is already false even if the guide
        // is closed at once.
        PreferenceUtils.write(getApplicationContext(), "FirstConfig", "isFirst", false);

        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final Banner banner = new Banner(this);
        banner.setBannerStyle(1);    //设置指示器样式
        banner.setImageLoader(new ImageLoaderInterface() {
            @Override
            public void displayImage(Context context, Object path, View imageView) {
                // Each item is loaded with Picasso from the path's string form into the view the
                // Banner supplies, cast to ImageView.
                Picasso.get().load(path.toString()).into((ImageView) imageView);
            }

            @Override
            public View createImageView(Context context) {
                return null;
            }
        });

        if (getIntent() != null) {
            ArrayList<String> imgUrlList = getIntent().getStringArrayListExtra("imgUrl");
            // A missing or empty list leaves the banner without images.
            if (imgUrlList != null && imgUrlList.size() > 0)
                banner.setImages(imgUrlList);
        }

        banner.setBannerAnimation(Transformer.Accordion);    //设置banner动画效果
        // With autoplay off, pages change only when the user swipes.
        banner.isAutoPlay(false);
        banner.setIndicatorGravity(6);
        banner.start();

        relativeLayout.addView(banner);

        Button close = new Button(this);
        close.setText("关闭");
        close.setPadding(30, 20, 30, 20);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeParams.setMargins(20, 20, 20, 20);
        close.setLayoutParams(relativeParams);

        relativeLayout.addView(close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing works the same as pressing back.
                onBackPressed();
            }
        });

        // The content view is set only after the banner and button are attached to the root
        // layout.
        setContentView(relativeLayout);
    }
}
