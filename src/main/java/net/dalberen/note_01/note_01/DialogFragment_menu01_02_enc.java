/*
 * Confirms opening a note whose encoding was not recognised, taking the file name and note id from
 * the arguments Bundle. OK opens the note through MainActivity.open_file, closes the file list if
 * it is shown as a dialog, and dismisses. Cancel and the close button only dismiss.
 */
package net.dalberen.note_01.note_01;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * Asked before opening a note whose text is not in a known encoding (it may be encrypted or not a
 * text file). OK opens it anyway; cancel leaves it closed. Arguments: "file_nm" and "niid".
 */
public class DialogFragment_menu01_02_enc extends DialogFragment {

    Dialog dialog;
    TextView enc_msg_text;
    Button enc_open_btn;
    Button enc_csl_btn;
    ImageButton list_close_btn;

    //対象ファイル
    String file_nm = "";
    int niid = 0;

    common common = new common();
    set_option set_option = new set_option();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        //----------------------------------
        //引数の取得
        //----------------------------------
        if (getArguments() != null) {
            // The values come from the fragment arguments, which are kept when the fragment is
            // rebuilt. With no arguments, file_nm stays empty and niid stays 0.
            file_nm = getArguments().getString("file_nm");
            niid = getArguments().getInt("niid");
        }

        String[] option_data = set_option.get_option(getContext());

        //----------------------------------
        //テーマを設定してカスタムダイアログ生成
        //----------------------------------
        dialog = common.make_dialog(this, R.layout.dialogfragment_menu01_02_enc, option_data[3]);

        enc_msg_text = (TextView) dialog.findViewById(R.id.enc_msg_text);
        enc_open_btn = (Button) dialog.findViewById(R.id.enc_open_btn);
        enc_csl_btn = (Button) dialog.findViewById(R.id.enc_csl_btn);
        list_close_btn = (ImageButton) dialog.findViewById(R.id.list_close_btn);

        // The message names the file in 『』 before the fixed text.
        enc_msg_text.setText("『" + file_nm + "』" + getString(R.string.enc_msg));

        //ボタンの背景角丸
        common.set_color(option_data[3]);
        // set_color must run before the button colour fields are read.
        common.set_btn_color(getContext(), enc_open_btn, common.button_02_color);
        common.set_btn_color(getContext(), enc_csl_btn, common.button_01_color);

        //そのまま開く
        enc_open_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The cast requires MainActivity as the host.
                MainActivity mainActivity = (MainActivity) getContext();
                //チェックなしで開く
                mainActivity.open_file("", niid, file_nm, 1, getContext());
                //ダイアログ表示のファイルリストを閉じる
                if (mainActivity.Fragment_note_file_list != null && mainActivity.Fragment_note_file_list.dialog_mode_flg == 1) {
                    // The file list is closed only when it exists and its dialog_mode_flg is 1, so
                    // a file list shown as a full screen stays open.
                    mainActivity.call_menu01_02_close();
                }
                // The dialog is dismissed after the note has been opened and the list closed.
                dismiss();
            }
        });

        enc_csl_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel leaves the note closed; nothing is opened or changed.
                dismiss();
            }
        });

        list_close_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialog;
    }
}
