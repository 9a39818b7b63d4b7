/*
 * Binds file_ListItem rows of a ListView, reusing recycled row views. The constructor stores the
 * row layout, the three display flags and the theme's selection colours. getView then fills the
 * title, date, text and info icon for the row at a position and, in single-choice mode, gives the
 * row a state-based background. Clicking the info icon hands the item's note id and title to
 * MainActivity.call_file_info.
 */
package net.dalberen.note_01.note_01;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of a note list (row layout fragment_note_file_list_item_01): the file name, its date and the
 * start of its text. info_icon_flg 1 shows the row's info icon, which opens the note's
 * details; text_disp_flg 1 shows the text line. In single-choice mode the checked row is
 * highlighted with the theme's list_sel_on colour.
 */
public class file_ListAdapter extends ArrayAdapter<file_ListItem> {

    //リスト選択モード (ListView.CHOICE_MODE_*)
    int choice_mode_flg = ListView.CHOICE_MODE_NONE;

    //ファイル情報アイコン表示 (0:非表示 1:表示)
    int info_icon_flg = 0;

    //内容表示 (0:非表示 1:表示)
    int text_disp_flg = 1;

    /**
     * Row layout id, passed to super and reused by getView for inflating.
     */
    int resource = 0;
    /**
     * Resolved once in the constructor from the theme attributes list_sel_on and list_sel_off, not
     * per row.
     */
    int color_sel_on = 0;
    int color_sel_off = 0;

    LayoutInflater inflater;
    common common = new common();

    public file_ListAdapter(Context context, int resource, int choice_mode_flg, int info_icon_flg,
                            int text_disp_flg, List<file_ListItem> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.choice_mode_flg = choice_mode_flg;
        this.info_icon_flg = info_icon_flg;
        this.text_disp_flg = text_disp_flg;
        this.inflater = LayoutInflater.from(context);

        //----------------------------------
        //選択時の色を取得
        //----------------------------------
        color_sel_on = common.get_color(context, R.attr.list_sel_on);
        color_sel_off = common.get_color(context, R.attr.list_sel_off);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // Recycled views are reused as they are, so every branch below sets both the visible and
        // the gone state. Otherwise a row could keep the date, text or icon of an earlier item.
        if (view == null) {
            view = inflater.inflate(resource, parent, false);
        }

        final file_ListItem item = getItem(position);

        TextView list_title = (TextView) view.findViewById(R.id.file_list_title);
        TextView list_date = (TextView) view.findViewById(R.id.file_list_date);
        TextView list_text = (TextView) view.findViewById(R.id.file_list_text);
        ImageView file_info_icon = (ImageView) view.findViewById(R.id.file_list_info_icon);

        //ファイル名
        list_title.setText(item.getTitle());

        //日付
        String file_date = item.get_file_date();
        if (file_date != null && !file_date.equals("")) {
            list_date.setText(file_date);
            list_date.setVisibility(View.VISIBLE);
        } else {
            list_date.setVisibility(View.GONE);
        }

        //内容の先頭
        String text = item.get_file_data();
        // Text is shown only when text_disp_flg is exactly 1; any other value hides it, the same
        // as 0.
        if (text_disp_flg == 1 && text != null && !text.equals("")) {
            list_text.setText(text);
            list_text.setVisibility(View.VISIBLE);
        } else {
            list_text.setVisibility(View.GONE);
        }

        //ファイル情報アイコン
        if (info_icon_flg == 1) {
            file_info_icon.setVisibility(View.VISIBLE);
            // A new listener is set on each bind so that a recycled icon opens the item now shown,
            // not the item it was first bound to.
            file_info_icon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only a MainActivity host can open the details; with any other context the
                    // click does nothing.
                    if (getContext() instanceof MainActivity) {
                        ((MainActivity) getContext()).call_file_info(item.get_niid(), item.getTitle());
                    }
                }
            });
        } else {
            file_info_icon.setVisibility(View.GONE);
        }

        //選択行の色 (選択されると activated になる)
        if (choice_mode_flg == ListView.CHOICE_MODE_SINGLE) {
            // The activated entry must be added before the empty state set. The drawable uses the
            // first matching entry, and an empty set matches every state.
            StateListDrawable sel_bg = new StateListDrawable();
            sel_bg.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(color_sel_on));
            sel_bg.addState(new int[]{}, new ColorDrawable(color_sel_off));
            // In other choice modes the layout's own background is left in place.
            view.setBackground(sel_bg);
        }

        return view;
    }
}
