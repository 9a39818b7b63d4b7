package net.dalberen.note_01.note_01;

/**
 * ファイル移動 (file_mv), API 26 and up: started with startForegroundService, so it goes to the foreground at once,
 * then does the work of Service_file_mv.
 */
public class IntentService_file_mv extends Service_file_mv {

    @Override
    public void onCreate(){
        super.onCreate();
        startForeground(service_file_util.fg_niid, service_file_util.get_fg_notification(this));
    }
}
