/*
 * Settings screen that loads the stored option array, shows it through radio groups, a language
 * spinner, a font-size seek bar and round color swatches, and writes the edited values back when
 * the save button is pressed. When the chosen save location differs from the stored one, it asks
 * for storage permission if needed, marks a move as in progress in the options and starts
 * directory and file-copy services from a worker thread. The move ends in file_move_comp, reached
 * directly or from a broadcast after the last canvas file; it flips the stored location, dismisses
 * the progress dialog and returns a result.
 */
package net.dalberen.note_01.note_01;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;

/*
 *
 * 	設定画面
 *
 * */
public class Activity_set_option extends FragmentActivity {

    /**
     * The four font color swatches; stored option 18 values 0 to 3 map in order to
     * font_color_flg_01 through font_color_flg_04.
     */
    ImageView font_color_flg_01,font_color_flg_02,font_color_flg_03,font_color_flg_04;
    /**
     * The ten task color swatches; stored option 3 values 0 to 9 map to task_color00 through
     * task_color09 by their digit.
     */
    ImageView task_color00,task_color01,task_color02,task_color03,task_color04;
    ImageView task_color05,task_color06,task_color07,task_color08,task_color09;
    ImageView list_close_btn;

    TextView save_location_text;
    TextView opt_title,font_size,version_nm,bug_report_title,msg_041,menu_03_05_text;
    TextView menu_review_title,menu_review_img_msg,menu_review_msg,menu_03_03,menu_01_06,menu_help_text;
    TextView menu_pin_clear;

    /**
     * radiogroup edits option 0 (save location), radiogroup2 option 1, radiogroup3 option 2,
     * radiogroup6 option 11 and radiogroup7 option 25; each saved value is the child index of the
     * checked button.
     */
    RadioGroup radiogroup,radiogroup2,radiogroup3,radiogroup6,radiogroup7;
    Spinner spinner1;

    ImageButton sns_twitter,sns_facebook,sns_line,sns_share,menu_review_img;

    LinearLayout btn_ll,main_ll,ll_msg_041;

    LinearLayout ll_menu_review;
    LinearLayout menu_pin_clear_ll,menu_ctg_nmt_ll;
    LinearLayout menu_help_ll,bug_report_title_ll;
    LinearLayout ll_set_task_icon_function;
    LinearLayout menu_03_03_ll,menu_01_06_ll;
    ScrollView ScrollView01;

    /**
     * Passed as the mode argument whenever set_opt and set_opt_2 save options; it is only assigned
     * here, so those saves use 0.
     */
    int opt_flg = 0;
    /**
     * Set to 1 after the first global layout pass so the scroll view height is fixed once and
     * later layout passes leave it alone.
     */
    int set_opt_size_flg = 0;

    /**
     * permission_flg keeps the value chk_permission returned; chk_permission_flg is reset to 0 at
     * the start of set_opt_2 and set to -1 when a permission request has been sent and the move
     * must wait for onRequestPermissionsResult.
     */
    int permission_flg = 0;
    int chk_permission_flg = 0;

    /**
     * Save location picked in radiogroup, as a child index (0 device, 1 external); set by set_opt
     * and read by set_opt_2 and the worker thread that copies files.
     */
    int save_media_flg=0;				// 元データとするsave media

    /**
     * Number of file names packed into the array returned by the latest get_canvas_file_data_ary
     * call; mv_save_canvas_file uses it to spot the last file.
     */
    int get_canvas_file_data_ary_cnt = 0;				// キャンバスデータファイルリスト件数
    /**
     * Font size in dp currently shown, taken from option 19 at start and then from the seek bar
     * (15 to 35); set_opt writes it back to option 19.
     */
    int text_size_tmp2 = 0;

    /**
     * Sent back in the result: stays 0 when no move finished, becomes 1 when the data now lives on
     * external storage and 2 when it now lives on the device.
     */
    int chg_save_dist_flg = 0;                  // 保存先ディレクトリ変更フラグ
    int app_restart_flg = 0;                    // アプリ再起動フラグ

    /**
     * Natural swatch size measured after layout. Both layout listeners write these, so the
     * listener that runs last decides the size that both click handlers later use to rebuild
     * normal and enlarged layout params.
     */
    int get_task_color_width = 0;
    int get_task_color_height = 0;
    /**
     * Index of the selected font color and task color swatch; they change on each swatch tap but
     * reach storage only when set_opt runs.
     */
    int set_font_color_flg = 0;
    int set_color_flg = 0;
    /**
     * task_color_margin is the pixel margin on every unselected swatch; task_color_add_size is
     * added to the width and height of the selected one.
     */
    int task_color_margin = 5;
    private LinearLayout.LayoutParams layoutParams;
    int task_color_add_size = 20;

    Context mContext;

    String sdPath = "";
    /**
     * Color, language and font color values as loaded when the screen opened, returned unchanged
     * in the result so the caller can compare them with the saved ones.
     */
    String pre_color_flg = "";
    String pre_lang_flg = "";
    String pre_font_color_flg = "";


    FragmentManager manager ;
    FragmentTransaction fragmentTransaction;

    /**
     * Canvas images live in this subfolder of each save directory; CNV_TMP_FILE is left out when
     * images are listed for a move.
     */
    String CNV_IMG_DIR = "img";
    String CNV_TMP_FILE = "canvas_tmp.png";
    String paid_function_itemid = "item001";           // アプリ内課金 アイテムID

    /**
     * get_option_ary holds the options as loaded and is reloaded after each save; option_ary is
     * the working array that set_opt fills and saves, and file_move_comp and the dismiss listener
     * reload it.
     */
    String[] get_option_ary = new String[30];
    String[] option_ary = new String[30];
    String[] pre_option_ary = new String[30];
    String[] paid_option_ary = new String[1];
    String[] pre_paid_option_ary = new String[1];

    /**
     * One progress dialog for the whole move; its dismiss listener is the point where the screen
     * reports failure or finishes.
     */
    ProgressDialog progress_dialog = null;


    /**
     * Helper instances for save paths, language tables, tab data and reading and writing the plain
     * and paid option arrays.
     */
    common common = new common();
    common_item common_item = new common_item();
    set_option set_option = new set_option();

    set_paid_option set_paid_option = new set_paid_option();

    // パーミッション
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    // 自身のアプリから返ってきた場合に分岐させるためのリクエストコードを定義
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Binds the views, loads the options and fills every control from them, then registers the
     * listeners. The options must be loaded before the layout listeners run, because they read
     * get_option_ary to enlarge the stored swatches.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // スタイル変更
        setTheme(R.style.app_theme_set_opt);

        // The theme is set just before this call so the inflated layout uses the settings style.
        setContentView(R.layout.fragment_set_option);

        mContext = getApplicationContext();

        // 画面の横幅(px)
        int intDispWidth = getResources().getDisplayMetrics().widthPixels;

        // スピナーの追加
        spinner1 =  (Spinner) findViewById(R.id.spinner1);

