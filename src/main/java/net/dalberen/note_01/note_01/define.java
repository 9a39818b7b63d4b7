package net.dalberen.note_01.note_01;

import com.google.android.gms.ads.AdSize;

//======================================================================================
//　定数定義
//======================================================================================

public class define {

    //バナー広告のサイズ
    public static final AdSize set_AdSize = AdSize.BANNER;
}
