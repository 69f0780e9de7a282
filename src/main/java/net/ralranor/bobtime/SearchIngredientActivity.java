/*
 * Lets the user search ingredients and add them either to the refrigerator or to the shopping
 * list, chosen by the "where" intent extra. Each text change sends a search through SearchManager,
 * and a recommended list is requested through RecommendManager when the screen opens, when the
 * clear button is pressed and after an ingredient is added by pressing done. Results arrive as
 * EventBus events that swap one of two adapters onto the same four-column grid. mStateOfRecommend
 * records which adapter is showing, so click positions and the add methods read the matching list.
 * Adds go through RefrigeratorManager or ShoppingManager, and their completion events show a toast
 * and return focus to the input.
 */
package net.ralranor.bobtime;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import net.ralranor.bobtime.search.IngredientSelectAnimator;
import net.ralranor.bobtime.search.SearchResource;
import net.ralranor.bobtime.util.MyUtil;
import net.ralranor.bobtime.util.RecyclerItemClickListener;
import net.ralranor.bobtime.util.manager.RecommendManager;
import net.ralranor.bobtime.util.manager.RefrigeratorManager;
import net.ralranor.bobtime.util.manager.SearchManager;
import net.ralranor.bobtime.util.manager.ShoppingManager;

public class SearchIngredientActivity extends AppCompatActivity {

    /**
     * 상수 ************************************
     */
    private static final int COL_COUNT = 4;
    /**
     * Passed as the count with a start of 0 on every search, so only the first 50 matches are
     * requested.
     */
    private static final int REQUEST_COUNT = 50;
    /**
     * Tag handed to every manager through setFrom, marking requests as coming from this screen.
     */
    private static final String FROM = "SearchIngredientActivity | ";

    /**
     * Values expected in the "where" extra. The default 0 matches neither, so initManager creates
     * no add manager and setSearchClickListener attaches no item listener.
     */
    public static final int USED_IN_SHOPPING = 1;
    public static final int USED_IN_REFRIGERATOR = 2;

    /**
     * 멤버 변수 **********************************
     */
    private MyApplication mApp;
    private Context mContext;

    /**
     * Read once in onCreate, before initManager, because both manager creation and click-listener
     * setup branch on it.
     */
    private int mWhere;
    /**
     * True after a recommend load event and false after a search result event. The add methods and
     * click listeners use it to decide which adapter's list a position indexes.
     */
    private boolean mStateOfRecommend;

    private ImageButton mBtnBack;
    private ImageButton mBtnClear;
    private EditText mEditInput;
    private RecyclerView mRecyclerIngredients;
    private TextView mTextResultTitle;

    /**
     * Both adapters live side by side; the event handlers swap whichever one is current onto
     * mRecyclerIngredients, and each keeps its data while detached.
     */
    private SearchResultAdapter mAdapterSearchResult;
    private RecommendIngredientAdapter mAdapterRecommendIngredient;

    private SearchResource mResource;

    private SearchManager mSearchManager;
    private RefrigeratorManager mRefrigeratorManager;
    private ShoppingManager mShoppingManager;
    private RecommendManager mRecommendManager;

    /************************************************* 라이프 사이클 **********************************************************/

