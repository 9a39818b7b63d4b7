/*
 * Robolectric tests of the settings screen reached from MainActivity. start_main builds
 * MainActivity and runs the services it started. open_settings clicks the settings popup row and
 * builds Activity_set_option from the intent that was captured. back passes the finished screen's
 * result to MainActivity.onActivityResult. Stored values are read and preset through set_option's
 * 30-slot array with opt and set_opt. Theme and language tests follow MainActivity finishing and
 * starting itself again. Save-location tests wait for the settings screen's copy thread by
 * scanning live threads for frames of its inner classes.
 */
package net.dalberen.note_01.note_01;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import host.ShadowMediaScannerConnectionCallback;
import host.StartedServiceRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (Activity_set_option) and help (Activity_about), reached from MainActivity's settings popup. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScannerConnectionCallback.class)
public class Activity_set_optionTest {

    /**
     * Both storage permissions are granted or denied together; the denial test passes them to
     * onRequestPermissionsResult in this order.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    Application app;
    ActivityController<MainActivity> ma_ctl;
    ActivityController<Activity_set_option> so_ctl;
    MainActivity ma;
    /**
     * The intent MainActivity used to start settings for result; back needs it so receiveResult
     * can match the result to that request.
     */
    Intent req;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    String[] opt() {
        // Each call reads a fresh copy with defaults filled in, so slots never set read as their
        // defaults, e.g. "0" for slot 3.
        return new set_option().get_option(app);
    }

    void set_opt(int slot, String val) {
        // Read, change one slot, write back, so every other stored slot keeps its value.
        String[] ary = opt();
        ary[slot] = val;
        new set_option().set_option(app, ary, 0);
    }

    MainActivity start_main(Intent i) {
        ma_ctl = Robolectric.buildActivity(MainActivity.class, i).setup();
        ma = ma_ctl.get();
        idle();
        // Services started while MainActivity was being created are run here, before the test goes
        // on.
        StartedServiceRunner.run_all(app);
        return ma;
    }

    /** MainActivity → settings popup → item01 → the started Activity_set_option. */
    Activity_set_option open_settings() {
        // A throwaway layout serves as the anchor; building the popup fills changeStatusPopUp,
        // whose item01 row starts settings for a result.
        ma.set_opt_menu(new LinearLayout(ma));
        ma.changeStatusPopUp.getContentView().findViewById(R.id.item01_tr).performClick();
        ShadowActivity.IntentForResult r = shadowOf(ma).getNextStartedActivityForResult();
        assertEquals(Activity_set_option.class.getName(), r.intent.getComponent().getClassName());
        req = r.intent;
        // setup() takes the screen through create, start and resume with the captured intent.
        so_ctl = Robolectric.buildActivity(Activity_set_option.class, r.intent).setup();
        Activity_set_option so = so_ctl.get();
        idle();
        return so;
    }

    /** The settings screen has finished: its result goes back to MainActivity.onActivityResult. */
    void back(Activity_set_option so) {
        idle();
        assertTrue(so.isFinishing());
        // Delivers the code and intent that the settings screen set, as
        // MainActivity.onActivityResult would receive them.
        shadowOf(ma).receiveResult(req, shadowOf(so).getResultCode(), shadowOf(so).getResultIntent());
        idle();
    }

