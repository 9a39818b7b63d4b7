/*
 * Shows the category names of the category master in a single-choice list and lets the user add,
 * rename or delete one. Add and rename hand a name to MainActivity.call_ctg_nm_edit and then close
 * this dialog; delete removes the category and its note links through DatabaseHelper and reloads
 * the list in place. The field position holds the row last tapped, with -1 meaning no row, and
 * rename and delete both check it first.
 */
package net.dalberen.note_01.note_01;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Category maintenance: the category names of the category master. Add and edit open the name
 * dialog (DialogFragment_ctg_nm_edit); delete removes the selected category.
 */
public class DialogFragment_ctg_mnt extends DialogFragment {

    //選択されたリスト位置
    int position = -1;

    Dialog dialog;
    ListView listView;
    Button ctg_add_btn;
    Button ctg_edit_btn;
    Button ctg_del_btn;
    ImageButton list_close_btn;

    //リストアイテム
    List<String> items = new ArrayList<String>();
    ArrayAdapter<String> adapter_lv;

    DatabaseHelper DatabaseHelper;
    common common = new common();
    set_option set_option = new set_option();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        //再生成された場合は閉じる
        if (savedInstanceState != null) {
            dismiss();
        }

        position = -1;

        // Entry [3] of the options selects the dialog layout's theme and, through
        // common.set_color, the button colours.
        String[] option_data = set_option.get_option(getContext());

        //----------------------------------
        //テーマを設定してカスタムダイアログ生成
        //----------------------------------
        dialog = common.make_dialog(this, R.layout.dialogfragment_ctg_mnt, option_data[3]);

        listView = (ListView) dialog.findViewById(R.id.listView1);
        ctg_add_btn = (Button) dialog.findViewById(R.id.ctg_add_btn);
        ctg_edit_btn = (Button) dialog.findViewById(R.id.ctg_edit_btn);
        ctg_del_btn = (Button) dialog.findViewById(R.id.ctg_del_btn);
        list_close_btn = (ImageButton) dialog.findViewById(R.id.list_close_btn);

        //ボタンの背景角丸
        common.set_color(option_data[3]);
        common.set_btn_color(getContext(), ctg_add_btn, common.button_02_color);
        common.set_btn_color(getContext(), ctg_edit_btn, common.button_02_color);
        common.set_btn_color(getContext(), ctg_del_btn, common.button_01_color);

        //----------------------------------
        //カテゴリ一覧
        //----------------------------------
        DatabaseHelper = new DatabaseHelper(getContext());
        // items is the adapter's backing list, so set_ctg_list refills the same list object and
        // calls notifyDataSetChanged instead of building a new adapter.
        adapter_lv = new ArrayAdapter<String>(getActivity(), R.layout.dialogfragment_ctg_mnt_list, items);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter_lv);
        set_ctg_list();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                position = i;
            }
        });

        //追加
        ctg_add_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The host context must be MainActivity; any other host makes this cast throw
                // ClassCastException.
                MainActivity mainActivity = (MainActivity) getContext();
                mainActivity.call_ctg_nm_edit("");
                dismiss();
            }
        });

        //名称変更
        ctg_edit_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (position >= 0) {
                    MainActivity mainActivity = (MainActivity) getContext();
                    // The selected name is passed on and the rename itself happens in the name
                    // dialog opened by MainActivity.
                    mainActivity.call_ctg_nm_edit(items.get(position));
                    dismiss();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.msg_ctg_not_sel), Toast.LENGTH_LONG).show();
                }
            }
        });

        //削除
        ctg_del_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (position >= 0) {
                    String ctg_nm = items.get(position);
                    // The id is looked up by name; when no category has that name, get_ctgid
                    // answers 0 and nothing is deleted.
                    DatabaseHelper.del_ctg_mst(DatabaseHelper.get_ctgid(ctg_nm));
                    Toast.makeText(getActivity(), "『" + ctg_nm + "』" + getString(R.string.msg_ctg_del), Toast.LENGTH_LONG).show();
                    // The rows shift after the reload, so the selection is cleared to keep
                    // position from pointing at a different category.
                    position = -1;
                    listView.clearChoices();
                    set_ctg_list();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.msg_ctg_not_sel), Toast.LENGTH_LONG).show();
                }
            }
        });

        list_close_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialog;
    }

    //DB（カテゴリテーブル）からカテゴリ名を取得してリストに設定
    public void set_ctg_list() {
        items.clear();
        // Rows arrive already ordered by sort number, and column [3] holds the category name.
        String[][] get_ctg_ary = DatabaseHelper.readData_ctg_mst(0);
        for (int i = 0; i < get_ctg_ary.length; i++) {
            String ctg_nm = get_ctg_ary[i][3];
            if (ctg_nm != null && !ctg_nm.equals("")) {
                items.add(ctg_nm);
            }
        }
        // The adapter is told about the refilled items so the list on screen shows the change.
        adapter_lv.notifyDataSetChanged();
    }
}
