package net.dalberen.note_01.note_01;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.ShadowMediaScannerConnectionCallback;
import host.StartedServiceRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScannerConnectionCallback.class)
public class MainActivityTest {

    static MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        StartedServiceRunner.run_all(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static ListView list_view(MainActivity activity) {
        Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        assertTrue(list instanceof Fragment_note_file_list);
        return (ListView) list.getView().findViewById(R.id.listView1);
    }

    @Test
    public void first_launch_shows_the_start_help_over_the_list_of_the_two_help_notes() {
        MainActivity activity = launch();

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof DialogFragment_st);
        assertEquals(0, activity.disp_mode_flg);

        ListView listView = list_view(activity);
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
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof Fragment_note);
        assertEquals(1, activity.disp_mode_flg);
        assertEquals(item.get_file_data(), activity.fragment_note.editText.getText().toString());
    }
}
