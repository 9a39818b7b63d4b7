package net.dalberen.note_01.note_01;

import android.app.IntentService;
import android.content.Intent;

/**
 * 保存ディレクトリ作成 (make_dir), below API 26: started with startService. Intents are handled one at a time in order
 * on the worker thread; the service stops itself when the queue is empty. IntentService_make_dir does the
 * same work from API 26.
 */
public class Service_make_dir extends IntentService {

    public Service_make_dir(){
        super("Service_make_dir");
    }

    @Override
    protected void onHandleIntent(Intent intent){
        if(intent != null){
            service_file_util.make_dir(this, intent);
        }
    }
}
