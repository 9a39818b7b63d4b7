/*
 * Gathers the helpers the screens share. The save folder path is resolved from option 0 on each
 * call, and note files are listed, read and decoded by trying ASCII, then strict UTF-8, then
 * Shift_JIS. New file names come from a static set that all instances share. Tab names persist in
 * the "tab_info" preferences, and there are diff and search helpers for undo and find. The
 * language and theme tables, the colour fields filled by set_color, and the access count and ad
 * date in options 20 and 21 are kept here too. set_color must run before set_btn_color, and
 * add_access_cnt must run before chk_ad_date if the date is to be saved.
 */
package net.dalberen.note_01.note_01;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

//======================================================================================
//　共通処理（保存フォルダ・ファイル・文字列・タブ情報・言語・テーマ色）
//======================================================================================

/**
 * Helpers shared by the screens. Notes are text files in the save folder "note_01" under the
 * app's files (option slot 0 "0") or under external storage (slot 0 "1"), with the sub-folders
 * "backup", "garbage" and "img".
 */
public class common {

    //保存フォルダ名
    static final String SV_DIR_NM = "note_01";
    /**
     * Sub-folder names inside the save folder, joined with "/" by the list helpers.
     */
    static final String BK_DIR_NM = "backup";
    static final String GRBG_DIR_NM = "garbage";

    //タブ数
    static final int tab_open_limit = 10;
    //検索結果の最大件数
    static final int srh_pos_limit = 1000;

    //新規ファイル名の払い出し済み一覧（同じ名前を二度渡さない）
    static final Set<String> new_file_nm_set = new HashSet<>();

    //言語一覧　[言語ID][0]:言語リスト(R.array.lang_list)の位置 [1]:言語コード [2]:表示名
    static final String[][] lang_ary = {
            {"0", "ja", "日本語"},
            {"1", "en", "English"},
            {"2", "zh-rTW", "繁體中文"}
    };

    //テーマ一覧（オプション3の色番号順）
    static final int[] theme_id_ary = {
            R.style.app_theme_00, R.style.app_theme_01, R.style.app_theme_02, R.style.app_theme_03,
            R.style.app_theme_04, R.style.app_theme_05, R.style.app_theme_06, R.style.app_theme_07,
            R.style.app_theme_08, R.style.app_theme_09
    };

    //色（カラーリソースID、set_colorで設定）
    public int color_text;
    /**
     * Colour resource ids; all stay 0 until set_color runs.
     */
    public int button_01_color;
    public int button_02_color;
    public int app_fragment_bg;
    public int tab_sel_on;
    public int tab_sel_off;

    //add_access_cntで受け取ったコンテキスト（chk_ad_dateの保存用）
    Context mContext;

    //===========================================================================================================
    //保存フォルダ
    //---------------------------------------------------------------------------------------------------
    //現在の保存フォルダ（オプション0に従う）

    public String get_seve_dir(Context context) {
        // Only "1" selects external storage; "0" or any other value uses the app's files folder.
        String[] option_ary = new set_option().get_option(context);
        if (option_ary[0].equals("1")) {
            return get_seve_dir_sd(context);
        }
        return get_seve_dir_tm(context);
    }

    //端末内の保存フォルダ
    public String get_seve_dir_tm(Context context) {
        // Example: a files folder of /data/x/files gives /data/x/files/note_01.
        return context.getFilesDir().getPath() + "/" + SV_DIR_NM;
    }

    //外部ストレージの保存フォルダ
    public String get_seve_dir_sd(Context context) {
        // The folder sits at the root of external storage, not in an app-specific folder.
        return Environment.getExternalStorageDirectory().getPath() + "/" + SV_DIR_NM;
    }

    //---------------------------------------------------------------------------------------------------
    //フォルダ内のファイル名一覧

    public String[] get_tm_sv_file_list(Context context) {
        // Each list helper returns only plain file names from its folder, sorted, and an empty
        // array when the folder does not exist.
        return get_file_list(get_seve_dir_tm(context));
    }

