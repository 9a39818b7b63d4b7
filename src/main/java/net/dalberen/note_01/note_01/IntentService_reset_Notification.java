package net.dalberen.note_01.note_01;

import android.app.IntentService;
import android.content.Intent;

/**
 * 固定メモの通知の再送信 (reset_Notification), API 26 and up: started with startForegroundService, so it goes to the foreground at
 * once. Intents are handled one at a time in order on the worker thread; the service stops itself when
 * the queue is empty. Service_reset_Notification does the same work below API 26.
 */
public class IntentService_reset_Notification extends IntentService {

    public IntentService_reset_Notification(){
        super("IntentService_reset_Notification");
    }

    @Override
    public void onCreate(){
        super.onCreate();
        startForeground(service_file_util.fg_niid, service_file_util.get_fg_notification(this));
    }

    @Override
    protected void onHandleIntent(Intent intent){
        if(intent != null){
            service_file_util.reset_Notification(this);
        }
    }
}
