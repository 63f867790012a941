/*
 * Drives the school-card screens. Each request method checks its inputs and shows a progress
 * indicator. It then builds a parameter map from the stored member ID, any call-specific values
 * and a timestamp, signs the map with the stored token and hands it to SchoolFunctionModel with a
 * callback. Each callback hides progress and reads the response code: the success code calls a
 * view method found by reflection (or, for set-default, starts a new card-list request), the
 * token-error code calls forceLogout, and the server's msg is toasted. requestCardInfo saves
 * CARD_NO, which the modify-password and lost-report calls send, so it must succeed first or they
 * send the empty default.
 */
package com.js.schoolapp.mvp.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.js.schoolapp.R;
import com.js.schoolapp.api.MyTreeMap;
import com.js.schoolapp.mvp.AnchorView;
import com.js.schoolapp.mvp.GlobalUtils;
import com.js.schoolapp.mvp.db.MemberTable;
import com.js.schoolapp.mvp.entity.CardEntity;
import com.js.schoolapp.mvp.model.SchoolFunctionModel;
import com.js.schoolapp.utils.JsonUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Uses the context and view fields inherited from BasePresenter. Every request method does nothing
 * when view is null at call time. Each callback checks view for null again, because a response can
 * arrive after the view has been cleared.
 */
public class SchoolFunctionPresenter extends BasePresenter {
    /**
     * Created once in the constructor and shared by every request. Each HttpRequestFor method
     * receives the host, the API name, the encoded signed map and a callback.
     */
    SchoolFunctionModel model;

    public SchoolFunctionPresenter(Context context, AnchorView anchorView) {
        this.context = context;
        this.view = anchorView;
        model = new SchoolFunctionModel();
    }


    /**
     * 检查登录状态
     */
    public boolean checkLogin() {
        // Reads the stored LOGIN_STATE flag, falling back to false when nothing was saved. The
        // cast to boolean throws ClassCastException if the stored value is not a Boolean.
        return (boolean) MemberTable.Builder().by(context).read("LOGIN_STATE", false);
    }

    /**
     * 获取校园卡信息
     */

