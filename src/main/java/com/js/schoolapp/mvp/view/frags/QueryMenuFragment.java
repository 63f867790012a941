/*
 * Shows a menu of three rows under a toolbar with an empty title: balance, recharge records and
 * the transaction ledger. Tapping a row replaces the container's fragment with the matching
 * screen.
 */
package com.js.schoolapp.mvp.view.frags;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseFragment;
import com.js.schoolapp.wrapper.ListItemView;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class QueryMenuFragment extends AppBaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView = new LinearLayout(getContext());
        ((LinearLayout)currentView).setOrientation(LinearLayout.VERTICAL);
        inflater.inflate(R.layout.layout_mvp_toolbar, (ViewGroup)currentView);
        initToolbar(R.id.toolbar,"",true);


        // Each createItem call appends a row, so rows appear below the toolbar in the order they
        // are created.
        createItem("余额").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFragment(R.id.container,BalanceFragment.class,null);
            }
        });

        createItem("充值记录").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFragment(R.id.container, RechargeRecordFragment.class,null);
            }
        });

        createItem("流水账").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeFragment(R.id.container, BillListFragment.class,null);
            }
        });

        return currentView;
    }


    /**
     * Makes a row 50dp high with a 1dp top margin, so a thin gap appears between rows. It adds the
     * row to currentView, so currentView must already be set. The row is returned so the caller
     * can attach its click handler.
     */
    public ListItemView createItem(String text){
        ListItemView itemView = new ListItemView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,DensityUtil.dp2px(50));
        layoutParams.setMargins(0,DensityUtil.dp2px(1),0,0);
        itemView.setLayoutParams(layoutParams);
        itemView.setTitle(text);
        itemView.setRightIcon(R.drawable.ic_chevron_right_black_24dp);
        ((ViewGroup)currentView).addView(itemView);
        return itemView;
    }
}
