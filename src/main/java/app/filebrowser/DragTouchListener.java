/*
 * Moves the drag handle of a RecyclerViewDragBar with the finger and scrolls the bar's list to the
 * matching position. Each move event shifts the handle by the event's y offset and clamps it
 * inside the bar. It then turns the handle's top into a 0 to 1 fraction, reports that fraction to
 * the bar's listener and scrolls the layout manager to that fraction of the items. Up and cancel
 * clear the isDragging flag that a move sets.
 */
package app.filebrowser;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zenrefen.xbcleaner.RecyclerViewDragBar;

public class DragTouchListener implements View.OnTouchListener {
    public final RecyclerViewDragBar bar;

    public DragTouchListener(RecyclerViewDragBar bar) {
        this.bar = bar;
    }

    public boolean onTouch(final View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // 修改为正在拖动状态
                bar.isDragging = true;
                Log.e("TAG", "ACTION_MOVE");
                // maxTop is the lowest position the handle's top may take and still fit inside the
                // bar; a bar of 500 and a handle of 50 give 450.
                int maxTop = bar.getHeight() - bar.dragImageView.getHeight();
                int moveY = (int) event.getY();
                int top = bar.dragImageView.getTop()+moveY;
                int bottom = bar.dragImageView.getBottom()+moveY;

                // 限制上下边界
                top = Math.max(top, 0); // 不能超出上边界
                bottom = Math.max(bottom, bar.dragImageView.getHeight()); // 不能小于滑块高度

                // Clamp top to maxTop and bottom to the bar height so the handle never passes the
                // bottom edge.
                top = top>=maxTop ? maxTop : top;
                bottom = bottom>=bar.getHeight() ? bar.getHeight():bottom;

                bar.dragImageView.layout(bar.dragImageView.getLeft(), top, bar.dragImageView.getRight(), bottom);
                // Reads back the laid-out top; with top 225 and the range of 450 above, percent is
                // 0.5.
                float percent = bar.dragImageView.getTop()*1f/(bar.getHeight()-bar.dragImageView.getHeight());
                if (bar.percentLocationListener!=null){
                    bar.percentLocationListener.onPercentChanged(percent);
                }

                if (bar.linearLayoutManager!=null){
                    // The target index is (count - 1) * percent, truncated: 101 items at 0.5 give
                    // item 50, and percent 1 reaches the last item.
                    bar.linearLayoutManager.scrollToPosition((int) ((bar.adapter.getItemCount()-1)*percent));
                }

                Log.e("TAG","位置："+percent*100);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // 修改为不是拖动状态
                bar.isDragging = false;
                break;
            default:
                break;
        }
        // Returning true consumes every event, including the down event, so later move and up
        // events keep arriving here.
        return true;
    }
}
