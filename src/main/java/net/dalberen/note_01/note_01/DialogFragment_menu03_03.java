/*
 * Builds a dialog that lists note files from the backup subfolder of the save directory, newest
 * first, and restores the one the user picks. onCreateDialog calls get_03_03_data_ary for up to
 * 100 file names with non-empty contents, then wraps each into a file_ListItem carrying its
 * database id and contents for a single-choice ListView. A row tap only records its index in
 * position, which the restore button reads later, so the two listeners share that field. Restoring
 * goes through MainActivity: an open-file check, then a status update, del_Notification,
 * sv_file_copy and a list refresh.
 */
package net.dalberen.note_01.note_01;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class DialogFragment_menu03_03 extends DialogFragment {

    ListView lv;
    Dialog dialog;
    Button rest_btn;
    Button csl_btn;
    ImageButton list_close_btn;
    DatabaseHelper DatabaseHelper;

    List<file_ListItem> set_List = new ArrayList<>();
    /**
     * Index of the last tapped row. It is reset to -1 on every onCreateDialog, so the restore
     * button reports msg_002 until a row is tapped in this dialog.
     */
    int position = -1;
    int color_sel_on = 0;
    int color_sel_off = 0;

    String backup_dir = "backup";
    String sdPath = "";

    File files[];
    /**
     * Replaced by the array from get_03_03_data_ary, whose filled slots form a leading run
     * followed by nulls.
     */
    String[] list_data_ary = new String[1000];
    common common = new common();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        position = -1;

        DatabaseHelper = new DatabaseHelper(getContext());

        //----------------------------------
        //セーブパスを取得
        //----------------------------------
        sdPath = common.get_seve_dir(getActivity());

        //----------------------------------
        //選択時の色を取得
        //----------------------------------
        color_sel_on = common.get_color(getContext(), R.attr.list_sel_on);
        color_sel_off = common.get_color(getContext(), R.attr.list_sel_off);

        list_data_ary =get_03_03_data_ary();

        set_List = new ArrayList<>();


        //----------------------------------
        //リストビューへセット
        //----------------------------------
        int i = 0;
        // Jumping i to the length ends the loop at the first null or empty slot. With 3 usable
        // files, slots 0 to 2 hold names and slot 3 is null, so exactly 3 items are built.
        while (i < list_data_ary.length) {

            String title = list_data_ary[i];
            if (title == null || title.equals("")) {
                i = list_data_ary.length;
                continue;
            }


            //-----------------------------------
            //ファイル内容の文字列を取得
            //-----------------------------------
            String file_data_string = "";
            // The contents are read again here, from the same backup folder, and become the item's
            // text shown in the row.
            file_data_string = common.get_file_data_string(title, (common.get_seve_dir(getActivity()) + "/" + backup_dir));
            BitmapFactory.decodeResource(getResources(), R.drawable.file_info_icon);
            // The id comes from DatabaseHelper.get_niid(title, 0), and the restore button reads it
            // back from the item for the database update and del_Notification.
            file_ListItem item = new file_ListItem(Integer.valueOf(DatabaseHelper.get_niid(title, 0)), "", title, file_data_string, Float.valueOf(-1), "0", "0");
            set_List.add(item);

            i++;
        }

        //----------------------
        //カスタムダイアログ生成
        //----------------------
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialogfragment_menu03_03);

        // The dialog width is 95% of the screen width, truncated to whole pixels: a 1080 px wide
        // screen gives 1026 px.
        float per = (float) 0.95; // 95%
        int dialog_width = (int) (getResources().getDisplayMetrics().widthPixels * per);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = dialog_width;

        dialog.getWindow().setAttributes(lp);
        // The transparent window background means only the layout's own drawing appears behind the
        // dialog content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // OKボタン処理
        rest_btn = (Button) dialog.findViewById(R.id.rest_btn);
        csl_btn = (Button) dialog.findViewById(R.id.csl_btn);

        list_close_btn = (ImageButton) dialog.findViewById(R.id.list_close_btn);
        list_close_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        //アダプターを設定します
        file_ListAdapter adpter = new file_ListAdapter(
                getActivity(),
                R.layout.fragment_note_file_list_item_01,
                ListView.CHOICE_MODE_SINGLE,
                0,
                1,
                set_List);

        final ListView listView = (ListView) dialog.findViewById(R.id.listView1);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adpter);

        //タップ時のリスナーを設定します
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

                // Only the index is kept here; the item is looked up again from the ListView when
                // the restore button is pressed.
                position = i;

            }
        });

        rest_btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // A negative position means no row was tapped since the dialog was created.
                if (position >= 0) {
                    file_ListItem itemvalue = (file_ListItem) listView.getItemAtPosition(position);

                    int get_niid = itemvalue.get_niid();
                    String title = itemvalue.getTitle();

                    MainActivity mainActivity = (MainActivity) getContext();

                    int open_chk = 0;
                    // Only a negative result goes on to restore. Any other value shows msg_010 and
                    // changes nothing.
                    open_chk = mainActivity.file_open_chk(title);
                    if (open_chk < 0) {

                        // The status is updated and del_Notification is called before the file is
                        // copied out of backup_dir, and the file list is refreshed last so it
                        // shows the copied file.
                        DatabaseHelper.upd_note_info_status(getContext(), get_niid, title, 0);

                        mainActivity.del_Notification(get_niid);

                        mainActivity.sv_file_copy(0, title, title, backup_dir, "");

                        mainActivity.disp_fragment_file_list();

                        String msg;
                        msg = "『" + title + "』" + getString(R.string.msg_009);

                        Toast.makeText(getActivity(), //context
                                msg,  //メッセージ
                                Toast.LENGTH_LONG //表示時間
                        ).show(); //これを呼ぶのを忘れずに

                        dialog.dismiss();

                    }else{

                        String msg;
                        msg = "『" + title + "』" + getString(R.string.msg_010);

                        Toast.makeText(getActivity(), //context
                                msg,  //String型のエラーメッセージ
                                Toast.LENGTH_LONG //表示時間
                        ).show(); //これを呼ぶのを忘れずに

                    }




                }else{

                    Toast.makeText(getActivity(), //context
                            getString(R.string.msg_002),
                            Toast.LENGTH_LONG //表示時間
                    ).show(); //これを呼ぶのを忘れずに

                }
                // This runs after every branch, so the dialog closes even when nothing was
                // selected or the file was open. After a successful restore, dialog.dismiss() has
                // already been called.
                dismiss();
            }
        });

        csl_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Lists the backup folder, sorts it newest first and reads each file. A file with null or
     * empty contents is passed to del_grbg_note_info and skipped; every other name is stored at
     * the next free slot. It stops after 100 names, and the slots it does not use stay null. If
     * listFiles returns null, for example because the folder is missing, the array is all null and
     * the dialog list is empty.
     */
    public String[] get_03_03_data_ary() {
        //----------------------------------
        //リストデータセット取得
        //----------------------------------
        //　フォルダのリスト取得
        String[] fileName_ary = new String[1000];
        String file_path = "";
        DatabaseHelper = new DatabaseHelper(getContext());

        file_path = common.get_seve_dir(getActivity()) + "/" + backup_dir;
        File parentDirectory = new File(file_path);
        files = parentDirectory.listFiles();
        if (files != null) {

            // 更新日時で降順にソートする為のComparator
            Comparator<File> comparator = new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    // Newer files sort first; equal times compare as 0.
                    return Long.compare(o2.lastModified(), o1.lastModified());
                }
            };
            // For files modified at times 5, 9 and 7, the comparator orders them 9, 7, 5.
            Arrays.sort(files, comparator);

            int i = 0;
            int file_cnt = 0;
            for (i = 0; i < files.length; i++) {

                String file_data_string = "";
                file_data_string = common.get_file_data_string(files[i].getName(), file_path);
                if (file_data_string == null || file_data_string.equals("")) {
                    DatabaseHelper.del_grbg_note_info(files[i].getName());

                } else {
                    fileName_ary[file_cnt] = files[i].getName();
                    file_cnt = file_cnt + 1;
                    // Setting i to the array length ends the for loop once 100 names are stored.
                    if (file_cnt >= 100) {
                        i = files.length;
                    }
                }
            }
        }

        return fileName_ary;
    }

}
