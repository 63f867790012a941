/*
 * Queries the member's balance, recharge records and bill list, each signed with the stored TOKEN
 * and sent through QueryModel. On the success code, the result goes to a method that the concrete
 * view class declares, found by reflection. On the token-error code forceLogout runs, and whenever
 * nothing throws, msg is toasted afterwards. The two list queries parse data.records into entities
 * and pass the data.more flag along with them, choosing a refresh or load-more callback from the
 * action argument. Any missing field or reflection error falls into a catch that toasts the
 * network error string.
 */
package com.js.schoolapp.mvp.presenter;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.js.schoolapp.R;
import com.js.schoolapp.api.MyTreeMap;
import com.js.schoolapp.mvp.AnchorView;
import com.js.schoolapp.mvp.GlobalUtils;
import com.js.schoolapp.mvp.db.MemberTable;
import com.js.schoolapp.mvp.entity.RechargeRecordEntity;
import com.js.schoolapp.mvp.entity.TransactionEntity;
import com.js.schoolapp.mvp.model.QueryModel;
import com.js.schoolapp.utils.JsonUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 查询服务
 */
public class QueryPresenter extends BasePresenter {
    /**
     * Built in the constructor; all three queries go through this one instance.
     */
    private QueryModel model;

    public QueryPresenter(Context context, AnchorView anchorView) {
        this.context = context;
        this.view = anchorView;
        this.model = new QueryModel();
    }

