/*
 * Tests pinned-note notifications by calling NotificationHelper_pin directly and checking the
 * result through Robolectric's notification manager shadow, repeating the calls that MainActivity
 * makes. add_note saves a note row, and send_Notification posts it with its niid as the
 * notification ID, so later lookups and removals by niid find it. The restart test runs the reset
 * service through StartedServiceRunner.
 */
package net.dalberen.note_01.note_01;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import host.StartedServiceRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Pinned-note notifications: MainActivity.send_Notification / del_Notification / PIN clear / reset_Notification. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelper_pinTest {

    Application app;
    ShadowNotificationManager shadow_nm;

    @Before
    public void setUp() {
        // Rebuilt before each test; both fields are shared by the helpers and tests.
        app = RuntimeEnvironment.getApplication();
        shadow_nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    int add_note(String file_nm, String text, String pin_flg, String status) {
        DatabaseHelper DatabaseHelper = new DatabaseHelper(app);
        String[] note_info_ary = DatabaseHelper.get_note_info_data_tmpl();
        note_info_ary[9] = file_nm;
        note_info_ary[10] = text;
        note_info_ary[7] = pin_flg;
        note_info_ary[4] = status;
        // Fills a template row (index 9 file name, 10 text, 7 pin flag, 4 status) and returns the
        // niid that the save assigns.
        return DatabaseHelper.saveData_note_info(app, 0, note_info_ary);
    }

    // MainActivity.send_Notification
    void send_Notification(int niid) {
        NotificationHelper_pin NotificationHelper_pin = new NotificationHelper_pin(app);
        // set_niid is set before getNotification so the tap intent carries it, which is checked at
        // 308.
        NotificationHelper_pin.set_niid = niid;
        NotificationHelper_pin.notify(niid, NotificationHelper_pin.getNotification());
    }

    @Test
    public void pinning_posts_the_note_and_its_tap_opens_it() {
        // An unpinned note saved first checks that the title and text come from the row matching
        // the niid.
        add_note("other.txt", "x", "0", "0");
        int niid = add_note("pin.txt", "pinned text", "1", "0");
        send_Notification(niid);

        Notification notification = shadow_nm.getNotification(niid);
        assertNotNull(notification);
        assertEquals("pin.txt", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("pinned text", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tap opens MainActivity with the int "set_niid" extra, the same extra
        // MainActivityTest uses to open a note.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("net.dalberen.note_01.note_01.MainActivity", tap.getComponent().getClassName());
        assertEquals(niid, tap.getIntExtra("set_niid", 0));
    }

    @Test
    public void unpin_removes_one_and_pin_clear_removes_all() {
        int niid_1 = add_note("p1.txt", "1", "1", "0");
        int niid_2 = add_note("p2.txt", "2", "1", "0");
        send_Notification(niid_1);
        send_Notification(niid_2);

        // MainActivity.del_Notification (trash move, backup restore)
        new NotificationHelper_pin(app).del_Notification(niid_1);
        // Removing by niid_1 leaves only niid_2 posted.
        assertEquals(1, shadow_nm.size());
        assertNotNull(shadow_nm.getNotification(niid_2));

        // MainActivity.call_menu_pin_clear_mnt: NotificationHelper_pin.del_all_Notification();
        send_Notification(niid_1);
        new NotificationHelper_pin(app).del_all_Notification();
        assertEquals(0, shadow_nm.size());
    }

    @Test
    public void a_start_reposts_the_pinned_notes_still_in_use() {
        int niid_pin = add_note("keep.txt", "kept", "1", "0");
        add_note("plain.txt", "not pinned", "0", "0");
        int niid_trash = add_note("trash.txt", "in the trash", "1", "-1");
        // The pinned note with status "-1" is posted first, so the count of 1 afterwards shows the
        // reset removed it rather than reposting it.
        send_Notification(niid_trash);

        // MainActivity.reset_Notification: intent=new Intent(getApplicationContext(),IntentService_reset_Notification.class); startForegroundService(intent);
        app.startForegroundService(new Intent(app, IntentService_reset_Notification.class));
        // Starting the service only queues it; run_all performs its work.
        StartedServiceRunner.run_all(app);

        assertEquals(1, shadow_nm.size());
        // The one notification left is the pinned note that is still in use, with its text intact.
        assertEquals("kept", shadow_nm.getNotification(niid_pin).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
