/*
 * Validates password form input and sends four kinds of password request: forgetting the login
 * password, resetting it, changing it, and changing the pay password. Each request builds its
 * parameters in a MyTreeMap and replaces it with getSignMap keyed by the stored TOKEN. The
 * AesCodeByPost result goes to PwdAffairModel together with a Retrofit callback. Each callback
 * reads code, data.state and msg from the JSON body. On success it calls a result method on the
 * concrete view class by reflection, so each view used here must declare the method its request
 * expects.
 */
package com.js.schoolapp.mvp.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.js.schoolapp.R;
import com.js.schoolapp.api.MyTreeMap;
import com.js.schoolapp.mvp.AnchorView;
import com.js.schoolapp.mvp.GlobalUtils;
import com.js.schoolapp.mvp.db.ConfigTable;
import com.js.schoolapp.mvp.db.MemberTable;
import com.js.schoolapp.mvp.model.PwdAffairModel;

import java.lang.reflect.Method;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * [密码服务]
 */
public class PwdAffairPresenter extends BasePresenter{

    /**
     * Created once in the constructor and shared by all four requests, so they all go through the
     * same model instance.
     */
    PwdAffairModel model;

    /**
     * The context is used to read ConfigTable and MemberTable and to load error strings. The view
     * receives the toasts, the progress calls and the reflective result calls.
     */
    public PwdAffairPresenter(Context context, AnchorView anchorView) {
        this.context = context;
        this.view = anchorView;
        model = new PwdAffairModel();
    }
    /**
     * [忘记登录密码]
     */
    public void requestForgetLoginPwd(String school_id,
                                      String regist_id,
                                      String mobile,
                                      String verify_code){

        // The checks run in order, and the first one that fails toasts its prompt and returns. No
        // request is sent and no progress is shown in that case. With a null view, nothing happens
        // at all.
        if (view == null) return;

        if (TextUtils.isEmpty(school_id)){
            view.Toast("请选择学校");
            return;
        }

        if (TextUtils.isEmpty(regist_id)){
            view.Toast("请输入学(工)号");
            return;
        }

        if (TextUtils.isEmpty(mobile)){
            view.Toast("请输入手机号码");
            return;
        }

        if (TextUtils.isEmpty(verify_code)){
            view.Toast("请输入验证码");
            return;
        }

        view.showProgress("");

        // Unlike the other requests, this one also carries the device UUID from ConfigTable, a
        // fixed type of forget, and the SCODE value passed through token(), all added before
        // signing.
        MyTreeMap tm = new MyTreeMap()
                .puts("uuid", ConfigTable.Builder().by(context).read("UUID", ""))
                .puts("school_id",school_id)
                .puts("regist_id",regist_id)
                .puts("mobile",mobile)
                .puts("type","forget")
                .puts("verify_code",verify_code)
                .token((String) MemberTable.Builder().by(context).read("SCODE",""))
                .puts("ts", GlobalUtils.timestamp());
        // Signing comes after every parameter has been added. The map returned by getSignMap
        // replaces tm and is the one AesCodeByPost is called on.
        tm = tm.getSignMap((String) MemberTable.Builder().by(context).read("TOKEN",""));

        model.HttpRequestForgetLoginPwd(context, GlobalUtils.HOST(), GlobalUtils.ApiName(GlobalUtils.API.FORGET_LOGIN_PWD), tm.AesCodeByPost(), new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // The view field is read again when the response arrives, so a view that was
                // cleared while the request ran gets no calls.
                if (view == null) return;

                // Any failure here ends in the catch, which toasts the network error instead of msg,
                // including a null body, a missing code, data or msg field, or a reflection error.
                try {
                    // Progress is hidden first, so it is already hidden even when a later line
                    // throws into the catch.
                    view.hideProgress();

                    JsonObject jsonObject = response.body();
                    // When code is not the success value, or state is not 1, no view method runs,
                    // but msg is still toasted. This request has no branch for the token-error
                    // code.
                    if (jsonObject.get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT){
                        if (jsonObject.getAsJsonObject("data").get("state").getAsInt() == 1){
                            Bundle bundle = new Bundle();
                            // The view receives the server's sys_id as a String under the key
                            // sys_id. A missing sys_id makes this line throw into the catch before
                            // the view is called.
                            bundle.putString("sys_id",jsonObject.getAsJsonObject("data").get("sys_id").getAsString());
                            // getDeclaredMethod searches only the concrete view class, so
                            // onRequestResult(Bundle) must be declared and reachable there, not
                            // inherited. Otherwise the catch toasts the network error.
                            Class<?> clazz = Class.forName(view.getClass().getName());
                            Method method = clazz.getDeclaredMethod("onRequestResult",Bundle.class);
                            method.invoke(view,bundle);
                        }
                    }
                    // Reached on every path that does not throw, so the server message is shown
                    // after a success as well as after a rejection.
                    view.Toast(jsonObject.get("msg").getAsString());
                }catch (Exception e){
                    view.Toast(context.getString(R.string.http_error));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On a transport failure there is no body to read, so progress is hidden and the
                // generic network error string is shown instead of msg.
                if (view == null)return;
                view.hideProgress();
                view.Toast(context.getResources().getString(R.string.http_error));
            }
        });
    }

    /**
     * [重置登录密码]
     * @param new_pwd
     * @param re_new_pwd
     */
    public void requestResetLoginPwd(String sys_id,String new_pwd,String re_new_pwd){

        // sys_id and new_pwd must be non-empty. re_new_pwd is only checked by equals, so an empty
        // or null confirmation shows the mismatch prompt.
        if (view == null) return;

        if (TextUtils.isEmpty(sys_id)){
            view.Toast("参数错误");
            return;
        }

        if (TextUtils.isEmpty(new_pwd)){
            view.Toast("请输入密码");
            return;
        }

        if (!new_pwd.equals(re_new_pwd)){
            view.Toast("两次密码不一致");
            return;
        }

        view.showProgress("");

        // Only sys_id, the new password and the timestamp are signed. This request adds no UUID
        // and makes no token() call.
        MyTreeMap tm = new MyTreeMap().puts("sys_id",sys_id).puts("new_pwd",new_pwd).puts("ts", GlobalUtils.timestamp());
        tm = tm.getSignMap((String) MemberTable.Builder().by(context).read("TOKEN",""));
        model.HttpRequestForResetLoginPwd(context, GlobalUtils.HOST(), GlobalUtils.ApiName(GlobalUtils.API.RESET_LOGIN_PWD), tm.AesCodeByPost(), new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (view == null) return;

                // Here progress is hidden in the finally block, so it runs after the success call
                // and toast, or after the catch, alike.
                try {
                    JsonObject jsonObject = response.body();
                    if (jsonObject.get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT){
                        if (response.body().getAsJsonObject("data").get("state").getAsInt() == 1){
                            Class<?> clazz = Class.forName(view.getClass().getName());
                            // The view must declare a no-argument onResetLoginPwdResult itself,
                            // because getDeclaredMethod does not search superclasses.
                            Method method = clazz.getDeclaredMethod("onResetLoginPwdResult");
                            method.invoke(view);
                        }
                    }
                    view.Toast(jsonObject.get("msg").getAsString());
                }catch (Exception e){
                    view.Toast(context.getString(R.string.http_error));
                }
                finally {
                    view.hideProgress();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (view == null) return;
                view.hideProgress();
                view.Toast(context.getResources().getString(R.string.http_error));
            }
        });
    }

    /**
     * 修改登录密码
     * @param old_pwd
     * @param new_pwd
     * @param re_new_pwd
     */
    public void requestModifyLoginPwd(String old_pwd,String new_pwd,String re_new_pwd){

        // The checks run in the order old, new, confirmation, then equality, and all three values
        // must be non-empty before anything is sent.
        if (view == null) return;

        if (TextUtils.isEmpty(old_pwd)){
            view.Toast("请输入旧密码");
            return;
        }

        if (TextUtils.isEmpty(new_pwd)){
            view.Toast("请输入新密码");
            return;
        }

        if (TextUtils.isEmpty(re_new_pwd)){
            view.Toast("请输入确认密码");
            return;
        }

        if (!new_pwd.equals(re_new_pwd)){
            view.Toast("两次密码不一致");
            return;
        }

        view.showProgress("");

        // sys_id comes from the logged-in member's stored ID rather than from a parameter, so this
        // only makes sense while member data is stored.
        MyTreeMap tm = new MyTreeMap()
                .puts("sys_id", MemberTable.Builder().by(context).read("ID",""))
                .puts("old_pwd",old_pwd)
                .puts("new_pwd",new_pwd)
                .puts("ts", GlobalUtils.timestamp());

        tm = tm.getSignMap((String) MemberTable.Builder().by(context).read("TOKEN",""));

        model.HttpRequestForModifyLoginPwd(context, GlobalUtils.HOST(), GlobalUtils.ApiName(GlobalUtils.API.MODIFY_LOGIN_PWD), tm.AesCodeByPost(), new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (view == null) return;

                view.hideProgress();
                try {
                    JsonObject jsonObject = response.body();
                    if (jsonObject.get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT){
                        if (jsonObject.getAsJsonObject("data").get("state").getAsInt() == 1){
                            // The stored member data is cleared before modifyResult is invoked, so
                            // the view's handler runs after that clear, and msg is toasted after
                            // both.
                            MemberTable.Builder().by(context).clear();
                            Class<?> clazz = Class.forName(view.getClass().getName());
                            Method method = clazz.getDeclaredMethod("modifyResult");
                            method.invoke(view);
                        }

                    }else if (jsonObject.get("code").getAsInt() == GlobalUtils.HTTP_CODE_ERROR_TOKEN){
                        // On the token-error code forceLogout runs, and the server's msg is still
                        // toasted afterwards.
                        forceLogout();
                    }


                    view.Toast(jsonObject.get("msg").getAsString());

                }catch (Exception e){
                    view.Toast(context.getString(R.string.http_error));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                if (view == null) return;
                view.hideProgress();
                view.Toast(context.getString(R.string.http_error));
            }
        });
    }


    /**
     * 修改支付密码
     * @param old_pwd
     * @param new_pwd
     * @param re_new_pwd
     */
    public void requestModifyPayPwd(String old_pwd,String new_pwd,String re_new_pwd){

        if (view == null) return;

        if (TextUtils.isEmpty(old_pwd)){
            view.Toast("请输入旧密码");
            return;
        }

        if (TextUtils.isEmpty(new_pwd)){
            view.Toast("请输入新密码");
            return;
        }

        if (TextUtils.isEmpty(re_new_pwd)){
            view.Toast("请输入确认密码");
            return;
        }

        if (!new_pwd.equals(re_new_pwd)){
            view.Toast("两次密码不一致");
            return;
        }

        view.showProgress("");

        MyTreeMap tm = new MyTreeMap()
                .puts("sys_id", MemberTable.Builder().by(context).read("ID",""))
                .puts("old_pwd",old_pwd)
                .puts("new_pwd",new_pwd)
                .puts("ts", GlobalUtils.timestamp());

        tm = tm.getSignMap((String) MemberTable.Builder().by(context).read("TOKEN",""));

        // Uses the same parameter names and signing as the login-password change, but sends them
        // under a different API name.
        model.HttpRequestForModifyPayPwd(context, GlobalUtils.HOST(), GlobalUtils.ApiName(GlobalUtils.API.MODIFY_PAY_PWD), tm.AesCodeByPost(), new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (view == null) return;

                view.hideProgress();
                try {
                    JsonObject jsonObject = response.body();
                    if (jsonObject.get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT){
                        // Unlike the login-password change, success here leaves MemberTable
                        // untouched before modifyResult is called.
                        if (jsonObject.getAsJsonObject("data").get("state").getAsInt() == 1){
                            Class<?> clazz = Class.forName(view.getClass().getName());
                            Method method = clazz.getDeclaredMethod("modifyResult");
                            method.invoke(view);
                        }

                    }else if (jsonObject.get("code").getAsInt() == GlobalUtils.HTTP_CODE_ERROR_TOKEN){
                        // As with the login change, a token error triggers forceLogout, followed
                        // by the msg toast.
                        forceLogout();
                    }

                    view.Toast(jsonObject.get("msg").getAsString());

                }catch (Exception e){
                    view.Toast(context.getString(R.string.http_error));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (view == null) return;
                view.hideProgress();
                view.Toast(context.getString(R.string.http_error));
            }
        });


    }

}
