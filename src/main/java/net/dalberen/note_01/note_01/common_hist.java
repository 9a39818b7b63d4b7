/*
 * Keeps the list of opened notes as a quoted CSV file in the app's files directory. Every change
 * reads the whole file with read_hist into a list of {name, date} rows, edits that list in memory,
 * then rewrites the whole file with write_hist. set_hist_csv moves or adds a name at index 0 and
 * trims the tail, while del_hist_csv drops each row holding the name.
 */
package net.dalberen.note_01.note_01;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

//======================================================================================
//　呼び出し履歴（CSV）
//======================================================================================

/**
 * The history of opened notes: a CSV file in the app's internal storage (outside the note folder,
 * which may hold .csv notes). One line per file, newest first: "file name","yyyy/MM/dd HH:mm:ss".
 * A file opened again moves to the top; at most hist_limit lines are kept.
 */
public class common_hist {

    /**
     * Both read_hist and write_hist resolve this against context.getFilesDir(), so the reader and
     * the writer use the same file.
     */
    static final String HIST_FILE_NM = "hist.csv";
    /**
     * Upper bound on rows after set_hist_csv; del_hist_csv can only shrink the list.
     */
    static final int hist_limit = 100;

    //---------------------------------------------------------------------------------------------------
    //履歴に追加（既存の同名は先頭へ移動）

    public void set_hist_csv(Context context, String file_nm) {
        if (file_nm == null || file_nm.equals("")) {
            return;
        }
        List<String[]> hist_list = read_hist(context);
        // Removing any earlier row with the same name first keeps names unique, so a reopened note
        // moves to the top instead of appearing twice.
        remove_nm(hist_list, file_nm);
        // Locale.US keeps the digits ASCII whatever the device locale is, matching the fixed
        // yyyy/MM/dd HH:mm:ss layout.
        String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date());
        hist_list.add(0, new String[]{file_nm, date});
        // Trimming from the end drops the oldest rows; e.g. 100 rows plus a new name gives 101,
        // and the last one is removed.
        while (hist_list.size() > hist_limit) {
            hist_list.remove(hist_list.size() - 1);
        }
        write_hist(context, hist_list);
    }

    //---------------------------------------------------------------------------------------------------
    //履歴から削除（同名すべて）

    public void del_hist_csv(Context context, String file_nm) {
        if (file_nm == null) {
            return;
        }
        List<String[]> hist_list = read_hist(context);
        // The file is rewritten only when at least one row matched, so deleting an unknown name
        // leaves the file untouched.
        if (remove_nm(hist_list, file_nm)) {
            write_hist(context, hist_list);
        }
    }

    //---------------------------------------------------------------------------------------------------

    static boolean remove_nm(List<String[]> hist_list, String file_nm) {
        boolean del_flg = false;
        // Walking from the end keeps the indices of rows not yet visited stable while rows are
        // removed, so adjacent duplicates are all caught. file_nm must not be null; both callers
        // check this.
        for (int i = hist_list.size() - 1; i >= 0; i--) {
            if (file_nm.equals(hist_list.get(i)[0])) {
                hist_list.remove(i);
                del_flg = true;
            }
        }
        return del_flg;
    }

    static List<String[]> read_hist(Context context) {
        List<String[]> hist_list = new ArrayList<>();
        byte[] buf = common.read_file(new File(context.getFilesDir(), HIST_FILE_NM));
        // A null buffer from common.read_file yields an empty history.
        if (buf == null) {
            return hist_list;
        }
        String data = new String(buf, StandardCharsets.UTF_8);
        //CSVの解析（"で囲んだ項目、""は"）
        List<String> row = new ArrayList<>();
        StringBuilder cell = new StringBuilder();
        boolean quote_flg = false;
        // Single-pass state machine. Inside quotes, a doubled quote becomes one quote and a lone
        // quote ends the quoted part. Outside quotes, a comma closes a cell, a newline closes a
        // row and \r is dropped. E.g. "a""b",x followed by a newline yields the row {a"b, x}.
        for (int i = 0; i < data.length(); i++) {
            char c = data.charAt(i);
            if (quote_flg) {
                if (c == '"') {
                    if (i + 1 < data.length() && data.charAt(i + 1) == '"') {
                        cell.append('"');
                        i++;
                    } else {
                        quote_flg = false;
                    }
                } else {
                    cell.append(c);
                }
            } else if (c == '"') {
                quote_flg = true;
            } else if (c == ',') {
                row.add(cell.toString());
                cell.setLength(0);
            } else if (c == '\n') {
                row.add(cell.toString());
                cell.setLength(0);
                // Rows with fewer than two cells, such as a blank line, are skipped, so every
                // returned row has both a name cell and a date cell.
                if (row.size() >= 2) {
                    hist_list.add(row.toArray(new String[0]));
                }
                row = new ArrayList<>();
            } else if (c != '\r') {
                cell.append(c);
            }
        }
        // Text after the last newline never becomes a row; write_hist ends every row with a
        // newline, so its own output always parses completely.
        return hist_list;
    }

    static void write_hist(Context context, List<String[]> hist_list) {
        StringBuilder sb = new StringBuilder();
        for (String[] row : hist_list) {
            for (int i = 0; i < row.length; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                // Every cell is quoted and inner quotes are doubled, which is the form read_hist
                // parses back; a null cell is written as "".
                sb.append('"').append(row[i] == null ? "" : row[i].replace("\"", "\"\"")).append('"');
            }
            sb.append('\n');
        }
        // Overwrites the whole file. On IOException the error is only printed and callers get no
        // signal.
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), HIST_FILE_NM))) {
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
