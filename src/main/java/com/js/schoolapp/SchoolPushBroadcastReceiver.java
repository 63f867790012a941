/*
 * Shows a notification for each push-message broadcast, built from the MessageEntity in its "msg"
 * extra. Tapping it opens MessageActivity with that message when the app is already running, and
 * otherwise SplashActivity, so the normal startup runs first. The "id" extra serves as both the
 * PendingIntent request code and the notification id. Messages with different ids therefore stack,
 * while a repeated id replaces the earlier notification and its tap target.
 */
package com.js.schoolapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.js.schoolapp.mvp.GlobalUtils;
import com.js.schoolapp.mvp.entity.MessageEntity;
import com.js.schoolapp.mvp.view.acties.MessageActivity;
import com.js.schoolapp.utils.SystemTool;

public class SchoolPushBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SchoolApplication app = (SchoolApplication) context.getApplicationContext();

        if (intent.getAction().equals(GlobalUtils.BROADCAST_MESSAGE_NOTIFICATION_FILTER)) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            PendingIntent pt;
            MessageEntity msg = (MessageEntity) intent.getSerializableExtra("msg");
            if(SystemTool.isAppRunning(context)) {
                pt = PendingIntent.getActivity(context, intent.getIntExtra("id", 0), new Intent(context, MessageActivity.class).putExtra("msg", msg), PendingIntent.FLAG_CANCEL_CURRENT);
            }else {
                // In this branch the message is not passed on; SplashActivity opens without it.
                pt = PendingIntent.getActivity(context, intent.getIntExtra("id", 0), new Intent(context, SplashActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
            }
            Bitmap bi = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            Notification.Builder builder = new Notification.Builder(context);

            builder.setContentTitle(msg.getTitle()).setContentText(msg.getContent()).setSubText("").setTicker("您收到新的消息")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(bi)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(pt);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//为了兼容21以下版本锁屏消息提醒
                builder.setVisibility(Notification.VISIBILITY_PRIVATE);
            }

            // A missing "id" falls back to 0, so all messages without an id share one notification
            // slot.
            manager.notify(intent.getIntExtra("id", 0), builder.build());
        }
    }
}
