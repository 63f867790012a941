/*
 * Checks the login form, sends the credentials as a signed, AES-encoded POST, and on success saves
 * the session both in MemberTable and in an encrypted user cache file. It then notifies the view
 * through a reflected onLoginResult call. Signing uses the TOKEN that HomeViewPresenter's secret
 * step stored, and EXIST is reset so that the home chain fetches config again for the logged-in
 * state.
 */
package com.js.schoolapp.mvp.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.js.schoolapp.R;
import com.js.schoolapp.api.MyTreeMap;
import com.js.schoolapp.mvp.AnchorView;
import com.js.schoolapp.mvp.GlobalUtils;
import com.js.schoolapp.mvp.Storage;
import com.js.schoolapp.mvp.db.ConfigTable;
import com.js.schoolapp.mvp.db.MemberTable;
import com.js.schoolapp.mvp.model.MemberCenterModel;
import com.js.schoolapp.utils.AesEncryptTools;

import java.lang.reflect.Method;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginViewPresenter extends BasePresenter {
    private MemberCenterModel model;

    public LoginViewPresenter(Context context, AnchorView view) {
        this.context = context;
        this.view = view;
        this.model = new MemberCenterModel();
    }

    public void login(String schoolID, String account, String password) {
        if (null != view) {
            // The fields are checked in order school, account, password. The first empty one gets
            // its own prompt toast, and nothing is sent.
            if (TextUtils.isEmpty(schoolID)) {
                view.Toast("请选择学校");
            } else if (TextUtils.isEmpty(account)) {
                view.Toast("请输入账号");
            } else if (TextUtils.isEmpty(password)) {
                view.Toast("请输入密码");
            } else {
                view.showProgress("");
                String token = (String) MemberTable.Builder().by(context).read("TOKEN", "");
                // devtoken is always sent empty. The map is signed with the cached TOKEN, which
                // may be "" if no secret was ever saved, and is then encoded for the POST body.
                MyTreeMap parameter = new MyTreeMap()
                        .puts("uuid", ConfigTable.Builder().by(context).read("UUID", ""))
                        .puts("school_id", schoolID)
                        .puts("regist_id", account)
                        .puts("user_pwd", password)
                        .puts("devtoken", "")
                        .puts("ts", GlobalUtils.timestamp())
                        .getSignMap(token);
                //http请求
                model.HttpRequestForLogin(context, GlobalUtils.HOST(), GlobalUtils.ApiName(GlobalUtils.API.LOGIN), parameter.AesCodeByPost(), new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (null != view) {
                            view.hideProgress();
                            try {
                                JsonObject result = response.body();
                                if (result.get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT) {
                                    JsonObject data = result.getAsJsonObject("data");
                                    // Only state 1 counts as logged in; any other state just shows
                                    // the server's msg.
                                    if (data.get("state").getAsInt() == 1) {
                                        //登录成功后将成功状态缓存
                                        MemberTable.Builder().by(context).save("LOGIN_STATE", true);
                                        MemberTable.Builder().by(context).save("TOKEN", data.get("secret").getAsString());
                                        MemberTable.Builder().by(context).save("ID", data.get("sys_id").getAsString());
                                        // The same session values are written to the user cache
                                        // file as JSON, AES-encoded with a fixed key string. There
                                        // LOGIN_STATE is the string "true", while MemberTable
                                        // stores the boolean.
                                        TreeMap map = new MyTreeMap();
                                        map.put("LOGIN_STATE", "true");
                                        map.put("ID", data.get("sys_id").getAsString());
                                        map.put("TOKEN", data.get("secret").getAsString());
                                        String json = new Gson().toJson(map);
                                        Storage.Builder().out(Storage.Builder().mUserCacheFileName, AesEncryptTools.encode("AES_KEY_PLACEHOLDER", json));
                                        // Setting EXIST to false makes requestBaseConfig fetch
                                        // config again on the next home chain.
                                        ConfigTable.Builder().by(context).save("EXIST", false);
                                        Class clazz = Class.forName(view.getClass().getName());
                                        Method method = clazz.getDeclaredMethod("onLoginResult");
                                        method.invoke(view);
                                    }
                                }
                                // The server's msg is shown for every parsed response after
                                // onLoginResult has run. If onLoginResult is missing, the generic
                                // error toast appears instead, even though the session was already
                                // saved.
                                view.Toast(result.get("msg").getAsString());
                            } catch (Exception e) {
                                view.Toast(context.getString(R.string.http_error));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (null != view) {
                            view.hideProgress();
                            view.Toast(context.getResources().getString(R.string.http_error));
                        }
                    }
                });
            }
        }
    }


}
