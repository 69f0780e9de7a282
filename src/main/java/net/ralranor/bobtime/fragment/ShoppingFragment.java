/*
 * Shows the user's shopping list as one RecyclerView in which all ingredient rows come first,
 * grouped and sorted by category, followed by the other items, under a header that counts
 * unchecked rows and animates a bar split between unchecked and checked. Manager calls return
 * nothing here; their results arrive as EventBus events handled by the onEvent methods, where a
 * status of 0 is treated as success. The fragment and its adapter hold the same two list objects,
 * and the adapter keeps two more structures in step with them: one Boolean per row for category
 * headers, and the rows confirmed as checked. Deletes trim these lists at once and then refresh
 * the header on the server's reply, ticking a row restyles it first and updates the checked lists
 * only when the reply succeeds, and moving checked rows to the refrigerator takes two server calls
 * in a row before the rows are removed.
 */
package net.ralranor.bobtime.fragment;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.wasabeef.recyclerview.animators.FadeInUpAnimator;

import net.ralranor.bobtime.AddIngredientActivity;
import net.ralranor.bobtime.MyApplication;
import net.ralranor.bobtime.R;
import net.ralranor.bobtime.shopping.ShoppingCheckBox;
import net.ralranor.bobtime.shopping.ShoppingResource;
import net.ralranor.bobtime.shopping.StrikeTextView;
import net.ralranor.bobtime.util.MyUtil;
import net.ralranor.bobtime.util.manager.RefrigeratorManager;
import net.ralranor.bobtime.util.manager.ShoppingManager;

import org.apache.commons.lang3.StringUtils;

public class ShoppingFragment extends Fragment {
    /**
     * Passed to both managers through setFrom so their requests are tagged with this fragment.
     */
    private static final String FROM = "ShoppingFragment | ";

    private Tracker mTracker;
    private MyApplication mApp;

    private Context mContext;
    private Activity mActivity;
    private ShoppingResource mResource;
    private RefrigeratorManager mRefrigeratorManager;
    private ShoppingManager mShoppingManager;

    // Views
    private RelativeLayout mLayoutHeader;
    private RelativeLayout mLayoutGuide;
    /**
     * Shows how many rows are not yet confirmed as checked.
     */
    private TextView mTextHeaderCount;
    private RelativeLayout mLayoutRightHeader;
    private RelativeLayout mLayoutAddRefriButton;
    private RelativeLayout mLayoutSendButton; // 보내기 버튼
    /**
     * Small send button shown beside the add-to-refrigerator button while at least one row is
     * checked; the full-size send button is shown otherwise.
     */
    private RelativeLayout mLayoutSendButtonMini;
    /**
     * Its left and right padding slide its content sideways to show the unchecked share of the
     * list.
     */
    private RelativeLayout mLayoutProgressBarContainer;
    /**
     * Its left padding grows with the checked share of the list.
     */
    private RelativeLayout mLayoutCartContainer;
    private RecyclerView mRecyclerShoppingList;
    private ShoppingListAdapter mAdapterShoppingList;
    /**
     * Belongs to the host activity's layout, not to this fragment's view.
     */
    private FloatingActionButton mFabAddItem;

    // data
    private List<ShoppingManager.Ingredient> mIngredientShoppingList;
    /**
     * After loadList these are the very objects the adapter holds, so removing an element here
     * also removes it from what the adapter draws; both stay null until the first successful
     * LoadAllItemEvent.
     */
    private List<ShoppingManager.EtcItem> mEtcShoppingList;

    /**
     * Raised while requestDelShoppingListElement runs; a second delete or a marking tap returns
     * early while it is set.
     */
    private boolean mIsDoingDelete = false;

