/*
 * Shows one manual article whose ID and Title come from the arguments. onCreateView builds a
 * toolbar and a pull-to-refresh area with a vertical content layout inside its scroll view, then
 * asks SystemViewPresenter for the article. rendContent replaces the content with one image per
 * URL followed by the HTML body, and hideProgress ends a running pull. Fetches happen when the
 * view is built, on each pull and whenever the fragment is shown again.
 */
package com.js.schoolapp.mvp.view.frags;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseFragment;
import com.js.schoolapp.mvp.entity.ArticleEntity;
import com.js.schoolapp.mvp.presenter.SystemViewPresenter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.squareup.picasso.Picasso;

public class ManualPageFragment extends AppBaseFragment {
    SystemViewPresenter systemViewPresenter;
    RefreshLayout refreshLayout;
    /**
     * Filled from the arguments; title names the toolbar on the first build.
     */
    String id, title;

    LinearLayout linearLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        systemViewPresenter = new SystemViewPresenter(
                getActivity().getApplication(),
                this
        );
        if (getArguments() != null) {
            id = getArguments().getString("ID");
            title = getArguments().getString("Title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        currentView = new LinearLayout(getActivity());
        ((LinearLayout) currentView).setOrientation(LinearLayout.VERTICAL);

        inflater.inflate(R.layout.layout_mvp_toolbar, (ViewGroup) currentView);
        initToolbar(R.id.toolbar, title, true);
        inflater.inflate(R.layout.swiperlayout_for_mvp, (ViewGroup) currentView);
        refreshLayout = currentView.findViewById(R.id.refreshLayout);
        // Only pull-down refresh is used; load-more is off.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull fetches the same article again; hideProgress ends the refresh state.
                systemViewPresenter.requestManualContentByID(id);
            }
        });
        linearLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        ((NestedScrollView) currentView.findViewById(R.id.nestedScrollView)).addView(linearLayout);

        // Fetched only after linearLayout exists, because rendContent writes into it.
        systemViewPresenter.requestManualContentByID(id);
        return currentView;
    }

    /**
     * When the fragment is shown again after being hidden, it re-reads the arguments and fetches
     * again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && getArguments() != null) {
            id = getArguments().getString("ID");
            initToolbar(R.id.toolbar, getArguments().getString("Title"), true);
            systemViewPresenter.requestManualContentByID(id);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        systemViewPresenter.Destroy();
    }

    /**
     * Also closes the pull-to-refresh animation, but only while a pull is in progress.
     */
    @Override
    public void hideProgress() {
        super.hideProgress();
        if (refreshLayout.getState() == RefreshState.Refreshing)
            refreshLayout.finishRefresh();
    }

    /**
     * Null leaves the current content in place. Clearing first stops repeated fetches from
     * stacking copies of the article.
     */
    public void rendContent(ArticleEntity articleEntity) {
        if (articleEntity != null) {
            linearLayout.removeAllViews();
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            ImageView imageView;
            TextView textView;

            for (String value : articleEntity.getImgs_url()) {
                imageView = new ImageView(getActivity());
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Picasso loads each image asynchronously into its view.
                Picasso.get()
                        .load(
                                value
                        )
                        .into(imageView);

                // Each image is full width with wrap height and is scaled with CENTER_INSIDE.
                linearLayout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            textView = new TextView(getActivity());
            textView.setPadding(30, 30, 30, 30);
            // Html.fromHtml turns the article's HTML into styled text.
            textView.setText(Html.fromHtml(articleEntity.getContent()));
            linearLayout.addView(textView);
        }
    }
}
