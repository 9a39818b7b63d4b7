package net.dalberen.note_01.note_01;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.math.BigInteger;
import java.util.Locale;

public class Fragment_note extends Fragment {

    /**
     * Set to 1 at the end of onCreateView; tab_chg saves all tabs through MainActivity only while
     * this is 1, so the tab switches made during startup do not trigger saves.
     */
    int fragment_note_open_lfg = 0;
    /**
     * Set to 1 by set_tab_open when a new tab slot was revealed; only then does it load the file
     * and insert the row.
     */
    int tab_open_flg = 0;
    /**
     * Number of occupied rows in tab_ary, between 0 and tab_open_limit; slot views 1 to this count
     * are visible, and the value is copied to MainActivity.tab_open_cnt whenever tabs change.
     */
    int tab_open_cnt = 0;
    /**
     * In-memory copy of the selected tab index; most methods read the stored copy from common_item
     * instead, and tab_chg keeps both in step.
     */
    int set_tab_no = 0;
    /**
     * Tab last shown by tab_chg, or the tab remembered when switching to menu mode; set_close_frg
     * saves this row instead of the stored one in menu mode, but only when it is non-zero.
     */
    int set_tab_no_pre = 0;
    /**
     * Sizes tab_ary and matches the ten tab views and the ten branches in set_tab_open, tab_chg
     * and set_tab_close, so raising it needs more views and branches too.
     */
    int tab_open_limit = 10;
    /**
     * Four columns per tab row: 0 display name, 1 file name used for every lookup, 2 current text,
     * 3 a flag written as "0" on open.
     */
    int tab_clm_limit = 4;
    /**
     * Rows in the undo log; when it is full the oldest row is dropped by ex_undo_edittext_ary
     * before a new one is written.
     */
    int undo_limit = 10;
    /**
     * Only the value 0 turns on the composing-text check in the TextWatcher; onCreateView sets 1
     * and switches to 0 when the system language is "ja".
     */
    int lang = 0;   //　0:日本語　1:英語　2:その他
    /**
     * Note id looked up by tab_chg for the selected tab's file, 0 when the tab has no file name;
     * upd_file_stamp and call_file_info pass it on, and 0 makes the stamp update do nothing.
     */
    int set_niid = 0;
    int st_flg = 0;
    int save_tm_limit = 10;   //自動保存回数
    /**
     * Counted changes since the last autosave; the TextWatcher resets it to 0 each time it reaches
     * save_tm_limit.
     */
    int save_tm_cnt = 0;
    int color_edittext_bg = 0;
    /**
     * Copied from the user_action_flg of set_tag; 1 makes set_tag_ClickListener animate the tag
     * rows in, 0 shows them without animation.
     */
    int tag_anima_umu_flg = 0;
    /**
     * Copied from MainActivity before the first tab is opened; while it or out_file_flg is
     * non-zero, set_tab_open and set_note_edittext take the text from MainActivity.ex_text instead
     * of the file, and both are cleared at the end of onCreateView.
     */
    int call_app_flg = 0;
    int out_file_flg = 0;
    /**
     * Index into the match positions for the next search click; tapping the search field sets it
     * back to 0 so the next search starts at the first match.
     */
    int get_srh_pos_ary_cnt = 0;
    int set_focus_pos = 0;
    int text_click_flg = 0;
    /**
     * onPause sets this to 1 so the following onStop does not save a second time; onStop clears it
     * for the next pause/stop cycle.
     */
    int close_save_flg = 0;

    //アンドゥ関連
    int undo_status_flg = 0;
    /**
     * undo_use_flg and redo_use_flg mark that the last log action was an undo or a redo, so the
     * next typed change first cuts the log back to undo_edittext_ary_pos and drops the rows that
     * could have been redone.
     */
    int undo_use_flg = 0;
    int redo_use_flg = 0;
    /**
     * While this or undo_status_flg is non-zero the TextWatcher does not log the change; undo,
     * redo, set_note_edittext and the text size handler set undo_status_flg around their own
     * setText calls.
     */
    int undo_chg_flg = 0;
    int ando_start = 0;
    /**
     * Redo runs only while this is 0; each newly logged change and each undo set it back to 0.
     */
    int redo_limit_flg = 0;
    /**
     * Number of filled log rows and the row the next change is written to; stays between 0 and
     * undo_limit.
     */
    int undo_edittext_ary_cnt = 0;
    /**
     * Position in the log: undo steps it back by one and reverts that row, redo reapplies the row
     * at it and steps forward, so rows from here up to undo_edittext_ary_cnt are the ones that can
     * be redone.
     */
    int undo_edittext_ary_pos = 0;
    int back_sp_char_len = 0;
    /**
     * Four columns per log row, of which the TextWatcher fills the first three: the changed text,
     * an offset and a signed count.
     */
    int undo_edittext_ary_col_nm = 4;
    /**
     * Starts at -1 so that the first call of disp_undo_btn, with 0 or any other value, differs
     * from it and changes the icons.
     */
    int disp_undo_btn_flg = -1;
    int undo_text_len_be = 0;
    int undo_text_len_af = 0;
    String undo_text_af = "";
    /**
     * Editor text as of the last logged change; the next change is diffed against it, so every
     * place that sets the editor text itself must update it as well, or the next diff would
     * include that programmatic change.
     */
    String undo_text_pre = "";

    //画面部品
    EditText editText;
    TextView len, line, gyo_text, srh_text, rep_saki_text, rep_moto_text;
    TextView file_nm_text_view, tag01, tag02, tag03, tag04, tag05, tag06, tag07, tag08, tag09, tag10, tag_etc, tag_title, tab01_text, tab02_text, tab03_text, tab04_text, tab05_text, tab06_text, tab07_text, tab08_text, tab09_text, tab10_text;
    Button gyo_btn, gyo_btn_01, gyo_btn_02, gyo_btn_03, srh_btn, rep_btn;
    ImageButton open_btn, close_btn, close_frg_btn, close_frg_btn_02, rem_form_icon, srh_form_icon, wd_cnt_form_icon, gyo_form_icon;
    ImageView edittext_undo_icon, edittext_redo_icon, file_info_icon, undo_btn;
    TableRow len_table, srh_table, rep_table, gyo_table, tag_table01, tag_table02;
    LinearLayout function_ll, note_title_ll, tab01_ll, tab02_ll, tab03_ll, tab04_ll, tab05_ll, tab06_ll, tab07_ll, tab08_ll, tab09_ll, tab10_ll, tab_under_line, note_title_line_ll;
    LinearLayout menu_tbl;
    Animation view_in_animation, view_out_animation, tab_in_animation;
    HorizontalScrollView file_nm_text_sv;
    TableLayout tab_tbl;
    /**
     * Content of the undo/redo popup, inflated again each time show_undo_tool_popup runs.
     */
    View rootView, layout_note_undo_tool_manu;
    PopupWindow changeStatusPopUp;
    /**
     * Cached context; set_close_frg and set_gyo_close_btn fill it from getContext() when it is
     * null.
     */
    Context context;

    /**
     * Per tag button, the index of the next stored offset to jump to; a click that finds an empty
     * slot wraps the index back to 0.
     */
    int[] tag_pos_cnt_ary = new int[1000];
    /**
     * option_ary is the option snapshot read in onCreateView and refreshed by set_disp_tab_mode;
     * tab_info_ary receives the remembered tab names from common_util when tab mode restores tabs.
     */
    String[] option_ary, tab_info_ary = new String[tab_open_limit];
    String open_file_nm = "";
    /**
     * Shared with MainActivity.tab_ary by reference; rows past tab_open_cnt are empty, and code
     * finds tabs by comparing column 1 with a file name.
     */
    String[][] tab_ary = new String[tab_open_limit][tab_clm_limit];
    /**
     * Rows of changed text, offset and signed count; a row with null in column 0 counts as empty
     * for undo and redo.
     */
    String[][] undo_edittext_ary = new String[undo_limit][undo_edittext_ary_col_nm];
    /**
     * Filled by ex_text: ex_keyword_ary holds each distinct tag line and its first three
     * characters or fewer, ex_keyword_pos_ary holds up to 200 start offsets per tag.
     */
    String[][] ex_keyword_ary, ex_keyword_pos_ary;

    //画面上部タブ画面語句
    TableLayout table05;
    /**
     * Label view of the selected tab, set by tab_chg; set_note_tab_color tints this view, and does
     * nothing while it is null.
     */
    TextView set_tab = null;

    //各クラス生成
    MainActivity MainActivity;
    DatabaseHelper DatabaseHelper;
    common common_util = new common();
    common_item common_item = new common_item();
    set_option set_option = new set_option();
    common_hist common_hist = new common_hist();

