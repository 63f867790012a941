/*
 * Turns app-wide broadcasts into user-visible effects. Download-progress broadcasts become one
 * reusable progress notification, and the final one is a tappable notification that hands the
 * intent to UpdateService. The reboot broadcast wipes the stored config, member data and cached
 * user file, then reopens HomeActivity.
 */
package com.js.schoolapp;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.js.schoolapp.mvp.GlobalUtils;
import com.js.schoolapp.mvp.Storage;
import com.js.schoolapp.mvp.db.ConfigTable;
import com.js.schoolapp.mvp.db.MemberTable;
import com.js.schoolapp.mvp.view.acties.HomeActivity;
import com.js.schoolapp.update.UpdateService;

public class AppBroadcastReceiver extends BroadcastReceiver {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(GlobalUtils.BROADCAST_MESSAGE_NOTIFICATION_DOWNLOAD)) { //单次进度
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification.Builder builder = new Notification.Builder(context);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setAutoCancel(true); //点击后自动删除
            builder.setOngoing(false);

            String action = intent.getStringExtra("action");
            String type = intent.getStringExtra("type");
            // Only broadcasts whose "type" extra is "back" post a notification; any other type is
            // received and dropped.
            if(type.equals("back")){
                if (action.equals("download")) {
                    int progress = intent.getIntExtra("progress", 0);

                    // Text is the total, a slash, the received amount and the percent: total
                    // "2048", rcv "1024" and progress 50 give "2048/1024 50%".
                    builder.setContentText(intent.getStringExtra("total") + "/" + intent.getStringExtra("rcv") + " " + progress + "%"); //内容区
                    builder.setProgress(100, progress, false);//ProgressBar 进度
                    builder.setContentTitle("正在下载");

                } else if (action.equals("install")) {//发起安装
                    builder.setOngoing(true);//sdk  操作持续中，不可取消

                    builder.setContentText("100%");
                    builder.setProgress(100, 100, false);//ProgressBar 进度

                    builder.setContentTitle("下载完成，点击安装");
                    builder.setDefaults(Notification.DEFAULT_SOUND);//声音

                    // Tapping sends this same intent, retargeted at UpdateService and still
                    // carrying action "install", to the service under the fixed request code 100.
                    builder.setContentIntent(PendingIntent.getService(context, 100, intent.setClass(context, UpdateService.class), Intent.FLAG_ACTIVITY_NEW_TASK));
                }

                // The fixed id 999 makes every progress update and the final install notice
                // replace the same notification instead of stacking.
                manager.notify(999, builder.build());
            }
        }else if(intent.getAction().equals(GlobalUtils.BROADCAST_SYSTEM_REBOOT)){
            ConfigTable.Builder().by(context).clear();
            MemberTable.Builder().by(context).clear();
            // Blanking the user cache file makes SplashActivity find it empty on the next start,
            // so no login is restored.
            Storage.Builder().out(Storage.Builder().mUserCacheFileName, "");
            // NEW_TASK is required to start an activity from a receiver's context, and CLEAR_TOP
            // drops any activities above an existing HomeActivity.
            context.startActivity(new Intent(context, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
