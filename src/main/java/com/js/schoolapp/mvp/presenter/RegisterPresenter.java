/*
 * Validates the registration form and posts it to the REGISTER API through RegisterModel.
 * requestRegister checks fields in a fixed order and stops at the first failure with a toast, then
 * builds a MyTreeMap with the device UUID from ConfigTable and the SCODE and TOKEN from
 * MemberTable. The reply callback hides progress, calls the view's onRegisterResult by reflection
 * on success, and toasts the server message or a generic network error.
 */
package com.js.schoolapp.mvp.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.js.schoolapp.R;
import com.js.schoolapp.api.MyTreeMap;
import com.js.schoolapp.mvp.AnchorView;
import com.js.schoolapp.mvp.GlobalUtils;
import com.js.schoolapp.mvp.db.ConfigTable;
import com.js.schoolapp.mvp.db.MemberTable;
import com.js.schoolapp.mvp.model.RegisterModel;
import com.js.schoolapp.utils.StringUtils;

import java.lang.reflect.Method;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterPresenter extends BasePresenter {
    private RegisterModel registerModel;

    public RegisterPresenter(Context context, AnchorView view) {
        this.context = context;
        this.view = view;
        this.registerModel = new RegisterModel();
    }

    /**
     * school and user_name are never checked; id may be empty but, when given, must pass
     * StringUtils.checkCertificateNum. The password must equal its repeat exactly, so case and
     * spaces count.
     */
    public void requestRegister(String school_id, final String school,
                                String regist_id,
                                String user_name, String sex, String id,
                                      String user_pwd, String user_pwd_repeat,
                                      String mobile, String verify_code) {
        if(view == null)return;
        if (TextUtils.isEmpty(school_id)) {
            view.Toast("请选择学校");
            return;
        }
        if(TextUtils.isEmpty(regist_id)){
            view.Toast("请输入学(工)号");
            return;
        }
        if(TextUtils.isEmpty(sex)){
            view.Toast("请选择性别");
            return;
        }
        if(!TextUtils.isEmpty(id) && !StringUtils.checkCertificateNum(id)){
            view.Toast("非法身份证格式");
            return;
        }
        if(TextUtils.isEmpty(user_pwd)){
            view.Toast("请输入密码");
            return;
        }
        if(!user_pwd.equals(user_pwd_repeat)){
            view.Toast("两次密码不一致");
            return;
        }
        if(TextUtils.isEmpty(mobile)){
            view.Toast("请输入手机号码");
            return;
        }
        if(TextUtils.isEmpty(verify_code)){
            view.Toast("请输入验证码");
            return;
        }
        // Progress is shown only after every check passes, so the early returns need no hide.
        view.showProgress("正在注册...");

        // type is fixed to "regist", and getSignMap is the last call in the chain, after every
        // puts.
        final MyTreeMap myTreeMap = new MyTreeMap()
                .puts("uuid", ConfigTable.Builder().by(context).read("UUID",""))
                .puts("school", school)
                .puts("school_id", school_id)
                .puts("regist_id", regist_id)
                .puts("user_name", user_name)
                .puts("sex", sex)
                .puts("id", id)
                .puts("user_pwd", user_pwd)
                .puts("mobile", mobile)
                .puts("type", "regist")
                .puts("verify_code", verify_code)
                .token((String) MemberTable.Builder().by(context).read("SCODE",""))
                .puts("ts", GlobalUtils.timestamp())
                .getSignMap( (String) MemberTable.Builder().by(context).read("TOKEN","") );
        registerModel.HttpRequestForRegister(
                context,
                GlobalUtils.HOST(),
                GlobalUtils.ApiName(GlobalUtils.API.REGISTER),
                myTreeMap.AesCodeByPost(),
                new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if(view == null)return;
                        else view.hideProgress();
                        try {
                            JsonObject jsonObject = response.body();
                            if (jsonObject.get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT) {
                                if(jsonObject.getAsJsonObject("data").get("state").getAsInt() == 1) {
                                    // The view's callback is looked up by name
                                    Class cls = Class.forName( view.getClass().getName() );
                                    // getDeclaredMethod finds only a no-argument method declared
                                    // on the view's own class, not an inherited one; if none
                                    // exists, the exception lands in the catch, which shows the
                                    // network-error toast and skips the msg toast.
                                    Method methodResult = cls.getDeclaredMethod("onRegisterResult");
                                    methodResult.invoke(view);
                                }
                            }
                            // Runs for every code once parsing succeeds, after onRegisterResult
                            // when that was called.
                            view.Toast( jsonObject.get("msg").getAsString() );
                        } catch (Exception ignore) {
                            view.Toast(context.getString(R.string.http_error));
                        }
                    }
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable ignore) {
                        // A null view returns before any toast, so nothing is shown on a closed
                        // screen.
                        if(view == null)return;
                        else view.hideProgress();
                        view.Toast(context.getResources().getString(R.string.http_error));
                    }
                });
    }

}
