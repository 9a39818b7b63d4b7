package net.dalberen.note_01.note_01;

/**
 * 保存ディレクトリ作成 (make_dir), API 26 and up: started with startForegroundService, so it goes to the foreground at once,
 * then does the work of Service_make_dir.
 */
public class IntentService_make_dir extends Service_make_dir {

    @Override
    public void onCreate(){
        super.onCreate();
        startForeground(service_file_util.fg_niid, service_file_util.get_fg_notification(this));
    }
}
