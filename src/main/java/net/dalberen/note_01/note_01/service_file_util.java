/*
 * Does the file work behind the app's services. Each public method takes a service's start intent,
 * reads its extras and acts on files in the save folder or, with mode_flg 1, at absolute paths.
 * Text arrives split across set_bitmap_file_obj extras, which get_split_data or file_upd join
 * before write_file overwrites the target as UTF-8. Copies, moves and deletes go through copy_file
 * and same_file, and each successful write, copy, move or delete is passed to the media scanner.
 * make_dir builds the save folders, reset_Notification reposts pinned-note notifications and
 * get_fg_notification builds the foreground notification.
 */
package net.dalberen.note_01.note_01;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;

/**
 * File work of the services. Service_X (below API 26, startService) and IntentService_X (API 26 and
 * up, startForegroundService) call the same method here with the intent the start site built, so both
 * variants of a pair do the same work.
 * Directory extras: mode_flg 0 = relative to the save folder ("" = the save folder itself),
 * mode_flg 1 = an absolute path.
 */
public class service_file_util {

    /** Id of the foreground notification of IntentService_*; pinned notes use their note id (>= 1). */
    public static final int fg_niid = -1;
    /**
     * get_fg_notification creates this channel on demand on API 26 and up.
     */
    static final String fg_channel_id = "note_01_service";
    static final String note_01_dir = "note_01";
    /**
     * Subfolders that make_dir creates inside the chosen save folder.
     */
    static final String[] sub_dir_ary = {"backup", "garbage", "img"};

    //===========================================================================================================
    //-----------------------------------------------------------------------------------------------------------
    //　ファイル保存　（file_save）

    public static void file_save(Context context, Intent intent){
        // The text is joined from split_cnt parts. With split_cnt 0 or missing, the data is "" and
        // the file is written empty.
        String dir_nm = get_dir_nm(context, intent.getIntExtra("mode_flg", 0), intent.getStringExtra("folder_nm"));
        write_file(context, dir_nm, intent.getStringExtra("file_nm"), get_split_data(intent));
    }
    //-----------------------------------------------------------------------------------------------------------
    //　ファイルエクスポート　外部ストレージのnote_01フォルダへ書出し（file_export）

    public static void file_export(Context context, Intent intent){
        // Same as file_save, except that mode_flg 0 folders are relative to get_seve_dir_sd
        // instead of get_seve_dir. With mode_flg 1 the absolute folder is used and the base is
        // ignored.
        String dir_nm = get_dir_nm(new common().get_seve_dir_sd(context), intent.getIntExtra("mode_flg", 0), intent.getStringExtra("folder_nm"));
        write_file(context, dir_nm, intent.getStringExtra("file_nm"), get_split_data(intent));
    }
    //-----------------------------------------------------------------------------------------------------------
    //　ファイル更新　2分割のデータを結合して書出し（file_upd）

    public static void file_upd(Context context, Intent intent){
        // Reads exactly two parts, under the keys bitmap_str_01 and bitmap_str_02; a missing part
        // adds "".
        String data = get_obj_data(intent, "bitmap_str_01") + get_obj_data(intent, "bitmap_str_02");
        String dir_nm = get_dir_nm(context, intent.getIntExtra("mode_flg", 0), intent.getStringExtra("folder_nm"));
        write_file(context, dir_nm, intent.getStringExtra("file_nm"), data);
    }
    //-----------------------------------------------------------------------------------------------------------
    //　ファイルコピー　（file_copy）　end_flg=1の場合は完了を通知

    public static void file_copy(Context context, Intent intent){
        int mode_flg = intent.getIntExtra("mode_flg", 0);
        // One mode_flg governs both source and target, so both paths are relative or both are
        // absolute.
        File moto_file = new File(get_dir_nm(context, mode_flg, intent.getStringExtra("moto_dir")), intent.getStringExtra("moto_file_nm"));
        File saki_file = new File(get_dir_nm(context, mode_flg, intent.getStringExtra("saki_dir")), intent.getStringExtra("saki_file_nm"));

        // コピー元がない場合はコピーしない
        if(moto_file.isFile() && !same_file(moto_file, saki_file)){
            if(copy_file(moto_file, saki_file)){
                scan_file(context, saki_file);
            }
        }

        // 最終ファイルの場合は完了を通知（Activity_set_option.MyBroadcastReceiver）
        if(intent.getIntExtra("end_flg", 0) == 1){
            Intent end_intent = new Intent("sv_canvas_file_copy");
            // setPackage limits delivery to receivers inside this app.
            end_intent.setPackage(context.getPackageName());
            context.sendBroadcast(end_intent);
        }
    }
    //-----------------------------------------------------------------------------------------------------------
    //　ファイル移動　（file_mv）

