/*
 * Shows the form to sign or cancel a withholding agreement, depending on the "action" argument.
 * Once the view exists, and again each time the fragment is shown, the presenter is asked for the
 * template and answers by calling initView with whether the user has already signed. initView
 * clears the content area and shows either a notice or the form built by rendTemplate. That form's
 * submit button calls requestSign or requestDissolution, and the presenter's requestResult closes
 * the activity.
 */
package com.js.schoolapp.mvp.view.frags;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseFragment;
import com.js.schoolapp.mvp.presenter.ContractPresenter;
import com.js.schoolapp.wrapper.InputTextLayout;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class ContractFragment extends AppBaseFragment {

    /**
     * The rebuildable area below the toolbar. initView and createInputTextLayout write into it.
     */
    LinearLayout content;
    ContractPresenter contractPresenter;
    /**
     * Read in onCreate and again in onHiddenChanged. It stays null if no arguments were given.
     */
    String action;
    /**
     * Only created for the sign form, and only read on the sign path of submit.
     */
    CheckBox checkBox;
    /**
     * Replaced each time rendTemplate runs, so submit reads the fields from the latest form.
     */
    InputTextLayout name,identity,account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contractPresenter=new ContractPresenter(getActivity().getApplication(),this);
        if (getArguments()!=null){
            action=getArguments().getString("action");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView=new LinearLayout(getContext());
        currentView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        ((LinearLayout)currentView).setOrientation(LinearLayout.VERTICAL);
        inflater.inflate(R.layout.layout_mvp_toolbar,(ViewGroup)currentView);
        initToolbar(R.id.toolbar,"",true);
        content=new LinearLayout(getContext());
        content.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        content.setOrientation(LinearLayout.VERTICAL);
        ((LinearLayout)currentView).addView(content);
        return currentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request is made here and not in onCreate because the answer, initView, writes into
        // content.
        contractPresenter.requestTemplate();
    }

    /**
     * signed tells whether a contract is already signed. With "sign", true shows the already-signed
     * notice and false shows the form. Any other action shows the dissolution form only when signed is
     * true.
     */
    public void initView(boolean signed) {
        // Clearing first keeps repeated template answers, such as the one after onHiddenChanged,
        // from stacking forms.
        content.removeAllViews();
        if (action.equals("sign")){
            if (signed){
                TextView textView=new TextView(getContext());
                textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
                textView.setGravity(Gravity.CENTER);
                textView.setText("恭喜，您已签约农信社代扣委托");
                textView.getPaint().setFakeBoldText(true);
                content.addView(textView);
            }else {
                rendTemplate("中国农信社河南省分行"+"\n"+"个人客户综合签约代扣申请书",true);
            }
        }else {
            if (!signed){
                TextView textView=new TextView(getContext());
                textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
                textView.setGravity(Gravity.CENTER);
                textView.setText("抱歉，您未签约农信社代扣委托");
                textView.getPaint().setFakeBoldText(true);
                content.addView(textView);
            }else {
                rendTemplate("中国农信社河南省分行"+"\n"+"个人客户综合解约代扣申请书",false);
            }
        }
    }

    /**
     * Builds the form in content in call order: title, name, identity, account, then (only when isSign
     * is true) the project line and agreement checkbox, then submit.
     */
    private void rendTemplate(final String heading, final boolean isSign) {

        TextView title=new TextView(getContext());
        title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        title.setGravity(Gravity.CENTER);
        title.setPadding(30,30,30,30);
        title.getPaint().setFakeBoldText(true);
        title.setText(heading);
        content.addView(title);

        // createInputTextLayout appends to content, so the call order sets the on-screen order.
        name=createInputTextLayout("姓名");

        identity=createInputTextLayout("身份证");
        // Only the raw input type is set here. The account field below also sets the full input
        // type.
        identity.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        account=createInputTextLayout("银行卡号");
        account.setInputType(InputType.TYPE_CLASS_NUMBER);
        account.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        if (isSign){
            TextView textView=new TextView(getContext());
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            textView.setPadding(30,30,30,30);
            textView.setBackgroundColor(Color.WHITE);
            textView.setText("申请代扣项目：校园卡充值");
            content.addView(textView);

            checkBox=new CheckBox(getContext());
            checkBox.setPadding(30,30,30,30);
            checkBox.setText(Html.fromHtml("<small>"+"本人已认真阅读"+"<font color=blue>"+"《中国农信社河南省分行个人客户综合签约代扣申请书》"+"</font>"+"并知悉相关内容"+"，同意委托农信社代扣相关费用"+"，自即日起受上述条款约束。"+"</small>"));
            // Tapping opens a dialog that cannot be cancelled. Its callback checks the box only
            // when the terms are agreed to.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final AgreementFragmentDialog dialog = new AgreementFragmentDialog();
                    dialog.setCancelable(false);
                    dialog.setOnClickListener(new AgreementFragmentDialog.onClickListener() {
                        @Override
                        public void onClick(boolean isAgree) {
                            // The tap has already toggled the box, so the dialog's answer
                            // overwrites that with the agreed state.
                            checkBox.setChecked(isAgree);
                        }
                    });
                    dialog.show(getActivity().getFragmentManager(), "EditNameDialog");
                }
            });
            content.addView(checkBox);

        }

        Button submit=new Button(getContext());
        LinearLayout.LayoutParams submitParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        submitParams.setMargins(DensityUtil.dp2px(10),DensityUtil.dp2px(10),DensityUtil.dp2px(10),DensityUtil.dp2px(10));
        submit.setLayoutParams(submitParams);
        submit.setText("提交");
        submit.setTextColor(Color.WHITE);
        submit.setBackground(getResources().getDrawable(R.drawable.btn));
        submit.setPadding(30,30,30,30);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isSign is fixed when the form is built, so the button always matches the form it
                // belongs to.
                if (isSign==true){
                    contractPresenter.requestSign(name.getText(),identity.getText(),account.getText(),checkBox.isChecked());
                }else {
                    contractPresenter.requestDissolution(name.getText(),identity.getText(),account.getText());
                }

            }
        });
        content.addView(submit);
    }

    /**
     * Appends a white single-line field to content and returns it so the caller can read its text
     * later.
     */
    public InputTextLayout createInputTextLayout(String label){
        InputTextLayout inputTextLayout=new InputTextLayout(getContext());
        inputTextLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        inputTextLayout.setHint(label);
        inputTextLayout.setSingleLine();
        inputTextLayout.setBackgroundColor(Color.WHITE);
        content.addView(inputTextLayout);
        return inputTextLayout;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, action is read again and the template requested again,
        // so the form matches the current arguments.
        if (!hidden&&getArguments()!=null){
            action=getArguments().getString("action");
            contractPresenter.requestTemplate();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        contractPresenter.Destroy();
    }

    /**
     * Closes the hosting activity once the presenter reports a result.
     */
    public void requestResult() {
        getActivity().finish();
    }
}
