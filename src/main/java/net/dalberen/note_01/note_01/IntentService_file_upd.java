package net.dalberen.note_01.note_01;

import android.app.IntentService;
import android.content.Intent;

/**
 * ファイル更新 (file_upd), API 26 and up: started with startForegroundService, so it goes to the foreground at
 * once. Intents are handled one at a time in order on the worker thread; the service stops itself when
 * the queue is empty. Service_file_upd does the same work below API 26.
 */
public class IntentService_file_upd extends IntentService {

    public IntentService_file_upd(){
        super("IntentService_file_upd");
    }

    @Override
    public void onCreate(){
        super.onCreate();
        startForeground(service_file_util.fg_niid, service_file_util.get_fg_notification(this));
    }

    @Override
    protected void onHandleIntent(Intent intent){
        if(intent != null){
            service_file_util.file_upd(this, intent);
        }
    }
}
