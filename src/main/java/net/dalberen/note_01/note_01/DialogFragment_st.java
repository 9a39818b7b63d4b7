package net.dalberen.note_01.note_01;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;

/**
 * Help shown once, on the first launch from the launcher: how to create, open and manage notes.
 * The two start notes created at the same time hold the longer help. DialogFragment_widget_help shows
 * its own text in the same form.
 */
public class DialogFragment_st extends DialogFragment {

    Dialog dialog;
    Button st_btn;
    ImageButton list_close_btn;
    int layout_id = R.layout.dialogfragment_st;

    common common = new common();
    set_option set_option = new set_option();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        //再生成された場合は閉じる
        if (savedInstanceState != null) {
            dismiss();
        }

        String[] option_data = set_option.get_option(getContext());

        //----------------------------------
        //テーマを設定してカスタムダイアログ生成
        //----------------------------------
        dialog = common.make_dialog(this, layout_id, option_data[3]);

        st_btn = (Button) dialog.findViewById(R.id.st_btn);
        list_close_btn = (ImageButton) dialog.findViewById(R.id.list_close_btn);

        //ボタンの背景角丸
        common.set_color(option_data[3]);
        common.set_btn_color(getContext(), st_btn, common.button_02_color);

        st_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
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
