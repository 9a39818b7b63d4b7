/*
 * Hosts the note app's main screen: it swaps a file-list fragment or a note-editor fragment into
 * R.id.realtabcontent, opens the many dialog fragments, and owns voice input, gestures, popups and
 * file persistence. onCreate loads the option array, applies theme and locale, handles the first
 * launch, shared text or file intents and widget note ids, then shows a new note, the requested
 * note or the list. Open tabs live in tab_ary rows (column 1 file name, column 2 text, column 0 a
 * fallback name); the save methods hand that text to file services, IntentService_* from API 26
 * and Service_* below, and mirror it into DatabaseHelper. disp_mode_flg steers swipes, pinch,
 * keyboard reactions and what finish() does. A restart sets restart_flg, finishes, then relaunches
 * once no file service is running.
 */
package net.dalberen.note_01.note_01;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.AppLaunchChecker;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;

import jp.co.imobile.sdkads.android.ImobileSdkAd;

public class MainActivity extends FragmentActivity {
    /**
     * Application context captured at the start of onCreate; click listeners use it for toasts and
     * permission checks, so it must be set before any listener can fire.
     */
    Context mContext;
    /**
     * Shared helper that resolves the save directory, reads file text, checks names and picks new
     * file names and language values; one instance serves the whole activity.
     */
    common common_2 = new common();
    common_hist common_hist = new common_hist();
    /**
     * Supplies the current tab number as a string through get_tab_no; callers parse it with
     * Integer.parseInt, so a non-numeric value throws NumberFormatException at the call site.
     */
    common_item common_item = new common_item();
    /**
     * Reads and writes the option string array; each write passes the whole array to
     * set_option(context, array, 0), so whatever that array holds at the moment is what gets
     * stored.
     */
    set_option set_option_2 = new set_option();
    AdRequest adRequest;
    AdView mAdView;
    DetectableSoftKeyLayout main_ll;
    LinearLayout menu_tbl;
    LinearLayout footer_ll;
    ImageButton rec_btn;
    ImageButton rec_btn_02;
    ImageButton new_file_icon;
    ImageButton footer_send;
    ImageButton footer_export;
    ImageButton footer_function;
    ImageButton full_screen;
    Intent Recognizer_Intent;
    SpeechRecognizer mRecognizer;
    RecognitionListener_note recognitionListener;
    /**
     * Option strings by index as this class uses them: 0 save location ("1" or otherwise), 3 theme
     * id, 9 language id, 16 and 17 startup and menu-display flags, 19 text size in dp, 20 access
     * count, 22 a one-shot save-location notice. Several methods reload it from set_option_2,
     * replacing this copy.
     */
    String[] option_ary;
    /**
     * Shared by both popups; each show replaces the reference, so the close button and
     * set_opt_menu_item dismiss whichever popup was created last.
     */
    PopupWindow changeStatusPopUp;
    View layout_note_tool_manu;
    Spinner set_ctg_nm;
    Spinner set_ctg_nm_cl;
    /**
     * Latest list fragment; each list display replaces it, and the keyboard listener reads it to
     * show or hide its ad container.
     */
    Fragment_note_file_list Fragment_note_file_list;
    /**
     * Latest editor fragment, created by disp_fragment_note and make_fragment_note; no method here
     * sets it back to null, so callers check disp_mode_flg as well as null.
     */
    Fragment_note fragment_note;
    /**
     * Replaced by call_file_info; rt_DialogFragment_msg(3) deletes through this reference and the
     * keyboard listener reads its disp_dialog_flg.
     */
    DialogFragment_file_info DialogFragment_file_info;
    public FragmentManager manager;
    /**
     * Request codes that onRequestPermissionsResult uses to tell the audio request apart from the
     * storage request.
     */
    private static final int MY_PERMISSIONS_RECORD_AUDIO = 2;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    DatabaseHelper DatabaseHelper;
    /**
     * 1 while a restart is under way: finish() then closes immediately and onDestroy arranges the
     * relaunch; onCreate clears it after startup.
     */
    int restart_flg = 0;
    int tab_open_flg = 0;
    /**
     * Number of open tabs; the swipe handler treats tabs 0 to tab_open_cnt-1 as valid, and
     * tab_file_close lowers it.
     */
    int tab_open_cnt = 0;
    /**
     * Open tabs, 10 rows of 4 strings: column 1 holds the file name, column 2 the text, column 0 a
     * fallback name used by file_bk. save_all, file_bk, file_rename_chk and tab_file_close work on
     * this array.
     */
    String[][] tab_ary = new String[10][4];
    //画面表示： 　0：file-list画面　1:メイン画面　2:設定画面

    int disp_mode_flg = 0;

    int wg_disp_mode_flg = 0;
    //権限チェック関連フラグ

    int chk_permission_flg = 0;
    //音声認識モード

    int rec_mode_flg = 0;
    /**
     * 1 while voice input is running and its extra button bar is showing, 0 after it stops.
     */
    int rec_mode_flg02 = 0;
    /**
     * Set to 1 when chk_restart has already started the new instance, so onDestroy does not start
     * a second one.
     */
    int restart_han_flg = 0;
    /**
     * Stores the argument of the last chk_rec_permission call; the calls in this class pass 0.
     */
    int call_han_flg = 0;
    /**
     * Result of the last permission check; call_rec_intent starts listening only while it is 0,
     * and stopping voice input sets it to -1.
     */
    int permission_flg = 0;
    //  destroy flg

    int destroy_flg = 1;
    //full-screen flg

    int full_screen_flg = 0;
    //リスト表示フラグ

    int list_mode_flg = 0;
    //Intent-flg

    int call_app_flg = 0;
    //ファイル共有

    int out_file_flg = 0;
    //AD

    int access_cnt = 0;
    /**
     * While 0, keyboard changes toggle the list's ad through list_ad_disp_chg.
     */
    int list_ad_close_flg = 0;
    /**
     * Becomes 1 when the ad initializer reports success through createListener.
     */
    int ad_initialize_flg = 0;

    int addView_fs_flg = 0;

    /**
     * Sizes for the compacted array built in tab_file_close; they match the 10 by 4 shape of
     * tab_ary.
     */
    int tab_open_limit = 10;
    int tab_clm_limit = 4;
    /**
     * 1 when this start is treated as a first run, either from the launcher check or from option
     * 16.
     */
    int st_flg = 0;
    /**
     * Reset to 0 whenever a note or the settings screen is opened.
     */
    int list_ctgid = 0;
    int RC_Activity_set_option = 1111;
    /**
     * Time of the last timed autosave in milliseconds; chk_keyboard saves again once more than 10
     * seconds have passed since it.
     */
    long note_save_time = 0;
    long note_save_time_pre = 0;
    /**
     * Display height and width in pixels, 0 until the first fling fetches them through
     * get_app_disp_size.
     */
    double get_app_disp_size_h = 0;
    double get_app_disp_size_w = 0;
    /**
     * Swipe defaults; the first fling replaces them with values derived from the display size, and
     * the velocity threshold becomes 5000.
     */
    double SWIPE_MIN_DISTANCE = 150;
    double SWIPE_MAX_OFF_PATH = 250;
    double SWIPE_THRESHOLD_VELOCITY = 3250;

    /**
     * Last resolved save directory, overwritten by open_file and call_menu01_06_del_all.
     */
    String sdPath = "";
    /**
     * Subfolder names under the save directory: this one for backups, grbg_dir for the garbage
     * folder that deleted notes move into.
     */
    String backup_dir = "backup";

    String grbg_dir = "garbage";

    /**
     * Subject, text and data URI of an incoming share or view intent, read in onCreate and reused
     * after a deferred permission grant.
     */
    String ex_subject = "";
    String ex_text = "";
    String out_file_path = "";
    /**
     * Note id from a widget intent, kept as a string; set to "0" after the note fails to open.
     */
    String get_wg_niid = "";
    /**
     * Name of the last file moved to the garbage folder by mv_file_brbg.
     */
    String un_disp_file_nm = "";
    String[] tab_info_ary = new String[tab_open_limit];
    /**
     * Category array handed as is to the category-list dialog.
     */
    String[][] set_ctg_ary;

    //スマートフォーカスボタン

    ImageButton rec_close;
    /**
     * Buttons of the voice-input bar: they insert the strings rec_chr_sp, rec_chr_ten,
     * rec_chr_maru and rec_chr_rt or call set_rec_chr_bsp on the editor, and do nothing while no
     * editor fragment exists.
     */
    ImageButton rec_chr_sp;
    TextView rec_chr_ten;
    TextView rec_chr_maru;
    ImageButton rec_chr_bsp;
    ImageButton rec_chr_rt;

    //スマートフォーカスボタン2

