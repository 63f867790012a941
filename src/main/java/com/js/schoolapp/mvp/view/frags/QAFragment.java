/*
 * Shows a pull-to-refresh list of question-and-answer entries under a toolbar. The presenter is
 * made in onCreate. onCreateView inflates the toolbar and refresh layout and puts an empty
 * vertical container inside the scroll view. onViewCreated and each pull-to-refresh call
 * requestQA. rendContent rebuilds the container from the entries it is given. hideProgress also
 * ends a pull refresh that is in progress.
 */
package com.js.schoolapp.mvp.view.frags;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseFragment;
import com.js.schoolapp.mvp.entity.QAEntity;
import com.js.schoolapp.mvp.presenter.SystemViewPresenter;
import com.js.schoolapp.mvp.view.DividerItemView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class QAFragment extends AppBaseFragment {

    RefreshLayout refreshLayout;
    LinearLayout linearLayout;

    SystemViewPresenter systemViewPresenter;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This fragment is handed to the presenter, so it can reach rendContent and hideProgress.
        systemViewPresenter = new SystemViewPresenter(getActivity().getApplication(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView = new LinearLayout(getActivity());
        ((LinearLayout)currentView).setOrientation(LinearLayout.VERTICAL);
        inflater.inflate(R.layout.layout_mvp_toolbar, (ViewGroup)currentView);
        initToolbar(R.id.toolbar,"常见问题", true);
        // This layout supplies both refreshLayout and nestedScrollView, so it has to be inflated
        // before either is looked up.
        inflater.inflate(R.layout.swiperlayout_for_mvp, (ViewGroup)currentView);

        refreshLayout = currentView.findViewById(R.id.refreshLayout);
        // Load-more is off, since each refresh fetches the whole list again and there is no
        // paging.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                systemViewPresenter.requestQA();
            }
        });


        linearLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        ((NestedScrollView)currentView.findViewById(R.id.nestedScrollView)).addView(linearLayout);
        return currentView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The first load starts here, once linearLayout exists for rendContent to fill.
        systemViewPresenter.requestQA();
    }

    public void rendContent(ArrayList<QAEntity> lists){

        // Old rows are removed first, so a refresh replaces the list and does not add to it.
        linearLayout.removeAllViews();

        // An empty list shows one centred none_data message and no rows.
        if (lists.isEmpty()){
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            TextView textView = new TextView(getContext());
            textView.setText(getResources().getString(R.string.none_data));
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(linearLayoutParams);
            linearLayout.addView(textView);
        }else{



            for(QAEntity qaEntity : lists) {


                // Inflated with a null parent, which is why the row's layout parameters are set on
                // the next line.
                View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_qa_item,null);
                v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
                ((TextView)v.findViewById(R.id.titleView)).setText(qaEntity.getTitle());
                ((TextView)v.findViewById(R.id.content)).setText(qaEntity.getContent());

                ImageView imageView = v.findViewById(R.id.thumb);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Picasso loads the icon asynchronously. FIT_XY stretches it to the ImageView's
                // bounds and ignores its aspect ratio.
                Picasso.get().load(qaEntity.getIcon()).into(imageView);

                linearLayout.addView(v);
                // A 20dp transparent spacer follows every entry, the last one included, so 3
                // entries give 6 children.
                linearLayout.addView(new DividerItemView(getContext(),Color.TRANSPARENT, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(20)));

            }
        }

    }

    @Override
    public void hideProgress() {
        super.hideProgress();
        // The state check finishes the refresh only when a pull started it, so the first load from
        // onViewCreated does not call finishRefresh.
        if (refreshLayout.getState() == RefreshState.Refreshing)
            refreshLayout.finishRefresh();
    }
}
