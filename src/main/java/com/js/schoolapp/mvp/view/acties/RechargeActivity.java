/*
 * Builds a recharge screen entirely in code: a toolbar, the member's name and id, an amount field
 * with a grid of preset amounts, a remark field, and a list of payment channels above a submit
 * button. The channel list comes from config flags, and drawing the selected row writes its
 * channel into paymentChannel. The submit handler reads paymentChannel to choose which
 * RechargePresenter request to send. Results come back through the public result methods; on a
 * non-empty value each clears both fields and opens a web page, an external app or the result
 * screen.
 */
package com.js.schoolapp.mvp.view.acties;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.caller.BankABCCaller;
import com.js.schoolapp.R;
import com.js.schoolapp.mvp.AppBaseActivity;
import com.js.schoolapp.mvp.db.ConfigTable;
import com.js.schoolapp.mvp.db.MemberTable;
import com.js.schoolapp.mvp.entity.PaymentEntity;
import com.js.schoolapp.mvp.model.RechargeModel;
import com.js.schoolapp.mvp.presenter.RechargePresenter;
import com.js.schoolapp.utils.StringUtils;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.ArrayList;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static android.widget.RelativeLayout.ABOVE;
import static android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM;

public class RechargeActivity extends AppBaseActivity {
    EditText quota, remark;
    ArrayAdapter arrayAdapter;
    Button button;
    /**
     * Preset amounts for the grid: the grid label appends 元, and a cell click copies the bare
     * string into quota.
     */
    String[] opt = {"10", "20", "50", "100", "200", "500"};
    ArrayList<PaymentEntity> paymentModels = new ArrayList<>();
    /**
     * Stays empty until the channel list draws the row at selectIndex. Submit refuses to continue
     * while it is empty, which is always the case when no channel is configured.
     */
    String paymentChannel = "";
    /**
     * Position of the chosen channel. It starts at 0, so the first configured channel is
     * preselected once the list draws it.
     */
    int selectIndex = 0;

    RechargePresenter rechargePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        setContentView(linearLayout);
        getLayoutInflater().inflate(R.layout.layout_mvp_toolbar, linearLayout);
        rechargePresenter = new RechargePresenter(getApplication(), this);

