package net.dalberen.note_01.note_01;

import android.app.IntentService;
import android.content.Intent;

/**
 * ファイル削除 (file_del), below API 26: started with startService. Intents are handled one at a time in order
 * on the worker thread; the service stops itself when the queue is empty. IntentService_file_del does the
 * same work from API 26.
 */
public class Service_file_del extends IntentService {

    public Service_file_del(){
        super("Service_file_del");
    }

    @Override
    protected void onHandleIntent(Intent intent){
        if(intent != null){
            service_file_util.file_del(this, intent);
        }
    }
}
