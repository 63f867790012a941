/*
 * Shows the second step of the mobile-number change, where the user enters the new number and
 * confirms it with a code. It follows the same pattern as the first step: presenters made in
 * onCreate, a code-entry layout and submit button built in onCreateView, and both presenters
 * destroyed in onDestroy. Codes are requested with type "modify_mobile", and submit sends both the
 * number and the code. modifyResult ends the whole flow by finishing the host activity.
 */
package com.js.schoolapp.mvp.view.frags;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseFragment;
import com.js.schoolapp.mvp.db.ConfigTable;
import com.js.schoolapp.mvp.presenter.ModifyMobilePresenter;
import com.js.schoolapp.mvp.presenter.VerifyCodePresenter;
import com.js.schoolapp.mvp.view.VerifyCodeLayout;

public class ModifyMobileSecondStepFragment extends AppBaseFragment {


    ModifyMobilePresenter modifyMobilePresenter;
    VerifyCodePresenter verifyCodePresenter;
    VerifyCodeLayout verifyCodeLayout;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        modifyMobilePresenter = new ModifyMobilePresenter(getActivity().getApplication(),this);
        verifyCodePresenter = new VerifyCodePresenter(getActivity().getApplication(),this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        currentView = new LinearLayout(getContext());
        currentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        currentView.setPadding(30,30,30,30);
        ((LinearLayout)currentView).setOrientation(LinearLayout.VERTICAL);


        // Unlike the first step, this layout neither gets setMobile nor is locked with
        // setMobileEditable(false), so the user types the number here.
        verifyCodeLayout = new VerifyCodeLayout(getContext());
        verifyCodeLayout.onlyNumberCode(true);
        verifyCodeLayout.setMaxInterval((Integer) ConfigTable.Builder().by(getActivity().getApplication()).read("VERIFY_INTERVAL",0));

        ((LinearLayout)currentView).addView(verifyCodeLayout);
        verifyCodeLayout.setOnRequestMobileCodeClickListener(new VerifyCodeLayout.onRequestMobileCodeClickListener() {
            @Override
            public void onClick(String mobile) {
                // Whatever number is currently typed in the layout gets the code, under the
                // "modify_mobile" type.
                verifyCodePresenter.requestVerifyCode(mobile,"modify_mobile");
            }
        });


        Button button = new Button(getContext());
        // This button has no margins, unlike the one in the first step, so it sits flush under the
        // code layout.
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        button.setText("提交");
        button.setTextColor(Color.WHITE);
        button.setBackground(getResources().getDrawable(R.drawable.btn));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sends the typed number together with its code, both read at the moment of the
                // tap.
                modifyMobilePresenter.requestModifyMobile(verifyCodeLayout.getMobile(),verifyCodeLayout.getMobileCode());

            }
        });
        ((LinearLayout)currentView).addView(button);


        return currentView;

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        modifyMobilePresenter.Destroy();
        verifyCodePresenter.Destroy();
    }
    public void requestCodeResult(){
        // Guards against a result arriving before the view exists.
        if (verifyCodeLayout != null)
            verifyCodeLayout.startTimer();
    }

    public void modifyResult(){
        // Finishing the activity closes both steps at once, since they share its container.
        getActivity().finish();
    }
}
