/*
 * Shows the contents of one basket. The basket number and title arrive as intent extras, the title
 * is rendered as HTML in the header, and a BasketManager request loads the basket. The result
 * comes back as a LoadBasketEvent on the EventBus, is stored in the ItemAdapter and drawn as a
 * vertical list of bob log cards. Tapping a card opens RecipeActivity for its recipe. Tapping its
 * like button flips the recipe's local like flag and sends a like or cancel request through
 * RecipeManager, and the reply event updates the attached button. Both managers are tagged with
 * FROM so the handlers can ignore replies meant for other screens.
 */
package net.ralranor.bobtime;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import net.ralranor.bobtime.recipe.RecipeCardLikeButton;
import net.ralranor.bobtime.recipe.RecipeFeedLikeButton;
import net.ralranor.bobtime.util.MyUtil;
import net.ralranor.bobtime.util.etc.EndlessRecyclerOnScrollListener;
import net.ralranor.bobtime.util.manager.BasketManager;
import net.ralranor.bobtime.util.manager.RecipeManager;
import net.ralranor.bobtime.util.manager.RecommendManager;

import org.apache.commons.lang3.StringUtils;

public class BasketActivity extends AppCompatActivity
{
    /**
     * Tag passed to both managers through setFrom. Each event handler below acts only when the
     * event's from value equals it, so replies to requests made by other screens are dropped.
     */
    private static final String FROM = "BasketActivity | ";

    private Context             mContext;
    private Tracker             mTracker;
    private MyApplication mApp;

    private ImageButton         mBtnBack;
    public TextView            mTextBasketTitle;
    private RecyclerView        mRecyclerItemList;
    private LinearLayout        mLayoutEmpty;

    private ItemAdapter         mAdapterItem;

    private BasketManager       mBasketManager;
    private RecipeManager       mRecipeManager;