    public void requestCardInfo() {
        if (view != null) {
            view.showProgress("");
            // sys_id is the stored ID, or the empty string when none is saved. ts carries the
            // current GlobalUtils.timestamp() value into the request.
            MyTreeMap data = new MyTreeMap()
                    .puts("sys_id", MemberTable.Builder().by(context).read("ID", ""))
                    .puts("ts", GlobalUtils.timestamp());
            // The stored token is handed to getSignMap, and the returned signed map, not data
            // itself, is what gets encoded and sent. The same ID, ts and token pattern repeats in
            // every request below.
            MyTreeMap sign = data.getSignMap((String) MemberTable.Builder().by(context).read("TOKEN", ""));
            // Alone among the requests here, this one encodes the signed map with AesCodeByGet;
            // all the others use AesCodeByPost.
            model.HttpRequestForCardInfo(context, GlobalUtils.HOST(), GlobalUtils.ApiName(GlobalUtils.API.CARD_INFO), sign.AesCodeByGet(), new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Returning before the try block also skips its finally, so neither
                    // hideProgress nor any toast runs once the view is gone.
                    if (view == null) return;
                    try {
                        // Retrofit's body() is null for non-2xx responses, and get returns null
                        // for a missing code or data key. Either case ends in a
                        // NullPointerException that is caught below, so the user sees the generic
                        // http_error toast.
                        JsonObject jsonObject = response.body();
                        if (jsonObject.get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT) {
                            // The three card fields are saved before the view method is invoked,
                            // so the view can already read NAME, CARD_NO and REGISTER_ID from
                            // storage. If a later key is missing, the earlier saves have already
                            // happened.
                            MemberTable.Builder().by(context).save("NAME", jsonObject.getAsJsonObject("data").get("user_name").getAsString());
                            MemberTable.Builder().by(context).save("CARD_NO", jsonObject.getAsJsonObject("data").get("card_id").getAsString());
                            MemberTable.Builder().by(context).save("REGISTER_ID", jsonObject.getAsJsonObject("data").get("regist_id").getAsString());
                            // getDeclaredMethod looks only at methods declared on the view's own
                            // concrete class. That class must declare requestInfoResult(String,
                            // String) itself. An inherited method, or one with other parameter
                            // types, throws here, which ends in the catch and toasts the network
                            // error instead of msg.
                            Method method_requestInfoResult = Class.forName(view.getClass().getName()).getDeclaredMethod("requestInfoResult", String.class, String.class);
                            // Passes data.text as the first argument and data.card_id as the
                            // second, in the declared (String, String) order.
                            method_requestInfoResult.invoke(view, jsonObject.getAsJsonObject("data").get("text").getAsString(), jsonObject.getAsJsonObject("data").get("card_id").getAsString());
                        } else if (jsonObject.get("code").getAsInt() == GlobalUtils.HTTP_CODE_ERROR_TOKEN) {
                            // forceLogout comes from BasePresenter. The msg toast after this
                            // branch still runs once it returns.
                            forceLogout();
                        }
                        // Runs for every parsed code, success included, so the server's msg is
                        // shown whether or not the request worked. A code other than the two
                        // checked produces only this toast.
                        view.Toast(jsonObject.get("msg").getAsString());
                    } catch (Exception e) {
                        view.Toast(context.getString(R.string.http_error));
                    } finally {
                        // Sits in finally so progress is hidden after success, token error and
                        // exceptions alike. The other callbacks instead call hideProgress before
                        // their try block.
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Retrofit routes network errors and body-conversion errors here rather than
                    // to onResponse, so they get the same generic toast.
                    if (view != null) {
                        view.hideProgress();
                        view.Toast(context.getString(R.string.http_error));
                    }
                }
            });
        }
    }


    /**
     * 获取一卡通列表
     */
    public void requestCardListInfo() {
        if (view != null) {
            view.showProgress("");
            MyTreeMap data = new MyTreeMap()
                    .puts("sys_id", MemberTable.Builder().by(context).read("ID", ""))
                    .puts("ts", GlobalUtils.timestamp());
            MyTreeMap sign = data.getSignMap((String) MemberTable.Builder().by(context).read("TOKEN", ""));
            model.HttpRequestForCardList(context, GlobalUtils.HOST(), GlobalUtils.ApiName(GlobalUtils.API.CARD_LIST), sign.AesCodeByPost(), new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    // Progress is hidden before parsing, so an exception inside the try block
                    // still leaves the indicator closed.
                    if (view != null) {
                        view.hideProgress();
                        try {
                            JsonObject jsonObject = response.body();
                            if (jsonObject.get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT) {
                                ArrayList<CardEntity> cardList=new ArrayList<>();
                                // data must be a JSON array here. An object or a missing key
                                // throws and falls into the http_error toast. An empty array
                                // yields an empty list, which is still passed to the view.
                                JsonArray jsonArray=jsonObject.getAsJsonArray("data");
                                for(int i=0;i<jsonArray.size();i++){
                                    // Each element is turned back into a JSON string and parsed by
                                    // JsonUtils into a CardEntity. A failure on any one element
                                    // abandons the whole list.
                                    cardList.add( (CardEntity) JsonUtils.Json2Object(jsonArray.get(i).toString(),CardEntity.class));
                                }
                                // Under the same lookup rule as requestInfoResult above, the view
                                // must declare requestCardListInfo with exactly one ArrayList
                                // parameter. ArrayList<CardEntity> matches because generics are
                                // erased, but a parameter typed List does not.
                                Method method = Class.forName(view.getClass().getName()).getDeclaredMethod("requestCardListInfo", ArrayList.class);
                                method.invoke(view, cardList);
                            } else if (jsonObject.get("code").getAsInt() == GlobalUtils.HTTP_CODE_ERROR_TOKEN) {
                                forceLogout();
                            }
                            view.Toast(jsonObject.get("msg").getAsString());
                        } catch (Exception e) {
                            view.Toast(context.getString(R.string.http_error));
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (view != null) {
                        view.hideProgress();
                        view.Toast(context.getString(R.string.http_error));
                    }
                }
            });
        }
    }

    /**
     * 设置默认卡
     */

    public void requestSetDefaultCard(String card_id) {
        if (view != null) {
            // A null or empty card_id is rejected with a toast and no request is made. Progress is
            // never shown in that case.
            if (TextUtils.isEmpty(card_id)) {
                view.Toast("参数错误");
                return;
            }
            view.showProgress("");
            MyTreeMap data = new MyTreeMap()
                    .puts("sys_id", MemberTable.Builder().by(context).read("ID", ""))
                    .puts("card_id", card_id)
                    .puts("ts", GlobalUtils.timestamp());
            MyTreeMap sign = data.getSignMap((String) MemberTable.Builder().by(context).read("TOKEN", ""));
            model.HttpRequestForSetDefaultCard(context, GlobalUtils.HOST(), GlobalUtils.ApiName(GlobalUtils.API.SET_DEFAULT_CARD), sign.AesCodeByPost(), new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (view != null) {
                        view.hideProgress();
                        try {
                            JsonObject jsonObject = response.body();
                            if (jsonObject.get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT) {
                                // Only data.state equal to 1 triggers a reload. Any other state,
                                // for example 0, leaves the list as it is and only the msg is
                                // toasted.
                                if (jsonObject.getAsJsonObject("data").get("state").getAsInt() == 1) {
                                    // Starts a new card-list request, which shows progress again
                                    // and later calls the view's requestCardListInfo. The msg
                                    // toast below appears at once, before that second response
                                    // arrives.
                                    requestCardListInfo();
                                }
                            } else if (jsonObject.get("code").getAsInt() == GlobalUtils.HTTP_CODE_ERROR_TOKEN) {
                                forceLogout();
                            }
                            view.Toast(jsonObject.get("msg").getAsString());
                        } catch (Exception e) {
                            view.Toast(context.getString(R.string.http_error));
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (view != null) {
                        view.hideProgress();
                        view.Toast(context.getString(R.string.http_error));
                    }
                }
            });
        }
    }

    /**
     * 卡片绑定
     */
    public void requestBindCard(String card_id) {
        if (view != null) {
            // An empty card number here is treated as missing user input, with its own prompt,
            // rather than as a parameter error.
            if (TextUtils.isEmpty(card_id)) {
                view.Toast("请输入卡号");
                return;
            }
            view.showProgress("");
            MyTreeMap data = new MyTreeMap()
                    .puts("sys_id", MemberTable.Builder().by(context).read("ID", ""))
                    .puts("card_id", card_id)
                    .puts("ts", GlobalUtils.timestamp());
            MyTreeMap sign = data.getSignMap((String) MemberTable.Builder().by(context).read("TOKEN", ""));
            model.HttpRequestForBindCard(context, GlobalUtils.HOST(), GlobalUtils.ApiName(GlobalUtils.API.BIND_CARD), sign.AesCodeByPost(), new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (view != null) {
                        view.hideProgress();
                        try {
                            JsonObject jsonObject = response.body();
                            if (jsonObject.get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT) {
                                // state is passed to the view whatever its value; no branch on
                                // state is made here, unlike the other calls.
                                int state = jsonObject.getAsJsonObject("data").get("state").getAsInt();
                                // int.class matches only a primitive int parameter, so a view
                                // method declared with Integer is not found. The method must also
                                // be accessible from this class, or invoke throws
                                // IllegalAccessException and the http_error toast shows.
                                Method method = Class.forName(view.getClass().getName()).getDeclaredMethod("requestResult", int.class, String.class);
                                // card_id is the argument captured from the enclosing call, so the
                                // view receives the number it asked to bind alongside the state.
                                method.invoke(view, state,card_id);

                            } else if (jsonObject.get("code").getAsInt() == GlobalUtils.HTTP_CODE_ERROR_TOKEN) {
                                forceLogout();
                            }
                            view.Toast(jsonObject.get("msg").getAsString());
                        } catch (Exception e) {
                            view.Toast(context.getString(R.string.http_error));
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    if (view != null) {
                        view.hideProgress();
                        view.Toast(context.getString(R.string.http_error));
                    }
                }
            });
        }
    }

    /**
     * 设置密码
     */
    public void requestSetCardPwd(String new_pwd, String confirm_pwd,String card_id) {
        if (view != null) {
            // The checks run in order and stop at the first failure. For example, card_id ""
            // toasts the parameter error even if both passwords are empty. With card_id set, new
            // "1234" and confirm "1243" reach the mismatch toast. Nothing is sent unless all four
            // checks pass.
            if(TextUtils.isEmpty(card_id)){
                view.Toast("参数错误");
            }else if (TextUtils.isEmpty(new_pwd)) {
                view.Toast("请输入密码");
            } else if (TextUtils.isEmpty(confirm_pwd)) {
                view.Toast("请输入确认密码");
            } else if (!new_pwd.equals(confirm_pwd)) {
                view.Toast("两次密码不一致");
            } else {
                view.showProgress("");
                // Only new_pwd is sent; confirm_pwd serves solely the local comparison above.
                MyTreeMap data = new MyTreeMap()
                        .puts("sys_id", MemberTable.Builder().by(context).read("ID", ""))
                        .puts("new_pwd", new_pwd)
                        .puts("card_id", card_id)
                        .puts("ts", GlobalUtils.timestamp());
                MyTreeMap sign = data.getSignMap((String) MemberTable.Builder().by(context).read("TOKEN", ""));
                model.HttpRequestForSetCardPwd(context, GlobalUtils.HOST(), GlobalUtils.ApiName(GlobalUtils.API.SET_CARD_PWD), sign.AesCodeByPost(), new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (view != null) {
                            view.hideProgress();
                            try {
                                JsonObject jsonObject = response.body();
                                if (jsonObject.get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT) {
                                    if (jsonObject.getAsJsonObject("data").get("state").getAsInt() == 1) {
                                        // Looks up the no-argument requestResult, a different
                                        // overload from the (int, String) one used by
                                        // requestBindCard. The view class handling this call must
                                        // declare the matching form.
                                        Method method = Class.forName(view.getClass().getName()).getDeclaredMethod("requestResult");
                                        method.invoke(view);
                                    }
                                } else if (jsonObject.get("code").getAsInt() == GlobalUtils.HTTP_CODE_ERROR_TOKEN) {
                                    forceLogout();
                                }
                                // Retrofit's body() returns the same object already held in
                                // jsonObject, so this reads the same msg.
                                view.Toast(response.body().get("msg").getAsString());
                            } catch (Exception e) {
                                view.Toast(context.getString(R.string.http_error));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (view != null) {
                            view.hideProgress();
                            view.Toast(context.getString(R.string.http_error));
                        }
                    }
                });
            }
        }
    }

    /**
     * 校验密码
     */

    public void requestVerifyCardPwd(String pwd,String card_id) {
        if (view != null) {
            // card_id is checked before pwd, so an empty card_id hides the missing-password
            // prompt.
            if(TextUtils.isEmpty(card_id)){
                view.Toast("参数错误");
            }else if (TextUtils.isEmpty(pwd)) {
                view.Toast("请输入密码");
            } else {
                view.showProgress("");
                // The password travels under the key pwd, unlike the new_pwd and old_pwd keys used
                // by the set and modify calls.
                MyTreeMap data = new MyTreeMap()
                        .puts("sys_id", MemberTable.Builder().by(context).read("ID", ""))
                        .puts("pwd", pwd)
                        .puts("card_id", card_id)
                        .puts("ts", GlobalUtils.timestamp());
                MyTreeMap sign = data.getSignMap((String) MemberTable.Builder().by(context).read("TOKEN", ""));
                model.HttpRequestForVerifyCardPwd(context, GlobalUtils.HOST(), GlobalUtils.ApiName(GlobalUtils.API.VERIFY_CARD_PWD), sign.AesCodeByPost(), new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (view != null) {
                            view.hideProgress();
                            try {
                                JsonObject jsonObject = response.body();
                                if (jsonObject.get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT) {
                                    // requestResult is invoked only when state is 1. Any other
                                    // state leaves the view uncalled, and only the msg toast
                                    // informs the user.
                                    if (jsonObject.getAsJsonObject("data").get("state").getAsInt() == 1) {
                                        Method method = Class.forName(view.getClass().getName()).getDeclaredMethod("requestResult");
                                        method.invoke(view);
                                    }
                                } else if (jsonObject.get("code").getAsInt() == GlobalUtils.HTTP_CODE_ERROR_TOKEN) {
                                    forceLogout();
                                }
                                view.Toast(response.body().get("msg").getAsString());
                            } catch (Exception e) {
                                view.Toast(context.getString(R.string.http_error));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (view != null) {
                            view.hideProgress();
                            view.Toast(context.getString(R.string.http_error));
                        }
                    }
                });
            }
        }
    }

    /**
     * 修改密码
     */
    public void requestModifyCardPwd(String old_pwd, String new_pwd, String confirm_pwd) {
        if (view != null) {
            // There is no card_id argument here. Validation covers only the three passwords, old
            // first, then new, confirm and their equality.
            if (TextUtils.isEmpty(old_pwd)) {
                view.Toast("请输入旧密码");
            } else if (TextUtils.isEmpty(new_pwd)) {
                view.Toast("请输入新密码");
            } else if (TextUtils.isEmpty(confirm_pwd)) {
                view.Toast("请输入确认密码");
            } else if (!new_pwd.equals(confirm_pwd)) {
                view.Toast("两次密码不一致");
            } else {
                view.showProgress("");
                MyTreeMap data = new MyTreeMap()
                        .puts("sys_id", MemberTable.Builder().by(context).read("ID", ""))
                        .puts("old_pwd", old_pwd)
                        .puts("new_pwd", new_pwd)
                        .puts("card_id", MemberTable.Builder().by(context).read("CARD_NO", ""))
                        .puts("ts", GlobalUtils.timestamp());
                MyTreeMap sign = data.getSignMap((String) MemberTable.Builder().by(context).read("TOKEN", ""));
                model.HttpRequestForModifyCardPwd(context, GlobalUtils.HOST(), GlobalUtils.ApiName(GlobalUtils.API.MODIFY_CARD_PWD), sign.AesCodeByPost(), new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (view != null) {
                            view.hideProgress();
                            try {
                                JsonObject jsonObject = response.body();
                                if (jsonObject.get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT) {
                                    if (jsonObject.getAsJsonObject("data").get("state").getAsInt() == 1) {
                                        Method method = Class.forName(view.getClass().getName()).getDeclaredMethod("requestResult");
                                        method.invoke(view);
                                    }
                                } else if (jsonObject.get("code").getAsInt() == GlobalUtils.HTTP_CODE_ERROR_TOKEN) {
                                    forceLogout();
                                }
                                view.Toast(response.body().get("msg").getAsString());
                            } catch (Exception e) {
                                view.Toast(context.getString(R.string.http_error));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (view != null) {
                            view.hideProgress();
                            view.Toast(context.getString(R.string.http_error));
                        }
                    }
                });
            }
        }
    }

    /**
     * 挂失
     */
    public void requestLostReport(String pwd) {
        if (view != null) {
            // Only the password is validated, because the card number is not an argument.
            if (TextUtils.isEmpty(pwd)) {
                view.Toast("请输入密码");
            } else {
                view.showProgress("");
                MyTreeMap data = new MyTreeMap()
                        .puts("sys_id", MemberTable.Builder().by(context).read("ID", ""))
                        .puts("card_id", MemberTable.Builder().by(context).read("CARD_NO", ""))
                        .puts("pwd", pwd)
                        .puts("ts", GlobalUtils.timestamp());
                MyTreeMap sign = data.getSignMap((String) MemberTable.Builder().by(context).read("TOKEN", ""));
                model.HttpRequestForLostReport(context, GlobalUtils.HOST(), GlobalUtils.ApiName(GlobalUtils.API.LOST_REPORT), sign.AesCodeByPost(), new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (view != null) {
                            view.hideProgress();
                            try {
                                JsonObject jsonObject = response.body();
                                if (jsonObject.get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT) {
                                    if (jsonObject.getAsJsonObject("data").get("state").getAsInt() == 1) {
                                        Method method = Class.forName(view.getClass().getName()).getDeclaredMethod("requestResult");
                                        method.invoke(view);
                                    }
                                } else if (jsonObject.get("code").getAsInt() == GlobalUtils.HTTP_CODE_ERROR_TOKEN) {
                                    forceLogout();
                                }
                                view.Toast(jsonObject.get("msg").getAsString());
                            } catch (Exception e) {
                                view.Toast(context.getString(R.string.http_error));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        if (view != null) {
                            view.hideProgress();
                            view.Toast(context.getString(R.string.http_error));
                        }
                    }
                });
            }
        }
    }
    /**
     * 解挂
     */
    public void requestFoundReport(String cardId,String pwd){
        if (view != null) {
            // Unlike requestLostReport, the card number comes from the caller, so this request can
            // name a card other than the stored CARD_NO.
            if (TextUtils.isEmpty(cardId)) {
                view.Toast("请输入卡号");
            }else if (TextUtils.isEmpty(pwd)) {
                view.Toast("请输入密码");
            } else {
                view.showProgress("");
                MyTreeMap data = new MyTreeMap()
                        .puts("sys_id", MemberTable.Builder().by(context).read("ID", ""))
                        .puts("card_id", cardId)
                        .puts("pwd", pwd)
                        .puts("ts", GlobalUtils.timestamp());
                MyTreeMap sign = data.getSignMap((String) MemberTable.Builder().by(context).read("TOKEN", ""));
                model.HttpRequestForFoundReport(context, GlobalUtils.HOST(), GlobalUtils.ApiName(GlobalUtils.API.FOUND_REPORT), sign.AesCodeByPost(), new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (view != null) {
                            view.hideProgress();
                            try {
                                JsonObject jsonObject = response.body();
                                if (jsonObject.get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT) {
                                    // Uses the same state == 1 check and the same no-argument
                                    // requestResult as requestLostReport. A view that issues both
                                    // calls cannot tell from the callback alone which one
                                    // succeeded.
                                    if (jsonObject.getAsJsonObject("data").get("state").getAsInt() == 1) {
                                        Method method = Class.forName(view.getClass().getName()).getDeclaredMethod("requestResult");
                                        method.invoke(view);
                                    }
                                } else if (jsonObject.get("code").getAsInt() == GlobalUtils.HTTP_CODE_ERROR_TOKEN) {
                                    forceLogout();
                                }
                                view.Toast(jsonObject.get("msg").getAsString());
                            } catch (Exception e) {
                                view.Toast(context.getString(R.string.http_error));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // As in every onFailure here, hideProgress runs before the generic error
                        // toast, so the indicator is closed when the message appears.
                        if (view != null) {
                            view.hideProgress();
                            view.Toast(context.getString(R.string.http_error));
                        }
                    }
                });
            }
        }
    }
}
