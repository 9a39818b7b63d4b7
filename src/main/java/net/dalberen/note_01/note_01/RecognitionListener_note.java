package net.dalberen.note_01.note_01;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

/**
 * Voice input for the editor. Each recognised phrase is inserted at the editor's cursor; while
 * voice mode stays on, listening starts again for the next phrase. An error ends voice mode.
 */
public class RecognitionListener_note implements RecognitionListener {

    //文字の入力モード (MainActivity.call_rec_intent の set_text_mode)
    int mode_flg = 0;

    MainActivity MainActivity;

    public RecognitionListener_note(MainActivity mainActivity) {
        this.MainActivity = mainActivity;
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    //認識エラー：音声認識を終了
    @Override
    public void onError(int error) {
        MainActivity.set_rec_close();
    }

    //認識結果：エディタのカーソル位置に文字列挿入
    @Override
    public void onResults(Bundle results) {
        ArrayList<String> rec_list = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (rec_list != null && rec_list.size() > 0) {
            if (MainActivity.fragment_note != null) {
                MainActivity.fragment_note.set_rec_chr(rec_list.get(0));
            }
        }

        //音声認識モード中は続けて待受け
        if (MainActivity.rec_mode_flg == 1) {
            MainActivity.call_rec_intent(mode_flg);
        }
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
