/*
 * Runs a screen that adds ingredients either to the refrigerator or to the shopping memo, picked
 * by the int "where" intent extra. Each edit in the search box sends a SearchManager request. The
 * matching IngredientSearchEvent arrives over EventBus and swaps the category tab pager for a grid
 * of results. Tapping a result, or pressing done with an exact title, hands the item to
 * RefrigeratorManager or ShoppingManager. Their success events bump a floating "+n" counter and
 * show a shared toast. The managers must be built by initManager before any listener fires, and
 * the activity stays registered on EventBus from onCreate to onDestroy so results can reach it.
 */
package net.ralranor.bobtime;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import java.util.List;

import net.ralranor.bobtime.search.IngredientSelectAnimator;
import net.ralranor.bobtime.search.SearchResource;
import net.ralranor.bobtime.util.RecyclerItemClickListener;
import net.ralranor.bobtime.util.manager.RecommendManager;
import net.ralranor.bobtime.util.manager.RefrigeratorManager;
import net.ralranor.bobtime.util.manager.SearchManager;
import net.ralranor.bobtime.util.manager.ShoppingManager;

/**
 * Holds the input field, the search result grid and the tabbed category pager, and decides which
 * of the last two is visible.
 */
public class AddIngredientActivity extends AppCompatActivity {

    /**
     * Tag handed to every manager through setFrom.
     */
    private static final String FROM = "AddIngredientActivity | ";
    /**
     * Values compared with mWhere. A missing extra reads as 0, which matches neither, so
     * initManager creates no destination manager and setSearchClickListener attaches no grid click
     * listener.
     */
    public static final int USED_IN_REFRIGERATOR = 2;
    public static final int USED_IN_SHOPPING = 1;

    private Context mContext;

    private MyApplication mApp;
    private Tracker mTracker;

    /**
     * One Toast object is reused by the success handlers through setText and show, rather than a
     * new one per event.
     */
    private Toast mToastCommon;

    private EditText mEditInput;
    private RelativeLayout mLayoutCountTip, mLayoutSearchResult;
    private TextView mTextCountTip, mTextResultTitle;
    private RecyclerView mRecyclerIngredients;
    private SearchResultAdapter mAdapterSearchResult;
    private ImageButton mBtnBack, mBtnClear;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Destination mode read once in onCreate from the "where" extra; every branch between
     * refrigerator and shopping checks it.
     */
    public int mWhere;

    /**
     * Running total of successful adds shown in the count tip; it is never reset while the
     * activity lives.
     */
    private int mAddedCount = 0;
    /**
     * Set only by the refrigerator success events and read in onBackPressed to decide whether
     * refrigerator data is reloaded.
     */
    private boolean mIngredientAdded = false;

    private ShoppingManager mShoppingManager;
    private RefrigeratorManager mRefrigeratorManager;
    private SearchManager mSearchManager;
    private RecommendManager mRecommendManager;

    /**
     * Cleared whenever a keyword search result is displayed.
     */
    private boolean mStateOfRecommend; // 추천 검색 상태인지 아닌지

    private SearchResource mResource;

    /**
     * Passed as the count with offset 0, so each keyword asks for at most the first 50 matches.
     */
    private static final int REQUEST_COUNT = 50; // 한번에 가져올 재료 수