    private static final String COUNT_PER_PAGE = "50";
    private int                 mPage = 1;
    /**
     * Both come from intent extras: mBasketNo is the key sent with each load request, and
     * mBasketTitle is HTML shown in the header.
     */
    private String              mBasketNo;
    private String              mBasketTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Context
        mContext = getApplicationContext();
        mApp= (MyApplication) getApplication();
        mTracker = mApp.getDefaultTracker();
        // The screen view hit is sent each time the activity is created, with advertising ID
        // collection turned on first.
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("BasketActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Get Intent
        Intent intent   = getIntent();
        mBasketNo       = intent.getStringExtra("basket_no");
        mBasketTitle    = intent.getStringExtra("basket_title");
        Log.d("basket", "mBasketNo " + mBasketNo);

        // EventBus
        MyUtil.registerEventBus(this);

        // Set Layout
        setContentView(R.layout.activity_basket);

        // Set Component
        mBtnBack             = (ImageButton)        findViewById(R.id.btn_basket_back);
        mTextBasketTitle     = (TextView)           findViewById(R.id.text_basket_title);
        // Rendered through Html.fromHtml so markup in the title shows as formatting rather than as
        // literal tags.
        mTextBasketTitle.setText(Html.fromHtml(mBasketTitle));
        mRecyclerItemList   = (RecyclerView)       findViewById(R.id.recycler_basket_list);
        mAdapterItem        = new ItemAdapter();
        mLayoutEmpty        = (LinearLayout)       findViewById(R.id.layout_basket_empty);

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Vertical and not reversed. The same manager instance goes to the endless scroll
        // listener, which reads it to tell how far the list has scrolled.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        // Set RecyclerView
        mRecyclerItemList.setAdapter(mAdapterItem);
        mRecyclerItemList.setLayoutManager(linearLayoutManager);
        mRecyclerItemList.addOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page)
            {
                // Records the page the listener reports, then reloads; the reload request itself
                // is keyed only by mBasketNo.
                mPage = current_page;
                requestLoadBasket();
            }
        });

        // The initial load below must come after this line, because requestLoadBasket dereferences
        // mBasketManager.
        mBasketManager = new BasketManager(mContext).setFrom(FROM);
        mRecipeManager = new RecipeManager(mContext).setFrom(FROM);

        requestLoadBasket();
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Method : 서버 통신
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void requestLoadBasket() {
        // Returns nothing here; the result is delivered later to onEvent(LoadBasketEvent).
        mBasketManager.loadBasket(mBasketNo);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Event : EventBus
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removes this activity from the default EventBus so no more events reach it after
        // destruction.
        EventBus.getDefault().unregister(this);
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Event : 좋아요
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Subscribe
    public void onEvent(RecipeManager.LikeEvent event)
    {
        // Only status 0 is handled. The button to update is the one the click handler attached to
        // RecipeManager under the key like_button. Feed and card buttons are both accepted, and
        // any other attached object is ignored.
        if (event.getStatus() == 0 && FROM.equals(event.getFrom())) {
            Object likeButton = event.getAttach("like_button");

            if (likeButton instanceof RecipeFeedLikeButton) {
                RecipeFeedLikeButton feedLikeButton = (RecipeFeedLikeButton) likeButton;
                feedLikeButton.setLikeOk();

            } else if (likeButton instanceof RecipeCardLikeButton) {
                RecipeCardLikeButton cardLikeButton = (RecipeCardLikeButton) likeButton;
                cardLikeButton.setLikeOk();
            }
        }
    }

    @Subscribe
    public void onEvent(RecipeManager.CancelLikeEvent event)
    {
        // Uses the same status and sender filter as the like handler, for replies to a cancel
        // request sent from a recipe marked Y.
        if (event.getStatus() == 0 && FROM.equals(event.getFrom())) {
            Object likeButton = event.getAttach("like_button");

            if (likeButton instanceof RecipeFeedLikeButton) {
                RecipeFeedLikeButton feedLikeButton = (RecipeFeedLikeButton) likeButton;
                feedLikeButton.setLikeOk();

            } else if (likeButton instanceof RecipeCardLikeButton) {
                RecipeCardLikeButton cardLikeButton = (RecipeCardLikeButton) likeButton;
                cardLikeButton.setLikeOk();
            }
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Event : 바구니
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Subscribe
    public void onEvent(BasketManager.LoadBasketEvent event) {
        if (event.getStatus() == 0 && FROM.equals(event.getFrom())) {
            // Replaces the whole basket rather than appending, then redraws every row; a non-zero
            // status leaves the current list as it is.
            mAdapterItem.setBasket(event.mReceiveBody.basket);
            mAdapterItem.notifyDataSetChanged();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Method : 활동 전환
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void startRecipeActivity(RecommendManager.Recipe recipe, String rfCode) {
        // rf_code is added only when non-empty, and the recipe number, codi name and name are
        // always added. The first image's background color and URL are added only when imgs holds
        // at least one entry, so a null or empty list leaves both photo extras out.
        Intent intent = new Intent(mContext, RecipeActivity.class);
        if (!StringUtils.isEmpty(rfCode)) {
            intent.putExtra("rf_code", rfCode); // A00,B02,C00
        }
        intent.putExtra("recipe_no", recipe.recipe_no);
        intent.putExtra("recipe_codi", recipe.codi_name);
        intent.putExtra("recipe_name", recipe.name);
        if (recipe.imgs != null && recipe.imgs.size() > 0) {
            intent.putExtra("recipe_photo_bg", recipe.imgs.get(0).img_bgcolor);
            intent.putExtra("recipe_photo", recipe.imgs.get(0).img_url);
        }
        startActivity(intent);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Adapter : 아이템 어뎁터
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private class ItemAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        /**
         * Both view types build a CookingHolder on the same layout, so onBindViewHolder binds
         * every row the same way whatever its type.
         */
        private static final int TYPE_COOKING = 0;
        private static final int TYPE_POSTING = 1;
        /**
         * Null until the first successful LoadBasketEvent; getItemCount reports 0 while it or its
         * boblogs list is null.
         */
        private BasketManager.Basket mBasket = null;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            switch (viewType)
            {
                case TYPE_COOKING: {
                    // 요리톡
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_basket_cooking, parent, false);
                    CookingHolder viewHolder = new CookingHolder(view);

                    return viewHolder;
                }
                case TYPE_POSTING: {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_basket_cooking, parent, false);
                    CookingHolder viewHolder = new CookingHolder(view);

                    return viewHolder;
                }
            }
            // Reached only for a view type other than 0 or 1, which getItemViewType never returns.
            throw new RuntimeException("there is no type that matches the type "
                    + viewType + " + make sure your using types correctly");
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i)
        {
            if (viewHolder instanceof CookingHolder) {
                CookingHolder itemHolder = (CookingHolder) viewHolder;
                //recipe
                final RecommendManager.BobLog log = mBasket.boblogs.get(i);

                itemHolder.mTextRecipeName.setText(log.recipe.name);
                itemHolder.mTextRecipeCodiName.setText(log.recipe.codi_name);
                MyUtil.setRecipeImage(itemHolder.mImageMainPhoto, log.recipe);
                //boblog
                if (!StringUtils.isEmpty(log.friend.member_pic)) {
                    itemHolder.mImageUserPhoto.setImageURI(Uri.parse(log.friend.member_pic));
                } else {
                    itemHolder.mImageUserPhoto.setImageURI((Uri) null);
                }

                // The caption is the friend's nickname in bold followed by a suffix chosen by
                // boblog_type. RV, CM, and CK or PM each get their own suffix, and any other type,
                // null included, gets the default one.
                if ("RV".equals(log.boblog_type)) {
                    itemHolder.mTextUserName.setText(Html.fromHtml("<b>" + log.friend.member_nick + "</b>" + "님이 완성리뷰 등록"));

                } else if ("CM".equals(log.boblog_type)) {
                    itemHolder.mTextUserName.setText(Html.fromHtml("<b>" + log.friend.member_nick + "</b>" + "님이 이야기중"));

                } else if ("CK".equals(log.boblog_type)
                        || "PM".equals(log.boblog_type))
                {
                    itemHolder.mTextUserName.setText(Html.fromHtml("<b>" + log.friend.member_nick + "</b>" + "님이 요리중"));

                } else{
                    itemHolder.mTextUserName.setText(Html.fromHtml("<b>" + log.friend.member_nick + "</b>" + "님의 관심 메뉴입니다."));
                }

                itemHolder.mBtnLikeRecipe.initLikeCount(log.recipe.loveit_count);
                // Any value other than Y, null included, is shown as not liked.
                if ("Y".equals(log.recipe.iloveit_yn)) {
                    itemHolder.mBtnLikeRecipe.initLikeState("Y");

                } else {
                    itemHolder.mBtnLikeRecipe.initLikeState("N");
                }
            }
        }

        public void setBasket(BasketManager.Basket basket) {
            mBasket = basket;
        }

        @Override
        public int getItemCount()
        {
            if (mBasket == null) return 0;

            return mBasket.boblogs == null ? 0 : mBasket.boblogs.size();
        }


        @Override
        public int getItemViewType(int position)
        {
            // The type depends on the basket, not on the position, so every row shares one type: B
            // selects TYPE_COOKING and anything else TYPE_POSTING. mBasket is non-null here
            // because getItemCount returns 0 while it is null.
            return "B".equals(mBasket.basket_type) ? TYPE_COOKING : TYPE_POSTING;
        }

        public class CookingHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            public SimpleDraweeView mImageMainPhoto;
            public TextView         mTextRecipeCodiName;
            public TextView         mTextRecipeName;
            public TextView         mTextIngredient;

            public SimpleDraweeView mImageUserPhoto;
            public TextView         mTextUserName;
            public RecipeCardLikeButton  mBtnLikeRecipe;

            public CookingHolder(View view)
            {
                super(view);
                // The whole card and the like button share this listener, and onClick tells them
                // apart by view id.
                view.setOnClickListener(this);

                mImageMainPhoto = (SimpleDraweeView)   view.findViewById(R.id.image_item_basket_cooking_main_photo);
                mTextRecipeCodiName = (TextView)       view.findViewById(R.id.text_item_basket_cooking_recipe_codi_name);
                mTextRecipeName = (TextView)           view.findViewById(R.id.text_item_basket_cooking_recipe_name);

                mTextIngredient = (TextView)           view.findViewById(R.id.text_item_basket_cooking_ingredient);

                mImageUserPhoto = (SimpleDraweeView)   view.findViewById(R.id.image_item_basket_cooking_user_photo);
                mTextUserName = (TextView)             view.findViewById(R.id.text_item_basket_cooking_user_name);

                mBtnLikeRecipe = (RecipeCardLikeButton)     view.findViewById(R.id.btn_item_basket_cooking_like);
                mBtnLikeRecipe.setOnClickListener(this);
            }

            @Override
            public void onClick(View v)
            {
                // Returns -1 while the row is being removed. The size check covers a basket that
                // was replaced by a shorter one after this row was bound.
                int i = getAdapterPosition();
                if (i < 0) return;
                if (mBasket.boblogs == null) return;
                if (i >= mBasket.boblogs.size()) return;

                RecommendManager.BobLog log = mBasket.boblogs.get(i);

                if (v.getId() == mBtnLikeRecipe.getId()){
                    // 좋아요 버튼
                    mRecipeManager.attachObject("like_button", mBtnLikeRecipe);
                    mRecipeManager.attachObject("recipe_no",    log.recipe.recipe_no);

                    // The local flag is flipped before the request, so the next tap sends the
                    // opposite call; for example, Y becomes N and cancelLikeRecipe is sent. The
                    // attachments are set first because the like handlers read like_button back
                    // from the reply event.
                    if (StringUtils.equals(log.recipe.iloveit_yn, "Y")) {
                        log.recipe.iloveit_yn = "N";
                        mRecipeManager.cancelLikeRecipe(log.recipe.recipe_no);
                    } else {
                        log.recipe.iloveit_yn = "Y";
                        mRecipeManager.likeRecipe(log.recipe.recipe_no);
                    }
                } else {
                    // 아이템 화면
                    startRecipeActivity(log.recipe, "A00,B02,C00");
                }
            }
        }

    }
}
