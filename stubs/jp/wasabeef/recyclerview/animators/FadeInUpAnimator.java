// Stand-in for the recyclerview-animators library (jp.wasabeef.recyclerview.animators): an item
// animator for the support RecyclerView whose added items fade in while rising into place.
package jp.wasabeef.recyclerview.animators;

import android.animation.ValueAnimator;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * DefaultItemAnimator whose add animation also moves the item up from a quarter of its height
 * below its place. DefaultItemAnimator runs the fade; the rise follows the fade's progress.
 */
public class FadeInUpAnimator extends DefaultItemAnimator {

    public FadeInUpAnimator() {
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        boolean result = super.animateAdd(holder);
        final View view = holder.itemView;
        final float startY = view.getHeight() * .25f;
        view.setTranslationY(startY);
        view.animate().setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setTranslationY(startY * (1f - animation.getAnimatedFraction()));
            }
        });
        return result;
    }

    @Override
    public void onAddFinished(RecyclerView.ViewHolder item) {
        item.itemView.animate().setUpdateListener(null);
        item.itemView.setTranslationY(0);
    }
}
