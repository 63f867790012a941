/*
 * Shows the smart card balance in a white box under the toolbar, with a recharge button below. A
 * QueryPresenter made in onCreate is asked for the balance when the view is created, and again
 * each time the fragment is shown after being hidden. requestResult fills the box with the value
 * it is given, and the presenter is released in onDestroy.
 */
package com.js.schoolapp.mvp.view.frags;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseFragment;
import com.js.schoolapp.mvp.presenter.QueryPresenter;
import com.js.schoolapp.mvp.view.acties.RechargeActivity;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class BalanceFragment extends AppBaseFragment {

    QueryPresenter queryPresenter;
    TextView textView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists, so onViewCreated and onHiddenChanged can use it.
        queryPresenter = new QueryPresenter(getActivity().getApplication(),BalanceFragment.this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        currentView = new LinearLayout(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        currentView.setLayoutParams(params);
        ((LinearLayout)currentView).setOrientation(LinearLayout.VERTICAL);
        // The vertical layout stacks the toolbar first, then the balance text, then the button.
        inflater.inflate(R.layout.layout_mvp_toolbar,(ViewGroup) currentView);
        initToolbar(R.id.toolbar,"智能卡余额",true);


        textView = new TextView(getContext());
        LinearLayout.LayoutParams params_l = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params_l.setMargins(DensityUtil.dp2px(10),DensityUtil.dp2px(10),DensityUtil.dp2px(10),DensityUtil.dp2px(10));
        textView.setPadding(30,30,30,30);
        textView.setLayoutParams(params_l);
        // Elevation exists only from Lollipop on; older versions get a flat white box.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textView.setElevation(4);
        }
        textView.setBackgroundColor(Color.WHITE);
        ((LinearLayout)currentView).addView(textView);

        final Button button=new Button(getContext());
        LinearLayout.LayoutParams params_l2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params_l2.setMargins(DensityUtil.dp2px(10),DensityUtil.dp2px(10),DensityUtil.dp2px(10),DensityUtil.dp2px(10));
        button.setLayoutParams(params_l2);
        button.setText("充值");
        button.setTextColor(Color.WHITE);
        button.setBackground(getResources().getDrawable(R.drawable.btn));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts recharge and finishes the host activity, so leaving recharge does not
                // come back here.
                getActivity().startActivity(new Intent(getActivity(), RechargeActivity.class));
                getActivity().finish();
            }
        });
        ((LinearLayout)currentView).addView(button);

        return currentView;

    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // First load runs once the views exist, so requestResult has a textView to write into.
        queryPresenter.requestBalance();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads when a hide/show change makes this fragment visible again; becoming hidden does
        // nothing.
        if(!hidden)
        queryPresenter.requestBalance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        queryPresenter.Destroy();
    }

    public void requestResult(String data){

        // The value is placed as given between the currency sign and the closing font tag, and the
        // second line is a fixed note.
        textView.setText(Html.fromHtml("<big>余额：<font color=red>￥"+data+"</font></big><br>备注：实际余额以卡内余额为准"));

    }
}
