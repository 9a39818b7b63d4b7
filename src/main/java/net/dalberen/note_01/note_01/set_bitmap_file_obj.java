package net.dalberen.note_01.note_01;

import java.io.Serializable;

//======================================================================================
//　インテント受け渡し用データ（ファイル内容の分割単位）
//======================================================================================

/**
 * One chunk of a note's text, put into an Intent extra ("bitmap_str_"+i, "bitmap_str_01"…) for
 * the file services, which read it back with getSerializableExtra and get_bitmap_str.
 */
public class set_bitmap_file_obj implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String bitmap_str;

    public set_bitmap_file_obj(String bitmap_str) {
        this.bitmap_str = bitmap_str;
    }

    //分割データの取得
    public String get_bitmap_str() {
        return bitmap_str;
    }
}
