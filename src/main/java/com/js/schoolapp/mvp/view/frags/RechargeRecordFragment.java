/*
 * Shows the user's recharge history as a paged, pull-to-refresh list that can be filtered by one
 * state value. The refresh and load-more listeners, the first view setup and the options menu all
 * send requests through QueryPresenter. The presenter answers through onRefreshResult or
 * onLoadMoreResult, which update entityArrayList, the paging offset index and the more flag. The
 * list adapter reads entityArrayList directly, so every result shows after notifyDataSetChanged.
 * hideProgress is overridden so that the refresh layout's own spinner also stops when progress
 * ends.
 */
package com.js.schoolapp.mvp.view.frags;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseFragment;
import com.js.schoolapp.mvp.entity.RechargeRecordEntity;
import com.js.schoolapp.mvp.presenter.QueryPresenter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class RechargeRecordFragment extends AppBaseFragment {

    /**
     * Pull-to-refresh container from the inflated swiperlayout_in_relative layout, used by
     * hideProgress to end its spinners.
     */
    RefreshLayout refreshLayout;
    QueryPresenter queryPresenter;
    ArrayAdapter<RechargeRecordEntity> entityArrayAdapter;
    /**
     * Backing data for the adapter; onRefreshResult replaces the whole reference, which works
     * because the adapter reads this field on each call instead of keeping its own copy.
     */
    ArrayList<RechargeRecordEntity> entityArrayList = new ArrayList<>();
    /**
     * Offset for the next load-more request, always reset to the list size after a result: after
     * 10 rows it is 10, after another 7 it is 17.
     */
    int index = 0;
    /**
     * Filter sent with every request: "" for all items, or "0"/"1" as chosen in the options menu.
     */
    String state = "";
    /**
     * Last flag from the presenter; when false, load-more shows a toast instead of sending a
     * request.
     */
    boolean more;
    private Calendar calendar = null;
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        queryPresenter = new QueryPresenter(getActivity().getApplication(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView = new LinearLayout(getContext());
        currentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((LinearLayout) currentView).setOrientation(LinearLayout.VERTICAL);

        inflater.inflate(R.layout.layout_mvp_toolbar, (ViewGroup) currentView);
        initToolbar(R.id.toolbar, "充值记录", true);

        calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        inflater.inflate(R.layout.swiperlayout_in_relative, (ViewGroup) currentView);

        refreshLayout = currentView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);

        // A pull-down always restarts at offset "0", whatever index currently holds.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                queryPresenter.requestRechargeRecord("refresh", "10", "0", "1", state);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                if (more)
                    queryPresenter.requestRechargeRecord("loadmore", "10", index + "", "1", state);
                else {
                    // No request is sent on this path, so hideProgress must be called here or the
                    // load-more footer would keep spinning.
                    Toast("没有更多了");
                    hideProgress();
                }
            }
        });
        ListView listView = new ListView(getContext());
        // The adapter is created with no objects of its own, so every count, item and emptiness
        // check below is overridden to read entityArrayList.
        listView.setAdapter(entityArrayAdapter = new ArrayAdapter<RechargeRecordEntity>(getContext(), 0) {
            @Override
            public int getCount() {
                // Returns 1 for an empty list so that one placeholder row can show the "none" view
                // instead of a blank list.
                return isEmpty() ? 1 : entityArrayList.size();
            }

            @Override
            public boolean isEmpty() {
                return entityArrayList.isEmpty();
            }

            @Nullable
            @Override
            public RechargeRecordEntity getItem(int position) {
                return entityArrayList.get(position);
            }

            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // Recycled rows are reused as they are, so both branches below set the visibility
                // of layout and none explicitly; a row that once showed the placeholder would
                // otherwise keep it.
                if (convertView == null)
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recharge_item, null);

                if (isEmpty()) {
                    convertView.findViewById(R.id.layout).setVisibility(View.GONE);
                    convertView.findViewById(R.id.none).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(R.id.layout).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.none).setVisibility(View.GONE);
                    // getItem is only reached when the list is not empty; in the empty case
                    // position 0 has no entry behind it.
                    String text = "<big><font color=red>￥" + getItem(position).getQuota() + "</font></big>";
                    text += "<br><small>充值时间:" + getItem(position).getPay_time() + "<br>流水号:" + getItem(position).getSerial() + "</small>";

                    ((TextView) convertView.findViewById(R.id.text)).setText(Html.fromHtml(text));

                    ((TextView) convertView.findViewById(R.id.state)).setText(Html.fromHtml("<big>" + (getItem(position).getState().equals("0") ? "<font color=red>未领取</font>" : "<font>已领取</font>") + "</big>"));
                }
                return convertView;
            }
        });
        ((RelativeLayout) currentView.findViewById(R.id.nestedScrollView)).addView(listView);
        return currentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // First load when the view is created, at the current index (0 on a fresh fragment) with
        // the current filter.
        queryPresenter.requestRechargeRecord("refresh", "10", index + "", "1", state);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add(Menu.NONE, 1, 0, "全部").setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(Menu.NONE, 2, 0, "未领取").setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(Menu.NONE, 3, 0, "已领取").setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item id leaves state unchanged, but the list is still reloaded from offset 0
        // below.
        if (item.getItemId() == 1)
            state = "";
        else if (item.getItemId() == 2)
            state = "0";
        else if (item.getItemId() == 3)
            state = "1";

        queryPresenter.requestRechargeRecord("refresh", "10", "0", "1", state);

        return true;
    }

    @Override
    public void hideProgress() {
        super.hideProgress();
        // Only the animation that is actually running is finished, so one method serves both
        // refresh and load-more.
        if (refreshLayout.getState() == RefreshState.Refreshing)
            refreshLayout.finishRefresh();
        if (refreshLayout.getState() == RefreshState.Loading)
            refreshLayout.finishLoadMore();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        queryPresenter.Destroy();
    }

    public void onRefreshResult(boolean more, ArrayList<RechargeRecordEntity> entities) {
        this.more = more;
        this.entityArrayList = entities;
        // A replaced list of 10 rows sets index to 10, so the next load-more asks for rows after
        // the first 10.
        index = entityArrayList.size();
        entityArrayAdapter.notifyDataSetChanged();
    }

    public void onLoadMoreResult(boolean more, ArrayList<RechargeRecordEntity> entities) {
        this.more = more;
        // Appends to the current list, which after a refresh is the list object the presenter
        // passed in.
        entityArrayList.addAll(entities);
        index = entityArrayList.size();
        entityArrayAdapter.notifyDataSetChanged();
    }
}
