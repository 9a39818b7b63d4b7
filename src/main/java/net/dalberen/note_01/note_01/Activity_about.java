/*
 * Shows the app's about page in a WebView. It applies the colour theme from the stored option
 * settings, titles the header bar and picks a Japanese or English HTML page from the app's assets
 * by the stored language. Any link the page follows is handed to another app, and the close button
 * ends the screen.
 */
package net.dalberen.note_01.note_01;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

//======================================================================================
//　Controller
//======================================================================================

public class Activity_about extends FragmentActivity {

    //メニューバー
    TextView menu_help;

    //各画面ロード
    WebView webView;

    //構成値格納変数
    int color_flg = 0;

    //共通関数インスタンス化
    common common = new common();

    //オプション設定　テーブルの格納変数
    String[] option_ary = null;

    //オプション設定関数　テーブルアクセス用
    set_option set_option_2 = new set_option();

    //閉じるボタン
    ImageButton list_close_btn;

    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //　onCreate()
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // UIテーマの変更(UIテーマの「カラー」カスタマイズ版)
        //オプション設定テーブルから値を取得
        option_ary = set_option_2.get_option(getApplicationContext());
        // Index 3 of the option array holds the colour setting; null or empty falls back to 0 so
        // parseInt never sees an empty string.
        if (option_ary[3] == null || option_ary[3].equals("")) {
            color_flg = 0;
        } else {
            color_flg = Integer.parseInt(option_ary[3]);
        }
        // The theme is set before setContentView so the layout inflated next is built with it.
        setTheme(common.get_theme_id(color_flg));

        setContentView(R.layout.activity_about);

        //アクションバーの設定
        menu_help = findViewById(R.id.menu_help);
        String title = getString(R.string.app_title) + " - " + getString(R.string.menu_help);
        menu_help.setText(title);

        //言語設定情報の取得。現状は日本語か英語の二択
        String[][] lang_ary = common.get_lang_ary();
        String lang = "";
        String url = "";

        //オプション設定から言語を取得
        set_option_2.get_option(Activity_about.this);
        // set_option.lang is parsed as a row index into lang_ary, and column 1 of that row is
        // taken as the language code.
        lang = lang_ary[Integer.parseInt(set_option.lang)][1];

        //言語が取得できない場合はアセットのルート
        if (lang != null && !lang.equals("")) {
            // Only the code "ja" selects about_jp.html; every other non-empty code gets
            // about_eng.html.
            if (lang.equals("ja")) {
                url = "file:///android_asset/" + "about_jp.html";
            } else {
                url = "file:///android_asset/" + "about_eng.html";
            }
        } else {
            url = "file:///android_asset/";
        }

        webView = findViewById(R.id.webView_abount);
        webView.loadUrl(url);

        //リンクは外部アプリで開く
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // Returning true stops the WebView from loading the link itself, so the about page
                // stays on screen; if no app can open the link the exception is printed and
                // nothing else happens.
                return true;
            }
        });

        //閉じるボタン
        list_close_btn = findViewById(R.id.list_close_btn);
        list_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                (Activity_about.this).finish();

            }
        });

    }
}
