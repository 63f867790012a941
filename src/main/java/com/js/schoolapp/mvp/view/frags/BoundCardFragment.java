/*
 * Lets the user enter a smart-card number and sends it to SchoolFunctionPresenter to be bound. The
 * presenter reports back through requestResult. Code 1 opens SetCardPwdFragment and code 2 opens
 * VerifyCardPwdFragment, each given the card id under "CARD_ID" and placed in the container view;
 * any other code changes nothing. forceLogout closes the hosting activity.
 */
package com.js.schoolapp.mvp.view.frags;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseFragment;
import com.js.schoolapp.mvp.presenter.SchoolFunctionPresenter;
import com.js.schoolapp.wrapper.InputTextLayout;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class BoundCardFragment extends AppBaseFragment {

    SchoolFunctionPresenter schoolFunctionPresenter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate and released in onDestroy.
        schoolFunctionPresenter=new SchoolFunctionPresenter(getActivity().getApplication(),this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView=new LinearLayout(getContext());
        currentView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ((LinearLayout)currentView).setOrientation(LinearLayout.VERTICAL);
        inflater.inflate(R.layout.layout_mvp_toolbar,(ViewGroup)currentView);
        // The toolbar title is taken from the hosting activity's intent extra "title".
        initToolbar(R.id.toolbar,getActivity().getIntent().getStringExtra("title"),true);

        final InputTextLayout inputTextLayout=new InputTextLayout(getContext());
        inputTextLayout.setSingleLine();
        // A single-line field that asks for the numeric keyboard.
        inputTextLayout.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(30,30,30,30);
        inputTextLayout.setLayoutParams(layoutParams);
        inputTextLayout.setHint("智能卡号");
        ((LinearLayout)currentView).addView(inputTextLayout);

        Button button=new Button(getContext());
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins here are in dp, while the input's margins are raw pixels.
        buttonParams.setMargins(DensityUtil.dp2px(10),0,DensityUtil.dp2px(10),DensityUtil.dp2px(10));
        button.setLayoutParams(buttonParams);
        button.setText("提交");
        button.setTextColor(Color.WHITE);
        button.setBackground(getResources().getDrawable(R.drawable.btn));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever text the field holds is passed to the presenter as it is.
                schoolFunctionPresenter.requestBindCard(inputTextLayout.getText());
            }
        });
        ((LinearLayout)currentView).addView(button);
        return currentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        schoolFunctionPresenter.Destroy();
    }

    /**
     * Both target fragments receive the same bundle with the card id. Codes other than 1 and 2
     * leave this screen as it is.
     */
    public void requestResult(int code, String cardId) {
        Bundle bundle=new Bundle();
        bundle.putString("CARD_ID",cardId);
        if (code==1){
            changeFragment(R.id.container, SetCardPwdFragment.class,bundle);
        }else if (code==2){
            changeFragment(R.id.container, VerifyCardPwdFragment.class,bundle);
        }
    }

    /**
     * Closes the hosting activity.
     */
    public void forceLogout() {
        getActivity().finish();
    }
}
