/*
 * Requests a verification code for a phone number while enforcing a per-day request limit kept in
 * ConfigTable. Before sending, requestVerifyCode resets the counter if the stored day is older
 * than today, then compares the counter with the stored maximum. If under the limit, it sends a
 * signed GET request. Only a reply with the success code and state 1 raises the counter and
 * notifies the view through requestCodeResult, which is found by reflection on the view's runtime
 * class.
 */
package com.js.schoolapp.mvp.presenter;

import android.content.Context;

import com.google.gson.JsonObject;
import com.js.schoolapp.R;
import com.js.schoolapp.api.MyTreeMap;
import com.js.schoolapp.mvp.AnchorView;
import com.js.schoolapp.mvp.GlobalUtils;
import com.js.schoolapp.mvp.db.ConfigTable;
import com.js.schoolapp.mvp.db.MemberTable;
import com.js.schoolapp.mvp.model.VerifyCodeModel;
import com.js.schoolapp.utils.StringUtils;

import java.lang.reflect.Method;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 获取校验码
 */

public class VerifyCodePresenter extends BasePresenter {

    private VerifyCodeModel model;

    public VerifyCodePresenter(Context context, AnchorView view) {
        this.context = context;
        this.view = view;
        model = new VerifyCodeModel();
    }

    /**
     * 获取验证码
     *
     * @param phone 手机号：主要是根据手机号发送验证码
     * @param type  类型
     */
    public void requestVerifyCode(String phone, String type) {
        if (view == null) {
            return;
        }
        //保存时间与当前时间对比
        int lastDate = (int) ConfigTable.Builder().by(context).read("LAST_VERIFY_DATE", 0);
        // The day is held as a yyyyMMdd integer, so a later day is always a larger number and a
        // plain less-than comparison detects a new day.
        int currentDate = Integer.parseInt(StringUtils.getDateTime("yyyyMMdd"));
        // The daily counter resets only when the stored day is earlier than today, which then
        // becomes the stored day.
        if (lastDate < currentDate) {
            ConfigTable.Builder().by(context).save("VERIFY_COUNTER", 0);
            ConfigTable.Builder().by(context).save("LAST_VERIFY_DATE", currentDate);
        }

        int counter = (int) ConfigTable.Builder().by(context).read("VERIFY_COUNTER", 0);
        // The limit defaults to 0 when nothing is stored, so no code can be requested. When the
        // limit is reached the method only says so, with no spinner.
        int maxTimes = (int) ConfigTable.Builder().by(context).read("MAX_VERIFY_TIMES", 0);
        // For example, with a limit of 5, counters 0 through 4 allow a request. After the fifth
        // successful reply the counter is 5, and the limit toast shows until the day changes.
        if (counter < maxTimes) {
            view.showProgress("");

            // type is passed through unchanged next to the mobile number, and the reply's state
            // decides what follows.
            MyTreeMap myTreeMap = new MyTreeMap().puts("uuid", ConfigTable.Builder().by(context).read("UUID", ""))
                    .puts("type", type)
                    .puts("mobile", phone)
                    .puts("ts", GlobalUtils.timestamp());

            String token = (String) MemberTable.Builder().by(context).read("TOKEN", "");
            MyTreeMap signMap = myTreeMap.getSignMap(token).AesCodeByGet();

            model.HttpRequestForVerifyCode(context, GlobalUtils.HOST(),
                    GlobalUtils.ApiName(GlobalUtils.API.VERIFY_CODE), signMap, new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            if (view == null) {
                                return;
                            }
                            JsonObject body = null;
                            try {
                                body = response.body();
                                if (body.get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT) {
                                    int status = body.getAsJsonObject("data").get("state").getAsInt();
                                    //status:1
                                    if (status == 1) {
                                        //记录获取验证码的次数
                                        int counter = (int) ConfigTable.Builder().by(context).read("VERIFY_COUNTER", 0);
                                        // The counter is re-read from storage when the reply
                                        // arrives instead of reusing the value checked before
                                        // sending. Replies handled one after another therefore
                                        // each add one to the stored total.
                                        counter = counter + 1;
                                        ConfigTable.Builder().by(context).save("VERIFY_COUNTER", counter);
                                        view.Toast("验证码已发，请注意查看");
                                        //通知View验证码已发送
                                        try {
                                            // This has its own try block, so a view without
                                            // requestCodeResult still keeps the incremented
                                            // counter and the sent toast; the lookup failure is
                                            // dropped silently.
                                            Class<?> aClass = Class.forName(view.getClass().getName());
                                            Method requestCodeResult = aClass.getDeclaredMethod("requestCodeResult");
                                            requestCodeResult.invoke(view);
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                                // msg is toasted on every parsed reply, so a successful send shows
                                // two toasts in a row.
                                view.Toast(body.get("msg").getAsString());
                            } catch (Exception e) {
                                view.Toast(context.getString(R.string.http_error));
                            } finally {
                                view.hideProgress();
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            if (view != null) {
                                view.hideProgress();
                                view.Toast(context.getResources().getString(R.string.http_error));
                            }
                        }
                    });

        } else {
            view.Toast("今日获取验证码次数已达上限");
        }
    }
}
