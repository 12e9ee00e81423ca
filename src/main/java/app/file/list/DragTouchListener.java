/*
 * Turns a vertical finger move on a list row into a drag-and-drop. Every event is first fed to the
 * shared GestureDetector, so taps and long presses are still recognised. The down Y is then
 * remembered, and a later move beyond the system touch slop starts a drag carrying an empty Intent
 * under the given label.
 */
package app.file.list;

import android.content.ClipData;
import android.content.Intent;
import android.util.Log;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 拖拽触摸监听器。
 */
public class DragTouchListener implements View.OnTouchListener {

    public final FileSortAdapter adapter;
    public final GestureDetector detector;
    public final String label;
    public int touchSlop;

    public DragTouchListener(FileSortAdapter adapter, GestureDetector detector, String label) {
        this.adapter = adapter;
        this.detector = detector;
        this.label = label;
        // The scaled touch slop is how far, in pixels for this display, a finger may travel before
        // the move counts as a drag.
        this.touchSlop = ViewConfiguration.get(adapter.fragment.getContext()).getScaledTouchSlop();
    }

    public float downY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                Log.e("TAG", "ACTION_DOWN");
                break;
            case MotionEvent.ACTION_UP:
                Log.e("TAG", "ACTION_UP");
                break;
            case MotionEvent.ACTION_MOVE:
                Log.e("TAG", "ACTION_MOVE");
                // Only vertical travel counts. With a slop of 16 px, a move from y=100 to y=117
                // starts the drag, but a move to y=116 does not.
                if (Math.abs(event.getY() - downY) > touchSlop) {
                    Log.e("TAG", "RETURN FALSE");
                    // 构造剪贴板数据
                    Intent intent = new Intent();
                    ClipData clipData = ClipData.newIntent(label, intent);
                    // 创建拖拽阴影
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
                    // 开始拖拽
                    v.startDrag(clipData, shadowBuilder, v, 0);
                    // 触发震动
                    v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);

                    // Once the drag has begun this returns false, reporting the move as not
                    // consumed; every other event returns true.
                    return false;
                }
                break;
        }
        return true;
    }
}
