/*
 * Shows recently opened file names in a dialog, and when one is tapped it asks the main screen's
 * note fragment to switch to the tab holding that file. onCreateDialog reads the stored tab names
 * and the save folder and keeps only names that still exist as files. It fills a single-choice
 * list with them and wires the item tap and two close buttons. The host must be MainActivity,
 * since the tap handler casts the context to it.
 */
package net.dalberen.note_01.note_01;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DialogFragment_aute_file_open extends DialogFragment {

    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //　定義
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊


    //項目のオブジェクト定義
    Button aute_list_btn;
    ImageButton list_close_btn;

    //テーブルサイズ
    int tab_open_limit = 10;

    //配列件数
    int tab_open_cnt = 0;

    //フォルダパス取得テーブル初期化
    //ダイアログ用で階層は固定
    int tab_clm_limit = 4;
    String dir_tmp = "";

    /**
     * This initial array is replaced by the one returned from common.get_tab_info in
     * onCreateDialog.
     */
    String[] tab_info_ary = new String[tab_open_limit];

    //リストへ格納する補正値を格納する変数
    List<String> set_List = new ArrayList<>();

    Dialog dialog;
    common common = new common();


    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //　onCreateDialog
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        tab_info_ary = common.get_tab_info(getActivity());

        dir_tmp = common.get_seve_dir(getActivity());

        //リスト用の配列へ設定
        //最新の順で
        //1.ファイル存在チェック
        for (int i = tab_info_ary.length - 1; i >= 0; i--) {
            if (tab_info_ary[i] != null && !tab_info_ary[i].equals("")) {
                // Each name is checked as a file directly inside the save folder; blank slots and
                // names whose file no longer exists are left out.
                String dir = dir_tmp + "/" + tab_info_ary[i];
                File chk_file = new File(dir);
                //存在確認
                if (chk_file.exists()) {
                    //2.存在していればリストへ格納
                    set_List.add(tab_info_ary[i]);
                }
            }
        }

        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialogfragment_aute_file_open);

        // 大きさ調整
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The dialog is made 95 percent of the screen width, for example 1026 pixels on a screen
        // 1080 pixels wide.
        int screenWidth = (int) (metrics.widthPixels * 0.95);

        WindowManager.LayoutParams dialogParams = dialog.getWindow().getAttributes();
        dialogParams.width = screenWidth;
        dialog.getWindow().setAttributes(dialogParams);

        //ダイアログ背景の透過化
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //クローズボタン
        list_close_btn = dialog.findViewById(R.id.list_close_btn);

        //リストアイテム
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                R.layout.dialogfragment_aute_file_open_list,
                set_List); //adapterに表示したい値を渡す
        final ListView listView =
                (ListView) dialog.findViewById(R.id.aute_listView1);


        //listViewを単一選択に設定する
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent,
                                                                    View view,
                                                                    int position,
                                                                    long id) {

                                                //設定されたアイテムの取得
                                                Object item = listView.getItemAtPosition(position);

                                                String item_row = (String) item;
                                                if (item_row != null) {
                                                    if (!item_row.equals("")) {
                                                    }
                                                }

                                                //メインアクティビティ呼び出し用
                                                MainActivity mainActivity = (MainActivity) getContext();
                                                // When the main screen has no note fragment, the tap
                                                // only closes the dialog.
                                                if (mainActivity.fragment_note != null) {
                                                    // The tab holding the tapped file name is selected.
                                                    mainActivity.fragment_note.tab_chg(mainActivity.fragment_note.file_open_chk(item_row));
                                                }

                                                dismiss();
                                            }
                                        }
        );

        //閉じるボタンにリスナーを登録
        aute_list_btn = dialog.findViewById(R.id.aute_list_btn);
        aute_list_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the Dialog object directly, while the other close button and the item tap
                // go through the fragment's dismiss().
                dialog.dismiss();
            }
        });



        //閉じるボタンにリスナーを登録
        list_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialog;
    }

}
