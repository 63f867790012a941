/*
 * Builds a form that changes the login password. A white box holds three masked fields for the
 * old, new and confirmed password, and a submit button is added to the outer layout below the box.
 * On click, the three texts go to PwdAffairPresenter.requestModifyLoginPwd. modifyResult then
 * returns to HomeActivity instead of just closing this screen.
 */
package com.js.schoolapp.mvp.view.acties;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseActivity;
import com.js.schoolapp.mvp.presenter.PwdAffairPresenter;
import com.js.schoolapp.wrapper.InputTextLayout;
import com.scwang.smartrefresh.layout.util.DensityUtil;

/**
 * 修改登录密码
 */
public class ModifyLoginPwdActivity extends AppBaseActivity {
    /**
     * Holds the three password fields. It must be created before createPasswordInput, which
     * adds to it.
     */
    LinearLayout currentView;
    PwdAffairPresenter loginPwdAffairPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout parent = new LinearLayout(this);
        parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.setOrientation(LinearLayout.VERTICAL);
        setContentView(parent);
        getLayoutInflater().inflate(R.layout.layout_mvp_toolbar, parent);
        initToolbar(R.id.toolbar, getIntent().getStringExtra("title"), true);
        loginPwdAffairPresenter = new PwdAffairPresenter(getApplication(), this);

        // Must exist before the three createPasswordInput calls below, because each one adds to
        // it.
        currentView = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(30, 30, 30, 30);
        currentView.setLayoutParams(layoutParams);
        currentView.setOrientation(LinearLayout.VERTICAL);
        currentView.setBackgroundColor(Color.WHITE);
        parent.addView(currentView);

        // The fields appear in call order: old, new, confirm.
        InputTextLayout oldPwd = createPasswordInput("旧密码");
        InputTextLayout newPwd = createPasswordInput("新密码");
        InputTextLayout confirmPwd = createPasswordInput("确认新密码");

        Button button = new Button(this);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Unlike the card form, the margin here is 10 dp on all four sides, which leaves a gap
        // above the button.
        layoutParams1.setMargins(DensityUtil.dp2px(10),
        DensityUtil.dp2px(10),
        DensityUtil.dp2px(10),
        DensityUtil.dp2px(10));
        button.setLayoutParams(layoutParams1);
        button.setText("提交");
        button.setTextColor(Color.WHITE);

        button.setBackground(getResources().getDrawable(R.drawable.btn));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The texts are read at click time and passed without checking, in the order old,
                // new, confirm.
                loginPwdAffairPresenter.requestModifyLoginPwd(oldPwd.getText(),newPwd.getText(),confirmPwd.getText());
            }
        });
        parent.addView(button);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loginPwdAffairPresenter.Destroy();
    }

    /**
     * Each call adds one 60 dp single-line password field with a visibility toggle to currentView
     * and returns it.
     */
    public InputTextLayout createPasswordInput(String label) {
        InputTextLayout inputTextLayout = new InputTextLayout(this);
        inputTextLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(60)));
        inputTextLayout.setHint(label);
        inputTextLayout.setSingleLine();
        inputTextLayout.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
        inputTextLayout.setPasswordVisibilityToggleEnabled(true);

        currentView.addView(inputTextLayout);
        return inputTextLayout;
    }

    public void modifyResult() {
        //返回首页
        startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }


}
