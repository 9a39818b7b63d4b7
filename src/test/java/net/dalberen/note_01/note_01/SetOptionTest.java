/*
 * Robolectric tests of option storage: set_option.get_option returns a 30-slot string array, with
 * defaults on a first start and saved values after set_option. It also fills the static fields
 * lang and set_tab_mode, which the screens read. Related helpers in common and common_item are
 * checked against the same stored state, which each test starts fresh.
 */
package net.dalberen.note_01.note_01;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SetOptionTest {

    /**
     * JUnit makes a new instance for each test, so this field is read again per test.
     */
    Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void first_start_gives_defaults_that_the_screens_parse() {
        String[] opt = new set_option().get_option(ctx);
        assertEquals(30, opt.length);
        for (int i : new int[]{0, 1, 2, 5, 6, 7, 8, 11, 22, 25, 26}) {
            assertEquals("slot " + i, "0", opt[i]);
        }
        assertEquals("1", opt[12]);
        for (int i : new int[]{3, 18, 20, 28}) {
            // These slots are parsed as numbers by callers, so defaults must be numeric strings.
            assertEquals("slot " + i, 0, Integer.parseInt(opt[i]));
        }
        // Activity_about: lang_ary[parseInt(set_option.lang)][1]; MainActivity reads set_tab_mode
        String[][] lang_ary = new common().get_lang_ary();
        // lang is an index into lang_ary, whose column 1 holds the language code; the default
        // index selects "en".
        assertEquals("en", lang_ary[Integer.parseInt(set_option.lang)][1]);
        assertEquals("0", set_option.set_tab_mode);
        assertNull(opt[16]);   // start help still to be shown
        assertTrue(new common().get_seve_dir(ctx).equals(ctx.getFilesDir().getPath() + "/note_01"));
    }

    @Test
    public void options_keep_their_values_across_a_restart() {
        String[] opt = new set_option().get_option(ctx);
        opt[0] = "1";
        opt[9] = "0";
        opt[14] = "memo.txt";
        opt[26] = "1";
        // After saving, slot 14 is changed and the static fields are cleared, so the reload must
        // come from storage and restore both fields.
        new set_option().set_option(ctx, opt, 0);
        opt[14] = "changed after saving";
        set_option.lang = null;
        set_option.set_tab_mode = null;

        String[] again = new set_option().get_option(ctx);
        assertEquals("memo.txt", again[14]);
        assertEquals("1", set_option.set_tab_mode);
        // With the values saved above, the reloaded language index selects the "ja" entry.
        assertEquals("ja", new common().get_lang_ary()[Integer.parseInt(set_option.lang)][1]);
        // slot 0 "1" moves the save folder to external storage
        assertTrue(new common().get_seve_dir(ctx).endsWith("/note_01"));
        assertTrue(!new common().get_seve_dir(ctx).startsWith(ctx.getFilesDir().getPath()));
        // every call is a fresh copy
        again[14] = "x";
        assertEquals("memo.txt", new set_option().get_option(ctx)[14]);
    }

    @Test
    public void access_count_and_ad_date_are_stored() {
        common common_2 = new common();
        common_2.add_access_cnt(ctx);
        common_2.add_access_cnt(ctx);
        String[] opt = new set_option().get_option(ctx);
        // Two increments from a fresh state store "2" in slot 20.
        assertEquals("2", opt[20]);
        assertEquals(0, common_2.chk_ad_date(opt));
        assertEquals(opt[21], new set_option().get_option(ctx)[21]);
        // Slot 21 is an 8-char value that stays the same across reads, and chk_ad_date returns 0
        // for it.
        assertEquals(8, opt[21].length());
    }

    @Test
    public void tab_number_is_shared_between_instances_and_cleared() {
        new common_item().set_tab_no(ctx, "3");
        assertEquals("3", new common_item().get_tab_no(ctx));
        // Clearing with 0 resets the tab number to "0".
        new common_item().clear_common_item(ctx, 0);
        assertEquals("0", new common_item().get_tab_no(ctx));
        assertEquals("0", new set_paid_option().get_option(ctx)[0]);
    }
}
