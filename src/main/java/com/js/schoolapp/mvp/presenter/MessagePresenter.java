/*
 * Loads, reads and deletes user messages through MessageModel for a view, usually MessageActivity.
 * Each request signs the stored ID and a timestamp with the stored TOKEN through MyTreeMap, shows
 * progress, and hides it in the callback. requestMessage pages the list by a cursor value and a
 * direction flag and sends the parsed MessageEntity list to the view's refresh or load-more method
 * by reflection. requestDelete removes the message from the view straight away and again after the
 * server confirms it. A token-error code triggers forceLogout for every request that parses the
 * reply.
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
import com.js.schoolapp.mvp.entity.MessageEntity;
import com.js.schoolapp.mvp.model.MessageModel;
import com.js.schoolapp.mvp.view.acties.MessageActivity;
import com.js.schoolapp.utils.JsonUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessagePresenter extends BasePresenter {

    /**
     * Package-private and created once in the constructor; all three requests share it.
     */
    MessageModel model;

    public MessagePresenter(Context context, AnchorView view) {
        super.context = context;
        super.view = view;

        model = new MessageModel();
    }

    /**
     * offset is sent as "maxormin" and flag as "nextorpre", each turned into a string, and the
     * page size is fixed at 10 records.
     */
    public void requestMessage(final String state, int offset, int flag) {
        if (view != null) {
            view.showProgress("");
            MyTreeMap params = new MyTreeMap()
                    .puts("sys_id", MemberTable.Builder().by(context).read("ID", ""))
                    .puts("maxormin", offset + "")
                    .puts("pagesize", "10")
                    .puts("nextorpre", flag + "")
                    .puts("ts", GlobalUtils.timestamp())
                    .getSignMap((String) MemberTable.Builder().by(context).read("TOKEN", ""));

            model.HttpRequestForMessage(context, GlobalUtils.HOST(),
                    GlobalUtils.ApiName(GlobalUtils.API.MESSAGE_OLD),
                    params.AesCodeByPost(),
                    new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            if (view != null) {
                                view.hideProgress();
                                try {
                                    JsonObject body = response.body();
                                    if (body.get("code").getAsInt() == GlobalUtils.HTTP_CODE_CORRECT) {
                                        ArrayList<MessageEntity> arrayList = new ArrayList<>();
                                        // data must contain a boolean "more" and a "records"
                                        // array; if either is missing, the catch below shows
                                        // http_error and the view gets no list.
                                        boolean hasMore = body.getAsJsonObject("data").get("more").getAsBoolean();
                                        JsonArray data = body.getAsJsonObject("data").get("records").getAsJsonArray();
                                        for (int i = 0; i < data.size(); i++) {
                                            // Each record is turned back into JSON text and mapped
                                            // to a MessageEntity one at a time, which keeps the
                                            // server order.
                                            MessageEntity entity = (MessageEntity) JsonUtils.Json2Object(data.get(i).toString(), MessageEntity.class);
                                            arrayList.add(entity);
                                        }
                                        Class target = Class.forName(view.getClass().getName());
                                        // Only the exact string "refresh" selects onRefreshResult;
                                        // any other state goes to onLoadMoreResult. Example: state
                                        // "refresh", three records and more=true gives
                                        // onRefreshResult(true, a list of 3). A null state throws
                                        // here and ends in the http_error toast.
                                        if (state.equals("refresh")) {
                                            Method method = target.getDeclaredMethod("onRefreshResult", boolean.class, ArrayList.class);
                                            method.invoke(view, hasMore, arrayList);
                                        } else {
                                            Method method = target.getDeclaredMethod("onLoadMoreResult", boolean.class, ArrayList.class);
                                            method.invoke(view, hasMore, arrayList);
                                        }
                                    } else if (body.get("code").getAsInt() == GlobalUtils.HTTP_CODE_ERROR_TOKEN) {
                                        forceLogout();
                                    }
                                    // Reads the message again from response.body(); it is shown
                                    // after the list is delivered, including on success.
                                    view.Toast(response.body().get("msg").getAsString());
                                } catch (Exception unused) {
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
     * Sends the message id to the read endpoint; both callbacks only hide the progress indicator,
     * and nothing from the reply reaches the view.
     */
    public void requestDetail(long id) {
        if (view != null) {
            view.showProgress("");
            MyTreeMap params = new MyTreeMap()
                    .puts("sys_id", MemberTable.Builder().by(context).read("ID", ""))
                    .puts("id", id + "")
                    .puts("ts", GlobalUtils.timestamp())
                    .getSignMap((String) MemberTable.Builder().by(context).read("TOKEN", ""));

            model.HttpRequestForDetail(context, GlobalUtils.HOST(),
                    GlobalUtils.ApiName(GlobalUtils.API.MESSAGE_READ),
                    params.AesCodeByPost(),
                    new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            if (view != null) {
                                view.hideProgress();
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                            if (view != null) {
                                view.hideProgress();
                            }
                        }
                    });
        }
    }

    /**
     * The view must be a MessageActivity. The item is removed from the view before the request is
     * sent, so the list updates even if the request later fails.
     */
    public void requestDelete(final long id) {
        if (view != null) {
            ((MessageActivity) view).onDeleteResult(id);

            view.showProgress("");
            MyTreeMap params = new MyTreeMap()
                    .puts("sys_id", MemberTable.Builder().by(context).read("ID", ""))
                    .puts("id", id + "")
                    .puts("ts", GlobalUtils.timestamp())
                    .getSignMap((String) MemberTable.Builder().by(context).read("TOKEN", ""));

            model.HttpRequestForDeleteMessage(context, GlobalUtils.HOST(),
                    GlobalUtils.ApiName(GlobalUtils.API.MESSAGE_DEL),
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
                                        // A state other than 1 leaves the view as it is after the
                                        // first removal and only shows the message.
                                        boolean delSuccess = rdata.get("state").getAsInt() == 1;
                                        if (delSuccess)
                                            ((MessageActivity) view).onDeleteResult(id);
                                    } else if (body.get("code").getAsInt() == GlobalUtils.HTTP_CODE_ERROR_TOKEN) {
                                        forceLogout();
                                    }
                                    // Shown for every parsed code, so the user sees the server
                                    // message whether or not the delete succeeded.
                                    view.Toast(response.body().get("msg").getAsString());
                                } catch (Exception unused) {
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
