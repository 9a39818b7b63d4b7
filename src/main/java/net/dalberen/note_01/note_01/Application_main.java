/*
 * Keeps two option arrays in memory on the Application object, so every part of the app that
 * reaches this Application shares them for the life of the process. The lifecycle overrides only
 * log. Each array is null until its setter runs and goes back to null after its clear method.
 */
package net.dalberen.note_01.note_01;

import android.app.Application;
import android.util.Log;

//======================================================================================
//　Applicationを継承し各種設定値を保持させてます
//======================================================================================

public class Application_main extends Application {

    //ログタグ
    private final String TAG = "APPLICATION";

    //各種設定値
    private String[] option_ary = null;
    private String[] paid_option_ary = null;

    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //　onCreate()
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    @Override
    public void onCreate() {
        //　親クラスのonCreateを先に実行させる
        super.onCreate();
        Log.v(TAG, "--- onCreate() in ---");

    }

    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    //　onTerminate()
    //＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
    @Override
    public void onTerminate() {
        //　親クラスのonTerminateを先に実行させる
        super.onTerminate();
        Log.v(TAG, "--- onTerminate() in ---");

    }

    public void set_option_ary(String[] ary) {
        // Stores the caller's array reference itself, so later changes the caller makes to that
        // array are seen through get_option_ary.
        this.option_ary = ary;
    }

    public String[] get_option_ary() {
        return option_ary;
    }

    public void clear_option_ary() {
        this.option_ary = null;
    }

    public void set_paid_option_ary(String[] ary) {
        this.paid_option_ary = ary;
    }

    public String[] get_paid_option_ary() {
        return paid_option_ary;
    }

    public void clear_paid_option_ary() {
        this.paid_option_ary = null;
    }


}
