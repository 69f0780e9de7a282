package net.ralranor.bobtime.search;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Interpolator;

/**
 * The ingredient result grid's item animator: the default add, remove, move and change animations,
 * run with the given interpolator.
 */
public class IngredientSelectAnimator extends DefaultItemAnimator {

    private final Interpolator mInterpolator;

    public IngredientSelectAnimator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    // Each animateX below lets DefaultItemAnimator prepare the row (which resets the view's
    // animator to the default interpolator) and then sets ours; the animation starts later, in
    // runPendingAnimations, with whatever interpolator the view's animator holds.

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        boolean result = super.animateAdd(holder);
        holder.itemView.animate().setInterpolator(mInterpolator);
        return result;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        boolean result = super.animateRemove(holder);
        holder.itemView.animate().setInterpolator(mInterpolator);
        return result;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        boolean result = super.animateMove(holder, fromX, fromY, toX, toY);
        holder.itemView.animate().setInterpolator(mInterpolator);
        return result;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromX, int fromY, int toX, int toY) {
        boolean result = super.animateChange(oldHolder, newHolder, fromX, fromY, toX, toY);
        oldHolder.itemView.animate().setInterpolator(mInterpolator);
        if (newHolder != null) {
            newHolder.itemView.animate().setInterpolator(mInterpolator);
        }
        return result;
    }
}
