/*
 * Requests verification codes as one dealGet call for BaseUrl. It names the code types as string
 * constants, one per flow, such as registration, recharge or a password change.
 */
package com.js.schoolapp.mvp.model;

import android.content.Context;

import com.google.gson.JsonObject;
import com.js.schoolapp.api.MyTreeMap;
import com.js.schoolapp.api.dealGet;
import com.js.schoolapp.mvp.OkHttpClientUtils;

import retrofit2.Callback;

public class VerifyCodeModel {

    public VerifyCodeModel() {
    }
    /**
     * 忘记密码
     */
    public static final String TYPE_FORGET = "forget";
    /**
     * 修改登录密码
     */
    public static final String TYPE_CHG_LOGIN_PWD = "chg_loginpwd";
    /**
     * 设置一卡通密码
     */
    public static final String TYPE_CHG_CARD_PWD = "chg_cardpwd";
    /**
     * 注册验证码
     */
    public static final String TYPE_REGISTER = "regist";
    /**
     * 充值验证码
     */
    public static final String TYPE_RECHARGE = "recharge";
    /**
     * 修改手机号
     */
    public static final String TYPE_MODIFY_MOBILE = "modify_mobile";
    /**
     * 验证手机
     */
    public static final String TYPE_VERIFY_MOBILE = "verify_mobile";

    /**
     * 请求验证码
     * @param callback
     */
    public void HttpRequestForVerifyCode(Context context,String BaseUrl, String RequestUrl, MyTreeMap<String, Object> map, Callback<JsonObject>  callback){
        // Nothing here adds one of the TYPE constants to the request, so whatever tells the flows
        // apart must already be in the map or RequestUrl the caller passes.
        OkHttpClientUtils.Builder(context)
                .build(BaseUrl,dealGet.class)
                .response(RequestUrl,map)
                .enqueue(callback);
    }
}
