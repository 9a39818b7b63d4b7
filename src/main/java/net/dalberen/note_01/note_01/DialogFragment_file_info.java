/*
 * Shows a note's information in one of two modes, chosen by file_nm: empty creates a note, and any
 * other value edits that existing note. set_data must be called before the dialog is created.
 * onCreateDialog then loads note_info_ary from the database, or from a template, fills the views,
 * and draws category names and colour swatches. Category choice makes a round trip through
 * MainActivity, from call_ctg_list out to set_ctg_rt back into sel_ctg_ary. Save calls make_file
 * or upd_file, and both end in save_ctg. Delete goes through MainActivity's message dialog 3,
 * whose confirmation calls del_file. disp_dialog_flg is 1 from the end of onCreateDialog until
 * onDismiss.
 */
package net.dalberen.note_01.note_01;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import java.io.File;

/**
 * The note information dialog. With an empty file name it creates a new note: name, categories
 * and colour, then the note is registered and opened. With a file name (and its note id, or 0) it
 * shows that note's details and lets the user rename it, set its categories, pin it to a
 * notification, choose its colour, or move it to the trash after a confirmation.
 */
public class DialogFragment_file_info extends DialogFragment {

    //表示中フラグ (1:表示中)
    int disp_dialog_flg = 0;

    //ノートID
    int niid = 0;

    //ノートの色の数
    int color_cnt = 6;

    //ファイル名 (空文字:新規作成)
    String file_nm = "";

    //ノートの色 (note_info[8])
    String note_color = "";

    //note_info
    String[] note_info_ary;

    //カテゴリ選択結果 (左からカテゴリID、ファイルID、ファイル名)
    String[][] sel_ctg_ary;

    Dialog dialog;
    TextView file_info_title;
    EditText file_nm_edit;
    TextView file_date_text;
    TextView file_len_text;
    TextView ctg_text;
    Button ctg_btn;
    CheckBox pin_chk;
    LinearLayout color_ll;
    LinearLayout file_detail_ll;
    Button file_save_btn;
    Button file_del_btn;
    ImageButton list_close_btn;

    /**
     * The helper is created in onCreateDialog; get_ctg_nm, disp_ctg and save_ctg use it, so they
     * depend on the dialog having been built.
     */
    DatabaseHelper DatabaseHelper;
    common common = new common();
    set_option set_option = new set_option();

