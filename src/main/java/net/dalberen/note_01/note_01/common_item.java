package net.dalberen.note_01.note_01;

import android.content.Context;
import android.content.SharedPreferences;

//======================================================================================
//　画面間共通項目（選択中のタブ番号）
//======================================================================================

/**
 * The selected tab number, shared by every screen of the app and kept across instances. It is
 * always a numeric String from "0" to "9"; "0" until set and after clear_common_item.
 */
public class common_item {

    static final String PREF_NM = "common_item";
    static final String TAB_NO = "tab_no";
    static final int tab_cnt = 10;

    //---------------------------------------------------------------------------------------------------
    //タブ番号の取得

    public String get_tab_no(Context context) {
        String tab_no = context.getSharedPreferences(PREF_NM, Context.MODE_PRIVATE).getString(TAB_NO, "0");
        if (!common.isNumber(tab_no) || Integer.parseInt(tab_no) < 0 || Integer.parseInt(tab_no) >= tab_cnt) {
            tab_no = "0";
        }
        return tab_no;
    }

    //---------------------------------------------------------------------------------------------------
    //タブ番号の保存

    public void set_tab_no(Context context, String tab_no) {
        context.getSharedPreferences(PREF_NM, Context.MODE_PRIVATE).edit().putString(TAB_NO, tab_no).commit();
    }

    //---------------------------------------------------------------------------------------------------
    //共通項目のクリア　mode 0:全項目

    public void clear_common_item(Context context, int mode) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NM, Context.MODE_PRIVATE).edit();
        editor.putString(TAB_NO, "0");
        editor.commit();
    }
}
