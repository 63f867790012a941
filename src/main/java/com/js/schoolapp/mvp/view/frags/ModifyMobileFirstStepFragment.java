/*
 * Shows the first step of changing the account's mobile number, where the user proves they own the
 * number already on file. In onCreate it builds a presenter for the change flow and one for
 * sending codes, and hands both the application and this fragment. onCreateView then builds the
 * form in code: a code-entry layout filled with the stored number, followed by a submit button.
 * Tapping request sends a code of type "verify_mobile", and submit sends only the typed code.
 * requestCodeResult starts the resend countdown, and verifyResult swaps the container over to the
 * second step.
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
import com.js.schoolapp.mvp.db.MemberTable;
import com.js.schoolapp.mvp.presenter.ModifyMobilePresenter;
import com.js.schoolapp.mvp.presenter.VerifyCodePresenter;
import com.js.schoolapp.mvp.view.VerifyCodeLayout;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class ModifyMobileFirstStepFragment extends AppBaseFragment {


    /**
     * Both presenters are created in onCreate, so they exist before any click handler built in
     * onCreateView can fire; onDestroy releases them.
     */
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

        // The whole layout is built in code with no XML. This padding is in raw pixels, while the
        // button margins below are converted from dp.
        currentView = new LinearLayout(getContext());
        currentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        currentView.setPadding(30,30,30,30);
        ((LinearLayout)currentView).setOrientation(LinearLayout.VERTICAL);



        verifyCodeLayout = new VerifyCodeLayout(getContext());
               // The number can't be edited at this step. It comes from the MOBILE key of
               // MemberTable, which falls back to "" when nothing is stored.
               verifyCodeLayout.setMobileEditable(false);
        verifyCodeLayout.setMobile((String) MemberTable.Builder().by(getActivity().getApplication()).read("MOBILE",""));
        verifyCodeLayout.onlyNumberCode(true);
        // The countdown length comes from VERIFY_INTERVAL and falls back to 0. The cast throws
        // ClassCastException if the stored value is not an Integer.
        verifyCodeLayout.setMaxInterval((Integer) ConfigTable.Builder().by(getActivity().getApplication()).read("VERIFY_INTERVAL",0));
        ((LinearLayout)currentView).addView(verifyCodeLayout);
        verifyCodeLayout.setOnRequestMobileCodeClickListener(new VerifyCodeLayout.onRequestMobileCodeClickListener() {
            @Override
            public void onClick(String mobile) {
                // "verify_mobile" marks this code as proof of the current number; the second step
                // asks for "modify_mobile" instead.
                verifyCodePresenter.requestVerifyCode(mobile,"verify_mobile");
            }
        });


        Button button = new Button(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Puts a 10dp margin on every side, converted to pixels for the current screen density.
        layoutParams.setMargins(DensityUtil.dp2px(10),DensityUtil.dp2px(10),DensityUtil.dp2px(10),DensityUtil.dp2px(10));
        button.setLayoutParams(layoutParams);
        button.setText("提交");
        button.setTextColor(Color.WHITE);
        button.setBackground(getResources().getDrawable(R.drawable.btn));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the code is sent; the number itself is not passed at this step.
                modifyMobilePresenter.requestVerifyMobile(verifyCodeLayout.getMobileCode());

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

    /**
     * The null check covers a call that arrives before onCreateView has built the layout.
     */
    public void requestCodeResult(){
        if (verifyCodeLayout != null)
            verifyCodeLayout.startTimer();
    }

    public void verifyResult(){
        // Swaps in the second step with no arguments, so that step starts from a blank form.
        changeFragment(R.id.container, ModifyMobileSecondStepFragment.class, null);
    }

}