    LinearLayout ll_rec_btn_02;
    /**
     * Startup runs in a fixed order: options first because the theme must be set before
     * setContentView inflates the layout, then helpers and detectors, first-launch and intent
     * data, views and listeners, and only then the choice of fragment. Integer.parseInt is applied
     * to options 0, 3 and 9 and to the widget id, so a non-numeric stored value throws here.
     */
    @Override
    //===========================================================================================================
    //-----------------------------------------------------------------------------------------------------------
    //===========================================================================================================
    protected void onCreate(Bundle savedInstanceState){

        //スーパークラスのonCreateを呼び出し

        super.onCreate(savedInstanceState);
        mContext=getApplicationContext();

        //オプション設定情報取得

        option_ary=set_option_2.get_option(getApplicationContext());
        common_item.clear_common_item(getApplicationContext(),0);

        // setTheme has to run before setContentView; a theme applied afterwards would not reach
        // the views already inflated.
        setTheme(common_2.get_theme_id(Integer.parseInt(option_ary[3])));
        setContentView(R.layout.activity_main);
        // One DatabaseHelper for the activity's lifetime; the note reads and writes below go
        // through it, except call_menu_pin_clear_mnt, which makes its own.
        DatabaseHelper=new DatabaseHelper(getApplicationContext());
        // The speech listener is built once with this activity; call_rec_intent attaches this same
        // instance to every new SpeechRecognizer and sets its mode_flg.
        recognitionListener=new RecognitionListener_note(this);
        // Both detectors must exist before dispatchTouchEvent runs, because it forwards every
        // touch to one of them without a null check.
        mGestureDetector=new GestureDetector(getApplicationContext(), mOnGestureListener);
        gesscaleGestureDetect=new ScaleGestureDetector(getApplicationContext(),onScaleGestureListener);
        DialogFragment_file_info=new DialogFragment_file_info();

        //保存ディレクトリの作成

        if(option_ary[0]!=null){
            // Requests creation of the save directories for the stored location; the request is
            // repeated after the permission check below, which may reset option 0 to "0".
            sv_make_dir(Integer.parseInt(option_ary[0]));
        }
        // Checking hasStartedFromLauncher before and after onActivityCreate detects the first
        // launcher start: false then true means this start is the first one recorded, which
        // enables the first-launch branch here and the start dialog later.
        Boolean beforeLaunched= AppLaunchChecker.hasStartedFromLauncher(getApplicationContext());
        AppLaunchChecker.onActivityCreate(this);
        Boolean afterLaunched= AppLaunchChecker.hasStartedFromLauncher(getApplicationContext());
        common_2.add_access_cnt(getApplicationContext());
        Intent intent=getIntent();
        // An integer set_niid extra wins over the string niid extra: set_niid 12 gives get_wg_niid
        // "12", while 0 or absent keeps the string value, which may be null.
        int set_niid=intent.getIntExtra("set_niid",0);
        this.get_wg_niid=intent.getStringExtra("niid");
        // The relaunch intents built in onDestroy and chk_restart put restart_flg 1 here.
        this.restart_flg=intent.getIntExtra("restart_flg",0);
        if(set_niid>0){
            this.get_wg_niid=String.valueOf(set_niid);
        }
        st_flg=0;
        // First launch: option 9 takes get_lang_id("") and option 17 becomes "1", both saved
        // before set_st_help writes the two starter notes.
        if(!beforeLaunched&&afterLaunched){

            //スタートファイルを追加

            //フラグをON

            option_ary[9]=String.valueOf(common_2.get_lang_id(""));
            option_ary[17]="1";
            set_option_2.set_option(getApplicationContext(),option_ary,0);
            st_flg=1;
            set_st_help();
        }

        //言語設定

        setLocale(Integer.parseInt(option_ary[9]));

        //Widget更新

        upd_widget_data();

        //広告チェック日付けの更新

        if(common_2.get_lang_id("")==0){
            // Language id 0 checks the ad date on every start; any other language waits until the
            // access count in option 20 reaches 30. A null option 20 leaves access_cnt at 0, so
            // the check is skipped.
            common_2.chk_ad_date(option_ary);
        }else{
            if(option_ary[20]!=null){
                access_cnt= Integer.parseInt(option_ary[20]);
            }
            if(access_cnt>=30){

                //日数差チェック

                common_2.chk_ad_date(option_ary);
            }
        }
        // A MIME type marks a share or view intent. text/plain may bring its text in EXTRA_TEXT or
        // only a data URI naming a file; any other non-empty type is taken from the subject and
        // text extras alone.
        String type=intent.getType();
        if(type!=null&&!type.equals("")){
            if(type.equals("text/plain")){
                call_app_flg=1;
                out_file_path=intent.getDataString();
                ex_subject=intent.getStringExtra(Intent.EXTRA_SUBJECT);
                ex_text=intent.getStringExtra(Intent.EXTRA_TEXT);
                // The file is read only when no text extra came with a data URI; reading needs
                // storage permission, which is checked here without prompting first.
                if(ex_text==null&&out_file_path!=null){
                    int permission_chk=0;
                    permission_chk=chk_permission_st();
                    if(permission_chk==0){
                        // get_out_file returns the name in slot 0 and the content in slot 1; the
                        // file name replaces the subject only when it is non-empty, so an existing
                        // EXTRA_SUBJECT otherwise stays.
                        String[] out_file_data=get_out_file(out_file_path);
                        ex_text=out_file_data[1];
                        if(out_file_data[0]!=null&&!out_file_data[0].equals("")){
                            ex_subject=out_file_data[0];
                        }
                    }else{

                        //permission-check

                        call_app_flg=0;
                        // Without permission the import is deferred: call_app_flg drops to 0 so
                        // onCreate does not open a note now, and out_file_flg 1 tells
                        // onRequestPermissionsResult to read the file once access is granted.
                        out_file_flg=1;
                        chk_permission();
                    }
                }
            }else{
                call_app_flg=1;
                ex_subject=intent.getStringExtra(Intent.EXTRA_SUBJECT);
                ex_text=intent.getStringExtra(Intent.EXTRA_TEXT);
            }
        }
        // main_ll is the root layout that reports keyboard visibility; its listener is attached
        // further down, after the footer and other views it touches have been found.
        main_ll=(DetectableSoftKeyLayout)findViewById(R.id.main);
        menu_tbl=(LinearLayout)findViewById(R.id.menu_tbl);
        footer_ll=(LinearLayout)findViewById(R.id.footer_ll);
        rec_btn=(ImageButton)findViewById(R.id.rec_btn);
        new_file_icon=(ImageButton)findViewById(R.id.new_file_icon);
        footer_send=(ImageButton)findViewById(R.id.footer_send);
        footer_export=(ImageButton)findViewById(R.id.footer_export);
        footer_function=(ImageButton)findViewById(R.id.footer_function);
        full_screen=(ImageButton)findViewById(R.id.full_screen);

        //スマートフォーカスボタン

        rec_close=(ImageButton)findViewById(R.id.rec_close);
        rec_chr_sp=(ImageButton)findViewById(R.id.rec_chr_sp);
        rec_chr_ten=(TextView)findViewById(R.id.rec_chr_ten);
        rec_chr_maru=(TextView)findViewById(R.id.rec_chr_maru);
        rec_chr_bsp=(ImageButton)findViewById(R.id.rec_chr_bsp);
        rec_chr_rt=(ImageButton)findViewById(R.id.rec_chr_rt);

        //スマートフォーカスボタン2

        ll_rec_btn_02=(LinearLayout)findViewById(R.id.ll_rec_btn_02);

        // Without storage permission the in-memory option 0 is forced to "0"; the stored options
        // are rewritten, with a toast, only when they held a non-empty value other than "0".
        if(chk_permission_st()<0){

            //オプションファイルのチェック

            String[] option_chk_ary=set_option_2.get_option(getApplicationContext());
            option_ary[0]="0";
            if(option_chk_ary[0]!=null&&!option_chk_ary[0].equals("")&&!option_chk_ary[0].equals("0")){
                option_chk_ary[0]="0";
                set_option_2.set_option(getApplicationContext(),option_chk_ary,0);
                Toast.makeText(mContext,getString(R.string.msg_046)+getString(R.string.opt_title_01_02),Toast.LENGTH_LONG).show();
            }
        }

        if(option_ary[0]!=null){

            //保存ディレクトリのチェック

            sv_make_dir(Integer.parseInt(option_ary[0]));
        }
        // A missing or "0" option 16 sets st_flg to 1 and stores "1", so this branch fires on one
        // start only until the option is reset elsewhere.
        if(option_ary[16]!=null&&!option_ary[16].equals("")){
            if(option_ary[16].equals("0")){
                st_flg=1;
                option_ary[16]="1";
                set_option_2.set_option(getApplicationContext(),option_ary,0);
            }
        }else{
            st_flg=1;
            option_ary[16]="1";
            set_option_2.set_option(getApplicationContext(),option_ary,0);
        }


        //アプリ再起動

        if(restart_flg==1&&option_ary[22].equals("1")){

            //オプションファイルのチェック


            if(option_ary[22].equals("0")){
                sv_make_dir(0);
            }
        }else if(option_ary[22]!=null&&!option_ary[22].equals("")&&option_ary[22].equals("1")){

            // Option 22 "1" flags a pending save-location notice: outside a restart the toast
            // names opt_title_01_03 when option 0 is "1" and opt_title_01_02 otherwise, then 22 is
            // cleared and saved so it shows once. After a restart with option 22 set, no notice is
            // shown and the flag stays.
            if(option_ary[0].equals("1")){
                Toast.makeText(mContext,getString(R.string.msg_045)+getString(R.string.opt_title_01_03),Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(mContext,getString(R.string.msg_045)+getString(R.string.opt_title_01_02),Toast.LENGTH_LONG).show();
            }
            //オプションファイルのチェック

            option_ary[22]="0";
            set_option_2.set_option(mContext,option_ary,0);

        }


        //Notification back_del

        reset_Notification();

        //ClickListenerの待受開始

        set_rec_ClickListener(rec_btn);
        // Listeners are attached after all findViewById calls; a view id missing from the layout
        // would make the matching setter throw on the null view.
        set_new_file_icon_ClickListener(new_file_icon);
        set_footer_send_ClickListener(footer_send);
        set_footer_export_ClickListener(footer_export);
        set_footer_function_ClickListener(footer_function);
        set_full_screen_ClickListener(full_screen);

        //ClickListenerの待受開始
        //スマートフォーカスボタン

        set_rec_close_ClickListener(rec_close);
        set_rec_chr_sp_ClickListener(rec_chr_sp);
        set_rec_chr_ten_ClickListener(rec_chr_ten);
        set_rec_chr_maru_ClickListener(rec_chr_maru);
        set_rec_chr_bsp_ClickListener(rec_chr_bsp);
        set_rec_chr_rt_ClickListener(rec_chr_rt);

        //キーボードの有無チェックを開始

        main_ll.setListener(listner);
        // The start dialog appears only on the first recorded launcher start, after every listener
        // is live.
        if(!beforeLaunched&&afterLaunched){

            //初回起動メニュー呼出し

            call_menu_st();
        }

        //Widgetの処理

        boolean wg_note_flg=false;
        if(get_wg_niid!=null&&!get_wg_niid.equals("")){
            // The widget path loads the note row by id; it opens only if column 9, the file name,
            // is non-empty and column 4 parses to 0 or more, otherwise a toast explains and the id
            // is reset to "0". Integer.valueOf throws on a non-numeric column 4.
            String[] note_info_ary=DatabaseHelper.sel_note_info_data(Integer.parseInt(get_wg_niid),"");
            if(note_info_ary[9]!=null&&!note_info_ary[9].equals("")&&note_info_ary[4]!=null&&!note_info_ary[4].equals("")&&Integer.valueOf(note_info_ary[4])>=0){
                disp_fragment_note(Integer.parseInt(note_info_ary[0]),note_info_ary[9]);
                wg_note_flg=true;
            }
            if(wg_note_flg!=true){
                Toast.makeText(this,getString(R.string.msg_058),Toast.LENGTH_SHORT).show();
                this.get_wg_niid="0";
            }
        }
        // Routing: shared content always becomes a new note; otherwise the list appears unless the
        // widget path already opened a note. Both paths commit with state loss allowed.
        if(call_app_flg==1){
            make_fragment_note(ex_subject,ex_text);
        }else{
            if(wg_note_flg==false){
                disp_fragment_file_list();
            }
        }
        
        //再起動フラグの初期化
        
        if(restart_flg!=0){
            // restart_flg returns to 0 so finish() again follows the screen-based path instead of
            // closing at once.
            restart_flg=0;
        }
    }
    @Override
    public void onStart(){
        super.onStart();
    }
    @Override
    public void onResume(){
        super.onResume();
    }

    //スワイプやピンチイン・アウト関連
    private GestureDetector mGestureDetector;
    /**
     * Fling handling turns horizontal swipes into tab changes in the editor. The thresholds follow
     * the screen: on a 1080 by 2340 pixel display a swipe must travel more than 378 px across,
     * drift at most 280.8 px vertically and exceed 5000 px/s.
     */
    private final GestureDetector.SimpleOnGestureListener mOnGestureListener=new GestureDetector.SimpleOnGestureListener(){
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY){


            //表示サイズが未取得の場合は取得する

            if(get_app_disp_size_h==0||get_app_disp_size_w==0){
                // The display size is fetched lazily on the first fling and then cached in the two
                // fields.
                get_app_disp_size();
            }
            //スワイプの感度設定

            if(get_app_disp_size_w>0){
                SWIPE_MIN_DISTANCE=get_app_disp_size_w*0.35;
            }
            if(get_app_disp_size_h>0){
                SWIPE_MAX_OFF_PATH=get_app_disp_size_h*0.12;
            }
            SWIPE_THRESHOLD_VELOCITY=5000;

            boolean ret_flg=false;
            try{
                // A fling that moves too far vertically, such as a fast scroll of the note text,
                // is not treated as a tab swipe and returns false.
                if(Math.abs(event1.getY()-event2.getY())>SWIPE_MAX_OFF_PATH){

                    //縦方向の動きが大きいので何もしない

                    return false;
                }
                // event1 is the down event, so a positive event1.x minus event2.x means the finger
                // moved left; that advances to the next tab when one exists.
                if(event1.getX()-event2.getX()>SWIPE_MIN_DISTANCE
                        &&Math.abs(velocityX)>SWIPE_THRESHOLD_VELOCITY){

                    //右から左のスワイプ 次のタブへ

                    if(disp_mode_flg==1){
                        int tab_no=Integer.parseInt(common_item.get_tab_no(getApplicationContext()));
                        if(tab_open_cnt>1){
                            if(tab_no<tab_open_cnt-1){

                                // The editor's text is stored into the tab row before tab_chg, so
                                // switching tabs keeps unsaved edits; this writes
                                // fragment_note.tab_ary, not this activity's tab_ary.
                                fragment_note.tab_ary[tab_no][2]=fragment_note.editText.getText().toString();
                                fragment_note.tab_chg(tab_no+1);
                            }
                        }

                    }
                    // Any qualifying horizontal fling reports as handled, even outside the editor
                    // or at the last tab.
                    ret_flg=true;
                }else if(event2.getX()-event1.getX()>SWIPE_MIN_DISTANCE
                        &&Math.abs(velocityX)>SWIPE_THRESHOLD_VELOCITY){

                    //左から右のスワイプ 前のタブへ

                    //下乃画面表示をチェックし処理を振り分ける

                    if(disp_mode_flg==1){
                        int tab_no=Integer.parseInt(common_item.get_tab_no(getApplicationContext()));
                        // Tab 0 has no previous tab, so a left-to-right swipe there changes
                        // nothing.
                        if(tab_no>0){
                            fragment_note.tab_ary[tab_no][2]=fragment_note.editText.getText().toString();
                            fragment_note.tab_chg(tab_no-1);
                        }
                    }
                    ret_flg=true;
                }
            }catch(Exception e){
            }
            // Exceptions inside the try, such as a null editor or a non-numeric tab number, are
            // swallowed and leave ret_flg as it was.
            return ret_flg;
        }
    };
    /**
     * Returns false for every touch; gesture work happens in dispatchTouchEvent instead.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
        event.getAction();
        return false;
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent){
        // One pointer goes to the fling detector and two or more to the pinch detector; the event
        // still reaches super, so views receive it whether or not a gesture matched.
        if(motionEvent.getPointerCount()==1){
            mGestureDetector.onTouchEvent(motionEvent);
        }else{
            gesscaleGestureDetect.onTouchEvent(motionEvent);
        }
        return super.dispatchTouchEvent(motionEvent);
    }
    //-----------------------------------------------------------------------------------------------------------
    // ピンチイン・アウトのイベントを検出するためのGestureDetector

    ScaleGestureDetector gesscaleGestureDetect=null;

    /**
     * Pinch handling changes the editor font between 15 and 35 dp, at most one dp per onScale
     * callback, and saves the final size. The listener keeps its own state across callbacks: the
     * last raw scale factor, the size being built, and a flag set by onScaleBegin.
     */
    private final ScaleGestureDetector.SimpleOnScaleGestureListener onScaleGestureListener=new ScaleGestureDetector.SimpleOnScaleGestureListener(){
        private float mLastScaleFactor;
        int text_size=0;
        int pinch_han_flg=0;
        Display display=null;
        Point point=new Point();
        double point_x=0;
        double point_y=0;
        @Override
        public boolean onScale(ScaleGestureDetector detector){
            if(pinch_han_flg==1){
                // Adding 1 and subtracting the last raw factor centres the comparison on 1: last
                // 1.00 and now 1.02 gives 1.02, above 1.013, so the size grows by 1; now 0.98
                // gives 0.98, below 0.988, so it shrinks by 1; movement inside that band changes
                // nothing.
                float scaleFactor=detector.getScaleFactor()+1f;
                float scaleFactorSubtraction=scaleFactor-mLastScaleFactor;

                //下乃画面表示をチェックし処理を振り分ける

                if(disp_mode_flg==1){
                    // text_size is normally set by onScaleBegin; the screen-adjusted size from
                    // get_edittext_size is a fallback only while it is still 0.
                    if(text_size==0){
                        text_size=(int)get_edittext_size(0);
                    }
                    //　フォントサイズの変更

                    float t_size=text_size;
                    double scaleFactorSubtraction_db=scaleFactorSubtraction;
                    if(scaleFactorSubtraction_db>1.013){
                        t_size+=1;
                    }
                    if(scaleFactorSubtraction_db<0.988){
                        t_size-=1;
                    }
                    // Clamp: 36 becomes 35 and 14 becomes 15, so repeated pinching cannot leave
                    // the range.
                    if(t_size<15){
                        t_size=15;
                    }
                    if(t_size>35){
                        t_size=35;
                    }
                    if(fragment_note!=null){
                        if(fragment_note.editText!=null){
                            fragment_note.editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,t_size);
                            // The new size and raw factor are stored only after the editor
                            // accepted the size, so the next step compares against the last
                            // applied change.
                            text_size=(int)t_size;
                            //　前回の拡大率を保持

                            mLastScaleFactor=detector.getScaleFactor();
                        }
                    }
                }
            }
            return super.onScale(detector);
        }
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector){
            //　開始時の拡大率を保持

            mLastScaleFactor=detector.getScaleFactor();
            pinch_han_flg=1;

            //　下乃画面表示をチェックし処理を振り分ける

            if(disp_mode_flg==1){
                // Options are reloaded into the activity-wide option_ary, so onScaleEnd later
                // saves this fresh copy with only index 19 changed. A missing size starts the
                // pinch at 25.
                option_ary=set_option_2.get_option(getApplicationContext());
                if(option_ary[19]!=null&&!option_ary[19].equals("")){
                    text_size=Integer.parseInt(option_ary[19]);
                }else{

                    //テキストサイズの設定

                    text_size=Math.round(25);
                }
            }
            return super.onScaleBegin(detector);
        }
        @Override
        public void onScaleEnd(ScaleGestureDetector detector){
            // The size goes to option 19 and is saved only if a pinch began while in the editor;
            // the flag is cleared in every case so a stray end event saves nothing.
            if(pinch_han_flg==1){

                //　下乃画面表示をチェックし処理を振り分ける

                if(disp_mode_flg==1){
                    super.onScaleEnd(detector);

                    //option_aryにサイズを設定する

                    option_ary[19]=String.valueOf(text_size);

                    //設定を保存する

                    set_option_2.set_option(getApplicationContext(),option_ary,0);

                    //メッセージを表示する

                    Toast.makeText(getApplicationContext(),getString(R.string.opt_title_08)+" : "+text_size+"dp",Toast.LENGTH_SHORT).show();
                }
            }
            pinch_han_flg=0;
        }
    };
    //===========================================================================================================
    //-----------------------------------------------------------------------------------------------------------
    //　キーボードの表示・非表示イベント一致用メソッド群
    //-----------------------------------------------------------------------------------------------------------
    DetectableSoftKeyLayout.OnSoftKeyShownListener listner = new DetectableSoftKeyLayout.OnSoftKeyShownListener() {
        // Called by main_ll whenever the soft keyboard appears or disappears. On the list screen
        // it hides the list's dialog_ad_ll_02 container while the keyboard is up; in the editor it
        // hides the footer and shows the undo button, reverses both when the keyboard goes, and
        // asks chk_keyboard whether to save.
        @Override
        public void onSoftKeyShown(boolean shown) {

            // disp_key_flg becomes 1 only when the keyboard closes while the footer is GONE, the
            // state left by the shown branch; chk_keyboard then saves at once instead of waiting
            // for the 10-second interval.
            int disp_key_flg=0;
            if(disp_mode_flg==0){

                // 　フラグメントリスト画面

                if(shown) {

                    //　キーボードが表示されている時は非表示にする

                    if(Fragment_note_file_list!=null){
                        if(Fragment_note_file_list.dialog_ad_ll_02!=null){
                            Fragment_note_file_list.dialog_ad_ll_02.setVisibility(View.GONE);
                        }
                    }
                }else{

                    //　キーボードが表示されていない時は表示する

                    if(Fragment_note_file_list!=null){
                        if(Fragment_note_file_list.dialog_ad_ll_02!=null){
                            Fragment_note_file_list.dialog_ad_ll_02.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }else if(disp_mode_flg==1){
                if(shown) {

                    //　キーボードが表示されている時は非表示にする

                    footer_ll.setVisibility(View.GONE);

                    //　Undoerの表示

                    if(fragment_note!=null){
                        fragment_note.disp_undo_btn(1);
                    }
                }else{

                    //　キーボードが非表示になった時の処理

                    if(footer_ll.getVisibility()==View.GONE){
                        disp_key_flg=1;
                    }

                    //　キーボードが表示されていない時は表示する

                    footer_ll.setVisibility(View.VISIBLE);

                    //　Undoerの表示

                    if(fragment_note!=null){
                        fragment_note.disp_undo_btn(0);
                    }
                }
                // Runs for both show and hide in the editor, so each keyboard change can trigger
                // the timed autosave.
                chk_keyboard(disp_key_flg);
            }
            //　バナー広告の表示・非表示切り変え処理

            if(access_cnt>=30){
                // Ad toggling in the list needs all of: access count of at least 30, the file-info
                // dialog flagged as shown, a list fragment, and list_ad_close_flg 0; the keyboard
                // state then picks list_ad_disp_chg(1,-1) or (1,0).
                if(DialogFragment_file_info!=null){
                    if(DialogFragment_file_info.disp_dialog_flg==1){
                        if(Fragment_note_file_list!=null){
                            if(list_ad_close_flg==0){
                                if(shown){
                                    Fragment_note_file_list.list_ad_disp_chg(1,-1);
                                }else{
                                    Fragment_note_file_list.list_ad_disp_chg(1,0);
                                }
                            }
                        }
                    }
                }
            }
        }
    };
    //===========================================================================================================
    //-----------------------------------------------------------------------------------------------------------
    //　intent内容に補足処理用
    //-----------------------------------------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Only the settings result, RC_Activity_set_option with RESULT_OK, reloads options; the
        // other branches match on resultCode alone, 1 to 4, whatever the requestCode, and open the
        // delete, share, category or unpin screens.
        super.onActivityResult(requestCode,resultCode,data);
        if(resultCode==RESULT_OK){

            //アクティビティ呼出し処理の共通

            if(requestCode==RC_Activity_set_option){
                // 設定画面からの呼出し

                    String pre_color_flg=data.getStringExtra("pre_color_flg");
                    // The pre_ extras hold the theme, language and font values from before the
                    // settings screen; equals is called on each below, so the settings screen has
                    // to send all three.
                    String pre_lang_flg=data.getStringExtra("pre_lang_flg");
                    String pre_font_color_flg=data.getStringExtra("pre_font_color_flg");
                    int chg_save_dist_flg=data.getIntExtra("chg_save_dist_flg",0);
                    int app_restart_flg=data.getIntExtra("app_restart_flg",0);

                    //　データの再読み込み

                    option_ary=set_option_2.get_option(getApplicationContext());
                    // Option 22 "1" means the save location changed there; its toast takes
                    // priority, otherwise chg_save_dist_flg 1 or 2 picks which location the
                    // msg_046 toast names.
                    if(option_ary[22].equals("1")){
                        if(option_ary[0].equals("1")){
                            Toast.makeText(getApplicationContext(),getString(R.string.msg_045)+getString(R.string.opt_title_01_03),Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(getApplicationContext(),getString(R.string.msg_045)+getString(R.string.opt_title_01_02),Toast.LENGTH_LONG).show();
                        }

                    }else if(chg_save_dist_flg==1){
                        Toast.makeText(getApplicationContext(),getString(R.string.msg_046)+getString(R.string.opt_title_01_03),Toast.LENGTH_LONG).show();
                    }else if(chg_save_dist_flg==2){
                        Toast.makeText(getApplicationContext(),getString(R.string.msg_046)+getString(R.string.opt_title_01_02),Toast.LENGTH_LONG).show();
                    }
                    //オプションファイルのチェック

                    option_ary[22]="0";
                    // Clearing and saving option 22 keeps the same notice from appearing again in
                    // onCreate.
                    set_option_2.set_option(getApplicationContext(),option_ary,0);

                    //　フォントカラーの再設定

                    if(tab_open_cnt>0&&disp_mode_flg==1){
                        // Font colour is reapplied only when a note is open in the editor.
                        call_chg_font_color();
                    }
                    Toast.makeText(this,getString(R.string.opt_save_msg_01),Toast.LENGTH_SHORT).show();

                    //　アプリの再起動

                    if(!pre_color_flg.equals(option_ary[3])||!pre_lang_flg.equals(option_ary[9])||app_restart_flg==1){
                        Toast.makeText(this,getString(R.string.opt_save_msg_02),Toast.LENGTH_SHORT).show();
                        // A changed theme (index 3) or language (index 9), or an explicit request,
                        // restarts the activity so setTheme and setLocale run again in onCreate;
                        // restart sets restart_flg to 1, which skips the font step below.
                        restart();
                    }
                    //　フォントカラーの再設定

                    if(restart_flg==0){
                        if(!pre_font_color_flg.equals(option_ary[18])){
                            if(disp_mode_flg==0){
                                int tab_no=-1;
                                if(tab_open_cnt>0){
                                    tab_no=Integer.parseInt(common_item.get_tab_no(MainActivity.this));
                                }
                                if(disp_mode_flg==1){
                                    if(fragment_note!=null){
                                        fragment_note.tab_chg(tab_no);
                                    }
                                }
                            }
                        }
                    }

                    //　ユーザー用フラグメントファイルリストの表示

                    if(disp_mode_flg==0){
                        // On the list screen the list is rebuilt so it reflects the new options.
                        disp_fragment_file_list();
                    }
            }

        }else if(resultCode==1){
            //　ファイルリスト画面からの呼び出し

            call_menu01_06();
        }else if(resultCode==2){
            //　ファイルリスト画面からの呼び出し

            call_menu03_03();
        }else if(resultCode==3){
            //　カテゴリー編集画面からの呼び出し

            call_Fragment_ctg_mnt();
        }else if(resultCode==4){
            //　メモの固定解除画面を呼び出し

            call_menu_pin_clear_mnt();
        }

    }
    //===========================================================================================================
    //-----------------------------------------------------------------------------------------------------------
    //　Imobile　広告
    //-----------------------------------------------------------------------------------------------------------
    public void set_ad_imobile( LinearLayout ll) {
        // スポットID

        ImobileSdkAd.registerSpotInline(this, "YOUR_PUBLISHER_ID", "YOUR_MEDIA_ID","YOUR_SPOT_ID");
        // registerSpotInline must run before start and showAd for the same spot id.
        ImobileSdkAd.start("YOUR_SPOT_ID");
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        // A view can have only one parent; detaching it first lets the same layout be passed in
        // again without addContentView throwing IllegalStateException.
        if (ll.getParent() != null) {
            ((ViewGroup) ll.getParent()).removeView((ll));
        }
        // The container is added on top of the content view, held at the bottom centre by the
        // layout params above.
        addContentView(ll, layoutParams);
        ImobileSdkAd.showAd(this, "YOUR_SPOT_ID", ll);
        ll.setVisibility(View.VISIBLE);
    }
    //===========================================================================================================
    //-----------------------------------------------------------------------------------------------------------
    //　Google admob関連
    //-----------------------------------------------------------------------------------------------------------
    //admobイニシャライズ用コールバッククラス作成メソッド作成

    private MobileAdsInitializer_02.Listener createListener(){
        // Callback for the ad initializer; the only effect of success is ad_initialize_flg
        // becoming 1.
        return new MobileAdsInitializer_02.Listener(){
            @Override
            public void onSuccess(int terminationsCode){
                ad_initialize_flg=1;
            }
        };
    }
    //===========================================================================================================
    //-----------------------------------------------------------------------------------------------------------
    //　その他の処理
    //-----------------------------------------------------------------------------------------------------------
    //設定画面終了時の処理

    public void MainaAtivity_finish(String pre_color_flg,String pre_lang_flg,
                                    String pre_font_color_flg,int chg_save_dist_flg,int app_restart_flg){
        // 設定画面からの呼出し

        //　データの再読み込み

        option_ary=set_option_2.get_option(getApplicationContext());
        // Repeats the settings-result steps of onActivityResult for callers that pass the values
        // directly, with two differences: without a restart it compares the font value against
        // option 19, and it then rebuilds the file list whatever the current screen.
        if(option_ary[22].equals("1")){
            if(option_ary[0].equals("1")){
                Toast.makeText(getApplicationContext(),getString(R.string.msg_045)+getString(R.string.opt_title_01_03),Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(getApplicationContext(),getString(R.string.msg_045)+getString(R.string.opt_title_01_02),Toast.LENGTH_LONG).show();
            }

        }else if(chg_save_dist_flg==1){
            Toast.makeText(getApplicationContext(),getString(R.string.msg_046)+getString(R.string.opt_title_01_03),Toast.LENGTH_LONG).show();
        }else if(chg_save_dist_flg==2){
            Toast.makeText(getApplicationContext(),getString(R.string.msg_046)+getString(R.string.opt_title_01_02),Toast.LENGTH_LONG).show();
        }
        //オプションファイルのチェック

        option_ary[22]="0";
        set_option_2.set_option(getApplicationContext(),option_ary,0);

        //　フォントカラーの再設定

        if(tab_open_cnt>0&&disp_mode_flg==1){
            call_chg_font_color();
        }
        Toast.makeText(this,getString(R.string.opt_save_msg_01),Toast.LENGTH_SHORT).show();

        //　アプリの再起動

        if(!pre_color_flg.equals(option_ary[3])||!pre_lang_flg.equals(option_ary[9])||app_restart_flg==1){
            Toast.makeText(this,getString(R.string.opt_save_msg_02),Toast.LENGTH_SHORT).show();
            // restart() finishes the activity, so the list refresh in the else branch is skipped
            // on this path.
            restart();
        }else{

            //　フォントカラーの再設定

            if(!pre_font_color_flg.equals(option_ary[19])){
                if(disp_mode_flg==0){
                    int tab_no=-1;
                    if(tab_open_cnt>0){
                        tab_no=Integer.parseInt(common_item.get_tab_no(MainActivity.this));
                    }
                    if(disp_mode_flg==1){
                        if(fragment_note!=null){
                            fragment_note.tab_chg(tab_no);
                        }
                    }
                }
            }
            //　ユーザー用フラグメントファイルリストの表示

            disp_fragment_file_list();
        }
    }
    //---------------------------------------------------------------------------------------------------
    //　終了時イベント処理

    @Override
    public void finish(){
        // finish() is overridden so closing depends on the screen. With restart_flg 0: the editor
        // closes through fragment_note.set_close_frg(0), or the list appears if no editor exists;
        // settings returns to the list; the list shows a confirmation dialog in mode 2, whose
        // confirm reaches super.finish through rt_DialogFragment_msg. restart_flg 1 closes
        // immediately; any other value does nothing.
        if(restart_flg==0){
            if(disp_mode_flg==1){
                if(fragment_note!=null){
                    fragment_note.set_close_frg(0);
                }else{
                    disp_fragment_file_list();
                }
            }else if(disp_mode_flg==2){
                disp_fragment_file_list();
            }else{
                //　終了確認ダイアログの表示

                DialogFragment_msg dialog=new DialogFragment_msg();
                dialog.msg_mode_flg=2;
                dialog.show(getSupportFragmentManager(),"dialog");
            }
        }else if(restart_flg==1){
            super.finish();
        }
    }
    @Override
    public void onBackPressed(){
        // Default back handling; with nothing to pop it ends in a call to finish(), so back
        // presses follow the override above.
        super.onBackPressed();
    }
    @Override
    public void onPause(){
        super.onPause();
    }
    @Override
    public void onStop(){
        super.onStop();
    }
    @Override
    protected void onDestroy(){
        // A restart continues here: with restart_flg 1, chk_restart polls for running file
        // services every 1000 ms, for at most 20 checks, and starts a new instance carrying
        // restart_flg 1 once they are gone.
        super.onDestroy();
        destroy_flg=1;
        if(restart_flg==1){
            int wait_time=1000;
            int wait_cnt_limit=20;
            int wait_cnt=0;
            int handler_repeat_flg=chk_restart(wait_cnt,wait_cnt_limit,wait_time);

            //バックアップ処理等の復旧 (再確認待ちなら起動はその確認に任せる)

            if(restart_han_flg==0&&handler_repeat_flg==0){
                // A launch from here happens only when chk_restart neither started the new
                // instance itself (restart_han_flg) nor scheduled another check
                // (handler_repeat_flg), which prevents two launches.
                Intent i=new Intent(getApplicationContext(), MainActivity.class);
                i.putExtra("restart_flg",1);
                startActivity(i);
            }
        }
    }
    //---------------------------------------------------------------------------------------------------
    //　アプリの再起動

    public void restart(){
        // The flag must be set before finish() so the override takes its immediate-close branch.
        restart_flg=1;
        finish();
    }
    //ファイル処理サービスの完了を待って再起動

    public int chk_restart(int wait_cnt,int wait_cnt_limit,int wait_time){
        // Polls for ten file services, save, copy, delete, move and update in both Service_ and
        // IntentService_ forms, by class name; export and directory services are not waited for.
        // If none runs it sets restart_han_flg and starts MainActivity with restart_flg 1;
        // otherwise it posts itself again after wait_time with wait_cnt plus one. Once wait_cnt
        // reaches wait_cnt_limit nothing more happens, so with 20 and 1000 ms the relaunch is
        // abandoned after about 20 seconds. The return value reflects only the first check.
        int handler_repeat_flg=0;
        boolean exec_flg=false;
        if(wait_cnt<wait_cnt_limit){
            // getRunningServices still lists the app's own services on recent Android versions,
            // which is all these checks need.
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            for(ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)){
                //コンポーネント名から一致するサービスが存在するかもしくは指定したコンポーネントのサービスがすでにバックグランドで起動しているかを確認する
                if(Service_file_save.class.getName().equals(runningServiceInfo.service.getClassName())){
                    exec_flg=true;
                    break;
                }
            }
            for(ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)){
                //コンポーネント名から一致するサービスが存在するかもしくは指定したコンポーネントのサービスがすでにバックグランドで起動しているかを確認する
                if(Service_file_copy.class.getName().equals(runningServiceInfo.service.getClassName())){
                    exec_flg=true;
                    break;
                }
            }
            for(ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)){
                //コンポーネント名から一致するサービスが存在するかもしくは指定したコンポーネントのサービスがすでにバックグランドで起動しているかを確認する
                if(Service_file_del.class.getName().equals(runningServiceInfo.service.getClassName())){
                    exec_flg=true;
                    break;
                }
            }
            for(ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)){
                //コンポーネント名から一致するサービスが存在するかもしくは指定したコンポーネントのサービスがすでにバックグランドで起動しているかを確認する
                if(Service_file_mv.class.getName().equals(runningServiceInfo.service.getClassName())){
                    exec_flg=true;
                    break;
                }
            }
            for(ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)){
                //コンポーネント名から一致するサービスが存在するかもしくは指定したコンポーネントのサービスがすでにバックグランドで起動しているかを確認する
                if(Service_file_upd.class.getName().equals(runningServiceInfo.service.getClassName())){
                    exec_flg=true;
                    break;
                }
            }
            for(ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)){
                //コンポーネント名から一致するサービスが存在するかもしくは指定したコンポーネントのサービスがすでにバックグランドで起動しているかを確認する
                if(IntentService_file_save.class.getName().equals(runningServiceInfo.service.getClassName())){
                    exec_flg=true;
                    break;
                }
            }
            for(ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)){
                //コンポーネント名から一致するサービスが存在するかもしくは指定したコンポーネントのサービスがすでにバックグランドで起動しているかを確認する
                if(IntentService_file_copy.class.getName().equals(runningServiceInfo.service.getClassName())){
                    exec_flg=true;
                    break;
                }
            }
            for(ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)){
                //コンポーネント名から一致するサービスが存在するかもしくは指定したコンポーネントのサービスがすでにバックグランドで起動しているかを確認する
                if(IntentService_file_del.class.getName().equals(runningServiceInfo.service.getClassName())){
                    exec_flg=true;
                    break;
                }
            }
            for(ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)){
                //コンポーネント名から一致するサービスが存在するかもしくは指定したコンポーネントのサービスがすでにバックグランドで起動しているかを確認する
                if(IntentService_file_mv.class.getName().equals(runningServiceInfo.service.getClassName())){
                    exec_flg=true;
                    break;
                }
            }
            for(ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)){
                //コンポーネント名から一致するサービスが存在するかもしくは指定したコンポーネントのサービスがすでにバックグランドで起動しているかを確認する
                if(IntentService_file_upd.class.getName().equals(runningServiceInfo.service.getClassName())){
                    exec_flg=true;
                    break;
                }
            }

            //バックアップ処理終了時

            if(exec_flg==false){
                restart_han_flg=1;
                Intent i=new Intent(getApplicationContext(), MainActivity.class);
                i.putExtra("restart_flg",1);
                startActivity(i);

                //バックアップ処理中
            }else{
                handler_repeat_flg=1;

                //メインスレッドのハンドラを取得
                Handler h = new Handler(Looper.getMainLooper());
                //ハンドラにポスト（wait_time後に再チェック）
                h.postDelayed(new Runnable() {
                    // Each repost runs as a new message on the main looper rather than a deeper
                    // call stack; its return value is discarded.
                    @Override
                    public void run() {
                        chk_restart(wait_cnt+1,wait_cnt_limit,wait_time);
                    }
                },wait_time);

            }
        }
        return handler_repeat_flg;
    }
    //===========================================================================================================
    //-----------------------------------------------------------------------------------------------------------
    //　メイン画面共通で使用するメソッド
    //-----------------------------------------------------------------------------------------------------------
    //ダイアログフラグメントの呼出し

    public void call_DialogFragment_msg(int msg_mode_flg){

        //メッセージダイアログの表示

        if(msg_mode_flg>=0){
            // Negative modes show nothing; the mode is stored on the dialog before show.
            DialogFragment_msg dialog=new DialogFragment_msg();
            dialog.msg_mode_flg=msg_mode_flg;
            dialog.show(getSupportFragmentManager(),"dialog");
        }
    }
    //---------------------------------------------------------------------------------------------------
    //　確定ボタン選択時のイベント処理

    public void rt_DialogFragment_msg(int msg_mode_flg){
        // Handles a confirmed message dialog by mode: 2 closes the activity through super.finish,
        // bypassing the screen logic of the override; 3 deletes through the current file-info
        // dialog; 5 opens the app's store page with ACTION_VIEW; 6 clears every pin. Other modes
        // do nothing.
        if(msg_mode_flg==2){
            super.finish();
        }else if(msg_mode_flg==3){
            if(DialogFragment_file_info!=null){

                //ファイル削除　処理

                DialogFragment_file_info.del_file();
            }
        }else if(msg_mode_flg==5){
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=net.dalberen.note_01.note_01");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }else if(msg_mode_flg==6){
            //　メモの固定解除画面を表示

            call_menu_pin_clear_mnt();
        }
    }
    //===========================================================================================================
    //---------------------------------------------------------------------------------------------------
    //　表示サイズの取得

    public void get_app_disp_size(){
        // Stores the default display's height and width in pixels; the fling handler derives its
        // thresholds from them.
        Display disp = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        disp.getSize(size);
        get_app_disp_size_h=size.y;
        get_app_disp_size_w=size.x;
    }
    //---------------------------------------------------------------------------------------------------
    //　キーボードの表示のチェック

    public void chk_keyboard(int key_off_flg){
        //　メイン画面　で無い場合は処理をしない。

        if(disp_mode_flg==1){
            //　現在時刻を取得

            note_save_time=System.currentTimeMillis();
            // Autosave throttle based on the time since the last timed save. With that save at 0
            // s, a keyboard change at 8 s saves nothing and one at 12 s saves and moves the mark
            // to 12 s; a forced save on keyboard close does not move the mark.
            long time=note_save_time-note_save_time_pre;
            if(key_off_flg==1){
                //　メモ保存処理

                save_all(0);
            }else{

                //10秒以上経過している場合は自動保存する

                if(time>10*1000){
                    //　メモ保存処理

                    save_all(0);

                    //　保存時刻を記録

                    note_save_time_pre=note_save_time;
                }
            }
        }
    }
    //---------------------------------------------------------------------------------------------------
    //　権限チェック用

    public int chk_permission(){
        //権限があるかをチェック

        int permission_chk = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Returns the status before any request: PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1).
        // When denied it also starts the system request, whose answer arrives in
        // onRequestPermissionsResult under REQUEST_EXTERNAL_STORAGE.
        if(permission_chk != PackageManager.PERMISSION_GRANTED ){
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
        return permission_chk;
    }
    /**
     * Single-permission array used by chk_permission's request.
     */
    private static String[] PERMISSIONS_STORAGE= {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    //---------------------------------------------------------------------------------------------------
    //　音声認識用ボタン

    public void set_rec_ClickListener(ImageButton ib){
        // Each tap toggles voice input; set_rec_icon reads rec_mode_flg to choose between starting
        // and stopping.
        ib.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                set_rec_icon();
            }
        });
    }
    //---------------------------------------------------------------------------------------------------
    //　音声認識用ボタン

    public void set_rec_close_ClickListener(ImageButton ib){
        ib.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Setting rec_mode_flg to 1 first makes set_rec_icon take its stop branch, so this
                // button only closes voice input.
                rec_mode_flg=1;
                set_rec_icon();
            }
        });
    }
    //---------------------------------------------------------------------------------------------------
    //　音声認識用文字設定用ボタン

    public void set_rec_chr_sp_ClickListener(ImageButton ib){
        ib.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if(fragment_note!=null){
                    // Inserts the resource string at the editor; with no editor fragment the tap
                    // is ignored, and the other character buttons below follow the same pattern.
                    fragment_note.set_rec_chr(getString(R.string.rec_chr_sp));
                }
            }
        });
    }
    //---------------------------------------------------------------------------------------------------
    //　音声認識用文字設定用ボタン

    public void set_rec_chr_ten_ClickListener(TextView tv){
        tv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if(fragment_note!=null){
                    fragment_note.set_rec_chr(getString(R.string.rec_chr_ten));
                }
            }
        });
    }
    //---------------------------------------------------------------------------------------------------
    //　音声認識用文字設定用ボタン

    public void set_rec_chr_maru_ClickListener(TextView tv){
        tv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if(fragment_note!=null){
                    fragment_note.set_rec_chr(getString(R.string.rec_chr_maru));
                }
            }
        });
    }
    //---------------------------------------------------------------------------------------------------
    //　音声認識用文字設定用ボタン

    public void set_rec_chr_bsp_ClickListener(ImageButton ib){
        ib.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if(fragment_note!=null){
                    fragment_note.set_rec_chr_bsp();
                }
            }
        });
    }
    //---------------------------------------------------------------------------------------------------
    //　音声認識用文字設定用ボタン

    public void set_rec_chr_rt_ClickListener(ImageButton ib){
        ib.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if(fragment_note!=null){
                    fragment_note.set_rec_chr(getString(R.string.rec_chr_rt));
                }
            }
        });
    }
    //---------------------------------------------------------------------------------------------------
    //　新規ファイル(メモ)作成　

    public void set_new_file_icon_ClickListener(ImageButton ib){
        ib.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Mode 0 with an empty name opens the file-info dialog for a new note.
                call_file_info(0,"");
            }
        });
    }
    //---------------------------------------------------------------------------------------------------
    //　送信ボタン

    public void set_footer_send_ClickListener(ImageButton ib){
        ib.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // The file name comes from the stored tab row while the text is read live from the
                // editor, so unsaved edits are sent too.
                if(fragment_note!=null){
                    if(fragment_note.tab_ary!=null){
                        int tab_no=Integer.parseInt(common_item.get_tab_no(getApplicationContext()));
                        String file_nm=fragment_note.tab_ary[tab_no][1];
                        String data=fragment_note.editText.getText().toString();
                        text_send(file_nm,data);
                    }
                }
            }
        });
    }
    //---------------------------------------------------------------------------------------------------
    //　エクスポートボタン

    public void set_footer_export_ClickListener(ImageButton ib){
        ib.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Export needs write permission: without it the system request starts and export
                // runs later from onRequestPermissionsResult when granted and no import is
                // pending; with it the current tab is exported at once.
                chk_permission_flg=0;
                // 権限があるかをチェック

                if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    permission_flg=chk_permission();
                    chk_permission_flg=-1;
                }else{
                    if(chk_permission_flg==0){
                        call_sv_file_export();
                    }else if(chk_permission_flg<0){
                        Toast.makeText(mContext,getString(R.string.opt_chk_permission_msg),Toast.LENGTH_LONG).show();
                    }
                }
            }

        });
    }
    //---------------------------------------------------------------------------------------------------
    //　権限チェックのイベント処理

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
        // Storage result: when granted, a pending import (out_file_flg 1) reads the shared file
        // and opens it as a new note if it had content; otherwise the current tab is exported.
        // When denied, the toast differs between import and export. An audio grant retries
        // set_rec_icon; an audio denial is silent.
        if(requestCode==REQUEST_EXTERNAL_STORAGE){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                //パーミッションチェックOKの場合

                if(out_file_flg==1){
                    if(out_file_path!=null&&!out_file_path.equals("")){
                        String[] out_file_data=get_out_file(out_file_path);
                        if(out_file_data[1]!=null){
                            ex_subject=out_file_data[0];
                            ex_text=out_file_data[1];
                            make_fragment_note(out_file_data[0],out_file_data[1]);
                        }
                    }
                }
                else{
                    call_sv_file_export();
                }
            }else{
                //パーミッションチェックNGの場合

                if(out_file_flg==1){
                    Toast.makeText(this,getString(R.string.opt_chk_permission_msg),Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(this,getString(R.string.msg_028),Toast.LENGTH_LONG).show();
                }
            }
        }else if(requestCode==MY_PERMISSIONS_RECORD_AUDIO){
            if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                //パーミッションチェックOKの場合

                set_rec_icon();
            }
        }
    }
    //===========================================================================================================
    //-----------------------------------------------------------------------------------------------------------
    //　画面表示・非表示処理
    //-----------------------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------------
    //　ファイルリスト画面表示

    public void call_file_list(){
        // Places a list fragment with dialog_mode_flg 1 into R.id.contents01, a container separate
        // from realtabcontent; plain commit() throws if the activity state was already saved.
        manager= getSupportFragmentManager();
        Fragment_note_file_list=new Fragment_note_file_list();
        Fragment_note_file_list.dialog_mode_flg=1;
        FragmentTransaction transaction=manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.task_in_animation,R.anim.task_out_animation);
        transaction.replace(R.id.contents01,Fragment_note_file_list);
        transaction.commit();
    }
    //---------------------------------------------------------------------------------------------------
    //　スタート用　ヘルプ画面表示

    public void call_menu_st(){
        new DialogFragment_st().show(getSupportFragmentManager(),"dialog");
    }
    //---------------------------------------------------------------------------------------------------
    //　ファイルリスト画面非表示

    public void call_file_list_close(){
        // destroy_flg is set on the fragment before removal; when no list fragment exists the
        // transaction is never committed.
        manager= getSupportFragmentManager();
        FragmentTransaction transaction=manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.task_in_animation,R.anim.task_out_animation);
        if(Fragment_note_file_list!=null){
            Fragment_note_file_list.destroy_flg=1;
            transaction.remove(Fragment_note_file_list).commit();
        }
    }
    //===========================================================================================================
    //-----------------------------------------------------------------------------------------------------------
    //　ファイル変動関連機能　略称：fle
    //-----------------------------------------------------------------------------------------------------------
    //　エクスポート実行

    public void call_sv_file_export(){
        // Copies the editor text into the current tab row first, so the export contains unsaved
        // edits, then exports to folder "" and shows a toast naming the destination.
        if(fragment_note!=null){
            if(fragment_note.tab_ary!=null){
                int tab_no=Integer.parseInt(common_item.get_tab_no(getApplicationContext()));

                //エディタのテキストをタブ情報に反映

                if(fragment_note.editText!=null){
                    fragment_note.tab_ary[tab_no][2]=fragment_note.editText.getText().toString();
                }
                sv_file_export(fragment_note.tab_ary[tab_no][1],"",fragment_note.tab_ary[tab_no][2]);
                String msg=getString(R.string.msg_053)+"\n"+getString(R.string.opt_title_01)+" : ";
                msg=msg+"/"+"note_01"+"/";
                Toast.makeText(mContext,msg, Toast.LENGTH_LONG).show();
            }
        }

    }
    //---------------------------------------------------------------------------------------------------
    //　ツールボタン

    public void set_footer_function_ClickListener(ImageButton ib){
        ib.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // The button's position on screen anchors the tool popup.
                int[] location = new int[2];
                view.getLocationOnScreen(location);

                //ポップアップ処理

                Point p = new Point();
                p.x = location[0];
                p.y = location[1];
                show_tool_popup(MainActivity.this, p);

            }
        });
    }
    //-----------------------------------------------------------------------------------------------------------
    //　ファイル変動関連機能　略称：fle
    //　フルスクリーンボタン

    public void set_full_screen_ClickListener(ImageButton ib){
        ib.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                chg_full_screen();
            }
        });
    }
    //---------------------------------------------------------------------------------------------------
    //　画面表示モード設定

    public void set_disp_mode(int disp_mode_flg){
        // Stores the screen mode and sets the footer: visible only in the editor (1), hidden for
        // the list (0) and settings (2); any other value changes only the field.
        this.disp_mode_flg=disp_mode_flg;

        //disp_modeが0(file_list表示)の場合

        if(disp_mode_flg==0){
            footer_ll.setVisibility(View.GONE);
        }else if(disp_mode_flg==1){
            footer_ll.setVisibility(View.VISIBLE);

            //disp_modeが2(option表示)の場合

        }else if(disp_mode_flg==2){
            footer_ll.setVisibility(View.GONE);
        }
    }
    //---------------------------------------------------------------------------------------------------
    //　フルスクリーンのオン・オフ

    public void chg_full_screen(){
        // Full screen works only in the editor and toggles on full_screen_flg. Entering hides the
        // menu bar and the editor's title, title line and tab bar; leaving shows them again,
        // except that the tab bar needs set_option.set_tab_mode "1", and the menu bar finally
        // follows option 17, visible for "0" and hidden otherwise.
        if(disp_mode_flg==1){
            if(full_screen_flg==0){
                menu_tbl.setVisibility(View.GONE);

                if(fragment_note!=null){
                    fragment_note.note_title_ll.setVisibility(View.GONE);
                    fragment_note.note_title_line_ll.setVisibility(View.GONE);
                    fragment_note.tab_tbl.setVisibility(View.GONE);
                }
                ImageView imageView=(ImageView)findViewById(R.id.full_screen);
                imageView.setImageResource(R.drawable.ic_baseline_fullscreen_exit_50);
                full_screen_flg=1;
            }else if(full_screen_flg==1){
                String[] option_chk_ary=set_option_2.get_option(getApplicationContext());
                menu_tbl.setVisibility(View.VISIBLE);

                if(fragment_note!=null){
                    fragment_note.note_title_ll.setVisibility(View.VISIBLE);
                    fragment_note.note_title_line_ll.setVisibility(View.VISIBLE);
                    if(set_option.set_tab_mode!=null&&set_option.set_tab_mode.equals("1")){
                        fragment_note.tab_tbl.setVisibility(View.VISIBLE);
                    }
                }
                footer_ll.setVisibility(View.VISIBLE);

                ImageView imageView=(ImageView)findViewById(R.id.full_screen);
                imageView.setImageResource(R.drawable.ic_baseline_fullscreen_50);
                if(option_chk_ary[17]!=null){
                    if(option_chk_ary[17].equals("0")){
                        menu_tbl.setVisibility(View.VISIBLE);
                    }else{
                        menu_tbl.setVisibility(View.GONE);
                    }
                }
                full_screen_flg=0;
            }
        }
    }
    //---------------------------------------------------------------------------------------------------
    //　ツールポップアップ

    private void show_tool_popup(Activity context, Point p){
        //ビューインフレーション

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflating with a null root leaves the layout without parent params; the popup's
        // WRAP_CONTENT width and height size it instead.
        layout_note_tool_manu=inflater.inflate(R.layout.layout_note_tool_menu,null);

        // ポップアップウィンドウ作成

        changeStatusPopUp = new PopupWindow(context);
        changeStatusPopUp.setContentView(layout_note_tool_manu);
        changeStatusPopUp.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        changeStatusPopUp.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup receives touches and keys; together with a background, a tap
        // outside dismisses it.
        changeStatusPopUp.setFocusable(true);

        // これがないとwindow外をタップしてもPopupWindowは消えない。
        changeStatusPopUp.setBackgroundDrawable(new ColorDrawable(0xffff0000));
        // Only this last background stays in effect; the red ColorDrawable set just before is
        // replaced.
        changeStatusPopUp.setBackgroundDrawable(new BitmapDrawable());

        // PopWindow表示 指定位置にOFFをずらす。

        changeStatusPopUp.showAtLocation(layout_note_tool_manu, Gravity.NO_GRAVITY,p.x-20, p.y+50);
        //File一覧呼出しボタン

        ImageButton menu_file_icon=(ImageButton)layout_note_tool_manu.findViewById(R.id.menu_file_icon);
        //検索ボタン

        ImageButton search_icon=(ImageButton)layout_note_tool_manu.findViewById(R.id.search_icon);
        //　リマインダー

        ImageButton rem_icon=(ImageButton)layout_note_tool_manu.findViewById(R.id.rem_icon);
        ImageButton wd_cnt_icon=(ImageButton)layout_note_tool_manu.findViewById(R.id.wd_cnt_icon);
        ImageButton gyo_icon=(ImageButton)layout_note_tool_manu.findViewById(R.id.gyo_icon);
        ImageButton tag_icon=(ImageButton)layout_note_tool_manu.findViewById(R.id.tag_icon);
        ImageButton menu_text_size_icon=(ImageButton)layout_note_tool_manu.findViewById(R.id.menu_text_size_icon);
        ImageButton set_tab_mode=(ImageButton)layout_note_tool_manu.findViewById(R.id.set_tab_mode);
        TextView tool_manu_disp=(TextView)layout_note_tool_manu.findViewById(R.id.tool_manu_disp);
        ImageButton tool_close_btn=(ImageButton)layout_note_tool_manu.findViewById(R.id.tool_close_btn);
        // The tool buttons are wired to the editor fragment's handlers; without an editor only the
        // close button does anything.
        if(fragment_note!=null){
            fragment_note.set_tab_open_ClickListener(menu_file_icon);

            //ツールボタンのclick処理

            fragment_note.set_menu02_01_ClickListener(search_icon);
            fragment_note.set_menu02_02_ClickListener(rem_icon);
            fragment_note.set_menu02_00_ClickListener(wd_cnt_icon);
            fragment_note.set_menu02_03_ClickListener(gyo_icon);
            fragment_note.set_menu02_04_ClickListener(tag_icon);
            fragment_note.set_menu_text_size_ClickListener(menu_text_size_icon);
            fragment_note.set_tab_mode_ClickListener(set_tab_mode);
        }
        tool_close_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if(changeStatusPopUp!=null){
                    if(changeStatusPopUp.isShowing()){
                        changeStatusPopUp.dismiss();
                    }
                }
            }
        });

        //ポップアップボタン表示・非表示の処理

        String[] option_chk_ary=set_option_2.get_option(getApplicationContext());
        // The label follows option 17: "1" shows tool_manu_disp, any other non-null value
        // tool_manu_close, and null leaves the layout's text.
        if(option_chk_ary[17]!=null){
            if(option_chk_ary[17].equals("1")){
                tool_manu_disp.setText(getString(R.string.tool_manu_disp));
            }else{
                tool_manu_disp.setText(getString(R.string.tool_manu_close));
            }
        }
    }
    //===========================================================================================================
    //-----------------------------------------------------------------------------------------------------------
    //　ファイル送信・エクスポート処理
    //-----------------------------------------------------------------------------------------------------------
    //　外部ソフトに送信

    public void text_send(String file_nm,String data){
        // Sends only when both name and text are non-empty. Empty text shows msg_034; non-empty
        // text with an empty name does nothing.
        if(file_nm!=null&&!file_nm.equals("")&&data!=null&&!data.equals("")){
            Intent intent= new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");

            // A single empty address goes in EXTRA_EMAIL, while the subject carries the file name.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});

            intent.putExtra(Intent.EXTRA_SUBJECT, file_nm);
            intent.putExtra(Intent.EXTRA_TEXT, data);
            // NEW_TASK together with MULTIPLE_TASK lets the chosen app start in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try{
                // The chooser has no title; if nothing can handle the send, the exception becomes
                // a short toast.
                startActivity(Intent.createChooser(intent, null));
            }catch(ActivityNotFoundException e){
                Toast.makeText(getApplicationContext(), "There are no email clients installed.",Toast.LENGTH_SHORT).show();
            }
        }else if(data==null||data.equals("")){
            //ファイル内容がないのでメッセージの表示

            Toast.makeText(getApplicationContext(),getString(R.string.msg_034),Toast.LENGTH_SHORT).show();
        }

    }
    //-----------------------------------------------------------------------------------------------------------
    //　ファイルエクスポート機能　略称：fle

    public int sv_file_export(String file_nm,String folder_nm,String data){
        // Hands the text to an export service in up to ten chunks stored as extras bitmap_str_0
        // onward, with split_cnt giving their number. A null text starts nothing, and the method
        // returns 0 in every case.
        int result_num=0;
        Intent intent;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            intent=new Intent(getApplicationContext(),IntentService_file_export.class);
        }else{
            intent=new Intent(getApplicationContext(),Service_file_export.class);
        }
        if(data!=null){
            double data_size=(double)data.length();
            // Chunk count is the length over 2527000, rounded up and capped at 10; chunk size is
            // the length over that count, rounded up. 6,000,000 chars gives 3 chunks of 2,000,000;
            // 30,000,000 gives 10 chunks of 3,000,000 because of the cap.
            int split_cnt=(int)Math.ceil((data_size/2527000));
            if(split_cnt>10){
                split_cnt=10;
            }
            // An empty text gives a count of 0 and a NaN size that casts to 0, so the loop is
            // skipped and the service receives split_cnt 0.
            int split_size=(int)Math.ceil(data_size/(double)split_cnt);
            int start_num=0;
            int end_num=0;
            intent.putExtra("mode_flg",0);
            intent.putExtra("file_nm",file_nm);
            intent.putExtra("folder_nm",folder_nm);
            intent.putExtra("split_cnt",split_cnt);
            for(int ii=0;ii<split_cnt;ii++){
                end_num=start_num+split_size;
                // The last chunk is cut at the text end: 5 chars in chunks of 3 gives [0,3) and
                // [3,5).
                if(end_num>data_size){
                    end_num=(int)data_size;
                }
                String set_data=data.substring(start_num,end_num);
                set_bitmap_file_obj data_obj=new set_bitmap_file_obj(set_data);
                intent.putExtra("bitmap_str_"+String.valueOf(ii),data_obj);
                // Setting ii to split_cnt ends the loop as soon as the text end is reached.
                if(end_num>=data_size){
                    ii=split_cnt;
                }else{
                    start_num=end_num;
                }
            }

            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                // From API 26 the service starts as a foreground service, which must call
                // startForeground soon after it starts.
                startForegroundService(intent);
            }else{
                startService(intent);
            }
        }
        return result_num;
    }
    //===========================================================================================================
    //-----------------------------------------------------------------------------------------------------------
    //　ファイルインポート処理
    //-----------------------------------------------------------------------------------------------------------
    //　ファイルリスト読込み

    public void disp_fragment_file_list(){

        //　メディアスキャンの完了を待ってリスト画面を表示する

        String set_dir_nm="";
        // The list fragment is created only when the media scan of the save directory completes;
        // commitAllowingStateLoss keeps a callback that arrives after the state was saved from
        // throwing.
        set_dir_nm=common_2.get_seve_dir(getApplicationContext());
        File file = new File(set_dir_nm);
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener(){
            @Override
            public void onScanCompleted(String path, Uri uri){

                //リストフラグメントの追加

                Fragment_note_file_list=new Fragment_note_file_list();
                FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.disp_in_animation,R.anim.disp_out_animation);
                transaction.replace(R.id.realtabcontent,Fragment_note_file_list);
                transaction.commitAllowingStateLoss();
            }
        });
    }
    //---------------------------------------------------------------------------------------------------
    //　ファイルリスト更新

    public void upd_fragment_file_list(){
        //　メディアスキャンの完了を待ってリスト画面を再表示する

        String set_dir_nm="";
        set_dir_nm=common_2.get_seve_dir(getApplicationContext());
        File file = new File(set_dir_nm);
        // Runs one scan and then disp_fragment_file_list, which scans again before the list is
        // rebuilt.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener(){
            @Override
            public void onScanCompleted(String path, Uri uri){
                disp_fragment_file_list();
            }
        });
    }
    //===========================================================================================================
    //-----------------------------------------------------------------------------------------------------------
    //　ファイルオープン関連機能　略称：fle
    //-----------------------------------------------------------------------------------------------------------
    //　fragment_noteの呼出し

    public void disp_fragment_note(int niid,String file_nm){
        // Opens an existing note: a new editor fragment receives the note id and file name before
        // the replace commits, with its tab count and open flag set to 0.
        list_ctgid=0;
        fragment_note=new Fragment_note();

        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        fragment_note.set_niid=niid;
        fragment_note.open_file_nm=file_nm;
        fragment_note.fragment_note_open_lfg=0;
        fragment_note.tab_open_cnt=0;
        transaction.setCustomAnimations(R.anim.disp_in_animation,R.anim.disp_out_animation);
        transaction.replace(R.id.realtabcontent,fragment_note);
        transaction.commitAllowingStateLoss();
    }
    //---------------------------------------------------------------------------------------------------
    //　共有ファイルを取り込む場合の処理

    public void make_fragment_note(String ex_subject,String ex_text){
        // Creates a note from shared or imported text and opens it. The name comes from the
        // subject, else the first 20 characters of the text: "Buy milk and eggs tomorrow" becomes
        // "Buy milk and eggs to". File.getName drops any path part, so "a/b.txt" gives "b.txt"; an
        // empty, "." or ".." result falls back to a generated name, and chk_extension adjusts the
        // final name.
        String file_nm_01="";
        if(ex_subject==null||ex_subject.equals("")){
            //件名がない場合は本文の先頭20文字を使用

            if(ex_text!=null&&!ex_text.equals("")){
                if(ex_text.length()<20){
                    ex_subject=ex_text.substring(0,ex_text.length());
                }else{
                    ex_subject=ex_text.substring(0,20);
                }
            }
        }
        if(ex_subject!=null&&!ex_subject.equals("")){
            file_nm_01=new File(ex_subject).getName();

            // When not called from a share (call_app_flg 0, as on the deferred-import path), a
            // chk_file_exists result of 0 swaps in a generated name.
            if(call_app_flg==0){
                if(common_2.chk_file_exists(getApplicationContext(),file_nm_01,"")==0){

                    //チェック結果が0の場合は新規ファイル名を使用

                    file_nm_01=common_2.get_new_file_nm(getApplicationContext());
                }
            }
        }else{
            file_nm_01=common_2.get_new_file_nm(getApplicationContext());
        }
        if(file_nm_01==null||file_nm_01.equals("")||file_nm_01.equals(".")||file_nm_01.equals("..")){
            file_nm_01=common_2.get_new_file_nm(getApplicationContext());
        }
        String[] new_file_ary=DatabaseHelper.get_note_info_data_tmpl();
        file_nm_01=common_2.chk_extension(file_nm_01);
        // The template row gets the name in column 9, the text in 10 and "3.0" in 12;
        // saveData_note_info returns the id the editor then opens.
        new_file_ary[9]=file_nm_01;
        new_file_ary[10]=ex_text;
        new_file_ary[12]="3.0";
        int niid=DatabaseHelper.saveData_note_info(getApplicationContext(),0,new_file_ary);
        list_ctgid=0;
        fragment_note=new Fragment_note();

        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        fragment_note.set_niid=niid;
        fragment_note.open_file_nm=file_nm_01;
        fragment_note.fragment_note_open_lfg=0;
        fragment_note.tab_open_cnt=0;
        transaction.setCustomAnimations(R.anim.disp_in_animation,R.anim.disp_out_animation);
        transaction.replace(R.id.realtabcontent,fragment_note);
        transaction.commitAllowingStateLoss();
    }
    //---------------------------------------------------------------------------------------------------
    //tab_openの呼出し

    public void tab_open(){
        // Replaces the main container with the tab-open fragment using plain commit(), so it must
        // run before the activity state is saved.
        Fragment_tab_open Fragment_tab_open=new Fragment_tab_open();
        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.realtabcontent,Fragment_tab_open);
        transaction.commit();
    }
    //===========================================================================================================
    //-----------------------------------------------------------------------------------------------------------
    //　ファイルリスト画面処理　略称：fle
    //-----------------------------------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------------
    //　新規ファイル処理

    public void call_file_info(int mode_flg,String file_nm){
        manager= getSupportFragmentManager();
        // Each call makes and stores a new dialog, so later deletes and the keyboard listener act
        // on the most recent one.
        DialogFragment_file_info=new DialogFragment_file_info();
        DialogFragment_file_info.set_data(mode_flg,file_nm);
        DialogFragment_file_info.show(manager, "dialog");
    }
    //---------------------------------------------------------------------------------------------------
    //カテゴリ一覧の呼び出し

    public void call_ctg_list(int ctg_mode_flg,String file_nm,int niid,int color_flg){
        // The dialog's fields, including the category array held here, are filled before show.
        DialogFragment_ctg_list DialogFragment_ctg_list=new DialogFragment_ctg_list();
        manager=getSupportFragmentManager();
        DialogFragment_ctg_list.ctg_mode_flg=ctg_mode_flg;
        DialogFragment_ctg_list.file_nm=file_nm;
        DialogFragment_ctg_list.tid=niid;
        DialogFragment_ctg_list.color_flg=color_flg;
        DialogFragment_ctg_list.set_ctg_ary=set_ctg_ary;
        DialogFragment_ctg_list.show(manager, "dialog");
    }
    //---------------------------------------------------------------------------------------------------
    //暗号化用

    public void call_menu01_02_enc(int niid,String file_nm){
        DialogFragment_menu01_02_enc DialogFragment_menu01_02_enc=new DialogFragment_menu01_02_enc();
        manager=getSupportFragmentManager();
        // The name and id travel as fragment arguments, which the framework keeps when it
        // recreates the dialog.
        Bundle bundle=new Bundle();
        bundle.putString("file_nm",file_nm);
        bundle.putInt("niid",niid);
        DialogFragment_menu01_02_enc.setArguments(bundle);
        DialogFragment_menu01_02_enc.show(manager,"dialog");
    }
    //---------------------------------------------------------------------------------------------------
    //フラグメントファイルリストの削除
    //ダイアログを終了

    public void call_menu01_02_close(){
        // Removes the list fragment without setting its destroy_flg, unlike call_file_list_close.
        manager=getSupportFragmentManager();
        FragmentTransaction transaction=manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.task_in_animation,R.anim.task_out_animation);
        if(Fragment_note_file_list!=null){
            transaction.remove(Fragment_note_file_list).commit();
        }
    }
    //---------------------------------------------------------------------------------------------------
    //　fragment_note終了時の処理

    public void call_fragment_note_close(){
        //　メディアスキャンの完了を待ってリスト画面を表示する

        String set_dir_nm="";
        // Same scan-then-show sequence as disp_fragment_file_list, used when the editor closes.
        set_dir_nm=common_2.get_seve_dir(getApplicationContext());
        File file = new File(set_dir_nm);
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener(){
            @Override
            public void onScanCompleted(String path, Uri uri){

                //リストフラグメントの追加

                Fragment_note_file_list=new Fragment_note_file_list();
                FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.disp_in_animation,R.anim.disp_out_animation);
                transaction.replace(R.id.realtabcontent,Fragment_note_file_list);
                transaction.commitAllowingStateLoss();
            }
        });
    }
    //---------------------------------------------------------------------------------------------------
    //　ファイル自動オープン含む登録画面

    public void call_aute_file_open(){
        DialogFragment_aute_file_open df=new DialogFragment_aute_file_open();
        manager=getSupportFragmentManager();
        df.show(manager,"dialog");
    }
    //---------------------------------------------------------------------------------------------------
    //カテゴリ呼び出し

    public void call_ctg_nm_edit(String ctg_nm){
        DialogFragment_ctg_nm_edit dg=new DialogFragment_ctg_nm_edit();
        manager=getSupportFragmentManager();
        dg.ctg_nm=ctg_nm;
        dg.show(manager,"dialog");
    }
    //---------------------------------------------------------------------------------------------------
    //カテゴリメンテ

    public void call_Fragment_ctg_mnt(){
        DialogFragment_ctg_mnt Fragment_ctg_mnt=new DialogFragment_ctg_mnt();
        manager=getSupportFragmentManager();
        Fragment_ctg_mnt.show(manager,"dialog");
    }
    //---------------------------------------------------------------------------------------------------
    //PINクリア

    public void call_menu_pin_clear_mnt(){
        // A local DatabaseHelper shadows the field here. Each row from readData_note_info(4,0)
        // gets column 7 set to "0", is saved, and loses its notification by the id in column 0;
        // afterwards all pin notifications are cleared and the list is rebuilt.
        DatabaseHelper DatabaseHelper=new DatabaseHelper(getApplicationContext());

        String[][] note_info_ary_tmp=DatabaseHelper.readData_note_info(4,0);
        for(int ii=0;ii<note_info_ary_tmp.length;ii++){
            note_info_ary_tmp[ii][7]="0";
            DatabaseHelper.saveData_note_info(getApplication(),0,note_info_ary_tmp[ii]);
            del_Notification(Integer.parseInt(note_info_ary_tmp[ii][0]));
        }
        NotificationHelper_pin NotificationHelper_pin = new NotificationHelper_pin(getApplicationContext());
        NotificationHelper_pin.del_all_Notification();
        disp_fragment_file_list();
    }
    //===========================================================================================================
    //-----------------------------------------------------------------------------------------------------------
    //　サービス処理
    //-----------------------------------------------------------------------------------------------------------
    //　Notification back_del

    public void reset_Notification(){
        // Starts the notification reset service, as a foreground service from API 26.
        Intent intent;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            intent=new Intent(getApplicationContext(),IntentService_reset_Notification.class);
        }else{
            intent=new Intent(getApplicationContext(),Service_reset_Notification.class);
        }

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            startForegroundService(intent);
        }else{
            startService(intent);
        }
    }
    //---------------------------------------------------------------------------------------------------
    //　Notification送信

    public void send_Notification(int niid){
        // The note id doubles as the notification id, which lets del_Notification remove it by the
        // same number.
        NotificationHelper_pin NotificationHelper_pin=new NotificationHelper_pin(getApplicationContext());
        NotificationHelper_pin.set_niid=niid;
        NotificationHelper_pin.notify(niid,NotificationHelper_pin.getNotification());
    }
    //---------------------------------------------------------------------------------------------------
    //　Notification削除

    public void del_Notification(int niid){
        NotificationHelper_pin NotificationHelper_pin=new NotificationHelper_pin(getApplicationContext());
        NotificationHelper_pin.del_Notification(niid);
    }
    //===========================================================================================================
    //-----------------------------------------------------------------------------------------------------------
    //　音声認識　関連処理
    //-----------------------------------------------------------------------------------------------------------
    //権限チェック

    public int chk_rec_permission(int call_han_flg){
        //チェックOK:0

        //チェックNG:-1

        this.call_han_flg=call_han_flg;
        // Returns 0 when RECORD_AUDIO is granted and -1 after starting the request; a later grant
        // reaches onRequestPermissionsResult, which calls set_rec_icon again.
        int return_cd=0;
        if(ContextCompat.checkSelfPermission(this,Manifest.permission.RECORD_AUDIO)!=PackageManager.PERMISSION_GRANTED){
            //パーミッションが許可されていないので

            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.RECORD_AUDIO},MY_PERMISSIONS_RECORD_AUDIO );
            return_cd=-1;
        }
        return return_cd;
    }
    //---------------------------------------------------------------------------------------------------
    //ウィジェットヘルプの呼出し

    public void call_menu_widget_help(){
        manager=getSupportFragmentManager();
        new DialogFragment_widget_help().show(manager,"dialog");
    }
    //---------------------------------------------------------------------------------------------------
    //音声認識画面非表示処理

    public void set_rec_close(){
        rec_mode_flg=1;
        set_rec_icon();
    }
    //---------------------------------------------------------------------------------------------------
    //音声認識の開始・終了切替え

    public void set_rec_icon(){
        // Toggles between idle (rec_mode_flg 0) and listening (1). From idle the permission is
        // checked; when missing, the flag becomes 1 so the stop branch runs at once and returns to
        // idle. With permission the recognizer starts, the mic icon and button bar appear and the
        // flag becomes 1, so the next call stops it.
        if(rec_mode_flg==0){
            permission_flg=chk_rec_permission(0);
            //権限がない場合は終了処理へ

            if(permission_flg!=0){
                rec_mode_flg=1;
            }
        }
        if(rec_mode_flg==1){
            rec_btn.setImageResource(R.drawable.ic_mic_off_black_50dp);

            ll_rec_btn_02.setVisibility(View.GONE);
            call_rec_destroy();
            rec_mode_flg=0;

            //smart_focus flg

            rec_mode_flg02=0;
            // permission_flg -1 after stopping means the next start must pass chk_rec_permission
            // again before call_rec_intent accepts it.
            permission_flg=-1;
        }else if(rec_mode_flg==0){
            call_rec_intent(0);
            rec_btn.setImageResource(R.drawable.ic_mic_black_50dp);

            ll_rec_btn_02.setVisibility(View.VISIBLE);
            rec_mode_flg=1;

            //smart_focus flg

            rec_mode_flg02=1;
        }
    }
    //---------------------------------------------------------------------------------------------------
    //音声認識の破棄

    public void call_rec_destroy(){
        // cancel stops any pending recognition; clearing the field lets the next start create a
        // fresh recognizer.
        if(mRecognizer!=null){
            mRecognizer.cancel();
            mRecognizer=null;
        }
    }
    //---------------------------------------------------------------------------------------------------
    //音声認識Intent呼出し

    public void call_rec_intent(int set_text_mode){
        // Both the stored permission_flg and a fresh check must be 0. Any old recognizer is
        // cancelled first so only one listens, and the language comes from option 9, falling back
        // to English when empty.
        int rec_permission_chk=chk_rec_permission(0);
        if(permission_flg==0&&rec_permission_chk==0){
            call_rec_destroy();
            String lang=common_2.get_lang_val(Integer.parseInt(option_ary[9]));
            Recognizer_Intent= new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            Recognizer_Intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,this.getPackageName());
            if(lang==null||lang.equals("")){
                Recognizer_Intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,Locale.ENGLISH.toString());
            }else{
                Recognizer_Intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,lang);
            }
            recognitionListener.mode_flg=set_text_mode;
            mRecognizer=SpeechRecognizer.createSpeechRecognizer(this);
            mRecognizer.setRecognitionListener(recognitionListener);
            mRecognizer.startListening(Recognizer_Intent);
        }else{
            // Without permission the button and bar return to idle and any recognizer is
            // cancelled.
            rec_btn.setImageResource(R.drawable.ic_mic_off_black_50dp);

            ll_rec_btn_02.setVisibility(View.GONE);
            rec_mode_flg=0;
            call_rec_destroy();
        }
    }
    //===========================================================================================================
    //-----------------------------------------------------------------------------------------------------------
    //その他・チェック処理
    //-----------------------------------------------------------------------------------------------------------
    //初回起動メニュー呼出し

    public void set_st_help(){
        //初回起動メッセージの登録

        String st_note_title00=getString(R.string.st_note_title00);
        // Writes the two starter notes three ways: directly into the save directory, through the
        // save service, and as DB rows with "1" and "2" in column 8 and "4" in column 12. The same
        // template array is reused for the second row with its fields overwritten.
        String st_note_title01=getString(R.string.st_note_title01);
        String st_note_con00=getString(R.string.st_note_con00);
        String st_note_con01=getString(R.string.st_note_con01);

        //外部ストレージへの保存（アプリ上に表示）

        st_file_save(st_note_title00, st_note_con00);
        st_file_save(st_note_title01, st_note_con01);

        sv_file_save(0,st_note_title00,"",st_note_con00);
        sv_file_save(0,st_note_title01,"",st_note_con01);

        //DB登録＆更新情報の設定

        String[] st_note_info_ary=DatabaseHelper.get_note_info_data_tmpl();
        st_note_info_ary[8]="1";
        st_note_info_ary[9]=st_note_title00;
        st_note_info_ary[10]=st_note_con00;
        st_note_info_ary[12]="4";
        DatabaseHelper.saveData_note_info(getApplicationContext(),0,st_note_info_ary);
        st_note_info_ary[8]="2";
        st_note_info_ary[9]=st_note_title01;
        st_note_info_ary[10]=st_note_con01;
        st_note_info_ary[12]="4";
        DatabaseHelper.saveData_note_info(getApplicationContext(),0,st_note_info_ary);
    }
    //---------------------------------------------------------------------------------------------------
    //ロケールの設定

    void setLocale(int lang_id){
        // Maps the language id to a locale; "zh-rTW" gets Locale.TAIWAN because new Locale would
        // take the whole string as a language code. Both the default locale and the resource
        // configuration are updated, so later getString calls use it.
        String lang=common_2.get_lang_val(lang_id);
        Locale locale;
        // 台湾で使用してる場合の処理
        if(lang.equals("zh-rTW")){
            locale=Locale.TAIWAN;
        }else{
            locale=new Locale(lang);
        }

        Locale.setDefault(locale);
        Configuration config=new Configuration();
        config.locale=locale;
        getResources().updateConfiguration(config,null);
    }
    //---------------------------------------------------------------------------------------------------
    //外部のファイルからファイル内容を取得

    public String[] get_out_file(String data){
        String[] result_ary=new String[2];
        if(data!=null&&!data.equals("")){
            // The whole string is decoded first so encoded characters in the path match the real
            // file; the name is decoded once more below.
            data=common.string_decode(data);
            String file_nm="";
            String file_dir="";
            String from_title="file://";
            String to_title="";
            if(data.indexOf(from_title)>=0){
                // Split with limit -1 on the prefix; slot 1 holds the path after the first
                // occurrence.
                String[] data_ary=data.split(from_title,-1);
                if(data_ary.length>1){
                    data=data_ary[1];
                    from_title="file://";
                }else if(data_ary.length==0){
                    data=data_ary[0];
                    from_title="file://";
                }else{
                    from_title="";
                }
                if(!from_title.equals("")){
                    to_title="/";
                    int des_num=data.length();
                    // The split is at the last slash, so the path needs at least one slash:
                    // "/a/b.txt" yields directory "/a" and name "b.txt".
                    int from_num=(data.lastIndexOf(to_title));
                    file_dir=data.substring(0,from_num);
                    from_num=from_num+1;
                    file_nm=data.substring(from_num,des_num);
                    file_nm= common.string_decode(file_nm);
                    //　外部ストレージの中のファイルだけを読む
                    try{
                        // Canonical paths resolve ".." and links before the prefix test, and the
                        // appended slash keeps a sibling directory such as one named 0abc beside 0
                        // from matching.
                        if(!new File(file_dir,file_nm).getCanonicalPath().startsWith(Environment.getExternalStorageDirectory().getCanonicalPath()+"/")){
                            return result_ary;
                        }
                    }catch(IOException e){
                        return result_ary;
                    }
                    data = common_2.get_out_file_data_string(file_nm, file_dir);
                    result_ary[0]=file_nm;
                    result_ary[1]=data;
                }
            }
        }
        return result_ary;
    }
    //---------------------------------------------------------------------------------------------------
    //　画面サイズに応じた文字サイズの取得

    public float get_edittext_size(int edittext_size){
        // Returns the editor font size: option 19 if numeric, else 20, clamped to 15..35, then
        // scaled by the screen diagonal (1.05 from 6 inches, 1.10 from 7, 1.15 from 8, 1.2 from 9)
        // and rounded. Size 25 on a 6.5 inch screen gives 26.25, rounded to 26; clamping comes
        // before scaling, so up to 42 can be returned.
        float get_font_size=20;
        String[] option_chk_ary=set_option_2.get_option(getApplicationContext());
        if(common.isNumber(option_chk_ary[19])){
            get_font_size=Integer.parseInt(option_chk_ary[19]);
        }
        Display display=getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics=new DisplayMetrics();
        display.getMetrics(metrics);
        // Pixels divided by dots per inch give inches, so the diagonal below is in inches.
        double x=metrics.widthPixels/metrics.xdpi;
        double y=metrics.heightPixels/metrics.ydpi;
        double display_size=Math.sqrt(x*x+y*y);
        double size_factor=1;
        if(display_size>=6){
            size_factor=1.05;
        }
        if(display_size>=7){
            size_factor=1.10;
        }
        if(display_size>=8){
            size_factor=1.15;
        }
        if(display_size>=9){
            size_factor=1.2;
        }
        if(get_font_size<15){
            get_font_size=15;
        }
        if(get_font_size>35){
            get_font_size=35;
        }
        get_font_size=(float)Math.round(get_font_size*size_factor);
        return get_font_size;
    }
    //---------------------------------------------------------------------------------------------------
    //　start時のファイル保存

    public void st_file_save(String file_nm,String data){
        //　保存ディレクトリを取得

        String set_dir_nm=common_2.get_seve_dir(getApplicationContext());
        //　存在しない場合は新規作成

        File file = new File(set_dir_nm);
        // A directory that cannot be created ends the method without writing or reporting
        // anything.
        if(!file.exists()){
            if(!file.mkdirs()){
                return;
            }
        }
        //　ファイルへ書き出し

        set_dir_nm=set_dir_nm+"/"+file_nm;
        FileWriter fw=null;
        try{
            // FileWriter uses the platform default charset, UTF-8 on Android. On a write error the
            // writer is closed in the catch and the scan below still runs.
            fw = new FileWriter(set_dir_nm);
            fw.write(data);
            fw.flush();
            fw.close();
        }catch(IOException e){
            e.printStackTrace();
            //　書き込みに失敗しても閉じる
            if(fw!=null){
                try{
                    fw.close();
                }catch(IOException e2){
                    e2.printStackTrace();
                }
            }
        }
        file = new File(set_dir_nm);
        // The scan makes the new file visible to media queries; its callback does nothing.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener(){
            @Override
            public void onScanCompleted(String path, Uri uri){
            }
        });
    }
    //---------------------------------------------------------------------------------------------------
    //ファイルオープン時のチェック処理

    public void open_file(String folder_nm,int niid,String file_nm,int mode_flg,Context context){
        //　パラメータの設定

        String set_file_nm="/"+file_nm;
        // Opens a note after checking its file; sdPath is overwritten with the save directory plus
        // folder_nm when given. mode_flg 1 skips every check, and an empty or unreadable file also
        // opens directly. Otherwise the detected encoding must be UTF-8, SHIFT_JIS or "999999", or
        // the text must contain surrogate characters; if not, the encryption dialog opens instead.
        // The name is added to the history in every case.
        sdPath=common_2.get_seve_dir(context);
        if(folder_nm!=null&&!folder_nm.equals("")){
            sdPath=sdPath+"/"+folder_nm;
        }
        String ret_data_str=common_2.get_file_data_string(file_nm,sdPath);
        boolean chk_flg=false;

        //通常ファイルのチェック

        boolean file_read_flg=true;
        if(mode_flg!=1){
            if(ret_data_str==null||ret_data_str.equals("")){
                //ファイル読込みNGの場合

                file_read_flg=false;
            }else{
                sdPath=sdPath+set_file_nm;
                chk_flg=true;
                String encoding=common.detectFileEncoding(new File(sdPath));
                if(!(encoding!=null&&(encoding.equals("UTF-8")||encoding.equals("SHIFT_JIS")||encoding.equals("999999")))){
                    chk_flg=false;
                }
                //サロゲート文字を含む場合はそのまま開く

                if(common.isSurrogate(ret_data_str)){
                    chk_flg=true;
                }
            }
        }
        if(chk_flg==false&&file_read_flg==true&&mode_flg!=1){
            //暗号化確認画面を表示

            call_menu01_02_enc(niid,file_nm);
        }else{

            //ファイルのオープン

            disp_fragment_note(niid,file_nm);
        }

        //hist_set

        new common_hist().set_hist_csv(context,file_nm);
    }
    //---------------------------------------------------------------------------------------------------
    //　ファイルオープン・重複チェック処理

    public int file_open_chk(String file_nm){
        // Returns the index of the first tab row named file_nm, or -1 when none matches or the
        // name is empty; setting ii to the array length stops the scan at the match.
        int ini_st=-1;
        if(file_nm!=null&&!file_nm.equals("")){
            for(int ii=0;ii<tab_ary.length;ii++){
                String tab_info_tmp=tab_ary[ii][1];
                if(tab_info_tmp!=null&&!tab_info_tmp.equals("")){
                    if(tab_info_tmp.equals(file_nm)){
                        ini_st=ii;
                        ii=tab_ary.length;
                    }
                }
            }
        }
        return ini_st;
    }
    //---------------------------------------------------------------------------------------------------
    //　ファイルオープン・重複チェック処理

    public int chk_tab_nm_umu(String file_nm){
        // Returns 1 when any tab row has this name and 0 otherwise; unlike file_open_chk it scans
        // every row and does not reject an empty name up front.
        boolean file_chk_umu=false;
        for(int ii=0;ii<tab_ary.length;ii++){
            String tab_info_tmp=tab_ary[ii][1];
            if(tab_info_tmp!=null&&!tab_info_tmp.equals("")){
                if(tab_info_tmp.equals(file_nm)){
                    file_chk_umu=true;
                }
            }
        }
        int result_num;
        if(file_chk_umu==true){
            result_num=1;
        }else{
            result_num=0;
        }
        return result_num;
    }
    //---------------------------------------------------------------------------------------------------
    //　タブを閉じる処理

    public void tab_file_close(String file_nm){
        // Drops every row named file_nm and packs the remaining named rows to the front in order,
        // reusing the row arrays: [A, B, C] closing B gives [A, C] followed by empty rows. Rows
        // without a name are dropped as well, and tab_open_cnt falls by one when at least one row
        // matched and the count is above 0.
        boolean tab_close_flg=false;
        String[][] tab_ary_tmp=new String[tab_open_limit][tab_clm_limit];

        //対象ファイル以外のタブを詰めて保持

        int ii_cnt=0;
        for(int ii=0;ii<tab_ary.length;ii++){
            String tab_info_tmp=tab_ary[ii][1];
            if(tab_info_tmp!=null&&!tab_info_tmp.equals("")){
                if(!tab_info_tmp.equals(file_nm)){
                    tab_ary_tmp[ii_cnt]=tab_ary[ii];
                    ii_cnt=ii_cnt+1;
                }else{
                    tab_close_flg=true;
                }
            }
        }
        tab_ary=null;
        tab_ary=tab_ary_tmp;
        if(tab_close_flg==true&&tab_open_cnt>0){

            //タブオープンカウント再設定

            tab_open_cnt=tab_open_cnt-1;
        }
    }
    //===========================================================================================================
    //-----------------------------------------------------------------------------------------------------------
    //その他
    //-----------------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------
    //　タイトル文字含むタイトル取得
    //------------------------------------------------------------------------------------------------------------------

    public String set_app_title(String opn_file_nm){
        // Builds the title as the file name, a separator character and the app title; with no name
        // it is the app title alone.
        String app_title="";
        if(opn_file_nm!=null&&!opn_file_nm.equals("")){
            app_title=opn_file_nm+"\uff0d"+getString(R.string.app_title);
        }else{
            app_title=getString(R.string.app_title);
        }
        return app_title;
    }
    //------------------------------------------------------------------------------------------------------------------
