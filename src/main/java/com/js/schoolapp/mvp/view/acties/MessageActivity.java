/*
 * Shows the member's messages as a pull-to-refresh list that pages, opens a message and deletes
 * one by swiping. Pulling down, or onResume with an empty list, calls
 * MessagePresenter.requestMessage with "refresh" and offset 0. Pulling up calls it with "loadmore"
 * and the saved index. Replies arrive through onRefreshResult, onLoadMoreResult and
 * onDeleteResult, which update messageEntities, more and index and then notify the adapter. The
 * adapter reads the messageEntities field on every call, so swapping in a new list is enough for
 * the view to follow it.
 */
package com.js.schoolapp.mvp.view.acties;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseActivity;
import com.js.schoolapp.mvp.entity.MessageEntity;
import com.js.schoolapp.mvp.presenter.MemberPresenter;
import com.js.schoolapp.mvp.presenter.MessagePresenter;
import com.js.schoolapp.widget.MyListView;
import com.js.schoolapp.wrapper.ListItemView;
import com.js.schoolapp.wrapper.SlideItemLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class MessageActivity extends AppBaseActivity {
    /**
     * Used here only for the login check in onResume, and released in onDestroy.
     */
    MemberPresenter memberPresenter;
    RefreshLayout refreshLayout;
    ArrayAdapter<MessageEntity> adapter;
    ArrayList<MessageEntity> messageEntities = new ArrayList<>();
    /**
     * Set by each list result. While false, pulling up sends no request and only ends with the
     * none_data toast.
     */
    boolean more;
    MessagePresenter messagePresenter;
    /**
     * Recomputed from the last entry after every result. For example, if the last entry has lineno
     * 40, the next pull-up sends requestMessage("loadmore", 40, 1).
     */
    int index = 0;//最后一条数据的lineno，加载更多时使用

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout parent = new LinearLayout(this);
        parent.setOrientation(LinearLayout.VERTICAL);
        setContentView(parent);
        // The toolbar is inflated before the refresh layout, so in the vertical parent it sits
        // above the list.
        getLayoutInflater().inflate(R.layout.layout_mvp_toolbar, parent);
        initToolbar(R.id.toolbar, getIntent().getStringExtra("title"), true);

        memberPresenter = new MemberPresenter(getApplication(), this);
        messagePresenter = new MessagePresenter(getApplication(), this);
        getLayoutInflater().inflate(R.layout.swiperlayout_for_mvp, parent);
        refreshLayout = parent.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resets the offset before asking, so a refresh never continues from an earlier
                // load-more position.
                index = 0;
                messagePresenter.requestMessage("refresh", index,1);
            }
        });
        // 上拉加载
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout l) {
                if (more) {
                    messagePresenter.requestMessage("loadmore", index,1);
                } else {
                    // Nothing is left to fetch. After 500 ms, hideProgress also finishes the
                    // load-more animation, then the none_data text is shown.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            Toast(getString(R.string.none_data));
                        }
                    }, 500);
                }
            }
        });

        MyListView listView = new MyListView(this);
        listView.setAdapter(adapter = new ArrayAdapter<MessageEntity>(this, 0) {
            @Override
            public int getCount() {
                // With no messages one row is still reported, so getView can draw the none_data
                // placeholder instead of an empty list.
                return isEmpty() ? 1 : messageEntities.size();
            }

            @Override
            public boolean isEmpty() {
                return messageEntities.isEmpty();
            }

            @Nullable
            @Override
            public MessageEntity getItem(int position) {
                return messageEntities.get(position);
            }

            @SuppressLint("WrongViewCast")
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // The placeholder is a plain TextView, not a SlideItemLayout. Once data arrives,
                // the check below builds a new row instead of reusing it.
                if (isEmpty()) {
                    TextView textView = new TextView(parent.getContext());
                    textView.setGravity(Gravity.CENTER);
                    textView.setPadding(30, 30, 30, 30);
                    textView.setText(getResources().getString(R.string.none_data));
                    return textView;
                }
                // A row is built only when no SlideItemLayout can be reused. It holds a
                // ListItemView (id container) as content and a gray 删除 text (id submit) that the
                // left swipe reveals.
                if (!(convertView instanceof SlideItemLayout)) {
                    convertView = new SlideItemLayout(parent.getContext());
                    SlideItemLayout slideLayout = (SlideItemLayout) convertView;
                    slideLayout.setIos(false);
                    slideLayout.setClickable(false);
                    slideLayout.setSwipeEnable(true);
                    slideLayout.setLeftSwipe(true);

                    ListItemView listItemView = new ListItemView(parent.getContext());
                    listItemView.setId(R.id.container);
                    listItemView.setRightIcon(R.drawable.ic_chevron_right_black_24dp);
                    slideLayout.addView(listItemView);

                    TextView textView = new TextView(parent.getContext());
                    textView.setId(R.id.submit);
                    textView.setPadding(30, 30, 30, 30);
                    textView.setText("删除");
                    textView.setGravity(Gravity.CENTER);
                    textView.setBackgroundColor(Color.DKGRAY);
                    slideLayout.addView(textView);
                }
                ((ListItemView) convertView.findViewById(R.id.container)).setTitle(getItem(position).getTitle());
                ((ListItemView) convertView.findViewById(R.id.container)).setBadge(Html.fromHtml("<font " +
                        ((getItem(position).getRead() == 1) ? ">" : "color=red>New") +
                        "</font>"));

                //unread messages get a red "New" badge, read messages an empty one

                ((ListItemView) convertView.findViewById(R.id.container)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens MessageDetailActivity with the entity at this row's position as
                        // the "msg" extra, but only while the list holds data.
                        if (!adapter.isEmpty()) {
                            MessageActivity.this.startActivity(new Intent(MessageActivity.this, MessageDetailActivity.class).putExtra("msg", adapter.getItem(position)));
                        }
                    }
                });
                convertView.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!messageEntities.isEmpty()) {
                            // Only asks for deletion by id. The list changes when onDeleteResult
                            // reports back.
                            messagePresenter.requestDelete(messageEntities.get(position).getId());
                        }

                    }
                });
                return convertView;
            }
        });
        ((NestedScrollView) findViewById(R.id.nestedScrollView)).addView(listView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a login, go to LoginActivity and close this screen.
        if (!memberPresenter.checkLogin()) {

            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }else {
            // Loads only when nothing is held yet, so coming back from the detail screen keeps the
            // current list.
            if (messageEntities.isEmpty()) {
                index = 0;
                messagePresenter.requestMessage("refresh", 0,1);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        memberPresenter.Destroy();
        messagePresenter.Destroy();
    }

    @Override
    public void hideProgress() {
        super.hideProgress();
        // Each check ends only the animation that is running, so a result handler can call this
        // whichever request it answered.
        if (refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh();
        }
        if (refreshLayout.getState() == RefreshState.Loading) {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Replaces the list with the first page. An empty page leaves index unchanged.
     */
    public void onRefreshResult(boolean more, ArrayList<MessageEntity> list) {
        this.more = more;
        messageEntities = list;
        if(!messageEntities.isEmpty()){
            index = messageEntities.get(messageEntities.size()-1).getLineno();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends the next page, then moves index to the lineno of the last entry.
     */
    public void onLoadMoreResult(boolean more, ArrayList<MessageEntity> list) {
        this.more = more;
        messageEntities.addAll(list);
        if(!messageEntities.isEmpty()){
            index = messageEntities.get(messageEntities.size()-1).getLineno();
        }
        adapter.notifyDataSetChanged();
    }

    public void onDeleteResult(long id) {
        // Removes the first entry with a matching id and leaves the loop at once, so the for-each
        // never continues over the changed list. An unknown id only redraws the list.
        for (MessageEntity messageEntity : messageEntities) {
            if (messageEntity.getId() == id) {
                messageEntities.remove(messageEntity);
                break;
            }
        }
        if(!messageEntities.isEmpty()){
            index = messageEntities.get(messageEntities.size()-1).getLineno();
        }
        adapter.notifyDataSetChanged();
    }

    public void forceLogout() {
        // Leaves the screen through the normal back handling.
        onBackPressed();
    }
}