    //----------------------------------
    //表示内容の設定
    //mode_flg ノートID(不明の場合は0)　file_nm 空文字:新規作成
    //----------------------------------
    public void set_data(int mode_flg, String file_nm) {
        // The first argument is stored as the note id; 0 means unknown, and onCreateDialog then
        // looks the id up by file name.
        this.niid = mode_flg;
        this.file_nm = file_nm;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        //再生成された場合は閉じる
        if (savedInstanceState != null) {
            // A rebuilt instance has lost the niid and file_nm set through set_data, so it is
            // dismissed.
            dismiss();
        }

        // option_data[3] is the theme key, used for the dialog and as the default colour for the
        // category list.
        String[] option_data = set_option.get_option(getContext());

        //----------------------------------
        //テーマを設定してカスタムダイアログ生成
        //----------------------------------
        dialog = common.make_dialog(this, R.layout.dialogfragment_file_info, option_data[3]);

        file_info_title = (TextView) dialog.findViewById(R.id.file_info_title);
        file_nm_edit = (EditText) dialog.findViewById(R.id.file_nm_edit);
        file_date_text = (TextView) dialog.findViewById(R.id.file_date_text);
        file_len_text = (TextView) dialog.findViewById(R.id.file_len_text);
        ctg_text = (TextView) dialog.findViewById(R.id.ctg_text);
        ctg_btn = (Button) dialog.findViewById(R.id.ctg_btn);
        pin_chk = (CheckBox) dialog.findViewById(R.id.pin_chk);
        color_ll = (LinearLayout) dialog.findViewById(R.id.color_ll);
        file_detail_ll = (LinearLayout) dialog.findViewById(R.id.file_detail_ll);
        file_save_btn = (Button) dialog.findViewById(R.id.file_save_btn);
        file_del_btn = (Button) dialog.findViewById(R.id.file_del_btn);
        list_close_btn = (ImageButton) dialog.findViewById(R.id.list_close_btn);

        //----------------------------------
        //ボタンの色
        //----------------------------------
        common.set_color(option_data[3]);
        // set_color must come first so that button_01_color and button_02_color match the theme.
        common.set_btn_color(getContext(), file_save_btn, common.button_01_color);
        common.set_btn_color(getContext(), file_del_btn, common.button_02_color);

        //----------------------------------
        //ノート情報の取得
        //----------------------------------
        DatabaseHelper = new DatabaseHelper(getContext());
        // A null name is treated as empty, which selects create mode.
        if (file_nm == null) {
            file_nm = "";
        }

        if (file_nm.equals("")) {

            //新規作成
            file_info_title.setText(getString(R.string.file_info_title_new));
            // Create mode proposes a generated name and hides the details and the delete button,
            // since no note exists yet. note_info_ary starts from the empty template, and an empty
            // note_color means no colour has been picked.
            file_nm_edit.setText(common.get_new_file_nm(getContext()));
            file_save_btn.setText(getString(R.string.file_info_btn_new));
            file_detail_ll.setVisibility(View.GONE);
            file_del_btn.setVisibility(View.GONE);
            note_info_ary = DatabaseHelper.get_note_info_data_tmpl();
            note_color = "";

        } else {

            //既存ノートの詳細
            if (niid == 0) {
                // With no id supplied, the id is looked up from the file name.
                niid = DatabaseHelper.get_niid(file_nm, 0);
            }
            note_info_ary = DatabaseHelper.sel_note_info_data(niid, file_nm);
            // A null id column means no row was found for the file. The template is used instead,
            // with its name column 9 set, so that upd_file still has a row to save.
            if (note_info_ary[0] == null) {
                //DB未登録のファイル
                note_info_ary = DatabaseHelper.get_note_info_data_tmpl();
                note_info_ary[9] = file_nm;
            }

            file_info_title.setText(getString(R.string.file_info_title));
            file_nm_edit.setText(file_nm);
            file_save_btn.setText(getString(R.string.file_info_btn_save));

            //更新日時 (DBに無い場合はファイルの日時)
            String file_date = note_info_ary[1];
            // A row without a date falls back to the file's own date in the save folder.
            if (file_date == null || file_date.equals("")) {
                file_date = common.get_file_date(getContext(), file_nm, common.get_seve_dir(getContext()));
            }
            file_date_text.setText(getString(R.string.file_info_date) + " : " + file_date);

            //文字数 (タブで開いている場合は編集中の内容)
            String file_data_string = common.get_file_data_string(file_nm, common.get_seve_dir(getContext()));
            // The count uses the saved file unless the note is open in a tab with text in tab_ary
            // column 2, so unsaved edits are counted. For example, a file saved at 120 characters
            // and edited to 150 in a tab shows 150. The cast requires the host to be MainActivity.
            MainActivity mainActivity = (MainActivity) getContext();
            int tab_no = mainActivity.file_open_chk(file_nm);
            if (tab_no >= 0 && mainActivity.tab_ary[tab_no][2] != null) {
                file_data_string = mainActivity.tab_ary[tab_no][2];
            }
            // A file whose text could not be read shows a length of 0.
            int file_len = 0;
            if (file_data_string != null) {
                file_len = file_data_string.length();
            }
            file_len_text.setText(getString(R.string.file_info_len) + " : " + file_len);

            //固定表示
            pin_chk.setChecked(note_info_ary[7] != null && note_info_ary[7].equals("1"));

            // Column 8 holds the colour key as a digit string; null becomes empty, meaning no
            // colour.
            note_color = note_info_ary[8];
            if (note_color == null) {
                note_color = "";
            }
        }

        //登録済みカテゴリを表示
        if (sel_ctg_ary == null) {
            // sel_ctg_ary stays null until the category list returns a choice, so the stored
            // categories are shown at first. After a choice has been made, that choice is shown
            // instead.
            disp_ctg(DatabaseHelper.sel_file_ctg(file_nm, 0));
        } else {
            disp_ctg(sel_ctg_ary);
        }

        //ノートの色
        set_color_ll();

        //イベント設定
        ctg_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                call_ctg_list();
            }
        });

        file_save_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // file_nm is the name the dialog opened with, so editing the name field never
                // switches between create and update.
                if (file_nm.equals("")) {
                    make_file();
                } else {
                    upd_file();
                }
            }
        });

        //削除はメッセージダイアログで確認後 del_file へ
        file_del_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getContext();
                // Deletion is confirmed in message dialog 3 before anything is moved.
                mainActivity.call_DialogFragment_msg(3);
            }
        });

        list_close_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        disp_dialog_flg = 1;

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The flag is cleared on every dismiss path, whether by button, save or delete.
        disp_dialog_flg = 0;
    }

    //----------------------------------
    //カテゴリ一覧の呼出し (結果は set_ctg_rt に返る)
    //----------------------------------
    public void call_ctg_list() {
        MainActivity mainActivity = (MainActivity) getContext();
        // The list is coloured with the theme key unless a note colour has been picked. For
        // example, theme "0" with note colour "4" passes 4. Both keys must be integer strings for
        // parseInt.
        int color_flg = Integer.parseInt(set_option.get_option(getContext())[3]);
        if (!note_color.equals("")) {
            color_flg = Integer.parseInt(note_color);
        }
        //選択済みのカテゴリを一覧で選択状態にする (3列目がカテゴリ名)
        if (sel_ctg_ary != null) {
            for (int j = 0; j < sel_ctg_ary.length; j++) {
                // Each row's column 3 is refreshed with the current name from the master, looked
                // up by the id in column 0. Rows with 3 or fewer columns are left unchanged.
                if (sel_ctg_ary[j] != null && sel_ctg_ary[j].length > 3) {
                    sel_ctg_ary[j][3] = get_ctg_nm(sel_ctg_ary[j][0]);
                }
            }
        }
        // The current choice, which is null if none has been made yet, is placed on MainActivity
        // before the list is opened.
        mainActivity.set_ctg_ary = sel_ctg_ary;
        mainActivity.call_ctg_list(0, file_nm, niid, color_flg);
    }

    //----------------------------------
    //選択されたカテゴリを受け取る
    //----------------------------------
    public void set_ctg_rt(String[][] sel_ctg_id) {
        sel_ctg_ary = sel_ctg_id;
        // ctg_text is null until onCreateDialog has run. The choice is still kept and is shown
        // later, because onCreateDialog prefers sel_ctg_ary over the stored categories.
        if (ctg_text != null) {
            disp_ctg(sel_ctg_ary);
        }
    }

    //カテゴリIDからカテゴリ名を取得 (無い場合は空文字)
    public String get_ctg_nm(String ctgid) {
        if (ctgid == null || ctgid.equals("")) {
            return "";
        }
        //カテゴリマスタ：0列目カテゴリID 3列目カテゴリ名
        String[][] ctg_mst_ary = DatabaseHelper.readData_ctg_mst(0);
        // The first row with a matching id and a non-null name wins. disp_ctg calls this once per
        // category, so showing n categories reads the master n times.
        for (int i = 0; i < ctg_mst_ary.length; i++) {
            if (ctgid.equals(ctg_mst_ary[i][0]) && ctg_mst_ary[i][3] != null) {
                return ctg_mst_ary[i][3];
            }
        }
        return "";
    }

    //カテゴリ名の表示 (各行の0列目がカテゴリID)
    public void disp_ctg(String[][] ctg_ary) {
        String ctg_nm_list = "";
        if (ctg_ary != null) {
            for (int j = 0; j < ctg_ary.length; j++) {
                // Null rows, and ids with no name in the master, are skipped. Two named categories
                // A and B show as "A, B".
                if (ctg_ary[j] == null) {
                    continue;
                }
                String ctg_nm = get_ctg_nm(ctg_ary[j][0]);
                if (!ctg_nm.equals("")) {
                    if (!ctg_nm_list.equals("")) {
                        ctg_nm_list = ctg_nm_list + ", ";
                    }
                    ctg_nm_list = ctg_nm_list + ctg_nm;
                }
            }
        }
        // With no named category, the "none" text is shown instead of a blank.
        if (ctg_nm_list.equals("")) {
            ctg_nm_list = getString(R.string.file_info_ctg_none);
        }
        ctg_text.setText(ctg_nm_list);
    }

    //----------------------------------
    //ノートの色の選択欄
    //----------------------------------
    public void set_color_ll() {
        // The row is rebuilt from scratch after every tap, so only the swatch matching note_color
        // has an outline.
        color_ll.removeAllViews();
        // Sizes are converted from dp to pixels. At density 2.0, a 36dp swatch is 72px, and the
        // 4dp margin is 8px, which is also the outline width.
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        int margin = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < color_cnt; i++) {
            final String color_key = String.valueOf(i);
            // Each key from "0" to color_cnt-1 is loaded into common to read its tab_sel_on
            // colour, so after the loop common holds the colours of the last key, "5".
            common.set_color(color_key);

            GradientDrawable swatch = new GradientDrawable();
            swatch.setCornerRadius(20);
            swatch.setColor(ContextCompat.getColor(getContext(), common.tab_sel_on));
            //選択中の色は枠線付き
            if (color_key.equals(note_color)) {
                swatch.setStroke(margin, ContextCompat.getColor(getContext(), common.color_text));
            }

            View color_view = new View(getContext());
            color_view.setBackground(swatch);
            color_view.setContentDescription(getString(R.string.file_info_color) + " " + i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            color_ll.addView(color_view, params);

            color_view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The choice is only held in note_color; it reaches the database only when
                    // make_file or upd_file runs.
                    note_color = color_key;
                    set_color_ll();
                }
            });
        }
    }

    //----------------------------------
    //入力されたファイル名を取得 (空の場合は新規ファイル名)
    //----------------------------------
    public String get_input_file_nm() {
        String input_nm = file_nm_edit.getText().toString().trim();
        if (!input_nm.equals("")) {
            // File.getName keeps only the last path segment, so "a/b.txt" becomes "b.txt".
            input_nm = new File(input_nm).getName();
        }
        // An empty name, ".", or ".." is replaced by a generated name. The result then passes
        // through chk_extension whichever way it was chosen.
        if (input_nm.equals("") || input_nm.equals(".") || input_nm.equals("..")) {
            input_nm = common.get_new_file_nm(getContext());
        }
        return common.chk_extension(input_nm);
    }

    //----------------------------------
    //新規ノートの作成 (MainActivity.make_fragment_note と同様に登録して開く)
    //----------------------------------
    public void make_file() {
        MainActivity mainActivity = (MainActivity) getContext();

        String new_file_nm = get_input_file_nm();

        //同じ名前のファイルがある場合
        if (common.chk_file_exists(getContext(), new_file_nm, "") == 0) {
            // Here a result of 0 from chk_file_exists is the "already exists" case; the dialog
            // stays open so the name can be changed.
            Toast.makeText(getContext(), "『" + new_file_nm + "』" + getString(R.string.msg_file_info_exists),
                    Toast.LENGTH_LONG).show();
            return;
        }

        // The template is filled with the colour (column 8), the name (column 9), an empty column
        // 10 and "3.0" in column 12. It is saved with id 0, and the returned id becomes niid for
        // the categories and for opening the note.
        String[] new_file_ary = DatabaseHelper.get_note_info_data_tmpl();
        new_file_ary[8] = note_color;
        new_file_ary[9] = new_file_nm;
        new_file_ary[10] = "";
        new_file_ary[12] = "3.0";
        niid = DatabaseHelper.saveData_note_info(getContext(), 0, new_file_ary);

        //カテゴリの登録
        save_ctg(new_file_nm);

        // The dialog is dismissed before the new note is opened.
        dismiss();

        //ノートを開く
        mainActivity.open_file("", niid, new_file_nm, 1, getContext());
    }

    //----------------------------------
    //ノート情報の更新 (名前・カテゴリ・固定表示・色)
    //----------------------------------
    public void upd_file() {
        MainActivity mainActivity = (MainActivity) getContext();

        String new_file_nm = get_input_file_nm();

        //同じ名前のファイルがある場合
        if (!new_file_nm.equals(file_nm) && common.chk_file_exists(getContext(), new_file_nm, "") == 0) {
            // The existence check runs only when the name has changed, so saving under the same
            // name is allowed even though that file exists.
            Toast.makeText(getContext(), "『" + new_file_nm + "』" + getString(R.string.msg_file_info_exists),
                    Toast.LENGTH_LONG).show();
            return;
        }

        //DBの更新 (名前の変更後にタブを保存する時、この行が新しい名前で見つかるよう先に更新)
        note_info_ary[8] = note_color;
        // Column 7 takes "1" or "0" from the checkbox, matching the test used when the dialog was
        // filled.
        note_info_ary[9] = new_file_nm;
        if (pin_chk.isChecked()) {
            note_info_ary[7] = "1";
        } else {
            note_info_ary[7] = "0";
        }
        int save_niid = DatabaseHelper.saveData_note_info(getContext(), 0, note_info_ary);
        // The returned id is only used when no id was known, for example for a file that had no
        // row; it is then used for the categories and the notification.
        if (niid == 0) {
            niid = save_niid;
        }

        //ファイル名の変更
        if (!new_file_nm.equals(file_nm)) {
            // The file move and the open-tab update take the old and new names, and run only when
            // the name has changed.
            mainActivity.call_menu01_07_mv(file_nm, new_file_nm);
            mainActivity.file_rename_chk(file_nm, new_file_nm);
        }

        //カテゴリの更新
        save_ctg(new_file_nm);

        //メモの固定表示
        if (pin_chk.isChecked()) {
            // The notification is keyed by niid, so unchecking removes the one a previous pin
            // created.
            mainActivity.send_Notification(niid);
        } else {
            mainActivity.del_Notification(niid);
        }

        Toast.makeText(getContext(), "『" + new_file_nm + "』" + getString(R.string.msg_file_info_saved),
                Toast.LENGTH_LONG).show();

        // The dialog is dismissed first, then the screen that showed the note is refreshed.
        dismiss();

        //表示の更新
        if (mainActivity.disp_mode_flg == 1) {
            // In note mode (disp_mode_flg 1) the current tab is reloaded, using the tab number
            // from common_item; otherwise the file list is redrawn.
            if (mainActivity.fragment_note != null) {
                common_item common_item = new common_item();
                mainActivity.fragment_note.tab_chg(Integer.parseInt(common_item.get_tab_no(getContext())));
            }
        } else {
            mainActivity.disp_fragment_file_list();
        }
    }

    //カテゴリ選択の保存 (カテゴリ一覧で選択された場合はその結果、名前の変更時は元の選択を引き継ぐ)
    public void save_ctg(String save_file_nm) {
        // For example, renaming "a.txt" to "b.txt" without opening the list reads the stored
        // categories of "a.txt", clears them under the old name, and writes them under "b.txt".
        String[][] ctg_ary = sel_ctg_ary;
        // This rename branch needs an existing note and a changed name.
        if (!file_nm.equals("") && !save_file_nm.equals(file_nm)) {
            if (ctg_ary == null) {
                ctg_ary = DatabaseHelper.sel_file_ctg(file_nm, 0);
            }
            DatabaseHelper.set_file_ctg(file_nm, niid, null);
        }
        // With no choice and no rename, nothing is written and the stored categories stay as they
        // were.
        if (ctg_ary != null) {
            DatabaseHelper.set_file_ctg(save_file_nm, niid, ctg_ary);
        }
    }

    //----------------------------------
    //ファイル削除 (ゴミ箱へ移動)　メッセージダイアログ(3)の確定で呼ばれる
    //----------------------------------
    public void del_file() {
        MainActivity mainActivity = (MainActivity) getActivity();
        // Nothing happens without a host activity or in create mode, since no file exists yet.
        if (mainActivity == null || file_nm == null || file_nm.equals("")) {
            return;
        }

        // The note is moved to the trash folder rather than deleted; the trash dialog deletes it
        // for good.
        mainActivity.mv_file_brbg(niid, file_nm);

        Toast.makeText(mainActivity, "『" + file_nm + "』" + getString(R.string.msg_file_info_del),
                Toast.LENGTH_LONG).show();

        // The dialog is dismissed before the screen is refreshed.
        dismiss();

        if (mainActivity.disp_mode_flg == 1 && mainActivity.fragment_note != null) {
            //開いているタブからも外して (閉じる時に書き戻さない) リストへ
            int tab_no = mainActivity.fragment_note.file_open_chk(file_nm);
            // file_open_chk gives a negative value when the note is not open in a tab; clearing
            // columns 0 and 1 of the row keeps closing from writing it back.
            if (tab_no >= 0) {
                mainActivity.fragment_note.tab_ary[tab_no][0] = "";
                mainActivity.fragment_note.tab_ary[tab_no][1] = "";
            }
            // Note mode then closes the note screen; any other mode refreshes the file list.
            mainActivity.call_fragment_note_close();
        } else {
            mainActivity.upd_fragment_file_list();
        }
    }
}
