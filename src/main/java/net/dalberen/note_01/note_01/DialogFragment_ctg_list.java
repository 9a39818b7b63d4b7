/*
 * Shows every category from the category master table as a multi-choice list, pre-checks the
 * categories already set for a file and lets the user keep at most three checked. The set button
 * and the close button both apply the selection. Applying turns the checked names into rows of
 * category ID, file ID and file path and, in mode 0, hands them to the file info dialog on
 * MainActivity. The management icon and label instead open the category management screen.
 * ctg_mode_flg, tid, file_nm and color_flg are read when the dialog is built or applied, so they
 * must hold their values before onCreateDialog runs to take effect.
 */
package net.dalberen.note_01.note_01;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

public class DialogFragment_ctg_list extends DialogFragment {

    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //　定義
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊

    //呼び出し区分 (0:ファイル名で取得 1:ファイルIDで取得)
    int ctg_mode_flg = 0;

    //最後にタップされたリスト位置
    int position = -1;

    //カテゴリテーブル情報有無
    int ctg_umu_flg = 0;

    int key_flg = 0;

    //ファイルID
    int tid = 0;

    //リスト選択数制限
    int chk_cnt_limit = 3;

    /**
     * Colour setting used for this dialog's theme in onCreateDialog and for the row text colour;
     * it stays 0 unless set before the dialog is built.
     */
    int color_flg = 0;

    //カテゴリ名格納変数
    String ctg_nm = "";

    //ファイルフルパス
    String file_nm = "";


    //DB関連の情報格納
    DatabaseHelper DatabaseHelper_2;

    common common = new common();

    //オプション設定関数　テーブルアクセス用
    set_option set_option = new set_option();

    //DialogFragment_file_info用メインの設定情報格納配列
    String[][] set_ctg_ary = new String[DatabaseHelper.ctg_rt_ary_cnt][DatabaseHelper.ctg_mst_tbl_col_nm];

    //ダイアログ
    Dialog dialog;

    //カテゴリリスト
    ListView listView;

    //ヘッダー部パーツ
    //カテゴリ設定ボタン
    Button ctg_set_btn;

    //カテゴリ管理ボタン
    ImageButton ctg_mnt_icon02;

    //カテゴリ管理ラベル全体
    LinearLayout ctg_mnt_text_ll;

    //閉じる共通
    ImageButton list_close_btn;


    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //　onActivityCreated(Bundle savedInstanceState)
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateDialog, so getDialog() returns the dialog built there and its window
        // can be resized: 94 percent of the screen width, for example 1015 pixels of 1080.
        Dialog dialog = getDialog();

