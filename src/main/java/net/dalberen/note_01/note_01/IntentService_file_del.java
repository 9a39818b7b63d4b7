package net.dalberen.note_01.note_01;

/**
 * ファイル削除 (file_del), API 26 and up: started with startForegroundService, so it goes to the foreground at once,
 * then does the work of Service_file_del.
 */
public class IntentService_file_del extends Service_file_del {

    @Override
    public void onCreate(){
        super.onCreate();
        startForeground(service_file_util.fg_niid, service_file_util.get_fg_notification(this));
    }
}
