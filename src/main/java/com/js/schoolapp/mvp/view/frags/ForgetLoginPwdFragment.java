/*
 * Builds the first step of a forgotten-password flow: choose a unit, enter a numeric ID, verify a
 * mobile number by code, then submit. The unit row starts SelectSchoolActivity for a result, and
 * onActivityResult stores the returned school_id and shows the unit name. The code button calls
 * VerifyCodePresenter.requestVerifyCode with "forget", and requestCodeResult starts the layout's
 * countdown; submit passes school_id, ID, mobile and code to
 * PwdAffairPresenter.requestForgetLoginPwd. onRequestResult then replaces the container with
 * ResetLoginPwdFragment carrying the given bundle, and both presenters live from onCreate to
 * onDestroy.
 */
package com.js.schoolapp.mvp.view.frags;

import android.content.Intent;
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
import com.js.schoolapp.mvp.db.ConfigTable;
import com.js.schoolapp.mvp.presenter.PwdAffairPresenter;
import com.js.schoolapp.mvp.presenter.VerifyCodePresenter;
import com.js.schoolapp.mvp.view.DividerItemView;
import com.js.schoolapp.mvp.view.VerifyCodeLayout;
import com.js.schoolapp.mvp.view.acties.SelectSchoolActivity;
import com.js.schoolapp.wrapper.InputTextLayout;
import com.js.schoolapp.wrapper.ListItemView;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class ForgetLoginPwdFragment extends AppBaseFragment {

    PwdAffairPresenter loginPwdAffairPresenter;
    VerifyCodePresenter verifyCodePresenter;
    ListItemView schoolItemView;
    InputTextLayout uIDLayout;
    VerifyCodeLayout verifyCodeLayout;
    /**
     * Null until a unit has been chosen; submit sends whatever it holds.
     */
    String school_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One presenter handles the password request, the other the verification code.
        loginPwdAffairPresenter = new PwdAffairPresenter(getActivity().getApplication(), this);
        verifyCodePresenter = new VerifyCodePresenter(getActivity().getApplication(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        currentView = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        currentView.setLayoutParams(layoutParams);
        ((LinearLayout) currentView).setOrientation(LinearLayout.VERTICAL);
        // Padding values are raw pixels.
        currentView.setPadding(30, 30, 30, 30);


        schoolItemView = new ListItemView(getContext());
        schoolItemView.setBackgroundColor(Color.TRANSPARENT);
        // Row height is 50 dp converted to pixels.
        LinearLayout.LayoutParams layoutParamsForList = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(50));
        schoolItemView.setLayoutParams(layoutParamsForList);
        schoolItemView.setTitle("选择单位");
        schoolItemView.setRightIcon(R.drawable.ic_chevron_right_black_24dp);
        schoolItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started from the fragment, so the activity hands the result (request code 1) to
                // onActivityResult below.
                startActivityForResult(new Intent(getActivity(), SelectSchoolActivity.class), SelectSchoolActivity.Request_Code);
            }
        });

        ((LinearLayout) currentView).addView(schoolItemView);

        ((LinearLayout) currentView).addView(
                new DividerItemView(getContext(), Color.GRAY, ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(1))
        );


        uIDLayout = new InputTextLayout(getContext());

        LinearLayout.LayoutParams layoutParamsForm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        uIDLayout.setLayoutParams(layoutParamsForm);
        uIDLayout.setSingleLine();
        uIDLayout.setHint("输入编号");
        uIDLayout.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        uIDLayout.setInnerPadding(30, 30, 30, 30);
        ((LinearLayout) currentView).addView(uIDLayout);

        verifyCodeLayout = new VerifyCodeLayout(getContext());
        verifyCodeLayout.onlyNumberCode(true);

        // Reads VERIFY_INTERVAL from ConfigTable with 0 as default; the cast throws
        // ClassCastException if the stored value is not an Integer.
        verifyCodeLayout.setMaxInterval((Integer) ConfigTable.Builder().by(getActivity().getApplication()).read("VERIFY_INTERVAL", 0));


        ((LinearLayout) currentView).addView(verifyCodeLayout);
        // The layout supplies the mobile number it holds; this handler only forwards it with the
        // "forget" value.
        verifyCodeLayout.setOnRequestMobileCodeClickListener(new VerifyCodeLayout.onRequestMobileCodeClickListener() {
            @Override
            public void onClick(String mobile) {
                verifyCodePresenter.requestVerifyCode(mobile, "forget");
            }
        });


        Button button = new Button(getContext());
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        button.setText("提交");
        button.setTextColor(Color.WHITE);
        button.setBackground(getResources().getDrawable(R.drawable.btn));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All four values are read at tap time, so school_id is null if no unit was
                // chosen.
                loginPwdAffairPresenter.requestForgetLoginPwd(
                        school_id, uIDLayout.getText(),
                        verifyCodeLayout.getMobile(),
                        verifyCodeLayout.getMobileCode()
                );
            }
        });

        ((LinearLayout) currentView).addView(button);

        return currentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match, so a cancelled pick leaves the earlier choice and title
        // unchanged.
        if (requestCode == SelectSchoolActivity.Request_Code && resultCode == SelectSchoolActivity.Result_Code) {
            if (data != null) {
                school_id = data.getStringExtra("school_id");
                schoolItemView.setTitle(data.getStringExtra("school"));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loginPwdAffairPresenter.Destroy();
        verifyCodePresenter.Destroy();
    }

    /**
     * The null check covers a call that arrives before onCreateView has built the layout.
     */
    public void requestCodeResult() {
        if (verifyCodeLayout != null)
            verifyCodeLayout.startTimer();
    }

    /**
     * The bundle becomes the next fragment's arguments unchanged.
     */
    public void onRequestResult(Bundle bundle) {
        changeFragment(R.id.container, ResetLoginPwdFragment.class, bundle);
    }
}
