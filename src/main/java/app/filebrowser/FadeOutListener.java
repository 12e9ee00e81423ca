/*
 * Fades the bar's drag handle with each animated alpha and hides the whole bar once the value
 * reaches 0, so the fade ends with the bar out of layout.
 */
package app.filebrowser;

import android.animation.ValueAnimator;
import android.view.View;

import com.zenrefen.xbcleaner.RecyclerViewDragBar;

public class FadeOutListener implements ValueAnimator.AnimatorUpdateListener {
    public final RecyclerViewDragBar bar;

    public FadeOutListener(RecyclerViewDragBar bar) {
        this.bar = bar;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int alpha = (int) animation.getAnimatedValue(); // 获取透明度值
        bar.dragImageView.setImageAlpha(alpha); // 设置滚动条的透明度
        // Only an exact 0 hides the bar; an animation stopped earlier leaves it visible.
        if (alpha == 0) {
            bar.setVisibility(View.GONE); // 设置滚动条为隐藏
        }
    }
}