    /**
     * [余额查询]
     */
    public void requestBalance(){

        // There are no input checks here; only a null view stops the request.
        if (view == null) return;

        view.showProgress("");

        // The member's stored ID and card number identify the account; the values read from
        // MemberTable are passed straight to puts.
        MyTreeMap tm = new MyTreeMap()
                .puts("sys_id", MemberTable.Builder().by(context).read("ID",""))
                .puts("card_id", MemberTable.Builder().by(context).read("CARD_NO",""))
                .puts("ts", GlobalUtils.timestamp());
        tm = tm.getSignMap((String) MemberTable.Builder().by(context).read("TOKEN",""));
        model.HttpRequestForBalance(context, GlobalUtils.HOST(), GlobalUtils.ApiName(GlobalUtils.API.BALANCE), tm.AesCodeByPost(), new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (view == null) return;
                view.hideProgress();
                try {
                    JsonObject jsonObject = response.body();
                    if (jsonObject.get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT){
                        Class<?> clazz = Class.forName(view.getClass().getName());
                        // requestResult(String) must be declared on the view class itself, because
                        // getDeclaredMethod ignores inherited methods.
                        Method method = clazz.getDeclaredMethod("requestResult", String.class);
                        // toString gives the JSON text of the element. A numeric balance of 12.5
                        // arrives as 12.5, while the string balance "12.5" arrives with its double
                        // quotes included. A missing balance throws into the catch.
                        String balance = jsonObject.getAsJsonObject("data").get("balance").toString();
                        method.invoke(view, balance);
                    }else if (jsonObject.get("code").getAsInt() == GlobalUtils.HTTP_CODE_ERROR_TOKEN){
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
     * [充值记录查询]
     * @param action
     */

    public void requestRechargeRecord(String action,String pagesize ,String maxormin ,String nextorpre ,String state) {

        // Paging values are passed through as given and none of them are checked. action is not
        // used until the response arrives.
        if (view == null) return;

        view.showProgress("");

        // maxormin, nextorpre and state go to the server unchanged; this method neither computes
        // nor validates them.
        MyTreeMap tm = new MyTreeMap()
                .puts("sys_id", MemberTable.Builder().by(context).read("ID",""))
                .puts("card_id", MemberTable.Builder().by(context).read("CARD_NO",""))
                .puts("maxormin",maxormin)
                .puts("pagesize",pagesize)//每页记录数
                .puts("nextorpre",nextorpre)
                .puts("state",state)
                .puts("ts", GlobalUtils.timestamp());
        tm = tm.getSignMap((String) MemberTable.Builder().by(context).read("TOKEN",""));
        model.HttpRequestForRechargeRecord(context, GlobalUtils.HOST(), GlobalUtils.ApiName(GlobalUtils.API.RECHARGE_RECORD), tm.AesCodeByPost(), new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (view == null) return;
                view.hideProgress();
                try {
                    JsonObject jsonObject = response.body();
                    if (jsonObject.get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT){
                        ArrayList<RechargeRecordEntity> list = new ArrayList<>();
                        boolean more = false;
                        // If data is present but is not an object, for example an array or JSON
                        // null, the list stays empty and more stays false, yet the view callback
                        // still runs. If data is absent, get returns null and the call throws into
                        // the catch.
                        if (jsonObject.get("data").isJsonObject()){
                            JsonArray jsonArray = jsonObject.getAsJsonObject("data").getAsJsonArray("records");
                            // A missing records or more field throws, and so does a single bad
                            // record inside the loop. Each of these skips the view call, so the
                            // view never receives a partial list.
                            more = jsonObject.getAsJsonObject("data").get("more").getAsBoolean();
                            for (int idx = 0;idx < jsonArray.size();idx++){
                                JsonObject tJo = jsonArray.get(idx).getAsJsonObject();
                                // Each record is converted from its JSON text by
                                // JsonUtils.Json2Object and cast to RechargeRecordEntity. Records
                                // are added in the order the server sent them.
                                RechargeRecordEntity record = (RechargeRecordEntity) JsonUtils.Json2Object(tJo.toString(),RechargeRecordEntity.class);
                                list.add(record);
                            }
                        }

                        Class<?> clazz = Class.forName(view.getClass().getName());
                        // action is only checked once the response arrives. Any value other than
                        // refresh or loadmore calls no view method, though msg is still toasted. A
                        // null action throws and ends in the catch.
                        if (action.equals("refresh")){
                            Method method = clazz.getDeclaredMethod("onRefreshResult", boolean.class,ArrayList.class);
                            method.invoke(view, more,list);
                        }else if (action.equals("loadmore")){
                            Method method = clazz.getDeclaredMethod("onLoadMoreResult", boolean.class,ArrayList.class);
                            method.invoke(view, more,list);
                        }
                    }else if (jsonObject.get("code").getAsInt() == GlobalUtils.HTTP_CODE_ERROR_TOKEN){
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
     * 查询对账单流水
     * @param action
     * @param date
     * @param maxormin
     */
    public void requestBillList(String action,String date,String maxormin){

        if (view == null) return;

        view.showProgress("");

        // The date loses every hyphen before it is sent, so it must be non-null. The page size is
        // fixed at 10 and nextorpre at 1 for every call; only date and maxormin vary.
        MyTreeMap tm = new MyTreeMap()
                .puts("sys_id", MemberTable.Builder().by(context).read("ID",""))
                .puts("card_id", MemberTable.Builder().by(context).read("CARD_NO",""))
                .puts("date",date.replaceAll("-",""))
                .puts("maxormin",maxormin)
                .puts("pagesize","10")
                .puts("nextorpre","1")
                .puts("ts", GlobalUtils.timestamp());
        tm = tm.getSignMap((String) MemberTable.Builder().by(context).read("TOKEN",""));
        // This query is encoded with AesCodeByGet, while the other two queries use AesCodeByPost.
        model.HttpRequestForBillList(context, GlobalUtils.HOST(), GlobalUtils.ApiName(GlobalUtils.API.BILL_LIST), tm.AesCodeByGet(), new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (view == null) return;
                view.hideProgress();
                try {
                    JsonObject jsonObject = response.body();
                    if (jsonObject.get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT){
                        ArrayList<TransactionEntity> list = new ArrayList<>();
                        boolean more = false;
                        // Parsed the same way as the recharge records, but into TransactionEntity,
                        // and here more is read before records.
                        if (jsonObject.get("data").isJsonObject()){
                            more = jsonObject.getAsJsonObject("data").get("more").getAsBoolean();
                            JsonArray jsonArray = jsonObject.getAsJsonObject("data").getAsJsonArray("records");
                            for (int idx = 0;idx < jsonArray.size();idx++){
                                JsonObject tJo = jsonArray.get(idx).getAsJsonObject();
                                TransactionEntity record = (TransactionEntity) JsonUtils.Json2Object(tJo.toString(),TransactionEntity.class);
                                list.add(record);
                            }
                        }
                        Class<?> clazz = Class.forName(view.getClass().getName());
                        // Dispatch matches requestRechargeRecord: only refresh and loadmore reach
                        // the view, and a null action ends in the catch.
                        if (action.equals("refresh")){
                            Method method = clazz.getDeclaredMethod("onRefreshResult", boolean.class,ArrayList.class);
                            method.invoke(view, more,list);
                        }else if (action.equals("loadmore")){
                            Method method = clazz.getDeclaredMethod("onLoadMoreResult", boolean.class,ArrayList.class);
                            method.invoke(view, more,list);
                        }
                    }else if (jsonObject.get("code").getAsInt() == GlobalUtils.HTTP_CODE_ERROR_TOKEN){
                        // On a token error forceLogout runs, and msg is still toasted after it.
                        forceLogout();
                    }

                    view.Toast(jsonObject.get("msg").getAsString());
                }catch (Exception e){
                    view.Toast(context.getString(R.string.http_error));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On a transport failure progress is hidden and the generic network error is
                // shown; neither list callback is invoked.
                if (view == null) return;
                view.hideProgress();
                view.Toast(context.getString(R.string.http_error));
            }
        });

    }

}
