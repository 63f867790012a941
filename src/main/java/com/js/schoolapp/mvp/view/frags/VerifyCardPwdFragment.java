/*
 * Shows a screen with one password field and a submit button, which sends the entered card
 * password and a card id to SchoolFunctionPresenter for verification. The card id comes from the
 * "CARD_ID" argument, read in onCreate and again whenever the fragment becomes visible. The
 * presenter reports back through requestResult, which goes back, or forceLogout, which returns to
 * HomeActivity. The presenter is released in onDestroy.
 */
package com.js.schoolapp.mvp.view.frags;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseFragment;
import com.js.schoolapp.mvp.presenter.SchoolFunctionPresenter;
import com.js.schoolapp.mvp.view.acties.HomeActivity;
import com.js.schoolapp.wrapper.InputTextLayout;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class VerifyCardPwdFragment extends AppBaseFragment {
    SchoolFunctionPresenter schoolFunctionPresenter;
    String id;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        schoolFunctionPresenter = new SchoolFunctionPresenter(getActivity().getApplication(), this);
        // Without arguments, id stays null and is passed to the presenter as null.
        if(getArguments()!=null)
            id = getArguments().getString("CARD_ID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        currentView = new LinearLayout(getContext());
        currentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ((LinearLayout) currentView).setOrientation(LinearLayout.VERTICAL);
        inflater.inflate(R.layout.layout_mvp_toolbar, (ViewGroup) currentView);
        initToolbar(R.id.toolbar, "验证卡密码", true);

        // createPasswordInput appends the field to currentView itself, so it must run after the
        // root layout exists and before the button is added. That keeps the field above the
        // button.
        final InputTextLayout pwdInput = createPasswordInput("卡密码");
        // Runs after createPasswordInput has already set a text-password input type, so the
        // numeric raw type is applied on top of that earlier setting.
        pwdInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        pwdInput.setSingleLine();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.WRAP_CONTENT);
        params.setMargins(DensityUtil.dp2px(10f),DensityUtil.dp2px(10f),DensityUtil.dp2px(10f), DensityUtil.dp2px(10f));
        // Replaces the fixed 50dp height set in createPasswordInput with wrap_content plus 10dp
        // margins.
        pwdInput.setLayoutParams(params);

        Button saveButton = new Button(getContext());
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.WRAP_CONTENT);
        params2.setMargins(DensityUtil.dp2px(10f),0,DensityUtil.dp2px(10f), DensityUtil.dp2px(10f));
        saveButton.setLayoutParams(params2);
        saveButton.setText("提交");
        saveButton.setTextColor(Color.WHITE);
        saveButton.setBackground(getResources().getDrawable(R.drawable.btn));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the text at click time, so the presenter gets whatever is typed when the
                // button is pressed.
                schoolFunctionPresenter.requestVerifyCardPwd(pwdInput.getText(), id);
            }
        });
        ((LinearLayout) currentView).addView(saveButton);
        return currentView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-reading the argument when the fragment is shown again picks up a changed CARD_ID
        // without recreating the fragment.
        if(!hidden && getArguments()!=null)
            id = getArguments().getString("CARD_ID");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        schoolFunctionPresenter.Destroy();
    }

    public InputTextLayout createPasswordInput(String hint){
        InputTextLayout inputTextLayout = new InputTextLayout(getContext());
        inputTextLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(50f)));
        inputTextLayout.setHint(hint);
        inputTextLayout.setSingleLine();
        inputTextLayout.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        inputTextLayout.setPasswordVisibilityToggleEnabled(true);
        ((LinearLayout) currentView).addView(inputTextLayout);

        return inputTextLayout;
    }

    public void requestResult(){
        // Called by the presenter after a verification request; it leaves this screen through the
        // back behaviour.
        onBackPressed();
    }

    public void forceLogout(){
        // Clears the activities above an existing HomeActivity in the task and returns the user
        // there.
        getActivity().startActivity(new Intent(getActivity(), HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
