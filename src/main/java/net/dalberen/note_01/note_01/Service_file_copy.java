package net.dalberen.note_01.note_01;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

/**
 * ファイルコピー (file_copy), below API 26: started with startService. Intents are handled one at a time in order
 * on a worker thread; the service stops itself after the last one. IntentService_file_copy does the same
 * work from API 26.
 */
public class Service_file_copy extends Service {

    HandlerThread handlerThread;
    Handler handler;

    @Override
    public void onCreate(){
        super.onCreate();
        handlerThread = new HandlerThread("Service_file_copy");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId){
        handler.post(new Runnable(){
            @Override
            public void run(){
                if(intent != null){
                    service_file_util.file_copy(Service_file_copy.this, intent);
                }
                // 最後に受けた処理が終わった時のみ停止
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy(){
        handlerThread.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent){
        return null;
    }
}
