/*
 * Drives the note editor from end to end. Each test writes note files with put(), starts
 * MainActivity and opens a note, then types, taps, swipes or clicks before checking the text, the
 * saved file, the database copy or the options. Work queued on the main looper runs only in
 * idle(), and saves made by started services land only after services(), so checks on files come
 * after one of these calls. Options are read and written by index through set_option, with index
 * 26 set to "1" in every tab test, and fn is refreshed from MainActivity after each open.
 */
package net.dalberen.note_01.note_01;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import host.ShadowBackFinish;
import host.ShadowMediaScannerConnectionCallback;
import host.StartedServiceRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The note editor's jobs, each through MainActivity and the real Fragment_note, with the file
 * services run as the system would run them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMediaScannerConnectionCallback.class, ShadowBackFinish.class})
public class Fragment_noteTest {

    Application app = RuntimeEnvironment.getApplication();
    MainActivity ma;
    Fragment_note fn;

    //==============================================================================================
    // 補助

    void put(String name, String text) throws Exception {
        // Creates the save folder if needed and writes the note as UTF-8, usually before start()
        // so that the app finds it at launch.
        File dir = new File(new common().get_seve_dir(app));
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    String file(String name) throws Exception {
        return new String(Files.readAllBytes(new File(new common().get_seve_dir(app), name).toPath()), StandardCharsets.UTF_8);
    }

    String db(String name) {
        // Column 10 of the note row found by name, which holds the saved text.
        return new DatabaseHelper(app).sel_note_info_data(0, name)[10];
    }

    void opt(int i, String v) {
        // Reads the whole option array, changes one slot and writes all of it back, so the other
        // options keep their values.
        set_option so = new set_option();
        String[] ary = so.get_option(app);
        ary[i] = v;
        so.set_option(app, ary, 0);
    }

    String opt(int i) {
        return new set_option().get_option(app)[i];
    }

    void idle() {
        // Runs everything queued on the main looper; queued UI work takes effect only here.
        ShadowLooper.idleMainLooper();
    }

    void services() {
        // Runs the services the app has started, then idles so that anything they post back to the
        // main thread also happens.
        StartedServiceRunner.run_all(app);
        idle();
    }

    // Kept so that a test can take the activity through pause, stop and destroy and then start a
    // new session.
    ActivityController<MainActivity> ctl;

    void start() {
        // setup() takes the activity through create, start and resume, and the services started
        // during that run finish before the test goes on.
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        ma = ctl.get();
        services();
    }

    /** Opens a note as the file list does. */
    void open(String name) {
        ma.disp_fragment_note(0, name);
        idle();
        // fn is taken after idle() so that it is the fragment showing the note just opened.
        fn = ma.fragment_note;
    }

    /** Types one character at a time at the end; each is one edit. */
    void type(String s) {
        for (char c : s.toCharArray()) {
            // Each append is a separate change to the editor, so "0123456789" counts as ten edits
            // toward the autosave.
            fn.editText.append(String.valueOf(c));
        }
    }

    String text() {
        return fn.editText.getText().toString();
    }

    View v(int id) {
        View view = fn.getView().findViewById(id);
        // Falls back to the activity for ids that are not in the fragment's view.
        return view != null ? view : ma.findViewById(id);
    }

    void click(int id) {
        v(id).performClick();
        idle();
    }

    /** A button in the tool popup under the footer's function button. */
    void tool(int id) {
        click(R.id.footer_function);
        // The popup is found as the latest one Robolectric recorded, so the click above must open
        // it first.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        idle();
    }

    // Down time of the current gesture; every event in one gesture must carry the same value.
    long down;

    void touch(long t, int action, float... xs) {
        if (action == MotionEvent.ACTION_DOWN) {
            down = t;
        }
        // One pointer per x value, with ids 0, 1 and so on, all at y 200 with full pressure, so
        // one call can describe one finger or two.
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xs[i];
            pc[i].y = 200;
            pc[i].pressure = 1;
            pc[i].size = 1;
        }
        // Dispatched from the activity down, as a real touch would be, so any handling
        // MainActivity does on the way sees the event.
        ma.dispatchTouchEvent(MotionEvent.obtain(down, t, action, xs.length, pp, pc, 0, 0, 1, 1, 0, 0, 0x1002, 0));
    }

