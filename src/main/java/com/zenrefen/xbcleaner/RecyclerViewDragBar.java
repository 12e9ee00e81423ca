/*
 * Overlays a draggable thumb that follows a RecyclerView's scroll position. attachTo must be
 * called with the list, its LinearLayoutManager and its adapter before the bar reacts to
 * scrolling. For lists of more than 180 items, a scroll step larger than 50 dp fades the bar in
 * and turns off the list's own scrollbar. Once scrolling goes idle, hideBarTask fades the bar out
 * 2 seconds later. isDragging is read by the hide task and by setBarPosition, so while it is true
 * the bar neither hides nor follows the list.
 */
package com.zenrefen.xbcleaner;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.filebrowser.DragTouchListener;
import app.filebrowser.FadeListener;
import app.filebrowser.FadeOutListener;
import app.util.AppUtils;

public class RecyclerViewDragBar extends FrameLayout {
    public ImageView dragImageView;
    public OnPercentLocationListener percentLocationListener;
    public boolean isDragging;

    public RecyclerView recyclerView;
    public LinearLayoutManager linearLayoutManager;
    public RecyclerView.Adapter adapter;

    /**
     * If a drag is in progress, the task reschedules itself 2 seconds later instead of hiding.
     * Otherwise it animates from 255 to 0 over 160 ms and gives the list its native scrollbar
     * back.
     */
    public Runnable hideBarTask=new Runnable() {
        @Override
        public void run() {
            if(!RecyclerViewDragBar.this.isDragging) {
                if (RecyclerViewDragBar.this.getVisibility() != GONE) {
                    ValueAnimator valueAnimator=  ValueAnimator.ofInt(255,0);
                    valueAnimator.addUpdateListener(new FadeOutListener(RecyclerViewDragBar.this));
                    valueAnimator.setInterpolator(new AccelerateInterpolator());
                    valueAnimator.setDuration(160);
                    valueAnimator.start();
                    if (recyclerView != null)
                        recyclerView.setVerticalScrollBarEnabled(true);
                }
            }else{
                // Removing first keeps at most one pending hide queued.
                RecyclerViewDragBar.this.removeCallbacks(hideBarTask);
                RecyclerViewDragBar.this.postDelayed(hideBarTask,2000);
            }
        }
    };

    public RecyclerViewDragBar(Context context, AttributeSet attrs) {
        super(context,attrs);
        // Inflated straight into this FrameLayout (attachToRoot true), so drag_bar's views become
        // its children.
        LayoutInflater.from(getContext()).inflate(R.layout.drag_bar,this,true);
        dragImageView=findViewById(R.id.drag_bar);
        dragImageView.setOnTouchListener(new DragTouchListener(this));
    }

    public void attachTo(RecyclerView recyclerView, LinearLayoutManager linearLayoutManager, final RecyclerView.Adapter adapter){
        this.recyclerView=recyclerView;
        this.linearLayoutManager=linearLayoutManager;
        this.adapter=adapter;
        // The native scrollbar starts off; the onScrolled branch turns it back on for short lists.
        recyclerView.setVerticalScrollBarEnabled(false);
        // 50 dp converted to pixels once, so that per-event scroll deltas can be compared in
        // pixels.
        final int threshold = AppUtils.dp2px(recyclerView.getContext(),50);
        // setOnScrollListener keeps a single listener, replacing any listener set earlier through
        // this same method.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Log.e("TAG","onScrollStateChanged");
                // Only an idle list schedules the hide. Any other state cancels a pending hide, so
                // the bar stays visible while the list moves.
                if(newState==RecyclerView.SCROLL_STATE_IDLE){
                    Log.e("TAG","拖动停止");
                    RecyclerViewDragBar.this.postDelayed(hideBarTask,2000);
                }else{
                    RecyclerViewDragBar.this.removeCallbacks(hideBarTask);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Lists of 180 items or fewer never show the bar and keep the native scrollbar,
                // which is re-enabled on every scroll event.
                if(adapter.getItemCount()>180) {
                    if (Math.abs(dy) > threshold) {
                        // The fade-in starts only from a hidden state, so repeated fast steps do
                        // not restart the animation.
                        if(RecyclerViewDragBar.this.getVisibility()!=VISIBLE){
                            RecyclerViewDragBar.this.setVisibility(VISIBLE);
                            ValueAnimator valueAnimator=  ValueAnimator.ofInt(0,255);
                            valueAnimator.addUpdateListener(new FadeListener(RecyclerViewDragBar.this));
                            valueAnimator.setInterpolator(new AccelerateInterpolator());
                            valueAnimator.setDuration(160);
                            valueAnimator.start();
                            if(RecyclerViewDragBar.this.recyclerView!=null)
                                RecyclerViewDragBar.this.recyclerView.setVerticalScrollBarEnabled(false);
                        }
                    }
                }else{
                    recyclerView.setVerticalScrollBarEnabled(true);
                }

                // The thumb fraction is the first visible position divided by the positions it can
                // take. Example: with 200 items and positions 50 to 59 visible, visibleItem is 9
                // and total is 200-1-9=190, giving 50/190≈0.26. When the last item is visible at
                // position 190, the fraction is 1.0.
                int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
                int visibleItem = linearLayoutManager.findLastVisibleItemPosition() - linearLayoutManager.findFirstVisibleItemPosition();
                float total = adapter.getItemCount() - 1 - visibleItem;
                RecyclerViewDragBar.this.setBarPosition(firstVisibleItem*1.0f/total);
                Log.e("TAG","dx:"+dx+",dy:"+dy);
            }
        });
    }

    public void setBarPosition(float y){
        // During a drag the touch controls the thumb, so list-driven moves are ignored.
        if(isDragging) return;
        // Maps the fraction onto the track length left after the thumb's own height. For example,
        // a 1000 px bar with a 100 px thumb at 0.26 gives barY 234. The thumb is then placed
        // directly with layout(), without changing its layout params.
        int barY = (int)((getHeight()-dragImageView.getHeight())*y);
        dragImageView.layout(dragImageView.getLeft(),barY,dragImageView.getRight(),dragImageView.getHeight()+barY);
    }

    public void setOnPercentLocationListener(OnPercentLocationListener percentLocationListener) {
        this.percentLocationListener = percentLocationListener;
    }
    public interface OnPercentLocationListener{
        void onPercentChanged(float y);
    }
}
