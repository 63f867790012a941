/*
 * Shows a menu of two rows that each open ContractFragment in the container view. The first row
 * passes action "sign" and the second passes "dissolution", the argument ContractFragment reads to
 * pick its form. Rows are built by createItem and appear in the order they are created.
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

public class ContractMenuFragment extends AppBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView=new LinearLayout(getContext());
        currentView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ((LinearLayout)currentView).setOrientation(LinearLayout.VERTICAL);
        inflater.inflate(R.layout.layout_mvp_toolbar,(ViewGroup)currentView);
        initToolbar(R.id.toolbar,"",true);
        // The listener is attached to the row that createItem returns after adding it.
        createItem("签约").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putString("action","sign");
                // ContractFragment only treats "sign" specially, so the "dissolution" value of the
                // second row leads to the cancel form.
                changeFragment(R.id.container, ContractFragment.class,bundle);
            }
        });

        createItem("解约").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                bundle.putString("action","dissolution");
                changeFragment(R.id.container, ContractFragment.class,bundle);
            }
        });
        return currentView;
    }

    /**
     * Each row is 50dp tall with a 1dp top margin that leaves a gap between rows. It is appended
     * to currentView, so currentView must already exist when this is called.
     */
    public ListItemView createItem(String title){
        ListItemView listItemView=new ListItemView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(50));
        params.setMargins(0,DensityUtil.dp2px(1),0,0);
        listItemView.setLayoutParams(params);
        listItemView.setTitle(title);
        listItemView.setRightIcon(R.drawable.ic_chevron_right_black_24dp);
        ((ViewGroup)currentView).addView(listItemView);
        return listItemView;
    }
}