    /** A quick horizontal swipe over the editor. */
    void swipe(float from, float to) {
        // Three events 10 ms apart with a move at the midpoint make the gesture short and quick.
        // Going from 20 to 300 moves right, and from 300 to 20 moves left.
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, from);
        touch(t + 10, MotionEvent.ACTION_MOVE, (from + to) / 2);
        touch(t + 20, MotionEvent.ACTION_UP, to);
        idle();
    }

    //==============================================================================================
    // 編集・自動保存・戻る

    @Test
    public void edits_are_autosaved_and_back_saves_and_returns_to_the_list() throws Exception {
        put("a.txt", "hello");
        start();
        open("a.txt");
        assertEquals("hello", text());

        // Ten one-character edits trigger an autosave once the services run, and both the file and
        // the database row get the text.
        type("0123456789");
        services();
        assertEquals("hello0123456789", file("a.txt"));
        assertEquals("hello0123456789", db("a.txt"));

        // One more edit, fewer than ten, is saved by the back press itself, which also returns to
        // the file list.
        type("!");
        ma.onBackPressed();
        services();
        assertEquals("hello0123456789!", file("a.txt"));
        assertEquals("hello0123456789!", db("a.txt"));
        assertTrue(ma.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof Fragment_note_file_list);
    }

    //==============================================================================================
    // タブ：タップ・スワイプ・閉じる

    @Test
    public void each_tab_keeps_its_own_file_through_tap_swipe_and_close() throws Exception {
        put("a.txt", "A");
        put("b.txt", "B");
        put("c.txt", "C");
        opt(26, "1");
        start();
        // a and b are each opened and followed by open_btn, and c is opened last, giving three
        // tabs.
        for (String nm : new String[]{"a.txt", "b.txt"}) {
            open(nm);
            click(R.id.open_btn);
            services();
        }
        open("c.txt");
        // New tabs go in at the selected slot: c, b, a.
        assertEquals("C", text());
        // Three open tabs show the rows up to tab03 and hide tab04.
        assertEquals(3, ma.tab_open_cnt);
        assertEquals(View.VISIBLE, v(R.id.tab03_ll).getVisibility());
        assertEquals(View.GONE, v(R.id.tab04_ll).getVisibility());

        // An unsaved edit to c, then a tap on tab 2 shows b.
        type("1");
        click(R.id.tab02);
        services();
        assertEquals("B", text());
        type("2");
        // Swiping right goes back to tab 1. Leaving b writes its edit to b.txt, while c's shown
        // text keeps its unsaved "1".
        swipe(20, 300);               // back to tab 1 (c)
        services();
        assertEquals("C1", text());
        assertEquals("B2", file("b.txt"));
        type("33333333");             // the tenth edit since opening autosaves the shown tab
        services();
        assertEquals("C133333333", file("c.txt"));
        // b.txt stays as it was, because the autosave wrote only the shown tab.
        assertEquals("B2", file("b.txt"));

        swipe(300, 20);               // on to tab 2 (b)
        assertEquals("B2", text());
        // Closing b leaves c shown; no file changes and two tabs remain.
        click(R.id.close_btn);
        services();
        assertEquals("C133333333", text());
        assertEquals("A", file("a.txt"));
        assertEquals("B2", file("b.txt"));
        assertEquals("C133333333", file("c.txt"));
        assertEquals(2, ma.tab_open_cnt);

        // After the selected second tab is closed, the next autosave goes into the shown tab.
        click(R.id.tab02);
        click(R.id.close_btn);
        services();
        assertEquals("C133333333", text());
        // Ten more one-character edits, enough for another autosave.
        type("4444444444");
        services();
        assertEquals("C1333333334444444444", file("c.txt"));
    }

    //==============================================================================================
    // タブモード：前回のタブを開き、自動オープン一覧から選ぶ

    @Test
    public void tab_mode_reopens_last_tabs_and_the_auto_open_item_selects_its_tab() throws Exception {
        put("a.txt", "A");
        put("b.txt", "B");
        put("c.txt", "C");
        opt(26, "1");
        start();
        // First session: a is opened and followed by open_btn, then b is opened and closed with
        // close_frg_btn. Destroying the activity and running the services finishes any saving
        // before the next start.
        open("a.txt");
        click(R.id.open_btn);
        open("b.txt");
        click(R.id.close_frg_btn);
        ctl.pause().stop().destroy();
        services();

        start();                      // next session
        open("c.txt");
        // Opening c in the new session gives three tabs, so the last session's two tabs were
        // restored alongside it.
        assertEquals(3, ma.tab_open_cnt);
        assertEquals("C", text());
        // The auto-open list appears as the dialog tagged "dialog", and clicking the row of a.txt,
        // found by its index in set_List, must switch to a's tab.
        DialogFragment_aute_file_open afo = (DialogFragment_aute_file_open) ma.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(afo);
        android.widget.ListView list = afo.getDialog().findViewById(R.id.aute_listView1);
        int pos = afo.set_List.indexOf("a.txt");
        // The view is passed as null, and the row index also serves as the item id.
        list.performItemClick(null, pos, pos);
        idle();
        assertEquals("A", text());
    }

    /** Tab mode with ten notes T01…T10 open as tabs, T10 first and T01 last. */
    void open_ten_tabs() throws Exception {
        opt(26, "1");
        start();
        for (int i = 1; i <= 10; i++) {
            // Each file is written just before it is opened, after the activity has started.
            put(String.format("T%02d.txt", i), "t" + i);
            open(String.format("T%02d.txt", i));
            services();
        }
        assertEquals(10, ma.tab_open_cnt);
    }

    void assert_ten_files_unchanged() throws Exception {
        for (int i = 1; i <= 10; i++) {
            assertEquals("t" + i, file(String.format("T%02d.txt", i)));
        }
    }

    @Test
    public void at_the_tab_limit_another_note_closes_the_last_tab_and_changes_no_other_file() throws Exception {
        open_ten_tabs();
        put("eleven.txt", "e");
        open("eleven.txt");
        services();
        assertEquals("e", text());
        // T01 was the first note opened and so the last tab; file_open_chk gives -1 because that
        // tab was closed to make room.
        assertEquals(-1, fn.file_open_chk("T01.txt"));
        // Backing out saves the new note, and the ten T files keep their text.
        ma.onBackPressed();
        services();
        assert_ten_files_unchanged();
        assertEquals("e", file("eleven.txt"));
    }

    @Test
    public void at_the_tab_limit_a_new_note_gets_its_own_tab_and_file() throws Exception {
        open_ten_tabs();
        // Returns to the file list first, so that the new note comes from the list's new-file
        // dialog.
        ma.onBackPressed();
        services();
        ma.findViewById(R.id.new_file_btn).performClick();
        idle();
        DialogFragment info = (DialogFragment) ma.getSupportFragmentManager().findFragmentByTag("dialog");
        ((TextView) info.getDialog().findViewById(R.id.file_nm_edit)).setText("T11");
        // The name is typed without an extension; the selected tab's slot, row set_tab_no and
        // column 1 of tab_ary, holds it with .txt added.
        info.getDialog().findViewById(R.id.file_save_btn).performClick();
        idle();
        fn = ma.fragment_note;
        assertEquals("T11.txt", fn.tab_ary[fn.set_tab_no][1]);
        type("eleventh!!");
        ma.onBackPressed();
        services();
        assertEquals("eleventh!!", file("T11.txt"));
        assert_ten_files_unchanged();
    }

    @Test
    public void after_switching_to_menu_mode_a_swipe_and_close_save_the_shown_tab() throws Exception {
        put("a.txt", "A");
        put("b.txt", "B");
        put("c.txt", "C");
        opt(26, "1");
        start();
        for (String nm : new String[]{"a.txt", "b.txt", "c.txt"}) {
            open(nm);
            services();
        }
        click(R.id.tab02);            // b
        // Switching to menu mode keeps the tabs, and swiping left still moves on to the next one,
        // a.
        tool(R.id.set_tab_mode);      // menu mode
        swipe(300, 20);               // on to a
        assertEquals("A", text());
        type("X");
        // close_frg_btn saves the shown note, a, and leaves b and c untouched.
        click(R.id.close_frg_btn);
        services();
        assertEquals("AX", file("a.txt"));
        assertEquals("B", file("b.txt"));
        assertEquals("C", file("c.txt"));
    }

    //==============================================================================================
    // 検索・置換・文字数・行移動

    @Test
    public void search_steps_through_hits_and_wraps() throws Exception {
        // Matching ignores case: "Abc", "abc" and "ABC" start at 0, 4 and 8, and the fourth press
        // wraps back to the first hit.
        put("a.txt", "Abc abc ABC");
        start();
        open("a.txt");
        ((TextView) v(R.id.srh_text)).setText("abc");
        ArrayList<Integer> pos = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            click(R.id.srh_btn);
            pos.add(fn.editText.getSelectionStart());
        }
        assertEquals(Arrays.asList(0, 4, 8, 0), pos);
    }

    @Test
    public void replace_replaces_every_occurrence() throws Exception {
        put("a.txt", "a-b-a");
        start();
        open("a.txt");
        ((TextView) v(R.id.rep_moto_text)).setText("a");
        ((TextView) v(R.id.rep_saki_text)).setText("xy");
        // Both copies change even though the replacement is longer than the text it replaces.
        click(R.id.rep_btn);
        assertEquals("xy-b-xy", text());
    }

    @Test
    public void counts_show_characters_and_lines_and_follow_an_emptied_text() throws Exception {
        put("a.txt", "ab");
        start();
        open("a.txt");
        // The text becomes "ab\ncd": four characters, with the line break not counted, on two
        // lines.
        type("\ncd");
        assertEquals("4", ((TextView) v(R.id.len)).getText().toString());
        assertEquals("2", ((TextView) v(R.id.line)).getText().toString());
        // An empty note still counts as one line.
        fn.editText.setText("");
        assertEquals("0", ((TextView) v(R.id.len)).getText().toString());
        assertEquals("1", ((TextView) v(R.id.line)).getText().toString());
    }

    @Test
    public void line_jump_goes_to_line_n_clamped_to_the_last() throws Exception {
        put("a.txt", "l1\nl2\nl3");
        start();
        open("a.txt");
        ((TextView) v(R.id.gyo_text)).setText("2");
        click(R.id.gyo_btn);
        assertEquals(3, fn.editText.getSelectionStart());
        ((TextView) v(R.id.gyo_text)).setText("9");
        click(R.id.gyo_btn);
        assertEquals(6, fn.editText.getSelectionStart());
        // A number past the int range goes to the last line too.
        fn.editText.setSelection(0);
        ((TextView) v(R.id.gyo_text)).setText("99999999999");
        // The cursor was moved back to 0 first, so landing at 6 shows that the jump ran and did
        // not just leave the cursor where it was.
        click(R.id.gyo_btn);
        assertEquals(6, fn.editText.getSelectionStart());
    }

    //==============================================================================================
    // タグ

    @Test
    public void tag_lines_become_chips_that_jump_and_the_eleventh_opens_the_tag_list() throws Exception {
        put("a.txt", "x\n■one\ny\n■two");
        start();
        open("a.txt");
        // Each chip shows its tag line cut to three characters: the mark and two letters.
        TextView tag01 = (TextView) v(R.id.tag01);
        TextView tag02 = (TextView) v(R.id.tag02);
        assertEquals("■on", tag01.getText().toString());
        assertEquals("■tw", tag02.getText().toString());
        // Offsets in "x\n■one\ny\n■two": the second tag line starts at 9 and the first at 2, so a
        // chip moves the cursor to the start of its line.
        click(R.id.tag02);
        assertEquals(9, fn.editText.getSelectionStart());
        click(R.id.tag01);
        assertEquals(2, fn.editText.getSelectionStart());
        // The scan stops at a tag on the last line: two tag lines, no repeats.
        assertNull(fn.ex_text(text())[2][0]);

        assertEquals(View.GONE, v(R.id.tag_etc).getVisibility());
        // Eleven distinct tags: the "etc" chip shows until the eleventh is gone.
        for (int i = 1; i <= 9; i++) {
            // Nine more lines with another mark make eleven tag lines together with the two
            // already there.
            type("\n●" + i);
        }
        assertEquals(View.VISIBLE, v(R.id.tag_etc).getVisibility());
        click(R.id.tag_etc);
        assertTrue(ma.getSupportFragmentManager().findFragmentByTag("dialog") instanceof DialogFragment_tag_list);
        // Deleting from the last line break to the end removes the eleventh tag and leaves ten.
        fn.editText.getText().delete(text().lastIndexOf("\n"), text().length());
        assertEquals(View.GONE, v(R.id.tag_etc).getVisibility());

        // With no text, the chips and the first chip row are hidden.
        fn.editText.setText("");
        assertEquals(View.GONE, v(R.id.tag01).getVisibility());
        assertEquals(View.GONE, v(R.id.tag_table01).getVisibility());

        // A one-line note is a tag line too; rows hidden with the "Tags" label stay hidden while typing.
        fn.editText.setText("■Only");
        assertEquals(View.VISIBLE, tag01.getVisibility());
        assertEquals("■On", tag01.getText().toString());
        click(R.id.tag_title);
        type("x");
        assertEquals(View.GONE, v(R.id.tag_table01).getVisibility());
    }

    //==============================================================================================
    // アンドゥ・リドゥ

    @Test
    public void undo_and_redo_step_through_edits() throws Exception {
        put("a.txt", "ab");
        start();
        open("a.txt");
        // Two edits, so the first undo removes d and the second removes c; redo puts c back.
        type("cd");
        click(R.id.edittext_undo_icon);
        assertEquals("abc", text());
        click(R.id.edittext_undo_icon);
        assertEquals("ab", text());
        click(R.id.edittext_redo_icon);
        assertEquals("abc", text());
    }

    //==============================================================================================
    // 文字サイズ・ピンチ・文字色

    @Test
    public void text_size_button_cycles_keeps_edits_and_pinch_changes_and_stores_the_size() throws Exception {
        put("a.txt", "a");
        opt(4, "0");
        start();
        open("a.txt");
        type("b");
        // The text size in pixels is the sp value times the scaled density. Each press of the size
        // button moves through 15, 20, 25, 30 and 35 in turn and stores the value in option 19.
        float sp = app.getResources().getDisplayMetrics().scaledDensity;
        for (int size : new int[]{15, 20, 25, 30, 35}) {
            tool(R.id.menu_text_size_icon);
            assertEquals(size * sp, fn.editText.getTextSize(), 0.01);
            assertEquals(String.valueOf(size), opt(19));
        }
        // Changing the size neither loses the unsaved "b" nor stops it from being saved.
        assertEquals("ab", text());
        services();
        assertEquals("ab", file("a.txt"));

        // The pinch starts from size 20, and the second finger is pointer index 1, shifted into
        // the action code.
        opt(19, "20");
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, 100);
        touch(t + 100, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300);
        // The fingers move apart from 200 px to 240, 264 and 312, a spreading pinch, and then both
        // lift.
        touch(t + 200, MotionEvent.ACTION_MOVE, 80, 320);
        touch(t + 300, MotionEvent.ACTION_MOVE, 68, 332);
        touch(t + 400, MotionEvent.ACTION_MOVE, 44, 356);
        touch(t + 500, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 44, 356);
        touch(t + 600, MotionEvent.ACTION_UP, 44);
        idle();
        // The spread raises the stored size above 20, and the editor then uses the stored value
        // times the density.
        int stored = Integer.parseInt(opt(19));
        assertTrue(stored > 20);
        float density = app.getResources().getDisplayMetrics().density;
        assertEquals(stored * density, fn.editText.getTextSize(), 0.01);
    }

    @Test
    public void font_colour_follows_the_setting() throws Exception {
        put("a.txt", "a");
        // Option 18 chooses the font colour, and "2" must give font_color_002.
        opt(18, "2");
        start();
        open("a.txt");
        assertEquals(ContextCompat.getColor(app, R.color.font_color_002), fn.editText.getCurrentTextColor());

        // The settings screen returns with a new font colour.
        opt(18, "1");
        Intent result = new Intent().putExtra("pre_color_flg", opt(3)).putExtra("pre_lang_flg", opt(9))
                .putExtra("pre_font_color_flg", "2");
        // The colour and language extras equal the stored options, and only the font colour extra,
        // "2", differs from the stored "1". The editor then switches to font_color_001 for the
        // stored value.
        ma.onActivityResult(1111, Activity.RESULT_OK, result);
        idle();
        assertEquals(ContextCompat.getColor(app, R.color.font_color_001), fn.editText.getCurrentTextColor());
    }

    //==============================================================================================
    // 全画面・送信・エクスポート

    @Test
    public void full_screen_hides_and_restores_the_bars() throws Exception {
        put("a.txt", "a");
        start();
        open("a.txt");
        // One tap hides the title bar and the tab table, and a second tap shows the title bars
        // again.
        click(R.id.full_screen);
        assertEquals(View.GONE, fn.note_title_ll.getVisibility());
        assertEquals(View.GONE, fn.tab_tbl.getVisibility());
        click(R.id.full_screen);
        assertEquals(View.VISIBLE, fn.note_title_ll.getVisibility());
        assertEquals(View.VISIBLE, fn.note_title_line_ll.getVisibility());
    }

    @Test
    public void send_shares_the_current_text_and_an_empty_note_says_msg_034() throws Exception {
        put("a.txt", "a");
        start();
        open("a.txt");
        type("b");
        // The share goes through a chooser. The wrapped intent carries the editor text, including
        // the unsaved "b", with the file name as its subject.
        click(R.id.footer_send);
        Intent chooser = shadowOf(ma).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ab", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("a.txt", send.getStringExtra(Intent.EXTRA_SUBJECT));

        fn.editText.setText("");
        // With no text nothing is started, and msg_034 is shown as a toast instead.
        click(R.id.footer_send);
        assertNull(shadowOf(ma).getNextStartedActivity());
        assertEquals(app.getString(R.string.msg_034), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void export_writes_the_file_with_permission_and_asks_for_it_without() throws Exception {
        put("a.txt", "a");
        start();
        open("a.txt");
        type("b");
        // Without the storage permission the export asks for it, and nothing is written even after
        // the services run.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.footer_export);
        assertTrue(Arrays.asList(shadowOf(ma).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        File out = new File(new common().get_seve_dir_sd(app), "a.txt");
        services();
        assertTrue(!out.exists());

        // Once the permission is granted, a second press writes the current text, including the
        // unsaved "b", under the same name in the get_seve_dir_sd folder.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.footer_export);
        services();
        assertEquals("ab", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
    }

    //==============================================================================================
    // 音声入力

    @Test
    public void voice_results_and_helper_keys_go_in_at_the_cursor_and_an_error_ends_listening() throws Exception {
        put("a.txt", "ab");
        // The microphone permission is granted before start, so the record button can create the
        // recognizer and show the helper key row.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        start();
        open("a.txt");
        click(R.id.rec_btn);
        assertNotNull(ma.mRecognizer);
        assertEquals(View.VISIBLE, ma.findViewById(R.id.ll_rec_btn_02).getVisibility());

        // The cursor sits after "a", and recognition results are inserted there.
        fn.editText.setSelection(1);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("XY", "xy")));
        // mRecognizer is cleared first, so finding it set again afterwards shows that onResults
        // started a new listening pass.
        ma.mRecognizer = null;
        // Only the first result, "XY", is inserted.
        ma.recognitionListener.onResults(results);
        idle();
        assertEquals("aXYb", text());
        assertNotNull(ma.mRecognizer);           // listening again

        // Space, the two punctuation keys and return each insert at the cursor, which moves along
        // after each insert; backspace then removes the character before the cursor, the line
        // break.
        for (int id : new int[]{R.id.rec_chr_sp, R.id.rec_chr_ten, R.id.rec_chr_maru, R.id.rec_chr_rt}) {
            click(id);
        }
        assertEquals("aXY 、。\nb", text());
        click(R.id.rec_chr_bsp);
        assertEquals("aXY 、。b", text());

        // An error ends listening: the recognizer is dropped and the helper key row is hidden.
        ma.recognitionListener.onError(SpeechRecognizer.ERROR_NO_MATCH);
        idle();
        assertNull(ma.mRecognizer);
        assertEquals(View.GONE, ma.findViewById(R.id.ll_rec_btn_02).getVisibility());
    }
}
