/*
 * Places a small pointer icon above a horizontal recipe list so that it lines up with the center
 * of a chosen item. A caller first hands over the RecyclerView via addRecyclerRecipeListInCart,
 * then calls setRecipePointer with the item's view and adapter position. If the item pokes past
 * the list's start or end padding, the list is scrolled to that position and the pointer is placed
 * at a computed edge offset. clearRecipePointer hides the pointer without moving it.
 */
package net.ralranor.bobtime.shopping;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.ralranor.bobtime.util.MyUtil;

public class ShoppingRecipePointerContainer extends RelativeLayout {

    private Context mContext;
    private RecyclerView mRecyclerRecipeListInCart;
    private ShoppingResource mResource;
    private ImageView mImageRecipePointer;

    public ShoppingRecipePointerContainer(Context context) {
        super(context);
        mContext = context;
        mResource = ShoppingResource.getInstance(mContext);
        initView();
    }

    public ShoppingRecipePointerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mResource = ShoppingResource.getInstance(mContext);
        initView();
    }

    public ShoppingRecipePointerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mResource = ShoppingResource.getInstance(mContext);
        initView();
    }

    private void initView() {

        // The pointer is a fixed 14dp by 10dp image, kept invisible until an item is first
        // selected.
        LayoutParams iconPointerParams = new LayoutParams(mResource.mDP_14, mResource.mDP_10);
        mImageRecipePointer = new ImageView(mContext);
        mImageRecipePointer.setImageDrawable(mResource.mDrawableRecipePointer);
        mImageRecipePointer.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mImageRecipePointer.setLayoutParams(iconPointerParams);
        mImageRecipePointer.setVisibility(View.INVISIBLE);

        this.addView(mImageRecipePointer);
    }

    public void addRecyclerRecipeListInCart(RecyclerView recyclerRecipeListInCart) {
        mRecyclerRecipeListInCart = recyclerRecipeListInCart;
    }

    /**
     * With a 16px start padding, an item at x = 10 gives 10 - 16 = -6, which is below 0, so the
     * list scrolls and x becomes 16. The RecyclerView must already be set whenever an item crosses
     * either edge, since only those branches use it.
     */
    public void setRecipePointer(View itemView, int position) {

        float itemViewX = itemView.getX();
        float itemViewWidth = itemView.getWidth();

        if (isStartOverRecipeList(itemViewX)) {
            mRecyclerRecipeListInCart.scrollToPosition(position);
            itemViewX = getOffsetRecipePointer(false, itemViewWidth);
        } else if (isEndOverRecipeList(itemViewX, itemViewWidth)) {
            mRecyclerRecipeListInCart.scrollToPosition(position);
            itemViewX = getOffsetRecipePointer(true, itemViewWidth);
        }

        setRecipePointerX(itemViewX);
    }

    public void clearRecipePointer() {
        mImageRecipePointer.setVisibility(View.INVISIBLE);
    }

    private boolean isStartOverRecipeList(float itemViewX) {
        return itemViewX - mResource.RECIPE_LIST_PADDING_START < 0;
    }

    /**
     * The check measures against the screen width minus the end padding, not the RecyclerView's
     * width. With a 1080px screen and 16px padding, an item at x = 1000 that is 120px wide ends at
     * 1120 > 1064, so it counts as overflowing.
     */
    private boolean isEndOverRecipeList(float itemViewX, float itemViewWidth) {
        float sumX = itemViewX + itemViewWidth;
        float endX = MyUtil.getScreenWidth(mContext) - mResource.RECIPE_LIST_PADDING_END;
        return sumX > endX;

    }

    private void setRecipePointerX(float itemViewX) {
        // Centers the pointer over the item image. For example, x = 100, an image half-width of 40
        // and a pointer half-width of 7 give 100 + 40 - 7 = 133.
        float pointerX = itemViewX + mResource.RECIPE_LIST_IMAGE_HALF_WIDTH - mResource.POINTER_HALF_WIDTH;
        mImageRecipePointer.setX(pointerX);
        mImageRecipePointer.setVisibility(VISIBLE);

    }

    private float getOffsetRecipePointer(boolean isEndOver, float itemWidth) {
        float posX;

            // 진행중인 아이템뷰가 리사이클러뷰 끝부분에 걸쳐있을 때
        if (isEndOver) {
            // Puts the item's left edge one item width before the RecyclerView's end padding.
            posX = (mRecyclerRecipeListInCart.getWidth() - mResource.RECIPE_LIST_PADDING_END) - itemWidth;
        } else {
            posX = mResource.RECIPE_LIST_PADDING_START;
        }
        return posX;

    }

}
