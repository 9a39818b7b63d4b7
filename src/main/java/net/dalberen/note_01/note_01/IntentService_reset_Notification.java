package net.dalberen.note_01.note_01;

/**
 * 固定メモの通知の再送信 (reset_Notification), API 26 and up: started with startForegroundService, so it goes to the foreground at once,
 * then does the work of Service_reset_Notification.
 */
public class IntentService_reset_Notification extends Service_reset_Notification {

    @Override
    public void onCreate(){
        super.onCreate();
        startForeground(service_file_util.fg_niid, service_file_util.get_fg_notification(this));
    }
}
