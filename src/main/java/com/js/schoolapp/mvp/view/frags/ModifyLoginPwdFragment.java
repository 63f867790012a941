/*
 * Builds a change-password screen in code: a toolbar, three password fields made by
 * createPasswordInput and a submit button stacked in currentView. Submit sends the old, new and
 * confirm texts to PwdAffairPresenter.requestModifyLoginPwd, and modifyResult returns to
 * HomeActivity. The presenter lives from onCreate to onDestroy.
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
import com.js.schoolapp.mvp.presenter.PwdAffairPresenter;
import com.js.schoolapp.mvp.view.acties.HomeActivity;
import com.js.schoolapp.wrapper.InputTextLayout;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class ModifyLoginPwdFragment extends AppBaseFragment {

    PwdAffairPresenter loginPwdAffairPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginPwdAffairPresenter = new PwdAffairPresenter(getActivity().getApplication(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        currentView = new LinearLayout(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        currentView.setLayoutParams(layoutParams);
        ((LinearLayout) currentView).setOrientation(LinearLayout.VERTICAL);

        inflater.inflate(R.layout.layout_mvp_toolbar, (ViewGroup) currentView);
        initToolbar(R.id.toolbar, "修改登录密码", true);

        // Order matters: createPasswordInput appends each field to currentView, so they appear in
        // this order below the toolbar and above the button added later.
        final InputTextLayout oldPwd = createPasswordInput("旧密码");
        final InputTextLayout newPwd = createPasswordInput("新密码");
        final InputTextLayout confirmPwd = createPasswordInput("确认新密码");

        Button button = new Button(getContext());
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 10 dp margins on every side, converted to pixels.
        layoutParams1.setMargins(DensityUtil.dp2px(10), DensityUtil.dp2px(10), DensityUtil.dp2px(10), DensityUtil.dp2px(10));
        button.setLayoutParams(layoutParams1);
        button.setText("提交");
        button.setTextColor(Color.WHITE);
        button.setBackground(getResources().getDrawable(R.drawable.btn));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Texts are read at tap time; this handler makes no check that the new and confirm
                // texts match.
                loginPwdAffairPresenter.requestModifyLoginPwd(
                        oldPwd.getText(),
                        newPwd.getText(),
                        confirmPwd.getText()
                );
            }
        });
        ((LinearLayout) currentView).addView(button);

        return currentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loginPwdAffairPresenter.Destroy();
    }

    /**
     * Must run after currentView exists, since it adds the field there; it returns the field so
     * the caller can read its text later.
     */
    public InputTextLayout createPasswordInput(String hint) {
        InputTextLayout inputTextLayout = new InputTextLayout(getContext());
        inputTextLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(50)));
        inputTextLayout.setHint(hint);
        inputTextLayout.setSingleLine();
        // The password variation masks input, and the toggle lets the user reveal it.
        inputTextLayout.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        inputTextLayout.setPasswordVisibilityToggleEnabled(true);
        ((LinearLayout) currentView).addView(inputTextLayout);
        return inputTextLayout;
    }

    public void modifyResult() {
        // CLEAR_TOP brings an existing HomeActivity in the task forward and closes the activities
        // above it.
        getActivity().startActivity(new Intent(getActivity(), HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

}
