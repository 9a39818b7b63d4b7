package net.dalberen.note_01.note_01;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * The "open tab" screen that MainActivity.tab_open() puts in R.id.realtabcontent. Nothing calls
 * tab_open(), so it only shows its empty layout.
 */
public class Fragment_tab_open extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_open, container, false);
    }
}
