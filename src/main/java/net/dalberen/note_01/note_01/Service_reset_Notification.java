package net.dalberen.note_01.note_01;

import android.app.IntentService;
import android.content.Intent;

/**
 * 固定メモの通知の再送信 (reset_Notification), below API 26: started with startService. Intents are handled one at a time in order
 * on the worker thread; the service stops itself when the queue is empty. IntentService_reset_Notification does the
 * same work from API 26.
 */
public class Service_reset_Notification extends IntentService {

    public Service_reset_Notification(){
        super("Service_reset_Notification");
    }

    @Override
    protected void onHandleIntent(Intent intent){
        if(intent != null){
            service_file_util.reset_Notification(this);
        }
    }
}
