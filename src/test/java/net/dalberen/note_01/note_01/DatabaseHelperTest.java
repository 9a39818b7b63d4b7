/*
 * Runs DatabaseHelper against the SQLite database Robolectric provides for the application. Note
 * rows are String arrays indexed by column: 0 is the id, 1 a timestamp, 4 a status, 7 the pin
 * flag, 9 the file name and 10 the text. saveData_note_info takes a mode: with 0 it inserts a row
 * whose id is null and updates one that carries an id, and with 1 it only updates. Categories live
 * in a master table and are linked to files by file id and name through set_file_ctg.
 */
package net.dalberen.note_01.note_01;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    Context ctx = RuntimeEnvironment.getApplication();
    DatabaseHelper DatabaseHelper = new DatabaseHelper(ctx);

    @After
    public void close_db() {
        // Closes the database after each test so that the next test's helper opens its own.
        DatabaseHelper.close();
    }

    @Test
    public void a_note_is_added_found_updated_and_listed_when_pinned() {
        // MainActivity.set_st_help: one template saved twice gives two notes
        String[] ary = DatabaseHelper.get_note_info_data_tmpl();
        ary[8] = "1"; ary[9] = "a.txt"; ary[10] = "text a"; ary[12] = "4";
        int niid_a = DatabaseHelper.saveData_note_info(ctx, 0, ary);
        ary[8] = "2"; ary[9] = "b.txt"; ary[10] = "text b";
        int niid_b = DatabaseHelper.saveData_note_info(ctx, 0, ary);
        // The save does not write the new id back into the array, so reusing the array inserts a
        // second row instead of updating the first.
        assertNull(ary[0]);
        assertNotEquals(niid_a, niid_b);

        String[] a = DatabaseHelper.sel_note_info_data(niid_a, "");
        assertEquals("a.txt", a[9]);
        // A new note's status column reads "0".
        assertEquals("0", a[4]);
        // get_niid finds the id by file name, and sel_note_info_data with id 0 looks the row up by
        // name instead.
        assertEquals(niid_b, DatabaseHelper.get_niid("b.txt", 0));
        assertEquals(String.valueOf(niid_b), DatabaseHelper.sel_note_info_data(0, "b.txt")[0]);

        // MainActivity.db_file_save: an existing name is updated, not added again
        int niid = DatabaseHelper.get_niid("a.txt", 0);
        String[] row = DatabaseHelper.sel_note_info_data(niid, "a.txt");
        row[10] = "new text";
        // row[0] holds the existing id, so mode 0 updates that row and returns its id; the count
        // of two below confirms that no third row was added.
        assertEquals(niid_a, DatabaseHelper.saveData_note_info(ctx, 0, row));
        assertEquals("new text", DatabaseHelper.sel_note_info_data(niid_a, "")[10]);
        assertEquals(2, DatabaseHelper.readData_note_info(0, 0).length);

        // Fragment_note.upd_file_stamp: mode 1 updates, pin flag "1" lists it as pinned
        row = DatabaseHelper.sel_note_info_data(niid_b, "");
        row[1] = "2024/01/02 03:04:05";
        row[7] = "1";
        DatabaseHelper.saveData_note_info(ctx, 1, row);
        // With 4 as its first argument, readData_note_info returns only pinned rows, carrying the
        // id and timestamp as saved.
        String[][] pinned = DatabaseHelper.readData_note_info(4, 0);
        assertEquals(1, pinned.length);
        assertEquals(niid_b, Integer.parseInt(pinned[0][0]));
        assertEquals("2024/01/02 03:04:05", pinned[0][1]);
    }

    @Test
    public void missing_notes_give_a_null_row_and_mode_1_adds_nothing() {
        // A missing note still gives an array as wide as the table, with column 0 null.
        String[] none = DatabaseHelper.sel_note_info_data(0, null);
        assertEquals(DatabaseHelper.task_tbl_col_nm, none.length);
        assertNull(none[0]);
        assertNull(DatabaseHelper.sel_note_info_data(99, "")[9]);
        // A name that is not stored gives id 0.
        assertEquals(0, DatabaseHelper.get_niid("none.txt", 0));
        // Saving that empty row in mode 1 must not insert anything.
        DatabaseHelper.saveData_note_info(ctx, 1, none);
        assertEquals(0, DatabaseHelper.readData_note_info(0, 0).length);
    }

    @Test
    public void only_a_note_in_the_garbage_is_deleted_for_good() {
        String[] ary = DatabaseHelper.get_note_info_data_tmpl();
        ary[9] = "g.txt";
        int niid = DatabaseHelper.saveData_note_info(ctx, 0, ary);
        DatabaseHelper.del_grbg_note_info("g.txt");     // still listed: kept
        assertEquals(niid, DatabaseHelper.get_niid("g.txt", 0));
        // Status -1 set by id marks the note, and status 0 set by name with id 0 brings it back,
        // so either key works.
        DatabaseHelper.upd_note_info_status(ctx, niid, "g.txt", -1);
        assertEquals("-1", DatabaseHelper.sel_note_info_data(niid, "")[4]);
        DatabaseHelper.upd_note_info_status(ctx, 0, "g.txt", 0);  // backup restore, by name
        assertEquals("0", DatabaseHelper.sel_note_info_data(niid, "")[4]);
        DatabaseHelper.upd_note_info_status(ctx, niid, "g.txt", -1);
        // Only once the status is -1 again does del_grbg_note_info remove the row, after which the
        // name has no id.
        DatabaseHelper.del_grbg_note_info("g.txt");
        assertEquals(0, DatabaseHelper.get_niid("g.txt", 0));
    }

    @Test
    public void categories_are_stored_linked_and_read_back() {
        // ins_ctg_mst returns the category id, and inserting an existing name returns that same id
        // instead of adding a duplicate.
        int work = DatabaseHelper.ins_ctg_mst("work");
        int home = DatabaseHelper.ins_ctg_mst("home");
        int idea = DatabaseHelper.ins_ctg_mst("idea");
        assertEquals(work, DatabaseHelper.ins_ctg_mst("work"));
        assertEquals(home, DatabaseHelper.get_ctgid("home"));

        // Three names are stored, each with the name in column 3 of its row.
        String[][] mst = DatabaseHelper.readData_ctg_mst(0);
        assertEquals(3, mst.length);
        assertEquals("work", mst[0][3]);
        assertEquals(DatabaseHelper.ctg_mst_tbl_col_nm, mst[0].length);

        // rows as DialogFragment_ctg_list.set_ctg_set_main builds them: ctgid, file id, file name
        String[][] sel = new String[DatabaseHelper.ctg_rt_ary_cnt][DatabaseHelper.ctg_mst_tbl_col_nm];
        // Only two rows are filled. The other rows of the new array hold only nulls, and the two
        // links read back below show that they add nothing.
        sel[0] = new String[]{String.valueOf(idea), "7", "n.txt", null};
        sel[1] = new String[]{String.valueOf(work), "7", "n.txt", null};
        DatabaseHelper.set_file_ctg("n.txt", 7, sel);
        String[][] by_nm = DatabaseHelper.sel_file_ctg("n.txt", 0);
        assertEquals(2, by_nm.length);
        assertEquals("idea", by_nm[0][3]);
        assertEquals("work", by_nm[1][3]);
        // An empty name with id 7 looks the links up by file id instead.
        assertEquals("n.txt", DatabaseHelper.sel_file_ctg("", 7)[0][2]);

        // Renaming a category shows through the link, and deleting a category also removes its
        // link to the file.
        DatabaseHelper.upd_ctg_mst(idea, "ideas");
        DatabaseHelper.del_ctg_mst(work);
        by_nm = DatabaseHelper.sel_file_ctg("n.txt", 0);
        assertEquals(1, by_nm.length);
        assertEquals("ideas", by_nm[0][3]);
        assertEquals(2, DatabaseHelper.readData_ctg_mst(0).length);
    }
}
