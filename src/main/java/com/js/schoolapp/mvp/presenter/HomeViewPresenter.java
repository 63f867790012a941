/*
 * Runs the home screen's startup chain: requestSecretKey gets or reuses a stored token and hands
 * it to requestBaseConfig, which fetches and caches system configuration and then calls
 * requestBannerAndFast to load banners and news items. Each step starts from inside the previous
 * step's Retrofit callback, so the order is fixed by this chaining and not by the caller. Results
 * reach the view by reflection on its concrete class, which looks up methods such as upGrade,
 * showGuide, initBanner, initMenu and initFastInfo by name. MemberTable and ConfigTable hold the
 * shared state: TOKEN, LOGIN_STATE, ID, UUID and the EXIST flag that decides whether configuration
 * is fetched again.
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
import com.js.schoolapp.mvp.Storage;
import com.js.schoolapp.mvp.db.ConfigTable;
import com.js.schoolapp.mvp.db.MemberTable;
import com.js.schoolapp.mvp.entity.ArticleEntity;
import com.js.schoolapp.mvp.entity.MenuEntity;
import com.js.schoolapp.mvp.model.HomeViewModel;
import com.js.schoolapp.utils.JsonUtils;
import com.js.schoolapp.utils.SystemTool;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeViewPresenter extends BasePresenter {

    /**
     * Issues the three HTTP requests; this presenter only builds the parameters and handles the
     * callbacks.
     */
    private HomeViewModel model;

    public HomeViewPresenter(Context context, AnchorView view) {
        this.context = context;
        this.view = view;
        this.model = new HomeViewModel();
    }

    /**
     * Reads the cached login flag, which is false when nothing is saved, for example before the
     * first login or after a token-error reset has cleared MemberTable.
     */
    public boolean checkLogin() {
        return (boolean) MemberTable.Builder().by(context).read("LOGIN_STATE", false);
    }

    //请求秘钥
    public void requestSecretKey() {
        // Entry point of the chain, which does nothing once the view is gone. A non-empty cached
        // TOKEN skips the network and goes straight to requestBaseConfig.
        if (null != view) {
            String secret = (String) MemberTable.Builder().by(context).read("TOKEN", "");
            if (TextUtils.isEmpty(secret)) {
                view.showProgress("");
                // This request is not passed through getSignMap because no secret exists yet; only
                // uuid and timestamp are AES-encoded into GET parameters.
                MyTreeMap parameter = new MyTreeMap()
                        .puts("uuid", ConfigTable.Builder().by(context).read("UUID", ""))
                        .puts("ts", GlobalUtils.timestamp())
                        .AesCodeByGet();
                model.HttpRequestForSecretKey(context, GlobalUtils.HOST(), GlobalUtils.ApiName(GlobalUtils.API.SECRET), parameter, new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (null != view) {
                            // Stays empty unless the body has the success code and a data.secret
                            // string; a null body or a missing field throws and also leaves it
                            // empty.
                            String secret = "";
                            try {
                                if (response.body().get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT) {
                                    JsonObject obj = response.body().getAsJsonObject("data");
                                    secret = obj.get("secret").getAsString();
                                    //保存秘钥
                                    MemberTable.Builder().by(context).save("TOKEN", secret);
                                }
                            } catch (Exception e) {
                            } finally {
                                // The finally block runs whether parsing succeeded or threw, so
                                // the chain goes on even with an empty secret. For example, a body
                                // with an error code still leads to a config request signed with
                                // "".
                                view.hideProgress();
                                requestBaseConfig(secret);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // A transport failure ends the chain here: neither config nor banners are
                        // requested, and only the error toast is shown.
                        if (null != view) {
                            view.hideProgress();
                            view.Toast(context.getResources().getString(R.string.http_error));
                        }
                    }
                });
            } else
                requestBaseConfig(secret);
        }
    }

    //请求系统配置
    private void requestBaseConfig(String secret) {
        // EXIST works as a one-time cache flag. After config has been stored it is true and the
        // request is skipped. LoginViewPresenter sets it back to false after a login, so config is
        // fetched again with state "1".
        if (!((boolean) ConfigTable.Builder().by(context).read("EXIST", false))) {
            if (null != view)
                view.showProgress("");
            // Unlike the secret request, these parameters are signed with the secret before they
            // are AES-encoded, so getSignMap has to come before AesCodeByGet.
            MyTreeMap parameter = new MyTreeMap()
                    .puts("state", (boolean) MemberTable.Builder().by(context).read("LOGIN_STATE", false) ? "1" : "0")
                    .puts("uuid", ConfigTable.Builder().by(context).read("UUID", ""))
                    .puts("ts", GlobalUtils.timestamp())
                    .getSignMap(secret)
                    .AesCodeByGet();
            model.HttpRequestForBaseConfig(context, GlobalUtils.HOST(), GlobalUtils.ApiName(GlobalUtils.API.BASE_CONFIG), parameter, new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (null != view) {
                        try {
                            if (response.body().get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT) {
                                JsonObject obj = response.body().getAsJsonObject("data");
                                // List values are kept as JSON strings; requestBannerAndFast reads
                                // MANUAL_URL and MAIN_MENU back from these entries.
                                ConfigTable.Builder().by(context).saveJsonString("MANUAL_URL",
                                        getJsonArray(obj, "manual"));
                                ConfigTable.Builder().by(context).saveJsonString("BANK_MANUAL",
                                        getJsonArray(obj, "bank_manual"));
                                //基本信息
                                JsonObject base = obj.getAsJsonObject("base");
                                // The version and apk_url are cached so that requestBannerAndFast
                                // can offer the upgrade again on later launches without fetching
                                // config.
                                ConfigTable.Builder().by(context).save("VERSION_CODE",
                                        getIntValue(base, "version", 0));
                                ConfigTable.Builder().by(context).save("APK_URL",
                                        getStringValue(base, "apk_url", ""));
                                ConfigTable.Builder().by(context).save("MAX_VERIFY_TIMES",
                                        getIntValue(base, "verify_times", 0));
                                ConfigTable.Builder().by(context).save("VERIFY_INTERVAL",
                                        getIntValue(base, "verify_second", 0));
                                MemberTable.Builder().by(context).save("SCODE",
                                        getStringValue(base, "scode", ""));
                                //在线充值
                                JsonObject payment = obj.getAsJsonObject("payment");
                                // The payment block is optional; when it is absent, the stored
                                // payment flags are left untouched.
                                if (null != payment) {
                                    ConfigTable.Builder().by(context).save("AGRICULTURAL",
                                            getIntValue(payment, "agricultural", 0));
                                    ConfigTable.Builder().by(context).save("AGRICULTURAL_APP",
                                            getIntValue(payment, "agricultural_app", 0));
                                    ConfigTable.Builder().by(context).save("RURALCOMMERCIAL",
                                            getIntValue(payment, "ruralcommercial", 0));
                                    ConfigTable.Builder().by(context).save("ccbpay",
                                            getIntValue(payment, "ccbpay", 0));
                                }
                                //菜单权限
                                JsonObject authority = getJsonObject(obj, "authority");
                                if (null != authority) {
                                    ConfigTable.Builder().by(context).saveJsonString("MAIN_MENU",
                                            getJsonArray(authority, "index"));
                                    ConfigTable.Builder().by(context).saveJsonString("MEMBER_MENU",
                                            getJsonArray(authority, "member"));
                                    ConfigTable.Builder().by(context).saveJsonString("CARD_MENU",
                                            getJsonArray(authority, "cardservice"));
                                }
                                //版本更新
                                if (getIntValue(base, "version", 0) > SystemTool.getAppVersionCode(context)) {
                                    // getDeclaredMethod finds only methods declared on the view's
                                    // own class. If upGrade is missing, the exception skips the
                                    // EXIST save below, so config is fetched again on the next
                                    // run. When a newer version is reported, upGrade is called
                                    // here and again in requestBannerAndFast, which reads the
                                    // cached VERSION_CODE.
                                    Class clazz = Class.forName(view.getClass().getName());
                                    Method upgradeMethod = clazz.getDeclaredMethod("upGrade", String.class);
                                    upgradeMethod.invoke(view, base.get("apk_url").getAsString());
                                }
                                //标识符缓存
                                ConfigTable.Builder().by(context).save("EXIST", true);
                            }
                        } catch (Exception e) {
                        } finally {
                            // As in the secret step, banners are requested even after a parse
                            // failure or a non-success code.
                            if (null != view) {
                                view.hideProgress();
                            }
                            requestBannerAndFast(secret);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // A transport failure stops the chain before banners are requested.
                    if (null != view) {
                        view.hideProgress();
                        view.Toast(context.getResources().getString(R.string.http_error));
                    }
                }
            });
        } else {
            // Config is already cached, so the request goes straight to banners with the same
            // secret.
            requestBannerAndFast(secret);
        }
    }


    private void requestBannerAndFast(String secret) {
        // The identity sent depends on login. A logged-in user sends sys_id from MemberTable; a
        // guest sends uuid. For example, with islogin false the map is {state:"0", uuid:…, ts:…}
        // before signing.
        if (null != view) {
            view.showProgress("");
            boolean islogin = (boolean) MemberTable.Builder().by(context).read("LOGIN_STATE", false);
            String sysid = (String) MemberTable.Builder().by(context).read("ID", "");
            String uuid = (String) ConfigTable.Builder().by(context).read("UUID", "");
            MyTreeMap parameter = new MyTreeMap()
                    .puts("state", islogin ? "1" : "0")
                    .puts(islogin ? "sys_id" : "uuid", islogin ? sysid : uuid)
                    .puts("ts", GlobalUtils.timestamp())
                    .getSignMap(secret);
            // AES encoding is applied here to the already signed map, which keeps the same
            // sign-then-encode order as the config request.
            model.HttpRequestForBannerAndFast(context, GlobalUtils.HOST(), GlobalUtils.ApiName(GlobalUtils.API.BANNER_FAST_INFO), parameter.AesCodeByGet(), new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (null != view) {
                        // The progress indicator is hidden before parsing, so it is dismissed even
                        // when parsing throws.
                        view.hideProgress();
                        ArrayList banners = new ArrayList();
                        ArrayList fastInfos = new ArrayList();
                        try {
                            if (response.body().get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT) {
                                JsonObject data = response.body().getAsJsonObject("data");
                                JsonArray arrBanner = data.getAsJsonArray("banner");
                                // A missing "banner" or "fast" array throws here. The outer catch
                                // then toasts the network error and no view method is called.
                                for (int i = 0; i < arrBanner.size(); i++) {
                                    banners.add((ArticleEntity) JsonUtils.Json2Object(arrBanner.get(i).toString(), ArticleEntity.class));
                                }
                                JsonArray arrFast = data.getAsJsonArray("fast");
                                for (int i = 0; i < arrFast.size(); i++) {
                                    fastInfos.add((ArticleEntity) JsonUtils.Json2Object(arrFast.get(i).toString(), ArticleEntity.class));
                                }
                                // This inner try catches only reflection errors and prints them.
                                // One missing view method stops the calls after it; for example,
                                // without showGuide, initBanner, initMenu and initFastInfo are
                                // never called.
                                Class clazz = null;
                                try {
                                    clazz = Class.forName(view.getClass().getName());

                                    //初始化版本更新
                                    if ((int) ConfigTable.Builder().by(context).read("VERSION_CODE", 0) > SystemTool.getAppVersionCode(context)) {
                                        // Runs only when the cached VERSION_CODE is higher than
                                        // the installed version code. With no config cached, the
                                        // default 0 never triggers it.
                                        Method upgradeMethod = clazz.getDeclaredMethod("upGrade", String.class);
                                        upgradeMethod.invoke(view,
                                                ConfigTable.Builder().by(context).read("APK_URL", ""));
                                    }

                                    //显示使用说明
                                    Method usageGuideMethod = clazz.getDeclaredMethod("showGuide", ArrayList.class);
                                    // MANUAL_URL is read back as an untyped ArrayList, while
                                    // MAIN_MENU below is read as a list of MenuEntity.
                                    usageGuideMethod.invoke(view, ConfigTable.Builder().by(context).readJsonToObject("MANUAL_URL", ArrayList.class));
                                    //初始化Banner/内容
                                    Method bannerMethod = clazz.getDeclaredMethod("initBanner", ArrayList.class);
                                    bannerMethod.invoke(view, banners);

                                    //初始化菜单
                                    Method menuMethod = clazz.getDeclaredMethod("initMenu", ArrayList.class);
                                    menuMethod.invoke(view, ConfigTable.Builder().by(context).readJsonToArray("MAIN_MENU", MenuEntity.class));

                                    //初始化快讯
                                    Method fastInfoMethod = clazz.getDeclaredMethod("initFastInfo", ArrayList.class);
                                    fastInfoMethod.invoke(view, fastInfos);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                }
                            } else if (response.body().get("code").getAsInt() == GlobalUtils.HTTP_CODE_ERROR_TOKEN) {
                                // On the token-error code, both tables and the user cache file are
                                // wiped, so a later requestSecretKey finds no TOKEN and EXIST
                                // reads false. The reflected onResume must be declared on the
                                // view's own class.
                                ConfigTable.Builder().by(context).clear();
                                MemberTable.Builder().by(context).clear();
                                Storage.Builder().out(Storage.Builder().mUserCacheFileName, "");
                                Class clazz = Class.forName(view.getClass().getName());
                                Method onResumeMethod = clazz.getDeclaredMethod("onResume");
                                onResumeMethod.invoke(view);
                            }
                        } catch (Exception e) {
                            // Any failure outside the inner reflection try, including the
                            // token-error branch, ends here with the generic error toast. Some
                            // view init calls may already have run by then.
                            view.Toast(context.getString(R.string.http_error));
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // A transport failure shows only the toast; the view's init methods are not
                    // called.
                    if (null != view) {
                        view.hideProgress();
                        view.Toast(context.getResources().getString(R.string.http_error));
                    }
                }
            });
        }
    }



}
