/*
 * A LinearLayout that judges whether the soft keyboard is shown: onMeasure works out how much
 * shorter the proposed height is than the screen below the status bar, and onLayout then reports
 * shown or hidden to the listener after each layout pass.
 */
package net.dalberen.note_01.note_01;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class DetectableSoftKeyLayout extends LinearLayout {

    //ソフトキーボードの大きさを取得してリストナーイベントを発生させるためのViewクラス
    int diff = 0;

    public interface OnSoftKeyShownListener {
        void onSoftKeyShown(boolean shown);
    }

    private OnSoftKeyShownListener listener;

    public void setListener(OnSoftKeyShownListener listener) {
        this.listener = listener;
    }

    public DetectableSoftKeyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int proposedheight = View.MeasureSpec.getSize(heightMeasureSpec);
        // The context is cast to Activity, so this layout must be inflated with an Activity
        // context or measuring throws ClassCastException.
        final Activity activity = (Activity) getContext();
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        diff = (screenHeight - statusBarHeight) - proposedheight;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (null != listener) {

            //リスナーイベントを発動、ソフトキーボードの有無を判定
            if(diff > 100){
                listener.onSoftKeyShown(true);
            }else{
                listener.onSoftKeyShown(false);
            }
        }
    }
}
