/*
 * Stores notes, categories and note-to-category links in one SQLite database, and passes rows back
 * and forth as String arrays whose index is the column number. onCreate builds note_info from
 * note_info_col, so the array index, the column name and the column order of SELECT * all agree;
 * saveData_note_info and sel_note_info_data move a whole note row in that shape. Category names
 * live in ctg_mst and the links in file_ctg, and the links are removed together with their
 * category or with a deleted garbage note. Every query goes through sel_rows or get_int, which
 * turn a cursor into string rows or into one int, with 0 meaning no row or NULL.
 */
package net.dalberen.note_01.note_01;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

//======================================================================================
//　ＤＢ処理（ノート情報・カテゴリマスタ・カテゴリ選択テーブル）
//======================================================================================

/**
 * The app's SQLite database.
 * note_info: one row per note file. A row is handed around as String[task_tbl_col_nm] whose index
 * is the column number: [0] niid (note id), [1] file time stamp, [4] status ("0" listed, "-1" in
 * the garbage folder), [7] pin flag ("1" pinned as a notification), [8] note colour key, [9] file
 * name, [10] note text, [12] value given by the caller; [2], [3], [5], [6] and [11] are kept as
 * given.
 * ctg_mst (category master): rows [0] ctgid, [1] sort number, [2] update date, [3] category name.
 * file_ctg (category selection): links of a note to at most ctg_rt_ary_cnt categories; read as
 * rows [0] ctgid, [1] niid, [2] file name, [3] category name.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    //DB名・バージョン
    static final String DB_NAME = "note_01.db";
    static final int DB_VERSION = 1;

    //ノート情報テーブルの列数（1行の配列長）
    public static final int task_tbl_col_nm = 13;
    //カテゴリ選択結果の最大行数（選択できるカテゴリ数）
    public static final int ctg_rt_ary_cnt = 3;
    //カテゴリ配列の列数
    public static final int ctg_mst_tbl_col_nm = 4;

    //ノート情報テーブルの列名（配列の添字順）
    static final String[] note_info_col = {"niid", "file_date", "col_02", "col_03", "status", "col_05", "col_06",
            "pin_flg", "color_flg", "file_nm", "note_text", "col_11", "col_12"};

    /**
     * Nothing is opened here; SQLiteOpenHelper creates the file and runs onCreate on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    //---------------------------------------------------------------------------------------------------
    //テーブル作成

    @Override
    public void onCreate(SQLiteDatabase db) {
        // niid is the only INTEGER column and it autoincrements, so each insert gets a new id;
        // every other column is TEXT, so status, pin and colour flags are stored as strings such
        // as "0" and "-1".
        StringBuilder sql = new StringBuilder("CREATE TABLE note_info (niid INTEGER PRIMARY KEY AUTOINCREMENT");
        // Starting at 1 skips niid, which is already declared; keeping the order of note_info_col
        // means SELECT * returns columns in the same order as the array indexes.
        for (int i = 1; i < note_info_col.length; i++) {
            sql.append(", ").append(note_info_col[i]).append(" TEXT");
        }
        sql.append(")");
        db.execSQL(sql.toString());
        db.execSQL("CREATE TABLE ctg_mst (ctgid INTEGER PRIMARY KEY AUTOINCREMENT, sort_no TEXT, upd_date TEXT, ctg_nm TEXT)");
        // file_ctg has no key of its own; set_file_ctg deletes a note's links before inserting the
        // new ones, so repeated saves replace the links instead of adding to them.
        db.execSQL("CREATE TABLE file_ctg (ctgid INTEGER, niid INTEGER, file_nm TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    //===========================================================================================================
    //ノート情報
    //---------------------------------------------------------------------------------------------------
    //空のノート情報（新規行）

    public String[] get_note_info_data_tmpl() {
        // Every slot not set here stays null, and saveData_note_info writes a null slot as SQL
        // NULL; a new note starts listed (status "0"), unpinned and with an empty colour key.
        String[] ary = new String[task_tbl_col_nm];
        ary[4] = "0";
        ary[7] = "0";
        ary[8] = "";
        return ary;
    }

    //---------------------------------------------------------------------------------------------------
    //ノート情報の保存　mode 0:登録（既存ならば更新） 1:更新のみ　戻り値：ノートID

    public int saveData_note_info(Context context, int mode, String[] note_info_ary) {
        if (note_info_ary == null) {
            return 0;
        }
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // Index 0 (niid) is never copied, so the id is never changed by a save; copying stops at
        // the shorter of the column list and the array, so columns past the end of a short array
        // are left untouched on update and NULL on insert.
        for (int i = 1; i < note_info_col.length && i < note_info_ary.length; i++) {
            values.put(note_info_col[i], note_info_ary[i]);
        }

        //IDで既存行を探す
        int niid = 0;
        // A given id is checked against the table; get_int answers 0 when no row matches, so an id
        // that no longer exists falls through to the file-name lookup (mode 0) or to returning 0.
        if (note_info_ary[0] != null && !note_info_ary[0].equals("")) {
            niid = get_int(db, "SELECT niid FROM note_info WHERE niid=?", new String[]{note_info_ary[0]});
        }
        //IDがなければファイル名で探す（mode 0のみ）
        if (niid == 0 && mode == 0 && note_info_ary.length > 9 && note_info_ary[9] != null) {
            // Several rows may share a file name; ORDER BY niid LIMIT 1 picks the oldest one, the
            // same one that get_niid and sel_note_info_data find.
            niid = get_int(db, "SELECT niid FROM note_info WHERE file_nm=? ORDER BY niid LIMIT 1", new String[]{note_info_ary[9]});
        }
        // Worked case: mode 1 with ary[0] = "7" and no row 7 leaves niid at 0, so nothing is
        // written and 0 is returned; mode 0 in the same case inserts a new row.
        if (niid > 0) {
            db.update("note_info", values, "niid=?", new String[]{String.valueOf(niid)});
        } else if (mode == 0) {
            // SQLiteDatabase.insert returns -1 when the insert fails, so the caller gets -1 rather
            // than an id.
            niid = (int) db.insert("note_info", null, values);
        }
        return niid;
    }

    //---------------------------------------------------------------------------------------------------
    //ノート情報の取得　niid>0:ID指定 それ以外:ファイル名指定　該当なしは全項目null

    public String[] sel_note_info_data(int niid, String file_nm) {
        String[][] rows;
        if (niid > 0) {
            rows = sel_rows("SELECT * FROM note_info WHERE niid=?", new String[]{String.valueOf(niid)});
        } else if (file_nm != null && !file_nm.equals("")) {
            rows = sel_rows("SELECT * FROM note_info WHERE file_nm=? ORDER BY niid LIMIT 1", new String[]{file_nm});
        } else {
            rows = new String[0][];
        }
        if (rows.length == 0) {
            // An array of nulls rather than null, so callers can read any index of the result
            // without a null check.
            return new String[task_tbl_col_nm];
        }
        return rows[0];
    }

    //---------------------------------------------------------------------------------------------------
    //ファイル名からノートIDを取得（なければ0）

    public int get_niid(String file_nm, int mode) {
        if (file_nm == null || file_nm.equals("")) {
            return 0;
        }
        // Returns the lowest niid with this file name, or 0 through get_int when there is none.
        return get_int(getReadableDatabase(), "SELECT niid FROM note_info WHERE file_nm=? ORDER BY niid LIMIT 1", new String[]{file_nm});
    }

    //---------------------------------------------------------------------------------------------------
    //ノート情報一覧　mode 4:PIN止めされたノート それ以外:全ノート（2番目の引数は未使用）

    public String[][] readData_note_info(int mode, int sub_mode) {
        if (mode == 4) {
            // pin_flg is TEXT, so only rows holding exactly "1" match; the list is in id order.
            return sel_rows("SELECT * FROM note_info WHERE pin_flg=? ORDER BY niid", new String[]{"1"});
        }
        return sel_rows("SELECT * FROM note_info ORDER BY niid", null);
    }

    //---------------------------------------------------------------------------------------------------
    //表示状態の更新　status 0:通常 -1:ゴミ箱　niid>0:ID指定 それ以外:ファイル名指定

    public int upd_note_info_status(Context context, int niid, String file_nm, int status) {
        ContentValues values = new ContentValues();
        values.put("status", String.valueOf(status));
        SQLiteDatabase db = getWritableDatabase();
        if (niid > 0) {
            // With an id, the file name is ignored; the return value is the number of rows
            // changed, so 0 means no such note.
            return db.update("note_info", values, "niid=?", new String[]{String.valueOf(niid)});
        }
        if (file_nm == null) {
            return 0;
        }
        // Matching by file name changes every row with that name, not only the oldest.
        return db.update("note_info", values, "file_nm=?", new String[]{file_nm});
    }

    //---------------------------------------------------------------------------------------------------
    //ゴミ箱にあるノート情報（status -1）の削除とそのカテゴリ選択の削除

    public int del_grbg_note_info(String file_nm) {
        if (file_nm == null) {
            return 0;
        }
        SQLiteDatabase db = getWritableDatabase();
        // The matching rows are read first because their niid (column 0 of SELECT *) is needed to
        // delete their category links; only rows already in the garbage folder (status "-1") are
        // affected.
        String[][] rows = sel_rows("SELECT * FROM note_info WHERE file_nm=? AND status=?", new String[]{file_nm, "-1"});
        for (int i = 0; i < rows.length; i++) {
            db.delete("file_ctg", "niid=?", new String[]{rows[i][0]});
        }
        return db.delete("note_info", "file_nm=? AND status=?", new String[]{file_nm, "-1"});
    }

    //===========================================================================================================
    //カテゴリ
    //---------------------------------------------------------------------------------------------------
    //カテゴリマスタの取得（名前のある行のみ、並び順）

    public String[][] readData_ctg_mst(int mode) {
        // CAST sorts numerically, so sort numbers "2" and "10" come out as 2 then 10 rather than
        // in string order; rows with equal sort numbers fall back to ctgid order.
        return sel_rows("SELECT ctgid, sort_no, upd_date, ctg_nm FROM ctg_mst WHERE ctg_nm IS NOT NULL AND ctg_nm<>''"
                + " ORDER BY CAST(sort_no AS INTEGER), ctgid", null);
    }

    //---------------------------------------------------------------------------------------------------
    //カテゴリ名からカテゴリIDを取得（なければ0）

    public int get_ctgid(String ctg_nm) {
        if (ctg_nm == null) {
            return 0;
        }
        // If several categories share a name, the one with the lowest ctgid is returned.
        return get_int(getReadableDatabase(), "SELECT ctgid FROM ctg_mst WHERE ctg_nm=? ORDER BY ctgid LIMIT 1", new String[]{ctg_nm});
    }

    //---------------------------------------------------------------------------------------------------
    //カテゴリの追加（同名があればそのID）　戻り値：カテゴリID

    public int ins_ctg_mst(String ctg_nm) {
        if (ctg_nm == null || ctg_nm.equals("")) {
            return 0;
        }
        // An existing name returns its id instead of inserting, so this method never creates a
        // second category with the same name.
        int ctgid = get_ctgid(ctg_nm);
        if (ctgid > 0) {
            return ctgid;
        }
        SQLiteDatabase db = getWritableDatabase();
        // The sort number is the row count before the insert, so with 3 categories the new one
        // gets "3" and sorts last; after a deletion the count can equal an existing sort number,
        // and readData_ctg_mst then orders the two by ctgid.
        int sort_no = get_int(db, "SELECT COUNT(*) FROM ctg_mst", null);
        ContentValues values = new ContentValues();
        values.put("sort_no", String.valueOf(sort_no));
        // The update date is stored as epoch milliseconds in text form.
        values.put("upd_date", String.valueOf(System.currentTimeMillis()));
        values.put("ctg_nm", ctg_nm);
        return (int) db.insert("ctg_mst", null, values);
    }

    //---------------------------------------------------------------------------------------------------
    //カテゴリ名の変更

    public int upd_ctg_mst(int ctgid, String ctg_nm) {
        ContentValues values = new ContentValues();
        values.put("ctg_nm", ctg_nm);
        values.put("upd_date", String.valueOf(System.currentTimeMillis()));
        // Returns the number of rows changed, so 0 means the ctgid does not exist.
        return getWritableDatabase().update("ctg_mst", values, "ctgid=?", new String[]{String.valueOf(ctgid)});
    }

    //---------------------------------------------------------------------------------------------------
    //カテゴリの削除（カテゴリ選択も削除）

    public int del_ctg_mst(int ctgid) {
        SQLiteDatabase db = getWritableDatabase();
        // The links go first, so no file_ctg row is left pointing to the removed category.
        db.delete("file_ctg", "ctgid=?", new String[]{String.valueOf(ctgid)});
        return db.delete("ctg_mst", "ctgid=?", new String[]{String.valueOf(ctgid)});
    }

    //---------------------------------------------------------------------------------------------------
    //ファイルのカテゴリ選択を置き換え　sel_ctg_id行：[0]カテゴリID [1]ノートID [2]ファイル名

    public int set_file_ctg(String file_nm, int niid, String[][] sel_ctg_id) {
        SQLiteDatabase db = getWritableDatabase();
        // The old links are found by file name when one is given, otherwise by note id; the new
        // rows below still carry both values.
        if (file_nm != null && !file_nm.equals("")) {
            db.delete("file_ctg", "file_nm=?", new String[]{file_nm});
        } else {
            db.delete("file_ctg", "niid=?", new String[]{String.valueOf(niid)});
        }
        int cnt = 0;
        if (sel_ctg_id != null) {
            // Blank, null or "0" ids are skipped and do not count toward the limit. Example: ids
            // "0", "5", "", "2", "9", "4" insert 5, 2 and 9 and return 3; "4" is dropped by the
            // limit of ctg_rt_ary_cnt.
            for (int i = 0; i < sel_ctg_id.length && cnt < ctg_rt_ary_cnt; i++) {
                if (sel_ctg_id[i] != null && sel_ctg_id[i][0] != null && !sel_ctg_id[i][0].equals("")
                        && !sel_ctg_id[i][0].equals("0")) {
                    ContentValues values = new ContentValues();
                    values.put("ctgid", sel_ctg_id[i][0]);
                    // Every inserted link uses this method's niid and file_nm; columns [1] and [2]
                    // of the sel_ctg_id rows are not read.
                    values.put("niid", niid);
                    values.put("file_nm", file_nm);
                    db.insert("file_ctg", null, values);
                    cnt++;
                }
            }
        }
        return cnt;
    }

    //---------------------------------------------------------------------------------------------------
    //ファイルのカテゴリ選択を取得　file_nm指定:ファイル名で取得 空:ノートID(tid)で取得

    public String[][] sel_file_ctg(String file_nm, int tid) {
        // The JOIN adds the category name and leaves out any link whose category is missing from
        // ctg_mst.
        String sql = "SELECT f.ctgid, f.niid, f.file_nm, m.ctg_nm FROM file_ctg f JOIN ctg_mst m ON f.ctgid=m.ctgid";
        if (file_nm != null && !file_nm.equals("")) {
            // Ordering by rowid returns the categories in the order set_file_ctg inserted them.
            return sel_rows(sql + " WHERE f.file_nm=? ORDER BY f.rowid", new String[]{file_nm});
        }
        return sel_rows(sql + " WHERE f.niid=? ORDER BY f.rowid", new String[]{String.valueOf(tid)});
    }

    //===========================================================================================================
    //共通
    //---------------------------------------------------------------------------------------------------

    String[][] sel_rows(String sql, String[] args) {
        List<String[]> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                // Every value is read with getString whatever its column type, so ids come back as
                // text and SQL NULL as null.
                String[] row = new String[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = cursor.getString(i);
                }
                list.add(row);
            }
        } finally {
            cursor.close();
        }
        // Never null; no matching row gives an empty array.
        return list.toArray(new String[0][]);
    }

    int get_int(SQLiteDatabase db, String sql, String[] args) {
        Cursor cursor = db.rawQuery(sql, args);
        try {
            // No row and a NULL value both give 0, so 0 also means "not found" for every caller;
            // COUNT(*) always has one row.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getInt(0);
            }
        } finally {
            cursor.close();
        }
        return 0;
    }
}
