package net.dalberen.note_01.note_01;

import android.content.Context;

//======================================================================================
//　課金オプション設定
//======================================================================================

/**
 * Paid options read by the settings screen. Slot 0: "0" not purchased, "1" purchased. No billing
 * library is part of this app, so nothing is ever purchased and the answer is always unpaid.
 */
public class set_paid_option {

    //課金情報の取得
    public String[] get_option(Context context) {
        String[] paid_option_ary = new String[1];
        paid_option_ary[0] = "0";
        return paid_option_ary;
    }
}
