/*
 * Shows the member center: a header row with avatar, name and phone, followed by menu rows built
 * from MenuEntity data. onCreate builds the views and calls memberPresenter.initView(). onResume
 * and pull-to-refresh call requestMemberInfo. rendMemberInfo fills in the header and calls the
 * presenter's initView again, and the menu rows are rebuilt by initView(list). Row taps resolve a
 * class name through targetAct and Class.forName, and the toolbar action item opens
 * SystemActivity.
 */
package com.js.schoolapp.mvp.view.acties;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.view.menu.MenuBuilder;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.js.schoolapp.R;
import com.js.schoolapp.api.MyTreeMap;
import com.js.schoolapp.mvp.AppBaseActivity;
import com.js.schoolapp.mvp.GlobalUtils;
import com.js.schoolapp.mvp.db.MemberTable;
import com.js.schoolapp.mvp.entity.MenuEntity;
import com.js.schoolapp.mvp.presenter.MemberPresenter;
import com.js.schoolapp.utils.StringUtils;
import com.js.schoolapp.wrapper.ListItemView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class MemberCenterActivity extends AppBaseActivity
{
    ListItemView memberInfo;
    LinearLayout linearLayout;
    RefreshLayout refreshLayout;
    MemberPresenter memberPresenter;
    /**
     * Values are fully qualified class names, resolved with Class.forName when a row is tapped.
     * Null entries, such as "annual_fee" and "my wallet", make the tap do nothing.
     */
    MyTreeMap targetAct = new MyTreeMap()
            .puts("contract", ContractActivity.class.getName())
            .puts("card_service", SchoolFunctionActivity.class.getName())
            .puts("annual_fee", null)
            .puts("modify_mobile", ModifyMobileActivity.class.getName())
            .puts("modify_pwd", ModifyLoginPwdActivity.class.getName())
            .puts("modify_pay_pwd", ModifyPayPwdActivity.class.getName())
            .puts("setting", SystemActivity.class.getName())
            .puts("my wallet", null);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        setContentView(ll);

        getLayoutInflater().inflate(R.layout.layout_mvp_toolbar, ll);
        // The toolbar title comes from the "title" extra, which HomeActivity sets when a grid item
        // is tapped.
        initToolbar(R.id.toolbar, getIntent().getStringExtra("title"), true);

        //presenter
        getLayoutInflater().inflate(R.layout.swiperlayout_for_mvp, ll);

        memberPresenter = new MemberPresenter(getApplication(), this);

        refreshLayout = ll.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(false);
        // A pull reloads member info, and hideProgress stops the refresh animation.
        refreshLayout.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh(RefreshLayout refreshLayout)
            {
                memberPresenter.requestMemberInfo();
            }
        });

        LinearLayout scrollContent = new LinearLayout(this);
        scrollContent.setOrientation(LinearLayout.VERTICAL);

        NestedScrollView nestedScrollView = ll.findViewById(R.id.nestedScrollView);
        nestedScrollView.addView(scrollContent);


        //头像区
        memberInfo = new ListItemView(this);
        // The header is 100 dp tall with 20 dp margins above and below and an 80 dp avatar. It
        // shows the placeholder title until rendMemberInfo replaces it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(100.0F));
        layoutParams.setMargins(0, DensityUtil.dp2px(20.0F), 0, DensityUtil.dp2px(20.0F));
        memberInfo.setLayoutParams(layoutParams);
        memberInfo.setLeftIconSize(DensityUtil.dp2px(80.0F), DensityUtil.dp2px(80.0F));
        memberInfo.setLeftIcon(R.mipmap.ic_launcher);
        memberInfo.setTitle("未登录");
        memberInfo.setPadding(30, 0, 20, 0);
        memberInfo.setRightIcon(getResources().getDrawable(R.drawable.ic_chevron_right_black_24dp));

        scrollContent.addView(memberInfo);
        memberInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(MemberCenterActivity.this, EditMemberInfoActivity.class));
            }
        });

        // This container holds only the menu rows, so initView can clear and rebuild it without
        // touching the header.
        this.linearLayout = new LinearLayout(this);
        this.linearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollContent.addView(this.linearLayout);

        // Asks the presenter to build the menu. rendMemberInfo makes the same call after each
        // member info load.
        memberPresenter.initView();
    }

    /**
     * 初始化菜单
     *
     * @param menuEntityArrayList 菜单数组
     */
    public void initView(ArrayList<MenuEntity> menuEntityArrayList)
    {
        // The list is cleared first, so repeated calls replace the rows instead of adding
        // duplicates.
        linearLayout.removeAllViews();

        for (MenuEntity menuEntity : menuEntityArrayList)
        {
            ListItemView listItemView = new ListItemView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(50.0F));
            layoutParams.setMargins(0, DensityUtil.dp2px(1.0F), 0, 0);
            listItemView.setLayoutParams(layoutParams);
            //设置右图标
            listItemView.setRightIcon(R.drawable.ic_chevron_right_black_24dp);

            listItemView.setPadding(30, 0, 20, 0);
            //标题
            listItemView.setTitle(menuEntity.getTitle());
            //左侧图标
            listItemView.setLeftIconSize(DensityUtil.dp2px(32.0F), DensityUtil.dp2px(32.0F));
            listItemView.setLeftIcon(menuEntity.getIcon());
            // The entity is stored on the row so the click handler reads it from the tapped view.
            listItemView.setTag(menuEntity);

            //合同状态
            if (menuEntity.getTarget().equals("contract"))
            {
                // RURALCOMMERCIAL reads as 0 when absent. Only 0 gives the unsigned badge, and any
                // other value gives the signed badge.
                int isRural = (int) MemberTable.Builder().by(getApplication()).read("RURALCOMMERCIAL", 0);
                if (isRural == 0)
                {
                    //未签约
                    listItemView.setBadge("未签约");
                } else
                {
                    listItemView.setBadge("已签约");
                }
            }

            listItemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Class<?> targetClass;

                    // Returns without action when the tag is missing or the target has a null
                    // mapping. A class name that fails to load is printed and otherwise ignored.
                    if (v.getTag() == null)
                    {
                        return;
                    }

                    MenuEntity menuEntity = (MenuEntity) v.getTag();
                    if (targetAct.get(menuEntity.getTarget()) == null) return;
                    try
                    {
                        targetClass = Class.forName((String) targetAct.get(menuEntity.getTarget()));
                        startActivity(new Intent(MemberCenterActivity.this, targetClass).putExtra("title", menuEntity.getTitle()));

                    } catch (ClassNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            linearLayout.addView(listItemView);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        memberPresenter.requestMemberInfo();
    }

    /**
     * 显示菜单图标
     *
     * @param menu 菜单对象
     * @return 布尔
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (menu != null)
        {
            // Only an exact MenuBuilder instance is changed. Reflection calls its
            // setOptionalIconsVisible(true) so menu icons are shown, and any failure is swallowed,
            // leaving the menu as it was.
            if (menu.getClass() == MenuBuilder.class)
            {
                try
                {
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e)
                {
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Item id 1 has an icon and an empty title. onOptionsItemSelected matches the same id to
        // open SystemActivity.
        menu.add(Menu.NONE, 1, Menu.NONE, "").setIcon(R.drawable.ic_more_vert_black_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == 1)
        {
            startActivity(new Intent(this, SystemActivity.class));

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        this.memberPresenter.Destroy();
    }


    @Override
    public void hideProgress()
    {
        super.hideProgress();

        // Ends the pull-to-refresh animation once loading finishes, but only if a refresh is
        // running.
        if (refreshLayout.getState() == RefreshState.Refreshing)
        {
            refreshLayout.finishRefresh();
        }
    }

    public void rendMemberInfo(String url, String realName, String tele)
    {
        // The title is one HTML block: the real name, a line break, then the phone string from
        // StringUtils.getStarString(tele, 3, 3).
        this.memberInfo.setTitle(Html.fromHtml("<big>" + realName + "<br>" + StringUtils.getStarString(tele, 3, 3) + "</big>"));
        // The avatar changes only for a non-empty url. The first "/" is dropped before the url is
        // appended to GlobalUtils.HOST(), so "/img/a.png" becomes HOST() + "img/a.png".
        if ((url != null) && !url.isEmpty())
        {
            //改变图标
            this.memberInfo.setLeftIcon(GlobalUtils.HOST() + url.replaceFirst("/", ""));
        }

        // Rebuilds the menu after member data loads, so the contract badge reflects the newly read
        // RURALCOMMERCIAL value.
        memberPresenter.initView();
    }

    public void forceLogout()
    {
        // Leaves this screen through the normal back-press path.
        this.onBackPressed();
    }
}
