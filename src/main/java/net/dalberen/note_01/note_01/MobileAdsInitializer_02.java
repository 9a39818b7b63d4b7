package net.dalberen.note_01.note_01;

/**
 * Ad SDK initialisation for MainActivity: its Listener is told the result when initialisation ends
 * (MainActivity.createListener sets ad_initialize_flg). The ad service is not part of this build.
 */
public class MobileAdsInitializer_02 {

    //初期化完了の通知
    public interface Listener {
        void onSuccess(int terminationsCode);
    }
}