    public static void file_mv(Context context, Intent intent){
        int mode_flg = intent.getIntExtra("mode_flg", 0);
        File moto_file = new File(get_dir_nm(context, mode_flg, intent.getStringExtra("moto_dir")), intent.getStringExtra("moto_file_nm"));
        File saki_file = new File(get_dir_nm(context, mode_flg, intent.getStringExtra("saki_dir")), intent.getStringExtra("saki_file_nm"));
        // Nothing moves when the source is missing or already is the target.
        if(!moto_file.isFile() || same_file(moto_file, saki_file)){
            return;
        }
        File saki_dir = saki_file.getParentFile();
        if(saki_dir != null && !saki_dir.exists()){
            saki_dir.mkdirs();
        }
        // An existing target is removed first, since File.renameTo may fail when the target
        // exists, depending on the platform.
        if(saki_file.exists()){
            saki_file.delete();
        }

        // 移動できない場合（別のストレージ等）はコピーして削除
        if(!moto_file.renameTo(saki_file)){
            if(!copy_file(moto_file, saki_file)){
                return;
            }
            moto_file.delete();
        }
        // Both paths are scanned so the media index learns of both the old and the new location.
        scan_file(context, moto_file);
        scan_file(context, saki_file);
    }
    //-----------------------------------------------------------------------------------------------------------
    //　ファイル削除　（file_del）

    public static void file_del(Context context, Intent intent){
        String dir_nm = get_dir_nm(context, intent.getIntExtra("mode_flg", 0), intent.getStringExtra("folder_nm"));
        File file = new File(dir_nm, intent.getStringExtra("file_nm"));
        // The scan runs only after a delete that succeeded.
        if(file.isFile() && file.delete()){
            scan_file(context, file);
        }
    }
    //-----------------------------------------------------------------------------------------------------------
    //　保存ディレクトリ作成　note_01とbackup,garbage,img（make_dir）　save_madia_flg 0:内部 1:外部

    public static void make_dir(Context context, Intent intent){
        common common = new common();
        String dir_nm;
        // Any value other than 1 selects the internal folder from get_seve_dir_tm.
        if(intent.getIntExtra("save_madia_flg", 0) == 1){
            dir_nm = common.get_seve_dir_sd(context);
        }else{
            dir_nm = common.get_seve_dir_tm(context);
        }
        // mkdirs results are not checked; folders that already exist are left as they are.
        new File(dir_nm).mkdirs();
        for(int ii = 0; ii < sub_dir_ary.length; ii++){
            new File(dir_nm + "/" + sub_dir_ary[ii]).mkdirs();
        }
    }
    //-----------------------------------------------------------------------------------------------------------
    //　固定メモの通知を再送信　（reset_Notification）

    public static void reset_Notification(Context context){
        NotificationHelper_pin NotificationHelper_pin = new NotificationHelper_pin(context);
        // All pinned notifications are cleared first, so a note that is no longer pinned, or is in
        // the garbage, loses its notification.
        NotificationHelper_pin.del_all_Notification();
        DatabaseHelper DatabaseHelper = new DatabaseHelper(context);
        String[][] note_info_ary = DatabaseHelper.readData_note_info(4, 0);
        DatabaseHelper.close();
        for(int ii = 0; ii < note_info_ary.length; ii++){
            // ゴミ箱内のメモは除く
            String status = note_info_ary[ii][4];
            // A status that is null, empty or below zero marks a note in the garbage, which gets
            // no notification.
            if(status == null || status.equals("") || Integer.parseInt(status) < 0){
                continue;
            }
            int niid = Integer.parseInt(note_info_ary[ii][0]);
            // set_niid is assigned before getNotification is called. notify uses the note id as
            // the notification id, so each note replaces only its own notification and none
            // collides with fg_niid -1.
            NotificationHelper_pin.set_niid = niid;
            NotificationHelper_pin.notify(niid, NotificationHelper_pin.getNotification());
        }
    }
    //===========================================================================================================
    //-----------------------------------------------------------------------------------------------------------
    //　フォアグラウンドサービスの通知（IntentService_*がstartForegroundで使用）

