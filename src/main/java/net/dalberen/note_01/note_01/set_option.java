package net.dalberen.note_01.note_01;

import android.content.Context;
import android.content.SharedPreferences;

//======================================================================================
//　オプション設定（内部ストレージに保存）
//======================================================================================

/**
 * The option array: 30 positional Strings kept in the app's internal storage (a preferences
 * file), so that slot 0 (save location) can be read before any storage permission. get_option
 * returns a fresh copy with defaults in every slot the screens read without a null check, and
 * fills the static set_tab_mode (slot 26) and lang (slot 9).
 */
public class set_option {

    //オプション配列の長さ
    public static final int option_cnt = 30;
    //保存先
    static final String PREF_NM = "set_option";

    //タブモード（オプション26）
    public static String set_tab_mode = null;
    //言語ID（オプション9）
    public static String lang = null;

    //---------------------------------------------------------------------------------------------------
    //オプション設定の取得

    public String[] get_option(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NM, Context.MODE_PRIVATE);
        String[] option_ary = new String[option_cnt];
        for (int i = 0; i < option_cnt; i++) {
            option_ary[i] = pref.getString(key_nm(i), null);
        }

        //初期値（null不可の項目）
        set_default(option_ary, 0, "0");      //保存先 0:本体 1:SDカード
        set_default(option_ary, 1, "0");
        set_default(option_ary, 2, "0");
        set_num_default(option_ary, 3, "0");  //テーマ色
        set_default(option_ary, 5, "0");      //文字数表示
        set_default(option_ary, 6, "0");      //検索表示
        set_default(option_ary, 7, "0");      //置き換え表示
        set_default(option_ary, 8, "0");      //行移動表示
        set_num_default(option_ary, 9, String.valueOf(new common().get_lang_id("")));  //言語
        if (Integer.parseInt(option_ary[9]) < 0 || Integer.parseInt(option_ary[9]) >= new common().get_lang_ary().length) {
            option_ary[9] = String.valueOf(new common().get_lang_id(""));
        }
        set_default(option_ary, 11, "0");
        set_default(option_ary, 12, "1");     //タグ表示
        set_num_default(option_ary, 18, "0"); //文字色
        set_num_default(option_ary, 20, "0"); //アクセス回数
        set_default(option_ary, 22, "0");     //移動中フラグ
        set_default(option_ary, 25, "0");
        set_default(option_ary, 26, "0");     //タブモード
        set_num_default(option_ary, 28, "0"); //ダイアログ表示回数

        set_tab_mode = option_ary[26];
        lang = option_ary[9];
        return option_ary;
    }

    //---------------------------------------------------------------------------------------------------
    //オプション設定の保存（配列全体）　mode 0:通常保存

    public void set_option(Context context, String[] option_ary, int mode) {
        if (option_ary == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NM, Context.MODE_PRIVATE).edit();
        for (int i = 0; i < option_cnt; i++) {
            if (i < option_ary.length && option_ary[i] != null) {
                editor.putString(key_nm(i), option_ary[i]);
            } else {
                editor.remove(key_nm(i));
            }
        }
        editor.commit();
        if (option_ary.length > 26) {
            set_tab_mode = option_ary[26];
        }
        if (option_ary.length > 9) {
            lang = option_ary[9];
        }
    }

    //---------------------------------------------------------------------------------------------------

    static String key_nm(int i) {
        return "opt_" + i;
    }

    static void set_default(String[] option_ary, int i, String val) {
        if (option_ary[i] == null || option_ary[i].equals("")) {
            option_ary[i] = val;
        }
    }

    static void set_num_default(String[] option_ary, int i, String val) {
        if (!common.isNumber(option_ary[i])) {
            option_ary[i] = val;
        }
    }
}
