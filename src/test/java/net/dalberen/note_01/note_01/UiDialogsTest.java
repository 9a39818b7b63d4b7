/*
 * Robolectric UI tests that drive MainActivity through its dialog fragments. Each test launches
 * the activity, dismisses the dialog it opens, and then clicks views in whatever DialogFragment is
 * tagged "dialog". Afterwards it checks the note list, files under the save folder, DatabaseHelper
 * rows, notifications and toasts. idle is what every step waits on: it drains the main looper,
 * runs the file services started meanwhile and drains again, so both the service work and the UI
 * updates after it are done. Two custom shadows are installed through @Config.
 */
package net.dalberen.note_01.note_01;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import host.ShadowBackFinish;
import host.ShadowMediaScannerConnectionCallback;
import host.StartedServiceRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMediaScannerConnectionCallback.class, ShadowBackFinish.class})
public class UiDialogsTest {

    MainActivity activity;
    DatabaseHelper db;
    String dir;

    @Before
    public void launch() {
        activity = MainActivityTest.launch();
        // Launch leaves a dialog tagged "dialog" open; it is dismissed so that top() later finds
        // the dialogs the tests open.
        top().dismiss();
        idle();
        // A second helper on the same activity context reads the database the activity writes.
        db = new DatabaseHelper(activity);
        dir = new common().get_seve_dir(activity);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // Clicks often start file services and post UI work, so the looper is drained on both
        // sides of running the services.
        StartedServiceRunner.run_all(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
    }

    DialogFragment top() {
        // The tests rely on dialogs being shown under the tag "dialog"; the result is null when
        // none is shown.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    void click(int id) {
        // idle runs after the click, so the next top() sees any dialog the click opened.
        top().getDialog().findViewById(id).performClick();
        idle();
    }

    ListView list() {
        return MainActivityTest.list_view(activity);
    }

    file_ListItem row(ListView listView, int i) {
        return (file_ListItem) listView.getItemAtPosition(i);
    }

    ListView ctg_rows() {
        // Category, trash and backup dialogs all use listView1, so this helper serves each of
        // them.
        return (ListView) top().getDialog().findViewById(R.id.listView1);
    }

    void pick(ListView listView, String title) {
        for (int i = 0; i < listView.getCount(); i++) {
            if (row(listView, i).getTitle().equals(title)) {
                // getChildAt(i) is the i-th laid-out child, so the wanted title must be in a
                // visible row.
                listView.performItemClick(listView.getChildAt(i), i, i);
                return;
            }
        }
        // A missing title fails the test, which makes pick an assertion as well.
        throw new AssertionError(title + " not listed");
    }

    DialogFragment open_info(int row) {
        ListView listView = list();
        listView.getChildAt(row).findViewById(R.id.file_list_info_icon).performClick();
        idle();
        return top();
    }

    void save_info(DialogFragment info) {
        info.getDialog().findViewById(R.id.file_save_btn).performClick();
        idle();
    }

    @Test
    public void new_note_button_registers_the_named_note_with_two_categories_opens_it_and_lists_it_once_closed() {
        // The two categories exist before the dialog opens, so they are rows 0 and 1 in the
        // category list.
        db.ins_ctg_mst("home");
        db.ins_ctg_mst("work");
        Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        list.getView().findViewById(R.id.new_file_btn).performClick();
        idle();
        DialogFragment info = top();
        ((EditText) info.getDialog().findViewById(R.id.file_nm_edit)).setText("shopping");
        click(R.id.ctg_btn);
        ctg_rows().performItemClick(ctg_rows().getChildAt(0), 0, 0);
        ctg_rows().performItemClick(ctg_rows().getChildAt(1), 1, 1);
        click(R.id.ctg_set_btn);
        save_info(info);

        // The name typed as "shopping" is stored as "shopping.txt", and a positive id shows it was
        // registered.
        int niid = db.get_niid("shopping.txt", 0);
        assertTrue(niid > 0);
        String[][] ctg = db.sel_file_ctg("shopping.txt", 0);
        assertEquals(2, ctg.length);
        // Column 3 of each category row holds the category name.
        assertEquals("home", ctg[0][3]);
        assertEquals("work", ctg[1][3]);
        assertEquals("shopping.txt", activity.fragment_note.open_file_nm);
        // After saving, the note is open in the editor, which disp_mode_flg 1 reflects.
        assertEquals(1, activity.disp_mode_flg);

        // Closed, the note is in the list.
        activity.fragment_note.editText.setText("milk");
        activity.onBackPressed();
        StartedServiceRunner.run_all(RuntimeEnvironment.getApplication());
        idle();
        // The closed note must now appear in the list.
        pick(list(), "shopping.txt");
    }

    @Test
    public void a_fourth_category_is_refused() {
        for (String nm : new String[]{"a", "b", "c", "d"}) {
            db.ins_ctg_mst(nm);
        }
        DialogFragment info = open_info(0);
        click(R.id.ctg_btn);
        for (int i = 0; i < 4; i++) {
            ctg_rows().performItemClick(ctg_rows().getChildAt(i), i, i);
        }
        // After three picks the fourth row stays unchecked and msg_030 is toasted.
        assertFalse(ctg_rows().isItemChecked(3));
        assertEquals(activity.getString(R.string.msg_030), ShadowToast.getTextOfLatestToast());
        click(R.id.ctg_set_btn);
        // The chosen names are shown joined with ", ".
        assertEquals("a, b, c", ((TextView) info.getDialog().findViewById(R.id.ctg_text)).getText().toString());
    }

    @Test
    public void rename_in_the_editor_keeps_its_text_and_moves_the_file_backup_db_row_categories_and_tab_title() {
        db.ins_ctg_mst("work");
        file_ListItem item = row(list(), 0);
        list().performItemClick(list().getChildAt(0), 0, 0);
        idle();
        // The appended text is not saved before the rename, so the rename must carry the editor's
        // unsaved text.
        activity.fragment_note.editText.append(" / violets are blue");
        String text = activity.fragment_note.editText.getText().toString();
        activity.fragment_note.file_info_icon.performClick();
        idle();
        DialogFragment info = top();
        assertEquals(activity.getString(R.string.file_info_len) + " : " + text.length(),
                ((TextView) info.getDialog().findViewById(R.id.file_len_text)).getText().toString());

        click(R.id.ctg_btn);
        ctg_rows().performItemClick(ctg_rows().getChildAt(0), 0, 0);
        click(R.id.ctg_set_btn);
        ((EditText) info.getDialog().findViewById(R.id.file_nm_edit)).setText("renamed");
        save_info(info);
        assertEquals(text, activity.fragment_note.editText.getText().toString());
        assertEquals("renamed", activity.fragment_note.tab01_text.getText().toString());
        activity.onBackPressed();
        idle();

        // The old file is gone. Both the new file and its backup hold the edited text, the old
        // database row is gone, and column 9 of the new row holds the file name.
        assertFalse(new File(dir + "/" + item.getTitle()).exists());
        assertEquals(text, new common().get_file_data_string("renamed.txt", dir));
        assertEquals(text, new common().get_file_data_string("renamed.txt", dir + "/backup"));
        assertEquals(null, db.sel_note_info_data(0, item.getTitle())[0]);
        int niid = db.get_niid("renamed.txt", 0);
        assertEquals("renamed.txt", db.sel_note_info_data(niid, "")[9]);
        assertEquals("work", db.sel_file_ctg("renamed.txt", 0)[0][3]);
        int rows = 0;
        for (String[] r : db.readData_note_info(0, 0)) {
            rows += "renamed.txt".equals(r[9]) ? 1 : 0;
        }
        assertEquals(1, rows);
        // Going back closes the editor, and the old title must not be listed any more.
        assertFalse(activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof Fragment_note);
        for (int i = 0; i < list().getCount(); i++) {
            assertFalse(item.getTitle().equals(row(list(), i).getTitle()));
        }
    }

    @Test
    public void pinning_posts_the_notes_notification_and_unpinning_clears_it() {
        file_ListItem item = row(list(), 0);
        int niid = db.get_niid(item.getTitle(), 0);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        DialogFragment info = open_info(0);
        info.getDialog().findViewById(R.id.pin_chk).performClick();
        save_info(info);
        assertEquals("1", db.sel_note_info_data(niid, "")[7]);
        // The notification id is the note's id, and column 7 holds "1" while the note is pinned.
        Notification n = shadowOf(nm).getNotification(niid);
        assertNotNull(n);
        assertEquals(item.getTitle(), shadowOf(n).getContentTitle().toString());

        info = open_info(0);
        info.getDialog().findViewById(R.id.pin_chk).performClick();
        // A second click unchecks the pin, and saving must cancel the note's notification.
        save_info(info);
        assertEquals(null, shadowOf(nm).getNotification(niid));
    }

    @Test
    public void a_confirmed_delete_moves_the_note_to_the_trash_from_the_list_and_from_the_editor() {
        String title = row(list(), 0).getTitle();
        open_info(0);
        click(R.id.file_del_btn);
        assertTrue(top() instanceof DialogFragment_msg);
        // msg_btn_01 confirms the delete in DialogFragment_msg.
        click(R.id.msg_btn_01);

        assertEquals(1, list().getCount());
        assertFalse(title.equals(row(list(), 0).getTitle()));
        assertTrue(new File(dir + "/garbage/" + title).isFile());
        // The trashed note keeps its database row with column 4 set to "-1".
        assertEquals("-1", db.sel_note_info_data(0, title)[4]);

        String other = row(list(), 0).getTitle();
        list().performItemClick(list().getChildAt(0), 0, 0);
        idle();
        // The same delete is reached from the editor through call_file_info.
        activity.fragment_note.call_file_info();
        idle();
        click(R.id.file_del_btn);
        click(R.id.msg_btn_01);

        assertEquals(0, list().getCount());
        assertTrue(new File(dir + "/garbage/" + other).isFile());
        // file_open_chk gives -1 for the trashed note.
        assertEquals(-1, activity.file_open_chk(other));
    }

    @Test
    public void the_trash_lists_trashed_notes_deletes_one_and_empties() {
        String title0 = row(list(), 0).getTitle();
        String title1 = row(list(), 1).getTitle();
        activity.mv_file_brbg(0, title0);
        activity.mv_file_brbg(0, title1);
        // Both moves start file services, which idle runs before the trash dialog reads the
        // garbage folder.
        idle();

        activity.call_menu01_06();
        idle();
        ListView trash = ctg_rows();
        assertEquals(2, trash.getCount());
        click(R.id.del_btn);
        assertEquals(activity.getString(R.string.msg_grbg_not_sel), ShadowToast.getTextOfLatestToast());
        String first = row(trash, 0).getTitle();
        // The trash order is not assumed; the second title is whichever one was not first.
        String second = first.equals(title0) ? title1 : title0;
        trash.performItemClick(trash.getChildAt(0), 0, 0);
        click(R.id.del_btn);

        assertEquals(1, trash.getCount());
        assertFalse(new File(dir + "/garbage/" + first).exists());
        assertEquals(null, db.sel_note_info_data(0, first)[0]);

        click(R.id.del_all_btn);
        // Emptying the trash removes every file in the garbage folder and the last row.
        assertEquals(0, new File(dir + "/garbage").listFiles().length);
        assertEquals(null, db.sel_note_info_data(0, second)[0]);
    }

    @Test
    public void a_backup_is_restored_over_its_note_clearing_its_pin_but_not_while_it_is_open() throws Exception {
        String title = row(list(), 0).getTitle();
        int niid = db.get_niid(title, 0);
        new File(dir + "/backup").mkdirs();
        FileWriter fw = new FileWriter(dir + "/backup/" + title);
        fw.write("old text");
        fw.close();
        // Older backups, many sharing a modification time: the list sorts them without failing.
        for (int i = 0; i < 60; i++) {
            File bk = new File(dir + "/backup/bk" + i + ".txt");
            fw = new FileWriter(bk);
            fw.write("x");
            fw.close();
            // The modification times take only three values (i % 3), so about twenty backups share
            // each; the list must sort these ties without failing. The note's own backup was just
            // written and is newer, so it is expected in row 0.
            bk.setLastModified(1000000000000L + (i % 3) * 1000L);
        }
        // The notification is posted first so the test can show that a restore clears it.
        activity.send_Notification(niid);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        activity.call_menu03_03();
        idle();
        // 61 rows: the note's backup plus the 60 older ones.
        assertEquals(61, ctg_rows().getCount());
        assertEquals(title, row(ctg_rows(), 0).getTitle());
        pick(ctg_rows(), title);
        click(R.id.rest_btn);

        assertEquals("old text", new common().get_file_data_string(title, dir));
        assertEquals(null, shadowOf(nm).getNotification(niid));
        assertEquals("『" + title + "』" + activity.getString(R.string.msg_009), ShadowToast.getTextOfLatestToast());

        // With the note open, a second restore is refused with msg_010 and the file keeps "old
        // text".
        activity.open_file("", 0, title, 0, activity);
        idle();
        fw = new FileWriter(dir + "/backup/" + title);
        fw.write("older text");
        fw.close();
        activity.call_menu03_03();
        idle();
        pick(ctg_rows(), title);
        click(R.id.rest_btn);

        assertEquals("『" + title + "』" + activity.getString(R.string.msg_010), ShadowToast.getTextOfLatestToast());
        assertEquals("old text", new common().get_file_data_string(title, dir));
    }

    @Test
    public void categories_are_added_renamed_and_deleted() {
        activity.call_Fragment_ctg_mnt();
        idle();
        click(R.id.ctg_edit_btn);
        assertEquals(activity.getString(R.string.msg_ctg_not_sel), ShadowToast.getTextOfLatestToast());
        click(R.id.ctg_add_btn);
        // Cancelling the name dialog returns to DialogFragment_ctg_mnt.
        click(R.id.ctg_nm_csl_btn);
        assertTrue(top() instanceof DialogFragment_ctg_mnt);
        click(R.id.ctg_add_btn);
        ((EditText) top().getDialog().findViewById(R.id.ctg_nm_edit)).setText("home");
        click(R.id.ctg_nm_save_btn);

        ListView ctg = (ListView) top().getDialog().findViewById(R.id.listView1);
        assertEquals("home", ctg.getItemAtPosition(0));
        ctg.performItemClick(ctg.getChildAt(0), 0, 0);
        click(R.id.ctg_edit_btn);
        ((EditText) top().getDialog().findViewById(R.id.ctg_nm_edit)).setText("house");
        click(R.id.ctg_nm_save_btn);
        assertEquals("house", db.readData_ctg_mst(0)[0][3]);

        ctg = (ListView) top().getDialog().findViewById(R.id.listView1);
        ctg.performItemClick(ctg.getChildAt(0), 0, 0);
        click(R.id.ctg_del_btn);
        assertEquals("『house』" + activity.getString(R.string.msg_ctg_del), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ctg.getCount());
        assertEquals(0, db.readData_ctg_mst(0).length);
    }

    @Test
    public void a_tag_in_the_tag_list_moves_the_cursor_to_its_line() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 11; i++) {
            // Eleven tags make a two-digit last tag at child index 10.
            text.append("■tag").append(i).append("\nline\n");
        }
        FileWriter fw = new FileWriter(dir + "/tags.txt");
        fw.write(text.toString());
        fw.close();
        activity.open_file("", 0, "tags.txt", 0, activity);
        idle();

        activity.fragment_note.tag_etc.performClick();
        idle();
        LinearLayout tags = (LinearLayout) top().getDialog().findViewById(R.id.tag_list_ll);
        assertEquals(11, tags.getChildCount());
        tags.getChildAt(10).performClick();
        idle();

        // Clicking a tag puts the cursor at the start of its line and closes the tag list.
        assertEquals(text.indexOf("■tag11"), activity.fragment_note.editText.getSelectionStart());
        assertFalse(top() instanceof DialogFragment_tag_list);
    }
}
