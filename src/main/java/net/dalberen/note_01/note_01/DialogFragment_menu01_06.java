/*
 * Lists the notes in the trash, the "garbage" subfolder of the save folder, newest first, and
 * deletes one or all of them through MainActivity. get_grbg_list builds one file_ListItem per
 * file, carrying its name and text. The list uses single choice, and position records the tapped
 * row, -1 meaning no row is selected. Deleting one note removes its row from the adapter so the
 * list updates in place; deleting all closes the dialog.
 */
package net.dalberen.note_01.note_01;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The trash: the notes in the save folder's "garbage" folder, newest first. The selected note can
 * be deleted for good, or all of them at once.
 */
public class DialogFragment_menu01_06 extends DialogFragment {

    //選択されたリスト位置
    int position = -1;

    /**
     * The folder name is joined to the save folder path in get_grbg_list.
     */
    String grbg_dir = "garbage";

    Dialog dialog;
    ListView listView;
    TextView list_empty_text;
    Button del_btn;
    Button del_all_btn;
    ImageButton list_close_btn;

    List<file_ListItem> set_List = new ArrayList<>();
    file_ListAdapter adpter;

    common common = new common();
    set_option set_option = new set_option();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        //再生成された場合は閉じる
        if (savedInstanceState != null) {
            // A rebuilt instance is dismissed, as in the other dialogs of this program.
            dismiss();
        }

        // Resetting position here keeps a row chosen during an earlier show from being deleted.
        position = -1;

        // The theme key in option_data[3] is used for the dialog and the button colours.
        String[] option_data = set_option.get_option(getContext());

        //----------------------------------
        //ゴミ箱のファイル一覧
        //----------------------------------
        set_List = get_grbg_list();

        //----------------------------------
        //テーマを設定してカスタムダイアログ生成
        //----------------------------------
        dialog = common.make_dialog(this, R.layout.dialogfragment_menu01_06, option_data[3]);

        listView = (ListView) dialog.findViewById(R.id.listView1);
        list_empty_text = (TextView) dialog.findViewById(R.id.list_empty_text);
        del_btn = (Button) dialog.findViewById(R.id.del_btn);
        del_all_btn = (Button) dialog.findViewById(R.id.del_all_btn);
        list_close_btn = (ImageButton) dialog.findViewById(R.id.list_close_btn);

        //ボタンの背景角丸
        common.set_color(option_data[3]);
        common.set_btn_color(getContext(), del_btn, common.button_01_color);
        common.set_btn_color(getContext(), del_all_btn, common.button_02_color);

        //アダプターを設定します
        adpter = new file_ListAdapter(
                getActivity(),
                R.layout.fragment_note_file_list_item_01,
                ListView.CHOICE_MODE_SINGLE,
                0,
                1,
                set_List);
        // Single choice keeps the tapped row highlighted while position stores its index.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The empty text is shown whenever the adapter has no rows, including after the last one
        // is removed.
        listView.setEmptyView(list_empty_text);
        listView.setAdapter(adpter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // A tap only records the index; nothing is deleted until the delete button is
                // pressed.
                position = i;
            }
        });

        //選択したファイルを削除
        del_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (position >= 0) {
                    // The item's title is the file name, so MainActivity receives the name of the
                    // file to delete.
                    file_ListItem itemvalue = (file_ListItem) listView.getItemAtPosition(position);
                    MainActivity mainActivity = (MainActivity) getContext();
                    mainActivity.call_menu01_06_del(itemvalue.getTitle());

                    //リストから外す
                    adpter.remove(itemvalue);
                    // The choice is cleared because the rows shift after a removal. For example,
                    // removing row 2 of 5 moves the old row 3 to index 2, and a stale position
                    // would point at it.
                    listView.clearChoices();
                    position = -1;
                } else {
                    // Pressing delete with no row selected only shows a message.
                    Toast.makeText(getActivity(), getString(R.string.msg_grbg_not_sel), Toast.LENGTH_LONG).show();
                }
            }
        });

        //全て削除
        del_all_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getContext();
                // MainActivity empties the trash and the dialog closes, so the list does not need
                // updating.
                mainActivity.call_menu01_06_del_all();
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

    //----------------------------------
    //ゴミ箱フォルダのファイル一覧 (更新日時の新しい順)
    //----------------------------------
    public List<file_ListItem> get_grbg_list() {

        List<file_ListItem> file_list = new ArrayList<>();

        // The path is the save folder plus "/garbage".
        String file_path = common.get_seve_dir(getActivity()) + "/" + grbg_dir;
        // get_file_ary_new supplies the files newest first, and the loop below keeps that order.
        File[] files = common.get_file_ary_new(file_path);

        // Each file's text is read in full to build its list row.
        for (int i = 0; i < files.length; i++) {
            String title = files[i].getName();
            String file_data_string = common.get_file_data_string(title, file_path);
            // Only the name and text come from the file; the other constructor values are the same
            // for every row.
            file_ListItem item = new file_ListItem(Integer.valueOf(0), "", title, file_data_string, Float.valueOf(-1), "0", "0");
            file_list.add(item);
        }

        return file_list;
    }
}