    public String[] get_sd_sv_file_list(Context context) {
        return get_file_list(get_seve_dir_sd(context));
    }

    public String[] get_tm_bk_file_list(Context context) {
        return get_file_list(get_seve_dir_tm(context) + "/" + BK_DIR_NM);
    }

    public String[] get_sd_bk_file_list(Context context) {
        return get_file_list(get_seve_dir_sd(context) + "/" + BK_DIR_NM);
    }

    public String[] get_tm_grbg_file_list(Context context) {
        return get_file_list(get_seve_dir_tm(context) + "/" + GRBG_DIR_NM);
    }

    public String[] get_sd_grbg_file_list(Context context) {
        return get_file_list(get_seve_dir_sd(context) + "/" + GRBG_DIR_NM);
    }

    /**
     * listFiles gives null for a missing or unreadable folder; that case ends as an empty array.
     */
    static String[] get_file_list(String dir) {
        File[] files = new File(dir).listFiles();
        List<String> list = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    list.add(file.getName());
                }
            }
        }
        String[] file_nm_ary = list.toArray(new String[0]);
        // The sort compares names character by character, case-sensitive, so "B.txt" comes before
        // "a.txt".
        Arrays.sort(file_nm_ary);
        return file_nm_ary;
    }

    //---------------------------------------------------------------------------------------------------
    //フォルダ内のファイル（更新日時の新しい順、フォルダは除く）

    public File[] get_file_ary_new(String dir) {
        // Sorts every entry first and then drops folders, so the files keep the sorted order.
        File[] files = new File(dir).listFiles();
        List<File> list = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    // The arguments are swapped, so the newest file comes first. Arrays.sort for
                    // objects is stable, so files with equal times keep their listFiles order.
                    return Long.compare(o2.lastModified(), o1.lastModified());
                }
            });
            for (File file : files) {
                if (file.isFile()) {
                    list.add(file);
                }
            }
        }
        return list.toArray(new File[0]);
    }

    //===========================================================================================================
    //ファイル
    //---------------------------------------------------------------------------------------------------
    //ファイルの存在チェック　0:あり -1:なし（folder_nm：保存フォルダ内のサブフォルダ、""は直下）

    public int chk_file_exists(Context context, String file_nm, String folder_nm) {
        // A null or empty name counts as not found.
        if (file_nm == null || file_nm.equals("")) {
            return -1;
        }
        String dir = get_seve_dir(context);
        // Example: folder_nm "garbage" checks <save>/garbage/<file_nm>.
        if (folder_nm != null && !folder_nm.equals("")) {
            dir = dir + "/" + folder_nm;
        }
        // isFile makes a folder with the same name count as not found.
        if (new File(dir + "/" + file_nm).isFile()) {
            return 0;
        }
        return -1;
    }

    //---------------------------------------------------------------------------------------------------
    //ファイル内容の取得（読めない場合はnull）

    public String get_file_data_string(String file_nm, String dir) {
        if (file_nm == null || file_nm.equals("")) {
            return null;
        }
        // read_file gives null for a missing file or a read error, and that null is passed up.
        byte[] data = read_file(new File(dir + "/" + file_nm));
        if (data == null) {
            return null;
        }
        // Shift_JIS is used only when UTF-8 fails strictly; every other case decodes as UTF-8.
        return decode_text(data);
    }

    //外部ファイルの内容を取得
    public String get_out_file_data_string(String file_nm, String dir) {
        // Joins the path the same way as get_file_data_string, so dir must be a full folder path.
        return get_file_data_string(file_nm, dir);
    }

    //---------------------------------------------------------------------------------------------------
    //ファイルの更新日時（なければ""）

    public String get_file_date(Context context, String file_nm, String dir) {
        if (file_nm == null || file_nm.equals("")) {
            return "";
        }
        File file = new File(dir + "/" + file_nm);
        if (!file.isFile()) {
            return "";
        }
        // Example output shape: "yyyy/MM/dd HH:mm:ss" in the default time zone, using ASCII digits
        // because of Locale.US.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date(file.lastModified()));
    }

    //---------------------------------------------------------------------------------------------------
    //新規ファイル名（保存フォルダにも払い出し済みにもない名前、拡張子.txt付き）

    public String get_new_file_nm(Context context) {
        // Two calls in the same second share one base.
        String dir = get_seve_dir(context);
        String base = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // Locks the static set, so two threads can never receive the same name.
        synchronized (new_file_nm_set) {
            String file_nm = base + ".txt";
            int no = 2;
            // Example: when base.txt is taken, it tries base_2.txt, then base_3.txt, and so on.
            while (new_file_nm_set.contains(file_nm) || new File(dir + "/" + file_nm).exists()) {
                file_nm = base + "_" + no + ".txt";
                no++;
            }
            // A name is remembered even if its file is never written, so it is not handed out
            // twice; nothing here empties the set.
            new_file_nm_set.add(file_nm);
            return file_nm;
        }
    }

    //---------------------------------------------------------------------------------------------------
    //拡張子の付与（.txt/.csv以外は.txtを付ける）

    public String chk_extension(String file_nm) {
        if (file_nm == null) {
            file_nm = "";
        }
        String lower = file_nm.toLowerCase(Locale.US);
        // The check ignores case: "memo.TXT" is kept, "memo.md" becomes "memo.md.txt", and null
        // becomes ".txt".
        if (lower.endsWith(".txt") || lower.endsWith(".csv")) {
            return file_nm;
        }
        return file_nm + ".txt";
    }

    //---------------------------------------------------------------------------------------------------
    //拡張子を除く

    public String del_extension(String file_nm) {
        if (file_nm == null) {
            return "";
        }
        int pos = file_nm.lastIndexOf('.');
        // pos > 0 keeps a name that starts with a dot whole: ".txt" stays ".txt", while "a.b.txt"
        // becomes "a.b".
        if (pos > 0) {
            return file_nm.substring(0, pos);
        }
        return file_nm;
    }

    //---------------------------------------------------------------------------------------------------
    //タブの表示名（拡張子を除き、開いているタブ数に応じて短縮）

    public String exc_tab_name(int tab_open_cnt, String file_nm) {
        String tab_nm = del_extension(file_nm);
        int max_len;
        // Example: "shopping_list_2.txt" has 15 characters without the extension; with 3 tabs open
        // the limit is 8, so it shows as "shopping…".
        if (tab_open_cnt <= 2) {
            max_len = 12;
        } else if (tab_open_cnt <= 4) {
            max_len = 8;
        } else {
            max_len = 5;
        }
        if (tab_nm.length() > max_len) {
            tab_nm = tab_nm.substring(0, max_len) + "…";
        }
        return tab_nm;
    }

    //===========================================================================================================
    //タブ情報（次回起動時に開くファイル名）
    //---------------------------------------------------------------------------------------------------

    public void set_tab_info(Context context, String[][] tab_ary) {
        SharedPreferences.Editor editor = context.getSharedPreferences("tab_info", Context.MODE_PRIVATE).edit();
        // Writes keys tab_0 to tab_9 from column 1 of each row. Empty, short or missing rows
        // remove their key, so old names do not come back. Rows past ten are ignored.
        for (int i = 0; i < tab_open_limit; i++) {
            String file_nm = null;
            if (tab_ary != null && i < tab_ary.length && tab_ary[i] != null && tab_ary[i].length > 1) {
                file_nm = tab_ary[i][1];
            }
            if (file_nm != null) {
                editor.putString("tab_" + i, file_nm);
            } else {
                editor.remove("tab_" + i);
            }
        }
        // commit writes synchronously before returning.
        editor.commit();
    }

    public String[] get_tab_info(Context context) {
        SharedPreferences pref = context.getSharedPreferences("tab_info", Context.MODE_PRIVATE);
        // Always returns ten entries; null marks a slot with no file.
        String[] tab_info_ary = new String[tab_open_limit];
        for (int i = 0; i < tab_open_limit; i++) {
            tab_info_ary[i] = pref.getString("tab_" + i, null);
        }
        return tab_info_ary;
    }

    //===========================================================================================================
    //文字列
    //---------------------------------------------------------------------------------------------------
    //URIのデコード（%xx、'+'はそのまま）

    public static String string_decode(String str) {
        if (str == null) {
            return null;
        }
        // Uri.decode turns %xx into characters and leaves '+' as it is.
        return Uri.decode(str);
    }

    //整数かどうか
    public static boolean isNumber(String str) {
        if (str == null) {
            return false;
        }
        try {
            // parseInt accepts "+5" and "-3" but rejects " 5", "" and "2147483648".
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    //サロゲート文字を含むかどうか
    public static boolean isSurrogate(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Any single surrogate char counts, so a character outside the Basic Multilingual
            // Plane makes this true.
            if (Character.isSurrogate(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    //---------------------------------------------------------------------------------------------------
    //文字コードの判定　"UTF-8" / "SHIFT_JIS" / "999999"（ASCIIのみ・空で判定不要）/ null（テキストでない）

    public static String detectFileEncoding(File file) {
        byte[] data = read_file(file);
        if (data == null) {
            return null;
        }
        return detect_encoding(data);
    }

    /**
     * Empty data stays on the ASCII path and gives "999999".
     */
    static String detect_encoding(byte[] data) {
        boolean ascii_flg = true;
        for (byte b : data) {
            // Java bytes are signed, so a negative value means a byte of 0x80 or above.
            if (b < 0) {
                ascii_flg = false;
            }
        }
        String text;
        String encoding;
        if (ascii_flg) {
            text = new String(data, StandardCharsets.US_ASCII);
            encoding = "999999";
        } else if ((text = decode_strict(data, StandardCharsets.UTF_8)) != null) {
            encoding = "UTF-8";
        } else if ((text = decode_strict(data, sjis_charset())) != null) {
            encoding = "SHIFT_JIS";
        } else {
            return null;
        }
        //制御文字（タブ・改行・改ページ以外）を含む場合はテキストでない
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The check runs for every path, ASCII included. A NUL byte or DEL (0x7f) makes the
            // file not text, while tab, LF, CR and form feed are allowed.
            if ((c < 0x20 && c != '\t' && c != '\n' && c != '\r' && c != '\f') || c == 0x7f) {
                return null;
            }
        }
        return encoding;
    }

    static String decode_text(byte[] data) {
        // For data that is not text (a null result), the String constructor replaces bad UTF-8
        // sequences instead of failing.
        if ("SHIFT_JIS".equals(detect_encoding(data))) {
            return new String(data, sjis_charset());
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    static Charset sjis_charset() {
        // windows-31j is the Shift_JIS variant with extra symbols and is used when the runtime has
        // it.
        if (Charset.isSupported("windows-31j")) {
            return Charset.forName("windows-31j");
        }
        return Charset.forName("Shift_JIS");
    }

    static String decode_strict(byte[] data, Charset charset) {
        try {
            // REPORT makes the decoder throw on bad or unmappable bytes instead of substituting,
            // so null means the charset does not fit.
            return charset.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(data)).toString();
        } catch (CharacterCodingException e) {
            return null;
        }
    }

    static byte[] read_file(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from the length at open time. The loop reads until the buffer is
            // full or the stream ends, and a file that shrank is trimmed with copyOf.
            byte[] buf = new byte[(int) file.length()];
            int len = 0;
            while (len < buf.length) {
                int n = in.read(buf, len, buf.length - len);
                if (n < 0) {
                    break;
                }
                len += n;
            }
            return len == buf.length ? buf : Arrays.copyOf(buf, len);
        } catch (IOException e) {
            return null;
        }
    }

    //---------------------------------------------------------------------------------------------------
    //アンドゥ用の差分　[0]変更文字列 [1]開始位置 [2]文字数（+n:追加 -n:削除）、変更なしは[0]が""
    //置き換えは削除として返す（アンドゥで削除された文字を戻す）

    public String[] string_diff(String str_af, String str_pre) {
        // Returned unchanged when either string is null or both are equal.
        String[] diff_ary = {"", "0", "0"};
        if (str_af == null || str_pre == null) {
            return diff_ary;
        }
        int len_af = str_af.length();
        int len_pre = str_pre.length();
        int start = 0;
        // Counts the common prefix.
        while (start < len_af && start < len_pre && str_af.charAt(start) == str_pre.charAt(start)) {
            start++;
        }
        int end = 0;
        // Counts the common suffix, limited so it never overlaps the prefix.
        while (end < len_af - start && end < len_pre - start
                && str_af.charAt(len_af - 1 - end) == str_pre.charAt(len_pre - 1 - end)) {
            end++;
        }
        // Example: pre "abcd" and af "abXcd" give prefix 2 and suffix 2, so the result is
        // {"X","2","1"}. Pre "abcd" and af "ad" give {"bc","1","-2"}. Pre "abc" and af "aXc" give
        // {"b","1","-1"}.
        String del_str = str_pre.substring(start, len_pre - end);
        String add_str = str_af.substring(start, len_af - end);
        if (!del_str.equals("")) {
            diff_ary[0] = del_str;
            diff_ary[1] = String.valueOf(start);
            diff_ary[2] = String.valueOf(-del_str.length());
        } else if (!add_str.equals("")) {
            diff_ary[0] = add_str;
            diff_ary[1] = String.valueOf(start);
            diff_ary[2] = String.valueOf(add_str.length());
        }
        return diff_ary;
    }

    //---------------------------------------------------------------------------------------------------
    //検索位置の一覧（昇順、最後に-1、最大1000件）

    public int[] get_srh_pos(String srh_str, String text) {
        // One slot more than the limit, so even at 1000 hits a -1 still ends the list.
        int[] pos_ary = new int[srh_pos_limit + 1];
        Arrays.fill(pos_ary, -1);
        if (srh_str == null || srh_str.equals("") || text == null) {
            return pos_ary;
        }
        int cnt = 0;
        int pos = text.indexOf(srh_str);
        while (pos >= 0 && cnt < srh_pos_limit) {
            pos_ary[cnt] = pos;
            cnt++;
            // Searching from pos + 1 counts overlapping hits: "aa" in "aaa" gives 0 and 1.
            pos = text.indexOf(srh_str, pos + 1);
        }
        return pos_ary;
    }

    //===========================================================================================================
    //言語
    //---------------------------------------------------------------------------------------------------

    public String[][] get_lang_ary() {
        // Each row is copied, so a caller who edits the result leaves the static table unchanged.
        String[][] ary = new String[lang_ary.length][];
        for (int i = 0; i < lang_ary.length; i++) {
            ary[i] = lang_ary[i].clone();
        }
        return ary;
    }

    //言語IDから言語コード（範囲外は英語）
    public String get_lang_val(int lang_id) {
        // Example: id 1 gives "en", while -1 or 3 also give "en".
        if (lang_id < 0 || lang_id >= lang_ary.length) {
            return "en";
        }
        return lang_ary[lang_id][1];
    }

    //言語名から言語ID　""や不明な名前は端末の言語
    public int get_lang_id(String lang_nm) {
        // Matches the display name in column 2, for example "English" gives 1.
        if (lang_nm != null && !lang_nm.equals("")) {
            for (int i = 0; i < lang_ary.length; i++) {
                if (lang_ary[i][2].equals(lang_nm)) {
                    return i;
                }
            }
        }
        //端末の言語
        Locale locale = Locale.getDefault();
        // With no match, the device locale decides: Japanese gives 0, Chinese in Taiwan gives 2,
        // and anything else gives 1.
        if (locale.getLanguage().equals("ja")) {
            return 0;
        }
        if (locale.getLanguage().equals("zh") && locale.getCountry().equals("TW")) {
            return 2;
        }
        return 1;
    }

    //===========================================================================================================
    //テーマ・色
    //---------------------------------------------------------------------------------------------------

    public int get_theme_id(int color_flg) {
        // Any number outside 0 to 9 falls back to the first theme.
        if (color_flg < 0 || color_flg >= theme_id_ary.length) {
            color_flg = 0;
        }
        return theme_id_ary[color_flg];
    }

    //---------------------------------------------------------------------------------------------------
    //色番号（オプション3またはノートの色）から画面部品の色を設定

    public void set_color(String color_flg) {
        // A value that is not numeric, or a null, gives colour 0.
        int no = 0;
        if (isNumber(color_flg)) {
            no = Integer.parseInt(color_flg);
        }
        color_text = android.R.color.black;
        app_fragment_bg = android.R.color.background_light;
        tab_sel_off = android.R.color.darker_gray;
        button_02_color = android.R.color.darker_gray;
        //設定画面の色見本（Activity_set_option task_color00～09）と同じ色
        int[] tab_sel_on_ary = {R.color.tab_sel_on_bs, R.color.tab_sel_on_ye, R.color.tab_sel_on_pi,
                R.color.tab_sel_on_gr, R.color.tab_sel_on_bl, R.color.tab_sel_on_blk, R.color.tab_sel_on_rd02,
                R.color.tab_sel_off_pi02, R.color.tab_sel_on_gr02, R.color.tab_sel_on_bl02};
        if (no < 0 || no >= tab_sel_on_ary.length) {
            no = 0;
        }
        tab_sel_on = tab_sel_on_ary[no];
        // Only colour 5 switches to the dark scheme: white text on dark backgrounds.
        if (no == 5) {
            color_text = android.R.color.white;
            app_fragment_bg = android.R.color.background_dark;
            tab_sel_off = android.R.color.black;
            button_02_color = android.R.color.background_dark;
        }
        // The main button always takes the selected-tab colour.
        button_01_color = tab_sel_on;
    }

    //---------------------------------------------------------------------------------------------------
    //ダイアログ生成（テーマ設定後、画面幅の95%・背景透明のカスタムダイアログ）

    public Dialog make_dialog(Fragment fragment, int layout_id, String color_flg) {
        // parseInt throws here for text that is not numeric, unlike set_color. The theme is set on
        // the context before the Dialog is made, so the dialog uses it.
        fragment.getContext().setTheme(get_theme_id(Integer.parseInt(color_flg)));

        Dialog dialog = new Dialog(fragment.getActivity());
        dialog.setContentView(layout_id);

        float per = (float) 0.95; // 95%
        // Example: a screen 1080 px wide gives a dialog 1026 px wide.
        int dialog_width = (int) (fragment.getResources().getDisplayMetrics().widthPixels * per);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = dialog_width;

        dialog.getWindow().setAttributes(lp);
        // A transparent window lets only the layout's own background show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    //---------------------------------------------------------------------------------------------------
    //ボタンの背景角丸と文字色（set_colorの後に呼ぶ）

    public void set_btn_color(Context context, Button btn, int color_id) {
        GradientDrawable layerDrawable = new GradientDrawable();
        // The radius is in pixels, not dp.
        layerDrawable.setCornerRadius(20);
        layerDrawable.setColor(ContextCompat.getColor(context, color_id));
        // color_text is a resource id that stays 0 until set_color runs, and it is resolved here.
        btn.setTextColor(ContextCompat.getColor(context, color_text));
        btn.setBackground(layerDrawable);
    }

    //---------------------------------------------------------------------------------------------------
    //テーマ属性の色

    public int get_color(Context context, int attr) {
        TypedValue typed_value = new TypedValue();
        // Returns 0 when the attribute is missing. A direct colour value is returned as it is, a
        // colour resource reference is resolved, and anything else gives 0.
        if (!context.getTheme().resolveAttribute(attr, typed_value, true)) {
            return 0;
        }
        if (typed_value.type >= TypedValue.TYPE_FIRST_COLOR_INT && typed_value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return typed_value.data;
        }
        if (typed_value.resourceId != 0) {
            return ContextCompat.getColor(context, typed_value.resourceId);
        }
        return 0;
    }

    //===========================================================================================================
    //アクセス回数・広告日付
    //---------------------------------------------------------------------------------------------------
    //起動回数（オプション20）を1つ増やす

    public void add_access_cnt(Context context) {
        // Kept so a later chk_ad_date on this instance can save the date.
        mContext = context;
        set_option set_option = new set_option();
        String[] option_ary = set_option.get_option(context);
        // Option 20 must be an integer string, or parseInt throws; the count stops at
        // Integer.MAX_VALUE instead of overflowing.
        int access_cnt = Integer.parseInt(option_ary[20]);
        if (access_cnt < Integer.MAX_VALUE) {
            access_cnt++;
        }
        option_ary[20] = String.valueOf(access_cnt);
        set_option.set_option(context, option_ary, 0);
    }

    //広告チェック日付（オプション21、yyyyMMdd）の更新　戻り値：前回チェックからの日数（初回は0）
    //渡された配列を書き換え、add_access_cntで受け取ったコンテキストがあれば保存もする
    public int chk_ad_date(String[] option_ary) {
        // The array needs at least 22 entries; a shorter one returns 0 and changes nothing.
        if (option_ary == null || option_ary.length <= 21) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String today = format.format(new Date());
        int diff_day = 0;
        if (option_ary[21] != null && !option_ary[21].equals("")) {
            try {
                Date pre_date = format.parse(option_ary[21]);
                Date today_date = format.parse(today);
                // Both dates are midnight local time, so the milliseconds are divided by one day
                // and rounded, which absorbs a one-hour daylight-saving shift. Example: yesterday
                // gives 1, and an unreadable stored date gives 0.
                diff_day = (int) Math.round((today_date.getTime() - pre_date.getTime()) / 86400000.0);
            } catch (java.text.ParseException e) {
                diff_day = 0;
            }
        }
        // The caller's array always gets today. The saved copy is loaded fresh, so only slot 21 is
        // written and other edits in option_ary are not saved here.
        option_ary[21] = today;
        if (mContext != null) {
            set_option set_option = new set_option();
            String[] save_option_ary = set_option.get_option(mContext);
            save_option_ary[21] = today;
            set_option.set_option(mContext, save_option_ary, 0);
        }
        return diff_day;
    }

    //===========================================================================================================
    //Widget更新

    //このアプリのWidgetプロバイダに更新を依頼する（Widgetがなければ何もしない）

    public void call_wg_Provider(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) {
            return;
        }
        // Lists every installed provider on the device and keeps only those from this package.
        List<AppWidgetProviderInfo> provider_list = manager.getInstalledProviders();
        if (provider_list == null) {
            return;
        }
        for (AppWidgetProviderInfo info : provider_list) {
            if (info.provider != null && info.provider.getPackageName().equals(context.getPackageName())) {
                // A provider with no placed widgets gets no broadcast.
                int[] wg_id_ary = manager.getAppWidgetIds(info.provider);
                if (wg_id_ary != null && wg_id_ary.length > 0) {
                    // The explicit component sends the update only to this provider, with the ids
                    // it has to redraw.
                    Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    intent.setComponent(info.provider);
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, wg_id_ary);
                    context.sendBroadcast(intent);
                }
            }
        }
    }
}
