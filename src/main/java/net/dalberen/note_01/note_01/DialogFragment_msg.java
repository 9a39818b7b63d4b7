/*
 * Shows one reusable message dialog whose title, text and button labels are chosen by
 * msg_mode_flg. Mode 0 closes at once, mode 1 keeps the layout's own texts, and modes 2 to 6 load
 * their own strings. In modes 1 to 6, the first button hands the mode to the host screen through
 * rt_DialogFragment_msg, which dispatches to Activity_set_option or MainActivity. Each creation
 * also reads the saved options to update an ad-display counter, and the loader callbacks create
 * and load a banner AdView on the MainActivity field. Separate helpers save a review choice in the
 * options and, for one choice, open the store listing.
 */
package net.dalberen.note_01.note_01;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class DialogFragment_msg extends DialogFragment implements LoaderManager.LoaderCallbacks {

    Dialog dialog;
    MainActivity MainActivity;

    TextView msg_title;
    TextView msg_text_01;

    Button msg_btn_01;
    Button msg_btn_02;
    ImageButton list_close_btn;

    LinearLayout ll_menu_review;
    ImageButton menu_review_img;
    TextView menu_review_img_msg;
    ImageButton menu_review_img_02;
    TextView menu_review_img_msg_02;

    Context mContext;
    LinearLayout dialog_ad_ll;

    /**
     * Read in onCreateDialog and in both button handlers, so the caller must assign it before the
     * dialog is created. It defaults to 0, which closes the dialog immediately.
     */
    int msg_mode_flg = 0;

    int access_cnt = 0;
    int ad_disp_cnt = 0;
    int ad_disp_flg = 0;
    int addView_flg = 0;

    String[] task_data_ary = new String[DatabaseHelper.task_tbl_col_nm];

    common common = new common();
    set_option set_option = new set_option();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        //再生成された場合は閉じる
        if (savedInstanceState != null){
            dismiss();
        }

        String[] set_option_data = set_option.get_option(getContext());

        // Shown by MainActivity and by Activity_set_option (mode 6); only MainActivity is kept here.
        if (getContext() instanceof MainActivity) {
            MainActivity = (MainActivity) getContext();
        }

        //----------------------------------
        //テーマを設定
        //----------------------------------
        String theme = set_option_data[3];
        int theme_set = 0;
        // parseInt throws NumberFormatException if the stored theme value is not numeric. The
        // theme is set on the activity context before the Dialog is built from that activity.
        theme_set = Integer.parseInt(theme);
        theme_set = common.get_theme_id(theme_set);
        getContext().setTheme(theme_set);

        //----------------------
        //カスタムダイアログ生成
        //----------------------
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialogfragment_msg);

        //----------------------------------
        //コンテキストを取得
        //----------------------------------
        mContext = getContext();  // in fact, mContext will be null before this call

        //----------------------
        //広告表示回数を更新
        //----------------------
        //setOption設定
        String[] option_data = set_option.get_option(getContext());

        // The counter is parsed and incremented, so a stored "4" becomes "5" in option_data. That
        // array is written back only in the branch below; otherwise the new value is never saved.
        if (option_data[28] != null){
            ad_disp_cnt = Integer.parseInt(option_data[28]);
            ad_disp_cnt = ad_disp_cnt + 1;

            option_data[28] = String.valueOf(ad_disp_cnt);
        }else{
            ad_disp_cnt = 0;
            option_data[28] = "0";

        }

        if(option_data[20]!=null){
            access_cnt =  Integer.parseInt(option_data[20]);
        }

        // When the access count is at least 30 and the counter is not negative, the counter is
        // reset to "0" and the options are saved with mode 0.
        if(access_cnt >= 30){

            if(ad_disp_cnt >= 0){
                ad_disp_flg = 1;
                option_data[28] = "0";
                set_option.set_option(mContext, option_data, 0);
            }
        }

        //----------------------------------
        //ボタンを設定
        //----------------------------------
        msg_title = (TextView)dialog.findViewById(R.id.msg_title);
        msg_text_01 = (TextView)dialog.findViewById(R.id.msg_text_01);
        msg_btn_01 = (Button)dialog.findViewById(R.id.msg_btn_01);
        msg_btn_02 = (Button)dialog.findViewById(R.id.msg_btn_02);
        ll_menu_review = (LinearLayout)dialog.findViewById(R.id.ll_menu_review);
        dialog_ad_ll = (LinearLayout)dialog.findViewById(R.id.dialog_ad_ll);


        // The same 95% width rule applies here: a 1080 px wide screen gives 1026 px.
        float per = (float) 0.95; // 95%
        int dialog_width = (int) (getResources().getDisplayMetrics().widthPixels * per);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = dialog_width;

        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //----------------------------------
        //テーマから色を取得
        //----------------------------------
        String theme_nm  = option_data[3];
        // This is called before common.button_01_color, button_02_color and color_text are read
        // below.
        common.set_color(theme_nm);

        // ボタンの背景角丸
        GradientDrawable layerDrawable1 = new GradientDrawable();
        layerDrawable1.setCornerRadius(20);
        layerDrawable1.setColor(ContextCompat.getColor(getContext(), common.button_01_color));

        GradientDrawable layerDrawable2 = new GradientDrawable();
        layerDrawable2.setCornerRadius(20);
        layerDrawable2.setColor(ContextCompat.getColor(getContext(), common.button_02_color));

        // The review row and the ad area start hidden whatever the mode, and ad_disp_flg is
        // cleared here after the counter logic above.
        ll_menu_review.setVisibility(View.GONE);
        ad_disp_flg = 0;
        dialog_ad_ll.setVisibility(View.GONE);

        // Mode 0 closes immediately. Mode 1 sets no texts, so the layout's defaults remain.
        if (msg_mode_flg == 0){

            dismiss();

        }else if(msg_mode_flg == 1){

        }else if(msg_mode_flg == 2){

            msg_title.setText(getString(R.string.msg_finish_title));
            msg_text_01.setText(getString(R.string.msg_finish_msg));

            msg_btn_01.setText(getString(R.string.msg_finish_btn01));
            msg_btn_02.setText(getString(R.string.msg_finish_btn02));

            msg_btn_01.setTextColor(ContextCompat.getColor(getContext(), common.color_text));
            msg_btn_01.setBackground(layerDrawable2);
            msg_btn_02.setTextColor(ContextCompat.getColor(getContext(), common.color_text));
            msg_btn_02.setBackground(layerDrawable1);

            //レビュー欄は常に非表示
            if(option_data[20] != null && !option_data[20].equals("")){
                // If option 20 is non-empty, it must parse as an integer. Both branches leave the
                // review row hidden.
                if(Integer.parseInt(option_data[20]) >= 7) {

                    if(option_data[27] != null && !option_data[27].equals("")){
                        if (option_data[27].equals("0")) {
                            //置いとく
                        }
                    }
                    ll_menu_review.setVisibility(View.GONE);

                }else{
                    ll_menu_review.setVisibility(View.GONE);

                }
            }

        }else if(msg_mode_flg == 3){

            msg_title.setText(getString(R.string.add_task_dialog_title));
            msg_text_01.setText(getString(R.string.add_task_dialog_msg));

            msg_btn_01.setText(getString(R.string.add_task_dialog_yes));
            msg_btn_02.setText(getString(R.string.add_task_dialog_no));

            msg_btn_01.setTextColor(ContextCompat.getColor(getContext(), common.color_text));
            msg_btn_01.setBackground(layerDrawable2);
            msg_btn_02.setTextColor(ContextCompat.getColor(getContext(), common.color_text));
            msg_btn_02.setBackground(layerDrawable1);

        }else if(msg_mode_flg == 4){

            msg_title.setText(getString(R.string.msg_file_add_title));
            msg_text_01.setText(getString(R.string.msg_file_add_msg));

            msg_btn_01.setText(getString(R.string.msg_file_add_btn01));
            msg_btn_02.setText(getString(R.string.msg_file_add_btn02));

            msg_btn_01.setTextColor(ContextCompat.getColor(getContext(), common.color_text));
            msg_btn_01.setBackground(layerDrawable2);
            msg_btn_02.setTextColor(ContextCompat.getColor(getContext(), common.color_text));
            msg_btn_02.setBackground(layerDrawable1);

        }else if(msg_mode_flg == 5){

            msg_title.setText(getString(R.string.menu_review_title));
            msg_text_01.setText(getString(R.string.menu_review_msg));

            msg_btn_01.setText(getString(R.string.menu_review_img_msg));
            msg_btn_02.setText(getString(R.string.csl_btn));

            msg_btn_01.setTextColor(ContextCompat.getColor(getContext(), common.color_text));
            msg_btn_01.setBackground(layerDrawable2);
            msg_btn_02.setTextColor(ContextCompat.getColor(getContext(), common.color_text));
            msg_btn_02.setBackground(layerDrawable1);

        }else if(msg_mode_flg == 6){

            msg_title.setText(getString(R.string.msg_pin_clear_title));
            msg_text_01.setText(getString(R.string.msg_pin_clear_msg));

            msg_btn_01.setText(getString(R.string.msg_pin_clear_btn01));
            msg_btn_02.setText(getString(R.string.msg_pin_clear_btn02));

            msg_btn_01.setTextColor(ContextCompat.getColor(getContext(), common.color_text));
            msg_btn_01.setBackground(layerDrawable2);
            msg_btn_02.setTextColor(ContextCompat.getColor(getContext(), common.color_text));
            msg_btn_02.setBackground(layerDrawable1);

        }

        // OKボタン処理
        msg_btn_01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // rt_DialogFragment_msg below passes the mode on to the host screen's own method.
                // Modes 1 to 6 all pass the mode to the host's rt_DialogFragment_msg before
                // closing; any other value does nothing here.
                if (msg_mode_flg == 1) {

                    DialogFragment_msg.this.rt_DialogFragment_msg(msg_mode_flg);
                    DialogFragment_msg.this.dismiss();

                }else if (msg_mode_flg == 2) {

                    DialogFragment_msg.this.rt_DialogFragment_msg(msg_mode_flg);
                    DialogFragment_msg.this.dismiss();

                }else if(msg_mode_flg == 3){

                    DialogFragment_msg.this.rt_DialogFragment_msg(msg_mode_flg);
                    DialogFragment_msg.this.dismiss();

                }else if(msg_mode_flg == 4){

                    DialogFragment_msg.this.rt_DialogFragment_msg(msg_mode_flg);
                    DialogFragment_msg.this.dismiss();

                }else if(msg_mode_flg == 5){

                    DialogFragment_msg.this.rt_DialogFragment_msg(msg_mode_flg);
                    DialogFragment_msg.this.dismiss();


                }else if(msg_mode_flg == 6){

                    DialogFragment_msg.this.rt_DialogFragment_msg(msg_mode_flg);
                    DialogFragment_msg.this.dismiss();


                }
            }
        });

        // In modes 1 to 6 the second button only closes the dialog; for any other mode value it
        // does nothing.
        msg_btn_02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (msg_mode_flg == 1){

                    DialogFragment_msg.this.dismiss();

                }else if (msg_mode_flg == 2) {

                    DialogFragment_msg.this.dismiss();

                }else if(msg_mode_flg == 3){

                    DialogFragment_msg.this.dismiss();

                }else if(msg_mode_flg == 4){

                    DialogFragment_msg.this.dismiss();

                }else if(msg_mode_flg == 5){

                    DialogFragment_msg.this.dismiss();


                }else if(msg_mode_flg == 6){

                    DialogFragment_msg.this.dismiss();


                }


            }
        });

        // Unlike the second button, the close icon dismisses in every mode.
        list_close_btn = (ImageButton) dialog.findViewById(R.id.list_close_btn);
        list_close_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialog;
    }

    //呼出し元画面 (MainActivity または Activity_set_option) の確定処理
    void rt_DialogFragment_msg(int msg_mode_flg) {
        // Any host that is not Activity_set_option is cast to MainActivity. A host of another type
        // would cause a ClassCastException here.
        if (getContext() instanceof Activity_set_option) {
            ((Activity_set_option) getContext()).rt_DialogFragment_msg(msg_mode_flg);
        } else {
            ((MainActivity) getContext()).rt_DialogFragment_msg(msg_mode_flg);
        }
    }

    @Override
    public Loader onCreateLoader(int i, Bundle bundle) {

        // Create a new instance of MobileAdsInitializer whenever a loader is required to initialize
        // the Google Mobile Ads SDK.
        return new MobileAdsInitializer(getContext());
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {

        if (ad_disp_flg == 1){

            dialog_ad_ll.setVisibility(View.VISIBLE);

        }

        MainActivity.adRequest = new AdRequest.Builder().build();
        MainActivity.mAdView = new AdView(getContext().getApplicationContext());

        if(MainActivity.mAdView.getAdSize() == null){
            MainActivity.mAdView.setAdSize(define.set_AdSize);
        }

        if(MainActivity.mAdView.getAdUnitId() == null){
            MainActivity.mAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        }


        if (MainActivity.mAdView != null) {
            AdRequest.Builder builder = new AdRequest.Builder();
            MainActivity.mAdView.loadAd(builder.build());
        }



    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Attaches set_menu_review to the given text view.
     */
    public void set_menu_review_img_msg_ClickListener(TextView tv1) {

        tv1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                set_menu_review();
            }
        });

    }

    /**
     * Attaches set_menu_review to the given image button.
     */
    public void set_menu_review_img_ClickListener(ImageButton ib1) {

        ib1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                set_menu_review();
            }
        });

    }

    /**
     * Stores "1" in option 27, saves the options with mode 0, shows menu_review_msg_2 and opens
     * the store listing. The dialog stays open.
     */
    public void set_menu_review(){

        //----------------------
        //レビュー状態を保存
        //----------------------
        //setOption設定
        String[] option_data = set_option.get_option(getContext());

        option_data[27] = "1";
        set_option.set_option(getContext(), option_data, 0);

        //レビュー済に設定した場合
        Toast.makeText(getContext(), //context
                getString(R.string.menu_review_msg_2),  //メッセージ
                Toast.LENGTH_LONG //表示時間
        ).show(); //これを呼ぶのを忘れずに

        //Googleplayを開く
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=net.dalberen.note_01.note_01");
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        // startActivity throws ActivityNotFoundException if no installed app can handle the view
        // intent for this URI.
        startActivity(i);
    }

    /**
     * Attaches set_menu_review_02 to the given text view.
     */
    public void set_menu_review_img_msg_02_ClickListener(TextView tv1) {

        tv1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                set_menu_review_02();
            }
        });

    }

    /**
     * Attaches set_menu_review_02 to the given image button.
     */
    public void set_menu_review_img_02_ClickListener(ImageButton ib1) {

        ib1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                set_menu_review_02();
            }
        });

    }

    /**
     * Stores "-1" in option 27, saves the options, shows the same message as set_menu_review, then
     * closes the dialog without opening anything.
     */
    public void set_menu_review_02(){

        //----------------------
        //レビュー状態を保存
        //----------------------
        //setOption設定
        String[] option_data = set_option.get_option(getContext());

        option_data[27] = "-1";
        set_option.set_option(getContext(), option_data, 0);

        Toast.makeText(getContext(), //context
                getString(R.string.menu_review_msg_2),  //メッセージ
                Toast.LENGTH_LONG //表示時間
        ).show(); //これを呼ぶのを忘れずに

        dismiss();
    }

}
