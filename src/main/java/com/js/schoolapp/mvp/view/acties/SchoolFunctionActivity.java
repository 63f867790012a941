/*
 * Builds the card services screen: a toolbar titled from the "title" extra, a pull-to-refresh
 * area, a card header row and one row per visible menu entry. The entries are read from the
 * CARD_MENU config. Each row maps its target key through targetAct to an activity class that is
 * opened with the row title. Card status is asked for on every onResume when logged in and on each
 * pull-down, and requestInfoResult writes it into the header. hideProgress also ends the refresh
 * animation.
 */
package com.js.schoolapp.mvp.view.acties;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.js.schoolapp.R;
import com.js.schoolapp.api.MyTreeMap;
import com.js.schoolapp.mvp.AppBaseActivity;
import com.js.schoolapp.mvp.db.ConfigTable;
import com.js.schoolapp.mvp.entity.MenuEntity;
import com.js.schoolapp.mvp.presenter.SchoolFunctionPresenter;
import com.js.schoolapp.mvp.view.DividerItemView;
import com.js.schoolapp.wrapper.ListItemView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.ArrayList;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

//校务服务Activity
public class SchoolFunctionActivity extends AppBaseActivity{
    LinearLayout linearLayout;
    ListItemView cardInfo;
    SchoolFunctionPresenter schoolFunctionPresenter;
    RefreshLayout refreshLayout;

    /**
     * Maps menu target keys to activity class names; a key missing here leaves its row doing
     * nothing when tapped.
     */
    MyTreeMap targetAct = new MyTreeMap()
            .puts("reg_card",BoundCardActivity.class.getName())
            .puts("chg_cardpwd",ModifyCardPwdActivity.class.getName())
            .puts("recharge",RechargeActivity.class.getName())//校园卡充值
            .puts("card_loss",ReportActivity.class.getName())//临时挂失
            .puts("card_qry", QueryActivity.class.getName())//查询
            .puts("psbcpay2",PSBCPaymentWebActivity.class.getName())
            ;//目标activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        this.setContentView(root);
        getLayoutInflater().inflate(R.layout.layout_mvp_toolbar, root);
        initToolbar(R.id.toolbar, getIntent().getStringExtra("title"),true);

        schoolFunctionPresenter = new SchoolFunctionPresenter(getApplication(),this);

        // This layout must supply the refreshLayout and nestedScrollView ids looked up below, or
        // those lookups fail.
        getLayoutInflater().inflate(R.layout.swiperlayout_for_mvp, root);
        refreshLayout = root.findViewById(R.id.refreshLayout);
        // Only pull-down refresh is used; load-more is turned off.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                schoolFunctionPresenter.requestCardInfo();
            }
        });

        linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        NestedScrollView nestedScrollView = findViewById(R.id.nestedScrollView);
        nestedScrollView.addView(linearLayout);

        // Rows are added in the order this list returns.
        ArrayList<MenuEntity> menu = ConfigTable.Builder().by(getApplication()).readJsonToArray("CARD_MENU", MenuEntity.class);

        cardInfo = new ListItemView(this);
        LinearLayout.LayoutParams gridParam = new LinearLayout.LayoutParams(MATCH_PARENT, DensityUtil.dp2px(80));
        cardInfo.setLayoutParams(gridParam);
        cardInfo.setPadding(30,0,20,0);
        cardInfo.setLeftIconSize(DensityUtil.dp2px(40),DensityUtil.dp2px(40));
        cardInfo.setLeftIcon(R.mipmap.ic_school_card);
        cardInfo.setRightIcon(R.drawable.ic_chevron_right_black_24dp);
        // Placeholder until requestInfoResult replaces it, and onResume sets it again when not
        // logged in.
        cardInfo.setTitle("未登录");

        cardInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SchoolFunctionActivity.this, CardListActivity.class));
            }
        });

        linearLayout.addView(cardInfo);
        linearLayout.addView(new DividerItemView(this, Color.TRANSPARENT, MATCH_PARENT, DensityUtil.dp2px(20)));
        for (MenuEntity menuEntity : menu) {
            // Only a hide value of exactly 1 skips the entry; any other value shows it.
            if (menuEntity.getHide()==1)continue;
            ListItemView listItemView = new ListItemView(this);
            LinearLayout.LayoutParams gridParam1 = new LinearLayout.LayoutParams(MATCH_PARENT, DensityUtil.dp2px(50));
            gridParam1.setMargins(0,DensityUtil.dp2px(1),0,0);
            listItemView.setLayoutParams(gridParam1);
            listItemView.setRightIcon(R.drawable.ic_chevron_right_black_24dp);
            listItemView.setPadding(30,0,20,0);
            listItemView.setTitle(menuEntity.getTitle());
            listItemView.setLeftIconSize(DensityUtil.dp2px(32),DensityUtil.dp2px(32));
            listItemView.setLeftIcon(menuEntity.getIcon());
            // The entry is stored on the view so the shared click code can read its target.
            listItemView.setTag(menuEntity);
            listItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.getTag()!=null){
                        MenuEntity entity = (MenuEntity) view.getTag();
                        // An unknown target returns here, so Class.forName is never given null.
                        if (targetAct.get(entity.getTarget()) == null) return;
                        try {
                            // The activity is resolved from its name string at click time; if it
                            // cannot be found, the trace is printed and nothing opens.
                            startActivity(new Intent(SchoolFunctionActivity.this,Class.forName((String) targetAct.get(entity.getTarget()))).
                                    putExtra("title",menuEntity.getTitle())
                            );
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            linearLayout.addView(listItemView);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so coming back after a login or logout updates the header.
        if (schoolFunctionPresenter.checkLogin()){
            schoolFunctionPresenter.requestCardInfo();
        }else {
            cardInfo.setTitle("未登录");
        }

    }


    @Override
    public void hideProgress() {
        super.hideProgress();
        // Ends the animation only during an active refresh, so hiding progress for other requests
        // leaves it untouched.
        if (refreshLayout.getState() == RefreshState.Refreshing){
            refreshLayout.finishRefresh();
        }

    }

    /**
     * Leaves this screen the same way the back key does.
     */
    public void forceLogout() {
        onBackPressed();
    }

    /**
     * The result is built as two lines; for example, err_message "X" and cardnum "123" give "状态：X"
     * then "卡号：123".
     */
    public void requestInfoResult(String err_message,String cardnum) {
        cardInfo.setTitle("状态："+err_message+"\n卡号："+cardnum);
    }
}
