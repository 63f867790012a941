/*
 * Polls the server for new messages about every five seconds while the service runs. onCreate
 * makes a broadcast PendingIntent for the "PULL_MESSAGE" action and registers a receiver for it.
 * onStartCommand sets a repeating wakeup alarm that fires that broadcast, and onDestroy cancels
 * the alarm and unregisters the receiver. On each alarm, if the member table says the user is
 * logged in, a signed request with the member ID and a timestamp is posted. Each message in the
 * reply's data array is sent on as its own notification broadcast.
 */
package com.js.schoolapp.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.js.schoolapp.api.MyTreeMap;
import com.js.schoolapp.api.dealPost;
import com.js.schoolapp.mvp.GlobalUtils;
import com.js.schoolapp.mvp.OkHttpClientUtils;
import com.js.schoolapp.mvp.db.MemberTable;
import com.js.schoolapp.mvp.entity.MessageEntity;
import com.js.schoolapp.utils.JsonUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageService extends Service {
    private Intent alarmIntent = null;
    private PendingIntent alarmPi = null;
    private AlarmManager alarm = null;

    @Override
    public IBinder onBind(Intent intent) {
        throw null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        alarmIntent = new Intent();
        alarmIntent.setAction("PULL_MESSAGE");
        // Request code 0 and no flags return the same PendingIntent for this intent each time, so
        // setRepeating and cancel refer to the same alarm.
        alarmPi = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
        alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        //注册闹铃广播接收者
        IntentFilter filter = new IntentFilter();
        filter.addAction("PULL_MESSAGE");
        // Registered at runtime, so polls are received only while this service is alive.
        registerReceiver(alarmReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (alarm != null) {
            // First fire is one second from now, then every 5,000 ms of elapsed time, waking the
            // device. Calling it again on a later start replaces the earlier alarm for the same
            // PendingIntent.
            alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, 5 * 1000, alarmPi);
        }
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (alarm != null) {
            // Cancelled before the receiver is removed, so no further alarms are scheduled for a
            // receiver that is gone.
            alarm.cancel(alarmPi);
        }
        unregisterReceiver(alarmReceiver);
    }

    private BroadcastReceiver alarmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null&&intent.getAction().equals("PULL_MESSAGE")) {
                // LOGIN_STATE defaults to false, so without a stored login no request is made on
                // that tick.
                if((Boolean) MemberTable.Builder().by(getApplication()).read("LOGIN_STATE",false)){
                    // sys_id and ts are put into the map, which is passed to getSignMap with the
                    // stored TOKEN and then to AesCodeByPost to form the request parameters.
                    MyTreeMap options = new MyTreeMap()
                            .puts("sys_id",MemberTable.Builder().by(getApplication()).read("ID",""))
                            .puts("ts", GlobalUtils.timestamp())
                            .getSignMap((String)MemberTable.Builder().by(getApplication()).read("TOKEN","")).AesCodeByPost();
                    // enqueue sends the request asynchronously, so the receiver returns at once
                    // and the reply comes back through the callback.
                    OkHttpClientUtils
                            .Builder(getApplication())
                            .build(GlobalUtils.HOST(), dealPost.class)
                            .response(GlobalUtils.ApiName(GlobalUtils.API.MESSAGE_PUSH), options)
                            .enqueue(new Callback<JsonObject>() {
                                @Override
                                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                    try{
                                        // Replies whose code differs from HTTP_CODE_CORRECT are
                                        // dropped without notice.
                                        if(response.body().get("code").getAsInt()==GlobalUtils.HTTP_CODE_CORRECT){
                                            JsonArray array=response.body().getAsJsonArray("data");
                                            if(array.size()>0){
                                                for(int i=0;i<array.size();i++){
                                                    // Each element becomes a MessageEntity and its own
                                                    // broadcast, so three messages produce three
                                                    // notifications.
                                                    MessageEntity entity=(MessageEntity) JsonUtils.Json2Object(array.get(i).toString() , MessageEntity.class);
                                                    Intent intent=new Intent(GlobalUtils.BROADCAST_MESSAGE_NOTIFICATION_FILTER);
                                                    // Current millis mod 1000 plus the index; millis
                                                    // ending in 437 with three messages give ids 437,
                                                    // 438 and 439. Ids from different polls can repeat.
                                                    intent.putExtra("id",(int)(System.currentTimeMillis()%1000)+i);
                                                    intent.putExtra("msg",entity);
                                                    MessageService.this.sendBroadcast(intent);
                                                }
                                            }
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                // Network failures are ignored; the next alarm simply polls again.
                                @Override
                                public void onFailure(Call<JsonObject> call, Throwable t) {

                                }
                            });
                }
            }
        }
    };
}