        // 幅調整
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = (int) (metrics.widthPixels * 0.94);
        params.width = screenWidth;
        dialog.getWindow().setAttributes(params);
        //ダイアログ背景の透過化
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //　onCreateDialog
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        //ダイアログ生成前にテーマを設定
        getContext().setTheme(common.get_theme_id(color_flg));

        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialogfragment_ctg_list);

        //リストアイテム
        final List<String> items = new ArrayList<String>();

        //リストアイテム
        final ListView listView_lc = (ListView) dialog.findViewById(R.id.listView1);

        //閉じる
        ImageButton list_close_btn_lc = (ImageButton) dialog.findViewById(R.id.list_close_btn);

        //カテゴリ設定
        Button ctg_set_btn_lc = (Button) dialog.findViewById(R.id.ctg_set_btn);

        //カテゴリ管理
        ImageButton ctg_mnt_icon02_lc = (ImageButton) dialog.findViewById(R.id.ctg_mnt_icon02);

        //カテゴリ管理ラベル
        LinearLayout ctg_mnt_text_ll_lc = (LinearLayout) dialog.findViewById(R.id.ctg_mnt_text_ll);

        //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
        //　クラス変数に設定(条件分岐に使用する)　start
        //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
        listView = listView_lc;
        // Storing the views in fields lets set_ctg_set_main read the list's checked rows later,
        // outside this method.
        list_close_btn = list_close_btn_lc;
        // The close button gets the same apply handler as the set button, so closing the dialog
        // also passes the checked categories back.
        ctg_set_btn = ctg_set_btn_lc;
        ctg_mnt_icon02 = ctg_mnt_icon02_lc;
        ctg_mnt_text_ll = ctg_mnt_text_ll_lc;
        //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
        //　クラス変数に設定(条件分岐に使用する)　end
        //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊

        //クローズボタンにリスナーを登録
        set_ctg_set_02_ClickListener(list_close_btn);

        //カテゴリ設定ボタンにリスナーを登録
        set_ctg_set_ClickListener(ctg_set_btn);

        //カテゴリ管理ボタンにリスナーを登録
        set_ctg_mnt_icon_ClickListener(ctg_mnt_icon02);

        //カテゴリ管理ラベルにリスナーを登録
        set_ctg_mnt_text_ll_ClickListener(ctg_mnt_text_ll);

        //ＤＢ処理
        //DB関連の情報格納
        DatabaseHelper_2 = new DatabaseHelper(getContext());

        //カテゴリ選択テーブルから情報を取得
        if (set_ctg_ary == null) {

            if (ctg_mode_flg == 0) {
                //DB（カテゴリ選択テーブル）からカテゴリ情報の取得(選択肢)
                set_ctg_ary = DatabaseHelper_2.sel_file_ctg(file_nm, 0);
            } else if (ctg_mode_flg == 1) {
                set_ctg_ary = DatabaseHelper_2.sel_file_ctg("", tid);
            }
        }

        //DB（カテゴリテーブル）からカテゴリ情報の取得
        String[][] get_ctg_ary = DatabaseHelper_2.readData_ctg_mst(0);

        // リストの生成
        for (int i = 0; i < get_ctg_ary.length; i++) {
            // Column 3 of each master row is the category name; rows with a null or empty name are
            // not listed, and ctg_umu_flg becomes 1 once any name is added.
            ctg_nm = get_ctg_ary[i][3];
            if (ctg_nm != null && !ctg_nm.equals("")) {
                items.add(ctg_nm);
                ctg_umu_flg = 1;
            }
        }


        //列項目の設定
        ArrayAdapter<String> adapter_lv = new ArrayAdapter<String>(getActivity(),
                R.layout.dialogfragment_ctg_list_list, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // 文字色の設定
                if(color_flg==5){
                    // Only colour setting 5 recolours the row text, using the text colour
                    // common.set_color picks for that setting.
                    common.set_color(String.valueOf(color_flg));
                    TextView text = (TextView)view.findViewById(R.id.lv_text);
                    text.setTextColor(ContextCompat.getColor(getContext(), common.color_text));
                }
                return view;
            }
        };

        //listViewに複数選択ができるように設定する
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        listView.setAdapter(adapter_lv);

        //複数選択
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id) {
                // cnt is the total number of rows in the list, used to scan every position for
                // checks.
                int cnt = listView.getCount();

                ListView listView = (ListView) parent;

                //タップされた位置を保持
                DialogFragment_ctg_list.this.position = position;

                //チェックされているかどうか判定
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                // The count is taken after the tap, so it already includes the row just toggled.
                // With a limit of 3, a fourth check gives chk_cnt=4 and that row is unchecked again with
                // a message. Unchecking a row never trips the limit.
                int chk_cnt = 0;
                //選択数をカウント
                for (int i = 0; i < cnt; i++) {
                    if (checked.get(i)) {
                        chk_cnt++;
                    }
                }

                //選択数の制限
                if (chk_cnt > chk_cnt_limit) {
                    //位置とチェック有無を指定して解除
                    listView.setItemChecked(position, false);
                    Toast.makeText(getActivity(), getString(R.string.msg_030), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Pre-checks a row when its master name equals column 3 of any row in set_ctg_ary; a null
        // or empty name on either side never matches.
        for (int i = 0; i < get_ctg_ary.length; i++) {
            ctg_nm = get_ctg_ary[i][3];
            //選択肢のカテゴリとＤＢにあるカテゴリを比較
            //カテゴリがあるので選択済みに！
            for (int j = 0; j < set_ctg_ary.length; j++) {

                String set_ctg_nm = set_ctg_ary[j][3];
                //NULLチェックして
                if (ctg_nm != null && !ctg_nm.equals("")) {
                    if (set_ctg_nm != null && !set_ctg_nm.equals("")) {
                        if (ctg_nm.equals(set_ctg_nm)) {
                            //trueに変更
                            listView.setItemChecked(i, true);
                        }
                    }
                }
            }
        }

        //テーマの変更(値の取得後)パターン２
        //オプション設定テーブルから値を取得
        String[] option_ary = set_option.get_option(getContext());
        // UIテーマの変更
        getContext().setTheme(common.get_theme_id(Integer.parseInt(option_ary[3])));

        // The context theme is set again from option index 3 before returning, so the stored
        // colour, not color_flg, is what the context keeps.
        return dialog;
    }

    //カテゴリ適用
    //カテゴリ設定ボタンにリスナーを登録
    public void set_ctg_set_ClickListener(Button btn) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                set_ctg_set_main();
            }
       });
    }

    //カテゴリ適用
    //クローズボタンにリスナーを登録
    public void set_ctg_set_02_ClickListener(ImageButton btn) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                set_ctg_set_main();
            }
       });
    }

    //選択されたカテゴリを呼び出し元へ設定
    public void set_ctg_set_main() {
        //最大限数
        String[][] sel_ctg_id = new String[DatabaseHelper.ctg_rt_ary_cnt][DatabaseHelper.ctg_mst_tbl_col_nm];

        //選択された項目のidを取得
        //設定項目は左からカテゴリID、ファイルID、ファイルフルパス
        int j = 0;
        // sel_ctg_id is filled from row 0 with one row per checked, non-empty name: column 0 the
        // ID from get_ctgid, column 1 tid, column 2 file_nm. Unused rows stay null; for example,
        // checked positions 1 and 4 fill rows 0 and 1 only.
        int cnt = listView.getCount();

        //チェックされているかどうか判定
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < cnt; i++) {
            // Rows that were never toggled read as false, since SparseBooleanArray.get returns
            // false for missing keys.
            if (checked.get(i)) {
                String keyword = (String) listView.getItemAtPosition(i);
                if (keyword != null) {
                    if (!keyword.equals("")) {
                        int ctgid = DatabaseHelper_2.get_ctgid(keyword);
                        sel_ctg_id[j][0] = String.valueOf(ctgid);
                        sel_ctg_id[j][1] = String.valueOf(tid);
                        sel_ctg_id[j][2] = file_nm;
                        j++;
                    }
                }
            }
        }

        // Callback を取得
        MainActivity mainActivity = (MainActivity) getContext();

        // Only mode 0 hands the result back; in mode 1, or when the file info dialog is null, the
        // selection is dropped and the dialog just closes.
        if (ctg_mode_flg == 0) {
            if (mainActivity.DialogFragment_file_info != null) {
                //カテゴリ情報を設定
                mainActivity.DialogFragment_file_info.set_ctg_rt(sel_ctg_id);
            }
        }

        // Closes the Dialog object directly rather than through the fragment's dismiss().
        dialog.dismiss();

    }

    //カテゴリ管理画面呼び出しのリスナーを登録
    public void set_ctg_nmt_ClickListener(ImageView btn) {
        // Routes taps on an ImageView to the same management screen as the icon and the label.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                set_ctg_nmt();
            }
     });
    }

    //カテゴリ管理ボタンにリスナーを登録
    public void set_ctg_mnt_icon_ClickListener(ImageButton btn) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                set_ctg_nmt();
            }
     });
    }

    //カテゴリ管理ラベルのタップ
    public void set_ctg_mnt_text_ll_ClickListener(LinearLayout btn) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                set_ctg_nmt();
            }
     });
    }

    //カテゴリ管理画面を呼び出して閉じる
    public void set_ctg_nmt() {
        // Callback を取得
        MainActivity mainActivity = (MainActivity) getContext();
        // MainActivity opens the category management screen first, then this dialog is dismissed;
        // the context must be a MainActivity or the cast throws.
        mainActivity.call_Fragment_ctg_mnt();

        dismiss();
    }
}