        // Read with an empty default. An empty card number puts up a dialog that leaves the screen
        // before any recharge can be made.
        final String CARD_NO = (String) MemberTable.Builder().by(RechargeActivity.this.getApplication()).read("CARD_NO", "");
        if (CARD_NO.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(RechargeActivity.this);
            // The dialog cannot be cancelled, so only its buttons close it. Both buttons leave
            // through onBackPressed, and the positive one first opens BoundCardActivity.
            builder.setCancelable(false);
            builder.setTitle("温馨提示");
            builder.setMessage("您还没有绑定卡，是否绑定?");
            builder.setPositiveButton("去绑定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startActivity(new Intent(RechargeActivity.this, BoundCardActivity.class));
                    RechargeActivity.this.onBackPressed();
                }
            });
            builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    RechargeActivity.this.onBackPressed();
                }
            });
            builder.show();
        }
        // The rest of the layout is still built underneath even while the card dialog is showing.
        TextView tv = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        params.setMargins(30, 0, 30, 0);
        tv.setLayoutParams(params);
        tv.setPadding(0, 30, 0, 30);
        // NAME and REGISTER_ID are read with empty defaults, so a missing value leaves its label
        // blank rather than failing.
        tv.setText(
                "姓名:" + MemberTable.Builder().by(RechargeActivity.this.getApplication()).read("NAME", "") +
                        "\n编号:" + MemberTable.Builder().by(RechargeActivity.this.getApplication()).read("REGISTER_ID", "") +
                        "\n");
        linearLayout.addView(tv);

        quota = new EditText(this);
        quota.setSingleLine();
        // Only the keyboard type is set here. The presenter receives whatever string getText holds
        // at submit time.
        quota.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        LinearLayout.LayoutParams lp0 = new LinearLayout.LayoutParams(MATCH_PARENT, DensityUtil.dp2px(50));
        lp0.setMargins(30, 0, 30, 0);
        quota.setLayoutParams(lp0);
        quota.setHint("输入整数金额");
        linearLayout.addView(quota);

        remark = new EditText(this);
        remark.setMaxLines(2);
        LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(MATCH_PARENT, DensityUtil.dp2px(50));
        lp6.setMargins(30, 0, 30, 0);
        remark.setLayoutParams(lp6);
        remark.setHint("备注");
        linearLayout.addView(remark);

        GridView gridView = new GridView(this);
        gridView.setNumColumns(3);
        gridView.setHorizontalSpacing(DensityUtil.dp2px(10));
        gridView.setVerticalSpacing(DensityUtil.dp2px(10));
        gridView.setPadding(30, 0, 30, 30);
        gridView.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        linearLayout.addView(gridView);
        // The adapter is backed by opt instead of its own list, which is why getCount and getItem
        // are overridden. The 0 layout id goes unused because getView builds each cell itself.
        gridView.setAdapter(new ArrayAdapter<String>(this, 0) {
            @Override
            public int getCount() {
                return opt.length;
            }

            @Nullable
            @Override
            public String getItem(int position) {
                return opt[position];
            }

            @Override

            @NonNull
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // convertView is not reused; each call builds a fresh TextView for one of the six
                // cells.
                TextView tv = new TextView(parent.getContext());
                tv.setText(getItem(position) + "元");
                tv.setPadding(30, 30, 30, 30);
                tv.setGravity(Gravity.CENTER);
                tv.setBackground(getResources().getDrawable(R.drawable.corners_bg_press));
                return tv;
            }
        });

        //添加事件Click事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Tapping position 3 puts "100" into the amount field and replaces any typed
                // value.
                quota.setText(opt[position]);
            }
        });

        // Each flag is read with default 0 and adds a channel only when it equals 1. The list
        // order is therefore fixed: AGRICULTURAL, AGRICULTURAL_APP, RURALCOMMERCIAL, then ccbpay.
        Integer AGRICULTURAL = (Integer) ConfigTable.Builder().by(RechargeActivity.this.getApplication()).read("AGRICULTURAL", 0);
        if (AGRICULTURAL == 1) {
            PaymentEntity p = new PaymentEntity();
            p.setIcon(R.mipmap.abcicon);
            p.setActive(1);
            p.setName_CN("中国农业银行卡");
            p.setName_EN(RechargeModel.PAYMENT_CHANNEL_AGRICULTURAL);
            paymentModels.add(p);
        }
        Integer AGRICULTURAL_APP = (Integer) ConfigTable.Builder().by(RechargeActivity.this.getApplication()).read("AGRICULTURAL_APP", 0);
        if (AGRICULTURAL_APP == 1) {
            PaymentEntity p = new PaymentEntity();
            p.setIcon(R.mipmap.abcicon);
            p.setActive(1);
            p.setName_CN("农行掌银");
            p.setName_EN(RechargeModel.PAYMENT_CHANNEL_AGRICULTURAL_APP);
            paymentModels.add(p);
        }
        Integer RURALCOMMERCIAL = (Integer) ConfigTable.Builder().by(RechargeActivity.this.getApplication()).read("RURALCOMMERCIAL", 0);
        if (RURALCOMMERCIAL == 1) {
            PaymentEntity p = new PaymentEntity();
            p.setIcon(R.mipmap.ic_rural);
            p.setActive(1);
            p.setName_CN("河南农信金燕卡");
            p.setName_EN(RechargeModel.PAYMENT_CHANNEL_RURALCOMMERCIAL);
            paymentModels.add(p);
        }
        Integer CCBPAY = (Integer) ConfigTable.Builder().by(RechargeActivity.this.getApplication()).read("ccbpay", 0);
        if (CCBPAY == 1) {
            PaymentEntity p = new PaymentEntity();
            p.setIcon(R.mipmap.ccb_logo);
            p.setActive(1);
            p.setName_CN("中国建设银行");
            p.setName_EN(RechargeModel.PAYMENT_CHANNEL_CCB);
            paymentModels.add(p);
        }

        // With no channels the list stays empty and paymentChannel stays "". Submit then only
        // shows its own warning.
        if (paymentModels.size() == 0) {
            Toast.makeText(RechargeActivity.this, "未读取任何支付方式", Toast.LENGTH_SHORT).show();
        }


        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        linearLayout.addView(relativeLayout);

        button = new Button(this);
        // The id lets the ListView below anchor itself ABOVE the button.
        button.setId(R.id.submit);
        RelativeLayout.LayoutParams relativeParams0 = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        relativeParams0.addRule(ALIGN_PARENT_BOTTOM);
        relativeParams0.setMargins(DensityUtil.dp2px(10), 0, DensityUtil.dp2px(10), DensityUtil.dp2px(10));
        button.setLayoutParams(relativeParams0);
        button.setText("提交");
        button.setTextColor(Color.WHITE);
        button.setBackground(getResources().getDrawable(R.drawable.btn));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // paymentChannel is only filled in by the list's getView, so this check also
                // catches a tap made before the list has drawn.
                if (paymentChannel.equals("")) {
                    Toast.makeText(v.getContext(), "未选择支付方式", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The button is disabled before branching. On the password path an empty password
                // or a cancelled dialog gives it back; otherwise it stays so until the result.
                setButton(false);
                if (paymentChannel.equals(RechargeModel.PAYMENT_CHANNEL_AGRICULTURAL)) {
                    // Both agricultural channels send "1" as the second argument and no password.
                    // The rural commercial channel sends "" and the entered password, and the CCB
                    // channel sends neither.
                    rechargePresenter.requestForRecharge(RechargeModel.PAYMENT_CHANNEL_AGRICULTURAL, "1", "", quota.getText().toString(), remark.getText().toString());
                } else if (paymentChannel.equals(RechargeModel.PAYMENT_CHANNEL_AGRICULTURAL_APP)) {
                    rechargePresenter.requestForRecharge(RechargeModel.PAYMENT_CHANNEL_AGRICULTURAL_APP, "1", "", quota.getText().toString(), remark.getText().toString());
                } else if (paymentChannel.equals(RechargeModel.PAYMENT_CHANNEL_RURALCOMMERCIAL)) {
                    AlertDialog.Builder confirmDialog = new AlertDialog.Builder(RechargeActivity.this);
                    // The amount and remark for this path are read when the dialog's positive
                    // button is pressed, not when submit was tapped.
                    View pwdView = LayoutInflater.from(RechargeActivity.this).inflate(R.layout.layout_pay_pwd, null);
                    final EditText pwdInput = pwdView.findViewById(R.id.pwd);
                    confirmDialog.setTitle("输入密码").setView(pwdView).setPositiveButton("去支付", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String ruralcommercialPassword = pwdInput.getText().toString().trim();
                            // The positive button closes the dialog in every case. An empty
                            // password therefore only re-enables submit, and the user has to start
                            // again.
                            if (StringUtils.isEmpty(ruralcommercialPassword)) {
                                Toast("请输入支付密码");
                                setButton(true);
                            } else {
                                rechargePresenter.requestForRecharge(RechargeModel.PAYMENT_CHANNEL_RURALCOMMERCIAL, "", ruralcommercialPassword, quota.getText().toString(), remark.getText().toString());
                            }
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            setButton(true);
                        }
                    });
                    confirmDialog.show();
                } else if (paymentChannel.equals(RechargeModel.PAYMENT_CHANNEL_CCB)) {
                    rechargePresenter.requestForRecharge(RechargeModel.PAYMENT_CHANNEL_CCB, "", "", quota.getText().toString(), remark.getText().toString());
                }
            }
        });
        relativeLayout.addView(button);


        ListView listView = new ListView(this);
        RelativeLayout.LayoutParams relativeParams1 = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        // The list fills the space above the button, so the button stays at the bottom while the
        // channel list scrolls.
        relativeParams1.addRule(ABOVE, R.id.submit);
        listView.setLayoutParams(relativeParams1);
        relativeLayout.addView(listView);
        // setElevation exists only from API 21 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            listView.setElevation(4);
        }


        // getCount and getItem read paymentModels directly, so the list always reflects that
        // field.
        arrayAdapter = new ArrayAdapter<PaymentEntity>(RechargeActivity.this, 0) {
            @Override
            public int getCount() {
                return paymentModels.size();
            }

            @Nullable
            @Override
            public PaymentEntity getItem(int position) {
                return paymentModels.get(position);
            }

            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                TextView tv = new TextView(parent.getContext());
                tv.setPadding(30, 30, 30, 30);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                if (selectIndex == position) {
                    // Drawing a row has a side effect: the selected row stores its channel name
                    // here. For example, a tap on row 2 sets selectIndex to 2 and
                    // notifyDataSetChanged redraws the list. getView(2) then sets paymentChannel
                    // to the third channel and moves the check mark.
                    paymentChannel = getItem(position).getName_EN();
                    // The channel icon goes at the start of the row and the check mark at the end.
                    tv.setCompoundDrawablesRelativeWithIntrinsicBounds(getItem(position).getIcon(), 0, R.mipmap.ic_checked, 0);
                } else {
                    tv.setCompoundDrawablesRelativeWithIntrinsicBounds(getItem(position).getIcon(), 0, 0, 0);
                }
                tv.setCompoundDrawablePadding(30);
                tv.setText(getItem(position).getName_CN());
                return tv;
            }
        };
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectIndex = position;
                arrayAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Replaces the whole background with a plain color: gray when disabled, defColor when enabled.
     * After the first call the btn drawable set in onCreate is gone.
     */
    public void setButton(boolean able) {
        button.setEnabled(able);
        button.setBackgroundColor(able ? getResources().getColor(R.color.defColor) : Color.GRAY);
    }

    /**
     * Does nothing on an empty url. Otherwise it clears amount and remark and opens
     * ABPaymentWebActivity with the url extra. This method and the other result methods do not
     * change the submit button.
     */
    public void agriculturalResultForUrl(String url) {
        if (!url.isEmpty()) {
            quota.setText("");
            remark.setText("");
            startActivity(new Intent(this, ABPaymentWebActivity.class).putExtra("url", url));
        }
    }

    /**
     * Does nothing on an empty url. Otherwise it clears amount and remark and opens
     * CCBPaymentWebActivity with the url extra.
     */
    public void ccbResultForUrl(String url) {
        if (!url.isEmpty()) {
            quota.setText("");
            remark.setText("");
            startActivity(new Intent(this, CCBPaymentWebActivity.class).putExtra("url", url));
        }
    }

    /**
     * The url goes to BankABCCaller.startBankABC together with this app's package, this activity's
     * class name and "pay". If isBankABCAvaiable is false, the fields are kept and only a toast is
     * shown.
     */
    public void agriculturalResultForApp(String url) {
        if (!url.isEmpty()) {
            if (BankABCCaller.isBankABCAvaiable(this)) {
                quota.setText("");
                remark.setText("");
                BankABCCaller.startBankABC(this, "com.js.schoolapp", "com.js.schoolapp.mvp.view.acties.RechargeActivity", "pay", url);
            } else {
                Toast("没安装农行掌银，或已安装农行掌银版本不支持");
            }
        }
    }

    /**
     * orderAmount becomes the quota extra that RechargeResultActivity displays.
     */
    public void ruralcommercialResult(String orderAmount) {
        if (!orderAmount.isEmpty()) {
            quota.setText("");
            remark.setText("");
            startActivity(new Intent(this, RechargeResultActivity.class).putExtra("quota", orderAmount));
        }
    }

    public void requestResultForMethods() {


    }

    /**
     * Finishes only this activity.
     */
    public void forceLogout() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the toolbar title is read from the title extra each time. A
        // missing extra passes a null title to initToolbar.
        if (getIntent() != null)
            initToolbar(R.id.toolbar, getIntent().getStringExtra("title"), true);
    }
}