    /**
     * Number of columns in the search result grid.
     */
    private static final int COL_COUNT = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context, not the activity, is what the toast, the managers, the
        // animations and the grid layout manager receive.
        mContext = getApplicationContext();
        mApp = (MyApplication) getApplication();
        mTracker = mApp.getDefaultTracker();
        // A screen view hit is sent on every onCreate, including re-creation after rotation.
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("AddIngredientActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mToastCommon = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
        mResource = SearchResource.getInstance(mContext);

        setContentView(R.layout.activity_add_ingredient);

        // Guarded because EventBus rejects registering the same subscriber twice.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        Intent i = getIntent();
        // Defaults to 0 when the extra is absent; see USED_IN_REFRIGERATOR.
        mWhere = i.getIntExtra("where", 0);

        // Must follow the read of mWhere, because initManager picks the destination manager from
        // it.
        initManager();

        mBtnBack = (ImageButton) findViewById(R.id.btn_add_ingredient_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mBtnClear = (ImageButton) findViewById(R.id.btn_add_ingredient_clear);
        mBtnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") also fires the TextWatcher's empty branch, so the adapter is cleared
                // and the results hidden through that path as well.
                mEditInput.setText("");

                mAdapterSearchResult.clearSearchResult();
                hideSearchResult();
            }
        });
        mEditInput = (EditText) findViewById(R.id.edit_add_ingredient_input);
        // The hint wording differs by destination.
        if(mWhere == USED_IN_REFRIGERATOR){
            mEditInput.setHint("재료명이나 보관할 음식을 입력하세요");
        }else{
            mEditInput.setHint("재료명이나 상품을 입력하세요");
        }
        mEditInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the EditText still takes focus
                // and places the cursor itself.
                return false;
            }
        });
        mEditInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Adds the first result whose title equals the typed text exactly (case and spaces
                // count). For example, with "onion" typed and an IngredientItem titled "onion" at
                // index 2, index 2 is sent to the destination and the loop stops. Items of any
                // other type get an empty title and never match a non-empty keyword.
                if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = mEditInput.getText().toString();
                    int count = mAdapterSearchResult.getItemCount();
                    for(int i=0; i < count; i++){
                        Object searchItem = mAdapterSearchResult.mSearchResultItems.get(i);
                        String title = "";
                        if(searchItem instanceof SearchManager.IngredientItem){
                            SearchManager.IngredientItem ingredient = (SearchManager.IngredientItem) searchItem;
                            title = ingredient.ingredient_title;
                        }else if(searchItem instanceof SearchManager.EtcItem){
                            SearchManager.EtcItem item = (SearchManager.EtcItem) searchItem;
                            title = item.title;
                        }
                        if(keyword.equals(title)){
                            if(mWhere == USED_IN_REFRIGERATOR){
                                requestAddToRefrigerator(i);
                            }else{
                                requestAddToShoppingCart(i);
                            }
                            // Empties the field, which in turn clears the results through the
                            // TextWatcher.
                            clearSearchResult();
                            break;
                        }
                    }
                }
                // Returning false lets the IME's default action still run after the match check.
                return false;
            }
        });
        mEditInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change sends a new request with no delay. Responses to earlier keystrokes
                // are dropped in onEvent by comparing transaction ids.
                String searchWord = s.toString();
                if(searchWord.equals("")){
                    mAdapterSearchResult.clearSearchResult();
                    hideSearchResult();
                }else{
                    requestSearchIngredient(searchWord);
                }
            }
        });
        mLayoutCountTip = (RelativeLayout) findViewById(R.id.layout_add_ingredient_count_tip);
        mTextCountTip = (TextView) findViewById(R.id.text_add_ingredient_count_tip);
        mViewPager = (ViewPager) findViewById(R.id.pager_add_ingredient_recommend);
        // Eight category tabs; see MyPagerAdapter.
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        mTabLayout = (TabLayout) findViewById(R.id.tablayout_add_ingredient);
        mTabLayout.setupWithViewPager(mViewPager);
        mLayoutSearchResult = (RelativeLayout) findViewById(R.id.layout_add_ingredient_result);
        mAdapterSearchResult = new SearchResultAdapter();
        mRecyclerIngredients = (RecyclerView) findViewById(R.id.recycler_add_ingredient_result_list);
        mRecyclerIngredients.setLayoutManager(new GridLayoutManager(mContext, COL_COUNT));
        mRecyclerIngredients.setAdapter(mAdapterSearchResult);
        // A custom item animator drives how grid items change.
        mRecyclerIngredients.setItemAnimator(new IngredientSelectAnimator(new AccelerateInterpolator()));
        mTextResultTitle = (TextView) findViewById(R.id.text_add_ingredient_result_title);
        // Must run after mRecyclerIngredients is found, since it attaches the listener to it.
        setSearchClickListener();
    }

    @Override
    public void onDestroy(){
        // Pairs with the registration in onCreate so that no events reach a destroyed activity.
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // 재료가 냉장고에 추가되었다면 냉장고 서비스 재 로딩
        if(mIngredientAdded){
            mRefrigeratorManager.loadBody();
            mRefrigeratorManager.loadBodyToClean();
        }

        super.onBackPressed();
    }

    /**
     * Maps tab positions to an "igd_type" fragment argument and a tab title. Position 0 sends an
     * empty string and positions 1 to 7 send "0" to "6". getItem, getPageTitle and getCount must
     * stay in step; a position outside 0 to 7 gets an empty Bundle and an empty title.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when it has no fragment for that position
            // yet, so this builds each tab's fragment once per fragment manager state.
            Fragment fragment = new AddIngredientFragment();
            Bundle args = new Bundle();
            switch(position){
                case 0:
                    args.putString("igd_type", ""); // 인기
                    break;
                case 1:
                    args.putString("igd_type", "0"); // 채소/과일
                    break;
                case 2:
                    args.putString("igd_type", "1"); // 육류
                    break;
                case 3:
                    args.putString("igd_type", "2"); // 수산물
                    break;
                case 4:
                    args.putString("igd_type", "3"); // 곡물/견과류
                    break;
                case 5:
                    args.putString("igd_type", "4"); // 양념/소스
                    break;
                case 6:
                    args.putString("igd_type", "5"); // 가공/유제품
                    break;
                case 7:
                    args.putString("igd_type", "6"); // 기타
                    break;
            }
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return 8;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            switch(position){
                case 0:
                    title = "인기";
                    break;
                case 1:
                    title = "채소/과일";
                    break;
                case 2:
                    title = "육류";
                    break;
                case 3:
                    title = "수산물";
                    break;
                case 4:
                    title = "곡물/견과류";
                    break;
                case 5:
                    title = "양념/소스";
                    break;
                case 6:
                    title = "가공/유제품";
                    break;
                case 7:
                    title = "기타";
                    break;
            }
            return title;
        }
    }

    /**
     * Increments the total before showing it, so the third success reads "+3". The exit animation
     * is started only when the enter animation ends, which chains the two.
     */
    private void showCountTip(){
        mAddedCount++;

        mTextCountTip.setText("+" + mAddedCount);
        final Animation aniEnter = AnimationUtils.loadAnimation(mContext, R.anim.add_ingredient_count_tip_enter);
        mLayoutCountTip.startAnimation(aniEnter);
        mLayoutCountTip.setVisibility(View.VISIBLE);
        aniEnter.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation aniExit = AnimationUtils.loadAnimation(mContext, R.anim.add_ingredient_count_tip_exit);
                mLayoutCountTip.startAnimation(aniExit);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks for the keyboard even if the user did not explicitly request it.
        imm.showSoftInput(mEditInput, InputMethodManager.SHOW_FORCED);
    }

    private void hideKeyboard() {
        Log.d("Keyboard", "hideKeyboard");
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the window token of whichever view currently has focus.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); // hide
    }

    /**
     * The search and recommend managers are always created. Only one destination manager is
     * created, chosen by mWhere, and the other stays null, so every destination call is reached
     * through a check on mWhere.
     */
    private void initManager(){

        mSearchManager = new SearchManager(mContext)
                .setFrom(FROM);
        mRecommendManager = new RecommendManager(mContext)
                .setFrom(FROM);
        if(mWhere == USED_IN_REFRIGERATOR){
            mRefrigeratorManager = new RefrigeratorManager(mContext)
                    .setFrom(FROM);
        }else if(mWhere == USED_IN_SHOPPING){
            mShoppingManager = new ShoppingManager(mContext)
                    .setFrom(FROM);
        }
    }

    /**
     * Creates the adapter lazily; onCreate already builds one, so this only acts if the field was
     * null.
     */
    private void setSearchAdapter(){
        if(mAdapterSearchResult == null){
            mAdapterSearchResult = new SearchResultAdapter();
        }
    }

    /**
     * Exactly one click listener is attached, matching the destination; both kinds call the add
     * request for the tapped position.
     */
    private void setSearchClickListener(){
        if(mWhere == USED_IN_REFRIGERATOR){
            mRecyclerIngredients.addOnItemTouchListener(new RecyclerItemClickListener(mContext, new AddRefrigeratorClickListener()));
        }else if(mWhere == USED_IN_SHOPPING){
            mRecyclerIngredients.addOnItemTouchListener(new RecyclerItemClickListener(mContext, new AddShoppingCartClickListener()));
        }
    }

    private class AddRefrigeratorClickListener implements RecyclerItemClickListener.OnItemClickListener{

        @Override
        public void onItemClick(View v, int position) {

            // The flag only prevents setting the selection twice; the add request below is still
            // sent on every tap.
            if(!mAdapterSearchResult.mStateSelect.get(position)){ // 선택 안된 상태라면 (중복 선택 방지)
                mAdapterSearchResult.setSelectIngredient(position);
            }

            SimpleDraweeView ingredientPhoto = (SimpleDraweeView) v.findViewById(R.id.image_item_add_ingredient);
            // The animation is built by SearchResource for the tapped photo and plays while the
            // add request is already on its way.
            final Animation aniClick = mResource.getClickAnimation(ingredientPhoto);
            ingredientPhoto.startAnimation(aniClick);

            requestAddToRefrigerator(position);

            aniClick.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing waits for the tap animation to finish, so the result grid is not
                    // reset mid-animation.
                    clearSearchResult();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Same flow as the refrigerator listener, but the item goes to the shopping memo.
     */
    private class AddShoppingCartClickListener implements RecyclerItemClickListener.OnItemClickListener{

        @Override
        public void onItemClick(View v, int position) {

            if(!mAdapterSearchResult.mStateSelect.get(position)){ // 선택 안된 상태라면 (중복 선택 방지)
                mAdapterSearchResult.setSelectIngredient(position);
            }

            SimpleDraweeView ingredientPhoto = (SimpleDraweeView) v.findViewById(R.id.image_item_add_ingredient);
            final Animation aniClick = mResource.getClickAnimation(ingredientPhoto);
            ingredientPhoto.startAnimation(aniClick);

            requestAddToShoppingCart(position);

            aniClick.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    clearSearchResult();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    private void requestSearchIngredient(String keyword){

        // Offset 0 and REQUEST_COUNT items; the answer comes back asynchronously as an
        // IngredientSearchEvent.
        mSearchManager.searchIngredient(0, REQUEST_COUNT, keyword);
    }

    private void requestAddToRefrigerator(int position){
        // Dispatches on the item's runtime type. Catalogue ingredients are added by ingredient
        // number. Free-text EtcItems are added by title after a toast telling the user the typed
        // food is stored but not used for refrigerator recommendations.
        Object searchItem = mAdapterSearchResult.mSearchResultItems.get(position);

        if(searchItem instanceof SearchManager.IngredientItem) {
            SearchManager.IngredientItem ingredientItem = (SearchManager.IngredientItem) searchItem;
            mRefrigeratorManager.addIngredientFromSearch(ingredientItem.ingredient_no);
        }else if(searchItem instanceof SearchManager.EtcItem) {
            Toast.makeText(this, "직접 입력한 음식을 넣습니다.\n냉장고 재료 추천에 활용되지 않습니다", Toast.LENGTH_SHORT).show();
            SearchManager.EtcItem etcItem = (SearchManager.EtcItem) searchItem;
            mRefrigeratorManager.addTxttemFromRefrigerator(etcItem.title);
        }else if(searchItem instanceof RecommendManager.Ingredient){
            RecommendManager.Ingredient ingredientItem = (RecommendManager.Ingredient) searchItem;
            mRefrigeratorManager.addIngredientFromSearch(ingredientItem.ingredient_no);
        }

        // The keyboard is hidden after every refrigerator add attempt, whatever the item type.
        hideKeyboard();
    }

    private void requestAddToShoppingCart(int position){
        // Same type dispatch as requestAddToRefrigerator, with no toast and no keyboard change;
        // free-text items go through addEtcItemFromSearch.
        Object searchItem = mAdapterSearchResult.mSearchResultItems.get(position);

        if(searchItem instanceof SearchManager.IngredientItem) {
            SearchManager.IngredientItem ingredientItem = (SearchManager.IngredientItem) searchItem;
            mShoppingManager.addIngredientFromSearch(ingredientItem.ingredient_no);
        }else if(searchItem instanceof SearchManager.EtcItem) {
            SearchManager.EtcItem etcItem = (SearchManager.EtcItem) searchItem;
            mShoppingManager.addEtcItemFromSearch(etcItem.title);
        }else if(searchItem instanceof RecommendManager.Ingredient){
            RecommendManager.Ingredient ingredientItem = (RecommendManager.Ingredient) searchItem;
            mShoppingManager.addIngredientFromSearch(ingredientItem.ingredient_no);
        }
    }

    /**
     * Adds by ingredient number to the destination mWhere selects; for any other mWhere value it
     * does nothing.
     */
    public void addIngredient(String ingredient_no){

        if(mWhere == USED_IN_REFRIGERATOR){
            mRefrigeratorManager.addIngredientFromSearch(ingredient_no);
        }else if(mWhere == USED_IN_SHOPPING){
            mShoppingManager.addIngredientFromSearch(ingredient_no);
        }
    }

    /**
     * The result panel and the tabs/pager are shown alternately; these two methods keep the three
     * views in opposite states.
     */
    public void showSearchResult(){
        mLayoutSearchResult.setVisibility(View.VISIBLE);
        mTabLayout.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);
    }

    public void hideSearchResult(){
        mLayoutSearchResult.setVisibility(View.GONE);
        mTabLayout.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.VISIBLE);
    }

    public void clearSearchResult(){
        // setText("") runs the TextWatcher synchronously, so the adapter is already cleared and
        // the results hidden before the count check below runs.
        mEditInput.setText("");
        mEditInput.clearFocus();

        if(mAdapterSearchResult.getItemCount() == 1){
            hideSearchResult();
        }
    }

    @Subscribe
    public void onEvent(final SearchManager.IngredientSearchEvent event) {

        // Status 0 is treated as success; any other status is ignored and leaves the screen as it
        // was.
        if(event.getStatus() == 0) {

            long trId = event.getTrid();

            // Only the response to the most recent request is shown. Typing "a" and then "ab"
            // sends two requests; if the "a" response arrives after "ab" was sent, its trid no
            // longer matches and it is dropped.
            if (mSearchManager.getLastSearchIngredientTrid() == trId) {

                showSearchResult();
                mTextResultTitle.setText("검색결과 입니다.");

                mStateOfRecommend = false;
                List<SearchManager.IngredientItem> ingredients = new ArrayList<>();
                // Null lists from the response are swapped for empty lists so that setItems can
                // call addAll on both.
                if (event.mReceiveBody.ingredients != null) {
                    ingredients = event.mReceiveBody.ingredients;
                }
                List<SearchManager.EtcItem> etcItems = new ArrayList<>();
                if (event.mReceiveBody.items != null) {
                    etcItems = event.mReceiveBody.items;
                }
                setSearchAdapter();
                // The adapter is attached again before loading, in case setSearchAdapter had to
                // create a new one.
                mRecyclerIngredients.setAdapter(mAdapterSearchResult);
                mAdapterSearchResult.loadSearchResult(ingredients, etcItems);
            }
        }
    }
    @Subscribe
    public void onEvent(final SearchManager.RecipeSearchEvent event) {

    }

    /**
     * On success, shows the counter and toast and marks the refrigerator for reload when the user
     * goes back.
     */
    @Subscribe
    public void onEvent(final RefrigeratorManager.AddFromSearchEvent event) {

        if(event.getStatus() == 0){
            showCountTip();

            mToastCommon.setText("냉장고에 추가 되었습니다.");
            mToastCommon.show();

            mIngredientAdded = true;
        }
    }

    /**
     * A different add event from the refrigerator manager, handled with the same counter, toast
     * and reload flag.
     */
    @Subscribe
    public void onEvent(final RefrigeratorManager.AddPictemEvent event) {

        if(event.getStatus() == 0){
            showCountTip();

            mToastCommon.setText("냉장고에 추가 되었습니다.");
            mToastCommon.show();

            mIngredientAdded = true;

        }
    }

    /**
     * Shopping successes update the counter and toast but never set mIngredientAdded, so going
     * back reloads nothing.
     */
    @Subscribe
    public void onEvent(final ShoppingManager.AddFromSearchEvent event) {

        if(event.getStatus() == 0){
            showCountTip();

            mToastCommon.setText("장보기 메모에 추가 되었습니다.");
            mToastCommon.show();
        }
    }

    /**
     * Keeps two parallel lists that must stay the same length, results and their selection flags.
     * Ingredients come first and free-text items after, so 3 ingredients and 2 items give
     * ingredients at positions 0 to 2, items at 3 and 4, and five false flags.
     */
    private class SearchResultAdapter
            extends RecyclerView.Adapter<SearchResultAdapter.ViewHolder>{

        private List<Object> mSearchResultItems = new ArrayList<>();
        private List<Boolean> mStateSelect = new ArrayList<>(); // 아이템 검색 결과 선택했는지 상태

        public SearchResultAdapter() {
        }

        @Override
        public SearchResultAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_add_ingredient, parent, false);
            ViewHolder viewHolder = new ViewHolder(v);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(SearchResultAdapter.ViewHolder holder, int position) {

            // Types other than the two search item kinds leave the URL and the title null.
            final Object searchItem = mSearchResultItems.get(position);

            String imgUrl = null;
            String title = null;
            if(searchItem instanceof SearchManager.IngredientItem){
                SearchManager.IngredientItem ingredient = (SearchManager.IngredientItem) searchItem;
                imgUrl = ingredient.ingredient_img_url;
                title = ingredient.ingredient_title;
            }else if(searchItem instanceof SearchManager.EtcItem){
                SearchManager.EtcItem item = (SearchManager.EtcItem) searchItem;
                imgUrl = item.img_url;
                title = item.title;
            }
            // The image view loads the picture from the URI itself.
            holder.mImageContent.setImageURI(Uri.parse(imgUrl));
            holder.mTextContentTitle.setText(title);
        }

        @Override
        public int getItemCount() {

            // Guards against a null list, although the field is initialized at declaration.
            return (mSearchResultItems == null) ? 0 : mSearchResultItems.size();
        }

        /**
         * Clears both lists together to keep positions and flags aligned.
         */
        private void initDatas(){
            mSearchResultItems.clear();
            mStateSelect.clear();
        }

        /**
         * Appends to whatever the lists hold, so it must follow initDatas for a fresh load.
         */
        private void setItems(List<SearchManager.IngredientItem> ingredientItems,
                              List<SearchManager.EtcItem> etcItems){
            mSearchResultItems.addAll(ingredientItems);
            mSearchResultItems.addAll(etcItems);

            int items_size = mSearchResultItems.size();
            for(int i=0; i < items_size; i++){
                mStateSelect.add(false);
            }
        }

        public void loadSearchResult(List<SearchManager.IngredientItem> ingredientItems, List<SearchManager.EtcItem> etcItems){

            initDatas();
            setItems(ingredientItems, etcItems);
            // Rebinds the whole grid, since positions are rebuilt from scratch.
            notifyDataSetChanged();
        }

        public void clearSearchResult(){

            initDatas();
            notifyDataSetChanged();
        }

        /**
         * Position must lie within the current result list, or List.set throws.
         */
        public void setSelectIngredient(int position){

            mStateSelect.set(position, true);
        }

        // Provide a reference to the views for each data item
        public class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * Looked up once per holder so binding does not repeat findViewById.
             */
            public SimpleDraweeView mImageContent;
            public TextView mTextContentTitle;

            public ViewHolder(View v) {
                super(v);
                mImageContent = (SimpleDraweeView) v.findViewById(R.id.image_item_add_ingredient);
                mTextContentTitle = (TextView) v.findViewById(R.id.text_item_add_ingredient);
            }
        }
    }
}
