/*
 * Robolectric tests that start each file service with the extras the app builds, then check the
 * files on disk or the broadcasts that result. setUp takes the test Application and the note save
 * folder, and every expected path is built under that folder. split_intent and copy_intent build
 * the two extra layouts the services read. run starts one intent and then drains every pending
 * started service through StartedServiceRunner, so results may only be asserted after run or
 * run_all. read and write handle raw UTF-8 bytes, so contents can be compared exactly.
 */
package net.dalberen.note_01.note_01;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import host.StartedServiceRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The file services, each started as MainActivity / Activity_set_option start it (SDK 35: IntentService_*). */
@RunWith(RobolectricTestRunner.class)
public class ServiceFileTest {

    Application app;
    String save_dir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Relative folder names such as "backup" and "garbage", and the empty name, resolve under
        // this folder in the save, move, delete and copy tests.
        save_dir = new common().get_seve_dir(app);
    }

    // MainActivity.sv_file_save / sv_file_export: split into chunks of 2527000 chars, keys "bitmap_str_"+ii
    static Intent split_intent(Context ctx, Class<?> cls, int mode_flg, String file_nm, String folder_nm, String data) {
        Intent intent = new Intent(ctx, cls);
        // split_cnt is the fewest chunks of at most 2527000 chars, and split_size spreads the
        // length evenly over them. For a length of 5054005, split_cnt is ceil(2.000002) = 3 and
        // split_size is ceil(1684668.33) = 1684669. Empty data gives split_cnt 0 and split_size
        // (int) NaN = 0, so the intent carries no chunk extras.
        int split_cnt = (int) Math.ceil(data.length() / 2527000.0);
        int split_size = (int) Math.ceil(data.length() / (double) split_cnt);
        intent.putExtra("mode_flg", mode_flg);
        intent.putExtra("file_nm", file_nm);
        intent.putExtra("folder_nm", folder_nm);
        intent.putExtra("split_cnt", split_cnt);
        for (int ii = 0; ii < split_cnt; ii++) {
            // split_cnt * split_size can pass the length (3 * 1684669 = 5054007), so the last end
            // is clamped; in the example the chunks are 1684669, 1684669 and 1684667 chars long.
            int end = Math.min((ii + 1) * split_size, data.length());
            // Chunks go under "bitmap_str_0", "bitmap_str_1" and so on, and the save test expects
            // them joined back in index order.
            intent.putExtra("bitmap_str_" + ii, new set_bitmap_file_obj(data.substring(ii * split_size, end)));
        }
        return intent;
    }

    // MainActivity.sv_file_copy / sv_file_mv (Activity_set_option.sv_canvas_file_copy adds "end_flg")
    Intent copy_intent(Class<?> cls, int mode_flg, String moto_nm, String saki_nm, String moto_dir, String saki_dir) {
        // In the tests the moto_ pair names the source and the saki_ pair the destination; an
        // empty directory means the save folder itself.
        Intent intent = new Intent(app, cls);
        intent.putExtra("mode_flg", mode_flg);
        intent.putExtra("moto_file_nm", moto_nm);
        intent.putExtra("saki_file_nm", saki_nm);
        intent.putExtra("moto_dir", moto_dir);
        intent.putExtra("saki_dir", saki_dir);
        return intent;
    }

    void run(Intent intent) {
        // StartedServiceRunner.run_all follows the start at once, so the intent's work is done
        // before the caller checks files; its return value is the number of services it ran, as
        // the two-start test counts.
        app.startForegroundService(intent);
        StartedServiceRunner.run_all(app);
    }

    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    static void write(String path, byte[] data) throws Exception {
        // Parents are created so tests can seed files under "backup" or an image folder before any
        // service has made them.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
    }

    @Test
    public void save_writes_a_large_note_from_its_chunks() throws Exception {
        // The length 2527000 * 2 + 5 forces three chunks. The distinct last char makes a dropped
        // or misplaced tail chunk show up in the comparison.
        char[] big = new char[2527000 * 2 + 5];
        Arrays.fill(big, 'メ');
        big[big.length - 1] = '末';
        String data = new String(big);
        // MainActivity.sv_file_save: intent.putExtra("mode_flg",strage_mode_flg); ... startForegroundService(intent);
        Intent intent = split_intent(app, IntentService_file_save.class, 0, "memo.txt", "", data);
        assertEquals(3, intent.getIntExtra("split_cnt", 0));
        run(intent);
        assertEquals(data, read(save_dir + "/memo.txt"));
    }

    @Test
    public void save_below_api_26_writes_into_an_absolute_folder() throws Exception {
        // MainActivity.file_bk(1,..): folder_nm=common_2.get_seve_dir(..)+"/"+backup_dir; sv_file_save(1,...); startService(intent)
        app.startService(split_intent(app, Service_file_save.class, 1, "a.txt", save_dir + "/backup", "text 1"));
        // Both starts are queued before anything runs. The assertions need both to run and the
        // later "text 2" to be what the file ends up holding.
        app.startService(split_intent(app, Service_file_save.class, 1, "a.txt", save_dir + "/backup", "text 2"));
        assertEquals(2, StartedServiceRunner.run_all(app));
        assertEquals("text 2", read(save_dir + "/backup/a.txt"));
    }

    @Test
    public void backup_copy_is_written_from_two_halves() throws Exception {
        // MainActivity.sv_file_upd: intent.putExtra("bitmap_str_01",data_obj); intent.putExtra("bitmap_str_02",data_obj_02);
        Intent intent = new Intent(app, IntentService_file_upd.class);
        // This service reads the two fixed keys "bitmap_str_01" and "bitmap_str_02" instead of
        // split_cnt, and the file must hold their concatenation.
        intent.putExtra("mode_flg", 0);
        intent.putExtra("file_nm", "b.txt");
        intent.putExtra("folder_nm", "backup");
        intent.putExtra("bitmap_str_01", new set_bitmap_file_obj("first "));
        intent.putExtra("bitmap_str_02", new set_bitmap_file_obj("half"));
        run(intent);
        assertEquals("first half", read(save_dir + "/backup/b.txt"));
    }

    @Test
    public void trash_move_delete_and_backup_restore() throws Exception {
        write(save_dir + "/c.txt", "note c".getBytes(StandardCharsets.UTF_8));
        // MainActivity.mv_file_brbg: sv_file_mv(0,un_disp_file_nm,un_disp_file_nm,"",grbg_dir);
        run(copy_intent(IntentService_file_mv.class, 0, "c.txt", "c.txt", "", "garbage"));
        // A move, not a copy: the source in the save folder must be gone.
        assertFalse(new File(save_dir + "/c.txt").exists());
        assertEquals("note c", read(save_dir + "/garbage/c.txt"));

        // MainActivity.call_menu01_06_del: intent.putExtra("folder_nm",set_dir_nm_gb); intent.putExtra("data","");
        Intent del = new Intent(app, IntentService_file_del.class);
        del.putExtra("mode_flg", 0);
        del.putExtra("file_nm", "c.txt");
        del.putExtra("folder_nm", "garbage");
        del.putExtra("data", "");
        run(del);
        assertFalse(new File(save_dir + "/garbage/c.txt").exists());

        // DialogFragment_menu03_03: sv_file_copy(0, title, title, "backup", "")
        write(save_dir + "/backup/c.txt", "backup c".getBytes(StandardCharsets.UTF_8));
        // The reverse direction, from "backup" into the save folder; the backup must survive, so
        // this service copies and leaves its source.
        run(copy_intent(IntentService_file_copy.class, 0, "c.txt", "c.txt", "backup", ""));
        assertEquals("backup c", read(save_dir + "/c.txt"));
        assertTrue(new File(save_dir + "/backup/c.txt").exists());
    }

    @Test
    public void canvas_copy_sends_the_end_broadcast_after_the_last_image() throws Exception {
        // Mode 1 is given full paths built from the two other folder helpers, in contrast to the
        // relative names used with mode 0.
        String moto = new common().get_seve_dir_tm(app) + "/img";
        String saki = new common().get_seve_dir_sd(app) + "/img";
        // The bytes include 0 and 0xff, so any text decoding on the way would break the
        // byte-for-byte comparison.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xff, 13, 10};
        write(moto + "/2.png", png);
        // A one-element array lets the anonymous receiver count while the local stays effectively
        // final.
        final int[] received = {0};
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received[0]++;
            }
        }, new IntentFilter("sv_canvas_file_copy"));

        // Activity_set_option.sv_canvas_file_copy: serviceIntent.putExtra("end_flg", end_flg); a missing source is skipped
        Intent first = copy_intent(IntentService_file_copy.class, 1, "1.png", "1.png", moto, saki);
        // 1.png was never written, so this start must be skipped without a file and, with end_flg
        // 0, without a broadcast.
        first.putExtra("end_flg", 0);
        Intent last = copy_intent(IntentService_file_copy.class, 1, "2.png", "2.png", moto, saki);
        last.putExtra("end_flg", 1);
        // The first start is drained on its own, so the zero count is checked before the last
        // start can broadcast.
        app.startForegroundService(first);
        StartedServiceRunner.run_all(app);
        assertEquals(0, received[0]);
        run(last);
        // Exactly one broadcast arrives, and only after the start that carries end_flg 1.
        assertEquals(1, received[0]);
        assertFalse(new File(saki + "/1.png").exists());
        assertArrayEquals(png, Files.readAllBytes(new File(saki + "/2.png").toPath()));
    }

    @Test
    public void export_writes_into_the_external_note_01_folder() throws Exception {
        // MainActivity.sv_file_export: intent.putExtra("mode_flg",0); intent.putExtra("folder_nm",folder_nm) with ""
        run(split_intent(app, IntentService_file_export.class, 0, "e.txt", "", "exported"));
        // An empty folder_nm here goes to note_01 under external storage, not to the save folder.
        assertEquals("exported", read(Environment.getExternalStorageDirectory().getPath() + "/note_01/e.txt"));
    }

    @Test
    public void make_dir_creates_the_folders_on_the_named_medium() {
        // MainActivity.sv_make_dir: intent.putExtra("save_madia_flg",save_media_flg); (0 on a first start, 1 = SD card)
        for (int flg = 0; flg <= 1; flg++) {
            Intent intent = new Intent(app, IntentService_make_dir.class);
            intent.putExtra("save_madia_flg", flg);
            run(intent);
            String root = flg == 0 ? app.getFilesDir().getPath() : Environment.getExternalStorageDirectory().getPath();
            for (String sub : new String[]{"", "/backup", "/garbage", "/img"}) {
                // The message combines flag and subfolder so a failure names the case.
                assertTrue(flg + sub, new File(root + "/note_01" + sub).isDirectory());
            }
        }
    }

    @Test
    public void every_intent_service_is_in_the_foreground_from_its_creation() {
        Class<?>[] cls_ary = {IntentService_file_save.class, IntentService_file_export.class, IntentService_file_upd.class,
                IntentService_file_copy.class, IntentService_file_mv.class, IntentService_file_del.class,
                IntentService_make_dir.class, IntentService_reset_Notification.class};
        for (Class<?> cls : cls_ary) {
            @SuppressWarnings("unchecked")
            Service service = Robolectric.buildService((Class<? extends Service>) cls).create().get();
            assertTrue(cls.getName(), shadowOf(service).isLastForegroundNotificationAttached());
            // a pinned note's notification (id = note id >= 1) must not be replaced or removed by it
            assertTrue(cls.getName(), shadowOf(service).getLastForegroundNotificationId() < 1);
            // Together with the check above, the id must be negative, because Android rejects id 0
            // for a foreground notification.
            assertNotEquals(0, shadowOf(service).getLastForegroundNotificationId());
        }
    }
}