    public static Notification get_fg_notification(Context context){
        // Notification channels exist only from API 26; the channel is created once and later
        // calls find it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(manager.getNotificationChannel(fg_channel_id) == null){
                manager.createNotificationChannel(new NotificationChannel(fg_channel_id,
                        context.getString(R.string.ntf_ch_service), NotificationManager.IMPORTANCE_LOW));
            }
        }
        // PRIORITY_LOW stands in for the channel's low importance on releases before API 26.
        return new NotificationCompat.Builder(context, fg_channel_id)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.ntf_service_text))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }
    //===========================================================================================================
    //-----------------------------------------------------------------------------------------------------------
    //　対象ディレクトリ　mode_flg 0:保存先からの相対 1:絶対パス

    static String get_dir_nm(Context context, int mode_flg, String folder_nm){
        // Resolves relative folders against the save folder from common.get_seve_dir.
        return get_dir_nm(new common().get_seve_dir(context), mode_flg, folder_nm);
    }

    /**
     * Examples with base B: mode 0 with "backup" gives B/backup; mode 0 with null or "" gives B;
     * mode 1 with "/x" gives "/x"; mode 1 with null gives "".
     */
    static String get_dir_nm(String base_dir_nm, int mode_flg, String folder_nm){
        if(folder_nm == null){
            folder_nm = "";
        }
        if(mode_flg == 1){
            return folder_nm;
        }
        if(folder_nm.equals("")){
            return base_dir_nm;
        }
        return base_dir_nm + "/" + folder_nm;
    }
    //-----------------------------------------------------------------------------------------------------------
    //　分割データ（bitmap_str_0..split_cnt-1）の結合

    static String get_split_data(Intent intent){
        // Parts are read in index order from bitmap_str_0 up to split_cnt-1; e.g. split_cnt 3
        // joins bitmap_str_0, _1 and _2.
        int split_cnt = intent.getIntExtra("split_cnt", 0);
        StringBuilder data = new StringBuilder();
        for(int ii = 0; ii < split_cnt; ii++){
            data.append(get_obj_data(intent, "bitmap_str_" + String.valueOf(ii)));
        }
        return data.toString();
    }

    static String get_obj_data(Intent intent, String key){
        // A missing key, an object of another type or a null string inside contributes "" instead
        // of failing.
        Serializable obj = intent.getSerializableExtra(key);
        if(obj instanceof set_bitmap_file_obj){
            String data = ((set_bitmap_file_obj) obj).get_bitmap_str();
            if(data != null){
                return data;
            }
        }
        return "";
    }
    //-----------------------------------------------------------------------------------------------------------
    //　テキストファイル書出し（UTF-8・上書き）

    static void write_file(Context context, String dir_nm, String file_nm, String data){
        // Without a file name nothing is written.
        if(file_nm == null || file_nm.equals("")){
            return;
        }
        File dir = new File(dir_nm);
        // If the folder is missing and cannot be created, the write is dropped without notice.
        if(!dir.exists() && !dir.mkdirs()){
            return;
        }
        File file = new File(dir, file_nm);
        Writer writer = null;
        try{
            // FileOutputStream replaces any earlier content of the file.
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write(data);
            writer.flush();
        }catch(IOException e){
            e.printStackTrace();
            // The finally block still closes the writer, and the scan is skipped for a failed
            // write.
            return;
        }finally{
            close(writer);
        }
        scan_file(context, file);
    }
    //-----------------------------------------------------------------------------------------------------------
    //　バイナリコピー（画像も可）

    static boolean copy_file(File moto_file, File saki_file){
        File saki_dir = saki_file.getParentFile();
        // A missing target folder is created. If that fails, the method returns false before any
        // stream opens.
        if(saki_dir != null && !saki_dir.exists() && !saki_dir.mkdirs()){
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try{
            in = new FileInputStream(moto_file);
            out = new FileOutputStream(saki_file);
            byte[] buf = new byte[8192];
            int len;
            // read returns -1 at end of file, which ends the loop; the 8192-byte buffer bounds
            // memory use for large images.
            while((len = in.read(buf)) > 0){
                out.write(buf, 0, len);
            }
            out.flush();
        }catch(IOException e){
            e.printStackTrace();
            // false makes file_copy skip the scan and makes file_mv keep the source.
            return false;
        }finally{
            close(in);
            close(out);
        }
        return true;
    }

    // コピー元とコピー先が同じファイルの場合（上書きで内容が消えるのを防ぐ）
    static boolean same_file(File moto_file, File saki_file){
        try{
            // Canonical paths resolve "." and ".." segments and symbolic links, so two spellings
            // of one file compare equal. If resolving fails, plain absolute paths are compared
            // instead.
            return moto_file.getCanonicalPath().equals(saki_file.getCanonicalPath());
        }catch(IOException e){
            return moto_file.getAbsolutePath().equals(saki_file.getAbsolutePath());
        }
    }

    /**
     * Accepts null for streams that never opened. A close error is printed, not thrown, so
     * copy_file's second close still runs.
     */
    static void close(java.io.Closeable obj){
        if(obj != null){
            try{
                obj.close();
            }catch(IOException e){
                e.printStackTrace();
            }
        }
    }

    static void scan_file(Context context, File file){
        // Asks the media scanner to re-index the path, with no MIME type and no completion
        // callback.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
