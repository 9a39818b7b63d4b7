/*
 * Edits a category name, or adds a new category when ctg_nm is empty, and saves the change through
 * DatabaseHelper. onCreateDialog builds the themed dialog, fills the title and text field from
 * ctg_nm and wires the buttons. save_ctg_nm checks the trimmed input, refuses a name already in
 * the category master, then inserts or renames. Save and cancel both go through rt_ctg_mnt, which
 * reopens category maintenance before dismissing. ctg_nm must be set before the dialog is created,
 * because it decides between add and rename both here and at save time.
 */
package net.dalberen.note_01.note_01;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

/**
 * Edits one category name (ctg_nm), or adds a category when ctg_nm is empty. After saving, the
 * category maintenance dialog is shown again when the host is MainActivity.
 */
public class DialogFragment_ctg_nm_edit extends DialogFragment {

    //カテゴリ名 (空文字:新規追加)
    String ctg_nm = "";

    Dialog dialog;
    TextView ctg_nm_title;
    EditText ctg_nm_edit;
    Button ctg_nm_save_btn;
    Button ctg_nm_csl_btn;
    ImageButton list_close_btn;

    DatabaseHelper DatabaseHelper;
    common common = new common();
    set_option set_option = new set_option();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        //再生成された場合は閉じる
        if (savedInstanceState != null) {
            // A dialog rebuilt from saved state has lost the ctg_nm set by the caller, so it is
            // dismissed; the rest of the method still runs and returns a dialog.
            dismiss();
        }

        // A null name is treated as empty, so the dialog opens in add mode and the equals calls
        // below cannot throw on it.
        if (ctg_nm == null) {
            ctg_nm = "";
        }

        // option_data[3] is the theme key that make_dialog and set_color use below.
        String[] option_data = set_option.get_option(getContext());

        //----------------------------------
        //テーマを設定してカスタムダイアログ生成
        //----------------------------------
        dialog = common.make_dialog(this, R.layout.dialogfragment_ctg_nm_edit, option_data[3]);

        ctg_nm_title = (TextView) dialog.findViewById(R.id.ctg_nm_title);
        ctg_nm_edit = (EditText) dialog.findViewById(R.id.ctg_nm_edit);
        ctg_nm_save_btn = (Button) dialog.findViewById(R.id.ctg_nm_save_btn);
        ctg_nm_csl_btn = (Button) dialog.findViewById(R.id.ctg_nm_csl_btn);
        list_close_btn = (ImageButton) dialog.findViewById(R.id.list_close_btn);

        if (ctg_nm.equals("")) {
            ctg_nm_title.setText(getString(R.string.ctg_nm_title_new));
        } else {
            ctg_nm_title.setText(getString(R.string.ctg_nm_title));
        }
        ctg_nm_edit.setText(ctg_nm);

        //ボタンの背景角丸
        common.set_color(option_data[3]);
        // set_color runs first because it fills common's button colour fields from the theme key,
        // and these calls read those fields.
        common.set_btn_color(getContext(), ctg_nm_save_btn, common.button_02_color);
        common.set_btn_color(getContext(), ctg_nm_csl_btn, common.button_01_color);

        ctg_nm_save_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                save_ctg_nm();
            }
        });

        ctg_nm_csl_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel returns to category maintenance without saving anything.
                rt_ctg_mnt();
            }
        });

        list_close_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close button only dismisses, without reopening category maintenance.
                dismiss();
            }
        });

        return dialog;
    }

    //----------------------------------
    //カテゴリ名の保存
    //----------------------------------
    public void save_ctg_nm() {
        // Trimming makes input of only spaces count as empty, and " Work " is stored as "Work".
        String new_ctg_nm = ctg_nm_edit.getText().toString().trim();

        //未入力
        if (new_ctg_nm.equals("")) {
            Toast.makeText(getActivity(), getString(R.string.msg_ctg_nm_empty), Toast.LENGTH_LONG).show();
            return;
        }

        // The helper is created on each save, so it only exists once a save has been attempted.
        DatabaseHelper = new DatabaseHelper(getContext());

        // An unchanged name skips the duplicate check, which would otherwise match its own row and
        // refuse the save; the dialog still returns to maintenance.
        if (!new_ctg_nm.equals(ctg_nm)) {

            //同じ名前のカテゴリがある場合
            String[][] get_ctg_ary = DatabaseHelper.readData_ctg_mst(0);
            // Column 3 of each master row is the category name, and the match is exact, so "Work"
            // and "work" count as different names.
            for (int i = 0; i < get_ctg_ary.length; i++) {
                if (new_ctg_nm.equals(get_ctg_ary[i][3])) {
                    Toast.makeText(getActivity(), "『" + new_ctg_nm + "』" + getString(R.string.msg_ctg_nm_exists), Toast.LENGTH_LONG).show();
                    return;
                }
            }

            // ctg_nm still holds the name the dialog opened with, so empty means add mode; a
            // rename finds the row's id by the old name through get_ctgid.
            if (ctg_nm.equals("")) {
                //新規追加
                DatabaseHelper.ins_ctg_mst(new_ctg_nm);
            } else {
                //名称変更
                DatabaseHelper.upd_ctg_mst(DatabaseHelper.get_ctgid(ctg_nm), new_ctg_nm);
            }
        }

        // This line is reached only after a save or an unchanged name; empty or duplicate input
        // returns earlier with a toast and leaves the dialog open.
        rt_ctg_mnt();
    }

    //カテゴリ管理画面に戻る
    public void rt_ctg_mnt() {
        // Only MainActivity can reopen category maintenance; under any other host the dialog
        // simply closes.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).call_Fragment_ctg_mnt();
        }
        dismiss();
    }
}
