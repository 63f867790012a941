/*
 * Runs the two-step change of a member's mobile number: first check a code for the current number,
 * then submit a new number with its code. Both steps reject empty input at once with a toast.
 * Otherwise they send a signed request that is tagged with a "type" value and carries the stored
 * ID, a timestamp and the SCODE token, keyed with TOKEN. On success with state 1 each step calls a
 * no-argument view method by reflection: verifyResult for the check, modifyResult for the change.
 * The view decides when to move from the first step to the second.
 */
package com.js.schoolapp.mvp.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.js.schoolapp.R;
import com.js.schoolapp.api.MyTreeMap;
import com.js.schoolapp.mvp.AnchorView;
import com.js.schoolapp.mvp.GlobalUtils;
import com.js.schoolapp.mvp.db.MemberTable;
import com.js.schoolapp.mvp.model.ModifyMobileModel;

import java.lang.reflect.Method;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds no state of its own beyond the model; both steps read everything else from MemberTable.
 */
public class ModifyMobilePresenter extends BasePresenter {

    /**
     * Created once in the constructor and used by both requests.
     */
    private ModifyMobileModel model;

    public ModifyMobilePresenter(Context context, AnchorView view) {
        super.context = context;
        super.view = view;

        model = new ModifyMobileModel();
    }

    /**
     * 校验原手机号和验证码
     *
     * @param verifyCode
     */
    public void requestVerifyMobile(String verifyCode) {
        // No request is sent while the view is null, so input is not even checked in that case.
        if (view != null) {
            // The empty check runs before showProgress, so an empty code never shows a progress
            // indicator that would need hiding.
            if (TextUtils.isEmpty(verifyCode)) {
                view.Toast("请输入验证码");
                return;
            }
            view.showProgress("");
            // The "type" value "verify_mobile" tells the endpoint which step this is; the phone
            // number itself is not sent here.
            MyTreeMap params = new MyTreeMap()
                    .puts("sys_id", MemberTable.Builder().by(context).read("ID", ""))
                    .puts("type", "verify_mobile")
                    .puts("verify_code", verifyCode)
                    .puts("ts", GlobalUtils.timestamp())
                    .token((String) MemberTable.Builder().by(context).read("SCODE", ""))
                    .getSignMap((String) MemberTable.Builder().by(context).read("TOKEN", ""));

            model.HttpRequestForVerifyMobile(context, GlobalUtils.HOST(),
                    GlobalUtils.ApiName(GlobalUtils.API.VERIFY_MOBILE),
                    params.AesCodeByPost(),
                    new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            if (view != null) {
                                view.hideProgress();
                                try {
                                    JsonObject body = response.body();
                                    if (body.get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT) {
                                        JsonObject rdata = body.getAsJsonObject("data");
                                        int state = rdata.get("state").getAsInt();
                                        // Only state 1 calls verifyResult; any other state just
                                        // shows the server message, so the user stays on the
                                        // verify step.
                                        if (state == 1) {
                                            //验证通过
                                            Method method = Class.forName(view.getClass().getName()).getDeclaredMethod("verifyResult");
                                            method.invoke(view);
                                        }
                                    } else if (body.get("code").getAsInt() == GlobalUtils.HTTP_CODE_ERROR_TOKEN) {
                                        // Token errors end the session through forceLogout and
                                        // then still show the server message.
                                        forceLogout();
                                    }
                                    view.Toast(body.get("msg").getAsString());
                                } catch (Exception unused) {
                                    // A null body, a missing field or a view without a no-argument
                                    // verifyResult all end here with the http_error toast.
                                    view.Toast(context.getString(R.string.http_error));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            if (view != null) {
                                // Hides progress before the toast so the indicator does not stay
                                // on screen after a network failure.
                                view.hideProgress();
                                view.Toast(context.getString(R.string.http_error));
                            }
                        }
                    });
        }
    }

    /**
     * 修改新手机号
     *
     * @param mobile     手机号
     * @param verifyCode
     */
    public void requestModifyMobile(String mobile, String verifyCode) {
        // Same guard as the verify step: with no view, nothing is checked or sent.
        if (view != null) {
            // The mobile is checked first: if both fields are empty, only the phone-number prompt
            // is shown and the code is not checked.
            if (TextUtils.isEmpty(mobile)) {
                view.Toast("请输入手机号码");
                return;
            } else if (TextUtils.isEmpty(verifyCode)) {
                view.Toast("请输入验证码");
                return;
            }
            view.showProgress("");
            // The new number goes in "mobile" together with its code, tagged with the
            // "modify_mobile" type.
            MyTreeMap params = new MyTreeMap()
                    .puts("sys_id", MemberTable.Builder().by(context).read("ID", ""))
                    .puts("type", "modify_mobile")
                    .puts("mobile", mobile)
                    .puts("verify_code", verifyCode)
                    .puts("ts", GlobalUtils.timestamp())
                    .token((String) MemberTable.Builder().by(context).read("SCODE", ""))
                    .getSignMap((String) MemberTable.Builder().by(context).read("TOKEN", ""));

            model.HttpRequestForModifyMobile(context, GlobalUtils.HOST(),
                    GlobalUtils.ApiName(GlobalUtils.API.MODIFY_MOBILE),
                    params.AesCodeByPost(),
                    new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            if (view != null) {
                                view.hideProgress();
                                try {
                                    JsonObject body = response.body();
                                    if (body.get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT) {
                                        JsonObject rdata = body.getAsJsonObject("data");
                                        int state = rdata.get("state").getAsInt();
                                        // Only state 1 calls the view's no-argument modifyResult;
                                        // otherwise only the server message is shown.
                                        if (state == 1) {
                                            //修改成功
                                            Method method = Class.forName(view.getClass().getName()).getDeclaredMethod("modifyResult");
                                            method.invoke(view);
                                        }
                                    } else if (body.get("code").getAsInt() == GlobalUtils.HTTP_CODE_ERROR_TOKEN) {
                                        forceLogout();
                                    }
                                    view.Toast(body.get("msg").getAsString());
                                } catch (Exception unused) {
                                    // Reflection failures land here too, so a view missing
                                    // modifyResult shows http_error even after a successful
                                    // change.
                                    view.Toast(context.getString(R.string.http_error));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            if (view != null) {
                                view.hideProgress();
                                // Input stays on screen, so the user can retry without typing the
                                // number and code again.
                                view.Toast(context.getString(R.string.http_error));
                            }
                        }
                    });
        }
    }
}