    /**
     * 액티비티 생성
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mContext is the application context, used for managers and the layout manager; toasts
        // use the activity itself.
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();
        mApp = (MyApplication) getApplication();
        // Shared resource holder that supplies the select drawable for view holders and the click
        // animation for tapped photos.
        mResource = SearchResource.getInstance(mContext);

        setContentView(R.layout.activity_search_ingredient);

        // EventBus rejects registering the same subscriber twice, so registration is skipped if it
        // is already in place.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Defaults to 0 when the extra is missing, which matches neither USED_IN_ constant.
        mWhere = getIntent().getIntExtra("where", 0);

        // Must come after mWhere is read, since it decides which add manager gets created.
        initManager();

        // COMP : 뒤로가기 버튼 인지
        mBtnBack = (ImageButton) findViewById(R.id.btn_search_ingredient_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // COMP : 지우기 버튼 인지
        mBtnClear = (ImageButton) findViewById(R.id.btn_search_ingredient_clear);
        mBtnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text also fires afterTextChanged, which clears the search adapter;
                // the clear and recommend request then return the grid to recommendations.
                mEditInput.setText("");
                mAdapterSearchResult.clearSearchResult();
                requestRecommendIngredient();
            }
        });

        // COMP : 에딧텍스트 인지
        mEditInput = (EditText) findViewById(R.id.edit_search_ingredient_input);
        mEditInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });
        mEditInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only done and search keyboard actions try to add; any other action returns false
                // untouched.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // COMP : 입력 정보
                    String keyword = mEditInput.getText().toString();

                    // COMP : 현재 알맞은 재료를 찾았는가 검사하기
                    String findName;
                    Object searchItem;
                    // Scans only the search-result list and compares titles exactly and
                    // case-sensitively, so a partial or differently cased word adds nothing.
                    int itemCount = mAdapterSearchResult.getItemCount();
                    for (int i = 0; i < itemCount; i++) {
                        searchItem = mAdapterSearchResult.mSearchResultItems.get(i);
                        findName = "";
                        if (searchItem instanceof SearchManager.IngredientItem) {
                            findName = ((SearchManager.IngredientItem) searchItem).ingredient_title;
                        } else if (searchItem instanceof SearchManager.EtcItem) {
                            findName = ((SearchManager.EtcItem) searchItem).title;
                        }

                        if (keyword.equals(findName)) {

                            // The index i comes from the search list, so the add methods must read that list.
                            boolean stateOfRecommend = mStateOfRecommend;
                            mStateOfRecommend = false;
                            if (mWhere == USED_IN_REFRIGERATOR) {
                                // COMP : 냉장고에 추가
                                requestAddToRefrigerator(i);
                            } else {
                                // COMP : 장보기에 추가
                                requestAddToShoppingCart(i);
                            }
                            mStateOfRecommend = stateOfRecommend;

                            // COMP : 입력 초기화
                            mAdapterSearchResult.clearSearchResult();
                            requestRecommendIngredient();
                            mEditInput.setText("");

                            mEditInput.requestFocus();
                            // Only the first matching title is added, even if several items share
                            // it.
                            break;
                        }
                    }

                    // Returning false leaves the framework's default handling of the action in
                    // place.
                    return false;
                }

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
                // Every edit sends a new search with no delay; late answers to older words are
                // dropped in the search event handler by transaction id.
                String searchWord = s.toString();

                if (searchWord.equals("")) {
                    mAdapterSearchResult.clearSearchResult();
                } else {
                    // COMP : 재료 검색 변경
                    requestSearchIngredient(searchWord);
                }
            }
        });

        // COMP : 검색 목록 보여주기
        mAdapterSearchResult = new SearchResultAdapter();
        mRecyclerIngredients = (RecyclerView) findViewById(R.id.recycler_search_ingredient_result_list);
        // Four columns, from COL_COUNT.
        mRecyclerIngredients.setLayoutManager(new GridLayoutManager(mContext, COL_COUNT));
        mRecyclerIngredients.setAdapter(mAdapterSearchResult);
        // Custom item animator with an accelerating interpolator for changes in the grid.
        mRecyclerIngredients.setItemAnimator(new IngredientSelectAnimator(new AccelerateInterpolator()));

        // COMP : 검색 타이틀
        mTextResultTitle = (TextView) findViewById(R.id.text_search_ingredient_result_title);

        // COMP : 재료 클릭 이벤트
        setSearchClickListener();

        // First content on screen is the recommended list; search results replace it only once
        // typing starts.
        requestRecommendIngredient();
    }

    /**
     * Unregisters so the bus stops delivering manager events to a destroyed activity.
     */
    @Override
    public void onDestroy() {
        // COMP : 이벤트버스 등록 해제
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 키보드 없애기
     */
    private void hideKeyboard() {
        // Needs a view that currently has focus, because its window token tells the input method
        // which window to hide for.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 매니저 등록하기
     */
    private void initManager() {
        // setFrom returns the manager itself, so construction and tagging chain into one
        // assignment.
        mSearchManager = new SearchManager(mContext).setFrom(FROM);
        mRecommendManager = new RecommendManager(mContext).setFrom(FROM);

        // At most one add manager is built, matching mWhere; the add method for the other mode
        // must not be reached.
        if (mWhere == USED_IN_REFRIGERATOR) {
            mRefrigeratorManager = new RefrigeratorManager(mContext).setFrom(FROM);
        } else if (mWhere == USED_IN_SHOPPING) {
            mShoppingManager = new ShoppingManager(mContext).setFrom(FROM);
        }
    }

    /**
     * 재료 검색 어댑터가 없으면 새로 만들기
     */
    private void setSearchAdapter() {
        // onCreate already builds the adapter, so this only matters if the field was never set.
        if (mAdapterSearchResult == null) {
            mAdapterSearchResult = new SearchResultAdapter();
        }
    }

    /**
     * 재료 선택 클릭 이벤트 리스너
     */
    private void setSearchClickListener() {
        // COMP : 재료 선택 클릭 인지
        if (mWhere == USED_IN_REFRIGERATOR) {
            // RecyclerItemClickListener turns touches on the grid into item clicks with a
            // position, handed to the listener matching the current mode.
            mRecyclerIngredients.addOnItemTouchListener(new RecyclerItemClickListener(mContext, new AddRefrigeratorClickListener()));
        } else if (mWhere == USED_IN_SHOPPING) {
            mRecyclerIngredients.addOnItemTouchListener(new RecyclerItemClickListener(mContext, new AddShoppingCartClickListener()));
        }
    }

    /**
     * 재료 검색
     *
     * @param searchWord
     */
    private void requestSearchIngredient(String searchWord) {
        // Start 0 and count REQUEST_COUNT; SearchManager tracks the transaction id of this latest
        // request for the event check.
        mSearchManager.searchIngredient(0, REQUEST_COUNT, searchWord);
    }

    /**
     * 추천 재료 요청
     */
    private void requestRecommendIngredient() {
        // The answer comes back as LoadRecommendIngredientEvent, which switches the grid to the
        // recommend adapter.
        mRecommendManager.loadRecommendIngredient();
    }

    /**
     * 재료 -> 냉장고에 추가
     *
     * @param position
     */
    private void requestAddToRefrigerator(int position) {

        Object searchItem;
        // Position must be valid for whichever list mStateOfRecommend selects; the two lists can
        // differ in size and order.
        if (mStateOfRecommend) {
            searchItem = mAdapterRecommendIngredient.mRecommendIngredients.get(position);
        } else {
            searchItem = mAdapterSearchResult.mSearchResultItems.get(position);
        }

        if (searchItem instanceof SearchManager.IngredientItem) {
            SearchManager.IngredientItem mealItem = (SearchManager.IngredientItem) searchItem;

            // COMP : 냉장고에 추가하기
            mRefrigeratorManager.addIngredientFromSearch(mealItem.ingredient_no);
        } else if (searchItem instanceof SearchManager.EtcItem) {
            // Free-text items cannot go into the refrigerator, so a toast is shown and no request
            // is sent.
            Toast.makeText(SearchIngredientActivity.this, "넣을 수 없는 재료 입니다.", Toast.LENGTH_SHORT).show();
            return;
        } else if (searchItem instanceof RecommendManager.Ingredient){
            RecommendManager.Ingredient ingredient = (RecommendManager.Ingredient) searchItem;

            // COMP : 냉장고에 추가
            mRefrigeratorManager.addIngredientFromSearch(ingredient.ingredient_no);
        }
    }


    /**
     * 재료 -> 장보기에 추가
     *
     * @param position
     */
    private void requestAddToShoppingCart(int position) {

        Object searchItem;
        if (mStateOfRecommend) {
            searchItem = mAdapterRecommendIngredient.mRecommendIngredients.get(position);
        } else {
            searchItem = mAdapterSearchResult.mSearchResultItems.get(position);
        }

        // Shopping accepts all three item kinds; etc items are added by their title, while the
        // other two kinds are added by ingredient_no.
        if (searchItem instanceof SearchManager.IngredientItem) {
            SearchManager.IngredientItem ingredientItem = (SearchManager.IngredientItem) searchItem;

            // COMP : 장보기에 추가하기
            mShoppingManager.addIngredientFromSearch(ingredientItem.ingredient_no);


        } else if (searchItem instanceof SearchManager.EtcItem) {
            SearchManager.EtcItem etcItem = (SearchManager.EtcItem) searchItem;

            // COMP : 기타 재료 장보기에 추가하기
            mShoppingManager.addEtcItemFromSearch(etcItem.title);
        } else if (searchItem instanceof RecommendManager.Ingredient) {
            RecommendManager.Ingredient ingredient = (RecommendManager.Ingredient) searchItem;

            // COMP : 추천 재료 장보기에 추가하기
            mShoppingManager.addIngredientFromSearch(ingredient.ingredient_no);
        }
    }

    /************************************ 이벤트 버스 설정 **************************************/

    @Subscribe
    public void onEvent(SearchManager.IngredientSearchEvent event) {
        // Status 0 means success, and the trid check drops stale answers: typing "a" then "ab"
        // sends two searches, and if the "a" reply arrives after "ab" was sent, its trid no longer
        // equals the last one and it is ignored.
        if (event.getStatus() == 0 && event.getTrid() == mSearchManager.getLastSearchIngredientTrid()) {
            // COMP : 데이터 가져오기
            mTextResultTitle.setText("검색결과 입니다.");
            mStateOfRecommend = false;
            List<SearchManager.IngredientItem> ingredientItems = new ArrayList<>();
            // Missing lists become empty ones so setItems can call addAll without special cases.
            if (event.mReceiveBody.ingredients != null) {
                ingredientItems = event.mReceiveBody.ingredients;
            }

            List<SearchManager.EtcItem> etcItems = new ArrayList<>();
            if (event.mReceiveBody.items != null) {
                etcItems = event.mReceiveBody.items;
            }

            // COMP : 재료 어댑터 할당하기
            setSearchAdapter();
            // Swaps the search adapter back onto the grid in case the recommend adapter was
            // showing.
            mRecyclerIngredients.setAdapter(mAdapterSearchResult);
            mAdapterSearchResult.loadSearchResult(ingredientItems, etcItems);
        }
    }

    @Subscribe
    public void onEvent(SearchManager.RecipeSearchEvent event) {
    }

    @Subscribe
    public void onEvent(RefrigeratorManager.AddFromSearchEvent event) {
        // Status 0 is the only case handled; on any other status nothing is shown.
        if (event.getStatus() == 0) {
            // COMP : 냉장고 추가
            Toast toast = Toast.makeText(SearchIngredientActivity.this, "냉장고에 추가 되었습니다.", Toast.LENGTH_SHORT);
            // A negative y offset raises the toast above center; on a screen where 1dp is 2px this
            // gives -240px.
            int offsetY = MyUtil.dp2px(mContext, 120.0F) * -1;
            toast.setGravity(Gravity.CENTER, 0, offsetY);
            toast.show();

            // COMP : 에딧텍스트 포커스 지정
            mEditInput.requestFocus();

        }
    }

    @Subscribe
    public void onEvent(ShoppingManager.AddFromSearchEvent event) {
        if (event.getStatus() == 0) {
            // COMP : 장보기 추가
            Toast toast = Toast.makeText(SearchIngredientActivity.this, "장보기 메모에 추가 되었습니다.", Toast.LENGTH_SHORT);
            // Same placement as the refrigerator toast, 120dp above center.
            int offsetY = MyUtil.dp2px(mContext, 120.0F) * -1;
            toast.setGravity(Gravity.CENTER, 0, offsetY);
            toast.show();

            // COMP : 에딧텍스트 포커스 지정
            mEditInput.requestFocus();
        }
    }

    @Subscribe
    public void onEvent(RecommendManager.LoadRecommendIngredientEvent event) {
        // The title wording depends on mode; anything other than USED_IN_REFRIGERATOR, including
        // 0, gets the shopping wording.
        if (event.getStatus() == 0) {

            if (mWhere == USED_IN_REFRIGERATOR) {
                mTextResultTitle.setText("요즘 이웃들의 많이 사용하는 재료들을 추천합니다.");
            } else {
                mTextResultTitle.setText("요즘 이웃들의 많이 구매하는 재료들을 추천합니다.");
            }

            // COMP : 추천 재료 갱신
            mStateOfRecommend = true;
            // Created lazily on the first successful load and reused afterwards, so its selection
            // flags are rebuilt on each load.
            if (mAdapterRecommendIngredient == null) {
                mAdapterRecommendIngredient = new RecommendIngredientAdapter();
            }

            mRecyclerIngredients.setAdapter(mAdapterRecommendIngredient);
            // The list from the response body is stored by reference, not copied.
            mAdapterRecommendIngredient.loadRecommendIngredients(event.mReceiveBody.ingredients);
        }
    }

    /************************************************ 클래스 ****************************************************************/

    /**
     * 재료 검색 목록 어댑터
     */
    private class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.ViewHolder> {

        /**
         * Holds IngredientItem entries followed by EtcItem entries, so grid positions map straight
         * to indexes here.
         */
        private List<Object> mSearchResultItems;
        /**
         * One flag per entry in mSearchResultItems, kept the same length by setItems and
         * initDatas.
         */
        private List<Boolean> mStateSelect;

        public SearchResultAdapter() {
            mSearchResultItems = new ArrayList<>();
            mStateSelect = new ArrayList<>();
        }

        @Override
        public SearchResultAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_search_ingredient_content, parent, false);

            SearchResultAdapter.ViewHolder viewHolder = new SearchResultAdapter.ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(SearchResultAdapter.ViewHolder holder, int position) {

            String itemImgUrl = null;
            String itemTitle = null;

            // Both item kinds expose an image URL and a title under different field names; this
            // branch picks the right pair.
            Object searchItem = mSearchResultItems.get(position);
            if (searchItem instanceof SearchManager.IngredientItem) {
                SearchManager.IngredientItem ingredientItem = (SearchManager.IngredientItem) searchItem;
                itemImgUrl = ingredientItem.ingredient_img_url;
                itemTitle = ingredientItem.ingredient_title;
            } else if (searchItem instanceof SearchManager.EtcItem) {
                SearchManager.EtcItem etcItem = (SearchManager.EtcItem) searchItem;
                itemImgUrl = etcItem.img_url;
                itemTitle = etcItem.title;
            }

            // COMP : 새로운 이미지 가져오기
            holder.mImageContent.setImageURI(Uri.parse(itemImgUrl));

            // COMP : 타이틀 설정
            holder.mTextContentTitle.setText(itemTitle);
        }

        @Override
        public int getItemCount() {
            // Reports 0 when the list is null, so the grid shows nothing instead of failing.
            return mSearchResultItems == null ? 0 : mSearchResultItems.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public SimpleDraweeView mImageContent;
            public ImageView mImageCheck;
            public TextView mTextContentTitle;

            public ViewHolder(View itemView) {
                super(itemView);

                mImageContent = (SimpleDraweeView) itemView.findViewById(R.id.image_item_search_ingredient_content);

                // COMP : 선택 이미지
                mImageCheck = (ImageView) itemView.findViewById(R.id.image_item_search_ingredient_content_select);
                // The check image always gets the shared select drawable; nothing in this adapter
                // changes its visibility.
                mImageCheck.setImageDrawable(mResource.mDrawableSelect);

                mTextContentTitle = (TextView) itemView.findViewById(R.id.text_item_search_ingredient_content_title);
            }
        }

        /**
         * 상태 초기화
         */
        private void initDatas() {
            mSearchResultItems.clear();
            mStateSelect.clear();
        }

        /**
         * 데이터 추가
         */
        private void setItems(List<SearchManager.IngredientItem> ingredientItems, List<SearchManager.EtcItem> etcItems) {
            // Ingredients go first: 3 ingredients and 2 etc items give 5 entries, indexes 0-2
            // ingredients and 3-4 etc items, with 5 false flags added below.
            mSearchResultItems.addAll(ingredientItems);
            mSearchResultItems.addAll(etcItems);

            int size = mSearchResultItems.size();
            for (int i = 0; i < size; i++) {
                mStateSelect.add(false);
            }
        }

        /**
         * 검색 결과 설정하기
         *
         * @param ingredientItems
         * @param etcItems
         */
        public void loadSearchResult(List<SearchManager.IngredientItem> ingredientItems, List<SearchManager.EtcItem> etcItems) {
            // Replaces rather than appends, so each search result fully overwrites the previous
            // one.
            initDatas();
            setItems(ingredientItems, etcItems);
            notifyDataSetChanged();
        }

        /**
         * 검색 결과 비우기
         */
        public void clearSearchResult() {
            initDatas();
            notifyDataSetChanged();
        }

        /**
         * 선택 하기
         */
        public void setSelectIngredient(int position) {
            // Only marks the flag; no notify is sent, so nothing on screen changes from this call.
            mStateSelect.set(position, true);
        }
    }

    /**
     * 추천 재료 목록 보여주기
     */
    private class RecommendIngredientAdapter extends RecyclerView.Adapter<RecommendIngredientAdapter.ViewHolder> {

        /**
         * Null until the first load; getItemCount returns 0 for that case.
         */
        private List<RecommendManager.Ingredient> mRecommendIngredients;
        /**
         * Parallel to mRecommendIngredients, one flag per entry, rebuilt on each load.
         */
        private List<Boolean> mStateOfSelect;

        /************************************************* 라이프 사이클 *********************************************************************/

        public RecommendIngredientAdapter() {
            mStateOfSelect = new ArrayList<>();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_search_ingredient_content, parent, false);

            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            RecommendManager.Ingredient ingredient = mRecommendIngredients.get(position);

            // COMP : 새로운 이미지 가져오기
            holder.mImageContent.setImageURI(Uri.parse(ingredient.ingredient_img_url));

            // COMP : 타이틀 설정
            holder.mTextContentTitle.setText(ingredient.ingredient_title);

            // COMP : 선택된 재료는 이미지 숨기기
            if (mStateOfSelect.get(position)) {
                // INVISIBLE keeps the cell's space in the grid, so other items do not shift when
                // one is selected.
                holder.mImageContent.setVisibility(View.INVISIBLE);
            } else {
                holder.mImageContent.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return mRecommendIngredients == null ? 0 : mRecommendIngredients.size();
        }

        /************************************************* 클래스 *******************************************************************************/

        public class ViewHolder extends RecyclerView.ViewHolder {

            public SimpleDraweeView mImageContent;
            public ImageView mImageCheck;
            public TextView mTextContentTitle;

            public ViewHolder(View itemView) {
                super(itemView);

                mImageContent = (SimpleDraweeView) itemView.findViewById(R.id.image_item_search_ingredient_content);

                // COMP : 선택 이미지
                mImageCheck = (ImageView) itemView.findViewById(R.id.image_item_search_ingredient_content_select);
                mImageCheck.setImageDrawable(mResource.mDrawableSelect);

                mTextContentTitle = (TextView) itemView.findViewById(R.id.text_item_search_ingredient_content_title);
            }
        }

        /**
         * 선택 상태 초기화
         */
        private void initStateOfSelect() {
            mStateOfSelect.clear();
        }

        /**
         * 추천 재료 목록 불러오기
         */
        public void loadRecommendIngredients(List<RecommendManager.Ingredient> recommendIngredients) {
            // Flags are cleared before rebuilding so their count matches the new list, e.g. 8
            // recommendations give exactly 8 false flags.
            initStateOfSelect();

            mRecommendIngredients = recommendIngredients;

            int size = mRecommendIngredients.size();
            for (int i = 0; i < size; i++) {
                mStateOfSelect.add(false);
            }

            notifyDataSetChanged();
        }


        /**
         * 선택 하기
         */
        public void setSelectIngredient(int position) {
            // No notify is sent, so the hidden photo shows only after the next rebind of that
            // position.
            mStateOfSelect.set(position, true);
        }
    }

    /**
     * 냉장고 추가 클릭 리스너
     */
    private class AddRefrigeratorClickListener implements RecyclerItemClickListener.OnItemClickListener {

        @Override
        public void onItemClick(View itemView, int position) {

            // COMP : 데이터 설정
            if (mStateOfRecommend) {
                // The flag flips only on the first tap; the add request below is still sent on
                // every tap.
                if (mAdapterRecommendIngredient.mStateOfSelect.get(position) == false) {
                    mAdapterRecommendIngredient.setSelectIngredient(position);
                }
            } else {
                if (mAdapterSearchResult.mStateSelect.get(position) == false) {
                    mAdapterSearchResult.setSelectIngredient(position);
                }
            }

            // COMP : 애니메이션 주기
            SimpleDraweeView ingredientPhoto = (SimpleDraweeView) itemView.findViewById(R.id.image_item_search_ingredient_content);
            // Animates the tapped photo itself, found inside the clicked item view, using the
            // shared click animation.
            ingredientPhoto.startAnimation(mResource.getClickAnimation(ingredientPhoto));

            // COMP : 데이터 보내기
            requestAddToRefrigerator(position);
        }
    }

    /**
     * 장보기 추가 클릭 리스너
     */
    private class AddShoppingCartClickListener implements RecyclerItemClickListener.OnItemClickListener {

        @Override
        public void onItemClick(View itemView, int position) {

            // COMP : 데이터 설정
            if (mStateOfRecommend) {
                // Same selection rule as the refrigerator listener: flag set once, request sent on
                // each tap.
                if (mAdapterRecommendIngredient.mStateOfSelect.get(position) == false) {
                    mAdapterRecommendIngredient.setSelectIngredient(position);
                }
            } else {
                if (mAdapterSearchResult.mStateSelect.get(position) == false) {
                    mAdapterSearchResult.setSelectIngredient(position);
                }
            }

            // COMP : 애니메이션 주기
            SimpleDraweeView ingredientPhoto = (SimpleDraweeView) itemView.findViewById(R.id.image_item_search_ingredient_content);
            // The click animation plays before the add request, so it runs whatever the server
            // answers.
            ingredientPhoto.startAnimation(mResource.getClickAnimation(ingredientPhoto));

            // COMP : 데이터 보내기
            requestAddToShoppingCart(position);
        }
    }

}