    /** After restart(): MainActivity is destroyed, starts itself again, and the new one is returned. */
    MainActivity restarted() {
        assertTrue(ma.isFinishing());
        // The finished activity is destroyed, then started intents are drained until one for
        // MainActivity turns up; any others are skipped.
        ma_ctl.pause().stop().destroy();
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null
                && !MainActivity.class.getName().equals(i.getComponent().getClassName())) {
        }
        assertNotNull("MainActivity restarted", i);
        return start_main(i);
    }

    void click(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    Intent next_started(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void theme_colour_change_restarts_app_in_new_theme() {
        start_main(null);
        Activity_set_option so = open_settings();
        // The version text on the settings screen is checked as shown.
        assertEquals("VERSION 1.167", ((android.widget.TextView) so.findViewById(R.id.version_nm)).getText().toString());
        click(so, R.id.task_color03);
        click(so, R.id.button1);
        back(so);
        // task_color03 stores "3" in slot 3.
        assertEquals("3", opt()[3]);
        // A file service still running: MainActivity starts again once, after the service ends.
        ActivityManager am = app.getSystemService(ActivityManager.class);
        ActivityManager.RunningServiceInfo busy = new ActivityManager.RunningServiceInfo();
        busy.service = new ComponentName(app, IntentService_file_save.class);
        // Reports IntentService_file_save as running. After the old MainActivity is destroyed,
        // nothing is started while that service is listed.
        shadowOf(am).setServices(Collections.singletonList(busy));
        // Drains the intents already started, so the later checks see only the restart.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        ma_ctl.pause().stop().destroy();
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(am).setServices(Collections.emptyList());
        // With the service list empty, one second of looper time lets the delayed check start
        // MainActivity exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
        MainActivity ma2 = start_main(i);
        // getThemeResId is read by reflection and must equal the theme that get_theme_id gives for
        // colour 3.
        assertEquals(new common().get_theme_id(3), (int) (Integer) ReflectionHelpers.callInstanceMethod(ma2, "getThemeResId"));
    }

    @Test
    public void language_change_restarts_app_in_that_language() {
        // Starts with slot 9 = "1", so the first choice is a real change.
        set_opt(9, "1");
        start_main(null);
        // spinner position, stored code, list title of the restarted list screen
        String[][] choices = {{"0", "0", "ノート"}, {"2", "2", "筆記"}, {"1", "1", "Notes"}};
        for (String[] c : choices) {
            Activity_set_option so = open_settings();
            ((Spinner) so.findViewById(R.id.spinner1)).setSelection(Integer.parseInt(c[0]));
            click(so, R.id.button1);
            back(so);
            assertEquals(c[1], opt()[9]);
            MainActivity ma2 = restarted();
            assertEquals(c[2], ((android.widget.TextView) ma2.findViewById(R.id.list_title_text)).getText().toString());
        }
    }

    /** A note shared into the app opens in the editor. */
    MainActivity start_editor(String text) {
        Intent i = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        return start_main(i);
    }

    @Test
    public void font_colour_recolours_editor_text() {
        start_editor("colour");
        Activity_set_option so = open_settings();
        click(so, R.id.font_color_flg_03);
        click(so, R.id.button1);
        back(so);
        // font_color_flg_03 stores "2" in slot 18; the editor that is already open is recoloured
        // without a restart.
        assertEquals("2", opt()[18]);
        assertFalse(ma.isFinishing());
        assertEquals(app.getColor(R.color.font_color_002), ma.fragment_note.editText.getCurrentTextColor());
    }

    @Test
    public void seek_bar_font_size_is_used_by_editor() {
        start_main(null);
        Activity_set_option so = open_settings();
        ((SeekBar) so.findViewById(R.id.seekbar)).setProgress(100);
        click(so, R.id.button1);
        back(so);
        // Progress 100 stores "35" in slot 19, and an editor opened later uses about 35 dp, within
        // 0.5.
        assertEquals("35", opt()[19]);
        start_editor("size");
        float dp = ma.fragment_note.editText.getTextSize() / ma.getResources().getDisplayMetrics().density;
        assertEquals(35f, dp, 0.5f);
    }

    @Test
    public void radio_groups_store_slots_1_2_11_25() {
        start_main(null);
        Activity_set_option so = open_settings();
        // One button in each of four groups; the string "1111" checks that slots 1, 2, 11 and 25
        // each store "1".
        for (int id : new int[]{R.id.radioButton04, R.id.radioButton06, R.id.radioButton14, R.id.radioButton16}) click(so, id);
        click(so, R.id.button1);
        back(so);
        String[] o = opt();
        assertEquals("1111", o[1] + o[2] + o[11] + o[25]);
        so = open_settings();
        // The reopened screen reads the stored options back and checks that button.
        assertEquals(R.id.radioButton14, ((RadioGroup) so.findViewById(R.id.radiogroup6)).getCheckedRadioButtonId());
    }

    static void write(File f, String s) throws Exception {
        f.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(f)) {
            w.write(s);
        }
    }

    /** Runs the settings screen's copy thread (started after before was taken) to its end, then the services it started. */
    void run_move(Set<Thread> before) throws Exception {
        join_move(before);
        StartedServiceRunner.run_all(app);
        idle();
    }

    /** Waits for the settings screen's copy thread (started after before was taken) to end. */
    void join_move(Set<Thread> before) throws Exception {
        // Takes only threads started after before was captured. A thread counts as the copy thread
        // if any stack frame belongs to an inner class of Activity_set_option, or if its stack is
        // empty. Each such thread is joined for up to 10 s.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (before.contains(t)) continue;
            StackTraceElement[] st = t.getStackTrace();
            boolean mine = st.length == 0;
            for (StackTraceElement f : st) mine |= f.getClassName().startsWith(Activity_set_option.class.getName() + "$");
            if (mine) t.join(10000);
        }
        idle();
    }

    @Test
    public void save_location_moves_to_external_with_permission() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        start_main(null);
        // Files in the internal note_01 folder and in its backup, garbage and img subfolders, all
        // of which must reach external storage.
        File tm = new File(app.getFilesDir(), "note_01");
        write(new File(tm, "a.txt"), "note");
        write(new File(tm, "backup/b.txt"), "backup");
        write(new File(tm, "garbage/c.txt"), "trash");
        write(new File(tm, "img/p.png"), "png");
        Activity_set_option so = open_settings();
        click(so, R.id.radioButton02);
        // The snapshot is taken before the save click, so the scan finds only the threads that
        // click started.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        click(so, R.id.button1);
        run_move(before);
        File sd = new File(Environment.getExternalStorageDirectory(), "note_01");
        for (String f : new String[]{"a.txt", "backup/b.txt", "garbage/c.txt", "img/p.png"}) {
            assertTrue(f, new File(sd, f).exists());
        }
        // Slot 0 is already "1" before the result reaches MainActivity.
        assertEquals("1", opt()[0]);
        back(so);
        // The toast text is msg_046 followed by the name of the new location.
        assertTrue(ShadowToast.showedToast(ma.getString(R.string.msg_046) + ma.getString(R.string.opt_title_01_03)));
    }

    @Test
    public void a_move_cancelled_from_its_progress_dialog_keeps_the_old_location_and_leaves_no_receiver() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        start_main(null);
        write(new File(app.getFilesDir(), "note_01/img/p.png"), "png");
        Activity_set_option so = open_settings();
        click(so, R.id.radioButton02);
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        click(so, R.id.button1);
        join_move(before);
        // The dialog is cancelled after the copy thread has ended; the toast then names the old
        // location.
        so.progress_dialog.cancel();
        idle();
        assertTrue(ShadowToast.showedToast(so.getString(R.string.msg_045) + so.getString(R.string.opt_title_01_02)));
        so_ctl.pause().stop().destroy();
        // After the screen is destroyed, no MyBroadcastReceiver is still registered.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(w.getBroadcastReceiver() instanceof Activity_set_option.MyBroadcastReceiver);
        }
        StartedServiceRunner.run_all(app);
        idle();
        // Even after the started services have run, slot 0 stays "0".
        assertEquals("0", opt()[0]);
    }

    @Test
    public void save_location_denied_permission_resets_radio() {
        shadowOf(app).denyPermissions(STORAGE);
        start_main(null);
        Activity_set_option so = open_settings();
        click(so, R.id.radioButton02);
        click(so, R.id.button1);
        // The storage request uses request code 1; the denial is then delivered directly with that
        // code.
        assertEquals(1, shadowOf(so).getLastRequestedPermission().requestCode);
        so.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        // Denial puts the radio group back on radioButton01, shows msg_028 and leaves slot 0 at
        // "0".
        assertEquals(R.id.radioButton01, ((RadioGroup) so.findViewById(R.id.radiogroup)).getCheckedRadioButtonId());
        assertEquals(so.getString(R.string.msg_028), ShadowToast.getTextOfLatestToast());
        assertEquals("0", opt()[0]);
    }

    @Test
    public void cancel_and_close_keep_old_options() {
        start_main(null);
        // The cancel button and the close button both return RESULT_CANCELED; slot 3 keeps "0" and
        // MainActivity is not restarted.
        for (int btn : new int[]{R.id.button2, R.id.list_close_btn}) {
            Activity_set_option so = open_settings();
            click(so, R.id.task_color04);
            click(so, btn);
            assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(so).getResultCode());
            back(so);
            assertEquals("0", opt()[3]);
            assertFalse(ma.isFinishing());
        }
    }

    Activity_about open_about(Activity_set_option so) {
        click(so, R.id.menu_help_ll);
        Intent i = shadowOf(so).getNextStartedActivityForResult().intent;
        assertEquals(Activity_about.class.getName(), i.getComponent().getClassName());
        // The about screen is built from the intent that settings started for a result.
        return Robolectric.buildActivity(Activity_about.class, i).setup().get();
    }

    @Test
    public void help_opens_about_page_for_language_links_open_outside_close_returns() {
        // With slot 9 = "0" the Japanese page loads; after it is set to "1", reopening from the
        // same settings screen loads the English page.
        set_opt(9, "0");
        start_main(null);
        Activity_set_option so = open_settings();
        Activity_about about = open_about(so);
        WebView web = about.findViewById(R.id.webView_abount);
        assertEquals("file:///android_asset/about_jp.html", shadowOf(web).getLastLoadedUrl());

        // Returning true means the WebView does not load the link; an ACTION_VIEW intent for it is
        // started instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/x"));
        Intent out = next_started(about);
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://example.org/x", out.getDataString());

        click(about, R.id.list_close_btn);
        assertTrue(about.isFinishing());

        set_opt(9, "1");
        web = open_about(so).findViewById(R.id.webView_abount);
        assertEquals("file:///android_asset/about_eng.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void share_review_and_bug_report_open_outside() {
        // Slot 20 is preset to "7" before start; after the review tap, slot 27 is "1".
        set_opt(20, "7");
        set_opt(9, "0");
        start_main(null);
        Activity_set_option so = open_settings();
        click(so, R.id.sns_share);
        Intent chooser = next_started(so);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the app's store details path.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=net.dalberen.note_01.note_01"));

        click(so, R.id.menu_review_img);
        assertEquals("https://play.google.com/store/apps/details?id=net.dalberen.note_01.note_01", next_started(so).getDataString());
        assertEquals("1", opt()[27]);

        click(so, R.id.bug_report_title_ll);
        // With slot 9 = "0", the bug-report URL contains FORM_ID_JA.
        assertTrue(next_started(so).getDataString().contains("FORM_ID_JA"));
    }

    @Test
    public void trash_backup_and_category_rows_open_their_dialogs() {
        start_main(null);
        // Rows and dialog classes are paired by index. Each row finishes settings with result code
        // k + 1 (1, 2 or 3), and MainActivity then shows the matching dialog under the tag
        // "dialog", which is dismissed before the next round.
        int[] rows = {R.id.menu_01_06_ll, R.id.menu_03_03_ll, R.id.menu_ctg_nmt_ll};
        Class<?>[] dialogs = {DialogFragment_menu01_06.class, DialogFragment_menu03_03.class, DialogFragment_ctg_mnt.class};
        for (int k = 0; k < rows.length; k++) {
            Activity_set_option so = open_settings();
            click(so, rows[k]);
            assertEquals(k + 1, shadowOf(so).getResultCode());
            back(so);
            Fragment f = ma.getSupportFragmentManager().findFragmentByTag("dialog");
            assertEquals(dialogs[k], f.getClass());
            ((androidx.fragment.app.DialogFragment) f).dismiss();
            idle();
        }
    }

    @Test
    public void pin_clear_unpins_all_notes_after_confirmation() {
        start_main(null);
        DatabaseHelper db = new DatabaseHelper(app);
        String[] row = db.get_note_info_data_tmpl();
        // A row saved with slot 7 = "1" is one that readData_note_info(4, 0) returns: one row
        // before the clear and none after it.
        row[9] = "pinned.txt";
        row[10] = "pinned";
        row[7] = "1";
        db.saveData_note_info(app, 0, row);
        assertEquals(1, db.readData_note_info(4, 0).length);

        Activity_set_option so = open_settings();
        click(so, R.id.menu_pin_clear_ll);
        DialogFragment_msg msg = (DialogFragment_msg) so.getSupportFragmentManager().findFragmentByTag("dialog");
        // msg_btn_01 confirms the message dialog, and the clear runs before the screen finishes.
        msg.msg_btn_01.performClick();
        back(so);
        assertEquals(0, db.readData_note_info(4, 0).length);
    }
}
