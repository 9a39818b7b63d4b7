/*
 * Builds the note list once per view creation: onCreateView takes MainActivity from the context,
 * reads the views, sets the ad flag, fills set_List through get_file_list and hands it to
 * file_ListAdapter. Every tap and button only delegates to MainActivity, which does the opening,
 * creating, closing and menu work. get_file_list walks the save folder newest first through common
 * and drops notes whose note_info status is negative. The ad panel starts hidden and changes only
 * through list_ad_disp_chg. onDestroyView clears that panel so later calls do nothing.
 * dialog_mode_flg is read inside onCreateView, so it must be set before the view is created.
 */
package net.dalberen.note_01.note_01;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The home screen (display mode 0): the notes of the save folder that are not in the trash,
 * newest first. A tap opens the note, the row's info icon shows its details, the header holds the
 * new-note and settings-menu controls. In dialog mode (dialog_mode_flg 1) it lies over the note
 * screen and has a close button instead.
 */
public class Fragment_note_file_list extends Fragment {

    //表示区分 (0:通常のリスト画面 1:ダイアログ表示)
    int dialog_mode_flg = 0;

    //終了処理中フラグ
    int destroy_flg = 0;

    //広告表示フラグ
    int ad_disp_flg = 0;

    //画面部品
    View rootView;
    /**
     * The view fields are filled in onCreateView and stay null until then.
     */
    ListView listView;
    TextView list_empty_text;
    ImageButton new_file_btn;
    ImageButton list_close_btn;
    LinearLayout list_menu_ll;
    LinearLayout dialog_ad_ll_02;

    /**
     * Replaced as a whole on each onCreateView; the adapter shows its items in this list's order.
     */
    List<file_ListItem> set_List = new ArrayList<>();

    //各クラス生成
    MainActivity MainActivity;
    DatabaseHelper DatabaseHelper;
    common common = new common();