    /**
     * Builds the editor: finds the views, applies the saved options, wires every listener,
     * restores tabs in tab mode or starts with an empty tab array in menu mode, sets size and
     * color, installs the undo-logging TextWatcher and finally opens the file.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Cleared first; set_note_edittext later sets it to the loaded text, so loading the file
        // is not logged as an edit.
        undo_text_pre = "";

        // When restored from saved state, the fragment commits its own removal; the view is still
        // built and returned below.
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }

        rootView = inflater.inflate(R.layout.fragment_note, container, false);

        context = getContext();
        this.MainActivity = (MainActivity) getContext();
        option_ary = set_option.get_option(getContext());
        // Defaults to 1 and becomes 0 only when the system locale language is exactly "ja"; the
        // system Resources are read, not the app's configuration.
        lang = 1;
        MainActivity.list_ad_close_flg = 0;

        //メニュー部に言語設定
        Locale locale = Resources.getSystem().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language != null && !language.equals("")) {
            if (language.equals("ja")) {
                lang = 0;
            }
        }

        this.st_flg = MainActivity.st_flg;
        MainActivity.set_disp_mode(1);

        //DatabaseHelperの生成
        DatabaseHelper = new DatabaseHelper(getContext());

        //タブ画面の状況
        set_tab_no = Integer.parseInt(common_item.get_tab_no(getContext()));

        //画面部品
        note_title_ll = (LinearLayout) rootView.findViewById(R.id.note_title_ll);
        note_title_line_ll = (LinearLayout) rootView.findViewById(R.id.note_title_line_ll);
        editText = (EditText) rootView.findViewById(R.id.editText);
        file_nm_text_sv = (HorizontalScrollView) rootView.findViewById(R.id.file_nm_text_sv);
        file_nm_text_view = (TextView) rootView.findViewById(R.id.file_nm_text_view);
        tag01 = (TextView) rootView.findViewById(R.id.tag01);
        tag02 = (TextView) rootView.findViewById(R.id.tag02);
        tag03 = (TextView) rootView.findViewById(R.id.tag03);
        tag04 = (TextView) rootView.findViewById(R.id.tag04);
        tag05 = (TextView) rootView.findViewById(R.id.tag05);
        tag06 = (TextView) rootView.findViewById(R.id.tag06);
        tag07 = (TextView) rootView.findViewById(R.id.tag07);
        tag08 = (TextView) rootView.findViewById(R.id.tag08);
        tag09 = (TextView) rootView.findViewById(R.id.tag09);
        tag10 = (TextView) rootView.findViewById(R.id.tag10);
        tag_etc = (TextView) rootView.findViewById(R.id.tag_etc);
        srh_text = (TextView) rootView.findViewById(R.id.srh_text);
        srh_btn = (Button) rootView.findViewById(R.id.srh_btn);
        rep_saki_text = (TextView) rootView.findViewById(R.id.rep_saki_text);
        rep_moto_text = (TextView) rootView.findViewById(R.id.rep_moto_text);
        rep_btn = (Button) rootView.findViewById(R.id.rep_btn);
        gyo_text = (TextView) rootView.findViewById(R.id.gyo_text);
        gyo_btn_01 = (Button) rootView.findViewById(R.id.gyo_btn_01);
        gyo_btn_02 = (Button) rootView.findViewById(R.id.gyo_btn_02);
        gyo_btn_03 = (Button) rootView.findViewById(R.id.gyo_btn_03);
        gyo_btn = (Button) rootView.findViewById(R.id.gyo_btn);
        srh_text = (TextView) rootView.findViewById(R.id.srh_text);
        len = (TextView) rootView.findViewById(R.id.len);
        line = (TextView) rootView.findViewById(R.id.line);
        open_btn = (ImageButton) rootView.findViewById(R.id.open_btn);
        close_btn = (ImageButton) rootView.findViewById(R.id.close_btn);
        close_frg_btn = (ImageButton) rootView.findViewById(R.id.close_frg_btn);
        close_frg_btn_02 = (ImageButton) rootView.findViewById(R.id.close_frg_btn_02);
        srh_form_icon = (ImageButton) rootView.findViewById(R.id.srh_form_icon);
        rem_form_icon = (ImageButton) rootView.findViewById(R.id.rem_form_icon);
        wd_cnt_form_icon = (ImageButton) rootView.findViewById(R.id.wd_cnt_form_icon);
        gyo_form_icon = (ImageButton) rootView.findViewById(R.id.gyo_form_icon);
        edittext_undo_icon = (ImageView) rootView.findViewById(R.id.edittext_undo_icon);
        edittext_redo_icon = (ImageView) rootView.findViewById(R.id.edittext_redo_icon);
        file_info_icon = (ImageView) rootView.findViewById(R.id.file_info_icon);
        tag_title = (TextView) rootView.findViewById(R.id.tag_title);
        len_table = (TableRow) rootView.findViewById(R.id.len_table);
        srh_table = (TableRow) rootView.findViewById(R.id.srh_table);
        rep_table = (TableRow) rootView.findViewById(R.id.rep_table);
        gyo_table = (TableRow) rootView.findViewById(R.id.gyo_table);
        tag_table01 = (TableRow) rootView.findViewById(R.id.tag_table01);
        tag_table02 = (TableRow) rootView.findViewById(R.id.tag_table02);
        function_ll = (LinearLayout) rootView.findViewById(R.id.function_ll);
        table05 = (TableLayout) rootView.findViewById(R.id.table05);
        menu_tbl = (LinearLayout) rootView.findViewById(R.id.menu_tbl);
        tab_tbl = (TableLayout) rootView.findViewById(R.id.tab_tbl);
        tab01_text = (TextView) rootView.findViewById(R.id.tab01);
        tab02_text = (TextView) rootView.findViewById(R.id.tab02);
        tab03_text = (TextView) rootView.findViewById(R.id.tab03);
        tab04_text = (TextView) rootView.findViewById(R.id.tab04);
        tab05_text = (TextView) rootView.findViewById(R.id.tab05);
        tab06_text = (TextView) rootView.findViewById(R.id.tab06);
        tab07_text = (TextView) rootView.findViewById(R.id.tab07);
        tab08_text = (TextView) rootView.findViewById(R.id.tab08);
        tab09_text = (TextView) rootView.findViewById(R.id.tab09);
        tab10_text = (TextView) rootView.findViewById(R.id.tab10);
        tab01_ll = (LinearLayout) rootView.findViewById(R.id.tab01_ll);
        tab02_ll = (LinearLayout) rootView.findViewById(R.id.tab02_ll);
        tab03_ll = (LinearLayout) rootView.findViewById(R.id.tab03_ll);
        tab04_ll = (LinearLayout) rootView.findViewById(R.id.tab04_ll);
        tab05_ll = (LinearLayout) rootView.findViewById(R.id.tab05_ll);
        tab06_ll = (LinearLayout) rootView.findViewById(R.id.tab06_ll);
        tab07_ll = (LinearLayout) rootView.findViewById(R.id.tab07_ll);
        tab08_ll = (LinearLayout) rootView.findViewById(R.id.tab08_ll);
        tab09_ll = (LinearLayout) rootView.findViewById(R.id.tab09_ll);
        tab10_ll = (LinearLayout) rootView.findViewById(R.id.tab10_ll);
        tab_under_line = (LinearLayout) rootView.findViewById(R.id.tab_under_line);

        //アニメーションの呼び出し
        view_in_animation = AnimationUtils.loadAnimation(getContext(), R.anim.view_in_animation);
        view_out_animation = AnimationUtils.loadAnimation(getContext(), R.anim.view_out_animation);
        tab_in_animation = AnimationUtils.loadAnimation(getContext(), R.anim.tab_in_animation);

        //タグ部分を消す
        tag01.setVisibility(View.GONE);
        tag02.setVisibility(View.GONE);
        tag03.setVisibility(View.GONE);
        tag04.setVisibility(View.GONE);
        tag05.setVisibility(View.GONE);
        tag06.setVisibility(View.GONE);
        tag07.setVisibility(View.GONE);
        tag08.setVisibility(View.GONE);
        tag09.setVisibility(View.GONE);
        tag10.setVisibility(View.GONE);
        tag_etc.setVisibility(View.GONE);

        //設定取得
        String[] get_option_ary;
        // A fresh option read drives the initial panel layout: index 5 count, 6 search, 7 replace,
        // 8 jump-to-line and 12 tags, each "0" for hidden; the menu listeners and the call_menu02
        // and close methods toggle the same indexes.
        get_option_ary = set_option.get_option(getActivity());

        if (get_option_ary[5].equals("0")) {
            len_table.setVisibility(View.GONE);
        }
        if (get_option_ary[6].equals("0")) {
            srh_table.setVisibility(View.GONE);
        }
        if (get_option_ary[7].equals("0")) {
            rep_table.setVisibility(View.GONE);
        }
        if (get_option_ary[8].equals("0")) {
            gyo_table.setVisibility(View.GONE);
        }
        if (get_option_ary[12].equals("0")) {
            tag_table01.setVisibility(View.GONE);
            tag_table02.setVisibility(View.GONE);
        }

        //設定されたタブ表示モードに
        if (get_option_ary[26].equals("0")) {
            // Option 26 equal to "0" is menu mode, with the tab strip hidden and the menu bar and
            // title shown; any other value gives the reverse in the else branch.
            tab_tbl.setVisibility(View.GONE);
            menu_tbl.setVisibility(View.VISIBLE);
            note_title_ll.setVisibility(View.VISIBLE);
            note_title_line_ll.setVisibility(View.VISIBLE);
        } else {
            tab_tbl.setVisibility(View.VISIBLE);
            menu_tbl.setVisibility(View.GONE);
            note_title_ll.setVisibility(View.GONE);
            note_title_line_ll.setVisibility(View.GONE);
        }

        //イベント設定
        set_srh_text_ClickListener(srh_text);
        // Search, replace, panel toggles, jump-to-line, file info, undo/redo, new, close and the
        // tab close button are wired here; both close buttons share one handler that returns to
        // the file list.
        set_srh_btn_ClickListener(srh_btn);
        set_rep_btn_ClickListener(rep_btn);
        set_menu02_01_ClickListener(srh_form_icon);
        set_menu02_02_ClickListener(rem_form_icon);
        set_menu02_00_ClickListener(wd_cnt_form_icon);
        set_menu02_03_ClickListener(gyo_form_icon);
        set_menu02_04_text_ClickListener(tag_title);
        set_gyo_btn_01_ClickListener(gyo_btn_01);
        set_gyo_btn_02_ClickListener(gyo_btn_02);
        set_gyo_btn_03_ClickListener(gyo_btn_03);
        set_gyo_btn_ClickListener(gyo_btn);
        set_file_nm_text_view_ClickListener(file_nm_text_view);
        set_edittext_undo_ClickListener(edittext_undo_icon);
        set_edittext_redo_ClickListener(edittext_redo_icon);
        set_file_info_icon_ClickListener(file_info_icon);
        set_open_btn_ClickListener(open_btn);
        set_close_frg_btn_ClickListener(close_frg_btn);
        set_close_frg_btn_ClickListener(close_frg_btn_02);
        set_tab_close_ClickListener(close_btn);
        set_srh_text_ClickListener(srh_text);
        set_srh_btn_ClickListener(srh_btn);

        // Each tab label is bound to a fixed row index 0 to 9 of tab_ary, matching the slot order
        // set_tab_open reveals.
        set_tab_ClickListener(tab01_text, 0);
        set_tab_ClickListener(tab02_text, 1);
        set_tab_ClickListener(tab03_text, 2);
        set_tab_ClickListener(tab04_text, 3);
        set_tab_ClickListener(tab05_text, 4);
        set_tab_ClickListener(tab06_text, 5);
        set_tab_ClickListener(tab07_text, 6);
        set_tab_ClickListener(tab08_text, 7);
        set_tab_ClickListener(tab09_text, 8);
        set_tab_ClickListener(tab10_text, 9);

        //タブ関連
        tab02_text.setVisibility(View.GONE);
        // Only the first slot is visible at first; set_tab_open reveals slot N when tab_open_cnt
        // reaches N and set_tab_close hides the highest one again.
        tab03_text.setVisibility(View.GONE);
        tab04_text.setVisibility(View.GONE);
        tab05_text.setVisibility(View.GONE);
        tab06_text.setVisibility(View.GONE);
        tab07_text.setVisibility(View.GONE);
        tab08_text.setVisibility(View.GONE);
        tab09_text.setVisibility(View.GONE);
        tab10_text.setVisibility(View.GONE);

        tab02_ll.setVisibility(View.GONE);
        tab03_ll.setVisibility(View.GONE);
        tab04_ll.setVisibility(View.GONE);
        tab05_ll.setVisibility(View.GONE);
        tab06_ll.setVisibility(View.GONE);
        tab07_ll.setVisibility(View.GONE);
        tab08_ll.setVisibility(View.GONE);
        tab09_ll.setVisibility(View.GONE);
        tab10_ll.setVisibility(View.GONE);

        //エディットテキストのレイアウトリスナー
        final ViewTreeObserver vto = editText.getViewTreeObserver();
        // Removes itself on the first layout pass and does nothing else, so it runs once; older
        // API levels use the older method name for the removal.
        vto.addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        editText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        editText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });

        //スクロールリスナー設定
        file_nm_text_sv.setOnTouchListener(new View.OnTouchListener() {
            private int oldX;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        oldX = view.getScrollX();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (oldX == view.getScrollX()) {
                            // スクロールされていなくて、クリックされた時
                            call_file_info();
                        }
                        break;
                }
                return false;
            }
        });

        // Set to 1 when at least one remembered tab was reopened, which then triggers
        // MainActivity.call_aute_file_open.
        int tab_cnt = 0;

        // Tab mode restores the tab array kept by MainActivity and reopens each remembered tab
        // whose file still exists in the save directory.
        if (option_ary[26] != null && option_ary[26].equals("1")) {
            //作成済みのタブ情報配列を取得
            tab_ary = MainActivity.tab_ary;
            //前回テキストを取得
            String str_tmp = option_ary[14];
            //他のタブを開く
            tab_info_ary = common_util.get_tab_info(getContext());

            // Names that are null, empty or no longer present as files are skipped, so a deleted
            // file does not come back as a tab.
            for (int chk_cnt = 0; chk_cnt < tab_info_ary.length; chk_cnt++) {
                String tab_nm = tab_info_ary[chk_cnt];
                if (tab_nm != null && !tab_nm.equals("")) {
                    if (!open_file_nm.equals(tab_nm)) {
                        //ファイルの存在確認
                        String file_url = common_util.get_seve_dir(getContext());
                        file_url = file_url + "/" + tab_nm;
                        File file_info_tmp = new File(file_url);
                        if (file_info_tmp.exists()) {
                            //開いているタブ以外なら開く
                            if (!open_file_nm.equals(tab_nm)) {
                                set_tab_open(tab_nm);
                                tab_cnt = 1;
                            }
                        }
                    }
                }
            }

            if (tab_cnt == 1) {
                MainActivity.call_aute_file_open();
            }

        } else {

            // Menu mode starts with an empty tab array and selection 0, handed to MainActivity so
            // both sides share the same array.
            tab_ary = new String[tab_open_limit][tab_clm_limit];
            tab_open_cnt = 0;
            set_tab_no = 0;
            MainActivity.tab_ary = tab_ary;
            MainActivity.tab_open_cnt = tab_open_cnt;

            //1つ目を選択
            common_item.set_tab_no(getContext(), String.valueOf(0));
        }

        // Option 4 is a size step turned into a dip size by MainActivity.get_edittext_size; an
        // empty or missing value uses step 0.
        if (get_option_ary[4] != null && !get_option_ary[4].equals("")) {
            //エディットテキストの文字サイズ設定
            int edittext_size = 0;
            edittext_size = (int) MainActivity.get_edittext_size(Integer.parseInt(get_option_ary[4]));
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, edittext_size);
        } else {
            //既定値
            int edittext_size = 0;
            edittext_size = (int) MainActivity.get_edittext_size(0);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, edittext_size);
        }

        //編集エリアの色を設定
        chg_font_color(getContext());

        //アンドゥー関連
        undo_edittext_ary = new String[undo_limit][undo_edittext_ary_col_nm];
        // The undo and redo icons start hidden; disp_undo_btn shows or hides them with animation.
        edittext_undo_icon.setVisibility(View.GONE);
        edittext_redo_icon.setVisibility(View.GONE);

        // Moves focus to the title bar so the editor does not start out focused.
        note_title_ll.requestFocus();

        // Logs edits for undo, autosaves, and refreshes the character count and the tags after
        // each change the user makes; the three callbacks share bs_key_flg and kouho_flg, which
        // afterTextChanged clears at the end.
        editText.addTextChangedListener(new TextWatcher() {

            int bs_key_flg = 0;  //0:No処理 1:一文字削除操作(BSキー押下)
            // Set when a change inserts two or more characters without replacing any, such as a
            // paste or a chosen conversion; it forces the change to be logged even while composing
            // text is present.
            int kouho_flg = 0;

            // 変化する前
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                //漢字変換候補キーワードの確認
                if (count == 0 && after >= 2) {
                    kouho_flg = 1;
                }
            }

            // EditTextの文字列が変化する
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //一文字削除操作(BSキー押下)
                if (before - count == 1) {
                    // A net loss of exactly one character, for example before 1 and count 0 from a
                    // single backspace, sets the backspace flag.
                    bs_key_flg = 1;
                }
            }

            // 変化した後
            @Override
            public void afterTextChanged(Editable s) {

                // Becomes 1 when the text still holds unconfirmed composing input; such changes
                // are skipped unless the backspace or insertion flag is set.
                int rtn_begin = 0;

                if (lang == 0) {

                    //変換中の部分を処理しない。
                    boolean notYetConfirm = false;
                    // Any UnderlineSpan, or any span whose flags include SPAN_COMPOSING, marks the
                    // text as still being composed.
                    Object[] spans = s.getSpans(0, s.length(), Object.class);
                    if (spans != null) {
                        for (Object span : spans) {
                            if (span instanceof UnderlineSpan) {
                                notYetConfirm = true;
                            }
                        }
                        if (notYetConfirm != true) {
                            for (Object span : spans) {
                                //入力中(Composing)のスパンを確認
                                if ((s.getSpanFlags(span) & Spanned.SPAN_COMPOSING) == Spanned.SPAN_COMPOSING) {
                                    notYetConfirm = true;
                                }
                            }
                        }
                    }
                    // A backspace inside composing text does not force logging, because it only
                    // edits the pending input.
                    if (bs_key_flg == 1 && notYetConfirm == true) {
                        bs_key_flg = 0;
                    }

                    rtn_begin = notYetConfirm ? 1 : 0;
                }

                // Logging, autosave, counts and tags all run only for confirmed changes,
                // single-character deletions and multi-character insertions.
                if (rtn_begin == 0 || bs_key_flg == 1 || kouho_flg == 1) {

                    // Changes made by the code itself are skipped here, so undo, redo and file
                    // loading do not log themselves.
                    if (undo_status_flg == 0 && undo_chg_flg == 0) {

                        undo_text_af = s.toString();

                        if (undo_text_af != null && undo_text_pre != null) {

                            undo_text_len_af = undo_text_af.length();

                            // The three results go to columns 0, 1 and 2 of the log row; the undo
                            // and redo listeners read column 1 as an offset and column 2 as a
                            // signed count, negative when text was removed.
                            String[] str_diff = common_util.string_diff(undo_text_af, undo_text_pre);
                            String diff_af = str_diff[0];
                            String diff_pre = str_diff[1];
                            String str_msg = str_diff[2];

                            // An empty first result logs nothing, but the autosave counter below
                            // still advances.
                            if (diff_af != null && !diff_af.equals("")) {

                                //アンドゥ実行後の文字入力なら下位行を削除
                                if (undo_use_flg == 1) {
                                    // Typing after an undo drops the rows that could have been
                                    // redone: the write index moves back to the undo position and
                                    // the rows past it are cleared before the new row goes in.
                                    undo_edittext_ary_cnt = undo_edittext_ary_pos;
                                    undo_edittext_ary = reset_undo_edittext_ary(undo_edittext_ary);
                                    undo_use_flg = 0;
                                }

                                //リドゥ実行後の文字入力なら下位行を削除
                                if (redo_use_flg == 1) {
                                    undo_edittext_ary_cnt = undo_edittext_ary_pos;
                                    undo_edittext_ary = reset_undo_edittext_ary(undo_edittext_ary);
                                    redo_use_flg = 0;
                                }

                                //上限に達したら古い履歴を詰める
                                if (undo_edittext_ary_cnt >= undo_limit) {
                                    undo_edittext_ary = ex_undo_edittext_ary(undo_edittext_ary);
                                    undo_edittext_ary_cnt = undo_limit - 1;
                                }

                                //入力ログを残す
                                undo_edittext_ary[undo_edittext_ary_cnt][0] = diff_af;
                                undo_edittext_ary[undo_edittext_ary_cnt][1] = diff_pre;
                                undo_edittext_ary[undo_edittext_ary_cnt][2] = str_msg;

                                // The position points one past the new row, so the next undo
                                // reverts exactly this change.
                                undo_edittext_ary_pos = undo_edittext_ary_cnt + 1;

                                //一つ前のテキストを置き換え
                                undo_text_pre = undo_text_af;

                                //配列カウントアップ
                                if (undo_edittext_ary_cnt < undo_limit) {
                                    undo_edittext_ary_cnt++;
                                }

                                // A new change re-enables redo.
                                redo_limit_flg = 0;

                            }

                            // Counts every change that reaches this point, so the autosave fires
                            // on the tenth one even if some produced no diff.
                            save_tm_cnt = save_tm_cnt + 1;

                            //10回ごとに自動保存
                            if (save_tm_cnt >= save_tm_limit) {
                                // The autosave stores the current text in the selected tab's row
                                // first, because MainActivity saves from the tab array, not from
                                // the editor.
                                tab_ary[set_tab_no][2] = s.toString();
                                MainActivity.tab_ary = tab_ary;
                                MainActivity.file_sv_tab();
                                MainActivity.file_bk_tab();
                                save_tm_cnt = 0;
                            }
                        } else {
                            // Null text on either side skips logging and clears the suppress flag.
                            undo_status_flg = 0;
                        }
                    } else {
                        // A change made while a suppress flag was set is skipped here and
                        // undo_status_flg is cleared, so the next change is logged again;
                        // undo_chg_flg is cleared further down.
                        undo_status_flg = 0;
                    }

                    //文字数調整
                    set_edittext_len(s.toString());

                    //タグ調整 (表示設定はタグのラベル等で変わるため最新を読む)
                    String[] tag_option_ary = set_option.get_option(getContext());
                    // The tag panel flag is read fresh because the menu handlers change it while
                    // editing; an unset flag also refreshes the tags.
                    if (tag_option_ary[12] == null || tag_option_ary[12].equals("1")) {
                        ex_text(s.toString());
                        set_tag(0, ex_keyword_ary, ex_keyword_pos_ary);
                    }

                    // The per-change flags are cleared so they cannot carry over to the next,
                    // unrelated change.
                    undo_chg_flg = 0;
                    bs_key_flg = 0;  //0:No処理 1:一文字削除操作(BSキー押下)
                    kouho_flg = 0;

                }
            }
        });

        // The external-open flags must be copied before the first file is opened, so the tab and
        // editor take MainActivity.ex_text instead of the file.
        call_app_flg = MainActivity.call_app_flg;
        out_file_flg = MainActivity.out_file_flg;

        //ファイルを開く
        set_tab_open(open_file_nm);

        //ファイルを強制的に開く
        if (option_ary[26] != null && option_ary[26].equals("1")) {
            //ファイルを開く
            open_file_forced(open_file_nm);
            //エディットテキストに内容を表示
            set_note_edittext(open_file_nm);
        }

        // From here on tab_chg saves the tabs; the external flags are cleared so later tab
        // switches load text from the files.
        fragment_note_open_lfg = 1;
        call_app_flg = 0;
        out_file_flg = 0;
        MainActivity.call_app_flg = 0;
        MainActivity.out_file_flg = 0;

        return rootView;
    }

    /**
     * Saves on pause: the editor text goes into the selected row if that row has a file name,
     * MainActivity closes its record and saves all tabs plus a backup, then the file stamp in the
     * note database is updated.
     */
    @Override
    public void onPause() {
        super.onPause();

        // The selected index comes from common_item, which tab_chg keeps current.
        int set_tab_no_tmp = Integer.parseInt(common_item.get_tab_no(getContext()));

        String file_nm_tmp = tab_ary[set_tab_no_tmp][1];
        //エディットテキストから内容を取得
        String str_tmp = editText.getText().toString();
        //ファイルの更新or新規追加
        if (file_nm_tmp != null && !file_nm_tmp.equals("")) {
            //ファイル内容だけを設置
            tab_ary[set_tab_no_tmp][2] = str_tmp;
        }
        MainActivity.set_rec_close();
        MainActivity.tab_ary = tab_ary;
        MainActivity.save_all(0);
        MainActivity.save_all_bk();

        //スタンプ更新
        if (file_nm_tmp != null && !file_nm_tmp.equals("")) {
            // Uses set_niid, which tab_chg set for the tab that was selected last.
            upd_file_stamp(set_niid, file_nm_tmp, tab_ary[set_tab_no_tmp][2]);
        }

        close_save_flg = 1;
    }

