package net.dalberen.note_01.note_01;

import android.Manifest;
import android.app.Dialog;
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

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import host.ShadowMediaScannerConnectionCallback;
import host.StartedServiceRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScannerConnectionCallback.class)
public class UiDialogsTest {

    MainActivity activity;
    DatabaseHelper db;
    String dir;

    @Before
    public void launch() {
        activity = MainActivityTest.launch();
        top().dismiss();
        idle();
        db = new DatabaseHelper(activity);
        dir = new common().get_seve_dir(activity);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        StartedServiceRunner.run_all(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
    }

    DialogFragment top() {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    void click(int id) {
        top().getDialog().findViewById(id).performClick();
        idle();
    }

    ListView list() {
        return MainActivityTest.list_view(activity);
    }

    file_ListItem row(ListView listView, int i) {
        return (file_ListItem) listView.getItemAtPosition(i);
    }

    @Test
    public void new_note_button_registers_the_named_note_and_opens_it() {
        Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        list.getView().findViewById(R.id.new_file_btn).performClick();
        idle();
        ((EditText) top().getDialog().findViewById(R.id.file_nm_edit)).setText("shopping");
        click(R.id.file_save_btn);

        assertTrue(db.get_niid("shopping.txt", 0) > 0);
        assertEquals("shopping.txt", activity.fragment_note.open_file_nm);
        assertEquals(1, activity.disp_mode_flg);
    }

    @Test
    public void trashed_note_leaves_the_list_and_is_deleted_from_the_trash() {
        ListView listView = list();
        String title = row(listView, 0).getTitle();
        listView.getChildAt(0).findViewById(R.id.file_list_info_icon).performClick();
        idle();
        click(R.id.file_del_btn);
        assertTrue(top() instanceof DialogFragment_msg);
        click(R.id.msg_btn_01);

        listView = list();
        assertEquals(1, listView.getCount());
        assertFalse(title.equals(row(listView, 0).getTitle()));
        assertTrue(new File(dir + "/garbage/" + title).isFile());
        assertEquals("-1", db.sel_note_info_data(0, title)[4]);

        activity.call_menu01_06();
        idle();
        ListView trash = (ListView) top().getDialog().findViewById(R.id.listView1);
        assertEquals(title, row(trash, 0).getTitle());
        trash.performItemClick(trash.getChildAt(0), 0, 0);
        click(R.id.del_btn);

        assertEquals(0, trash.getCount());
        assertFalse(new File(dir + "/garbage/" + title).exists());
        assertEquals(null, db.sel_note_info_data(0, title)[0]);
    }

    @Test
    public void rename_moves_the_file_and_keeps_the_chosen_category_and_pin() {
        db.ins_ctg_mst("work");
        file_ListItem item = row(list(), 0);
        String text = item.get_file_data();
        activity.call_file_info(item.get_niid(), item.getTitle());
        idle();
        DialogFragment info = top();

        click(R.id.ctg_btn);
        ListView ctg = (ListView) top().getDialog().findViewById(R.id.listView1);
        ctg.performItemClick(ctg.getChildAt(0), 0, 0);
        click(R.id.ctg_set_btn);
        assertEquals("work", ((TextView) info.getDialog().findViewById(R.id.ctg_text)).getText().toString());

        ((EditText) info.getDialog().findViewById(R.id.file_nm_edit)).setText("renamed");
        info.getDialog().findViewById(R.id.pin_chk).performClick();
        info.getDialog().findViewById(R.id.file_save_btn).performClick();
        idle();

        assertFalse(new File(dir + "/" + item.getTitle()).exists());
        assertEquals(text, new common().get_file_data_string("renamed.txt", dir));
        String[] note = db.sel_note_info_data(item.get_niid(), "");
        assertEquals("renamed.txt", note[9]);
        assertEquals("1", note[7]);
        assertEquals("work", db.sel_file_ctg("renamed.txt", 0)[0][3]);
    }

    @Test
    public void categories_are_added_renamed_and_deleted() {
        activity.call_Fragment_ctg_mnt();
        idle();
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
        assertEquals(0, ctg.getCount());
        assertEquals(0, db.readData_ctg_mst(0).length);
    }

    @Test
    public void a_tag_in_the_tag_list_moves_the_cursor_to_its_line() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 11; i++) {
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

        assertEquals(text.indexOf("■tag11"), activity.fragment_note.editText.getSelectionStart());
        assertFalse(top() instanceof DialogFragment_tag_list);
    }

    @Test
    public void voice_results_go_into_the_editor_and_listening_goes_on_until_an_error() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        list().performItemClick(list().getChildAt(0), 0, 0);
        idle();
        activity.fragment_note.editText.setText("ab");
        activity.fragment_note.editText.setSelection(1);
        activity.set_rec_icon();
        assertEquals(1, activity.rec_mode_flg);
        activity.mRecognizer = null;

        Bundle results = new Bundle();
        ArrayList<String> texts = new ArrayList<>();
        texts.add("X");
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, texts);
        activity.recognitionListener.onResults(results);
        assertEquals("aXb", activity.fragment_note.editText.getText().toString());
        assertNotNull(activity.mRecognizer);

        activity.recognitionListener.onError(SpeechRecognizer.ERROR_NETWORK);
        assertEquals(0, activity.rec_mode_flg);
        assertEquals(View.GONE, activity.ll_rec_btn_02.getVisibility());
    }
}
