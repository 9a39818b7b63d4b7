package net.dalberen.note_01.note_01;

import android.app.IntentService;
import android.content.Intent;

/**
 * ファイル更新 (file_upd), below API 26: started with startService. Intents are handled one at a time in order
 * on the worker thread; the service stops itself when the queue is empty. IntentService_file_upd does the
 * same work from API 26.
 */
public class Service_file_upd extends IntentService {

    public Service_file_upd(){
        super("Service_file_upd");
    }

    @Override
    protected void onHandleIntent(Intent intent){
        if(intent != null){
            service_file_util.file_upd(this, intent);
        }
    }
}
