/*
 * Checks the helpers of the common class one job at a time under Robolectric, with a real
 * application context so that file, locale, preference and resource lookups run as they would in
 * the app. write() puts files into the folder that get_seve_dir reports, and detectFileEncoding,
 * the file-list helpers and chk_file_exists all look in that folder. Each test therefore sees only
 * the files it writes there. readable() and undo() turn a raw result into the outcome its caller
 * acts on, so the assertions check the values those callers depend on.
 */
package net.dalberen.note_01.note_01;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    /**
     * Robolectric gives each test a new application and files area. save_folder_file_helpers
     * relies on this when it expects memo.txt to be the only file listed.
     */
    Context ctx = RuntimeEnvironment.getApplication();
    common common = new common();

    /**
     * Writes the bytes under the given name in the save folder and returns the File. mkdirs() is
     * needed because the folder may not exist yet in a fresh test, and its false result when the
     * folder exists is ignored. The try-with-resources closes the stream before returning, so the
     * detector reads every byte.
     */
    File write(String name, byte[] data) throws IOException {
        File dir = new File(common.get_seve_dir(ctx));
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    // MainActivity.open_file opens a note only for these three answers
    static boolean readable(String encoding) {
        // A null answer counts as unreadable too, so a missing file needs no separate check.
        return encoding != null && (encoding.equals("UTF-8") || encoding.equals("SHIFT_JIS") || encoding.equals("999999"));
    }

    @Test
    public void utf8_and_shift_jis_files_are_text_and_binary_data_is_not() throws IOException {
        // The text mixes full-width characters, a full-width colon and a newline, so it is not
        // pure ASCII and the two encodings give different bytes.
        String text = "メモ：日本語のノート\n2行目";
        File utf8 = write("u.txt", text.getBytes(StandardCharsets.UTF_8));
        File sjis = write("s.txt", text.getBytes(Charset.forName("Shift_JIS")));
        assertEquals("UTF-8", common.detectFileEncoding(utf8));
        assertEquals("SHIFT_JIS", common.detectFileEncoding(sjis));
        // Bytes that are all ASCII give "999999" rather than either charset name, and readable()
        // accepts that answer as well.
        assertEquals("999999", common.detectFileEncoding(write("a.txt", "plain ascii\r\n".getBytes(StandardCharsets.US_ASCII))));
        // both read back as the exact text
        assertEquals(text, common.get_file_data_string("u.txt", utf8.getParent()));
        // get_file_data_string is given only a name and a folder, so the Shift_JIS file reading
        // back equal shows that it chooses the decoding itself and does not assume UTF-8.
        assertEquals(text, common.get_file_data_string("s.txt", sjis.getParent()));

        // A binary header that contains zero bytes; whatever the detector answers for it must not
        // be one that readable() accepts.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 13, 'I', 'H', 'D', 'R'};
        assertFalse(readable(common.detectFileEncoding(write("b.txt", png))));
        byte[] noise = new byte[512];
        // Seed 1 makes the 512 bytes the same on every run, so a failure can be reproduced.
        new java.util.Random(1).nextBytes(noise);
        for (int i = 0; i < noise.length; i++) {
            if (noise[i] == 0) noise[i] = (byte) 0xff;   // no NUL: must still be caught
        }
        assertFalse(readable(common.detectFileEncoding(write("n.txt", noise))));
        // A file that does not exist gives null rather than an exception.
        assertNull(common.detectFileEncoding(new File(utf8.getParent(), "none.txt")));
    }

    // Fragment_note's undo (set_edittext_undo_ClickListener) applied to one string_diff row
    static String undo(String text, String[] row) {
        // row[0] is text, row[1] a position and row[2] a count. A count of -1 or less reinserts
        // row[0] at the position, and any other count cuts that many characters there. Example:
        // {"XY","2","2"} on "abXYc" keeps "ab" and "c", giving "abc".
        int pos = Integer.parseInt(row[1]);
        int cnt = Integer.parseInt(row[2]);
        if (cnt <= -1) {
            return text.substring(0, pos) + row[0] + text.substring(pos);
        }
        return text.substring(0, pos) + text.substring(pos + cnt);
    }

    @Test
    public void undo_diff_gives_rows_that_undo_turns_back() {
        // string_diff takes the current text first and the earlier text second, and its row tells
        // undo how to get back to the earlier text.
        String[] add = common.string_diff("abXYc", "abc");
        assertArrayEquals(new String[]{"XY", "2", "2"}, add);
        assertEquals("abc", undo("abXYc", add));
        // Two characters were removed, so the count is negative. Undo can only turn "ac" into
        // "abbc" by inserting "bb" at position 1, so the row must be {"bb","1","-2"}.
        String[] del = common.string_diff("ac", "abbc");
        assertEquals("-2", del[2]);
        assertEquals("abbc", undo("ac", del));
        // a replacement is logged as the deletion, so undo never loses text
        assertEquals("hello worldthere", undo("hello there", common.string_diff("hello there", "hello world")));
        // Identical texts give a row whose text is empty.
        assertEquals("", common.string_diff("same", "same")[0]);
    }

    @Test
    public void search_gives_every_hit_then_a_negative_end() {
        // The result is always an array of 1001 ints: the start positions of the hits in order,
        // then -1 after the last one. In "ab xab abab" the matches start at 0, 4, 7 and 9.
        int[] pos = common.get_srh_pos("ab", "ab xab abab");
        assertEquals(1001, pos.length);
        assertArrayEquals(new int[]{0, 4, 7, 9, -1}, Arrays.copyOf(pos, 5));
        // With no hit, the first slot already holds the negative end mark.
        assertTrue(common.get_srh_pos("zz", "ab")[0] < 0);
        StringBuilder many = new StringBuilder();
        for (int i = 0; i < 1200; i++) many.append('a');
        // 1200 hits are more than fit, so only positions 0 to 999 are kept and slot 1000 still
        // holds the -1 end mark.
        int[] capped = common.get_srh_pos("a", many.toString());
        assertEquals(999, capped[999]);
        assertEquals(-1, capped[1000]);
    }

    @Test
    public void language_table_agrees_with_its_names_and_codes() {
        // Each row holds its own index as text in column 0, the code that get_lang_val returns in
        // column 1, and the display name that get_lang_id accepts in column 2. The loop checks
        // that both lookups round-trip for every row.
        String[][] lang_ary = common.get_lang_ary();
        for (int i = 0; i < lang_ary.length; i++) {
            assertEquals(i, Integer.parseInt(lang_ary[i][0]));
            assertEquals(i, common.get_lang_id(lang_ary[i][2]));
            assertEquals(lang_ary[i][1], common.get_lang_val(i));
        }
        assertEquals("ja", common.get_lang_val(0));
        // A name found by get_lang_id maps back to its code through the same table.
        assertEquals("zh-rTW", common.get_lang_val(common.get_lang_id("繁體中文")));
        assertEquals("en", common.get_lang_val(common.get_lang_id("")));   // host locale en-US
    }

    @Test
    public void save_folder_file_helpers() throws IOException {
        write("memo.txt", "x".getBytes(StandardCharsets.UTF_8));
        // chk_file_exists answers 0 when the name is in the save folder. It answers -1 for a null
        // name, and also when the third argument is "backup".
        assertEquals(0, common.chk_file_exists(ctx, "memo.txt", ""));
        assertEquals(-1, common.chk_file_exists(ctx, null, ""));
        assertEquals(-1, common.chk_file_exists(ctx, "memo.txt", "backup"));
        // Only the shape of the date string is checked, from the four-digit year down to seconds,
        // because the file time is the time of this run.
        assertTrue(common.get_file_date(ctx, "memo.txt", common.get_seve_dir(ctx)).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // memo.txt is the only file listed because nothing else was written in this test, and the
        // backup list is empty.
        assertEquals(Arrays.asList("memo.txt"), Arrays.asList(common.get_tm_sv_file_list(ctx)));
        assertEquals(0, common.get_tm_bk_file_list(ctx).length);

        // Two calls in a row must give different names even though neither file is created in
        // between.
        String n1 = common.get_new_file_nm(ctx);
        String n2 = common.get_new_file_nm(ctx);
        assertTrue(n1.endsWith(".txt"));
        assertNotEquals(n1, n2);
        assertEquals(-1, common.chk_file_exists(ctx, n1, ""));
        assertEquals("memo.txt", common.chk_extension("memo"));
        assertEquals("list.csv", common.chk_extension("list.csv"));
        assertEquals("memo", common.del_extension("memo.txt"));
        // With a null name the tab label is empty.
        assertEquals("", common.exc_tab_name(1, null));

        // Ten slots with the file name in column 1; slots that are not set stay null.
        String[][] tab_ary = new String[10][4];
        tab_ary[0][1] = "memo.txt";
        tab_ary[2][1] = "b.txt";
        common.set_tab_info(ctx, tab_ary);
        // A second common instance reads the list back, so the stored list is not tied to the
        // instance that saved it.
        String[] tab_info = new common().get_tab_info(ctx);
        assertEquals(10, tab_info.length);
        assertEquals("memo.txt", tab_info[0]);
        assertNull(tab_info[1]);
        assertEquals("b.txt", tab_info[2]);
    }

    @Test
    public void open_history_moves_a_reopened_file_to_the_top_and_deletes_it() throws IOException {
        common_hist common_hist = new common_hist();
        // set_hist_csv puts a name at the top of hist.csv in the files folder and keeps no second
        // line for a name already there. Reopening a.txt moves it back to the top and leaves two
        // lines.
        common_hist.set_hist_csv(ctx, "a.txt");
        // A name containing a comma and quotes is stored as a quoted CSV field with each quote
        // doubled.
        common_hist.set_hist_csv(ctx, "b,\"c\".txt");
        common_hist.set_hist_csv(ctx, "a.txt");
        List<String> lines = Files.readAllLines(new File(ctx.getFilesDir(), "hist.csv").toPath());
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).startsWith("\"a.txt\","));
        common_hist.del_hist_csv(ctx, "a.txt");
        lines = Files.readAllLines(new File(ctx.getFilesDir(), "hist.csv").toPath());
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).startsWith("\"b,\"\"c\"\".txt\","));
    }

    @Test
    public void every_colour_number_has_a_theme_with_list_colours_and_a_readable_palette() {
        // Colour numbers 0 to 9 each get a theme, and the two list selection attributes must
        // resolve to different colours in it.
        for (int i = 0; i < 10; i++) {
            android.view.ContextThemeWrapper themed = new android.view.ContextThemeWrapper(ctx, common.get_theme_id(i));
            assertNotEquals(common.get_color(themed, R.attr.list_sel_on), common.get_color(themed, R.attr.list_sel_off));
            // set_color stores resource ids in the fields read below. getColor throws if one of
            // them is not a colour resource, so the bare calls check that each one resolves.
            common.set_color(String.valueOf(i));
            assertNotEquals(ctx.getColor(common.color_text), ctx.getColor(common.app_fragment_bg));
            assertNotEquals(ctx.getColor(common.tab_sel_on), ctx.getColor(common.app_fragment_bg));
            ctx.getColor(common.button_01_color);
            ctx.getColor(common.button_02_color);
            ctx.getColor(common.tab_sel_off);
        }
        // A number outside the range, 42 here, gets the theme of 0.
        assertEquals(common.get_theme_id(0), common.get_theme_id(42));
        common.set_color(null);   // a note without colour: default palette
        assertEquals(ctx.getColor(android.R.color.black), ctx.getColor(common.color_text));
    }

    @Test
    public void text_checks_used_by_main_activity() {
        // Percent escapes are decoded but the plus sign is kept, unlike form decoding, which turns
        // a plus into a space.
        assertEquals("a+b c/d", common.string_decode("a+b%20c%2Fd"));
        assertTrue(common.isNumber("25"));
        assertFalse(common.isNumber(""));
        assertFalse(common.isNumber(null));
        // True when the text holds a surrogate pair, as an emoji outside the basic plane does;
        // Japanese characters inside the basic plane give false.
        assertTrue(common.isSurrogate("note \uD83D\uDE00"));
        assertFalse(common.isSurrogate("日本語"));
    }
}
