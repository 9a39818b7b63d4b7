package net.dalberen.note_01.note_01;

/**
 * ファイル更新 (file_upd), API 26 and up: started with startForegroundService, so it goes to the foreground at once,
 * then does the work of Service_file_upd.
 */
public class IntentService_file_upd extends Service_file_upd {

    @Override
    public void onCreate(){
        super.onCreate();
        startForeground(service_file_util.fg_niid, service_file_util.get_fg_notification(this));
    }
}
