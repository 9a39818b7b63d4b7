/*
 * Robolectric tests that start MainActivity with different intents, taps and back presses, then
 * check which fragment fills the content container, which fragment holds the "dialog" tag,
 * disp_mode_flg and the latest toast. Each launch builds and fully sets up the activity, runs the
 * services it started and drains the main looper, so queued work has finished before any
 * assertion. The click and menu helpers follow the same act-then-idle pattern. Several tests write
 * options, files or database rows before launching, because the activity reads that state as it
 * starts.
 */
package net.dalberen.note_01.note_01;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import host.ShadowBackFinish;
import host.ShadowMediaScannerConnectionCallback;
import host.StartedServiceRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScannerConnectionCallback.class)
public class MainActivityTest {

    /**
     * A launcher intent carries no extras, so the activity takes its plain start path and shows
     * the note list.
     */
    static MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return launch(intent);
    }

    static MainActivity launch(Intent intent) {
        // setup() drives the activity through create, start, resume and visible. Started services
        // are run next and the looper is idled last, so messages those services post also run
        // before the activity is returned.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        StartedServiceRunner.run_all(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static ListView list_view(MainActivity activity) {
        // Fails the test if the container holds anything but the list fragment, such as the
        // editor.
        Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        assertTrue(list instanceof Fragment_note_file_list);
        return (ListView) list.getView().findViewById(R.id.listView1);
    }

    @Test
    public void first_launch_shows_the_start_help_over_the_list_of_the_two_help_notes() {
        MainActivity activity = launch();

        // On a fresh start the help dialog sits over the list, and disp_mode_flg 0 goes with the
        // list view.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof DialogFragment_st);
        assertEquals(0, activity.disp_mode_flg);

        ListView listView = list_view(activity);
        // The two help notes may come in either order, so each title is accepted at position 0 or
        // 1.
        assertEquals(2, listView.getCount());
        String title0 = ((file_ListItem) listView.getItemAtPosition(0)).getTitle();
        String title1 = ((file_ListItem) listView.getItemAtPosition(1)).getTitle();
        assertTrue(title0.equals(activity.getString(R.string.st_note_title00)) || title1.equals(activity.getString(R.string.st_note_title00)));
        assertTrue(title0.equals(activity.getString(R.string.st_note_title01)) || title1.equals(activity.getString(R.string.st_note_title01)));
    }

    @Test
    public void a_tapped_note_opens_in_the_editor() {
        MainActivity activity = launch();
        ListView listView = list_view(activity);
        file_ListItem item = (file_ListItem) listView.getItemAtPosition(0);

        listView.performItemClick(listView.getChildAt(0), 0, 0);
        // Idling lets the fragment transaction triggered by the click commit before the container
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof Fragment_note);
        // disp_mode_flg 1 goes with the editor, and the editor holds the same text the list item
        // reports as its file data.
        assertEquals(1, activity.disp_mode_flg);
        assertEquals(item.get_file_data(), activity.fragment_note.editText.getText().toString());
    }

    static Fragment shown(MainActivity activity) {
        // Returns null when no dialog is showing, so the instanceof checks then fail.
        return activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String editor_text(MainActivity activity) {
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof Fragment_note);
        return activity.fragment_note.editText.getText().toString();
    }

    @Test
    public void a_start_without_storage_permission_keeps_the_save_location_forced_to_internal() {
        set_option set_option = new set_option();
        String[] option_ary = set_option.get_option(RuntimeEnvironment.getApplication());
        // Indexes 0 and 22 are written to the stored options before launch. With no storage
        // permission granted, the start resets index 0 to "0" and shows a toast joining msg_045
        // and opt_title_01_02.
        option_ary[0] = "1";
        option_ary[22] = "1";
        set_option.set_option(RuntimeEnvironment.getApplication(), option_ary, 0);

        MainActivity activity = launch();
        assertEquals("0", set_option.get_option(activity)[0]);
        assertEquals(activity.getString(R.string.msg_045) + activity.getString(R.string.opt_title_01_02), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void a_note_with_unreadable_bytes_asks_first_and_opens_on_confirm() throws Exception {
        File dir = new File(new common().get_seve_dir(RuntimeEnvironment.getApplication()));
        // The file is written into the save directory before launch so the list picks it up at
        // start.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "locked.txt"))) {
            out.write(new byte[]{(byte) 0x81, 0x00, (byte) 0xff, 0x1b, (byte) 0xfe, 0x41});
        }
        MainActivity activity = launch();
        ListView listView = list_view(activity);
        int pos = 0;
        // The loop has no bound: if the file were not listed, it would run past the end of the
        // list and fail.
        while (!((file_ListItem) listView.getItemAtPosition(pos)).getTitle().equals("locked.txt")) {
            pos++;
        }
        // A null view is passed; only the position selects the item.
        listView.performItemClick(null, pos, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // The confirmation dialog shows while the list stays in the container, so the editor has
        // not opened yet.
        assertTrue(shown(activity) instanceof DialogFragment_menu01_02_enc);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof Fragment_note_file_list);

        click(((DialogFragment_menu01_02_enc) shown(activity)).enc_open_btn);
        // editor_text asserts that the confirm button replaced the list with the editor.
        editor_text(activity);
        assertEquals("locked.txt", activity.fragment_note.open_file_nm);
    }

    @Test
    public void shared_text_and_an_opened_text_file_become_new_notes_in_the_editor() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, "shared");
        send.putExtra(Intent.EXTRA_TEXT, "shared text");
        // For ACTION_SEND the subject becomes the file name with ".txt" added ("shared" becomes
        // "shared.txt"), and the shared text becomes the editor content.
        MainActivity activity = launch(send);
        assertEquals("shared text", editor_text(activity));
        assertEquals("shared.txt", activity.fragment_note.open_file_nm);

        // Permission is granted before the external file is written and opened through an
        // ACTION_VIEW file URI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(Environment.getExternalStorageDirectory(), "Download/outside memo.txt");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("text from a file".getBytes("UTF-8"));
        }
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.fromFile(file), "text/plain");
        activity = launch(view);
        assertEquals("text from a file", editor_text(activity));
        // The name is taken from the file, space included.
        assertEquals("outside memo.txt", activity.fragment_note.open_file_nm);

        // A file URI into this app's own data is not read.
        file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "private.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("private text".getBytes("UTF-8"));
        }
        view.setDataAndType(Uri.fromFile(file), "text/plain");
        activity = launch(view);
        // The editor still opens, but its text stays empty.
        assertEquals("", editor_text(activity));
    }

    @Test
    public void a_widget_or_notification_id_opens_its_note_and_an_unknown_id_shows_msg_058_and_the_list() {
        // This first launch creates the two help notes in the database. Row index 0 holds the niid
        // and index 9 the file name.
        launch();
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        String[] note = db.sel_note_info_data(db.get_niid(RuntimeEnvironment.getApplication().getString(R.string.st_note_title01), 0), "");

        // "set_niid" is read as an int extra and "niid" as a string extra; both open the same
        // note.
        MainActivity activity = launch(new Intent().putExtra("set_niid", Integer.parseInt(note[0])));
        editor_text(activity);
        assertEquals(note[9], activity.fragment_note.open_file_nm);

        activity = launch(new Intent().putExtra("niid", note[0]));
        assertEquals(note[9], activity.fragment_note.open_file_nm);

        // Only the two help notes exist, so 999 matches no row: msg_058 is toasted and the list is
        // shown.
        activity = launch(new Intent().putExtra("set_niid", 999));
        assertEquals(activity.getString(R.string.msg_058), ShadowToast.getTextOfLatestToast());
        list_view(activity);
    }

    @Test
    @Config(shadows = {ShadowMediaScannerConnectionCallback.class, ShadowBackFinish.class})
    public void back_on_the_list_asks_to_exit_and_ok_finishes() {
        MainActivity activity = launch();
        ((DialogFragment_st) shown(activity)).dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The first back press does not finish; it shows DialogFragment_msg in mode 2.
        assertFalse(activity.isFinishing());
        DialogFragment_msg dialog = (DialogFragment_msg) shown(activity);
        assertEquals(2, dialog.msg_mode_flg);

        click(dialog.msg_btn_01);
        assertTrue(activity.isFinishing());
    }

    static void menu_item(MainActivity activity, int item_id) {
        // The menu opener is looked up from the list's root view, and each chosen item must close
        // the popup again.
        click(list_view(activity).getRootView().findViewById(R.id.list_menu_ll));
        assertTrue(activity.changeStatusPopUp.isShowing());
        click(activity.changeStatusPopUp.getContentView().findViewById(item_id));
        assertFalse(activity.changeStatusPopUp.isShowing());
    }

    @Test
    public void the_settings_menu_opens_each_of_its_items() {
        MainActivity activity = launch();
        // Written straight into the activity's in-memory options array, not through set_option.
        activity.option_ary[20] = "7";

        menu_item(activity, R.id.item01_tr);
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Activity_set_option.class.getName(), settings.intent.getComponent().getClassName());
        // Settings are opened for a result under RC_Activity_set_option.
        assertEquals(activity.RC_Activity_set_option, settings.requestCode);

        menu_item(activity, R.id.item02_tr);
        assertTrue(shown(activity) instanceof DialogFragment_menu03_03);
        menu_item(activity, R.id.item03_tr);
        assertTrue(shown(activity) instanceof DialogFragment_menu01_06);
        menu_item(activity, R.id.item05_tr);
        assertTrue(((DialogFragment_widget_help) shown(activity)).getDialog().isShowing());

        menu_item(activity, R.id.item06_tr);
        Intent share = shadowOf(activity).getNextStartedActivity();
        // Sharing goes through a chooser that wraps an ACTION_SEND intent.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // review asks first; its OK opens the store page
        menu_item(activity, R.id.item07_tr);
        click(((DialogFragment_msg) shown(activity)).msg_btn_01);
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        assertTrue(review.getDataString().contains("play.google.com"));

        menu_item(activity, R.id.item08_tr);
        // The last item also starts an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
