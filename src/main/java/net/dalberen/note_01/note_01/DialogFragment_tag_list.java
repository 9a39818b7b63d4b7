/*
 * Lists every tag of the note open in fragment_note as a column of text rows, and hands each row's
 * tap handling to fragment_note.set_tag_ClickListener, passing the dialog so the handler can close
 * it. set_data must be called before the dialog is created. When either array is null, or no note
 * fragment exists, the list stays empty.
 */
package net.dalberen.note_01.note_01;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * Every tag of the open note (more than the ten tag chips show). Tapping a tag moves the editor's
 * cursor to its next line, as a tag chip does, and closes the dialog.
 */
public class DialogFragment_tag_list extends DialogFragment {

    //タグ情報 (0列目:タグの行 1列目:先頭3文字)
    String[][] keyword_ary;

    //タグの位置情報 (行ごとに出現位置)
    String[][] keyword_pos_ary;

    Dialog dialog;
    LinearLayout tag_list_ll;
    ImageButton list_close_btn;

    common common = new common();
    set_option set_option = new set_option();

    //----------------------------------
    //タグ情報の設定
    //----------------------------------
    public void set_data(String[][] keyword_ary, String[][] keyword_pos_ary) {
        // The arrays are kept as passed in and are read when the dialog is built.
        this.keyword_ary = keyword_ary;
        this.keyword_pos_ary = keyword_pos_ary;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        //再生成された場合は閉じる (タグ情報は引き継がれない)
        if (savedInstanceState != null) {
            dismiss();
        }

        String[] option_data = set_option.get_option(getContext());

        //----------------------------------
        //テーマを設定してカスタムダイアログ生成
        //----------------------------------
        dialog = common.make_dialog(this, R.layout.dialogfragment_tag_list, option_data[3]);

        tag_list_ll = (LinearLayout) dialog.findViewById(R.id.tag_list_ll);
        list_close_btn = (ImageButton) dialog.findViewById(R.id.list_close_btn);

        list_close_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        //----------------------------------
        //タグ一覧 (最初の空行までが有効)
        //----------------------------------
        MainActivity mainActivity = (MainActivity) getContext();
        // All three must be present: the tag rows, their positions, and the note fragment that
        // handles the taps.
        if (keyword_ary != null && keyword_pos_ary != null && mainActivity.fragment_note != null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (int j = 0; j < keyword_ary.length; j++) {
                // For example, with tags in rows 0 to 11 and row 12 empty, 12 entries are shown
                // and any later rows are ignored.
                if (keyword_ary[j][0] == null || keyword_ary[j][0].equals("")) {
                    break;
                }
                // Inflating with the parent but without attaching gives the row the layout params
                // of tag_list_ll; it is added explicitly below.
                TextView tag_text = (TextView) inflater.inflate(R.layout.dialogfragment_tag_list_list, tag_list_ll, false);

                //タップでエディタの該当位置へ移動して閉じる
                mainActivity.fragment_note.set_tag_ClickListener(dialog, tag_text, j, keyword_ary, keyword_pos_ary);
                // The row shows the full tag line from column 0, not the short prefix in column 1.
                tag_text.setText(keyword_ary[j][0]);
                // Rows are added in array order, so the list follows the order of the tags in the
                // note.
                tag_list_ll.addView(tag_text);
            }
        }

        return dialog;
    }
}
