/*
 * Shows one article: a toolbar, then a pull-to-refresh area holding a centered title block, an
 * auto-playing image banner and the HTML body. The article id comes from the launching intent, and
 * ArticlePresenter is asked for that article on create and on each pull. requestResult fills the
 * views from an entity, and hideProgress ends the pull animation. The presenter is destroyed along
 * with the activity.
 */
package com.js.schoolapp.mvp.view.acties;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseActivity;
import com.js.schoolapp.mvp.entity.ArticleEntity;
import com.js.schoolapp.mvp.presenter.ArticlePresenter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.squareup.picasso.Picasso;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.loader.ImageLoaderInterface;

public class ArticleActivity extends AppBaseActivity {

    RefreshLayout refreshLayout;

    TextView title, content;

    Banner banner;

    ArticlePresenter articlePresenter;

    /**
     * Stays empty until it is read from the intent's "article" extra, which must hold an
     * ArticleEntity.
     */
    String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);

        getLayoutInflater().inflate(R.layout.layout_mvp_toolbar, layout);
        initToolbar(R.id.toolbar, "文章详情", true);

        if (getIntent() != null) {
            id = ((ArticleEntity) getIntent().getSerializableExtra("article")).getId();
        }

        articlePresenter = new ArticlePresenter(getApplication(), this);

        // The inflated layout supplies refreshLayout and the nestedScrollView that holds the
        // content column built below.
        getLayoutInflater().inflate(R.layout.swiperlayout_for_mvp, layout);
        refreshLayout = layout.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                articlePresenter.requestArticle(id);
            }
        });

        LinearLayout lc = new LinearLayout(this);
        lc.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        lc.setOrientation(LinearLayout.VERTICAL);
        ((NestedScrollView) findViewById(R.id.nestedScrollView)).addView(lc);

        title = new TextView(this);
        title.setPadding(30, 30, 30, 30);
        title.setGravity(Gravity.CENTER);
        lc.addView(title);

        banner = new Banner(this);
        banner.setBannerStyle(1);
        banner.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(240)));
        // Each banner path is turned into a string and loaded by Picasso into the view that the
        // banner supplies.
        banner.setImageLoader(new ImageLoaderInterface() {
            @Override
            public void displayImage(Context context, Object path, View imageView) {
                Picasso.get().load(path.toString()).into((ImageView) imageView);
            }

            @Override
            public View createImageView(Context context) {
                return null;
            }
        });
        banner.setBannerAnimation(Transformer.Stack);
        banner.isAutoPlay(true);
        banner.setDelayTime(3000);
        banner.setIndicatorGravity(6);
        lc.addView(banner);

        content = new TextView(this);
        content.setPadding(30, 30, 30, 30);
        lc.addView(content);

        // This is the first load; later loads come only from pull-to-refresh.
        articlePresenter.requestArticle(id);

    }

    /**
     * Stops the pull animation only while a refresh is running, so progress shown for the first
     * load leaves the refresh layout alone.
     */
    @Override
    public void hideProgress() {
        super.hideProgress();
        if (refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        articlePresenter.Destroy();
    }

    /**
     * Title, author, time and source are joined into one HTML string for the title view. Auto-play
     * is stopped before the image list is replaced, and start rebuilds the banner from the new
     * list.
     */
    public void requestResult(ArticleEntity articleEntity) {

        title.setText(Html.fromHtml("<big>" + articleEntity.getTitle() + "</big><br>" +
                "<br>" +
                "<b>作者:" + articleEntity.getAuthor() + "</b> " + articleEntity.getAdd_time() + "<br>" +
                "<small>(摘自 " + articleEntity.getSource() + ")<small>"));
        banner.stopAutoPlay();
        banner.setImages(articleEntity.getImgs_url());
        banner.start();
        content.setText(Html.fromHtml(articleEntity.getContent()));
    }
}
