/*
 * Handles Firebase Cloud Messaging deliveries for the app. For each incoming message,
 * onMessageReceived logs the title when the message carries a notification payload, and then sets
 * the launcher badge to 1 whatever the message holds. sendNotification builds a notification that
 * opens TransactionActivity, adds a big picture when the data map has a non-empty picture_url,
 * creates the channel on Android O and later, and posts the notification under id 0.
 */
package com.ralvotia.maintenancecommunity.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ralvotia.maintenancecommunity.R;
import com.ralvotia.maintenancecommunity.User.TransactionActivity;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

//TODO เป็น Service ที่ต้องมีใน app เพราะถ้ามีผลมการแจ้งเตือนจะเ่รียก Class นี้หลังจาก Notification มา
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "Message";

    /**
     * A message without a notification payload skips the log but still sets the badge, so the
     * badge reads 1 after any message, not a running count.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        //TODO ถ้าเรียกตอนแอพปิดแจ้งเตือนจะส่งตัวนี้มาเลย (notifcation == null)
        if (remoteMessage.getNotification() != null) {
            Log.e("notification", remoteMessage.getNotification().getTitle() + "HELLO");
        }
        //TODO APP ต้องเป็น Badge Number
        ShortcutBadger.applyCount(getApplicationContext(), 1);
    }

    private void sendNotification(RemoteMessage.Notification notification, Map<String, String> data)
    {
        // Decoded from a bundled drawable on each call, so nothing is cached between
        // notifications.
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_profile);

        //TODO แจ้งเสร็จจะไปต่อไหนสามารถเขียน intent ไปที่ไหนก็ได้
        Intent intent = new Intent(this, TransactionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT means the PendingIntent can be fired only once, and
        // CLEAR_TOP brings back an existing TransactionActivity instead of stacking a new one on
        // top.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // The builder and the channel below have to share this id, or the notification would
        // target a channel that does not exist on Android O and later.
        String NOTIFICATION_CHANNEL_ID = "channel_id";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(notification.getTitle()) //TODO ตั้งชื่อหัวข้อเรื่อง
                .setContentText(notification.getBody()) //TODO ข้อความ
                .setAutoCancel(true) //TODO true ถ้า Tap แล้ว Notification จะหายไปเอง
                .setContentIntent(pendingIntent)
                .setContentInfo(notification.getTitle()) //TODO ชื่อเรื่อง
                .setLargeIcon(largeIcon) //TODO ภาพบนหน้า
                .setColor(Color.RED) //TODO สีขอบภาพ
                .setLights(Color.RED, 1000, 300) //TODO ไฟLED หมายถึงสีแดงกระพริบ 1000ms/300ms
                .setDefaults(Notification.DEFAULT_VIBRATE) //TODO ตั้งการสั่นแบบค่าเริ่มต้น
                .setSmallIcon(R.drawable.icon_back);

        //TODO เพิ่มภาพด้านล่างเพิ่ม
        try {
            String picture_url = data.get("picture_url");
            // A null or empty picture_url skips the download and keeps the plain text layout.
            if(picture_url != null && !"".equals(picture_url))
            {
                URL url = new URL(picture_url);
                // A malformed URL or a failed connection throws an IOException, which lands in the
                // catch, so the notification is still posted without a picture.
                Bitmap bigPicture = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                builder.setStyle(
                        new NotificationCompat.BigPictureStyle().bigPicture(bigPicture).setSummaryText(notification.getBody()) //TODO Summary ตราบใด Notificatiion ถูกขยาย
                );
                builder.setContentIntent(pendingIntent);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O onward, and the channel has to be created before
        // notify or the notification is dropped on those versions.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String NOTIFICATION_CHANNEL_NAME = "channel_name";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME,importance);
            notificationChannel.setDescription("channel description"); //TODO ข้อความอธิบาย channel
            notificationChannel.setShowBadge(true); //TODO ตัวเลขของ notif
            notificationChannel.canShowBadge(); //TODO ตรวจว่าแสดง badge ได้หรือไม่
            notificationChannel.enableLights(true); //TODO แสดงไฟ เฉพาะบาง phone
            notificationChannel.setLightColor(Color.RED); //TODO สีไฟ
            notificationChannel.enableVibration(true); //TODO กระตุก
            // The first value is the delay before vibrating, and the rest alternate on and off:
            // wait 1000 ms, vibrate 1000, pause 1000, vibrate 1000, pause 1000.
            notificationChannel.setVibrationPattern(new long[]{1000, 1000, 1000, 1000, 1000});

            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The fixed id 0 makes each new notification replace the one before instead of adding
        // another.
        notificationManager.notify(0,builder.build());
    }

}
