/*
 * Lists the user's smart cards and lets the user pick the main card. SchoolFunctionPresenter is
 * asked for the card list on every resume and on each pull, and requestCardListInfo rebuilds the
 * list column from a result. Tapping a card that is not the main card asks for confirmation before
 * requestSetDefaultCard is sent with its id. hideProgress ends the pull animation, and forceLogout
 * leaves the screen.
 */
package com.js.schoolapp.mvp.view.acties;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseActivity;
import com.js.schoolapp.mvp.entity.CardEntity;
import com.js.schoolapp.mvp.presenter.SchoolFunctionPresenter;
import com.js.schoolapp.wrapper.ListItemView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.ArrayList;

public class CardListActivity extends AppBaseActivity {

    RefreshLayout refreshLayout;

    SchoolFunctionPresenter schoolFunctionPresenter;

    /**
     * The column inside the scroll view that requestCardListInfo clears and fills again.
     */
    LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        setContentView(content);

        getLayoutInflater().inflate(R.layout.layout_mvp_toolbar, content);
        initToolbar(R.id.toolbar, "我的智能卡", true);

        schoolFunctionPresenter = new SchoolFunctionPresenter(getApplication(), this);

        getLayoutInflater().inflate(R.layout.swiperlayout_for_mvp, content);
        refreshLayout = content.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                schoolFunctionPresenter.requestCardListInfo();
            }
        });

        linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        ((NestedScrollView) findViewById(R.id.nestedScrollView)).addView(linearLayout);
    }

    /**
     * Loading here rather than in onCreate reloads the list each time the screen comes to the
     * foreground, including the first start.
     */
    @Override
    protected void onResume() {
        super.onResume();
        schoolFunctionPresenter.requestCardListInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        schoolFunctionPresenter.Destroy();
    }

    /**
     * Stops the pull animation only if a refresh is running.
     */
    @Override
    public void hideProgress() {
        super.hideProgress();
        if (refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh();
        }
    }

    /**
     * Old rows are cleared first so repeated results never pile up. An empty list shows one
     * centered no-data message; otherwise each card gets an 80dp row with a 30px margin on every
     * side.
     */
    public void requestCardListInfo(ArrayList<CardEntity> list) {
        linearLayout.removeAllViews();
        if (list.isEmpty()) {
            TextView none = new TextView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.
                    MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            none.setPadding(30, 30, 30, 30);
            none.setLayoutParams(lp);
            none.setGravity(Gravity.CENTER);
            none.setText(getResources().getString(R.string.none_data));
            linearLayout.addView(none);
        } else {
            for (final CardEntity entity : list) {
                ListItemView layout = new ListItemView(this);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        DensityUtil.dp2px(80));
                lp2.setMargins(30, 30, 30, 30);
                layout.setLeftIcon(R.mipmap.ic_school_card);
                layout.setLeftIconSize(DensityUtil.dp2px(40), DensityUtil.dp2px(40));
                // The title shows the card id, four non-breaking spaces, then the card text. The
                // badge reads the main-card label in red only when def is 1 and is empty
                // otherwise.
                layout.setTitle(Html.fromHtml("卡号：" + entity.getId() + "&nbsp;&nbsp;&nbsp;&nbsp;" + entity.getText()));
                layout.setBadge(entity.getDef() == 1 ? Html.fromHtml("<font color=red>主卡</font>") : "");
                // The entity is kept on the row's tag so the click code can read which card was
                // tapped.
                layout.setTag(entity);
                layout.setLayoutParams(lp2);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getTag() != null) {
                            final CardEntity card = (CardEntity) v.getTag();
                            // A card with def 1 is already the main card, so only a toast shows
                            // and no request is sent.
                            if (card.getDef() == 1) {
                                Toast("该卡已是主卡");
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(CardListActivity.this);
                                builder.setTitle("温馨提示");
                                builder.setMessage("是否将此卡设为主卡?");
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the confirm button sends the request; the negative
                                        // button just closes the dialog.
                                        schoolFunctionPresenter.requestSetDefaultCard(card.getId());
                                    }
                                });
                                builder.setNegativeButton("返回", null);
                                builder.show();
                            }
                        }
                    }
                });
                linearLayout.addView(layout);
            }
        }
    }

    /**
     * Leaves through onBackPressed, which closes this screen the same way the back button does.
     */
    public void forceLogout() {
        onBackPressed();
    }
}