//　権限のチェック

    public int chk_permission_st(){
        // 権限があるかをチェック

        int permission_flg=0;
        // Checks WRITE_EXTERNAL_STORAGE without prompting: 0 when granted, -1 otherwise.
        if(ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            permission_flg=-1;
        }
        return permission_flg;
    }
    //===========================================================================================================
    //-----------------------------------------------------------------------------------------------------------
    //保存処理共通処理（既存DB＆バックアップフォルダ）
    //-----------------------------------------------------------------------------------------------------------
    //　保存処理

    public int db_file_save(int strage_mode_flg,String file_nm,String folder_nm,String data){
        //db

        int niid=DatabaseHelper.get_niid(file_nm,0);
        // Looks the note up by name; a null id column means no row, so a fresh template is filled
        // instead. Name (column 9) and text (column 10) are set and saved, and the method returns
        // 0 in every case.
        String[] note_info_ary=DatabaseHelper.sel_note_info_data(niid,file_nm);
        if(note_info_ary[0]==null){
            //新規ファイルの追加

            note_info_ary=DatabaseHelper.get_note_info_data_tmpl();
        }
        note_info_ary[9]=file_nm;
        note_info_ary[10]=data;
        DatabaseHelper.saveData_note_info(getApplicationContext(),0,note_info_ary);
        return 0;
    }
    //---------------------------------------------------------------------------------------------------
    //　その他のファイルを保存

    public int sv_file_save(int strage_mode_flg,String file_nm,String folder_nm,String data){
        // Saves text through the file service with the same chunk scheme as sv_file_export. Before
        // that, missing write permission with option 0 "1" resets the stored location to "0" and
        // shows msg_017.
        String[] option_ary=set_option_2.get_option(getApplicationContext());
        double data_size=(double)data.length();
        int split_cnt=(int)Math.ceil((data_size/2527000));
        if(split_cnt>10){
            split_cnt=10;
        }
        int split_size=(int)Math.ceil(data_size/(double)split_cnt);

        int result_num=0;

        //権限がない場合は保存先を内部に戻す

        int get_per_flg=chk_permission_st();
        if(option_ary[0]!=null&&!option_ary[0].equals("")&&get_per_flg<0){
            if(option_ary[0].equals("1")){
                option_ary[0]="0";
                set_option_2.set_option(getApplicationContext(),option_ary,0);
                Toast.makeText(getApplicationContext(),getString(R.string.msg_017),Toast.LENGTH_SHORT).show();
            }
        }

        String set_dir_nm=common_2.get_seve_dir(getApplicationContext());
        // Writing is skipped when the file in the save directory root already holds exactly this
        // text; the comparison reads that root even when folder_nm names a subfolder.
        String nw_data_fl=common_2.get_file_data_string(file_nm,set_dir_nm);

        //dataが変わっていない場合はファイルを保存しない

        if(nw_data_fl==null||!nw_data_fl.equals(data)){
            //通常時処理

            Intent intent;
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                intent=new Intent(getApplicationContext(),IntentService_file_save.class);
            }else{
                intent=new Intent(getApplicationContext(),Service_file_save.class);
            }

            //分割したデータを設定

            if(data!=null){
                intent.putExtra("mode_flg",strage_mode_flg);
                intent.putExtra("file_nm",file_nm);
                intent.putExtra("folder_nm",folder_nm);
                intent.putExtra("split_cnt",split_cnt);
                int start_num=0;
                int end_num=0;
                for(int ii=0;ii<split_cnt;ii++){
                    end_num=start_num+split_size;
                    if(end_num>data_size){
                        end_num=(int)data_size;
                    }
                    String set_data=data.substring(start_num,end_num);
                    set_bitmap_file_obj data_obj=new set_bitmap_file_obj(set_data);
                    intent.putExtra("bitmap_str_"+String.valueOf(ii),data_obj);
                    if(end_num>=data_size){
                        ii=split_cnt;
                    }else{
                        start_num=end_num;
                    }
                }
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                    startForegroundService(intent);
                }else{
                    startService(intent);
                }
            }
        }
        return result_num;
    }
    //---------------------------------------------------------------------------------------------------
    //　保存処理　全共通

    public int file_sv_tab(){
        // Saves the current tab's row through file_bk in mode 0.
        int resutl_num=0;
        int tab_no=Integer.parseInt(common_item.get_tab_no(getApplicationContext()));
        resutl_num=file_bk(0,tab_no);
        return resutl_num;
    }
    //---------------------------------------------------------------------------------------------------
    //　保存処理　全共通

    public int file_bk_tab(){
        // Same as file_sv_tab but in mode 1, which targets the backup folder.
        int resutl_num=0;
        int tab_no=Integer.parseInt(common_item.get_tab_no(getApplicationContext()));
        resutl_num=file_bk(1,tab_no);
        return resutl_num;
    }
    //---------------------------------------------------------------------------------------------------
    //　保存処理　全共通

    public int file_bk(int strage_mode_flg,int eidt_index){
        // Saves one row of this activity's tab_ary. Mode 1 sends the full backup path to the file
        // service and the bare backup_dir to db_file_save. Empty text saves nothing and returns 0;
        // the name falls back to column 0, then to a generated name written back to column 0, and
        // a save returns 1.
        int resutl_num=0;
        String fl_id_flg=tab_ary[eidt_index][0];
        String file_nm=tab_ary[eidt_index][1];
        String data=tab_ary[eidt_index][2];
        String folder_nm="";
        String db_folder_nm="";
        if(strage_mode_flg==1){

            //バックアップフォルダへ保存

            folder_nm=common_2.get_seve_dir(getApplicationContext())+"/"+backup_dir;
            db_folder_nm=backup_dir;
        }
        if(data!=null&&!data.equals("")){
            //タブのファイル名がない場合は0列目の値を使用
            if(file_nm==null||file_nm.equals("")){
                file_nm=fl_id_flg;
            }

            //ファイル名がない場合は新規ファイル

            if(file_nm==null||file_nm.equals("")){
                file_nm=common_2.get_new_file_nm(getApplicationContext());
                tab_ary[eidt_index][0] = file_nm;
            }
            if(file_nm!=null&&!file_nm.equals("")){
                //共通処理（ファイルへの書き出し・DBに更新）

                sv_file_save(strage_mode_flg,file_nm,folder_nm,data);
                db_file_save(0,file_nm,db_folder_nm,data);
                resutl_num=1;
            }
        }
        return resutl_num;
    }
    //---------------------------------------------------------------------------------------------------
    //　ディレクトリ作成処理

    public void sv_make_dir(int save_media_flg){
        // The extra key "save_madia_flg" must match the key the receiving service reads, so
        // renaming it on one side alone breaks the hand-off.
        Intent intent;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            intent=new Intent(getApplicationContext(),IntentService_make_dir.class);
        }else{
            intent=new Intent(getApplicationContext(),Service_make_dir.class);
        }
        intent.putExtra("save_madia_flg",save_media_flg);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            startForegroundService(intent);
        }else{
            startService(intent);
        }
    }
    //---------------------------------------------------------------------------------------------------
    //ファイル更新（データを2分割して送信）

    public int sv_file_upd(String file_nm,String folder_nm,String data){
        // Sends text in two halves, extras bitmap_str_01 and bitmap_str_02, split at
        // floor(length/2): "abcde" gives "ab" and "cde", an empty string two empty halves. Null
        // text starts nothing, and the result is 0 in every case.
        int result_num=0;
        Intent intent;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            intent=new Intent(getApplicationContext(),IntentService_file_upd.class);
        }else{
            intent=new Intent(getApplicationContext(),Service_file_upd.class);
        }

        //更新対象のデータを分割

        int half_size=0;
        if(data!=null&&!data.equals("")){
            double data_length_dbl=(double)data.length()/2;
            half_size=(int)Math.floor(data_length_dbl);
        }
        if(data!=null){
            set_bitmap_file_obj data_obj=new set_bitmap_file_obj(data.substring(0,half_size));
            set_bitmap_file_obj data_obj_02=new set_bitmap_file_obj(data.substring(half_size,data.length()));
            intent.putExtra("mode_flg",0);
            intent.putExtra("file_nm",file_nm);
            intent.putExtra("folder_nm",folder_nm);
            intent.putExtra("bitmap_str_01",data_obj);
            intent.putExtra("bitmap_str_02",data_obj_02);

            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                startForegroundService(intent);
            }else{
                startService(intent);
            }
        }
        return result_num;

    }
    //===========================================================================================================
    //-----------------------------------------------------------------------------------------------------------
    //ファイル変動関連機能　略称：fle
    //コピー

    //------------------------------------------------------------------------------------------------------------------
    //　保存のみ　ファイル名のみ
    //------------------------------------------------------------------------------------------------------------------

    public int sv_file_copy(int strage_mode_flg,String moto_file_nm,String saki_file_nm,String moto_dir,String saki_dir){
        // Passes copy source and destination names and directories to the copy service and returns
        // 0 without waiting for the copy.
        int result_num=0;

        Intent intent;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            intent=new Intent(getApplicationContext(),IntentService_file_copy.class);
        }else{
            intent=new Intent(getApplicationContext(),Service_file_copy.class);
        }

        //コピー元・コピー先の設定
        intent.putExtra("mode_flg",strage_mode_flg);
        intent.putExtra("moto_file_nm",moto_file_nm);
        intent.putExtra("saki_file_nm",saki_file_nm);
        intent.putExtra("moto_dir",moto_dir);
        intent.putExtra("saki_dir",saki_dir);

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            startForegroundService(intent);
        }else{
            startService(intent);
        }
        return result_num;
    }
    //------------------------------------------------------------------------------------------------------------------
    //　ファイル移動
    //------------------------------------------------------------------------------------------------------------------

    public int sv_file_mv(int strage_mode_flg,String moto_file_nm,String saki_file_nm,String moto_dir,String saki_dir){
        // Passes move source and destination names and directories to the move service and returns
        // 0 without waiting for the move.
        int result_num=0;

        Intent intent;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            intent=new Intent(getApplicationContext(),IntentService_file_mv.class);
        }else{
            intent=new Intent(getApplicationContext(),Service_file_mv.class);
        }

        //移動元・移動先の設定
        intent.putExtra("mode_flg",strage_mode_flg);
        intent.putExtra("moto_file_nm",moto_file_nm);
        intent.putExtra("saki_file_nm",saki_file_nm);
        intent.putExtra("moto_dir",moto_dir);
        intent.putExtra("saki_dir",saki_dir);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            startForegroundService(intent);
        }else{
            startService(intent);
        }
        return result_num;
    }
    //===========================================================================================================
    //-----------------------------------------------------------------------------------------------------------
    //backup関連＆保存　略称：bkp
    //-----------------------------------------------------------------------------------------------------------
    //　保存主処理

    public int save_all(int msg_flg){
        // Saves every named tab row with non-null text: a file missing from the save directory is
        // written, an existing one only when its content differs, and each write also updates the
        // DB row. The whole tab_ary is then stored with set_tab_info even when nothing changed,
        // and msg_flg 1 shows a toast.
        int resutl_num=0;
        String[] option_ary=set_option_2.get_option(getApplicationContext());
        int get_per_flg=chk_permission_st();
        if(option_ary[0]!=null&&!option_ary[0].equals("")&&get_per_flg<0){
            if(option_ary[0].equals("1")){
                option_ary[0]="0";
                set_option_2.set_option(getApplicationContext(),option_ary,0);
                Toast.makeText(getApplicationContext(),getString(R.string.msg_017),Toast.LENGTH_SHORT).show();
            }
        }
        String sv_file_nm="";
        String folder_nm="";
        String data="";

        //外部ストレージ保存

        String set_dir_nm=common_2.get_seve_dir(getApplicationContext());
        for(int ii=0;ii<tab_ary.length;ii++){
            sv_file_nm=tab_ary[ii][1];
            data=tab_ary[ii][2];
            folder_nm="";

            //ファイル名とデータの存在チェック

            if(sv_file_nm!=null&&!sv_file_nm.equals("")&&data!=null){

                //存在チェックを入れる

                File data_file= new File(set_dir_nm+"/"+sv_file_nm);
                if(data_file.exists()==false){
                    //ファイルを作成

                    sv_file_save(0,sv_file_nm,folder_nm,data);
                    db_file_save(0,sv_file_nm,folder_nm,data);
                }else{
                    //内容が変わっている場合のみ保存

                    String nw_data_fl=common_2.get_file_data_string(sv_file_nm,set_dir_nm);
                    if(!data.equals(nw_data_fl)){
                        sv_file_save(0,sv_file_nm,folder_nm,data);
                        db_file_save(0,sv_file_nm,folder_nm,data);
                    }
                }
            }
        }
        common_2.set_tab_info(getApplicationContext(),tab_ary);
        if(msg_flg==1){
            Toast.makeText(getApplicationContext(),getString(R.string.msg_035),Toast.LENGTH_SHORT).show();
        }
        return resutl_num;
    }
    //---------------------------------------------------------------------------------------------------
    //　バックアップ保存主処理

    public int save_all_bk(){
        // Backup variant: each row is compared with its copy in the backup subfolder and, if
        // different, sent through sv_file_upd in two halves; no DB row is touched and tab_ary is
        // not stored.
        int resutl_num=0;
        String[] option_ary=set_option_2.get_option(getApplicationContext());
        int get_per_flg=chk_permission_st();
        if(option_ary[0]!=null&&!option_ary[0].equals("")&&get_per_flg<0){
            if(option_ary[0].equals("1")){
                option_ary[0]="0";
                set_option_2.set_option(getApplicationContext(),option_ary,0);
                Toast.makeText(getApplicationContext(),getString(R.string.msg_017),Toast.LENGTH_SHORT).show();
            }
        }
        String sv_file_nm="";
        String folder_nm="";
        String data="";

        //外部ストレージ保存

        String set_dir_nm=common_2.get_seve_dir(getApplicationContext());
        set_dir_nm=set_dir_nm+"/"+backup_dir;

        for(int ii=0;ii<tab_ary.length;ii++){
            sv_file_nm=tab_ary[ii][1];
            data=tab_ary[ii][2];
            folder_nm=backup_dir;

            //ファイル名とデータの存在チェック

            if(sv_file_nm!=null&&!sv_file_nm.equals("")&&data!=null){

                //内容が異なっている場合のみ更新

                String nw_data_fl=common_2.get_file_data_string(sv_file_nm,set_dir_nm);
                if(!data.equals(nw_data_fl)){

                    //ファイルへの書出し

                    sv_file_upd(sv_file_nm,folder_nm,data);
                }
            }
        }
        return resutl_num;
    }
    //===========================================================================================================
    //------------------------------------------------------------------------------------------------------------------
    //　Widget用のデータの更新
    //------------------------------------------------------------------------------------------------------------------

    public void upd_widget_data(){
        // Asks the widget provider to refresh from the current note data.
        common_2.call_wg_Provider(getApplicationContext());
    }
    //===========================================================================================================
    //-----------------------------------------------------------------------------------------------------------
    //Menuの設定　略称：mnu

    //-----------------------------------------------------------------------------------------------------------
    //設定メニューの呼出し

    public void set_opt_menu(LinearLayout ll){
        // Opens the settings popup at the given layout's screen position and resets list_ctgid.
        list_ctgid=0;
        int[] location = new int[2];
        ll.getLocationOnScreen(location);

        //ポップアップ処理

        Point p = new Point();
        p.x = location[0];
        p.y = location[1];
        show_set_opt_popup(MainActivity.this, p);
    }
    //===========================================================================================================
    //---------------------------------------------------------------------------------------------------
    //　ポップアップ

    private void show_set_opt_popup(Activity context, Point p){
        //ビューインフレーション

        LayoutInflater inflater=(LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
        // Built like the tool popup and stored in the same field, so it replaces the reference to
        // any earlier popup.
        View layout_note_manu=inflater.inflate(R.layout.layout_set_opt_menu,null);

        // ポップアップウィンドウ作成

        changeStatusPopUp=new PopupWindow(context);
        changeStatusPopUp.setContentView(layout_note_manu);
        changeStatusPopUp.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        changeStatusPopUp.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        changeStatusPopUp.setFocusable(true);

        // これがないとwindow外をタップしてもPopupWindowは消えない。
        changeStatusPopUp.setBackgroundDrawable(new ColorDrawable(0xffff0000));
        changeStatusPopUp.setBackgroundDrawable(new BitmapDrawable());

        // PopWindow表示 指定位置にOFFをずらす。

        changeStatusPopUp.showAtLocation(layout_note_manu,Gravity.NO_GRAVITY,p.x-20,p.y+50);
        TableRow item01_tr=(TableRow)layout_note_manu.findViewById(R.id.item01_tr);
        TableRow item02_tr=(TableRow)layout_note_manu.findViewById(R.id.item02_tr);
        TableRow item03_tr=(TableRow)layout_note_manu.findViewById(R.id.item03_tr);
        TableRow item05_tr=(TableRow)layout_note_manu.findViewById(R.id.item05_tr);
        TableRow item06_tr=(TableRow)layout_note_manu.findViewById(R.id.item06_tr);
        TableRow item07_tr=(TableRow)layout_note_manu.findViewById(R.id.item07_tr);
        TableRow item08_tr=(TableRow)layout_note_manu.findViewById(R.id.item08_tr);

        // Rows 06 and 07 unlock with the access count in option 20: at 5 row 06 shows and row 07
        // stays hidden, from 7 both show, and a missing count hides both. This reads the
        // activity's option_ary copy, not a fresh load.
        if(option_ary[20]!=null&&!option_ary[20].equals("")){
            if(Integer.parseInt(option_ary[20])>=4){
                item06_tr.setVisibility(View.VISIBLE);
            }else{
                item06_tr.setVisibility(View.GONE);
            }
            if(Integer.parseInt(option_ary[20])>=7){
                item07_tr.setVisibility(View.VISIBLE);
            }else{
                item07_tr.setVisibility(View.GONE);
            }
        }else{
            item06_tr.setVisibility(View.GONE);
            item07_tr.setVisibility(View.GONE);
        }
        // Every row routes through set_opt_menu_item with its own id, so the popup is dismissed
        // after any choice.
        item01_tr.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                set_opt_menu_item(R.id.item01_tr);
            }
        });
        item02_tr.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                set_opt_menu_item(R.id.item02_tr);
            }
        });
        item03_tr.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                set_opt_menu_item(R.id.item03_tr);
            }
        });
        item05_tr.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                set_opt_menu_item(R.id.item05_tr);
            }
        });
        item06_tr.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                set_opt_menu_item(R.id.item06_tr);
            }
        });
        item07_tr.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                set_opt_menu_item(R.id.item07_tr);
            }
        });
        item08_tr.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                set_opt_menu_item(R.id.item08_tr);
            }
        });
    }
    //---------------------------------------------------------------------------------------------------
    //　ポップアップのイベント処理

    public void set_opt_menu_item(int menu_id){
        // Maps a settings-popup row to its action: settings screen, share dialog, delete dialog,
        // widget help, app-sharing chooser, the store-page message in mode 5, or the bug report
        // form. The popup is dismissed afterwards for any id.
        if(menu_id==R.id.item01_tr){
            disp_fragment_set_option();
        }else if(menu_id==R.id.item02_tr){
            call_menu03_03();
        }else if(menu_id==R.id.item03_tr){
            call_menu01_06();
        }else if(menu_id==R.id.item05_tr){
            call_menu_widget_help();
        }else if(menu_id==R.id.item06_tr){
            call_sns_intent();
        }else if(menu_id==R.id.item07_tr){
            call_DialogFragment_msg(5);
        }else if(menu_id==R.id.item08_tr){
            //バグレポートフォームの呼出し

            call_bug_report_form();
        }
        if(changeStatusPopUp!=null){
            if(changeStatusPopUp.isShowing()){
                changeStatusPopUp.dismiss();
            }
        }
    }
    //===========================================================================================================
    //---------------------------------------------------------------------------------------------------
    //　アプリ紹介の送信

    public void call_sns_intent(){
        Integer.parseInt(common_item.get_tab_no(getApplicationContext()));
        // The shared text is the app title, four line breaks, then the store address.
        String subject=getString(R.string.app_title);
        String app_url="https://play.google.com/store/apps/details?id=net.dalberen.note_01.note_01";
        String set_text=subject+"\n\n\n\n"+app_url;
        Intent intent= new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, set_text);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try{
            startActivity(Intent.createChooser(intent, null));
        }catch(ActivityNotFoundException e){
            Toast.makeText(getApplicationContext(), "There are no app clients installed.",Toast.LENGTH_SHORT).show();
        }
    }
    //---------------------------------------------------------------------------------------------------
    //　Bugレポート画面の表示

    public void call_bug_report_form(){
        //言語設定

        option_ary=set_option_2.get_option(getApplicationContext());
        // Language option "0" opens the first form and any other value the second; a missing
        // language opens nothing.
        String lang=option_ary[9];
        if(lang!=null&&!lang.equals("")){
            String url="";
            if(lang.equals("0")){
                //言語設定が0の場合

                url="https://forms.example/bug-report-0";
            }else{
                //その他の言語

                url="https://forms.example/bug-report-1";
            }

            //リンク処理

            if(!url.equals("")){
                //リンク設定

                Uri uri = Uri.parse(url);
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        }
    }
    //===========================================================================================================
    //----------------------------------------------------------------------------------------------------------
    //　ファイル名変更処理　略称：chg
    //----------------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------
    // ファイル情報変更処理
    //------------------------------------------------------------------------------------------------------------------

    public int file_rename_chk(String old_value,String new_value){
        // Renames the first tab row named old_value and redraws the current tab when in the
        // editor; returns 1 on a match and 0 when nothing matched or old_value was empty.
        boolean ini_chk_flg=false;
        int edit_index=0;
        if(old_value!=null&&!old_value.equals("")){
            for(int ii=0;ii<tab_ary.length;ii++){
                String tab_info_tmp=tab_ary[ii][1];
                if(tab_info_tmp!=null&&!tab_info_tmp.equals("")){
                    if(tab_info_tmp.equals(old_value)){
                        edit_index=ii;
                        ii=tab_ary.length;
                        ini_chk_flg=true;
                    }
                }
            }
        }
        int ret_chk_num=0;
        if(ini_chk_flg==true){
            //ファイル名を再設定

            tab_ary[edit_index][1] = new_value;

            //再描画

            int tab_no=Integer.parseInt(common_item.get_tab_no(getApplicationContext()));

            //値の再設定

            if(disp_mode_flg==1){
                if(fragment_note!=null){
                    fragment_note.tab_chg(tab_no);
                }
            }
            ret_chk_num=1;
        }
        return ret_chk_num;
    }
    //===========================================================================================================
    //-----------------------------------------------------------------------------------------------------------
    //　ファイル削除処理　略称：del
    //-----------------------------------------------------------------------------------------------------------
    //　個別ファイル削除処理

    public void call_menu01_06(){
        DialogFragment_menu01_06 DialogFragment_menu01_06=new DialogFragment_menu01_06();
        manager=getSupportFragmentManager();
        DialogFragment_menu01_06.show(manager,"dialog");
    }
    //------------------------------------------------------------------------------------------------------------------
    // ゴミ箱内のファイル削除
    //------------------------------------------------------------------------------------------------------------------

    public void call_menu01_06_del(String select_file_nm){
        // Deletes one file from the garbage folder: its history entry and garbage DB row go first,
        // then the delete service receives the name with the garbage folder. A toast quotes the
        // name; an empty name does nothing.
        boolean del_flg=false;

        if(select_file_nm!=null&&!select_file_nm.equals("")){
            //histからも削除

            common_hist.del_hist_csv(getApplicationContext(),select_file_nm);
            //grbg_noteinfoデータの削除

            DatabaseHelper.del_grbg_note_info(select_file_nm);

            //外部ストレージ内も以下同様に処理

            String set_dir_nm_gb=grbg_dir;
            Intent intent;
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                intent=new Intent(getApplicationContext(),IntentService_file_del.class);
            }else{
                intent=new Intent(getApplicationContext(),Service_file_del.class);
            }

            //削除対象の設定

            intent.putExtra("mode_flg",0);
            intent.putExtra("file_nm",select_file_nm);
            intent.putExtra("folder_nm",set_dir_nm_gb);
            intent.putExtra("data","");
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                startForegroundService(intent);
            }else{
                startService(intent);
            }
            del_flg=true;
        }

        //メッセージ
        if(del_flg==true){
            String file_nm_title="";
            file_nm_title="\u300E"+select_file_nm+"\u300F";
            String get_msg=file_nm_title+getString(R.string.msg_004);
            Toast.makeText(getApplicationContext(),get_msg,Toast.LENGTH_LONG).show();
        }
    }
    //------------------------------------------------------------------------------------------------------------------
    // 全ファイル削除処理
    //------------------------------------------------------------------------------------------------------------------

    public void call_menu01_06_del_all(){
        // Empties the garbage folder: only regular .txt and .csv files are handled, each like
        // call_menu01_06_del. A missing folder makes listFiles return null and nothing happens;
        // the toast appears only if at least one delete started.
        boolean del_flg=false;
        sdPath=common_2.get_seve_dir(getApplicationContext());

        //ゴミ箱フォルダのパス

        String backupPath = sdPath+"/"+this.grbg_dir;

        String set_dir_nm_gb=this.grbg_dir;
        File file = new File(backupPath);
        File[] files = file.listFiles();
        if(files!=null){
            for(int i=0;i<files.length;i++){
                //テキストファイルのみを取得

                if(files[i].isFile()&&(files[i].getName().endsWith(".txt")||files[i].getName().endsWith(".csv"))){
                    //histからも削除

                    String select_file_nm=files[i].getName();
                    if(select_file_nm!=null&&!select_file_nm.equals("")){
                        common_hist.del_hist_csv(getApplicationContext(),select_file_nm);
                        //grbg_noteinfoデータの削除

                        DatabaseHelper.del_grbg_note_info(select_file_nm);

                        //外部ストレージ内も以下同様に処理

                        Intent intent;
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                            intent=new Intent(getApplicationContext(),IntentService_file_del.class);
                        }else{
                            intent=new Intent(getApplicationContext(),Service_file_del.class);
                        }

                        //削除対象の設定

                        intent.putExtra("mode_flg",0);
                        intent.putExtra("file_nm",select_file_nm);
                        intent.putExtra("folder_nm",set_dir_nm_gb);
                        intent.putExtra("data","");
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                            startForegroundService(intent);
                        }else{
                            startService(intent);
                        }
                        del_flg=true;
                    }
                }
            }
        }
        if(del_flg==true){
            String get_msg=getString(R.string.msg_003);
            Toast.makeText(getApplicationContext(),get_msg,Toast.LENGTH_LONG).show();
        }
    }
    //===========================================================================================================
    //-----------------------------------------------------------------------------------------------------------
    //　ファイル移動処理　略称：mv
    //-----------------------------------------------------------------------------------------------------------
    //　ファイル移動処理

    public void call_menu01_07_mv(String moto_file_nm,String saki_file_nm){
        // Moves a file to a new name with both directory arguments empty; a null or an unchanged
        // name skips it, and the history records the new name.
        if(moto_file_nm!=null&&saki_file_nm!=null&&!moto_file_nm.equals(saki_file_nm)){
            String moto_dir="";
            String saki_dir="";

            //ファイル移動

            sv_file_mv(0,moto_file_nm,saki_file_nm,moto_dir,saki_dir);

            //履歴に追加

            common_hist.set_hist_csv(getApplicationContext(),saki_file_nm);
        }
    }
    //===========================================================================================================
    //-----------------------------------------------------------------------------------------------------------
    //　ファイル共有　略称：shr
    //-----------------------------------------------------------------------------------------------------------
    //-----------------------------------------------------------------------------------------------------------
    //　ファイル共有処理

    public void call_menu03_03(){
        DialogFragment_menu03_03 DialogFragment_menu03_03=new DialogFragment_menu03_03();
        manager=getSupportFragmentManager();
        DialogFragment_menu03_03.show(manager, "dialog");
    }
    //===========================================================================================================
    //-----------------------------------------------------------------------------------------------------------
    //　表示内容をゴミバケツに移動　略称：bdl
    //更新対象：dbデータ，表示画面のリスト

    public int mv_file_brbg(int niid,String un_disp_file_nm){
        // Moves a note to the garbage: its DB status becomes -1, its notification is removed, the
        // file moves from directory "" to grbg_dir under the same name, and its tab row is closed.
        // The result is 0 in every case.
        int return_cd=0;
        if(un_disp_file_nm!=null&&un_disp_file_nm!=null){
            //更新対象：dbデータ

            DatabaseHelper.upd_note_info_status(getApplicationContext(),niid,un_disp_file_nm,-1);
            //Notification削除

            del_Notification(niid);
            //更新対象：ゴミ箱フォルダ

            this.un_disp_file_nm=un_disp_file_nm;
            sv_file_mv(0,un_disp_file_nm,un_disp_file_nm,"",grbg_dir);

            //更新対象：表示画面のリスト

            tab_file_close(un_disp_file_nm);
        }
        return return_cd;
    }
    //===========================================================================================================
    //-----------------------------------------------------------------------------------------------------------
    //　アクティビティ切替え　略称：act
    //-----------------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------
    //　Activity_set_option処理
    //------------------------------------------------------------------------------------------------------------------

    public void call_Activity_set_option(){
        // The result comes back to onActivityResult under RC_Activity_set_option (1111).
        Intent intent00=new Intent(getApplicationContext(),Activity_set_option.class);
        startActivityForResult(intent00,RC_Activity_set_option);
    }
    //===========================================================================================================
    //-----------------------------------------------------------------------------------------------------------
    //　Fragment切替え　略称：fnct
    //-----------------------------------------------------------------------------------------------------------
    //------------------------------------------------------------------------------------------------------------------
    //　Fragment_set_option処理
    //------------------------------------------------------------------------------------------------------------------

    public void disp_fragment_set_option(){
        list_ctgid=0;
        call_Activity_set_option();
    }
    //===========================================================================================================
    //-----------------------------------------------------------------------------------------------------------
    //　色変更処理メソッド　略称：hen
    //-----------------------------------------------------------------------------------------------------------

    public void call_chg_font_color(){
        // Passes the application context to the editor's colour change; nothing happens without an
        // editor.
        if(fragment_note!=null){
            fragment_note.chg_font_color(mContext);
        }
    }

    //ホーム画面への移動時は何もしない
    @Override
    public void onUserLeaveHint(){
    }
}
