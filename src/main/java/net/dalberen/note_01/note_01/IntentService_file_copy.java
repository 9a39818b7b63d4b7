package net.dalberen.note_01.note_01;

/**
 * ファイルコピー (file_copy), API 26 and up: started with startForegroundService, so it goes to the foreground at once,
 * then does the work of Service_file_copy.
 */
public class IntentService_file_copy extends Service_file_copy {

    @Override
    public void onCreate(){
        super.onCreate();
        startForeground(service_file_util.fg_niid, service_file_util.get_fg_notification(this));
    }
}
