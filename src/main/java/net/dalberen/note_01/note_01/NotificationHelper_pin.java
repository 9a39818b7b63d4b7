/*
 * Builds and posts ongoing notifications for pinned notes. The constructor keeps the application
 * context and creates the low-importance channel once on API 26 and up. A caller sets set_niid,
 * builds the notification with getNotification, then posts it with notify using the same id.
 * Posting again under an id replaces that notification in place. del_Notification removes one
 * notification by id, and del_all_Notification removes every notification of the app.
 */
package net.dalberen.note_01.note_01;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Notifications of pinned notes (note_info[7] "1"). One notification per note, its id the note id
 * (niid); it shows the note's file name and text, stays until the pin is cleared, and a tap opens
 * MainActivity with the int extra "set_niid", which opens that note.
 */
public class NotificationHelper_pin {

    /**
     * Every notification posted through this helper uses this channel.
     */
    static final String channel_id = "note_01_pin";
    // 通知に載せる本文の上限（Binderの転送上限を超えないように）
    static final int text_limit = 5000;

    /**
     * The application context is kept so this helper holds no reference to an activity.
     */
    Context context;
    NotificationManager manager;
    /**
     * Must be set before getNotification; with the default 0, note id 0 is looked up.
     */
    public int set_niid = 0;

    public NotificationHelper_pin(Context context){
        this.context = context.getApplicationContext();
        manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        //　通知チャネルの作成（API 26以降）

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // An existing channel is left as it is, so any settings changed on it are kept.
            if(manager.getNotificationChannel(channel_id) == null){
                manager.createNotificationChannel(new NotificationChannel(channel_id,
                        this.context.getString(R.string.ntf_ch_pin), NotificationManager.IMPORTANCE_LOW));
            }
        }
    }
    //---------------------------------------------------------------------------------------------------
    //　set_niidのメモの通知を作成

    public Notification getNotification(){
        DatabaseHelper DatabaseHelper = new DatabaseHelper(context);
        // Indexes 9 and 10 give the title and text. Missing values become "", so the builder never
        // gets null.
        String[] note_info_ary = DatabaseHelper.sel_note_info_data(set_niid, "");
        DatabaseHelper.close();
        String title = note_info_ary[9] != null ? note_info_ary[9] : "";
        String text = note_info_ary[10] != null ? note_info_ary[10] : "";
        // Example: text of 7000 characters is cut to its first 5000; text of 5000 or fewer is kept
        // whole.
        if(text.length() > text_limit){
            text = text.substring(0, text_limit);
        }

        //　タップでメモを開く

        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.putExtra("set_niid", set_niid);
        // NEW_TASK is needed because the intent starts from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int pi_flg = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from API 23, so it is added only there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            pi_flg = pi_flg | PendingIntent.FLAG_IMMUTABLE;
        }
        // The note id is used as the request code, so each note gets its own PendingIntent; with a
        // shared code, FLAG_UPDATE_CURRENT would overwrite the set_niid extra of other notes.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, set_niid, intent, pi_flg);

        // Ongoing keeps the notification from being swiped away, and only-alert-once keeps
        // re-posts quiet.
        return new NotificationCompat.Builder(context, channel_id)
                .setSmallIcon(android.R.drawable.ic_menu_edit)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
    }
    //---------------------------------------------------------------------------------------------------
    //　通知送信

    public void notify(int niid, Notification notification){
        // A later call with the same niid replaces the shown notification.
        manager.notify(niid, notification);
    }
    //---------------------------------------------------------------------------------------------------
    //　通知削除

    public void del_Notification(int niid){
        manager.cancel(niid);
    }
    //---------------------------------------------------------------------------------------------------
    //　全通知削除

    public void del_all_Notification(){
        // This removes every notification of the app, not only the pinned ones.
        manager.cancelAll();
    }
}