    /**
     * Repeats the onPause save only when onPause has not run since the last onStop, then clears
     * the flag for the next cycle.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (close_save_flg == 0) {
            int set_tab_no_tmp = Integer.parseInt(common_item.get_tab_no(getContext()));
            String file_nm_tmp = tab_ary[set_tab_no_tmp][1];

            //エディットテキストから内容を取得
            String str_tmp = editText.getText().toString();

            //ファイルの更新or新規追加
            if (file_nm_tmp != null && !file_nm_tmp.equals("")) {
                tab_ary[set_tab_no_tmp][2] = str_tmp;
            }
            MainActivity.set_rec_close();
            MainActivity.tab_ary = tab_ary;
            MainActivity.save_all(0);
            MainActivity.save_all_bk();

            //スタンプ更新
            if (file_nm_tmp != null && !file_nm_tmp.equals("")) {
                upd_file_stamp(set_niid, file_nm_tmp, tab_ary[set_tab_no_tmp][2]);
            }
        }
        close_save_flg = 0;
    }

    //ファイルのスタンプを更新
    public void upd_file_stamp(int niid, String file_nm, String file_dat) {
        // Nothing happens for note id 0. Otherwise, when chk_file_exists returns 0, the file's
        // date from the save directory replaces column 1 of the note_info row and the row is
        // saved; when column 7 of that row is "1", MainActivity sends a notification for the note.
        if (niid != 0) {
            String file_date_data = "";
            int file_exists = common_util.chk_file_exists(getContext(), file_nm, "");
            if (file_exists == 0) {
                file_date_data = common_util.get_file_date(getContext(), file_nm, common_util.get_seve_dir(getContext()));
                if (file_date_data != null && !file_date_data.equals("")) {
                    String [] note_data;
                    note_data = DatabaseHelper.sel_note_info_data(niid, "");
                    note_data[1] = file_date_data;
                    DatabaseHelper.saveData_note_info(getContext(), 1, note_data);
                    if (note_data != null && note_data[7] != null && note_data[7].equals("1")) {
                        MainActivity.send_Notification(niid);
                    }
                }
            }
        }
    }

    //EditTextアンドゥボタンにリスナーを設定
    public void set_edittext_undo_ClickListener(ImageView imageView) {
        // Each click steps the position back one row and reverts that row against the current
        // text. A negative count means text was removed, so column 0 is put back at the offset;
        // otherwise count characters from the offset are cut out. Example: row ("xy","4","2") on
        // "abcdxyef" gives "abcd" + "ef" = "abcdef" with the cursor at 4; row ("xy","4","-2") on
        // "abcdef" gives "abcdxyef" with the cursor at 5.
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //アンドゥーボタンを押した際の処理

                //格納配列に何か格納されていれば処理
                if (undo_edittext_ary_cnt > 0 && undo_edittext_ary_pos > 0) {

                    undo_edittext_ary_pos = undo_edittext_ary_pos - 1;

                    String edittext_text = editText.getText().toString();

                        // An empty row is not applied, and the else branch puts the position back
                        // where it was.
                        if (undo_edittext_ary[undo_edittext_ary_pos][0] != null) {

                            redo_limit_flg = 0;
                            // Suppressing logging and updating undo_text_pre keeps the restored
                            // text from being logged as a new change and makes the next diff start
                            // from it.
                            undo_status_flg = 1;
                            undo_use_flg = 1;
                            redo_use_flg = 0;

                            String edittext_text_af;
                            if (Integer.parseInt(undo_edittext_ary[undo_edittext_ary_pos][2]) <= -1) {
                                //削除された文字を戻す
                                edittext_text_af = edittext_text.substring(0, Integer.parseInt(undo_edittext_ary[undo_edittext_ary_pos][1])) + undo_edittext_ary[undo_edittext_ary_pos][0] + edittext_text.substring(Integer.parseInt(undo_edittext_ary[undo_edittext_ary_pos][1]), edittext_text.length());
                            } else {
                                //追加された文字を取り除く
                                edittext_text_af = edittext_text.substring(0, Integer.parseInt(undo_edittext_ary[undo_edittext_ary_pos][1])) + edittext_text.substring(Integer.parseInt(undo_edittext_ary[undo_edittext_ary_pos][1]) + Integer.parseInt(undo_edittext_ary[undo_edittext_ary_pos][2]), edittext_text.length());
                            }
                            // EditTextにロード後のテキストを設定する
                            editText.setText(edittext_text_af);
                            editText.requestFocus();
                            undo_text_pre = edittext_text_af;

                            if (Integer.parseInt(undo_edittext_ary[undo_edittext_ary_pos][2]) <= -1) {
                                // After restoring removed text the cursor goes one past the
                                // offset; after cutting added text it goes to the offset.
                                editText.setSelection(Integer.parseInt(undo_edittext_ary[undo_edittext_ary_pos][1]) + 1);
                            } else {
                                editText.setSelection(Integer.parseInt(undo_edittext_ary[undo_edittext_ary_pos][1]));
                            }

                            undo_status_flg = 0;
                        } else {
                            //1つ進む
                            undo_edittext_ary_pos = undo_edittext_ary_pos + 1;
                        }
                }
            }
        });
    }

    //EditTextリドゥボタンにリスナーを設定
    public void set_edittext_redo_ClickListener(ImageView imageView) {
        // Reapplies the row at the position and steps it forward. A negative count removes that
        // many characters at the offset, a positive count inserts column 0 at the offset, and a
        // row that is a newline with a positive count has its own branch. Example: row
        // ("xy","4","2") on "abcdef" gives "abcdxyef" with the cursor at 4 + 2 = 6.
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //リドゥーボタンを押した際の処理

                //格納配列に何か格納されていれば処理
                if (undo_edittext_ary_cnt > undo_edittext_ary_pos) {
                    // Redo needs a logged row past the position and redo_limit_flg equal to 0.
                    if (redo_limit_flg == 0) {
                        if (undo_edittext_ary[undo_edittext_ary_pos][0] != null && undo_edittext_ary_pos < undo_limit) {

                            // The same suppress flag as undo keeps the TextWatcher from logging
                            // the reapplied text.
                            undo_status_flg = 1;
                            undo_use_flg = 0;
                            redo_use_flg = 1;

                            String edittext_text_af = "";
                            String edittext_text = editText.getText().toString();

                            if (undo_edittext_ary[undo_edittext_ary_pos][0].equals("\n") && Integer.parseInt(undo_edittext_ary[undo_edittext_ary_pos][2]) >= 1) {
                                edittext_text_af = edittext_text.substring(0, Integer.parseInt(undo_edittext_ary[undo_edittext_ary_pos][1])) + undo_edittext_ary[undo_edittext_ary_pos][0] + edittext_text.substring(Integer.parseInt(undo_edittext_ary[undo_edittext_ary_pos][1]), edittext_text.length());
                                //最終行の場合
                                if (Integer.parseInt(undo_edittext_ary[undo_edittext_ary_pos][1]) + Integer.parseInt(undo_edittext_ary[undo_edittext_ary_pos][2]) > edittext_text_af.length()) {
                                    edittext_text_af = edittext_text_af + edittext_text_af.substring(Integer.parseInt(undo_edittext_ary[undo_edittext_ary_pos][1]) + Integer.parseInt(undo_edittext_ary[undo_edittext_ary_pos][2]), edittext_text_af.length());
                                }
                            } else if (Integer.parseInt(undo_edittext_ary[undo_edittext_ary_pos][2]) <= -1) {
                                edittext_text_af = edittext_text.substring(0, Integer.parseInt(undo_edittext_ary[undo_edittext_ary_pos][1])) + edittext_text.substring(Integer.parseInt(undo_edittext_ary[undo_edittext_ary_pos][1]) + (Integer.parseInt(undo_edittext_ary[undo_edittext_ary_pos][2]) * -1), edittext_text.length());
                            } else {
                                edittext_text_af = edittext_text.substring(0, Integer.parseInt(undo_edittext_ary[undo_edittext_ary_pos][1])) + undo_edittext_ary[undo_edittext_ary_pos][0] + edittext_text.substring(Integer.parseInt(undo_edittext_ary[undo_edittext_ary_pos][1]), edittext_text.length());
                            }

                            // EditTextにロード後のテキストを設定する
                            editText.setText(edittext_text_af);
                            editText.requestFocus();
                            undo_text_pre = edittext_text_af;

                            if (undo_edittext_ary[undo_edittext_ary_pos][0].equals("\n") && Integer.parseInt(undo_edittext_ary[undo_edittext_ary_pos][2]) >= 1) {
                                // The cursor goes after the reapplied text: offset plus count for
                                // the newline case, the offset for removals, and offset plus the
                                // text length for insertions.
                                editText.setSelection(Integer.parseInt(undo_edittext_ary[undo_edittext_ary_pos][1]) + Integer.parseInt(undo_edittext_ary[undo_edittext_ary_pos][2]));
                            } else if (Integer.parseInt(undo_edittext_ary[undo_edittext_ary_pos][2]) <= -1) {
                                editText.setSelection(Integer.parseInt(undo_edittext_ary[undo_edittext_ary_pos][1]));
                            } else {
                                editText.setSelection(Integer.parseInt(undo_edittext_ary[undo_edittext_ary_pos][1]) + undo_edittext_ary[undo_edittext_ary_pos][0].length());
                            }

                            //Redo位置を進める
                            undo_edittext_ary_pos = undo_edittext_ary_pos + 1;

                            undo_status_flg = 0;
                        }
                    }
                }
            }
        });
    }

    //アンドゥ使用後の情報をリクリア
    public String[][] reset_undo_edittext_ary(String[][] upos_edittext_ary) {

        // Overwrites the rows from index undo_edittext_ary_cnt on, starting no lower than index 1,
        // with empty text and zero offset and count; callers set the count to the position first,
        // so this clears what could have been redone. The array is changed in place and also
        // returned.
        for (int cnt = 1; cnt < undo_limit; cnt++) {
            if (cnt >= undo_edittext_ary_cnt) {
                upos_edittext_ary[cnt][0] = "";
                upos_edittext_ary[cnt][1] = "0";
                upos_edittext_ary[cnt][2] = "0";
            }
        }

        return upos_edittext_ary;

    }

    //アンドゥ情報を1つ前に詰める
    public String[][] ex_undo_edittext_ary(String[][] upos_edittext_ary) {

        // Builds a new array in which row i - 1 takes row i for each non-empty row from index 1,
        // which drops row 0, the oldest; the last row stays null for the next entry. For a full
        // log, rows 1-9 move to 0-8. Rows move by reference, not by copy.
        String[][] upos_edittext_ary_tmp = new String[undo_limit][undo_edittext_ary_col_nm];

        for (int cnt = 1; cnt < undo_limit; cnt++) {
            if (upos_edittext_ary[cnt][0] != null && !upos_edittext_ary[cnt][0].equals("")) {
                upos_edittext_ary_tmp[cnt - 1] = upos_edittext_ary[cnt];
            }
        }

        upos_edittext_ary = upos_edittext_ary_tmp;

        return upos_edittext_ary;

    }

    //アンドゥ情報を初期化
    public void reset_undo_edittext_ary() {

        // Empties the log and clears all its flags; tab_chg calls this last, so undo never reaches
        // into another tab's text.
        undo_status_flg = 0;
        undo_use_flg  = 0;
        redo_use_flg  = 0;
        undo_chg_flg  = 0;
        ando_start  = 0;
        redo_limit_flg = 0;
        undo_edittext_ary_cnt  = 0;
        undo_edittext_ary_pos  = 0;

        //アンドゥーエディットエリア用情報
        undo_edittext_ary = new String[undo_limit][undo_edittext_ary_col_nm];

    }

    //アンドゥーボタン表示状態変更
    public void disp_undo_btn(int flg) {

        // Acts only when the requested state differs from the last one: 0 moves focus to the title
        // and hides both icons with the out animation, any other value shows them with the in
        // animation.
        if (disp_undo_btn_flg != flg) {
            if (flg == 0) {
                if (note_title_ll != null) {
                    note_title_ll.requestFocus();
                }
                if (view_out_animation != null) {
                    edittext_undo_icon.startAnimation(view_out_animation);
                    edittext_redo_icon.startAnimation(view_out_animation);
                }
                if (edittext_undo_icon != null && edittext_redo_icon != null) {
                    edittext_undo_icon.setVisibility(View.GONE);
                    edittext_redo_icon.setVisibility(View.GONE);
                }
            } else {
                if (view_in_animation != null) {
                    edittext_undo_icon.startAnimation(view_in_animation);
                    edittext_redo_icon.startAnimation(view_in_animation);
                }
                if (edittext_undo_icon != null && edittext_redo_icon != null) {
                    edittext_undo_icon.setVisibility(View.VISIBLE);
                    edittext_redo_icon.setVisibility(View.VISIBLE);
                }
            }
        }
        disp_undo_btn_flg = flg;
    }

    //置き換えボタンにリスナーを設定
    public void set_rep_btn_ClickListener(Button button) {
        // Replaces every literal occurrence of the find text (String.replace, not a regex) with
        // the replacement; an empty find text or an empty editor does nothing, and an empty
        // replacement deletes the matches. The setText goes through the TextWatcher, so the
        // replacement is logged like typing.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //置き換えボタンを押した際の処理

                String edittext_text = "";

                //エディットテキストの対象文字列取得
                EditText rep_moto_text = (EditText) rootView.findViewById(R.id.rep_moto_text);
                EditText rep_saki_text = (EditText) rootView.findViewById(R.id.rep_saki_text);
                EditText editText = (EditText) rootView.findViewById(R.id.editText);

                if (rep_saki_text != null && rep_moto_text != null && editText != null) {
                    //検索文字列を取得
                    String rep_moto_str = rep_moto_text.getText().toString();
                    //置き換え文字列
                    String rep_saki_str = rep_saki_text.getText().toString();
                    //エディットテキスト内容を取得
                    edittext_text = editText.getText().toString();

                    if (rep_moto_str != null && !rep_moto_str.equals("")) {
                        if (edittext_text != null && !edittext_text.equals("")) {

                            if (rep_saki_str == null || rep_saki_str.equals("")) {
                                rep_saki_str = "";
                            }

                            //文字を置き換え
                            edittext_text = edittext_text.replace(rep_moto_str, rep_saki_str);

                            //エディットテキストを置き換え
                            editText.setText(edittext_text);
                        }
                    }
                }
            }
        });
    }

    //メニューバー：タグリストテキストにリスナーを設定
    public void set_menu02_04_text_ClickListener(TextView textView) {
        // Tapping the tag title opens the tag panel when option 12 is "0" and closes it otherwise.
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String[] get_option_ary;
                get_option_ary = set_option.get_option(getContext());
                //エリア表示
                if (get_option_ary[12] != null && get_option_ary[12].equals("0")) {
                    //タグエリア表示
                    call_menu02_04(getContext());
                } else {
                    //表示中なら閉じる
                    set_tag_close_btn(getContext());
                }
            }
        });
    }

    //メニューバー：文字数アイコンにリスナーを設定
    public void set_menu02_00_ClickListener(ImageButton imageButton) {
        // Toggles the character count panel by option 5, but only while at least one tab is open.
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (tab_open_cnt > 0) {
                    //設定取得
                    String[] get_option_ary;
                    get_option_ary = set_option.get_option(getContext());
                    //エリア表示
                    if (get_option_ary[5] != null && get_option_ary[5].equals("0")) {
                        //文字レングスエリアを表示
                        call_menu02_00(getContext());
                    } else {
                        //あれば閉じる
                        set_len_close_btn();
                    }
                }
            }
        });
    }

    //メニューバー：検索アイコンにリスナーを設定
    public void set_menu02_01_ClickListener(ImageButton imageButton) {
        // Toggles the search panel by option 6, but only while at least one tab is open.
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (tab_open_cnt > 0) {
                    //設定取得
                    String[] get_option_ary;
                    get_option_ary = set_option.get_option(getContext());
                    //エリア表示
                    if (get_option_ary[6] != null && get_option_ary[6].equals("0")) {
                        //検索エリアを表示
                        call_menu02_01(getContext());
                    } else {
                        //あれば閉じる
                        set_srh_close_btn();
                    }
                }
            }
        });
    }

    //メニューバー：置き換えボタンにリスナーを設定
    public void set_menu02_02_ClickListener(ImageButton imageButton) {
        // Toggles the replace panel by option 7, but only while at least one tab is open.
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (tab_open_cnt > 0) {
                    //設定取得
                    String[] get_option_ary;
                    get_option_ary = set_option.get_option(getContext());
                    //エリア表示
                    if (get_option_ary[7] != null && get_option_ary[7].equals("0")) {
                        //置き換えエリアを表示
                        call_menu02_02(getContext());
                    } else {
                        //あれば閉じる
                        set_rep_close_btn();
                    }
                }
            }
        });
    }

    //メニューバー：カーソル移動アイコンにリスナーを設定
    public void set_menu02_03_ClickListener(ImageButton imageButton) {
        // Toggles the jump-to-line panel by option 8, but only while at least one tab is open.
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (tab_open_cnt > 0) {
                    //設定取得
                    String[] get_option_ary;
                    get_option_ary = set_option.get_option(getContext());
                    //エリア表示
                    if (get_option_ary[8] != null && get_option_ary[8].equals("0")) {
                        //行移動エリアを表示
                        call_menu02_03(getContext());
                    } else {
                        //あれば閉じる
                        set_gyo_close_btn();
                    }
                }
            }
        });
    }

    //メニューバー：タグリストアイコンにリスナーを設定
    public void set_menu02_04_ClickListener(ImageButton imageButton) {
        // Same toggle on option 12 as the tag title listener, for an icon button.
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //設定取得
                String[] get_option_ary;
                get_option_ary = set_option.get_option(getContext());
                //エリア表示
                if (get_option_ary[12] != null && get_option_ary[12].equals("0")) {
                    //タグエリア表示
                    call_menu02_04(getContext());
                } else {
                    //表示中なら閉じる
                    set_tag_close_btn(getContext());
                }
            }
        });
    }

    //エディットテキストの文字サイズ
    public void set_menu_text_size_ClickListener(ImageButton imageButton) {
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (tab_open_cnt > 0) {
                    // Unsaved edits go into the tab before tab_chg saves it, and are shown again
                    // after tab_chg reloads the editor from the file.
                    String edittext_text = editText.getText().toString();
                    tab_ary[Integer.parseInt(common_item.get_tab_no(getContext()))][2] = edittext_text;
                    String[] get_option_ary;
                    get_option_ary = set_option.get_option(getContext());
                    if (get_option_ary[4] != null && !get_option_ary[4].equals("")) {
                        // Each click lowers the size step by one and wraps below 0 to 4; steps
                        // under 4 give 15 + (4 - step) * 5, step 4 gives 15. Example: stored step
                        // 2 becomes 1 and 15 + 3 * 5 = 30; stored step 0 wraps to 4 and gives 15.
                        int edittext_size = Integer.parseInt(get_option_ary[4]);
                        edittext_size = edittext_size - 1;
                        if (edittext_size < 0) {
                            edittext_size = 4;
                        }
                        //補正
                        double edittext_size_dbl = 15.0;
                        if (edittext_size < 4) {
                            //小さい方
                            edittext_size_dbl = edittext_size_dbl + ((4 - edittext_size) * 5);
                        }
                        //四捨五入
                        edittext_size_dbl = Math.round(edittext_size_dbl);

                        get_option_ary[4] = String.valueOf(edittext_size);
                        // The step is saved in option 4 and the computed size in option 19, so
                        // both persist.
                        get_option_ary[19] = String.valueOf((int) edittext_size_dbl);
                        //オプション設定調整
                        set_option.set_option(getContext(), get_option_ary, 0);

                        int set_tab_no_tmp = Integer.parseInt(common_item.get_tab_no(getContext()));
                        //タブを再表示
                        tab_chg(set_tab_no_tmp);

                        if (editText != null) {
                            // This overload of setTextSize takes scaled pixels, while onCreateView
                            // sets the stored size in dip.
                            editText.setTextSize((int) edittext_size_dbl);
                        }
                    } else {
                        // An empty step is set to 2 and the tab is redrawn; the font size itself
                        // is not changed on this click.
                        get_option_ary[4] = String.valueOf(2);
                        //オプション設定調整
                        set_option.set_option(getContext(), get_option_ary, 0);
                        int set_tab_no_tmp = Integer.parseInt(common_item.get_tab_no(getContext()));
                        //タブを再表示
                        tab_chg(set_tab_no_tmp);
                    }
                    // Shows the unsaved text again without logging it and makes it the base of the
                    // next diff.
                    undo_status_flg = 1;
                    editText.setText(edittext_text);
                    undo_text_pre = edittext_text;
                    undo_status_flg = 0;
                }
            }
        });
    }

    //タブ表示モード切替ボタンにリスナーを設定
    public void set_tab_mode_ClickListener(ImageButton imageButton) {
        // Option 26 equal to "0" switches to tab mode (1) and "1" switches to menu mode (0); any
        // other value also gives menu mode.
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //設定取得
                String[] get_option_ary = set_option.get_option(getContext());

                //表示モードを切り替え
                int tab_mode_tmp = 0;
                if (get_option_ary[26].equals("0")) {
                    tab_mode_tmp = 1;
                } else if (get_option_ary[26].equals("1")) {
                    tab_mode_tmp = 0;
                }
                set_disp_tab_mode(tab_mode_tmp);
            }
        });
    }

    //タブモード変更処理
    public void set_disp_tab_mode(int tab_mode_tmp) {
        Context context = getContext();
        // Mode 0 is the menu layout and mode 1 the tab strip. Before switching to menu mode, the
        // selected tab is remembered in set_tab_no_pre, which set_close_frg uses; tab_chg keeps it
        // on the shown tab.
        if (tab_mode_tmp == 0) {
            //タブ選択情報を残す
            if (context != null) {
                set_tab_no_pre = Integer.parseInt(common_item.get_tab_no(context));
            }
            tab_tbl.setVisibility(View.GONE);
            menu_tbl.setVisibility(View.VISIBLE);
            note_title_ll.setVisibility(View.VISIBLE);
            note_title_line_ll.setVisibility(View.VISIBLE);
        } else if (tab_mode_tmp == 1) {
            tab_tbl.setVisibility(View.VISIBLE);
            menu_tbl.setVisibility(View.GONE);
            note_title_ll.setVisibility(View.GONE);
            note_title_line_ll.setVisibility(View.GONE);
        }
        //状態を保存
        if (context != null) {
            //タブモードをセット
            option_ary = set_option.get_option(context);
            // The new mode is written to option 26 so onCreateView starts in it next time.
            option_ary[26] = String.valueOf(tab_mode_tmp);
            //オプション設定調整
            set_option.set_option(context, option_ary, 0);
        }
    }

    //新規ファイルボタンにリスナーを設定
    public void set_tab_open_ClickListener(ImageButton imageButton) {
        // Asks MainActivity to show the file dialog with note id 0 and an empty name, which the
        // dialog comment describes as adding a new file.
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //ファイル新規追加ダイアログ表示
                MainActivity.call_file_info(0, "");
            }
        });
    }

    //先頭行へ移動ボタンにリスナーを設定
    public void set_gyo_btn_01_ClickListener(Button button) {
        // Moves the cursor to the very start of the text.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                EditText TEXT = (EditText) rootView.findViewById(R.id.editText);
                if (TEXT != null) {

                    TEXT.requestFocus();

                    //最初の行にカーソル移動
                    TEXT.setSelection(0);

                }
            }
        });
    }

    //10行先へ
    public void set_gyo_btn_02_ClickListener(Button button) {
        // Records the offsets of up to 1000 newlines, then among the newlines after the cursor
        // takes the tenth, or the last if there are fewer, and puts the cursor just after it.
        // Example: "a\nb\nc" with the cursor at 0 has newlines at 1 and 3, so the cursor goes to
        // 4, before "c". With newlines only before the cursor it goes to the start; without any
        // newline nothing happens.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String[] str_gyo = new String[1000];    //改行の最大数
                int pos = 0;
                int cnt = 0;
                int set_cnt = 0;
                int hit_flg = 0;

                EditText TEXT = (EditText) rootView.findViewById(R.id.editText);
                if (TEXT != null) {
                    //カーソル位置を特定
                    int cursor_pos = TEXT.getSelectionStart();

                    String edtie_str = TEXT.getText().toString();
                    //改行位置を取得
                    while (pos >= 0) {
                        pos = edtie_str.indexOf("\n", pos);
                        if (pos >= 0) {
                            str_gyo[cnt] = String.valueOf(pos);
                            cnt++;
                            pos++;
                            hit_flg = 1;
                        }

                        if (cnt >= 1000) {
                            pos = -1;
                        }
                    }

                    int set_pos = 0;

                    // The scan stops at the first empty slot by pushing the loop index to its
                    // limit.
                    for (cnt = 0; cnt < 1000; cnt++) {
                        if (str_gyo[cnt] != null && !str_gyo[cnt].equals("")) {
                            if (Integer.parseInt(str_gyo[cnt]) > cursor_pos) {
                                //10行分
                                if (set_cnt < 10) {
                                    //次の文字に送る
                                    set_pos = Integer.parseInt(str_gyo[cnt]) + 1;
                                }
                                set_cnt++;
                            }
                        } else {
                            cnt = 1000;
                        }
                    }

                    if (hit_flg == 1 && set_cnt > 0) {
                        TEXT.requestFocus();
                        //10行先にカーソル移動
                        if (set_pos > TEXT.getText().length()) {
                            set_pos = TEXT.getText().length();
                        }
                        TEXT.setSelection(set_pos);
                    } else if (hit_flg == 1 && set_cnt <= 0) {
                        TEXT.requestFocus();
                        //最初の行にカーソル移動
                        TEXT.setSelection(0);
                    }
                }
            }
        });
    }

    //最終行へ移動ボタンにリスナーを設定
    public void set_gyo_btn_03_ClickListener(Button button) {
        // Moves the cursor to the end of the text.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EditText TEXT = (EditText) rootView.findViewById(R.id.editText);
                if (TEXT != null) {

                    TEXT.requestFocus();

                    //最後の行にカーソル移動
                    int text_len = TEXT.getText().length();
                    TEXT.setSelection(text_len);

                }
            }
        });
    }

    //指定行へ移動ボタンにリスナーを設定
    public void set_gyo_btn_ClickListener(Button button) {
        // Jumps to the start of the line number typed in the field. Start offsets are 0 and one
        // past each newline, up to 1000 entries. Only the digits of the input are kept; 0 and 1
        // both mean the first line, and numbers past the last line give the last line. Example:
        // "ab\ncd\nef" has starts 0, 3, 6; input "2" goes to 3, "9" goes to 6, "a3" is read as 3.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //ボタンを押した際の処理
                String set_gyo_str = "";
                String edtie_str = "";
                String str_gyo_nb = "";

                //カーソル移動をリセット
                int cnt = 1;
                int pos = 0;
                String[] str_gyo = new String[1000];    //改行の最大数
                str_gyo[0] = String.valueOf(0);

                //入力値、エディットエリアテキストを取得
                EditText gyo_text = (EditText) rootView.findViewById(R.id.gyo_text);
                EditText TEXT = (EditText) rootView.findViewById(R.id.editText);

                if (TEXT != null && gyo_text != null) {

                    set_gyo_str = gyo_text.getText().toString();
                    edtie_str = TEXT.getText().toString();

                    //各行の先頭位置を取得
                    while (pos >= 0) {
                        pos = edtie_str.indexOf("\n", pos);
                        if (pos >= 0) {
                            pos = pos + 1;
                            str_gyo[cnt] = String.valueOf(pos);
                            cnt++;
                        }

                        if (cnt >= 1000) {
                            pos = -1;
                        }
                    }

                    //数字以外を除去
                    if (set_gyo_str != null && !set_gyo_str.equals("")) {
                        str_gyo_nb = set_gyo_str.replaceAll("[^0-9]", "");
                    } else {
                        // An empty field counts as 0, the first line; input without any digit
                        // leaves an empty string and nothing moves.
                        str_gyo_nb = "0";
                    }

                    if (str_gyo_nb != null && !str_gyo_nb.equals("")) {

                        // A number too large for an int is taken as the largest int (the last line).
                        int gyo_nb_ndx = new BigInteger(str_gyo_nb).min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();

                        if (gyo_nb_ndx >= 0) {

                            if (gyo_nb_ndx >= 1) {
                                gyo_nb_ndx = gyo_nb_ndx - 1;
                            }

                            // Numbers beyond the last line are clamped to the last start offset.
                            if(gyo_nb_ndx >= cnt) {
                                gyo_nb_ndx = cnt - 1;
                            }

                            //指定行にカーソル移動
                            TEXT.requestFocus();
                            int set_pos = Integer.parseInt(str_gyo[gyo_nb_ndx]);
                            if (set_pos > TEXT.getText().length()) {
                                set_pos = TEXT.getText().length();
                            }
                            TEXT.setSelection(set_pos);

                        }
                    }
                }
            }
        });
    }

    //ファイル名をクリックで詳細表示
    public void set_file_nm_text_view_ClickListener(TextView textView) {
        // Tapping the file name also opens the file details.
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                call_file_info();
            }
        });
    }
    //ファイル情報アイコンをクリックで詳細表示
    public void set_file_info_icon_ClickListener(ImageView image) {
        image.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                call_file_info();
            }
        });
    }

    //ファイル詳細画面の呼出
    public void call_file_info() {
        // Only for a tab with a file name: the editor text is stored in its row and saved through
        // sv_file_save before the detail screen opens with set_niid, so the details show the saved
        // state.
        String file_nm_tmp = "";

        int set_tab_no_tmp = Integer.parseInt(common_item.get_tab_no(getContext()));

        //ファイル名、エディットテキスト格納
        file_nm_tmp = tab_ary[set_tab_no_tmp][1];

        if (file_nm_tmp != null && !file_nm_tmp.equals("")) {

            //内容を更新
            tab_ary[set_tab_no_tmp][2] = editText.getText().toString();

            MainActivity MainActivity = (MainActivity) getContext();
            MainActivity.sv_file_save(0, tab_ary[set_tab_no_tmp][1], "", tab_ary[set_tab_no_tmp][2]);

            MainActivity.call_file_info(set_niid, file_nm_tmp);
        }
    }

    //開くボタンにリスナーを設定
    public void set_open_btn_ClickListener(ImageButton imageButton) {
        // The open button saves the tabs and closes the editor through set_close_frg(0).
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                set_close_frg(0);
            }
        });
    }

    //アンドゥーのポップアップ表示を行う
    public void set_undo_btn_ClickListener(ImageView imageView) {
        // Shows the undo/redo popup near the button, using its position on screen.
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                //ボタンの位置にポップアップを表示
                Point point = new Point();
                point.x = location[0];
                point.y = location[1];
                show_undo_tool_popup(getContext(), point);
            }
        });
    }

    //ポップアップの表示
    private void show_undo_tool_popup(Context context, Point location) {
        // Inflates the popup content each time and places it 70 pixels left of and 50 pixels below
        // the given point; the second background call replaces the first. The buttons inside get
        // the same undo and redo handlers as the editor icons.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout_note_undo_tool_manu = inflater.inflate(R.layout.layout_note_undo_tool_menu, null);
        changeStatusPopUp = new PopupWindow(context);
        changeStatusPopUp.setContentView(layout_note_undo_tool_manu);
        changeStatusPopUp.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        changeStatusPopUp.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        changeStatusPopUp.setFocusable(true);
        changeStatusPopUp.setBackgroundDrawable(new ColorDrawable(Color.RED));
        changeStatusPopUp.setBackgroundDrawable(new BitmapDrawable());
        changeStatusPopUp.showAtLocation(layout_note_undo_tool_manu, Gravity.NO_GRAVITY, (location.x - 70), (location.y + 50));
        //ポップアップ内ボタン処理
        //EditTextアンドゥボタンにリスナーを設定
        ImageView btn_edittext_undo = (ImageView) layout_note_undo_tool_manu.findViewById(R.id.edittext_undo_icon);
        ImageView btn_edittext_redo = (ImageView) layout_note_undo_tool_manu.findViewById(R.id.edittext_redo_icon);
        set_edittext_undo_ClickListener(btn_edittext_undo);
        set_edittext_redo_ClickListener(btn_edittext_redo);
    }

    //編集画面の終了
    public void set_close_frg_btn_ClickListener(ImageButton imageButton) {
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                set_close_frg(0);
            }
        });
    }

    //ファイルを閉じてリストに移動
    public void set_close_frg(int mode) {

        // Saves the tabs and, for mode 0, asks MainActivity to close the editor; other modes only
        // save. The selected row gets the current editor text if it has a file name, then the tab
        // info, the array and the count are handed on and written out.
        if (context == null) {
            context = getContext();
        }

        if (context != null) {

            //オプション設定内容を取得
            String[] get_option_ary;
            get_option_ary = set_option.get_option(context);

            set_tab_no = Integer.parseInt(common_item.get_tab_no(context));
            //メニュー表示モードの場合
            if (get_option_ary[26].equals("0")) {
                //選択中のタブを取得
                if(set_tab_no_pre != 0) {
                    // In menu mode a non-zero remembered tab overrides the stored index; a
                    // remembered 0 leaves the stored one.
                    set_tab_no = set_tab_no_pre;
                }
            }

            //テキストエリアの内容を取得
            String edittext_text = editText.getText().toString();

            //タブを保存
            if (tab_ary[set_tab_no][1] != null && !tab_ary[set_tab_no][1].equals("")) {
                //ファイルの更新or新規追加
                if (set_tab_no >= 0) {
                    tab_ary[set_tab_no][2] = edittext_text;
                }
            }

            //タブ情報保存
            common_util.set_tab_info(context, tab_ary);
            //メインアクティビティのタブ配列に入れる
            MainActivity.tab_ary = tab_ary;
            MainActivity.tab_open_cnt = tab_open_cnt;
            MainActivity.file_sv_tab();
            MainActivity.file_bk_tab();
        }
        // The close request runs even when no context was found and nothing was saved.
        if (mode == 0) {
            MainActivity.call_fragment_note_close();
        }
    }

    //検索テキストボックスクリックリスナーを設定
    public void set_srh_text_ClickListener(TextView textView) {
        // Tapping the search field restarts the search at the first match.
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                get_srh_pos_ary_cnt = 0;
            }
        });
    }

    //検索ボタンクリックリスナーを設定
    public void set_srh_btn_ClickListener(Button button) {
        // Search ignores case by lowercasing both strings. The positions from get_srh_pos are
        // walked with get_srh_pos_ary_cnt: each click puts the cursor at the next one, and a
        // negative entry after it wraps the index to 0. Example: positions 2, 8, then a negative
        // value give clicks at 2, 8, 2.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //ボタンを押した際の処理
                String srh_str = "";
                String edtie_str = "";

                if (srh_text != null && editText != null) {

                    srh_str = srh_text.getText().toString();

                    edtie_str = editText.getText().toString();

                    if (srh_str != null && !srh_str.equals("")) {

                        if (edtie_str != null && !edtie_str.equals("")) {

                            //小文字に統一
                            srh_str = srh_str.toLowerCase();
                            edtie_str = edtie_str.toLowerCase();

                            int[] get_srh_pos_tmp = common_util.get_srh_pos(srh_str, edtie_str);

                            int get_pre_pos_cnt = 0;
                            int get_srh_pos = 0;
                            int get_pre_srh_pos = 0;

                            if (get_srh_pos_ary_cnt > 0) {
                                get_pre_pos_cnt = get_srh_pos_ary_cnt - 1;
                                if (get_pre_pos_cnt < 0) {
                                    get_pre_pos_cnt = 0;
                                }
                            }

                            get_pre_srh_pos = get_srh_pos_tmp[get_pre_pos_cnt];
                            get_srh_pos = get_srh_pos_tmp[get_srh_pos_ary_cnt];

                            //前ポジションが現在ポジションより後の場合リセット
                            if (get_pre_srh_pos > get_srh_pos) {
                                get_srh_pos_ary_cnt = 0;
                                get_srh_pos = get_srh_pos_tmp[get_srh_pos_ary_cnt];
                            }

                            if (get_srh_pos >= 0) {

                                editText.requestFocus();

                                //次の検索位置にカーソル移動
                                int set_pos = 0;
                                set_pos = get_srh_pos_tmp[get_srh_pos_ary_cnt];

                                if (set_pos > editText.getText().length()) {
                                    set_pos = editText.getText().length();
                                }

                                editText.setSelection(set_pos);
                                get_srh_pos_ary_cnt = get_srh_pos_ary_cnt + 1;

                                if (get_srh_pos_tmp[get_srh_pos_ary_cnt] < 0) {
                                    get_srh_pos_ary_cnt = 0;
                                }

                            } else {
                                get_srh_pos_ary_cnt = 0;
                            }

                            // Past 999 clicks the index resets and msg_042 is shown.
                            if (get_srh_pos_ary_cnt > 999) {
                                get_srh_pos_ary_cnt = 0;
                                Toast.makeText(getContext(), getString(R.string.msg_042), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            }
        });
    }

    //タブのリスナーを設定
    public void set_tab_ClickListener(TextView textView, int tab_no_tmp) {
        // With no tab open the file list is shown. Clicking another tab first stores the editor
        // text in the old row, then tab_chg loads the new one; clicking the selected tab saves it
        // and opens its file details.
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (tab_open_cnt > 0) {
                    //選択されたタブの出力
                    set_tab_no = tab_no_tmp;
                    //現在のタブを取得
                    int set_tab_no_before = Integer.parseInt(common_item.get_tab_no(getContext()));
                    if (set_tab_no_before != tab_no_tmp) {

                        //エディットテキストから内容を取得
                        String str_tmp = editText.getText().toString();

                        //修正データをタブに反映
                        tab_ary[set_tab_no_before][2] = str_tmp;
                        tab_chg(tab_no_tmp);
                    } else {
                        //同じタブを選択した場合
                        //タブが存在しているなら処理を施す
                        if (tab_ary[tab_no_tmp][1] != null && !tab_ary[tab_no_tmp][1].equals("")) {

                            //エディットテキストから内容を取得
                            tab_ary[tab_no_tmp][2] = editText.getText().toString();
                            //保存してファイル情報を表示
                            MainActivity.sv_file_save(0, tab_ary[tab_no_tmp][1], "", tab_ary[tab_no_tmp][2]);

                            MainActivity.call_file_info(0, tab_ary[tab_no_tmp][1]);
                        }
                    }
                } else {
                    MainActivity.disp_fragment_file_list();
                }
            }
        });
    }

    //文字数の表示を行う
    public void call_menu02_00(Context context) {

        // Shows the character count panel with animation and stores option 5 as "1".
        if (context != null) {
            //ツールのレイアウトを表示
            len_table.startAnimation(view_in_animation);
            len_table.setVisibility(View.VISIBLE);

            //エリア表示有無情報設定
            String[] get_option_ary;
            get_option_ary = set_option.get_option(context);
            get_option_ary[5] = "1";
            //オプション設定調整
            set_option.set_option(context, get_option_ary, 0);

        }
    }

    //サーチボックスを表示
    public void call_menu02_01(Context context) {
        // Shows the search panel with animation and stores option 6 as "1".
        if (context != null) {
            //部品定義
            srh_table.startAnimation(view_in_animation);
            srh_table.setVisibility(View.VISIBLE);

            //エリア表示有無情報設定
            String[] get_option_ary;
            get_option_ary = set_option.get_option(context);
            get_option_ary[6] = "1";
            //オプション設定調整
            set_option.set_option(context, get_option_ary, 0);

        }
    }

    //置き換えボックスを表示
    public void call_menu02_02(Context context) {
        // Shows the replace panel with animation and stores option 7 as "1".
        if (context != null) {

            //部品定義
            rep_table.startAnimation(view_in_animation);
            rep_table.setVisibility(View.VISIBLE);

            //エリア表示有無情報設定
            String[] get_option_ary;
            get_option_ary = set_option.get_option(context);
            get_option_ary[7] = "1";
            //オプション設定調整
            set_option.set_option(context, get_option_ary, 0);

        }
    }

    //行移動ボックスを表示
    public void call_menu02_03(Context context) {

        // Shows the jump-to-line panel with animation and stores option 8 as "1".
        if (context != null) {

            //部品定義
            gyo_table.startAnimation(view_in_animation);
            gyo_table.setVisibility(View.VISIBLE);

            //エリア表示有無情報設定
            String[] get_option_ary;
            get_option_ary = set_option.get_option(context);
            get_option_ary[8] = "1";
            //オプション設定調整
            set_option.set_option(context, get_option_ary, 0);

        }
    }

    //タグスプリッタを表示
    public void call_menu02_04(Context context) {

        // Stores option 12 as "1", rebuilds the tags from the current text with animation on and
        // shows the splitter.
        if (context != null) {
            //エリア表示有無情報設定
            String[] get_option_ary;
            get_option_ary = set_option.get_option(context);

            get_option_ary[12] = "1";
            //オプション設定調整
            set_option.set_option(context, get_option_ary, 0);

            //タグの表示
            String edittext_text = editText.getText().toString();
            ex_text(edittext_text);
            set_tag(1, ex_keyword_ary, ex_keyword_pos_ary);
            table05.setVisibility(View.VISIBLE);

        }
    }

    //文字数表示を閉じる
    public void set_len_close_btn() {

        //設定取得
        String[] get_option_ary;
        // Closes the count panel only when option 5 is "1", then stores "0"; the same pattern is
        // used for search, replace, jump-to-line and tags.
        get_option_ary = set_option.get_option(getContext());

        if (get_option_ary[5] != null && get_option_ary[5].equals("1")) {
            len_table.startAnimation(view_out_animation);
            len_table.setVisibility(View.GONE);
            get_option_ary[5] = "0";
            //オプション設定調整
            set_option.set_option(getContext(), get_option_ary, 0);
        }
    }

    //サーチボックスを閉じる
    public void set_srh_close_btn() {

        //設定取得
        String[] get_option_ary;
        get_option_ary = set_option.get_option(getContext());

        if (get_option_ary[6] != null && get_option_ary[6].equals("1")) {
            srh_table.startAnimation(view_out_animation);
            srh_table.setVisibility(View.GONE);
            get_option_ary[6] = "0";
            //オプション設定調整
            set_option.set_option(getContext(), get_option_ary, 0);
        }
    }

    //置き換えボックスを閉じる
    public void set_rep_close_btn() {

        //設定取得
        String[] get_option_ary;
        get_option_ary = set_option.get_option(getContext());

        if (get_option_ary[7] != null && get_option_ary[7].equals("1")) {
            rep_table.startAnimation(view_out_animation);
            rep_table.setVisibility(View.GONE);
            get_option_ary[7] = "0";
            //オプション設定調整
            set_option.set_option(getContext(), get_option_ary, 0);
        }
    }

    //行移動ボックスを閉じる
    public void set_gyo_close_btn() {

        // Falls back to getContext() when no context is cached, and does nothing without one.
        if (context == null) {
            context = getContext();
        }

        if (context != null) {
            //設定取得
            String[] get_option_ary;
            get_option_ary = set_option.get_option(context);

            if (get_option_ary[8] != null && get_option_ary[8].equals("1")) {
                gyo_table.startAnimation(view_out_animation);
                gyo_table.setVisibility(View.GONE);
                get_option_ary[8] = "0";
                //オプション設定調整
                set_option.set_option(context, get_option_ary, 0);
            }
        }
    }

    //タグエリアを閉じる
    public void set_tag_close_btn(Context mContext) {

        if (mContext != null) {

            //設定取得
            String[] get_option_ary;
            get_option_ary = set_option.get_option(mContext);

            //タグエリア表示中の場合
            if (get_option_ary[12] != null && get_option_ary[12].equals("1")) {

                // Both tag rows share one newly loaded out animation before they are hidden
                // together with the splitter.
                Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.view_out_animation);

                //タグ領域を非表示
                tag_table01.startAnimation(animation);
                tag_table02.startAnimation(animation);
                tag_table01.setVisibility(View.GONE);
                tag_table02.setVisibility(View.GONE);

                //スプリッタを非表示
                table05.setVisibility(View.GONE);

                //非表示を保存
                get_option_ary[12] = "0";
                //オプション設定調整
                set_option.set_option(mContext, get_option_ary, 0);
            }
        }
    }

    //タブを開く
    public void set_tab_open(String file_nm_tmp) {

        // Opens file_nm_tmp as a new tab inserted at the selected index, shifting later tabs
        // right. It counts one more tab and reveals the next slot, hiding the new-file button at
        // ten; when the count is already at the limit it only shows msg_016. The text comes from
        // MainActivity.ex_text for external opens, otherwise from the file in the save directory.
        tab_open_flg = 0;

        //一時領域
        int tab_cnt_tmp = 0;
        int tab_cnt_cng = 0;
        String [][] tab_ary_tmp = new String[tab_open_limit][tab_clm_limit];

        //すでにタブが開かれているか確認
        int already_open_chk = 0;
        // A file already in a tab is not inserted again; the tab is still selected through tab_chg
        // below.
        for (int i = 0; i < tab_ary.length; i++) {
            if (tab_ary[i][1] != null && !tab_ary[i][1].equals("")) {
                if (tab_ary[i][1].equals(file_nm_tmp)) {
                    //ファイルを開いたことにする
                    already_open_chk = 1;
                }
            }
        }

        //限界以下の場合
        if (tab_open_cnt < tab_open_limit) {

            //開いたタブのカウントアップ
            tab_open_cnt = tab_open_cnt + 1;

            if (tab_open_cnt == 1) {
                tab_open_flg = 1;
                tab01_text.setVisibility(View.VISIBLE);
                tab01_ll.setVisibility(View.VISIBLE);
            } else if (tab_open_cnt == 2) {
                tab_open_flg = 1;
                tab02_text.setVisibility(View.VISIBLE);
                tab02_ll.setVisibility(View.VISIBLE);
            } else if (tab_open_cnt == 3) {
                tab_open_flg = 1;
                tab03_text.setVisibility(View.VISIBLE);
                tab03_ll.setVisibility(View.VISIBLE);
            } else if (tab_open_cnt == 4) {
                tab_open_flg = 1;
                tab04_text.setVisibility(View.VISIBLE);
                tab04_ll.setVisibility(View.VISIBLE);
            } else if (tab_open_cnt == 5) {
                tab_open_flg = 1;
                tab05_text.setVisibility(View.VISIBLE);
                tab05_ll.setVisibility(View.VISIBLE);
            } else if (tab_open_cnt == 6) {
                tab_open_flg = 1;
                tab06_text.setVisibility(View.VISIBLE);
                tab06_ll.setVisibility(View.VISIBLE);
            } else if (tab_open_cnt == 7) {
                tab_open_flg = 1;
                tab07_text.setVisibility(View.VISIBLE);
                tab07_ll.setVisibility(View.VISIBLE);
            } else if (tab_open_cnt == 8) {
                tab_open_flg = 1;
                tab08_text.setVisibility(View.VISIBLE);
                tab08_ll.setVisibility(View.VISIBLE);
            } else if (tab_open_cnt == 9) {
                tab_open_flg = 1;
                tab09_text.setVisibility(View.VISIBLE);
                tab09_ll.setVisibility(View.VISIBLE);
            } else if (tab_open_cnt == 10) {
                tab_open_flg = 1;
                tab10_text.setVisibility(View.VISIBLE);
                tab10_ll.setVisibility(View.VISIBLE);
                //頭打ちになったので「新規」ボタンも消す
                open_btn.setVisibility(View.GONE);
            }

            if (tab_open_flg == 1) {

                String file_nm = "";

                // The new tab goes in at the stored selection, which open_file_forced sets to 0
                // before calling.
                int set_tab_no_tmp = Integer.parseInt(common_item.get_tab_no(getContext()));

                String edit_text_tmp = "";

                //外部から呼ばれた場合は渡されたテキスト、それ以外はファイル読み込み
                if (call_app_flg == 1 || out_file_flg == 1) {
                    edit_text_tmp = MainActivity.ex_text;
                } else {
                    String file_url_tmp = common_util.get_seve_dir(getContext());
                    edit_text_tmp = common_util.get_file_data_string(file_nm_tmp, file_url_tmp);
                }

                //ファイル名、エディットテキスト格納
                file_nm = file_nm_tmp;

                // An empty name gets a new name from common_util for column 0, while column 1
                // keeps the name that was passed in.
                if (file_nm == null || file_nm.equals("")) {
                    //新規ファイル名を取得
                    file_nm = common_util.get_new_file_nm(getContext());
                }

                if (edit_text_tmp != null) {
                    if (edit_text_tmp.equals("")) {
                    }
                }

                //タブが重複していない場合のみ追加
                if (already_open_chk == 0) {

                    //選択されたタブ位置にのみ追加
                    for (int i = 0; i < tab_ary.length; i++) {

                        // Copies the rows before the insert index, writes the new row at it and
                        // copies the rest after it. Example: tabs A, B, C with index 1 selected
                        // give A, X, B, C once tab_open_cnt has become 4.
                        if (tab_cnt_cng < set_tab_no_tmp) {
                            tab_ary_tmp[tab_cnt_cng] = tab_ary[tab_cnt_tmp];
                            tab_cnt_cng = tab_cnt_cng + 1;
                            tab_cnt_tmp = tab_cnt_tmp + 1;
                        } else if (tab_cnt_cng == set_tab_no_tmp){

                            //クリックされたところに開いたタブを追加
                            boolean tab_result = false;
                            // Checks the rows copied so far once more before writing the new row.
                            for(int chk_cnt = 0 ; chk_cnt < tab_ary_tmp.length ; chk_cnt++){
                                if(tab_ary_tmp[chk_cnt][1] != null && !tab_ary_tmp[chk_cnt][1].equals("")) {
                                    if(tab_ary_tmp[chk_cnt][1].equals(file_nm_tmp)) {
                                        tab_result = true;
                                        chk_cnt = tab_ary_tmp.length;
                                    }
                                }
                            }
                            //既にタブが開かれていないなら追加
                            if(!tab_result) {
                                tab_ary_tmp[tab_cnt_cng][0] = file_nm;
                                tab_ary_tmp[tab_cnt_cng][1] = file_nm_tmp;
                                tab_ary_tmp[tab_cnt_cng][2] = edit_text_tmp;
                                tab_ary_tmp[tab_cnt_cng][3] = "0";
                                tab_cnt_cng = tab_cnt_cng + 1;
                            }
                        } else if (tab_cnt_cng > set_tab_no_tmp) {

                            if (tab_cnt_cng < tab_open_cnt) {
                                tab_ary_tmp[tab_cnt_cng] = tab_ary[tab_cnt_tmp];
                                tab_cnt_cng = tab_cnt_cng + 1;
                                tab_cnt_tmp = tab_cnt_tmp + 1;
                            }

                        }
                    }

                    //呼び出し履歴に追加
                    common_hist.set_hist_csv(getContext(), file_nm_tmp);

                    // tab_ary now refers to a new array. tab_chg below hands it, and the open
                    // count, to MainActivity.
                    tab_ary = null;
                    tab_ary = tab_ary_tmp;
                }

                //タブの色を変更
                tab_chg(set_tab_no_tmp);

                //タブ部にアニメーションを設定
                if (set_tab_no_tmp == 0) {
                    // Animates the slot at the selected index, where the new tab was placed.
                    tab01_ll.startAnimation(tab_in_animation);
                } else if (set_tab_no_tmp == 1) {
                    tab02_ll.startAnimation(tab_in_animation);
                } else if (set_tab_no_tmp == 2) {
                    tab03_ll.startAnimation(tab_in_animation);
                } else if (set_tab_no_tmp == 3) {
                    tab04_ll.startAnimation(tab_in_animation);
                } else if (set_tab_no_tmp == 4) {
                    tab05_ll.startAnimation(tab_in_animation);
                } else if (set_tab_no_tmp == 5) {
                    tab06_ll.startAnimation(tab_in_animation);
                } else if (set_tab_no_tmp == 6) {
                    tab07_ll.startAnimation(tab_in_animation);
                } else if (set_tab_no_tmp == 7) {
                    tab08_ll.startAnimation(tab_in_animation);
                } else if (set_tab_no_tmp == 8) {
                    tab09_ll.startAnimation(tab_in_animation);
                } else if (set_tab_no_tmp == 9) {
                    tab10_ll.startAnimation(tab_in_animation);

                }
            }
        } else {
            //頭打ちメッセージ
            Toast.makeText(getContext(), getString(R.string.msg_016), Toast.LENGTH_LONG).show();
        }
    }

    //タブ色変更
    public void tab_chg(int tab_no_tmp) {

        // Makes the given tab the selected one: all labels get the off background and padding, all
        // tabs are saved once the fragment is open, the note id is looked up, the chosen label is
        // highlighted and every slot is relabeled, the index is stored, the file is loaded into
        // the editor, the strip is scrolled, the file is remembered in option 14, the note color
        // is applied and the undo log is cleared.
        int tab_pdd_top_num = getResources().getDimensionPixelSize(R.dimen.tab_padding_on_top); // ディメンションから数値を取り出す！
        int tab_pdd_left_num = getResources().getDimensionPixelSize(R.dimen.tab_padding_on_left); // ディメンションから数値を取り出す！
        int tab_pdd_right_num = getResources().getDimensionPixelSize(R.dimen.tab_padding_on_right); // ディメンションから数値を取り出す！
        int tab_pdd_bottom_num = getResources().getDimensionPixelSize(R.dimen.tab_padding_on_bottom); // ディメンションから数値を取り出す！

        int tab_pdd_top_off = getResources().getDimensionPixelSize(R.dimen.tab_padding_off_top); // ディメンションから数値を取り出す！
        int tab_pdd_left_off = getResources().getDimensionPixelSize(R.dimen.tab_padding_off_left); // ディメンションから数値を取り出す！
        int tab_pdd_right_off = getResources().getDimensionPixelSize(R.dimen.tab_padding_off_right); // ディメンションから数値を取り出す！
        int tab_pdd_bottom_off = getResources().getDimensionPixelSize(R.dimen.tab_padding_off_bottom); // ディメンションから数値を取り出す！

        tab01_text.setBackgroundResource(R.drawable.tab_sel_off);
        tab02_text.setBackgroundResource(R.drawable.tab_sel_off);
        tab03_text.setBackgroundResource(R.drawable.tab_sel_off);
        tab04_text.setBackgroundResource(R.drawable.tab_sel_off);
        tab05_text.setBackgroundResource(R.drawable.tab_sel_off);
        tab06_text.setBackgroundResource(R.drawable.tab_sel_off);
        tab07_text.setBackgroundResource(R.drawable.tab_sel_off);
        tab08_text.setBackgroundResource(R.drawable.tab_sel_off);
        tab09_text.setBackgroundResource(R.drawable.tab_sel_off);
        tab10_text.setBackgroundResource(R.drawable.tab_sel_off);

        //余白調整
        tab01_text.setPadding(tab_pdd_left_off, tab_pdd_top_off, tab_pdd_right_off, tab_pdd_bottom_off);
        tab02_text.setPadding(tab_pdd_left_off, tab_pdd_top_off, tab_pdd_right_off, tab_pdd_bottom_off);
        tab03_text.setPadding(tab_pdd_left_off, tab_pdd_top_off, tab_pdd_right_off, tab_pdd_bottom_off);
        tab04_text.setPadding(tab_pdd_left_off, tab_pdd_top_off, tab_pdd_right_off, tab_pdd_bottom_off);
        tab05_text.setPadding(tab_pdd_left_off, tab_pdd_top_off, tab_pdd_right_off, tab_pdd_bottom_off);
        tab06_text.setPadding(tab_pdd_left_off, tab_pdd_top_off, tab_pdd_right_off, tab_pdd_bottom_off);
        tab07_text.setPadding(tab_pdd_left_off, tab_pdd_top_off, tab_pdd_right_off, tab_pdd_bottom_off);
        tab08_text.setPadding(tab_pdd_left_off, tab_pdd_top_off, tab_pdd_right_off, tab_pdd_bottom_off);
        tab09_text.setPadding(tab_pdd_left_off, tab_pdd_top_off, tab_pdd_right_off, tab_pdd_bottom_off);
        tab10_text.setPadding(tab_pdd_left_off, tab_pdd_top_off, tab_pdd_right_off, tab_pdd_bottom_off);

        // The save happens before the editor is reloaded, so callers must already have written the
        // editor text into the old tab's row.
        if (editText != null && fragment_note_open_lfg == 1) {
            //全体を保存する
            MainActivity.tab_ary = tab_ary;
            MainActivity.save_all(0);
            MainActivity.save_all_bk();
        }

        //選択されたタブのノートIDを取得
        set_niid = 0;
        // The note id stays 0 for a tab without a file name.
        if (tab_ary[tab_no_tmp][1] != null && !tab_ary[tab_no_tmp][1].equals("")) {
            set_niid = DatabaseHelper.get_niid(tab_ary[tab_no_tmp][1],0);
        }

        //タブ色変更
        if (tab_no_tmp >= 0) {
            // Indexes 0-9 map to the labels tab01-tab10; set_tab records the chosen view for
            // tinting.
            if (tab_no_tmp == 0) {
                tab01_text.setBackgroundResource(R.drawable.tab_sel_on);
                tab01_text.setPadding(tab_pdd_left_num, tab_pdd_top_num, tab_pdd_right_num, tab_pdd_bottom_num);
                set_tab = tab01_text;
            } else if (tab_no_tmp == 1) {
                tab02_text.setBackgroundResource(R.drawable.tab_sel_on);
                tab02_text.setPadding(tab_pdd_left_num, tab_pdd_top_num, tab_pdd_right_num, tab_pdd_bottom_num);
                set_tab = tab02_text;
            } else if (tab_no_tmp == 2) {
                tab03_text.setBackgroundResource(R.drawable.tab_sel_on);
                tab03_text.setPadding(tab_pdd_left_num, tab_pdd_top_num, tab_pdd_right_num, tab_pdd_bottom_num);
                set_tab = tab03_text;
            } else if (tab_no_tmp == 3) {
                tab04_text.setBackgroundResource(R.drawable.tab_sel_on);
                tab04_text.setPadding(tab_pdd_left_num, tab_pdd_top_num, tab_pdd_right_num, tab_pdd_bottom_num);
                set_tab = tab04_text;
            } else if (tab_no_tmp == 4) {
                tab05_text.setBackgroundResource(R.drawable.tab_sel_on);
                tab05_text.setPadding(tab_pdd_left_num, tab_pdd_top_num, tab_pdd_right_num, tab_pdd_bottom_num);
                set_tab = tab05_text;
            } else if (tab_no_tmp == 5) {
                tab06_text.setBackgroundResource(R.drawable.tab_sel_on);
                tab06_text.setPadding(tab_pdd_left_num, tab_pdd_top_num, tab_pdd_right_num, tab_pdd_bottom_num);
                set_tab = tab06_text;
            } else if (tab_no_tmp == 6) {
                tab07_text.setBackgroundResource(R.drawable.tab_sel_on);
                tab07_text.setPadding(tab_pdd_left_num, tab_pdd_top_num, tab_pdd_right_num, tab_pdd_bottom_num);
                set_tab = tab07_text;
            } else if (tab_no_tmp == 7) {
                tab08_text.setBackgroundResource(R.drawable.tab_sel_on);
                tab08_text.setPadding(tab_pdd_left_num, tab_pdd_top_num, tab_pdd_right_num, tab_pdd_bottom_num);
                set_tab = tab08_text;
            } else if (tab_no_tmp == 8) {
                tab09_text.setBackgroundResource(R.drawable.tab_sel_on);
                tab09_text.setPadding(tab_pdd_left_num, tab_pdd_top_num, tab_pdd_right_num, tab_pdd_bottom_num);
                set_tab = tab09_text;
            } else if (tab_no_tmp == 9) {
                tab10_text.setBackgroundResource(R.drawable.tab_sel_on);
                tab10_text.setPadding(tab_pdd_left_num, tab_pdd_top_num, tab_pdd_right_num, tab_pdd_bottom_num);
                set_tab = tab10_text;
            }

            for (int i = 0; i < tab_ary.length; i++) {

                // Every slot label is rebuilt from its row's file name and the open count by
                // exc_tab_name, so labels follow the shifted rows after an insert or close.
                String exc_tab_nm = common_util.exc_tab_name(tab_open_cnt, tab_ary[i][1]);

                if (i == 0) {
                    tab01_text.setText(exc_tab_nm);
                } else if (i == 1) {
                    tab02_text.setText(exc_tab_nm);
                } else if (i == 2) {
                    tab03_text.setText(exc_tab_nm);
                } else if (i == 3) {
                    tab04_text.setText(exc_tab_nm);
                } else if (i == 4) {
                    tab05_text.setText(exc_tab_nm);
                } else if (i == 5) {
                    tab06_text.setText(exc_tab_nm);
                } else if (i == 6) {
                    tab07_text.setText(exc_tab_nm);
                } else if (i == 7) {
                    tab08_text.setText(exc_tab_nm);
                } else if (i == 8) {
                    tab09_text.setText(exc_tab_nm);
                } else if (i == 9) {
                    tab10_text.setText(exc_tab_nm);
                }
            }
            //現在位置を保存
            common_item.set_tab_no(getContext(), String.valueOf(tab_no_tmp));
            // The in-memory index and the remembered index both follow the new selection.
            set_tab_no = tab_no_tmp;
            set_tab_no_pre = tab_no_tmp;
            MainActivity.tab_ary = tab_ary;
            MainActivity.tab_open_cnt = tab_open_cnt;

            //テキストエリアにファイルを書き込み
            set_note_edittext(tab_ary[tab_no_tmp][1]);

            // Scrolling is posted so that widths are measured after layout; the offset is the
            // widths of the slots up to the selected one plus the buttons, minus the row width,
            // plus 200 pixels, which brings the selected tab toward the right edge.
            final HorizontalScrollView hSView = (HorizontalScrollView) rootView.findViewById(R.id.sv_01);
            final int set_tab_nb = tab_no_tmp;
            hSView.post(new Runnable() {
                @Override
                public void run() {
                    TableRow tr = (TableRow) rootView.findViewById(R.id.tr02);
                    if (set_tab_nb == 0) {
                        hSView.scrollTo(tab01_ll.getWidth() + open_btn.getWidth() + close_btn.getWidth() - tr.getWidth() + 200, 0);
                    } else if (set_tab_nb == 1) {
                        hSView.scrollTo(tab01_ll.getWidth() + tab02_ll.getWidth() + open_btn.getWidth() + close_btn.getWidth() - tr.getWidth() + 200, 0);
                    } else if (set_tab_nb == 2) {
                        hSView.scrollTo(tab01_ll.getWidth() + tab02_ll.getWidth() + tab03_ll.getWidth() + open_btn.getWidth() + close_btn.getWidth() - tr.getWidth() + 200, 0);
                    } else if (set_tab_nb == 3) {
                        hSView.scrollTo(tab01_ll.getWidth() + tab02_ll.getWidth() + tab03_ll.getWidth() + tab04_ll.getWidth() + open_btn.getWidth() + close_btn.getWidth() - tr.getWidth() + 200, 0);
                    } else if (set_tab_nb == 4) {
                        hSView.scrollTo(tab01_ll.getWidth() + tab02_ll.getWidth() + tab03_ll.getWidth() + tab04_ll.getWidth() + tab05_ll.getWidth() + open_btn.getWidth() + close_btn.getWidth() - tr.getWidth() + 200, 0);
                    } else if (set_tab_nb == 5) {
                        hSView.scrollTo(tab01_ll.getWidth() + tab02_ll.getWidth() + tab03_ll.getWidth() + tab04_ll.getWidth() + tab05_ll.getWidth() + tab06_ll.getWidth() + open_btn.getWidth() + close_btn.getWidth() - tr.getWidth() + 200, 0);
                    } else if (set_tab_nb == 6) {
                        hSView.scrollTo(tab01_ll.getWidth() + tab02_ll.getWidth() + tab03_ll.getWidth() + tab04_ll.getWidth() + tab05_ll.getWidth() + tab06_ll.getWidth() + tab07_ll.getWidth() + open_btn.getWidth() + close_btn.getWidth() - tr.getWidth() + 200, 0);
                    } else if (set_tab_nb == 7) {
                        hSView.scrollTo(tab01_ll.getWidth() + tab02_ll.getWidth() + tab03_ll.getWidth() + tab04_ll.getWidth() + tab05_ll.getWidth() + tab06_ll.getWidth() + tab07_ll.getWidth() + tab08_ll.getWidth() + open_btn.getWidth() + close_btn.getWidth() - tr.getWidth() + 200, 0);
                    } else if (set_tab_nb == 8) {
                        hSView.scrollTo(tab01_ll.getWidth() + tab02_ll.getWidth() + tab03_ll.getWidth() + tab04_ll.getWidth() + tab05_ll.getWidth() + tab06_ll.getWidth() + tab07_ll.getWidth() + tab08_ll.getWidth() + tab09_ll.getWidth() + open_btn.getWidth() + close_btn.getWidth() - tr.getWidth() + 200, 0);
                    } else if (set_tab_nb == 9) {
                        hSView.scrollTo(tab01_ll.getWidth() + tab02_ll.getWidth() + tab03_ll.getWidth() + tab04_ll.getWidth() + tab05_ll.getWidth() + tab06_ll.getWidth() + tab07_ll.getWidth() + tab08_ll.getWidth() + tab09_ll.getWidth() + tab10_ll.getWidth() + close_btn.getWidth() - tr.getWidth() + 200, 0);
                    } else {
                        hSView.scrollTo(0, 0);
                    }
                }
            });

            //アプリ再起動用に格納
            //ファイル名をオプション設定ファイルに保存
            if (tab_ary[tab_no_tmp][1] != null && !tab_ary[tab_no_tmp][1].equals("")) {
                //オプション設定内容を取得
                String[] get_option_ary;
                // Option 14 keeps the selected file name for the next start.
                get_option_ary = set_option.get_option(getContext());
                //ファイル名を入れる
                get_option_ary[14] = tab_ary[tab_no_tmp][1];
                //オプション設定調整
                set_option.set_option(getContext(), get_option_ary, 0);
            }

            // Color option 3 values of 6 or more fall back to "0"; a color in column 8 of the
            // note_info row overrides the option.
            String color_flg = set_option.get_option(getContext())[3];
            if (color_flg != null && !color_flg.equals("")) {
                if (Integer.parseInt(color_flg) >= 6) {
                    color_flg = "0";
                }
            }

            //note_infoから色情報を選択
            String [] note_data;
            note_data = DatabaseHelper.sel_note_info_data(0, tab_ary[tab_no_tmp][1]);
            String font_color_tmp = "";
            if (note_data[8] == null || note_data[8].equals("")) {
                font_color_tmp = color_flg;
            } else {
                font_color_tmp = note_data[8];
            }

            set_note_color(font_color_tmp);

        } else {
            //1つ目を選択
            tab01_text.setBackgroundResource(R.drawable.tab_sel_on);
        }

        //アンドゥー情報をリクリア
        reset_undo_edittext_ary();

    }

    //エディットテキストの色変更
    public void chg_font_color (Context context) {

        // Option 18 picks one of four colors, 0 to 3; option 3 equal to "5" selects the 1xx
        // palette, other values the 0xx palette, and any other option 18 value leaves the text
        // color unchanged.
        if (context != null) {

            String [] get_option_ary = set_option.get_option(context);

            if (get_option_ary != null) {

                if (editText != null) {
                    if (get_option_ary[18] != null && !get_option_ary[18].equals("")) {
                        if (get_option_ary[3] != null && !get_option_ary[3].equals("")) {
                            //色変更
                            if (get_option_ary[3].equals("5")) {
                                if (get_option_ary[18].equals("0")) {
                                    editText.setTextColor(ContextCompat.getColor(getContext(), R.color.font_color_100));
                                } else if (get_option_ary[18].equals("1")) {
                                    editText.setTextColor(ContextCompat.getColor(getContext(), R.color.font_color_101));
                                } else if (get_option_ary[18].equals("2")) {
                                    editText.setTextColor(ContextCompat.getColor(getContext(), R.color.font_color_102));
                                } else if (get_option_ary[18].equals("3")) {
                                    editText.setTextColor(ContextCompat.getColor(getContext(), R.color.font_color_103));
                                }
                            } else {
                                if (get_option_ary[18].equals("0")) {
                                    editText.setTextColor(ContextCompat.getColor(getContext(), R.color.font_color_000));
                                } else if (get_option_ary[18].equals("1")) {
                                    editText.setTextColor(ContextCompat.getColor(getContext(), R.color.font_color_001));
                                } else if (get_option_ary[18].equals("2")) {
                                    editText.setTextColor(ContextCompat.getColor(getContext(), R.color.font_color_002));
                                } else if (get_option_ary[18].equals("3")) {
                                    editText.setTextColor(ContextCompat.getColor(getContext(), R.color.font_color_003));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    //ファイルを強制的に開く
    public void open_file_forced(String file_nm_tmp) {

        // Empty names are ignored; a new note's file need not exist yet. A file already in a tab
        // just gets that tab selected.
        if (file_nm_tmp == null || file_nm_tmp.equals("")) {
            return;
        }

        //タブから同じファイルが開いていないか確認
        boolean chk_flg = false;
        int set_tab_no_tmp = 0;

        // Finds the first tab whose file name matches and stops the loop at once.
        for (int i = 0; i < tab_ary.length; i++) {
            if (tab_ary[i][1] != null && !tab_ary[i][1].equals("")) {
                if (tab_ary[i][1].equals(file_nm_tmp)) {
                    //ファイルを開いたことにする
                    chk_flg = true;
                    set_tab_no_tmp = i;
                    i = tab_ary.length;
                }
            }
        }

        // A file not yet open is added at index 0. With all ten tabs open the last tab is first
        // selected and closed to free a slot: for example, ten tabs lose the one at index 9, and
        // the new file goes in at index 0 with the other nine shifted right.
        if (!chk_flg) {

            //ファイルが開かれていない。
            //タブが10個開かれている場合は、
            //最後のファイルを閉じる、選択タブを移す処理を行う
            if (tab_open_cnt >= tab_open_limit) {
                //選択位置を変える (エディットテキストも最後のタブの内容にする)
                tab_chg(tab_open_cnt - 1);
                //選択中のタブ位置を閉じる
                set_tab_close();
            }

            //タブを追加する
            set_tab_no = 0;
            common_item.set_tab_no(getContext(), String.valueOf(0));

            //ファイルを開く
            set_tab_open(file_nm_tmp);

        } else {
            //ファイルが開かれている
            //該当ファイルのタブをアクティブにする

            set_tab_no = set_tab_no_tmp;
            // A file that is already open just gets its tab stored and selected.
            common_item.set_tab_no(getContext(), String.valueOf(set_tab_no_tmp));
            tab_chg(set_tab_no_tmp);

        }
    }

    //ファイルを開いているか探す
    public int file_open_chk(String file_nm_tmp) {

        // Returns the index of the first tab with this file name, or -1 for a null or empty name
        // or no match; for example, with tabs A, B, C the name "B" gives 1.
        if (file_nm_tmp == null || file_nm_tmp.equals("")) {
            return -1;
        }

        //タブから同じファイルが開いていないか確認
        int set_tab_no_tmp = -1;

        for (int i = 0; i < tab_ary.length; i++) {
            if (tab_ary[i][1] != null && !tab_ary[i][1].equals("")) {
                if (tab_ary[i][1].equals(file_nm_tmp)) {
                    set_tab_no_tmp = i;
                    i = tab_ary.length;
                }
            }
        }

        //開いている場合はタブ位置、無ければ-1を返す
        return set_tab_no_tmp;

    }

    //タブ名の有無を確認する
    public int chk_tab_nm_umu(String file_nm) {

        // Returns 1 if any tab row holds this file name, otherwise 0; a null or empty name matches
        // nothing and gives 0.
        boolean chk_tab_flg = false;

        for (int i = 0; i < tab_ary.length; i++) {
            if (tab_ary[i][1] != null && !tab_ary[i][1].equals("")) {
                if (tab_ary[i][1].equals(file_nm)) {
                    //ファイルがすでに開かれていることにする
                    chk_tab_flg = true;
                }
            }
        }

        return chk_tab_flg ? 1 : 0;

    }

    //ここではエディットテキストの表示を行う
    public void set_note_edittext(String file_nm) {

        //ファイル内容メモリ
        String str_tmp = "";

        // Holds the file's text when chk_file_exists returns 0. A file that is not there yet (its
        // move or save is still running) takes its tab's text, if any; otherwise it stays empty.
        // External text replaces it when an external-open flag is set.
        int open_tab_no = file_open_chk(file_nm);
        if (common_util.chk_file_exists(getActivity(), file_nm, "") == 0) {
            String file_url_tmp = common_util.get_seve_dir(getContext());
            str_tmp = common_util.get_file_data_string(file_nm, file_url_tmp);
        } else if (open_tab_no >= 0 && tab_ary[open_tab_no][2] != null) {
            //移動・保存がまだのファイルはタブの内容
            str_tmp = tab_ary[open_tab_no][2];
        }

        if (call_app_flg != 0 || out_file_flg != 0) {
            //外部から渡されたテキストをセット
            str_tmp = MainActivity.ex_text;
        }

        //拡張子を除く
        String file_nm_ext = "";
        // The title and the hint show the name without its extension.
        file_nm_ext = common_util.del_extension(file_nm);

        // The setText below is not logged, and undo_text_pre becomes the loaded text so the first
        // real edit is diffed against it.
        undo_status_flg = 1;

        //画面部品にセット
        file_nm_text_view.setText(file_nm_ext);
        editText.setHint(file_nm_ext);
        editText.setText(str_tmp);

        undo_text_pre = str_tmp;

        undo_status_flg = 0;

    }

    //文字数を表示する
    public void set_edittext_len(String edittext_text) {

        // Empty text shows 0 characters and 1 line.
        if (edittext_text != null) {

            int len_num = edittext_text.length();
            int gyo_num = 0;
            int hit_pos = 0;
            int gyo_pos = 0;
            int cnt = 0;

            //行数を数える
            while (hit_pos >= 0) {
                // Each pass finds the next newline from gyo_pos; the pass that finds none also
                // counts, so cnt ends as the number of newlines plus one, which is the line count.
                hit_pos = edittext_text.indexOf("\n", gyo_pos);
                gyo_pos = hit_pos + 1;
                cnt++;
            }

            //改行を除いた文字数
            len_num = len_num - cnt;
            // Subtracting cnt and adding one subtracts exactly the newlines: "ab\ncd" has length 5
            // and cnt 2, so it shows 4 characters and 2 lines.
            len_num = len_num + 1;

            if (len_num < 0) {
                len_num = 0;
            }

            if (cnt >= 0) {
                gyo_num = cnt;
            }

            //文字数
            if (len != null) {
                len.setText(String.valueOf(len_num));
            }
            //行数
            if (line != null) {
                line.setText(String.valueOf(gyo_num));
            }
        }
    }

    //タグの表示を行う
    public void set_tag(int user_action_flg, String[][] keyword_ary, String[][] keyword_pos_ary) {

        //アニメーション有無
        tag_anima_umu_flg = user_action_flg;

        //非表示
        tag_table01.setVisibility(View.GONE);
        tag_table02.setVisibility(View.GONE);

        // Both tag rows are hidden first; set_tag_ClickListener shows row 1 when slot 0 has a tag
        // and row 2 when slot 5 has one. Slots 0-9 take the first ten distinct tags and slot 10
        // appears when an eleventh exists.
        if (keyword_ary != null && keyword_pos_ary != null) {
            set_tag_ClickListener(null, tag01, 0, keyword_ary, keyword_pos_ary);
            set_tag_ClickListener(null, tag02, 1, keyword_ary, keyword_pos_ary);
            set_tag_ClickListener(null, tag03, 2, keyword_ary, keyword_pos_ary);
            set_tag_ClickListener(null, tag04, 3, keyword_ary, keyword_pos_ary);
            set_tag_ClickListener(null, tag05, 4, keyword_ary, keyword_pos_ary);
            set_tag_ClickListener(null, tag06, 5, keyword_ary, keyword_pos_ary);
            set_tag_ClickListener(null, tag07, 6, keyword_ary, keyword_pos_ary);
            set_tag_ClickListener(null, tag08, 7, keyword_ary, keyword_pos_ary);
            set_tag_ClickListener(null, tag09, 8, keyword_ary, keyword_pos_ary);
            set_tag_ClickListener(null, tag10, 9, keyword_ary, keyword_pos_ary);
            set_tag_etc_ClickListener(tag_etc, 10, keyword_ary, keyword_pos_ary);
        }
    }
    //編集エリアの色変更
    public void set_note_color(String font_color) {

        //文字色の変更
        common_util.set_color(font_color);
        //file_nm_text_view
        file_nm_text_view.setTextColor(ContextCompat.getColor(getContext(), common_util.color_text));
        // These views take the color fields of common_util read after set_color(font_color), so
        // the set_color call must stay first.
        note_title_ll.setBackgroundColor(ContextCompat.getColor(getContext(), common_util.app_fragment_bg));
        note_title_line_ll.setBackgroundColor(ContextCompat.getColor(getContext(), common_util.tab_sel_off));
        tab_under_line.setBackgroundColor(ContextCompat.getColor(getContext(), common_util.tab_sel_on));

        //タブの色変更
        set_note_tab_color(font_color, set_tab);
    }

    //タブ色変更
    public void set_note_tab_color(String font_color, TextView select_tab_tmp) {
        // Gives the selected tab a new tab_sel_on drawable tinted with the palette color in SRC_IN
        // mode; a null view changes nothing.
        if (select_tab_tmp != null) {
            //選択タブの更新
            common_util.set_color(font_color);
            Drawable dra_bk = getContext().getDrawable(R.drawable.tab_sel_on);
            dra_bk.setTint(ContextCompat.getColor(getContext(), common_util.tab_sel_on));
            dra_bk.setTintMode(PorterDuff.Mode.SRC_IN);
            select_tab_tmp.setBackground(dra_bk);
        }
    }

    //その他タグのクリックリスナー
    public void set_tag_etc_ClickListener(TextView textView, int cnt_tmp, String[][] keyword_ary, String[][] keyword_pos_ary) {

        // Shown only when an eleventh distinct tag exists; the click opens the tag list dialog
        // with the ex_keyword fields as they are at click time, not with the parameters passed
        // here.
        if (keyword_ary[cnt_tmp][0] != null && !keyword_ary[cnt_tmp][0].equals("")) {
            //表示
            textView.setVisibility(View.VISIBLE);
            textView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (ex_keyword_ary != null && ex_keyword_pos_ary != null) {
                        //タグ一覧ダイアログを表示
                        DialogFragment_tag_list fragment_tag_list = new DialogFragment_tag_list();
                        fragment_tag_list.set_data(ex_keyword_ary, ex_keyword_pos_ary);
                        fragment_tag_list.show(MainActivity.getSupportFragmentManager(), "dialog");
                    }
                }
            });
        } else {
            textView.setVisibility(View.GONE);
        }

    }

    //各タグのリスナー設定
    public void set_tag_ClickListener(Dialog dialog, TextView textView, int tag_no, String[][] keyword_ary, String[][] ex_keyword_pos_ary_tmp) {

        // The label shows the tag's short form, its first three characters or fewer. Each click
        // jumps to the next stored offset of that tag and advances tag_pos_cnt_ary; an empty slot
        // wraps back to the first offset. Example: offsets "0" and "12" give clicks at 0, 12, 0. A
        // given dialog is dismissed after the jump.
        if (keyword_ary[tag_no][0] != null && !keyword_ary[tag_no][0].equals("")) {

            if (tag_no == 0) {
                if (tag_anima_umu_flg == 1) {
                    tag_table01.startAnimation(view_in_animation);
                }
                tag_table01.setVisibility(View.VISIBLE);
            }

            if (tag_no == 5) {
                if (tag_anima_umu_flg == 1) {
                    tag_table02.startAnimation(view_in_animation);
                }
                tag_table02.setVisibility(View.VISIBLE);
            }
            //表示
            textView.setVisibility(View.VISIBLE);

            textView.setText(keyword_ary[tag_no][1]);

            textView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    String txt_position = "";
                    txt_position = ex_keyword_pos_ary_tmp[tag_no][tag_pos_cnt_ary[tag_no]];

                    if (txt_position == null || txt_position.equals("")) {
                        tag_pos_cnt_ary[tag_no] = 0;
                        txt_position = ex_keyword_pos_ary_tmp[tag_no][tag_pos_cnt_ary[tag_no]];
                    }

                    if (txt_position != null && !txt_position.equals("")) {
                        //EditTextを選択状態にしてフォーカスあてる
                        editText.requestFocus();
                        int set_txt_position = Integer.parseInt(txt_position);
                        // Offsets found in older text may exceed the current length, so they are
                        // clamped before setSelection.
                        if (set_txt_position > editText.getText().length()) {
                            set_txt_position = editText.getText().length();
                        }
                        editText.setSelection(set_txt_position);
                        tag_pos_cnt_ary[tag_no] = tag_pos_cnt_ary[tag_no] + 1;
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    //行頭のタグ記号からタグ情報を抽出
    public String[][] ex_text(String edittext_text) {

        // Tags are lines that start with one of the marker characters below. Returns up to 1000
        // (line, start offset) pairs in text order. It also fills ex_keyword_ary with the distinct
        // lines and their first three characters or fewer, and ex_keyword_pos_ary with up to 200
        // start offsets per distinct line. Empty text clears both fields.
        String[][] return_ary = new String[1000][2];
        String[] tag_str = new String[50];

        String[][] str_keyword_ary = new String[1000][2];
        String[][] ex_keyword_pos_ary = new String[1000][200];

        // Null text leaves both fields as they were and returns an array of nulls.
        if (edittext_text != null) {
            tag_str[0] = "■";
            tag_str[1] = "□";
            tag_str[2] = "◆";
            tag_str[3] = "◇";
            tag_str[4] = "●";
            tag_str[5] = "○";
            tag_str[6] = "◎";
            tag_str[7] = "【";
            tag_str[8] = "『";
            tag_str[9] = "「";
            tag_str[10] = "（";
            tag_str[11] = "(";
            tag_str[12] = "・";
            tag_str[13] = "･";
            tag_str[14] = "〔";
            tag_str[15] = "<";
            tag_str[16] = "＜";

            tag_str[17] = "①";
            tag_str[18] = "②";
            tag_str[19] = "③";
            tag_str[20] = "④";
            tag_str[21] = "⑤";
            tag_str[22] = "⑥";
            tag_str[23] = "⑦";
            tag_str[24] = "⑧";
            tag_str[25] = "⑨";
            tag_str[26] = "⑩";
            tag_str[27] = "⑪";
            tag_str[28] = "⑫";
            tag_str[29] = "⑬";
            tag_str[30] = "⑭";
            tag_str[31] = "⑮";
            tag_str[32] = "⑯";
            tag_str[33] = "⑰";
            tag_str[34] = "⑱";
            tag_str[35] = "⑲";
            tag_str[36] = "⑳";

            int ary_cnt_001 = 0;
            boolean hit_flg = false;
            int hit_pos = 0;

            // The search starts at 0, so only a marker at the very first offset counts: "■A\nb"
            // yields "■A" at offset 0. The loop ends at the first matching marker.
            for (int i = 0; i < tag_str.length; i++) {
                if (tag_str[i] != null && !tag_str[i].equals("")) {
                    //1行目がタグ記号で始まるか確認
                    int keyword_hit_pos = edittext_text.indexOf(tag_str[i], hit_pos);
                    if (keyword_hit_pos == 0) {
                        hit_pos = keyword_hit_pos;
                        i = tag_str.length;
                        hit_flg = true;
                    }
                }
            }

            //1行目がタグ記号で始まっていれば追加
            if (hit_flg == true && hit_pos == 0) {
                // The end of the first line is looked for from one past the marker; without a
                // newline the whole text is the line.
                int line_end_tmp = edittext_text.indexOf("\n", (hit_pos + 1));
                if (line_end_tmp < 0) {
                    //1行だけの場合は末尾まで
                    line_end_tmp = edittext_text.length();
                }
                if (line_end_tmp >= 0) {
                    String edittext_text_sub = edittext_text.substring(hit_pos, line_end_tmp);
                    edittext_text_sub = edittext_text_sub.replaceAll("\n", "");
                    return_ary[ary_cnt_001][0] = edittext_text_sub;
                    return_ary[ary_cnt_001][1] = String.valueOf(hit_pos);
                    ary_cnt_001++;
                }
            }

            //行頭のタグ記号からタグリストを取得
            int hit_pos_pre = 0;
            int pos = 0;
            while (pos >= 0) {

                int set_pos = 0;
                hit_flg = false;

                // Finds the earliest line break followed by any marker, searching from hit_pos_pre
                // on. The next search starts at the end of that line; a tag on the last line ends
                // the scan.
                for (int i = 0; i < tag_str.length; i++) {

                    if (tag_str[i] != null && !tag_str[i].equals("")) {

                        int keyword_hit_pos = edittext_text.indexOf("\n" + tag_str[i], hit_pos_pre);

                        if (keyword_hit_pos >= 0) {
                            if (!hit_flg) {
                                //引っかかった場合
                                hit_flg = true;
                                set_pos = keyword_hit_pos;
                            } else if (keyword_hit_pos < set_pos) {
                                set_pos = keyword_hit_pos;
                            }
                        }
                    }
                }

                if (hit_flg) {

                    //結果Tag格納
                    String keyword_tmp = "";
                    // The match is the newline, so the marker sits one after it; the substring
                    // starts at the newline, which is then stripped. Example: in "x\n■A\nb" the
                    // match is at 1, the marker at 2, the next newline at 4, giving "■A" stored
                    // with offset 2.
                    int line_no_pre = set_pos + 1;
                    //次の検索開始位置は行末
                    hit_pos_pre = edittext_text.indexOf("\n", line_no_pre);

                    if (hit_pos_pre >= 0) {
                        keyword_tmp = edittext_text.substring((line_no_pre - 1), hit_pos_pre);
                    } else {
                        keyword_tmp = edittext_text.substring((line_no_pre - 1), edittext_text.length());
                        pos = -1;
                    }

                    keyword_tmp = keyword_tmp.replaceAll("\n", "");

                    return_ary[ary_cnt_001][0] = keyword_tmp;
                    return_ary[ary_cnt_001][1] = String.valueOf(line_no_pre);

                    ary_cnt_001++;

                    // At most 1000 tags are collected; the rest of the text is ignored.
                    if (ary_cnt_001 >= 1000) {
                        pos = -1;
                    }
                } else {
                    pos = -1;
                }
            }
            //文字配列内容を振り分ける
            for (int i = 0; i < return_ary.length; i++) {
                String keyWord = return_ary[i][0];
                String line_no = return_ary[i][1];
                if (keyWord != null && !keyWord.equals("")) {
                    hit_flg = false;
                    for (int j = 0; j < str_keyword_ary.length; j++) {
                        if (str_keyword_ary[j][0] != null && !str_keyword_ary[j][0].equals("")) {
                            if (keyWord.equals(str_keyword_ary[j][0])) {
                                hit_flg = true;
                                for (int k = 0; k < ex_keyword_pos_ary[j].length; k++) {
                                    if (ex_keyword_pos_ary[j][k] == null || ex_keyword_pos_ary[j][k].equals("")) {
                                        ex_keyword_pos_ary[j][k] = line_no;
                                        k = ex_keyword_pos_ary[j].length;
                                    }
                                }
                                j = str_keyword_ary.length;
                            }
                        }
                    }
                    //文字列が無い場合は行を追加する
                    if (!hit_flg) {
                        for (int j = 0; j < str_keyword_ary.length; j++) {
                            if (str_keyword_ary[j][0] == null || str_keyword_ary[j][0].equals("")) {
                                //文字列切り取りカウント設定
                                int edittext_text_fst_len = 3;   //文字数を設定（3つ目の文字まで取得）
                                if (keyWord.length() < edittext_text_fst_len) {
                                    edittext_text_fst_len = keyWord.length();
                                }
                                str_keyword_ary[j][0] = keyWord;
                                // Example: "■Agenda" gets the short form "■Ag", while "■A" keeps
                                // both characters.
                                str_keyword_ary[j][1] = keyWord.substring(0, edittext_text_fst_len);
                                ex_keyword_pos_ary[j][0] = line_no;
                                j = str_keyword_ary.length;
                            }
                        }
                    }
                }
            }

            ex_keyword_ary = str_keyword_ary;
            // The local array shadows the field, so the field is set through this.
            this.ex_keyword_pos_ary = ex_keyword_pos_ary;

        }

        return return_ary;

    }

    //タブを閉じる
    public void set_tab_close_ClickListener(ImageButton imageButton) {
        // The close button closes the selected tab.
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                set_tab_close();
            }
        });
    }

    //タブを閉じる変数変更処理
    public void set_tab_close() {

        //一時保存用配列
        String [][] tab_ary_tmp = new String[tab_open_limit][tab_clm_limit];
        // Closes the selected tab: the editor text, if not empty and different from the file, is
        // saved first; the highest visible slot is hidden, the row is removed and later rows shift
        // left, and the tab before the closed one becomes selected. Closing the only tab instead
        // saves the text, resets the stored index and leaves the editor through set_close_frg(0).
        int tab_cnt_cng = 0;

        //選択タブの番号取得
        int set_tab_no_tmp = Integer.parseInt(common_item.get_tab_no(getContext()));

        //選択タブの内容を取得
        String file_nm_tmp = tab_ary[set_tab_no_tmp][0];
        String file_nm = tab_ary[set_tab_no_tmp][1];
        String file_dat = "";

        boolean file_chk_flg = false;

        //変更が無いか確認
        if (editText != null) {
            file_dat = editText.getText().toString();
        }

        //エディットテキストの内容を比較
        if (file_dat != null && !file_dat.equals("")) {
            String file_url_tmp = common_util.get_seve_dir(getContext());
            String byte_file_str = common_util.get_file_data_string(file_nm, file_url_tmp);
            // The editor is compared with the file on disk; empty editor text counts as unchanged
            // and is not saved here.
            if (!file_dat.equals(byte_file_str)) {
                file_chk_flg = true;
            }
        }

        //変更があった場合
        if (file_chk_flg == true) {

            //一時格納
            tab_ary[set_tab_no_tmp][0] = file_nm_tmp;
            tab_ary[set_tab_no_tmp][1] = file_nm;
            tab_ary[set_tab_no_tmp][2] = file_dat;

            //ファイルの更新or新規追加
            if (file_nm != null && !file_nm.equals("")) {
                MainActivity.sv_file_save(0, file_nm, "", file_dat);
            }
        }

        //最後尾のタブを非表示
        if (tab_open_cnt != 1) {
            // Rows shift left, so the highest-numbered slot is the one hidden; with one tab open
            // no slot is hidden.
            if (tab_open_cnt == 2) {
                tab02_text.setVisibility(View.GONE);
                tab02_ll.setVisibility(View.GONE);
            } else if (tab_open_cnt == 3) {
                tab03_text.setVisibility(View.GONE);
                tab03_ll.setVisibility(View.GONE);
            } else if (tab_open_cnt == 4) {
                tab04_text.setVisibility(View.GONE);
                tab04_ll.setVisibility(View.GONE);
            } else if (tab_open_cnt == 5) {
                tab05_text.setVisibility(View.GONE);
                tab05_ll.setVisibility(View.GONE);
            } else if (tab_open_cnt == 6) {
                tab06_text.setVisibility(View.GONE);
                tab06_ll.setVisibility(View.GONE);
            } else if (tab_open_cnt == 7) {
                tab07_text.setVisibility(View.GONE);
                tab07_ll.setVisibility(View.GONE);
            } else if (tab_open_cnt == 8) {
                tab08_text.setVisibility(View.GONE);
                tab08_ll.setVisibility(View.GONE);
            } else if (tab_open_cnt == 9) {
                tab09_text.setVisibility(View.GONE);
                tab09_ll.setVisibility(View.GONE);
            } else if (tab_open_cnt == 10) {
                tab10_text.setVisibility(View.GONE);
                tab10_ll.setVisibility(View.GONE);
            }
        }

        //選択タブ以外をコピー
        for (int i = 0; i < tab_ary.length; i++) {

            if (set_tab_no_tmp != i) {
                tab_ary_tmp[tab_cnt_cng] = tab_ary[i];
                tab_cnt_cng = tab_cnt_cng + 1;
            }

            // From the last open index on, the row at the write position gets empty strings in all
            // four columns, so the freed slot at the end holds no file name.
            if (i >= tab_open_cnt - 1) {
                tab_ary_tmp[tab_cnt_cng][0] = "";
                tab_ary_tmp[tab_cnt_cng][1] = "";
                tab_ary_tmp[tab_cnt_cng][2] = "";
                tab_ary_tmp[tab_cnt_cng][3] = "";
            }
        }

        tab_ary = tab_ary_tmp;
        if (tab_open_cnt >= 1) {
            tab_open_cnt = tab_open_cnt - 1;
        }

        if (set_tab_no_tmp < 0 && tab_open_cnt >= 1) {
            set_tab_no_tmp = 0;
        }

        //タブ全閉じの場合、フラグメントを閉じる
        if (tab_open_cnt >= 1) {
            // The tab before the closed one is selected, or the first: closing index 2 of A, B, C
            // leaves A, B with index 1 selected, and closing index 0 leaves B, C with index 0
            // selected.
            set_tab_no_tmp = set_tab_no_tmp - 1;
            if (set_tab_no_tmp < 0) {
                set_tab_no_tmp = 0;
            }
            tab_chg(set_tab_no_tmp);
        } else {
            //タブ位置をリセット
            common_item.set_tab_no(getContext(), String.valueOf(0));
            //ファイルを閉じる
            MainActivity.sv_file_save(0, file_nm, "", file_dat);
            MainActivity.db_file_save(0, file_nm, "", file_dat);
            set_close_frg(0);
        }

        //新しく開くボタンの出力
        if (tab_open_cnt < tab_open_limit) {
            // With a slot free again the new-file button comes back.
            open_btn.setVisibility(View.VISIBLE);
        }

        MainActivity.tab_ary = tab_ary;

        //タブ情報保存
        common_util.set_tab_info(getContext(), tab_ary);

        MainActivity.file_bk_tab();

    }

    //文字列挿入
    public void set_rec_chr(String str_tmp) {

        // Inserts the string in place of the current selection, or appends it when the cursor is
        // at the end; null or empty input does nothing. The cursor goes to the selection end plus
        // the inserted length, clamped to the text length: inserting "X" into "abcd" with the
        // cursor at 2 gives "abXcd" with the cursor at 3.
        if (str_tmp == null || str_tmp.equals("")) {
            return;
        }

        if (editText != null) {

            int txt_pos_tmp = editText.getSelectionStart();
            int txt_pos_end = editText.getSelectionEnd();
            int set_pos_fst = editText.length();

            String new_str = editText.getText().toString();
            String hold_str = "";
            String last_str = "";

            if (txt_pos_tmp >= 0) {

                if (txt_pos_tmp == set_pos_fst && txt_pos_end == set_pos_fst) {
                    hold_str = new_str + str_tmp;
                } else {
                    hold_str = new_str.substring(0, txt_pos_tmp);
                    hold_str = hold_str + str_tmp;
                    last_str = new_str.substring(txt_pos_end, set_pos_fst);
                    hold_str = hold_str + last_str;
                }
            } else {
                hold_str = new_str + str_tmp;
            }

            if (txt_pos_end >= 0) {
                txt_pos_end = txt_pos_end + str_tmp.length();
            } else {
                txt_pos_end = hold_str.length();
            }

            if (txt_pos_end > hold_str.length()) {
                txt_pos_end = hold_str.length();
            }

            editText.setText(hold_str);

            if (txt_pos_end > editText.getText().length()) {
                txt_pos_end = editText.getText().length();
            }

            editText.setSelection(txt_pos_end);
        }
    }

    //一文字削除
    public void set_rec_chr_bsp() {

        // Deletes the character before the cursor together with any selection, or the last
        // character when the cursor is at the end. Example: "abcd" with the cursor at 2 gives
        // "acd" with the cursor at 1; with the cursor at 0 and no selection the text stays the
        // same and the cursor stays at 0. Empty text is not changed.
        if (editText != null) {

            //カーソル位置を取得
            int txt_pos_tmp = editText.getSelectionStart();
            int txt_pos_end = editText.getSelectionEnd();

            int set_pos_fst = editText.length();

            String new_str = editText.getText().toString();
            String hold_str = new_str;
            String last_str = "";
            int set_pos_back = 0;

            if (new_str.length() >= 1) {

                //BSキー押下処理
                if (txt_pos_tmp >= 0) {

                    if (txt_pos_tmp == set_pos_fst && txt_pos_end == set_pos_fst) {
                        // Cursor at the end with no selection: the last character is dropped and
                        // the cursor goes to the new end.
                        hold_str = new_str.substring(0, new_str.length() - 1);
                        set_pos_back = hold_str.length();
                    } else {
                        //カーソル前の文字を削除する場合
                        if (txt_pos_tmp > 0) {
                            set_pos_back = txt_pos_tmp - 1;
                            hold_str = new_str.substring(0, set_pos_back);
                            last_str = new_str.substring(txt_pos_end, set_pos_fst);
                            hold_str = hold_str + last_str;
                        }
                    }

                } else {
                    hold_str = new_str.substring(0, new_str.length() - 1);
                    set_pos_back = hold_str.length();
                }

                editText.setText(hold_str);
            }

            // Clamped to the text length before setSelection.
            if (set_pos_back > editText.getText().length()) {
                set_pos_back = editText.getText().length();
            }

            editText.setSelection(set_pos_back);

        }
    }

}
