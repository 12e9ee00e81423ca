/*
 * Applies each animated value as the image alpha of the bar's drag handle, so an int ValueAnimator
 * fades the handle.
 */
package app.filebrowser;

import android.animation.ValueAnimator;

import com.zenrefen.xbcleaner.RecyclerViewDragBar;

public class FadeListener implements ValueAnimator.AnimatorUpdateListener {
    public final RecyclerViewDragBar bar;

    public FadeListener(RecyclerViewDragBar bar) {
        this.bar = bar;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast requires the animator to produce Integer values.
        int alpha = (int) animation.getAnimatedValue(); // 获取透明度值
        bar.dragImageView.setImageAlpha(alpha); // 设置滚动条的透明度
    }
}
