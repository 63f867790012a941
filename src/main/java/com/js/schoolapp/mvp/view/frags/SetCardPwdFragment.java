/*
 * Collects a new numeric card password twice and submits it with the card id taken from the
 * "CARD_ID" argument. The id is read in onCreate and again each time the fragment is shown, so a
 * reused instance picks up new arguments. Submitting passes both values and the id to
 * SchoolFunctionPresenter. requestResult closes the host activity, and forceLogout returns to
 * HomeActivity.
 */
package com.js.schoolapp.mvp.view.frags;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class SetCardPwdFragment extends AppBaseFragment {
    SchoolFunctionPresenter schoolFunctionPresenter;

    String id;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        schoolFunctionPresenter = new SchoolFunctionPresenter(getActivity().getApplication(), this);
        // Without arguments id stays null and is still sent on submit.
        if (getArguments() != null)
            id = getArguments().getString("CARD_ID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView = new LinearLayout(getContext());
        currentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ((LinearLayout) currentView).setOrientation(LinearLayout.VERTICAL);
        inflater.inflate(R.layout.layout_mvp_toolbar, (ViewGroup) currentView);
        initToolbar(R.id.toolbar, "设置卡密码", true);
        final InputTextLayout newPwd = createPasswordInput("新密码");
        // setRawInputType brings up a numeric keyboard without dropping the password masking set
        // by createPasswordInput.
        newPwd.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        // setRawInputType runs after createPasswordInput, so single-line mode is set again here.
        newPwd.setSingleLine();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These params replace the fixed 50dp height from createPasswordInput with WRAP_CONTENT;
        // the field gets only a top margin, and the confirm field below gets only a bottom margin,
        // so the two sit directly together.
        params.setMargins(DensityUtil.dp2px(10), DensityUtil.dp2px(10), DensityUtil.dp2px(10), 0);
        newPwd.setLayoutParams(params);
        final InputTextLayout confirmPwd = createPasswordInput("确认新密码");
        confirmPwd.setSingleLine();
        confirmPwd.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.setMargins(DensityUtil.dp2px(10), 0, DensityUtil.dp2px(10), DensityUtil.dp2px(10));
        confirmPwd.setLayoutParams(params1);
        Button button = new Button(getContext());
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A zero top margin keeps the button tight under the confirm field's bottom margin.
        params2.setMargins(DensityUtil.dp2px(10), 0, DensityUtil.dp2px(10), DensityUtil.dp2px(10));
        button.setLayoutParams(params2);
        button.setText("提交");
        button.setTextColor(Color.WHITE);
        button.setBackground(getResources().getDrawable(R.drawable.btn));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The argument order here is new password, confirmation, then id.
                schoolFunctionPresenter.requestSetCardPwd(newPwd.getText(), confirmPwd.getText(), id);
            }
        });
        ((LinearLayout) currentView).addView(button);
        return currentView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reads the argument again on each show, matching onCreate, so the id follows the latest
        // arguments.
        if (!hidden && getArguments() != null)
            id = getArguments().getString("CARD_ID");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        schoolFunctionPresenter.Destroy();
    }

    /**
     * Appends to currentView, so fields appear in call order under the toolbar and before the
     * button.
     */
    public InputTextLayout createPasswordInput(String hint) {
        InputTextLayout inputTextLayout = new InputTextLayout(getContext());
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(50));
        inputTextLayout.setLayoutParams(params1);
        inputTextLayout.setHint(hint);
        inputTextLayout.setSingleLine();
        inputTextLayout.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        inputTextLayout.setPasswordVisibilityToggleEnabled(true);
        ((LinearLayout) currentView).addView(inputTextLayout);
        return inputTextLayout;
    }

    public void requestResult() {
        getActivity().finish();
    }

    public void forceLogout() {
        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing HomeActivity, which
        // removes this screen from the back stack.
        getActivity().startActivity(new Intent(getActivity(), HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