    /**
     * The steps run in a fixed order: MainActivity and DatabaseHelper first, because the ad check
     * and get_file_list need them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_note_file_list, container, false);

        //----------------------------------
        //メイン画面の取得
        //----------------------------------
        MainActivity = (MainActivity) getContext();
        // A new helper is made each time the view is created; get_file_list uses it for every
        // file.
        DatabaseHelper = new DatabaseHelper(getContext());

        //通常表示の場合は画面表示モードを0(file_list表示)に
        if (dialog_mode_flg == 0) {
            // In dialog mode the display mode is left alone, so the note screen under the overlay
            // keeps its own mode.
            MainActivity.set_disp_mode(0);
        }

        //----------------------------------
        //画面部品
        //----------------------------------
        listView = (ListView) rootView.findViewById(R.id.listView1);
        list_empty_text = (TextView) rootView.findViewById(R.id.list_empty_text);
        new_file_btn = (ImageButton) rootView.findViewById(R.id.new_file_btn);
        list_close_btn = (ImageButton) rootView.findViewById(R.id.list_close_btn);
        list_menu_ll = (LinearLayout) rootView.findViewById(R.id.list_menu_ll);
        dialog_ad_ll_02 = (LinearLayout) rootView.findViewById(R.id.dialog_ad_ll_02);

        // When the adapter has no items, the ListView hides itself and shows list_empty_text.
        listView.setEmptyView(list_empty_text);

        //ダイアログ表示の場合のみ閉じるボタンを表示
        if (dialog_mode_flg == 1) {
            list_close_btn.setVisibility(View.VISIBLE);
        } else {
            list_close_btn.setVisibility(View.GONE);
        }

        //広告欄 (広告の表示はアクセス回数30回から)
        if (MainActivity.access_cnt >= 30 && MainActivity.list_ad_close_flg == 0) {
            ad_disp_flg = 1;
        }
        // The panel is hidden here whatever the flag says; only list_ad_disp_chg(1, 0) can make it
        // visible.
        dialog_ad_ll_02.setVisibility(View.GONE);

        //----------------------------------
        //リストの生成
        //----------------------------------
        set_List = get_file_list();

        // The adapter shows set_List in the order get_file_list made it, newest file first.
        file_ListAdapter adpter = new file_ListAdapter(
                getContext(),
                R.layout.fragment_note_file_list_item_01,
                ListView.CHOICE_MODE_NONE,
                1,
                1,
                set_List);
        listView.setAdapter(adpter);

        //イベント設定
        set_list_ClickListener(listView);
        set_new_file_btn_ClickListener(new_file_btn);
        set_list_close_btn_ClickListener(list_close_btn);
        set_list_menu_ClickListener(list_menu_ll);

        return rootView;
    }

    /**
     * Later calls to list_ad_disp_chg may still reach this instance after its view is gone; the
     * null field makes them return early.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //画面を離れた後は広告欄を触らない
        dialog_ad_ll_02 = null;
    }

    //----------------------------------
    //保存フォルダのノート一覧を取得 (更新日時の新しい順)
    //----------------------------------
    public List<file_ListItem> get_file_list() {

        List<file_ListItem> file_list = new ArrayList<>();

        // The path follows option 0, so the list shows either the internal or the external save
        // folder.
        String sdPath = common.get_seve_dir(getContext());
        //フォルダ(backup, garbage)は対象外
        File[] files = common.get_file_ary_new(sdPath);

        // The loop keeps the order of the sorted array, so the kept items stay newest first.
        for (int i = 0; i < files.length; i++) {
            String title = files[i].getName();

            //note_infoから情報を取得
            int niid = DatabaseHelper.get_niid(title, 0);
            // Index 0 tells whether a note_info row exists, 4 holds the status, and 7 and 8 go to
            // the list item.
            String[] note_info_ary = DatabaseHelper.sel_note_info_data(niid, title);

            //ゴミ箱に移動済み(status -1)のノートは対象外
            if (note_info_ary[0] != null && note_info_ary[4] != null && !note_info_ary[4].equals("")
                    && Integer.parseInt(note_info_ary[4]) < 0) {
                continue;
            }

            // This is null when the file cannot be read; the value goes to the item as it is.
            String file_data_string = common.get_file_data_string(title, sdPath);

            //日付はファイルの更新日時
            String file_date = common.get_file_date(getContext(), title, sdPath);

            // The size in bytes is taken from the File entry and stored as a Float.
            file_ListItem item = new file_ListItem(Integer.valueOf(niid), file_date, title, file_data_string,
                    Float.valueOf(files[i].length()), note_info_ary[7], note_info_ary[8]);
            file_list.add(item);
        }

        return file_list;
    }

    //----------------------------------
    //リストのタップでノートを開く
    //----------------------------------
    public void set_list_ClickListener(final ListView lv) {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The item comes from the adapter, so its position matches what was tapped.
                file_ListItem itemvalue = (file_ListItem) lv.getItemAtPosition(position);

                //ファイルオープン時のチェック処理
                MainActivity.open_file("", itemvalue.get_niid(), itemvalue.getTitle(), 0, getContext());

                //ダイアログ表示の場合はリストを閉じる
                if (dialog_mode_flg == 1) {
                    // In dialog mode the overlay closes after the note is handed to open_file.
                    MainActivity.call_menu01_02_close();
                }
            }
        });
    }

    //新規ノート作成
    public void set_new_file_btn_ClickListener(ImageButton ib) {
        ib.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Creating the note is done by MainActivity; this button only asks for it.
                MainActivity.call_file_info(0, "");
            }
        });
    }

    //閉じる (ダイアログ表示の場合)
    public void set_list_close_btn_ClickListener(ImageButton ib) {
        ib.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button is shown only in dialog mode, so only the overlay reaches this
                // listener.
                MainActivity.call_file_list_close();
            }
        });
    }

    //設定メニューの呼出し
    public void set_list_menu_ClickListener(final LinearLayout ll) {
        ll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The layout is passed as the anchor for the settings menu.
                MainActivity.set_opt_menu(ll);
            }
        });
    }

    //----------------------------------
    //バナー広告欄の表示・非表示切替え
    //ad_no 1:リスト画面の広告欄　disp_flg -1:非表示 0:表示
    //----------------------------------
    public void list_ad_disp_chg(int ad_no, int disp_flg) {

        //画面を離れたインスタンスでは何もしない
        if (ad_no != 1 || dialog_ad_ll_02 == null) {
            // Returns early for any other ad_no, and also before onCreateView or after
            // onDestroyView, because the panel is null then.
            return;
        }

        // -1 hides the panel whatever ad_disp_flg holds. 0 shows it only when ad_disp_flg is 1.
        // Other values change nothing.
        if (disp_flg == -1) {
            dialog_ad_ll_02.setVisibility(View.GONE);
        } else if (disp_flg == 0 && ad_disp_flg == 1) {
            dialog_ad_ll_02.setVisibility(View.VISIBLE);
        }
    }
}
