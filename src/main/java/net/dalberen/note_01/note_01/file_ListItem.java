/*
 * Immutable row value for note file lists: the constructor fixes all seven fields and the getters
 * only return them.
 */
package net.dalberen.note_01.note_01;

//======================================================================================
//　ファイル一覧の行データ
//======================================================================================

/**
 * One row of a note file list: note id, file date, file name (title), file content, file size
 * (-1 when not known), pin flag and colour key.
 */
public class file_ListItem {

    private int niid;
    private String file_date;
    private String title;
    private String file_data;
    private float file_size;
    private String pin_flg;
    private String color_flg;

    /**
     * Boxed parameters allow nulls: a null niid becomes 0 and a null file_size becomes -1, so the
     * primitive fields never need a null check. The String fields keep null as passed.
     */
    public file_ListItem(Integer niid, String file_date, String title, String file_data, Float file_size,
                         String pin_flg, String color_flg) {
        this.niid = niid == null ? 0 : niid;
        this.file_date = file_date;
        this.title = title;
        this.file_data = file_data;
        this.file_size = file_size == null ? -1 : file_size;
        this.pin_flg = pin_flg;
        this.color_flg = color_flg;
    }

    public int get_niid() {
        return niid;
    }

    public String get_file_date() {
        return file_date;
    }

    public String getTitle() {
        return title;
    }

    public String get_file_data() {
        return file_data;
    }

    public float get_file_size() {
        return file_size;
    }

    public String get_pin_flg() {
        return pin_flg;
    }

    public String get_color_flg() {
        return color_flg;
    }
}