        // The spinner lists the lang_list strings; the selected position is set further down from
        // the stored language value.
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.spinner_item_01,
                getResources().getStringArray(R.array.lang_list));
        spinner1.setAdapter(adapter1);

        list_close_btn =(ImageView) findViewById(R.id.list_close_btn);
        // Closing from the icon calls finish without setResult, so the caller gets the default
        // canceled result and nothing is saved.
        list_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        menu_ctg_nmt_ll = (LinearLayout)findViewById(R.id.menu_ctg_nmt_ll);
        menu_pin_clear_ll = (LinearLayout)findViewById(R.id.menu_pin_clear_ll);
        menu_03_03_ll = (LinearLayout)findViewById(R.id.menu_03_03_ll);
        menu_01_06_ll = (LinearLayout)findViewById(R.id.menu_01_06_ll);
        bug_report_title_ll = (LinearLayout)findViewById(R.id.bug_report_title_ll);

        bug_report_title = (TextView)findViewById(R.id.bug_report_title);
        menu_03_05_text = (TextView)findViewById(R.id.menu_03_05);
        msg_041 = (TextView)findViewById(R.id.msg_041);
        opt_title = (TextView)findViewById(R.id.opt_title);
        menu_help_ll = (LinearLayout)findViewById(R.id.menu_help_ll);
        font_size = (TextView)findViewById(R.id.font_size);
        version_nm = (TextView)findViewById(R.id.version_nm);
        save_location_text = (TextView)findViewById(R.id.save_location_text);
        font_color_flg_01 = (ImageView) findViewById(R.id.font_color_flg_01);
        font_color_flg_02 = (ImageView) findViewById(R.id.font_color_flg_02);
        font_color_flg_03 = (ImageView) findViewById(R.id.font_color_flg_03);
        font_color_flg_04 = (ImageView) findViewById(R.id.font_color_flg_04);
        task_color00 = (ImageView) findViewById(R.id.task_color00);
        task_color01 = (ImageView) findViewById(R.id.task_color01);
        task_color02 = (ImageView) findViewById(R.id.task_color02);
        task_color03 = (ImageView) findViewById(R.id.task_color03);
        task_color04 = (ImageView) findViewById(R.id.task_color04);
        task_color05 = (ImageView) findViewById(R.id.task_color05);
        task_color06 = (ImageView) findViewById(R.id.task_color06);
        task_color07 = (ImageView) findViewById(R.id.task_color07);
        task_color08 = (ImageView) findViewById(R.id.task_color08);
        task_color09 = (ImageView) findViewById(R.id.task_color09);

        sns_twitter = (ImageButton)findViewById(R.id.sns_twitter);
        sns_facebook = (ImageButton)findViewById(R.id.sns_facebook);
        sns_line = (ImageButton)findViewById(R.id.sns_line);
        sns_share = (ImageButton)findViewById(R.id.sns_share);

        ll_set_task_icon_function = (LinearLayout) findViewById(R.id.set_task_icon_function);

        menu_review_title = (TextView)findViewById(R.id.menu_review_title);
        menu_review_msg = (TextView)findViewById(R.id.menu_review_msg);
        menu_review_img_msg = (TextView)findViewById(R.id.menu_review_img_msg);
        menu_03_03 = (TextView)findViewById(R.id.menu_03_03);
        menu_01_06 = (TextView)findViewById(R.id.menu_01_06);
        menu_pin_clear = (TextView)findViewById(R.id.menu_pin_clear);
        menu_review_img = (ImageButton)findViewById(R.id.menu_review_img);



        ll_menu_review = (LinearLayout) findViewById(R.id.ll_menu_review);


        // ボタン押下イベント登録。(ボタン押下イベントの定義)
        set_menu03_05_btn_ClickListener(sns_twitter);
        set_menu03_05_btn_ClickListener(sns_facebook);
        set_menu03_05_btn_ClickListener(sns_line);
        set_menu03_05_btn_ClickListener(sns_share);

        ll_msg_041 = (LinearLayout) findViewById(R.id.ll_msg_041);

        // ボタン押下イベント登録。(ボタン押下イベントの定義)
        set_menu03_05_ClickListener(menu_03_05_text);
        set_menu03_05_ClickListener(msg_041);

        // ボタン押下イベント登録。(ボタン押下イベントの定義)
        set_menu_help_ClickListener(menu_help_ll);

        // ボタン押下イベント登録。(ボタン押下イベントの定義)
        set_menu_ctg_nmt_ClickListener(menu_ctg_nmt_ll);

        // ボタン押下イベント登録。(ボタン押下イベントの定義)
        set_bug_report_ClickListener(bug_report_title_ll);

        // The review text and review image both set option 27 and open the store page; the
        // menu_03_03, menu_01_06 and pin-clear rows finish this screen with their own result
        // codes.
        set_menu_review_img_msg_ClickListener(menu_review_img_msg);

        set_menu_03_03_ClickListener(menu_03_03_ll);
        set_menu_01_06_ClickListener(menu_01_06_ll);
        set_menu_pin_clear_ClickListener(menu_pin_clear_ll);
        set_menu_review_img_ClickListener(menu_review_img);

        radiogroup = (RadioGroup)findViewById(R.id.radiogroup);
        radiogroup2 = (RadioGroup)findViewById(R.id.radiogroup2);
        radiogroup3 = (RadioGroup)findViewById(R.id.radiogroup3);
        radiogroup6 = (RadioGroup)findViewById(R.id.radiogroup6);
        radiogroup7 = (RadioGroup)findViewById(R.id.radiogroup7);
        main_ll = (LinearLayout)findViewById(R.id.main_ll);
        btn_ll = (LinearLayout)findViewById(R.id.btn_ll);
        ScrollView01 = (ScrollView)findViewById(R.id.ScrollView01);

        // get_option returns the stored settings as a string array; this screen reads indexes 0,
        // 1, 2, 3, 9, 11, 18, 19, 20, 22, 25 and 27.
        get_option_ary = set_option.get_option(mContext);
        pre_option_ary = set_option.get_option(mContext);

        // Only index 0 of the paid option array is looked at below, and only after it is checked
        // for null or empty.
        paid_option_ary = set_paid_option.get_option(mContext);

        // ライフサイクル
        main_ll.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 初回のみスクロール領域の高さを合わせる
                if(set_opt_size_flg == 0) {
                    // The scroll view gets the height left over under the button bar, e.g. main_ll
                    // 1800 px and btn_ll 200 px give a 1600 px scroll area.
                    int main_ll_height = main_ll.getHeight();
                    int btn_ll_height = btn_ll.getHeight();

                    ViewGroup.LayoutParams params = ScrollView01.getLayoutParams();
                    params.height = (int) ((main_ll_height - btn_ll_height) * 1.0);
                    ScrollView01.setLayoutParams(params);

                    set_opt_size_flg = 1;
                }
            }
        });

        // ライフサイクル
        task_color00.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Reads the natural size of the first task swatch after layout; all ten swatches
                // then get that size with equal margins.
                get_task_color_width = task_color00.getWidth();
                get_task_color_height = task_color00.getHeight();

                // LayoutParamsを作成
                layoutParams = new LinearLayout.LayoutParams(get_task_color_width, get_task_color_height);
                // 余白を設定
                layoutParams.setMargins(task_color_margin, task_color_margin, task_color_margin, task_color_margin);
                // ImageViewに適用する
                task_color00.setLayoutParams(layoutParams);
                task_color01.setLayoutParams(layoutParams);
                task_color02.setLayoutParams(layoutParams);
                task_color03.setLayoutParams(layoutParams);
                task_color04.setLayoutParams(layoutParams);
                task_color05.setLayoutParams(layoutParams);
                task_color06.setLayoutParams(layoutParams);
                task_color07.setLayoutParams(layoutParams);
                task_color08.setLayoutParams(layoutParams);
                task_color09.setLayoutParams(layoutParams);

                // LayoutParamsを作成
                layoutParams = new LinearLayout.LayoutParams((get_task_color_width + task_color_add_size), (get_task_color_height + task_color_add_size));

                // ImageViewに適用する
                if(get_option_ary[3].equals("0")){
                    // Only the stored swatch gets the enlarged params, which carry no margins;
                    // e.g. 80 x 80 swatches with 5 px margins leave the selected one at 100 x 100
                    // with no margin.
                    task_color00.setLayoutParams(layoutParams);
                }else if(get_option_ary[3].equals("1")){
                    task_color01.setLayoutParams(layoutParams);
                }else if(get_option_ary[3].equals("2")){
                    task_color02.setLayoutParams(layoutParams);
                }else if(get_option_ary[3].equals("3")){
                    task_color03.setLayoutParams(layoutParams);
                }else if(get_option_ary[3].equals("4")){
                    task_color04.setLayoutParams(layoutParams);
                }else if(get_option_ary[3].equals("5")){
                    task_color05.setLayoutParams(layoutParams);
                }else if(get_option_ary[3].equals("6")){
                    task_color06.setLayoutParams(layoutParams);
                }else if(get_option_ary[3].equals("7")){
                    task_color07.setLayoutParams(layoutParams);
                }else if(get_option_ary[3].equals("8")){
                    task_color08.setLayoutParams(layoutParams);
                }else if(get_option_ary[3].equals("9")){
                    task_color09.setLayoutParams(layoutParams);
                }

                // The stored index becomes the starting selection so saving without tapping a
                // swatch keeps the same color; a value outside 0 to 9 enlarges none, and a
                // non-numeric value makes parseInt throw.
                set_color_flg = Integer.parseInt(get_option_ary[3]);

                //ViewTreeObserverの登録を解除する
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    // The listener removes itself after the first pass so the stored selection is
                    // drawn once; later changes come only from the click handlers. Below API 16
                    // the older removal method is used.
                    task_color00.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    task_color00.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // ライフサイクル
        font_color_flg_01.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Font swatches are measured the same way and overwrite the shared width and
                // height taken from the task swatch.
                get_task_color_width = font_color_flg_01.getWidth();
                get_task_color_height = font_color_flg_01.getHeight();

                // LayoutParamsを作成
                layoutParams = new LinearLayout.LayoutParams(get_task_color_width, get_task_color_height);
                // 余白を設定
                layoutParams.setMargins(task_color_margin, task_color_margin, task_color_margin, task_color_margin);
                // ImageViewに適用する
                font_color_flg_01.setLayoutParams(layoutParams);
                font_color_flg_02.setLayoutParams(layoutParams);
                font_color_flg_03.setLayoutParams(layoutParams);
                font_color_flg_04.setLayoutParams(layoutParams);

                // LayoutParamsを作成
                layoutParams = new LinearLayout.LayoutParams((get_task_color_width + task_color_add_size), (get_task_color_height + task_color_add_size));

                // ImageViewに適用する
                if(get_option_ary[18].equals("0")){
                    font_color_flg_01.setLayoutParams(layoutParams);
                }else if(get_option_ary[18].equals("1")){
                    font_color_flg_02.setLayoutParams(layoutParams);
                }else if(get_option_ary[18].equals("2")){
                    font_color_flg_03.setLayoutParams(layoutParams);
                }else if(get_option_ary[18].equals("3")){
                    font_color_flg_04.setLayoutParams(layoutParams);
                }

                // As with task colors, the stored font color index is the starting selection;
                // values other than 0 to 3 enlarge no swatch.
                set_font_color_flg = Integer.parseInt(get_option_ary[18]);

                //ViewTreeObserverの登録を解除する
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    font_color_flg_01.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    font_color_flg_01.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        // radius
        set_radius(font_color_flg_01,R.color.font_color_000,R.color.font_color_000,0);
        set_radius(font_color_flg_02,R.color.font_color_001,R.color.font_color_001,0);
        set_radius(font_color_flg_03,R.color.font_color_002,R.color.font_color_002,0);
        set_radius(font_color_flg_04,R.color.font_color_003,R.color.font_color_003,0);
        set_radius(task_color00,R.color.tab_sel_on_bs,R.color.tab_sel_on_bs,0);
        set_radius(task_color01,R.color.tab_sel_on_ye,R.color.tab_sel_on_ye,0);
        set_radius(task_color02,R.color.tab_sel_on_pi,R.color.tab_sel_on_pi,0);
        set_radius(task_color03,R.color.tab_sel_on_gr,R.color.tab_sel_on_gr,0);
        set_radius(task_color04,R.color.tab_sel_on_bl,R.color.tab_sel_on_bl,0);
        set_radius(task_color05,R.color.tab_sel_on_blk,R.color.tab_sel_on_blk,0);
        set_radius(task_color06,R.color.tab_sel_on_rd02,R.color.tab_sel_on_rd02,0);
        set_radius(task_color07,R.color.tab_sel_off_pi02,R.color.tab_sel_off_pi02,0);
        set_radius(task_color08,R.color.tab_sel_on_gr02,R.color.tab_sel_on_gr02,0);
        set_radius(task_color09,R.color.tab_sel_on_bl02,R.color.tab_sel_on_bl02,0);

        // ボタン押下イベント登録。(ボタン押下イベントの定義)
        // ボタンクリックイベント登録
        set_font_color_ClickListener(font_color_flg_01,0);
        set_font_color_ClickListener(font_color_flg_02,1);
        set_font_color_ClickListener(font_color_flg_03,2);
        set_font_color_ClickListener(font_color_flg_04,3);
        set_task_color_ClickListener(task_color00,0);
        set_task_color_ClickListener(task_color01,1);
        set_task_color_ClickListener(task_color02,2);
        set_task_color_ClickListener(task_color03,3);
        set_task_color_ClickListener(task_color04,4);
        set_task_color_ClickListener(task_color05,5);
        set_task_color_ClickListener(task_color06,6);
        set_task_color_ClickListener(task_color07,7);
        set_task_color_ClickListener(task_color08,8);
        set_task_color_ClickListener(task_color09,9);


        // 課金情報取得
        if(paid_option_ary != null && paid_option_ary[0] != null
                && !paid_option_ary[0].equals("")){
            if(!paid_option_ary[0].equals("0")){
                // 課金者向けの設定変更選択肢
            }
            if(paid_option_ary[0].equals("1")){

            }
        }

        // With option 20 null or empty both gated rows are hidden; otherwise it must parse as an
        // integer.
        if(get_option_ary[20] == null
                || get_option_ary[20].equals("")){

            ll_msg_041.setVisibility(View.GONE);
            ll_menu_review.setVisibility(View.GONE);
        }else{
            // 条件を満たした時、メニューにモントリ分析メニューを表示する
            // 4回目以降
            if(Integer.parseInt(get_option_ary[20]) >= 4){
                // ll_msg_041
                ll_msg_041.setVisibility(View.VISIBLE);
            }else{
                ll_msg_041.setVisibility(View.GONE);
            }
            // 7回目以降
            if(Integer.parseInt(get_option_ary[20]) >= 7){
                ll_menu_review.setVisibility(View.VISIBLE);
            }else{
                ll_menu_review.setVisibility(View.GONE);
            }
        }

        // From here option_ary and get_option_ary point to the same array, so the seek bar's write
        // to get_option_ary[19] is seen through both until set_opt gives option_ary a fresh array.
        option_ary = get_option_ary;

        // タイトル
        opt_title.setText(getString(R.string.app_title) + " - "  + getString(R.string.opt_title));

        // Only "0" (device) and "1" (external) are handled; any other stored value leaves no
        // button checked and the label unset.
        if(get_option_ary[0].equals("0")){
            radiogroup.check(R.id.radioButton01);
            save_location_text.setText(getString(R.string.opt_title_01) + " : " + getString(R.string.opt_title_01_02));
        }else if(get_option_ary[0].equals("1")){
            radiogroup.check(R.id.radioButton02);
            save_location_text.setText(getString(R.string.opt_title_01) + " : /note_01/");
        }

        // Changing the radio button only updates the label; the stored location changes only after
        // set_opt finds a difference and a move completes.
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (group == radiogroup)
                {
                    switch (checkedId)
                    {
                        case R.id.radioButton01:
                            // 本体
                            save_location_text.setText(getString(R.string.opt_title_01) + " : " + getString(R.string.opt_title_01_02));
                            break;
                        case R.id.radioButton02:
                            // SDカード
                            save_location_text.setText(getString(R.string.opt_title_01) + " : /note_01/");
                            break;
                    }
                }
            }
        });

        // Each of these groups is checked only for stored "0" or "1"; set_opt needs a checked
        // button in every group, since it reads the id of the checked child.
        if(get_option_ary[1].equals("0")){
            radiogroup2.check(R.id.radioButton03);
        }else if(get_option_ary[1].equals("1")){
            radiogroup2.check(R.id.radioButton04);
        }

        if(get_option_ary[2].equals("0")){
            radiogroup3.check(R.id.radioButton05);
        }else if(get_option_ary[2].equals("1")){
            radiogroup3.check(R.id.radioButton06);
        }

        if(get_option_ary[11].equals("0")){
            radiogroup6.check(R.id.radioButton13);
        }else if(get_option_ary[11].equals("1")){
            radiogroup6.check(R.id.radioButton14);
        }

        if(get_option_ary[25].equals("0")){
            radiogroup7.check(R.id.radioButton15);
        }else if(get_option_ary[25].equals("1")){
            radiogroup7.check(R.id.radioButton16);
        }

        String[][] lang_ary = common.get_lang_ary();
        // Column 0 of the lang_ary row for the stored language id gives the spinner position to
        // show.
        spinner1.setSelection(Integer.parseInt(lang_ary[Integer.parseInt(get_option_ary[9])][0]));

        // These three values are kept before any edit and sent back in activity_finish.
        pre_color_flg = get_option_ary[3];
        pre_lang_flg = get_option_ary[9];
        pre_font_color_flg = get_option_ary[18];

        // 修正
        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            // The save button runs set_opt, which either finishes at once or starts a storage
            // move.
            @Override
            public void onClick(View v) {
                set_opt();
            }
        });

        // Cancel finishes without a result, so edits that set_opt never saved are dropped.
        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // モーダルレス表示 取得 終了
                finish();
            }
        });

        SeekBar seekbar = (SeekBar)  findViewById(R.id.seekbar);

        double seek_bar_pos = 0.0;

        if(get_option_ary[19] != null
                && !get_option_ary[19].equals("")){
            font_size.setText(get_option_ary[19] + "dp");
            font_size.setTextSize(TypedValue.COMPLEX_UNIT_DIP,Float.parseFloat(get_option_ary[19]));
            float size = Float.parseFloat(get_option_ary[19]) <15? 15 : Float.parseFloat(get_option_ary[19]);
            seek_bar_pos = (size - 15) / 20 * 100.0;
            text_size_tmp2 = Integer.parseInt(get_option_ary[19]);
        }

        int seek_bar_pos_tmp = (int)Math.round(seek_bar_pos);
        // Without a stored size the bar starts at 0 while text_size_tmp2 stays 0 until the bar is
        // moved.
        seekbar.setProgress(seek_bar_pos_tmp);
        seekbar.setMax(100);

        // 【LinearLayout】スライドバーの表示
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // パーセントを文字サイズ(15～35dp)に変換
                text_size_tmp2 = (int)Math.round(15.0 + ( 20.0 * progress / 100.0));
                font_size = (TextView)findViewById(R.id.font_size);
                String msg_tmp = text_size_tmp2+"dp";
                font_size.setText(msg_tmp);

                // This writes into the shared loaded array, but set_opt reloads its own array and
                // takes the size from text_size_tmp2.
                get_option_ary[19] = String.valueOf(text_size_tmp2);
                font_size.setTextSize(TypedValue.COMPLEX_UNIT_DIP,text_size_tmp2);
            }
        });

        // getVersionName returns an empty string when the package lookup fails, so the label then
        // reads "VERSION " alone.
        String verName = getVersionName(mContext);

        version_nm.setText("VERSION " + verName);

    }

    /**
     * Only delegates to the base finish; any result must be set before it is called.
     */
    @Override
    public void finish() {
        super.finish();
    }

    // フォントカラー
    public void set_font_color_ClickListener(ImageView img01,int set_font_color_flg_tmp) {
        img01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // LayoutParamsを作成
                layoutParams = new LinearLayout.LayoutParams(get_task_color_width, get_task_color_height);
                // 余白を設定
                layoutParams.setMargins(task_color_margin, task_color_margin, task_color_margin, task_color_margin);
                // ImageViewに適用する
                font_color_flg_01.setLayoutParams(layoutParams);
                font_color_flg_01.setLayoutParams(layoutParams);
                font_color_flg_02.setLayoutParams(layoutParams);
                font_color_flg_02.setLayoutParams(layoutParams);
                font_color_flg_03.setLayoutParams(layoutParams);
                font_color_flg_03.setLayoutParams(layoutParams);
                font_color_flg_04.setLayoutParams(layoutParams);
                font_color_flg_04.setLayoutParams(layoutParams);

                // LayoutParamsを作成
                layoutParams = new LinearLayout.LayoutParams((get_task_color_width + task_color_add_size), (get_task_color_height + task_color_add_size));

                // ImageViewに適用する
                if(set_font_color_flg_tmp == 0){
                    font_color_flg_01.setLayoutParams(layoutParams);
                }else if(set_font_color_flg_tmp == 1){
                    font_color_flg_02.setLayoutParams(layoutParams);
                }else if(set_font_color_flg_tmp == 2){
                    font_color_flg_03.setLayoutParams(layoutParams);
                }else if(set_font_color_flg_tmp == 3){
                    font_color_flg_04.setLayoutParams(layoutParams);
                }

                // 色変更
                set_font_color_flg = set_font_color_flg_tmp;
            }
        });
    }

    // タスクカラー
    public void set_task_color_ClickListener(ImageView img01,int set_color_flg_tmp) {
        img01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // LayoutParamsを作成
                layoutParams = new LinearLayout.LayoutParams(get_task_color_width, get_task_color_height);
                // 余白を設定
                layoutParams.setMargins(task_color_margin, task_color_margin, task_color_margin, task_color_margin);
                // ImageViewに適用する
                task_color00.setLayoutParams(layoutParams);
                task_color00.setLayoutParams(layoutParams);
                task_color01.setLayoutParams(layoutParams);
                task_color01.setLayoutParams(layoutParams);
                task_color02.setLayoutParams(layoutParams);
                task_color02.setLayoutParams(layoutParams);
                task_color03.setLayoutParams(layoutParams);
                task_color03.setLayoutParams(layoutParams);
                task_color04.setLayoutParams(layoutParams);
                task_color04.setLayoutParams(layoutParams);
                task_color05.setLayoutParams(layoutParams);
                task_color05.setLayoutParams(layoutParams);
                task_color06.setLayoutParams(layoutParams);
                task_color06.setLayoutParams(layoutParams);
                task_color07.setLayoutParams(layoutParams);
                task_color07.setLayoutParams(layoutParams);
                task_color08.setLayoutParams(layoutParams);
                task_color08.setLayoutParams(layoutParams);
                task_color09.setLayoutParams(layoutParams);
                task_color09.setLayoutParams(layoutParams);

                // LayoutParamsを作成
                layoutParams = new LinearLayout.LayoutParams((get_task_color_width + task_color_add_size), (get_task_color_height + task_color_add_size));

                // ImageViewに適用する
                if(set_color_flg_tmp == 0){
                    task_color00.setLayoutParams(layoutParams);
                }else if(set_color_flg_tmp == 1){
                    task_color01.setLayoutParams(layoutParams);
                }else if(set_color_flg_tmp == 2){
                    task_color02.setLayoutParams(layoutParams);
                }else if(set_color_flg_tmp == 3){
                    task_color03.setLayoutParams(layoutParams);
                }else if(set_color_flg_tmp == 4){
                    task_color04.setLayoutParams(layoutParams);
                }else if(set_color_flg_tmp == 5){
                    task_color05.setLayoutParams(layoutParams);
                }else if(set_color_flg_tmp == 6){
                    task_color06.setLayoutParams(layoutParams);
                }else if(set_color_flg_tmp == 7){
                    task_color07.setLayoutParams(layoutParams);
                }else if(set_color_flg_tmp == 8){
                    task_color08.setLayoutParams(layoutParams);
                }else if(set_color_flg_tmp == 9){
                    task_color09.setLayoutParams(layoutParams);
                }
                // 色変更
                set_color_flg = set_color_flg_tmp;
            }
        });
    }

    // 角丸の背景を設定
    public void set_radius(ImageView img,int fill_color,int stroke_color,int size){
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(fill_color));
        drawable.setStroke(size, getResources().getColor(stroke_color));
        drawable.setCornerRadius(100);
        img.setBackground(drawable);
    }

    // オプション設定選択
    public void set_opt(){

        if(mContext != null){
            option_ary = set_option.get_option(mContext);

            // Each group needs a checked button here, since the found RadioButton is dereferenced
            // without a null check.
            int selected1 = radiogroup.getCheckedRadioButtonId();
            int selected2 = radiogroup2.getCheckedRadioButtonId();
            int selected3 = radiogroup3.getCheckedRadioButtonId();
            int selected6 = radiogroup6.getCheckedRadioButtonId();
            int selected7 = radiogroup7.getCheckedRadioButtonId();

            RadioButton rb1 = (RadioButton) radiogroup.findViewById(selected1);
            RadioButton rb2 = (RadioButton) radiogroup2.findViewById(selected2);
            RadioButton rb3 = (RadioButton) radiogroup3.findViewById(selected3);
            RadioButton rb6 = (RadioButton) radiogroup6.findViewById(selected6);
            RadioButton rb7 = (RadioButton) radiogroup7.findViewById(selected7);

            //変数に選択されたラジオボタンのIDが格納されます。
            int rb1_id = rb1.getId();
            int rb2_id = rb2.getId();
            int rb3_id = rb3.getId();
            int rb6_id = rb6.getId();
            int rb7_id = rb7.getId();

            //選択されたラジオボタンは何番目かを調べます。
            int rb1_num = radiogroup.indexOfChild(rb1);
            int rb2_num = radiogroup2.indexOfChild(rb2);
            int rb3_num = radiogroup3.indexOfChild(rb3);
            int rb6_num = radiogroup6.indexOfChild(rb6);
            int rb7_num = radiogroup7.indexOfChild(rb7);

            // 言語
            String get_lang_nm = (String) spinner1.getSelectedItem();
            int get_lang_id = common.get_lang_id(get_lang_nm);

            // 保存
            option_ary[1] = String.valueOf(rb2_num);
            option_ary[2] = String.valueOf(rb3_num);
            option_ary[3] =  String.valueOf(set_color_flg);
            option_ary[9] = String.valueOf(get_lang_id);
            option_ary[11] = String.valueOf(rb6_num);
            option_ary[18] = String.valueOf(set_font_color_flg);
            option_ary[19] = String.valueOf(text_size_tmp2);

            option_ary[25] = String.valueOf(rb7_num);

            // Saved and then reloaded, so get_option_ary[0] below is the location still on record.
            set_option.set_option(mContext, option_ary, opt_flg);
            get_option_ary = set_option.get_option(mContext);

            save_media_flg = rb1_num;

            // データ移動
            if(!get_option_ary[0].equals(String.valueOf(rb1_num))){
                set_opt_2();
            }else{
                activity_finish();
            }

        }

    }

    /**
     * Starts the move to save_media_flg. A move from device to external storage without write
     * permission first requests it and returns; onRequestPermissionsResult calls this method again
     * after a grant.
     */
    public void set_opt_2(){

        if(mContext != null){

            // 起動権限
            chk_permission_flg = 0;
            // Only the device-to-external direction checks permission; the move back to the device
            // goes straight on.
            if(get_option_ary[0].equals("0")
                    && save_media_flg == 1
                    ){
                // SDカード
                if(ContextCompat.checkSelfPermission(mContext,
                        "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED){
                    // 権限がない場合、
                    permission_flg = chk_permission();
                    chk_permission_flg = -1;
                    return;
                }
            }
            // Reached after the permission check passes or is not needed.
            if(chk_permission_flg == 0){
                // ファイルの移動
                // 処理中ダイアログの表示

                if (progress_dialog == null ||
                        progress_dialog.isShowing() == false){

                    progress_dialog = new ProgressDialog(this);
                    progress_dialog.setMessage(getString(R.string.msg_047));
                    progress_dialog.setProgressStyle(progress_dialog.STYLE_SPINNER); //くるくる

                    progress_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        // Runs after the dialog closes: it reloads the options and, if the
                        // in-progress flag is still "1", the move never reached file_move_comp, so
                        // it warns and sets the radio button back to the location still on record.
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // 処理終了後
                            option_ary = set_option.get_option(getApplicationContext());

                            // 処理の失敗
                            if(option_ary[22].equals("1")){

                                if(option_ary[0].equals("1")) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.msg_045) +
                                            getString(R.string.opt_title_01_03), Toast.LENGTH_LONG).show();
                                    radiogroup.check(R.id.radioButton02);
                                    save_location_text.setText(getString(R.string.opt_title_01) + " : /note_01/");
                                }else{
                                    Toast.makeText(getApplicationContext(), getString(R.string.msg_045) +
                                            getString(R.string.opt_title_01_02), Toast.LENGTH_LONG).show();
                                    radiogroup.check(R.id.radioButton01);
                                    save_location_text.setText(getString(R.string.opt_title_01) + " : " + getString(R.string.opt_title_01_02));
                                }
                            }
                            // The flag is cleared and saved whatever the outcome, so the next
                            // opening of settings does not see a stale move.
                            option_ary[22] = "0";
                            set_option.set_option(getApplicationContext(), option_ary, 0);

                            // Both success and failure leave the screen through activity_finish
                            // with the same result extras.
                            activity_finish();

                        }
                    });
                    progress_dialog.show();
                }

                // オプション情報　現在の保存先
                String[] option_ary = set_option.get_option(mContext);

                // 移動中フラグを立てる
                option_ary[22] = "1";
                set_option.set_option(mContext, option_ary, opt_flg);

                // The copy is started off the UI thread so the spinner dialog keeps drawing.
                heavyProcess();     // 重い処理

            }else if(chk_permission_flg < 0){
                // 権限拒否
                Toast.makeText(mContext, getString(R.string.opt_chk_permission_msg), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * On a new thread, in this order: start the directory service, start one copy service per data
     * file, then start the canvas copies whose last one triggers completion. Each step returns
     * once its services are started, not when they finish.
     */
    private void heavyProcess() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // note_01フォルダ作成
                sv_make_dir(save_media_flg);

                // 各種ファイルのコピー
                mv_save_file(save_media_flg);

                // キャンバスファイルのコピー
                mv_save_canvas_file(save_media_flg);
            }
        }).start();
    }

    /**
     * The menu rows leave this screen with result codes the caller tells apart: 3 folder names, 2
     * menu_03_03, 1 menu_01_06 and 4 PIN clear.
     */
    public void activity_call_menu_ctg_nmt(){
        Intent intent = new Intent();
        setResult(3, intent);
        finish();
    }

    public void activity_call_menu03_03(){
        Intent intent = new Intent();
        setResult(2, intent);
        finish();
    }

    public void activity_call_menu01_06(){
        Intent intent = new Intent();
        setResult(1, intent);
        finish();
    }

    public void activity_call_menu_pin_clear(){
        Intent intent = new Intent();
        setResult(4, intent);
        finish();
    }

    /**
     * Returns RESULT_OK with the three values captured at start, the move direction in
     * chg_save_dist_flg and app_restart_flg; set_opt_file_mv_flg is always 0 here.
     */
    public void activity_finish(){
        // 呼び出し元ActivityのonActivityResultを呼び込む
        Intent intent = new Intent();
        intent.putExtra("set_opt_file_mv_flg", 0);
        intent.putExtra("pre_color_flg", pre_color_flg);
        intent.putExtra("pre_lang_flg", pre_lang_flg);
        intent.putExtra("pre_font_color_flg", pre_font_color_flg);
        intent.putExtra("chg_save_dist_flg", chg_save_dist_flg);
        intent.putExtra("app_restart_flg", app_restart_flg);
        setResult(RESULT_OK, intent);
        finish();
    }

    // パーミッションチェックの失敗では保存先のラジオボタンを本体に戻す
    public void rt_save_media(){
        if(mContext != null){
            radiogroup.check(R.id.radioButton01);
            save_location_text.setText(getString(R.string.opt_title_01) + " : " + getString(R.string.opt_title_01_02));
        }

    }

    /**
     * Returns the current write-permission state and, if it is not granted, shows the system
     * request for both storage permissions under REQUEST_EXTERNAL_STORAGE.
     */
    public int chk_permission(){

        int permission = ContextCompat.checkSelfPermission(this,
                "android.permission.WRITE_EXTERNAL_STORAGE");

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // パーミッションが無い
            // パーミッションを承認するようにダイアログを表示させる
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
        return permission;
    }


    /**
     * Only REQUEST_EXTERNAL_STORAGE is handled; a grant resumes set_opt_2 and a refusal or empty
     * result resets the location choice and shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // パーミッションを承認した時の処理
                    if(option_ary[0].equals("1")){

                        // When the stored location is already external, the external folder is
                        // created right after the grant.
                        sv_make_dir(1);         // SDカード

                    }
                    // Re-entering set_opt_2 now passes the permission check and shows the dialog
                    // and starts the move.
                    set_opt_2();
                } else {
                    // The move never started, so only the radio button and label need restoring.
                    rt_save_media();
                    Toast.makeText(this,getString(R.string.msg_028),Toast.LENGTH_SHORT).show();
                }
            break;
        }
    }

    // フォルダ名称の編集
    public void call_ctg_nm_edit(String ctg_nm){
        DialogFragment_ctg_nm_edit dialog = new DialogFragment_ctg_nm_edit();
        manager = getSupportFragmentManager();
        // ctg_nmを渡して表示させる
        dialog.ctg_nm = ctg_nm;
        dialog.show(manager, "dialog");
    }

    // ボタン押下イベント登録。(ボタン押下イベントの定義)
    public void set_menu_help_ClickListener(LinearLayout ll) {
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Activity_about.class);
                startActivityForResult(intent, 0);
            }
        });
    }

    // ボタン押下イベント登録。(ボタン押下イベントの定義)
    public void set_menu_widget_ClickListener(TextView txt) {
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ヘルプメッセージ表示
                DialogFragment_widget_help dialog = new DialogFragment_widget_help();
                manager = getSupportFragmentManager();
                dialog.show(manager, "dialog");
            }
        });
    }

    // ボタン押下イベント登録。(ボタン押下イベントの定義)
    public void set_menu03_05_ClickListener(TextView txt) {
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call_sns_intent();
            }
        });
    }

    // ボタン押下イベント登録。(ボタン押下イベントの定義)
    public void set_menu03_05_btn_ClickListener(ImageButton btn) {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call_sns_intent();
            }
        });
    }

    // ボタン押下イベント登録。(ボタン押下イベントの定義)
    public void set_menu03_05_text_ClickListener(TextView txt) {
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call_sns_intent();
            }
        });
    }

    // 03_5 おすすめ
    public void call_sns_intent(){
        Integer today_tab_no_int = Integer.parseInt(common_item.get_tab_no(getApplicationContext()));

        String contentTitle = "\n\n\n" + getString(R.string.app_title);
        String url = "\nhttps://play.google.com/store/apps/details?id=net.dalberen.note_01.note_01";

        String body = contentTitle + url;

        // Share Dialog
        Intent sendIntent = new Intent(); // Intent
        sendIntent.setAction(Intent.ACTION_SEND);

        sendIntent.setType("text/plain");

        // Text

        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {""});
        // The subject carries the title alone; the body repeats it with the link.
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, contentTitle);
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);

        // The share target starts in a new, separate task rather than on top of this settings
        // screen.
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            // Chooserを使うことですべてのアプリが候補表示されるようになる
            startActivity(Intent.createChooser(sendIntent, null));
        } catch (ActivityNotFoundException e) {
            Toast toast = Toast.makeText(getApplicationContext(), "There are no app clients installed.", Toast.LENGTH_SHORT);
            toast.show();
        }

    }

    // フォルダ名称
    public void set_menu_ctg_nmt_ClickListener(LinearLayout ll) {
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity_call_menu_ctg_nmt();

            }
        });
    }

    // バグ報告
    public void set_bug_report_ClickListener(LinearLayout ll) {
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                call_bug_report_form();

            }
        });
    }

    // メニューモントリ分析
    public void set_menu_review_img_msg_ClickListener(TextView txt) {
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String[] tmp_option_ary = set_option.get_option(getApplicationContext());
                tmp_option_ary[27] = "1";
                set_option.set_option(getApplicationContext(), tmp_option_ary, 0);

                Toast.makeText(getApplicationContext(), getString(R.string.menu_review_msg_2), Toast.LENGTH_LONG).show();

                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=net.dalberen.note_01.note_01");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);

            }
        });
    }

    /**
     * Ends the screen with result 2.
     */
    public void set_menu_03_03_ClickListener(LinearLayout txt) {
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity_call_menu03_03();

            }
        });
    }

    /**
     * Ends the screen with result 1.
     */
    public void set_menu_01_06_ClickListener(LinearLayout txt) {
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity_call_menu01_06();

            }
        });
    }

    // PINデータクリア
    public void set_menu_pin_clear_ClickListener(LinearLayout txt) {
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                call_DialogFragment_msg(6);
            }
        });
    }

    // モントリ分析
    public void set_menu_review_img_ClickListener(ImageButton img01) {
        img01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String[] tmp_option_ary = set_option.get_option(getApplicationContext());
                tmp_option_ary[27] = "1";
                set_option.set_option(getApplicationContext(), tmp_option_ary, 0);

                Toast.makeText(getApplicationContext(), getString(R.string.menu_review_msg_2), Toast.LENGTH_LONG).show();

                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=net.dalberen.note_01.note_01");
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        });
    }

    // 01_06 data call
    public void call_menu01_06(){
        // タスクカラー設定
        setTheme(common.get_theme_id(Integer.parseInt(option_ary[3])));
        DialogFragment_menu01_06 dialog = new DialogFragment_menu01_06();
        manager = getSupportFragmentManager();
        dialog.show(manager, "dialog");
        setTheme(R.style.app_theme_set_opt);
    }

    // 03_03 data call
    public void call_menu03_03(){
        // タスクカラー設定
        setTheme(common.get_theme_id(Integer.parseInt(option_ary[3])));
        // Same theme switch around the dialog as call_menu01_06.
        DialogFragment_menu03_03 dialog = new DialogFragment_menu03_03();
        manager = getSupportFragmentManager();
        dialog.show(manager, "dialog");
        setTheme(R.style.app_theme_set_opt);
    }

    // バグ報告フォーム
    public void call_bug_report_form(){
        // オプション情報の取得
        option_ary = set_option.get_option(getApplicationContext());
        // Options are reloaded so the form follows the saved language, not an unsaved spinner
        // choice.
        String get_lang_flg = option_ary[9];
        String form_url = "";
        // Language "0" opens one form and any other non-empty value the other; a missing value
        // opens nothing.
        if(get_lang_flg != null && !get_lang_flg.equals("")){
            if(get_lang_flg.equals("0")) {
                // 日本語
                form_url = "https://docs.google.com/forms/d/e/FORM_ID_JA/viewform?usp=sf_link";

            }else{
                // ja以外
                form_url = "https://docs.google.com/forms/d/e/FORM_ID_EN/viewform?usp=sf_link";
            }
            if(!form_url.equals("")){
                Uri uri = Uri.parse(form_url);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);

            }
        }
    }

    /* アプリ情報の取得 */
    // バージョン名
    public static String getVersionName(Context context) {
        // Reads versionName from the package info; a NameNotFoundException is printed and an empty
        // string returned.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        String versionName = "";
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch ( PackageManager.NameNotFoundException e ) {
            e.printStackTrace();
        }
        return versionName;
    }

    // SDカードディレクトリの作成
    public void sv_make_dir(int mode_flg){
        // From API 26 the IntentService variant is started as a foreground service; older versions
        // use the plain service and startService.
        Intent serviceIntent = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            serviceIntent = new Intent(getApplicationContext(), IntentService_make_dir.class);
        }else {
            serviceIntent = new Intent(getApplicationContext(), Service_make_dir.class);
        }
        serviceIntent.putExtra("save_madia_flg", mode_flg);
        // サービスを開始
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent);
        }else{
            startService(serviceIntent);
        }

    }


    // ファイルの移送と削除
    public int mv_save_file(int save_media_flg){

        // ok_flg takes each copy call's return value but the method always returns 0.
        int ok_flg = 0;

        // tm_*: 移送先, sd_*: 移送元
        String tm_sv_file_dir = "";
        String tm_bk_file_dir = "";
        String tm_grbg_file_dir = "";
        String sd_sv_file_dir = "";
        String sd_bk_file_dir = "";
        String sd_grbg_file_dir = "";

        // 移送元
        String[] get_sv_file_dir_ary = new String[1000];
        String[] get_sv_file_tm_dir_ary = new String[1000];
        String[] get_gr_file_dir_ary = new String[1000];
        String[] get_gr_file_tm_dir_ary = new String[1000];
        String[] get_bk_file_dir_ary = new String[1000];
        String[] get_bk_file_tm_dir_ary = new String[1000];

        String src_file_tmp = "";
        String dist_file_tmp = "";

        // Mode 0 moves from external storage into the device's files directory; the three list
        // pairs and directory pairs cover the main, backup and garbage folders.
        if(save_media_flg == 0){
            tm_sv_file_dir = this.getFilesDir().getPath() + "/note_01";
            sd_sv_file_dir = Environment.getExternalStorageDirectory().getPath() + "/note_01";
            tm_bk_file_dir = tm_sv_file_dir + "/backup";
            sd_bk_file_dir = sd_sv_file_dir + "/backup";
            tm_grbg_file_dir = tm_sv_file_dir + "/garbage";
            sd_grbg_file_dir = sd_sv_file_dir + "/garbage";

            get_sv_file_dir_ary = common.get_sd_sv_file_list(this);
            get_sv_file_tm_dir_ary = common.get_tm_sv_file_list(this);
            get_bk_file_dir_ary = common.get_sd_bk_file_list(this);
            get_bk_file_tm_dir_ary = common.get_tm_bk_file_list(this);
            get_gr_file_dir_ary = common.get_sd_grbg_file_list(this);
            get_gr_file_tm_dir_ary = common.get_tm_grbg_file_list(this);
        }else if(save_media_flg == 1){

            // Mode 1 swaps every source and destination of mode 0; any other mode leaves all lists
            // holding nulls and no copy starts.
            tm_sv_file_dir = Environment.getExternalStorageDirectory().getPath() + "/note_01";
            sd_sv_file_dir = this.getFilesDir().getPath() + "/note_01";
            sd_bk_file_dir = sd_sv_file_dir + "/backup";
            tm_bk_file_dir = tm_sv_file_dir + "/backup";
            sd_grbg_file_dir = sd_sv_file_dir + "/garbage";
            tm_grbg_file_dir = tm_sv_file_dir + "/garbage";


            get_sv_file_dir_ary = common.get_tm_sv_file_list(this);
            get_sv_file_tm_dir_ary = common.get_sd_sv_file_list(this);
            get_bk_file_dir_ary = common.get_tm_bk_file_list(this);
            get_bk_file_tm_dir_ary = common.get_sd_bk_file_list(this);
            get_gr_file_dir_ary = common.get_tm_grbg_file_list(this);
            get_gr_file_tm_dir_ary = common.get_sd_grbg_file_list(this);
        }

        // ファイルの移動・保存先ディレクトリの変更
        for(int i = 0;i < get_sv_file_dir_ary.length; i++){
            // Empty and null slots are skipped, and each file keeps its name; one copy service
            // start per file, in mode 1.
            if(get_sv_file_dir_ary[i] != null && !get_sv_file_dir_ary[i].equals("")){

                src_file_tmp = get_sv_file_dir_ary[i];
                dist_file_tmp = get_sv_file_dir_ary[i];

                ok_flg = sv_file_copy(1,src_file_tmp,dist_file_tmp,sd_sv_file_dir,tm_sv_file_dir);
            }
        }
        for(int i = 0;i < get_bk_file_dir_ary.length; i++){
            if(get_bk_file_dir_ary[i] != null && !get_bk_file_dir_ary[i].equals("")){

                src_file_tmp = get_bk_file_dir_ary[i];
                dist_file_tmp = get_bk_file_dir_ary[i];

                ok_flg = sv_file_copy(1,src_file_tmp,dist_file_tmp,sd_bk_file_dir,tm_bk_file_dir);
            }
        }
        for(int i = 0;i < get_gr_file_dir_ary.length; i++){
            if(get_gr_file_dir_ary[i] != null && !get_gr_file_dir_ary[i].equals("")){

                src_file_tmp = get_gr_file_dir_ary[i];
                dist_file_tmp = get_gr_file_dir_ary[i];

                ok_flg = sv_file_copy(1,src_file_tmp,dist_file_tmp,sd_grbg_file_dir,tm_grbg_file_dir);
            }
        }

        return 0;

    }

    // キャンバスファイルの保存・移動
    public int mv_save_canvas_file(int save_media_flg){

        int ok_flg = 0;
        // Image folders under the device and external save directories; which is source and which
        // is destination depends on the mode.
        String tm_sv_img_file_dir = common.get_seve_dir_tm(getApplicationContext()) + "/" + CNV_IMG_DIR;
        String sd_sv_img_file_dir = common.get_seve_dir_sd(getApplicationContext()) + "/" + CNV_IMG_DIR;
        String note_01_dir = "";

        // 画像ディレクトリの作成 start

        option_ary = set_option.get_option(getApplicationContext());
        // The image folder under the save directory common.get_seve_dir gives at this point is
        // created if it does not exist.
        note_01_dir = common.get_seve_dir(getApplicationContext()) + "/" + CNV_IMG_DIR;

        File file = new File(note_01_dir);
        if(!file.exists()){
            file.mkdirs();
        }
        // 画像ディレクトリの作成 end

        String moto_img_dir;        // 移送元
        String saki_img_dir;        // 移送先
        // Mode 0 copies external to device, mode 1 device to external; any other value gives empty
        // paths, so the listing yields no files.
        if(save_media_flg == 0){
            moto_img_dir = sd_sv_img_file_dir;
            saki_img_dir = tm_sv_img_file_dir;
        }else if(save_media_flg == 1){
            moto_img_dir = tm_sv_img_file_dir;
            saki_img_dir = sd_sv_img_file_dir;
        }else{
            moto_img_dir = "";
            saki_img_dir = "";
        }
        // Names are packed from index 0, and get_canvas_file_data_ary_cnt is set as a side effect.
        String[] file_name_ary = get_canvas_file_data_ary(moto_img_dir);

        // ファイルの移動・保存先ディレクトリの変更
        int set_flg = 0;
        int end_flg = 0;
        for(int i = 0;i < file_name_ary.length; i++){
            if(file_name_ary[i] != null && !file_name_ary[i].equals("")){
                // Only the last listed file gets end_flg 1; with 3 files, indexes 0 and 1 send 0
                // and index 2 sends 1, which registers the completion receiver.
                if(i >= (get_canvas_file_data_ary_cnt - 1)){
                    // 最終ファイル
                    end_flg = 1;
                }
                ok_flg = sv_canvas_file_copy(1,file_name_ary[i],file_name_ary[i],moto_img_dir,saki_img_dir,end_flg);
                set_flg = 1;
            }else{
                // Because names are packed from index 0, the first empty slot marks the end and
                // this ends the loop.
                i = file_name_ary.length;
            }
        }
        // With no images no broadcast will arrive, so the move is completed and the screen
        // finished here.
        if(set_flg == 0){
            // 画像データがない場合のみ、ここで処理を終了させる
            file_move_comp();
            // 呼び出し元ActivityのonActivityResultを呼び込む
            activity_finish();
        }

        return 0;

    }

    // キャンバスファイル件数
    public String[] get_canvas_file_data_ary(String sv_img_file_dir){
        // Holds at most 10000 names; only .png files other than CNV_TMP_FILE are kept, in
        // listFiles order.
        String[] file_name_ary = new String[10000];
        File file_obj = new File(sv_img_file_dir);
        File[] file_list = file_obj.listFiles();
        // Reset before listing so a missing or unreadable folder (listFiles returning null)
        // reports 0 files.
        get_canvas_file_data_ary_cnt = 0;
        if(file_list != null) {
            for (int i = 0; i < file_list.length; i++) {

                if (file_list[i].isFile() && file_list[i].getName().endsWith(".png")) {
                    // ファイル名を取得する
                    String file_nm = file_list[i].getName();		// ファイル名
                    if(file_nm != null
                            && !file_nm.equals("")
                            && !file_nm.equals(CNV_TMP_FILE)        // canvas_tmp.pngは含めない
                            ){
                        file_name_ary[get_canvas_file_data_ary_cnt] = file_nm;
                        get_canvas_file_data_ary_cnt++;
                    }
                }
            }
        }
        return file_name_ary;

    }

    // ファイルコピーサービスの起動
    public int sv_file_copy(int mode_flg, String moto_file_nm, String saki_file_nm,String moto_dir,String saki_dir) {

        // Starts one copy of moto_dir/moto_file_nm to saki_dir/saki_file_nm, choosing the service
        // class and start call by API level as in sv_make_dir; it always returns 0.
        Intent serviceIntent = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            serviceIntent = new Intent(getApplicationContext(), IntentService_file_copy.class);
        }else {
            serviceIntent = new Intent(getApplicationContext(), Service_file_copy.class);
        }
        // The copy service reads these extras: mode, source and destination names and folders.
        serviceIntent.putExtra("mode_flg", mode_flg);
        serviceIntent.putExtra("moto_file_nm", moto_file_nm);
        serviceIntent.putExtra("saki_file_nm", saki_file_nm);
        serviceIntent.putExtra("moto_dir", moto_dir);
        serviceIntent.putExtra("saki_dir", saki_dir);

        // サービスを開始
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent);
        }else{
            startService(serviceIntent);
        }

        return 0;
    }

    // キャンバスファイルのコピー＋処理完了の受信
    MyBroadcastReceiver receiver; //ブロードキャストを受信するレシーバー
    IntentFilter intentFilter;

    /**
     * Same as sv_file_copy but also passes end_flg, and for the last file registers a receiver for
     * the "sv_canvas_file_copy" action so completion can be handled.
     */
    public int sv_canvas_file_copy(int mode_flg, String moto_file_nm, String saki_file_nm, String moto_dir, String saki_dir, int end_flg) {

        Intent serviceIntent = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            serviceIntent = new Intent(getApplicationContext(), IntentService_file_copy.class);
        }else {
            serviceIntent = new Intent(getApplicationContext(), Service_file_copy.class);
        }
        serviceIntent.putExtra("mode_flg", mode_flg);
        serviceIntent.putExtra("moto_file_nm", moto_file_nm);
        serviceIntent.putExtra("saki_file_nm", saki_file_nm);
        serviceIntent.putExtra("moto_dir", moto_dir);
        serviceIntent.putExtra("saki_dir", saki_dir);
        serviceIntent.putExtra("end_flg", end_flg);

        // サービスを開始
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent);
        }else{
            startService(serviceIntent);
        }

        // ループ時はブロードキャストを登録しない
        if(end_flg == 1){
            // 受信を開始する処理
            receiver = new MyBroadcastReceiver();             //指定した条件でIntentを受け取るIntentFilterを生成します。
            // Only the action "sv_canvas_file_copy" is matched.
            intentFilter = new IntentFilter();
            intentFilter.addAction("sv_canvas_file_copy");

            //ブロードキャストレシーバーをアプリに登録
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                // From API 33 the receiver is registered as not exported, so only broadcasts from
                // inside the app can reach it.
                registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            }else{
                registerReceiver(receiver, intentFilter);
            }
        }

        return 0;
    }

    // ブロードキャストレシーバー
    public class MyBroadcastReceiver extends BroadcastReceiver {
        /**
         * On the completion broadcast it finalises the move, unregisters and clears itself, and
         * returns the result to the caller.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            file_move_comp();

            //ブロードキャストレシーバーをアプリに解除
            unregisterReceiver(receiver);
            receiver = null;

            // 呼び出し元ActivityのonActivityResultを呼び込む
            activity_finish();
        }
    }

    // ファイル移動完了時に設定情報を修正する処理
    public int file_move_comp(){
        // Finalises a move only while option 22 is "1": it flips option 0 between "0" and "1",
        // clears the flag, saves, records the direction and closes the dialog.
        option_ary = set_option.get_option(getApplicationContext());

        if(option_ary[22].equals("1")){
            // 処理の終了
            if(option_ary[0].equals("1")) {
                // Worked case: a move away from the device finds option 0 still "0" and changes it
                // to "1", so chg_save_dist_flg becomes 1 below.
                option_ary[0] = "0";
            }else{
                option_ary[0] = "1";
            }

            option_ary[22] = "0";
            set_option.set_option(getApplicationContext(), option_ary, 0);

            // 1 means the data now sits on external storage, 2 on the device.
            if(option_ary[0].equals("1")) {
                // 保存先がSDカードの状態
                chg_save_dist_flg = 1;
            }else{
                // 保存先が端末の状態
                chg_save_dist_flg = 2;
            }

            if(progress_dialog != null) {
                // Dismissing runs the dialog's dismiss listener; option 22 is already "0", so it
                // shows no failure toast.
                progress_dialog.dismiss();
            }

        }

        return 0;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Clearing the field after each unregister keeps this and onReceive from unregistering the
     * same receiver twice.
     */
    @Override
    public void onDestroy() {
        // A move cancelled from the progress dialog closes the screen before the end broadcast.
        if(receiver != null){
            //ブロードキャストレシーバーをアプリに解除
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }


    // ********** DialogFragment_msg **********

    public void call_DialogFragment_msg(int msg_mode_flg){
        // Negative modes show nothing; the mode is passed to the dialog through its field.
        if(msg_mode_flg >= 0){
            DialogFragment_msg dialog = new DialogFragment_msg();
            dialog.msg_mode_flg = msg_mode_flg;
            dialog.show(getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * Only return code 6, the PIN clear confirmation, causes an action.
     */
    public void rt_DialogFragment_msg(int rt_flg){

        if(rt_flg == 6){
            // PINデータクリア
            activity_call_menu_pin_clear();
        }

    }

    // ********** DialogFragment_msg **********
}