    /**
     * Registers for events before any request is made, so the reply to the load started in
     * onCreateView is received; the isRegistered guard keeps the same instance from being
     * registered twice. The managers created here are reused for every request this fragment
     * makes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }

        mContext = getContext();
        mActivity = getActivity();
        mApp = (MyApplication) getActivity().getApplication();
        // Google Analytics tracker from the application object; a screen view for this fragment is
        // sent each time onCreate runs.
        mTracker = mApp.getDefaultTracker();
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("ShoppingFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Holds shared drawables for the rows; ViewHolder reads mDrawableDeleteContent from it.
        mResource = ShoppingResource.getInstance(mContext);
        mShoppingManager = new ShoppingManager(mContext).setFrom(FROM);
        mRefrigeratorManager = new RefrigeratorManager(mContext).setFrom(FROM);
    }

    /**
     * Binds the header views, wires the buttons, sets up the list and the FAB, and then asks the
     * server for the list; the header starts hidden through initHeader and is shown only by
     * changeDisplay once there are rows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_shopping, container, false);
        mLayoutHeader = (RelativeLayout) view.findViewById(R.id.layout_shopping_header);
        mLayoutGuide = (RelativeLayout) view.findViewById(R.id.layout_shopping_guide);
        mTextHeaderCount = (TextView) view.findViewById(R.id.text_shopping_header_count);
        mLayoutRightHeader = (RelativeLayout) view.findViewById(R.id.layout_shopping_header_right);
        mLayoutAddRefriButton = (RelativeLayout) view.findViewById(R.id.layout_shopping_header_add_button);
        mLayoutSendButton = (RelativeLayout) view.findViewById(R.id.layout_shopping_header_send_button);
        mLayoutSendButtonMini = (RelativeLayout) view.findViewById(R.id.layout_shopping_header_send_button_mini);
        mLayoutProgressBarContainer = (RelativeLayout) view.findViewById(R.id.layout_shopping_header_progress_bar_container);
        mLayoutCartContainer = (RelativeLayout) view.findViewById(R.id.layout_shopping_header_cart_container);

        mLayoutAddRefriButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMoveToRefrigerator();
            }
        });

        mLayoutSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMemo();
            }
        });

        mLayoutSendButtonMini.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMemo();
            }
        });

        // Looked up through getActivity, so the activity's layout must already contain this FAB
        // when the fragment's view is created.
        mFabAddItem = (FloatingActionButton) getActivity().findViewById(R.id.fab_shopping_add_item);

        // init views for header
        initHeader();

        // init adapter of shopping list
        mAdapterShoppingList = new ShoppingListAdapter();
        mRecyclerShoppingList = (RecyclerView) view.findViewById(R.id.recycler_shopping_list);
        mRecyclerShoppingList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRecyclerShoppingList.setAdapter(mAdapterShoppingList);
        // Animates the notifyItemRemoved calls made by single deletes and by the move to the
        // refrigerator.
        mRecyclerShoppingList.setItemAnimator(new FadeInUpAnimator());
        mRecyclerShoppingList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A positive dy scrolls toward later rows and hides the FAB; scrolling back shows
                // it; a dy of 0 leaves it as it is.
                if (dy > 0) {
                    mFabAddItem.setVisibility(View.INVISIBLE);
                } else if (dy < 0) {
                    mFabAddItem.setVisibility(View.VISIBLE);
                }
            }
        });

        mFabAddItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is not changed here; the AddEvent, AddFromSearchEvent and AddFromRecipe
                // handlers below reload it when they report success.
                Intent intent = new Intent(mActivity, AddIngredientActivity.class);
                intent.putExtra("where", 1);
                startActivity(intent);
            }
        });

        // request list
        requestLoadAllItem();

        return view;
    }

    /**
     * Pairs with the registration made in onCreate.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    // 보내기 버튼 listener
    public void sendMemo() {
        // Builds the shared text from every title, ingredients first and then other items, each
        // preceded by a space, so checked rows are included and the body starts with a space:
        // titles A and B give " A B".
        String shareBody = "";
        for(ShoppingManager.Ingredient element : mIngredientShoppingList) {
            shareBody += (" " + element.ingredient_title);
        }
        for(ShoppingManager.EtcItem element : mEtcShoppingList) {
            shareBody += (" " + element.title);
        }
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "장보기 목록");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "보내기"));
    }

    // 헤더 초기 상태 설정
    public void initHeader() {
        // Both counts are fixed at zero, so the count text reads 0 and the bar is drawn in its
        // empty state; changeDisplay later animates from the paddings set here.
        int cntAll = 0;
        int cntInCart = 0;
        mLayoutHeader.setVisibility(View.GONE);
        int cntNotCart = cntAll - cntInCart;

        /* set height width of progress bar container */
        Point point = new Point(); // display 사이즈 구하기
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);
        int displayWidth = point.x;
        int sideWidth = MyUtil.dp2px(mContext,130);
        int sideMargin = MyUtil.dp2px(mContext,20);
        // With a 1080-pixel-wide display and dp2px giving 390 for 130 and 60 for 20, the bar is
        // 1080 - 780 - 120 = 180 pixels wide.
        int progressBarWidth = displayWidth - (sideWidth * 2) - (sideMargin * 2);

        int paddingBar = -1 * progressBarWidth;
        // A left padding of minus the width with an equal right padding shifts the content a full
        // bar width to the left, the same state changeDisplay reaches when no row is checked,
        // because its tarPadding then equals progressBarWidth.
        mLayoutProgressBarContainer.setPadding(paddingBar, 0, progressBarWidth, 0);

        // four direction sides of cart container padding set 0
        mLayoutCartContainer.setPadding(0, 0, 0, 0);

        // set count text of not in cart items
        mTextHeaderCount.setText(cntNotCart + "");

        // visibility Only "Send Button"
        mLayoutAddRefriButton.setVisibility(View.GONE);
        mLayoutSendButton.setVisibility(View.VISIBLE);
    }

    /**
     * Recomputes the header from the current lists and the adapter's checked lists, so those must
     * already be updated when it runs; it is called after a load, after successful delete and
     * marking replies, and after a move. With no rows it hides the header and shows the empty
     * guide image instead.
     */
    public void changeDisplay() {
        int cntAll = mIngredientShoppingList.size() + mEtcShoppingList.size();
        // Only rows confirmed by the server are counted here; a row toggled but not yet answered
        // is not in these lists.
        int cntInCart = mAdapterShoppingList.mMarkedIngredientShoppingList.size() + mAdapterShoppingList.mMarkedEtcShoppingList.size();

        if(cntAll > 0) {
            mLayoutHeader.setVisibility(View.VISIBLE);
            mLayoutGuide.setVisibility(View.GONE);

            // set count text of not in cart items
            int cntNotCart = cntAll - cntInCart;
            mTextHeaderCount.setText("" + cntNotCart);

            // set width of progress bar and cart container
            Point point = new Point(); // get display width
            getActivity().getWindowManager().getDefaultDisplay().getSize(point);
            int displayWidth = point.x;
            int sideWidth = MyUtil.dp2px(mContext,130);
            int sideMargin = MyUtil.dp2px(mContext,20);
            int progressBarWidth = displayWidth - sideWidth*2 - sideMargin*2;
            // The remaining right padding is the unchecked share of the bar: width 180 with 4 rows
            // and 1 checked gives 180 * 3 / 4 = 135. This branch needs cntAll > 0, so the division
            // never has a zero divisor.
            int tarPadding = progressBarWidth * (cntAll - cntInCart) / cntAll;
            // Each animation starts from the padding currently set, so successive calls continue
            // from the last drawn state rather than from zero.
            PropertyValuesHolder propertyBar = PropertyValuesHolder.ofInt("moveBar",
                    mLayoutProgressBarContainer.getPaddingRight(), tarPadding);

            int tarCartBarWidth = (displayWidth - sideWidth*2 - MyUtil.dp2px(mContext, 10) * 2);
            // The cart padding grows with the checked share: 180 * 1 / 4 = 45 in the same example.
            int jjimBarWidth = ( progressBarWidth * cntInCart / cntAll );
            PropertyValuesHolder propertyCart = PropertyValuesHolder.ofInt("moveCart",
                    mLayoutCartContainer.getPaddingLeft(), jjimBarWidth );
            final ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder( propertyBar, propertyCart);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int padding = (int) animation.getAnimatedValue("moveBar");
                    // A negative left padding with an equal right padding slides the content left
                    // by padding pixels without changing the container's width; at 0 the content
                    // sits unshifted.
                    mLayoutProgressBarContainer.setPadding(-1*padding, 0, padding, 0);
                    mLayoutProgressBarContainer.invalidate();

                    padding = (int) animation.getAnimatedValue("moveCart");
                    mLayoutCartContainer.setPadding(padding, 0, 0, 0);
                    mLayoutCartContainer.invalidate();
                }
            });
            animator.setDuration(500);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();

            // 선택 되었을 때
            if (cntInCart > 0) {
                // visibility Send & AddToRefrigerator button
                mLayoutAddRefriButton.setVisibility(View.VISIBLE);
                mLayoutSendButton.setVisibility(View.GONE);
                mLayoutSendButtonMini.setVisibility(View.VISIBLE);
            } else {
                // visibility Only "Send Button"
                mLayoutAddRefriButton.setVisibility(View.GONE);
                mLayoutSendButton.setVisibility(View.VISIBLE);
                mLayoutSendButtonMini.setVisibility(View.GONE);
            }
        } else {
            mLayoutHeader.setVisibility(View.GONE);
            mLayoutGuide.setVisibility(View.VISIBLE);

            // The empty-state image is given to SimpleDraweeView as a res: URI built from the
            // drawable's resource id, since that view loads images from a URI.
            SimpleDraweeView guide = (SimpleDraweeView) getView().findViewById(R.id.image_shopping_guide_empty);
            Uri uri = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.drawable.image_empty_shopping))
                    .build();
            guide.setImageURI(uri);
        }
    }

    /* ---------------------------- Open API for Shopping ---------------------------- */

    public void requestLoadAllItem() {
        // Only starts the request; the list is replaced when LoadAllItemEvent arrives.
        mShoppingManager.loadAllItem();
    }
    /**
     * On success the fragment takes the server's two lists as its own and hands the same objects
     * to the adapter, which sorts the ingredient list in place and rebuilds the category flags and
     * checked lists from each item's check_yn; a failed load leaves everything as it was.
     */
    @Subscribe
    public void onEvent(ShoppingManager.LoadAllItemEvent event) {
        if (event.getStatus() == 0) {
            mIngredientShoppingList = event.mReceiveBody.shoppinglist.ingredients;
            mEtcShoppingList = event.mReceiveBody.shoppinglist.items;

            // List shopping_list key values
            mAdapterShoppingList.loadList(mIngredientShoppingList, mEtcShoppingList);

            changeDisplay();
        }
    }

    /**
     * Maps an adapter position to one of the two lists, asks the server to delete the item and
     * removes it locally in the same call, then repairs the category flags; the header is
     * refreshed only when the server reply succeeds. With 3 ingredients and 2 other items,
     * position 4 becomes index 1 of the other items.
     */
    public void requestDelShoppingListElement(int position) {
        if (mIsDoingDelete) return;
        else mIsDoingDelete = true;

        boolean isIngredient = true;
        int index = position;
        if (position < mIngredientShoppingList.size()) {

        } else {
            index = position - mIngredientShoppingList.size();
            isIngredient = false;
        }
        // getAdapterPosition gives -1 for a row no longer bound to a position; -1 is below any
        // ingredient count, so index stays -1 and is rejected here.
        if (index < 0) {
            mIsDoingDelete = false;
            return;
        }

        if (isIngredient) { // 재료 지우기
            ShoppingManager.Ingredient ingredientItem = mIngredientShoppingList.get(index);
            mShoppingManager.delIngredientFromShopping(ingredientItem);
            // The item leaves the shared list without waiting for the server's reply.
            mIngredientShoppingList.remove(ingredientItem);
            // A deleted row must also leave the checked list, or changeDisplay would still count
            // it as checked and the move to the refrigerator would still send it.
            if (mAdapterShoppingList.mMarkedIngredientShoppingList.contains(ingredientItem)) {
                mAdapterShoppingList.mMarkedIngredientShoppingList.remove(ingredientItem);
            }
        } else { // 일반 아이템 지우기
            ShoppingManager.EtcItem etcItem = mEtcShoppingList.get(index);
            mShoppingManager.delEtcItemFroShopping(etcItem);
            mEtcShoppingList.remove(etcItem);
            if (mAdapterShoppingList.mMarkedEtcShoppingList.contains(etcItem)) {
                mAdapterShoppingList.mMarkedEtcShoppingList.remove(etcItem);
            }
        }

        // remove(int) drops this row's flag and returns it. If the row opened a category, the row
        // that slides into its position takes over the header: flags [true, false, true] with
        // position 0 deleted become [false, true] and then [true, true]. When that row already
        // starts its own category, setting true changes nothing.
        boolean isCategoryStart = mAdapterShoppingList.mStateOfCategory.remove(position);

        if (isCategoryStart && position < mAdapterShoppingList.mStateOfCategory.size()) {
            mAdapterShoppingList.mStateOfCategory.set(position, true);
        }

        // Must come after the list and flag updates, because the adapter reads both when it
        // rebinds.
        mAdapterShoppingList.notifyItemRemoved(position);

        mIsDoingDelete = false;
    }

    /**
     * The lists were already trimmed by requestDelShoppingListElement; a successful reply only
     * redraws the header counts and bar.
     */
    @Subscribe
    public void onEvent(ShoppingManager.DelIngredientFromShopping event) {
        Log.d("test", "onEvent trid : " + String.valueOf(event.getTrid()));
        if (event.getStatus() == 0) {
            changeDisplay();

        }
    }

    /**
     * Same as the ingredient reply above, for other items.
     */
    @Subscribe
    public void onEvent(ShoppingManager.DelEtcItemFromShopping event) {
        if (event.getStatus() == 0) {
            changeDisplay();
        }
    }

    /**
     * First of two server steps: sends the ingredient_no of each checked ingredient to
     * RefrigeratorManager with a fixed rf code. Checked other items are not part of this request;
     * they are handled when its reply arrives, and if only other items are checked the ingredient
     * list sent is empty. Nothing is sent when no row is checked.
     */
    public void requestMoveToRefrigerator() {
        List<ShoppingManager.Ingredient> markedCartIngredientItems = mAdapterShoppingList.mMarkedIngredientShoppingList;
        List<ShoppingManager.EtcItem> markedCartEtcItems = mAdapterShoppingList.mMarkedEtcShoppingList;

        if (markedCartIngredientItems.size() == 0 && markedCartEtcItems.size() == 0) {
            return;
        }

        // get arrayList of ingredient no
        ArrayList<String> requestIngrImg = new ArrayList<>();
        for (int i = 0, size = markedCartIngredientItems.size(); i < size; i++) {
            ShoppingManager.Ingredient ingredientItem = markedCartIngredientItems.get(i);
            requestIngrImg.add(ingredientItem.ingredient_no);
        }

        mRefrigeratorManager.setRfCode("A02,B01,C00").moveToRefrigerator(requestIngrImg);
    }

    /**
     * Second step, on a successful refrigerator reply: gathers the ingredient_no of every checked
     * ingredient and the shoppinglist_item_no of every checked other item and asks ShoppingManager
     * to take them off the shopping list. The checked lists are read again here, so a marking
     * reply that lands between the two calls changes what is sent. On failure only a toast is
     * shown and no list changes.
     */
    @Subscribe
    public void onEvent(RefrigeratorManager.MoveToRefrigeratorEvent event) {
        if (event.getStatus() == 0) {
            ArrayList<String> deleteIngredientNos = new ArrayList<>();
            ArrayList<String> deleteEtcNos = new ArrayList<>();

            for (int i = 0, size = mAdapterShoppingList.mMarkedIngredientShoppingList.size(); i < size; i++) {
                ShoppingManager.Ingredient markedIngredientItem = mAdapterShoppingList.mMarkedIngredientShoppingList.get(i);
                deleteIngredientNos.add(markedIngredientItem.ingredient_no);
            }

            for (int i = 0, size = mAdapterShoppingList.mMarkedEtcShoppingList.size(); i < size ; i++) {
                ShoppingManager.EtcItem markedEtcItem = mAdapterShoppingList.mMarkedEtcShoppingList.get(i);
                deleteEtcNos.add(markedEtcItem.shoppinglist_item_no);
            }

            mShoppingManager.moveToRefrigerator(deleteIngredientNos, deleteEtcNos);
        } else {
            Toast.makeText(mContext, "다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Final step: removes every checked row from the lists, the category flags and the adapter,
     * then refreshes the header and shows the FAB again, since scrolling may have hidden it.
     */
    @Subscribe
    public void onEvent(ShoppingManager.MoveToRefrigeratorEvent event) {
        if (event.getStatus() == 0) {
            ShoppingManager.Ingredient markedIngredientItem;
            ShoppingManager.EtcItem markedEtcItem;

            // Each pass removes get(0) from the checked list, so the loop ends once every checked
            // ingredient is gone. The position is found before the removal because the flags and
            // notifyItemRemoved both need it.
            while (!mAdapterShoppingList.mMarkedIngredientShoppingList.isEmpty()) {
                markedIngredientItem = mAdapterShoppingList.mMarkedIngredientShoppingList.get(0);
                int indexAll = mIngredientShoppingList.indexOf(markedIngredientItem);

                // Same header carry-over as a single delete: if the removed row opened a category,
                // the row moving into its place is flagged.
                boolean isCategoryStart = mAdapterShoppingList.mStateOfCategory.remove(indexAll);
                if (isCategoryStart && indexAll < mAdapterShoppingList.mStateOfCategory.size()) {
                    mAdapterShoppingList.mStateOfCategory.set(indexAll, true);
                }

                mIngredientShoppingList.remove(markedIngredientItem);
                mAdapterShoppingList.mMarkedIngredientShoppingList.remove(markedIngredientItem);
                mAdapterShoppingList.notifyItemRemoved(indexAll);
            }

            while (!mAdapterShoppingList.mMarkedEtcShoppingList.isEmpty()) {
                markedEtcItem = mAdapterShoppingList.mMarkedEtcShoppingList.get(0);
                // Other items sit after the ingredients, so the ingredient count, taken after all
                // checked ingredients were removed above, is added: with 2 ingredients left and
                // the item at index 1 of the other items, the row is position 3.
                int indexAll = mIngredientShoppingList.size() + mEtcShoppingList.indexOf(markedEtcItem);

                boolean isCategoryStart = mAdapterShoppingList.mStateOfCategory.remove(indexAll);
                if (isCategoryStart && indexAll < mAdapterShoppingList.mStateOfCategory.size()) {
                    mAdapterShoppingList.mStateOfCategory.set(indexAll, true);
                }

                mEtcShoppingList.remove(markedEtcItem);
                mAdapterShoppingList.mMarkedEtcShoppingList.remove(markedEtcItem);
                mAdapterShoppingList.notifyItemRemoved(indexAll);
            }

            changeDisplay();

            Toast toast = Toast.makeText(mContext, "구매한 재료를 냉장고에 넣었습니다.", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();

            mFabAddItem.show();
        } else {
            Toast.makeText(mContext, "다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
        }
    }

    public void requestAddToShoppingList() {

    }
    /**
     * A successful add reloads the whole list instead of inserting one row, so sorting, headers
     * and checked lists are all rebuilt by loadList.
     */
    @Subscribe
    public void onEvent(ShoppingManager.AddEvent event) {
        if (event.getStatus() == 0) {
            // request list
            requestLoadAllItem();
        }
    }

    /**
     * Toggles a row's check state right away and updates the holder's views before the server
     * replies. The clicked row travels with the request so the reply can find it again.
     */
    public void requestMarkingShoppingStatus(ShoppingListAdapter.ViewHolder viewHolder, int position) {
        // prevent marking during delete
        if (mIsDoingDelete) return;
        // getAdapterPosition gives -1 for a holder that no longer has a position; such a tap is
        // ignored.
        if (position < 0) return;

        String shoppingListNo;
        String stateOfMarking;
        boolean isIngredient = true;
        Object row;
        if (position < mIngredientShoppingList.size()) {
            ShoppingManager.Ingredient ingredientItem = mIngredientShoppingList.get(position);
            row = ingredientItem;
            // changeCheckYN is applied first and check_yn is read back afterwards, so
            // stateOfMarking is the new state that the view shows and that the server is asked to
            // store.
            ingredientItem.changeCheckYN();
            // Ingredients are identified to the server by shoppinglist_ingredient_no here, and
            // other items by shoppinglist_item_no.
            shoppingListNo = ingredientItem.shoppinglist_ingredient_no;
            stateOfMarking = ingredientItem.check_yn;
        } else {
            int index = position - mIngredientShoppingList.size();
            // A position past both lists is dropped without toggling anything.
            if (index >= 0 && index < mEtcShoppingList.size()) {
                ShoppingManager.EtcItem etcItem = mEtcShoppingList.get(index);
                row = etcItem;
                etcItem.changeCheckYN();
                shoppingListNo = etcItem.shoppinglist_item_no;
                stateOfMarking = etcItem.check_yn;
                isIngredient = false;
            } else {
                return;
            }
        }

        /*
        미리 뷰에 적용
         */
        if (StringUtils.equals(stateOfMarking, "Y")) {
            // Only the tapped holder is restyled, the same way onBindViewHolder draws this state,
            // so no rebind is needed; a check_yn other than Y or N leaves the background
            // unchanged.
            viewHolder.mLayoutElementContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.background_gray));
        } else if (StringUtils.equals(stateOfMarking, "N")) {
            viewHolder.mLayoutElementContainer.setBackgroundColor(Color.WHITE);
        }
        viewHolder.mCheckBox.setStatusOfChecked(stateOfMarking);
        viewHolder.mTextContentTitle.setStrike(stateOfMarking);

        /*
        서버상태 변경
         */
        if (isIngredient) {
            // The row object rides along with the request so MarkingEvent can find it again by
            // identity; the checked lists change only in that reply.
            mShoppingManager.markingIngredient(shoppingListNo, stateOfMarking, row);
        } else {
            mShoppingManager.markingEtcItem(shoppingListNo, stateOfMarking, row);
        }
    }

    @Subscribe
    public void onEvent(ShoppingManager.MarkingEvent event) {
        // Gets back the row attached to this request's transaction id. Its position is taken now,
        // as rows above it may have been deleted since the tap; a deleted row needs no update.
        Object row = mShoppingManager.getAttach(String.valueOf(event.getTrid()));
        // An attachment that is not an Ingredient is looked up among the other items; if it is in
        // neither list, indexOf gives -1 and the reply is ignored.
        boolean isIngredient = row instanceof ShoppingManager.Ingredient;
        int rowIndex = isIngredient ? mIngredientShoppingList.indexOf(row) : mEtcShoppingList.indexOf(row);
        if (rowIndex < 0) return;
        // Turns the list index back into a combined position: the other item at index 1 with 3
        // ingredients is position 4.
        int position = isIngredient ? rowIndex : mIngredientShoppingList.size() + rowIndex;

        if (event.getStatus() == 0) {
            if (position < mIngredientShoppingList.size()) {
                ShoppingManager.Ingredient ingredientItem = mIngredientShoppingList.get(position);
                if (StringUtils.equals(ingredientItem.check_yn, "Y")) {
                    // The contains checks keep each item in a checked list at most once, even when
                    // the same state is confirmed twice.
                    if (!mAdapterShoppingList.mMarkedIngredientShoppingList.contains(ingredientItem))
                        mAdapterShoppingList.mMarkedIngredientShoppingList.add(ingredientItem);
                } else if (StringUtils.equals(ingredientItem.check_yn, "N")) {
                    if (mAdapterShoppingList.mMarkedIngredientShoppingList.contains(ingredientItem))
                        mAdapterShoppingList.mMarkedIngredientShoppingList.remove(ingredientItem);
                }
            } else {
                int index = position - mIngredientShoppingList.size();
                ShoppingManager.EtcItem etcItem = mEtcShoppingList.get(index);
                if (StringUtils.equals(etcItem.check_yn, "Y")) {
                    if (!mAdapterShoppingList.mMarkedEtcShoppingList.contains(etcItem))
                        mAdapterShoppingList.mMarkedEtcShoppingList.add(etcItem);
                } else if (StringUtils.equals(etcItem.check_yn, "N")) {
                    if (mAdapterShoppingList.mMarkedEtcShoppingList.contains(etcItem))
                        mAdapterShoppingList.mMarkedEtcShoppingList.remove(etcItem);
                }
            }
            changeDisplay();
        } else {
            // On failure the early toggle is undone on the data and the row is rebound from it
            // through notifyItemChanged, restoring the look changed in
            // requestMarkingShoppingStatus. The checked lists were never touched, so nothing else
            // needs undoing.
            if (position < mIngredientShoppingList.size()) {
                ShoppingManager.Ingredient ingredientItem = mIngredientShoppingList.get(position);
                ingredientItem.changeCheckYN();
            } else {
                int index = position - mIngredientShoppingList.size();
                ShoppingManager.EtcItem etcItem = mEtcShoppingList.get(index);
                etcItem.changeCheckYN();
            }
            mAdapterShoppingList.notifyItemChanged(position);
            Toast.makeText(mContext, "다시 시도해 주시기 바랍니다.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same full reload as for AddEvent.
     */
    @Subscribe
    public void onEvent(ShoppingManager.AddFromSearchEvent event) {
        if (event.getStatus() == 0) {
            // request list
            requestLoadAllItem();
        }
    }

    /**
     * Same full reload as for AddEvent.
     */
    @Subscribe
    public void onEvent(ShoppingManager.AddFromRecipe event) {
        if (event.getStatus() == 0) {
            // request list
            requestLoadAllItem();
        }
    }

    /* ---------------------------- Recycler View and ViewHolders ---------------------------- */

    private class ShoppingListAdapter extends RecyclerView.Adapter<ShoppingListAdapter.ViewHolder> {
        // data
        private List<ShoppingManager.Ingredient> mIngredientShoppingList;
        /**
         * These are the same list objects as the fragment's fields once loadList has run.
         */
        private List<ShoppingManager.EtcItem> mEtcShoppingList;
        // whether each row starts a new category
        private List<Boolean> mStateOfCategory = new ArrayList<>();

        // Marking
        private List<ShoppingManager.Ingredient> mMarkedIngredientShoppingList = new ArrayList<>();
        /**
         * Rows whose check_yn was Y at load time or whose check the server later confirmed; the
         * move to the refrigerator works on exactly these.
         */
        private List<ShoppingManager.EtcItem> mMarkedEtcShoppingList = new ArrayList<>();

        /**
         * The lists start null; getItemCount returns 0 until loadList supplies them.
         */
        public ShoppingListAdapter() {

        }

        /**
         * Every view type inflates the same layout; the types only tie holders to positions, as
         * getItemViewType shows.
         */
        @Override
        public ShoppingListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shopping_list_content, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        /**
         * Positions below the ingredient count are ingredients and the rest are other items,
         * always labelled 기타. The category header appears only where mStateOfCategory is true, so
         * that list must hold exactly one entry per row.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            String title;
            String stateOfMarking;
            String categoryTitle;

            int offsetAll = mIngredientShoppingList.size() ;

            if (position < offsetAll) {
                int indexIngredient = position;
                ShoppingManager.Ingredient ing = mIngredientShoppingList.get(indexIngredient);
                title = ing.ingredient_title;
                stateOfMarking = ing.check_yn;
                categoryTitle = ing.ingredient_type_str;
            } else {
                int indexEtc = position - mIngredientShoppingList.size();
                ShoppingManager.EtcItem item = mEtcShoppingList.get(indexEtc);
                title = item.title;
                stateOfMarking = item.check_yn;
                categoryTitle = "기타";
            }

            if (mStateOfCategory.get(position)) {
                holder.mLayoutCategoryContainer.setVisibility(View.VISIBLE);
                holder.mTextCategoryTitle.setText(categoryTitle);
            } else {
                holder.mLayoutCategoryContainer.setVisibility(View.GONE);
                holder.mTextCategoryTitle.setText("");
            }

            holder.mCheckBox.setStatusOfChecked(stateOfMarking);
            holder.mTextContentTitle.setStrike(stateOfMarking);
            holder.mTextContentTitle.setText(title);

            if (StringUtils.equals(stateOfMarking, "Y")) {
                holder.mLayoutElementContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.background_gray));
            } else if (StringUtils.equals(stateOfMarking, "N")) {
                holder.mLayoutElementContainer.setBackgroundColor(Color.WHITE);
            }

            // Only the final row shows the extra bottom space, for example position 4 of 5 rows.
            if (position == getItemCount() - 1) {
                holder.mViewBottomMargin.setVisibility(View.VISIBLE);
            } else {
                holder.mViewBottomMargin.setVisibility(View.GONE);
            }
        }

        /**
         * Returning the position gives every row its own view type, so RecyclerView hands a
         * recycled holder back only to a row at the same position index.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Either list may still be null before the first load; a missing list counts as empty.
         */
        @Override
        public int getItemCount() {
            int itemCnt = (mIngredientShoppingList == null && mEtcShoppingList == null) ? 0 :
                        (mIngredientShoppingList == null) ? mEtcShoppingList.size() :
                        (mEtcShoppingList == null) ? mIngredientShoppingList.size() :
                        mIngredientShoppingList.size() + mEtcShoppingList.size();
            return itemCnt;
        }

        /* 리스트 시작 */
        public void loadList(List<ShoppingManager.Ingredient> ingredientShoppingList, List<ShoppingManager.EtcItem> etcShoppingList) {
            // Takes the caller's lists by reference rather than copying them, then sorts and
            // indexes them and redraws all rows; the previous flags and checked lists are
            // discarded.
            this.mIngredientShoppingList = ingredientShoppingList;
            this.mEtcShoppingList = etcShoppingList;

            /* STEP 0. 화면에 리스트 세팅 하기앞서 해야할 작업 */
            initListDatas(ingredientShoppingList, etcShoppingList);

            this.notifyDataSetChanged();
        }

        /**
         * 장바구니에 담긴 재료들을 재료 종류별로 정렬한다. (뷰에 표시할 순서대로)
         */
        private void sortIngredients(List<ShoppingManager.Ingredient> cartIngredients) {
            // Collections.sort is stable, so ingredients of the same category keep the order the
            // server sent.
            Collections.sort(cartIngredients, new SortByIngredientType());
        }  // sort 종료

        /**
         * Fills mStateOfCategory with one false per row, then flags each ingredient whose category
         * differs from the one before it, which relies on the sort having grouped categories.
         * Types [육류, 육류, 기타] with 2 other items give [true, false, true, false, false], because
         * the other items continue the 기타 group; types [육류] give [true, true, false]; with no
         * ingredients the first other item is flagged because tempCategoryName is still null.
         */
        private void initListDatas(List<ShoppingManager.Ingredient> ingredientShoppingList, List<ShoppingManager.EtcItem> etcShoppingList) {
            mStateOfCategory.clear();
            mMarkedIngredientShoppingList.clear();
            mMarkedEtcShoppingList.clear();

            /* 재료 종류별로 보여져야 하는 순서대로 재료 정렬함 */
            sortIngredients(ingredientShoppingList);

            for (int i = 0, size = ingredientShoppingList.size() + etcShoppingList.size(); i < size; i++) {
                mStateOfCategory.add(false);
            }

            /* 각 부분별로 카테고리(종류)가 시작되는 부분에 플래그 등록 */
            String tempCategoryName = null;
            int lastIngredientIndex = ingredientShoppingList.size();
            for (int i = 0; i < lastIngredientIndex; i++) {
                ShoppingManager.Ingredient item = ingredientShoppingList.get(i);
                if (!StringUtils.equals(tempCategoryName, item.ingredient_type_str)) {
                    mStateOfCategory.set(i, true);
                    tempCategoryName = item.ingredient_type_str;
                }
                if (StringUtils.equals(item.check_yn, "Y") && !mMarkedIngredientShoppingList.contains(item))
                    mMarkedIngredientShoppingList.add(item);
            }
            // The first other item gets its own header unless it can share the 기타 header opened by
            // the last ingredients; the size check skips this when there are no other items.
            if (lastIngredientIndex < mStateOfCategory.size() && !StringUtils.equals(tempCategoryName, "기타")) {
                mStateOfCategory.set(lastIngredientIndex, true);
            }
            for (int i = 0, size = etcShoppingList.size(); i < size; i++) {
                ShoppingManager.EtcItem item = etcShoppingList.get(i);
                if (StringUtils.equals(item.check_yn, "Y") && !mMarkedEtcShoppingList.contains(item))
                    mMarkedEtcShoppingList.add(item);
            }
        }

        /**
         * 재료를 분류하기 위한 Inner 클래스
         * '채소/과일, 육류, 수산물, 곡물/견과류, 양념/소스, 가공/유제품, 기타' 순서로 재료 정렬함.
         */
        private class SortByIngredientType implements Comparator<ShoppingManager.Ingredient> {
            // Ingredient Category String
            private static final String CATEGORY_0 = "채소/과일";
            private static final String CATEGORY_1 = "육류";
            private static final String CATEGORY_2 = "수산물";
            private static final String CATEGORY_3 = "곡물/견과류";
            private static final String CATEGORY_4 = "양념/소스";
            private static final String CATEGORY_5 = "가공/유제품";
            private static final String CATEGORY_6 = "기타";

            /**
             * Checks categories from the end of the order toward the start, returning as soon as
             * exactly one side has the category being checked. For 수산물 against 육류, the 수산물 check
             * is reached first with only lhs matching, giving 1, so 수산물 sorts after 육류. A type
             * that matches none of the seven, including null, is never pushed back and loses to
             * each named category at that category's check, so such ingredients sort ahead of all
             * of them; equal categories and two unmatched types compare as 0.
             */
            @Override
            public int compare(ShoppingManager.Ingredient lhs, ShoppingManager.Ingredient rhs) {
                // 기타가 제일 아래
                if (StringUtils.equals(lhs.ingredient_type_str, CATEGORY_6) && !StringUtils.equals(rhs.ingredient_type_str, CATEGORY_6)) {
                    return 1;
                } else if (!StringUtils.equals(lhs.ingredient_type_str, CATEGORY_6) && StringUtils.equals(rhs.ingredient_type_str, CATEGORY_6)) {
                    return -1;
                }

                // 가공/유제품 다음
                else if (StringUtils.equals(lhs.ingredient_type_str, CATEGORY_5) && !StringUtils.equals(rhs.ingredient_type_str, CATEGORY_5)) {
                    return 1;
                } else if (!StringUtils.equals(lhs.ingredient_type_str, CATEGORY_5) && StringUtils.equals(rhs.ingredient_type_str, CATEGORY_5)) {
                    return -1;
                }

                // 양념/소스 다음
                else if (StringUtils.equals(lhs.ingredient_type_str, CATEGORY_4) && !StringUtils.equals(rhs.ingredient_type_str, CATEGORY_4)) {
                    return 1;
                } else if (!StringUtils.equals(lhs.ingredient_type_str, CATEGORY_4) && StringUtils.equals(rhs.ingredient_type_str, CATEGORY_4)) {
                    return -1;
                }

                // 곡물/견과류 다음
                else if (StringUtils.equals(lhs.ingredient_type_str, CATEGORY_3) && !StringUtils.equals(rhs.ingredient_type_str, CATEGORY_3)) {
                    return 1;
                } else if (!StringUtils.equals(lhs.ingredient_type_str, CATEGORY_3) && StringUtils.equals(rhs.ingredient_type_str, CATEGORY_3)) {
                    return -1;
                }

                // 수산물 다음
                else if (StringUtils.equals(lhs.ingredient_type_str, CATEGORY_2) && !StringUtils.equals(rhs.ingredient_type_str, CATEGORY_2)) {
                    return 1;
                } else if (!StringUtils.equals(lhs.ingredient_type_str, CATEGORY_2) && StringUtils.equals(rhs.ingredient_type_str, CATEGORY_2)) {
                    return -1;
                }

                // 육류 다음
                else if (StringUtils.equals(lhs.ingredient_type_str, CATEGORY_1) && !StringUtils.equals(rhs.ingredient_type_str, CATEGORY_1)) {
                    return 1;
                } else if (!StringUtils.equals(lhs.ingredient_type_str, CATEGORY_1) && StringUtils.equals(rhs.ingredient_type_str, CATEGORY_1)) {
                    return -1;
                }

                // 채소/과일 다음
                else if (StringUtils.equals(lhs.ingredient_type_str, CATEGORY_0) && !StringUtils.equals(rhs.ingredient_type_str, CATEGORY_0)) {
                    return 1;
                } else if (!StringUtils.equals(lhs.ingredient_type_str, CATEGORY_0) && StringUtils.equals(rhs.ingredient_type_str, CATEGORY_0)) {
                    return -1;
                }

                else
                    return 0;
            }
        }



        /* 뷰 시작 */
        public class ViewHolder extends RecyclerView.ViewHolder {
            // views
            public RelativeLayout mLayoutCategoryContainer;
            public TextView mTextCategoryTitle;

            public RelativeLayout mLayoutElementContainer;
            public ShoppingCheckBox mCheckBox;
            public StrikeTextView mTextContentTitle;
            public ImageButton mBtnDeleteContent;
            public View mViewBottomMargin;

            /**
             * The click listeners read getAdapterPosition at tap time rather than the position
             * bound earlier, so a tap made after rows above were removed reaches the row's current
             * position.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                mLayoutCategoryContainer = (RelativeLayout) itemView.findViewById(R.id.layout_item_shopping_list_content_category_container);
                mTextCategoryTitle = (TextView) itemView.findViewById(R.id.text_item_shopping_list_content_category_title);
                mLayoutElementContainer = (RelativeLayout) itemView.findViewById(R.id.layout_item_shopping_list_content_element_container);
                mCheckBox = (ShoppingCheckBox) itemView.findViewById(R.id.check_item_shopping_list_content_element);
                mTextContentTitle = (StrikeTextView) itemView.findViewById(R.id.text_item_shopping_all_list_content_title);
                mBtnDeleteContent = (ImageButton) itemView.findViewById(R.id.btn_item_shopping_list_content_element_delete);
                // The icon comes from the ShoppingResource instance set in onCreate.
                mBtnDeleteContent.setImageDrawable(mResource.mDrawableDeleteContent);
                mViewBottomMargin = (View) itemView.findViewById(R.id.view_item_shopping_list_bottom_margin);

                mBtnDeleteContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        requestDelShoppingListElement(position);
                    }
                });

                mLayoutElementContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        requestMarkingShoppingStatus(ViewHolder.this, position);
                    }
                });
            }
        } // viewholder

    } // list adapter


}
