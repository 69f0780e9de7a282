/*
 * Lets the user search recipes and add one, or a free-text item, to a plan for the day given in
 * the launching intent. Typed text is copied into a volatile field, and a background task polls it
 * every 500 ms and asks for tag suggestions whenever it changes. Suggestion and recipe-search
 * responses arrive as EventBus events that rebuild the suggestion list or fill the result list,
 * and scrolling near the end asks for the next page. Add buttons send requests through
 * PlanManager, whose success events show a toast; a text item success also closes the screen.
 * onDestroy unregisters from the bus and stops the polling loop under the activity's lock.
 */
package net.ralranor.bobtime;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.ralranor.bobtime.util.etc.EndlessRecyclerOnScrollListener;
import net.ralranor.bobtime.util.manager.PlanManager;
import net.ralranor.bobtime.util.manager.SearchManager;

import org.apache.commons.lang3.StringUtils;

public class AddPlanSearchActivity extends AppCompatActivity {
	private static final String TAG = "AddPlanSearchActivity";
	/**
	 * Page size sent with every searchRecipe call, both for the first page and for pages loaded
	 * while scrolling.
	 */
	private static final int RESULT_COUNT = 10;
	/**
	 * Static and private, so every instance of this screen shares this one worker thread; each
	 * instance's polling runnable is scheduled on it.
	 */
	private static final ScheduledExecutorService mWorker = Executors.newSingleThreadScheduledExecutor();
	private EventBus mEventBus = EventBus.getDefault();
	private MyApplication mApp;
	private Context mContext;

	private Tracker mTracker;

	private RecyclerView mRecyclerSuggest;
	private SuggestAdapter mAdapterSuggest;

	private RecyclerView mRecyclerResult;
	private ResultAdapter mAdapterResult;

	private ImageButton mBtnSearch;
	private ImageButton mBtnClear;
	private ImageButton mBtnBack;

	private LinearLayout mLayoutEmpty;
	private RelativeLayout mLayoutSuggest;
	private RelativeLayout mLayoutResult;
	private EditText mEditInputTagTitle;
	private SearchManager mSearchManager;
	private PlanManager mPlanManager;
	private MyEndlessRecyclerOnScrollListener mMyEndlessRecyclerOnScrollListener;
	/**
	 * Handle to the most recently scheduled polling run; it is replaced on each reschedule and
	 * guarded by the activity's monitor together with mDestroyed, so onDestroy cancels whichever
	 * run is current.
	 */
	ScheduledFuture<?> mScheduledTask = null;
	private Runnable mCheckSuggest = null;
	/**
	 * Last keyword sent for suggestions, read and written only by the polling runnable; starting
	 * empty means an empty field sends no request.
	 */
	private String mCurrentKeyword = "";
	/**
	 * Volatile because afterTextChanged writes it on the UI thread while the polling runnable
	 * reads it on the worker thread.
	 */
	private volatile String mInputText = "";
	private boolean mDestroyed = false;

	private SearchManager.RecipeSearchEvent.ReceiveBody mSearchResult;
	private String mSearchWord;
	/**
	 * Read from the "plan_day" intent extra and passed unchanged to every add request.
	 */
	private String mDay;
	/**
	 * A value of 1 makes the next RecipeSearchEvent replace the result adapter; larger values
	 * append to it.
	 */
	private int mCurrentPage = 1;
	private int mTotalPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		mApp = ((MyApplication) getApplication());

		mTracker = mApp.getDefaultTracker();
		mTracker.enableAdvertisingIdCollection(true);
		mTracker.setScreenName("AddPlanSearchActivity");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		// Paired with the unregister call in onDestroy.
		mEventBus.register(this);
		setContentView(R.layout.activity_add_plan_search);

		mSearchManager = new SearchManager(mContext).setFrom("AddPlanSearchActivity");
		mPlanManager = new PlanManager(mContext).setFrom("AddPlanSearchActivity");

		mLayoutSuggest = (RelativeLayout) findViewById(R.id.layout_add_plan_search_suggest);
		mLayoutResult = (RelativeLayout) findViewById(R.id.layout_add_plan_search_result);
		mLayoutEmpty = (LinearLayout) findViewById(R.id.layout_add_plan_search_empty);

		mRecyclerSuggest = (RecyclerView) findViewById(R.id.recycler_add_plan_search_suggest);
		mRecyclerSuggest.setHasFixedSize(true);
		mRecyclerSuggest.setLayoutManager(new LinearLayoutManager(mContext));

		mRecyclerResult = (RecyclerView) findViewById(R.id.recycler_add_plan_search_result);
		mRecyclerResult.setHasFixedSize(true);
		final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
		mRecyclerResult.setLayoutManager(linearLayoutManager);
		// Kept in a field so doSearch can reset its paging counters for a new keyword.
		mMyEndlessRecyclerOnScrollListener = new MyEndlessRecyclerOnScrollListener(linearLayoutManager);
		mRecyclerResult.addOnScrollListener(mMyEndlessRecyclerOnScrollListener);

		mEditInputTagTitle = (EditText) findViewById(R.id.edit_add_plan_search_input);
		mEditInputTagTitle.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				mInputText = s.toString();
				// Clearing the text shows the empty layout but leaves the result layout as it was;
				// any non-empty text hides results and shows suggestions.
				if (StringUtils.isEmpty(s.toString())) {
					mBtnSearch.setVisibility(View.VISIBLE);
					mBtnClear.setVisibility(View.GONE);
					mLayoutSuggest.setVisibility(View.GONE);
					mLayoutEmpty.setVisibility(View.VISIBLE);
				} else {
					mBtnSearch.setVisibility(View.GONE);
					mBtnClear.setVisibility(View.VISIBLE);
					mLayoutSuggest.setVisibility(View.VISIBLE);
					mLayoutEmpty.setVisibility(View.GONE);
					mLayoutResult.setVisibility(View.GONE);
				}
			}
		});
		mEditInputTagTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
					String newKeyword = mEditInputTagTitle.getText().toString();
					// doSearch writes the keyword back into the field, which runs afterTextChanged
					// and shows suggestions until the search response switches to the result
					// layout.
					doSearch(newKeyword);
				}
				return false;
			}
		});

		// These buttons are looked up after the watcher is added; the watcher only touches them
		// when the text changes, which happens after onCreate has finished.
		mBtnSearch = (ImageButton) findViewById(R.id.btn_add_plan_search);
		mBtnClear = (ImageButton) findViewById(R.id.btn_add_plan_search_clear);
		mBtnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text runs the watcher's empty branch, which restores the search
				// icon and the empty layout.
				mEditInputTagTitle.setText("");
			}
		});
		mBtnBack = (ImageButton) findViewById(R.id.btn_add_plan_search_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Polls the input field and requests tag suggestions whenever the keyword changes
		mCheckSuggest = new Runnable() {
			@Override
			public void run() {
				// The volatile field is read once so the comparison and the request use the same
				// value.
				String newKeyword = mInputText;
				if (!newKeyword.equals(mCurrentKeyword)) {
					mCurrentKeyword = newKeyword;
					mSearchManager.getTagAutoComplete(mCurrentKeyword);
				}
				// Holds the same lock as onDestroy: either mDestroyed is already set and nothing
				// is rescheduled, or the new future is stored before onDestroy cancels it. A run
				// already in progress is not interrupted, but it sees mDestroyed and stops the
				// chain.
				synchronized (AddPlanSearchActivity.this) {
					if (!mDestroyed)
						mScheduledTask = mWorker.schedule(mCheckSuggest, 500, TimeUnit.MILLISECONDS);
				}
			}
		};

		// Starts the polling chain; each run schedules the next one 500 ms later.
		mScheduledTask = mWorker.schedule(mCheckSuggest, 500, TimeUnit.MILLISECONDS);

		mDay = getIntent().getStringExtra("plan_day");

	}

	@Subscribe
	public void onEvent(SearchManager.TagAutoCompleteEvent event) {
		// Only status 0 updates the list; other statuses leave the previous suggestions on screen.
		if (event.getStatus() == 0) {
			SearchManager.TagAutoCompleteEvent.ReceiveBody receiveBody = event.getRecvData();
			// A fresh adapter per response replaces the whole suggestion list rather than merging
			// it.
			mAdapterSuggest = new SuggestAdapter(receiveBody.suggests);
			mRecyclerSuggest.setAdapter(mAdapterSuggest);
		}
	}

	@Subscribe
	public void onEvent(SearchManager.RecipeSearchEvent event) {
		if (event.getStatus() == 0) {

			mSearchResult = event.getRecvData();
			mTotalPage = mSearchResult.total_page;

			mLayoutSuggest.setVisibility(View.GONE);
			mLayoutEmpty.setVisibility(View.GONE);
			mLayoutResult.setVisibility(View.VISIBLE);
			hideKeyboard();

			// Page 1 builds a new adapter; later pages append to the adapter built for page 1.
			if (mCurrentPage == 1) {
				mAdapterResult = new ResultAdapter(mSearchResult.recipes, mSearchResult.text_items);
				mRecyclerResult.setAdapter(mAdapterResult);
			} else {
				// The adapter holds the list objects it was built with, so appending writes into
				// the first page's response lists.
				mAdapterResult.addItem(mSearchResult.recipes, mSearchResult.text_items);
				mAdapterResult.notifyDataSetChanged();
			}

		}

	}

	@Subscribe
	public void onEvent(PlanManager.AddRecipeEvent event) {
		if (event.getStatus() == 0) {
			Toast.makeText(this, "식단에 등록 되었습니다", Toast.LENGTH_SHORT).show();
		}
	}

	@Subscribe
	public void onEvent(PlanManager.AddTextItemEvent event) {
		if (event.getStatus() == 0) {
			Toast.makeText(this, "식단에 등록 되었습니다", Toast.LENGTH_SHORT).show();
			// A text item closes the screen once added, while a recipe add leaves it open so more
			// recipes can be added.
			finish();
		}
	}

	@Override
	public void onDestroy() {
		mEventBus.unregister(this);
		synchronized (this) {
			mDestroyed = true;
			if (mScheduledTask != null)
				mScheduledTask.cancel(false);
		}
		super.onDestroy();
	}

	private void doSearch(String searchWord) {
		// Resets this screen's page and the scroll listener's counters, so this response is
		// handled as a first page and replaces the result adapter.
		mCurrentPage = 1;
		mMyEndlessRecyclerOnScrollListener.clear();
		mSearchWord = searchWord;
		// Writing the keyword back triggers the TextWatcher as described at the editor-action
		// handler.
		mEditInputTagTitle.setText(mSearchWord);
		mSearchManager.searchRecipe(mCurrentPage, RESULT_COUNT, searchWord, "Y");
	}

	public void startRecipeActivity(SearchManager.Recipe recipe) {
		Intent intent = new Intent(mContext, RecipeActivity.class);
		intent.putExtra("recipe_no", recipe.recipe_no);
		intent.putExtra("recipe_codi", recipe.codi_name);
		intent.putExtra("recipe_name", recipe.name);
		// Photo extras are only added when the recipe has at least one image, and the first image
		// is used.
		if (recipe.imgs != null && recipe.imgs.size() > 0) {
			intent.putExtra("recipe_photo_bg", recipe.imgs.get(0).img_bgcolor);
			intent.putExtra("recipe_photo", recipe.imgs.get(0).img_url);
		}
		startActivity(intent);
	}

	public class SuggestAdapter extends RecyclerView.Adapter<SuggestAdapter.ViewHolder> {

		private List<String> mSuggestList;


		public SuggestAdapter(List<String> suggestList) {
			mSuggestList = suggestList;
		}

		@Override
		public int getItemCount() {
			return mSuggestList.size();
		}


		@Override
		public void onBindViewHolder(ViewHolder viewHolder, int i) {
			String suggest = mSuggestList.get(i);
			viewHolder.mTextMainTitle.setText(suggest);
		}


		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_add_plan_search_suggest, viewGroup, false);
			String s = mSuggestList.get(i);
			ViewHolder vh = new ViewHolder(v);
			return vh;
		}


		public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			protected TextView mTextMainTitle;


			public ViewHolder(View v) {
				super(v);
				v.setOnClickListener(this);
				mTextMainTitle = (TextView) v.findViewById(R.id.text_item_add_plan_search_suggest);
			}

			@Override
			public void onClick(View view) {
				// getAdapterPosition can be -1 while the layout is updating; the bounds check
				// ignores such clicks.
				final int i = getAdapterPosition();
				if (i >= 0 && i < mSuggestList.size()) {
					String suggest = mSuggestList.get(i);
					doSearch(suggest);
				}
			}
		}
	}

	public class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private static final int VIEW_TYPE_CONTENT = 1;
		private static final int VIEW_TYPE_TEXT_ITEM = 2;
		private static final int VIEW_TYPE_ADD_MY = 3;

		private List<SearchManager.Recipe> mResultList = new ArrayList<>();
		private List<SearchManager.TextItem> mTextItemList = new ArrayList<>();

		/**
		 * getItemCount calls size() on both lists, so neither argument may be null; the adapter
		 * keeps these list objects rather than copies of them.
		 */
		public ResultAdapter(List<SearchManager.Recipe> resultList, List<SearchManager.TextItem> textItemList) {
			this.mResultList.clear();
			this.mTextItemList.clear();
			this.mResultList = resultList;
			this.mTextItemList = textItemList;
		}

		/**
		 * recipes must be non-null, while a null text item list is skipped.
		 */
		public void addItem(List<SearchManager.Recipe> recipes, List<SearchManager.TextItem> textItemList) {
			mResultList.addAll(recipes);
			if (textItemList != null) {
				mTextItemList.addAll(textItemList);
			}
		}

		/**
		 * Joins ingredient titles with ", ", so titles a, b, c give "a, b, c"; an empty list gives
		 * "".
		 */
		private String convertIngredientsToString(List<SearchManager.IngredientItem> ingredients) {
			StringBuilder stringBuilder = new StringBuilder();
			int s = ingredients.size();
			for (int i = 0; i < s; i++) {
				stringBuilder.append(ingredients.get(i).ingredient_title);
				if (i != s - 1) stringBuilder.append(", ");
			}
			return stringBuilder.toString();
		}

		// The first row is the "add my own" row, followed by text items and then recipes
		@Override
		public int getItemCount() {
			// For example, 2 text items and 5 recipes give 8 rows.
			return mResultList.size() + mTextItemList.size() + 1;
		}


		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			RecyclerView.ViewHolder viewHolder = null;
			View v;

			if (viewType == VIEW_TYPE_TEXT_ITEM) {
				// Text item rows and recipe rows inflate the same layout and differ only in the
				// holder and the fields bound.
				v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recipe_add_plan, viewGroup, false);
				viewHolder = new TextItemViewHolder(v);

			} else if (viewType == VIEW_TYPE_CONTENT) {
				v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recipe_add_plan, viewGroup, false);
				viewHolder = new ContentViewHolder(v);
			} else if (viewType == VIEW_TYPE_ADD_MY) {
				v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recipe_add_my, viewGroup, false);
				viewHolder = new AddMyViewHolder(v);
			}


			return viewHolder;

		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			int viewType = getItemViewType(position);
			if (viewType == VIEW_TYPE_CONTENT) {
				ContentViewHolder viewHolder = (ContentViewHolder) holder;
				viewHolder.mMyView.clearAnimation();
				// This maps the adapter position to a recipe index by skipping the text items and
				// the leading row. With 2 text items, position 3 becomes recipe 0. Each recipe
				// bound here needs a writer; one without images clears the recycled photo.
				SearchManager.Recipe recipe = mResultList.get(position - mTextItemList.size() - 1);
				SearchManager.Writer writer = recipe.writer;
				if (recipe.imgs != null && !recipe.imgs.isEmpty()) {
					SearchManager.Image image = recipe.imgs.get(0);
					viewHolder.mImageRecipeMainPhoto.setImageURI(Uri.parse(image.img_url));
				} else {
					viewHolder.mImageRecipeMainPhoto.setImageURI((Uri) null);
				}
				viewHolder.mTextRecipeCodi.setText(recipe.codi_name);
				viewHolder.mTextRecipeTitle.setText(recipe.name);
				viewHolder.mTextRecipeIngredients.setText(convertIngredientsToString(recipe.ingredients));
				viewHolder.mImageUserPhoto.setImageURI(Uri.parse(writer.member_pic));
				viewHolder.mTextUserName.setText(writer.member_nick);
			} else if (viewType == VIEW_TYPE_TEXT_ITEM) {
				TextItemViewHolder viewHolder = (TextItemViewHolder) holder;
				// Positions 1 to n map to text items 0 to n-1, because position 0 is the add-my
				// row.
				SearchManager.TextItem textItem = mTextItemList.get(position - 1);
				if (!StringUtils.isEmpty(textItem.img_url)) {
					viewHolder.mImageRecipeMainPhoto.setImageURI(Uri.parse(textItem.img_url));
				} else {
					viewHolder.mImageRecipeMainPhoto.setImageURI((Uri) null);
					// With no image, the photo is cleared and a gray background is shown instead.
					viewHolder.mImageRecipeMainPhoto.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray));
				}
				viewHolder.mTextRecipeTitle.setText(textItem.title);
				// Text items always show this fixed label in the codi field.
				viewHolder.mTextRecipeCodi.setText("나의 레시피");
			}
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) return VIEW_TYPE_ADD_MY;
			// With 2 text items, positions 1 and 2 are text items and positions 3 onward are
			// recipes.
			return mTextItemList.size() >= position ? VIEW_TYPE_TEXT_ITEM : VIEW_TYPE_CONTENT;
		}

		public void removeAt(int position) {
			// Uses the same position-to-recipe mapping as binding, so only recipe rows can be
			// removed. The range notification rebinds later rows so their shifted positions map to
			// the right recipes.
			mResultList.remove(position - mTextItemList.size() - 1);
			notifyItemRemoved(position);
			notifyItemRangeChanged(position, getItemCount());
		}


		public class TextItemViewHolder extends RecyclerView.ViewHolder implements SimpleDraweeView.OnClickListener {

			public SimpleDraweeView mImageRecipeMainPhoto;

			public TextView mTextRecipeCodi;
			public TextView mTextRecipeTitle;

			public RelativeLayout mBtnAddRecipe;

			public TextItemViewHolder(View v) {
				super(v);
				mImageRecipeMainPhoto = (SimpleDraweeView) itemView.findViewById(R.id.image_item_add_plan_search_photo);
				mTextRecipeCodi = (TextView) itemView.findViewById(R.id.text_item_add_plan_search_codi);
				mTextRecipeTitle = (TextView) itemView.findViewById(R.id.text_item_add_plan_search_title);
				mBtnAddRecipe = (RelativeLayout) itemView.findViewById(R.id.layout_item_add_plan_search_add);

				mBtnAddRecipe.setOnClickListener(this);

			}

			@Override
			public void onClick(View view) {
				// Sends the title shown in the row with no recipe number, so requestAddPlan takes
				// the text item path.
				requestAddPlan(null, mTextRecipeTitle.getText().toString());
			}
		}

		public class ContentViewHolder extends RecyclerView.ViewHolder implements SimpleDraweeView.OnClickListener {
			public SimpleDraweeView mImageRecipeMainPhoto;

			public TextView mTextRecipeCodi;
			public TextView mTextRecipeTitle;
			public TextView mTextRecipeIngredients;

			public SimpleDraweeView mImageUserPhoto;
			public TextView mTextUserName;

			public RelativeLayout mBtnAddRecipe;

			int mIndex = 0;
			protected View mMyView;

			public ContentViewHolder(View v) {
				super(v);
				mMyView = v;
				// onClick only acts when the clicked view's id matches the photo or the add
				// button.
				v.setOnClickListener(this);
				mImageRecipeMainPhoto = (SimpleDraweeView) itemView.findViewById(R.id.image_item_add_plan_search_photo);
				mTextRecipeCodi = (TextView) itemView.findViewById(R.id.text_item_add_plan_search_codi);
				mTextRecipeTitle = (TextView) itemView.findViewById(R.id.text_item_add_plan_search_title);
				mTextRecipeIngredients = (TextView) itemView.findViewById(R.id.text_item_add_plan_search_tag);
				mImageUserPhoto = (SimpleDraweeView) itemView.findViewById(R.id.image_item_add_plan_search_user_photo);
				mTextUserName = (TextView) itemView.findViewById(R.id.text_item_add_plan_search_user_name);

				mBtnAddRecipe = (RelativeLayout) itemView.findViewById(R.id.layout_item_add_plan_search_add);

				mImageRecipeMainPhoto.setOnClickListener(this);
				mBtnAddRecipe.setOnClickListener(this);
			}

			@Override
			public void onClick(View view) {
				int i = getAdapterPosition();
				// The upper bound equals getItemCount() - 1, the last valid row.
				if (i >= 0 && i <= mResultList.size() + mTextItemList.size()) {
					final SearchManager.Recipe recipe = mResultList.get(i - mTextItemList.size() - 1);
					if (view.getId() == mBtnAddRecipe.getId()) {
						// The request is sent and the row is removed right away, without waiting
						// for the server's answer; the AddRecipeEvent handler only shows a toast.
						requestAddPlan(recipe.recipe_no, null);
						addToMyPlan();
					} else if (view.getId() == mImageRecipeMainPhoto.getId()) {
						startRecipeActivity(recipe);
					}
				}
			}

			// Slides the row out and removes it from the list
			public void addToMyPlan() {

				// The position is kept in a field because removeAt needs it after the animation
				// has started.
				mIndex = getAdapterPosition();
				if (mIndex >= 0 && mIndex < getItemCount()) {
					AnimationSet aniSet = new AnimationSet(false);
					// fillAfter keeps the row at its end position once the animation stops. The
					// translation moves from x 0 to -1 times the parent width over 300 ms, sliding
					// the row fully off to the left with no vertical movement.
					aniSet.setFillAfter(true);
					TranslateAnimation trans = new TranslateAnimation(0, 0, Animation.RELATIVE_TO_PARENT, -1, 0, 0, 0, 0);
					trans.setInterpolator(new DecelerateInterpolator());
					trans.setDuration(300);
					aniSet.addAnimation(trans);
					aniSet.setStartOffset(0);
					mMyView.startAnimation(aniSet);

					// Removal starts at once, in the same call as the animation, rather than when
					// the animation ends.
					removeAt(mIndex);
				}
			}
		}

		public class AddMyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

			EditText mEditTextItemTitle;
			Button mBtnAddTextItem;


			public AddMyViewHolder(View v) {
				super(v);
				mEditTextItemTitle = (EditText) v.findViewById(R.id.edit_item_text_item_title);
				mBtnAddTextItem = (Button) v.findViewById(R.id.btn_item_add_text_item);

				// Prefills the field with the last search word. This happens only when the holder
				// is created, because onBindViewHolder has no branch for this row type.
				mEditTextItemTitle.setText(mSearchWord);
				mBtnAddTextItem.setOnClickListener(this);
			}

			@Override
			public void onClick(View view) {
				// Ignores clicks when the field is empty, so no blank text item is requested.
				if (view.getId() == mBtnAddTextItem.getId() && !StringUtils.isEmpty(mEditTextItemTitle.getText().toString())) {
					requestAddPlan(null, mEditTextItemTitle.getText().toString());
				}
			}
		}
	}

	private void hideKeyboard() {
		// Does nothing if no view has focus, since there is then no window token to hide the
		// keyboard from.
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	class MyEndlessRecyclerOnScrollListener extends EndlessRecyclerOnScrollListener {

		public MyEndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
			super(layoutManager);
		}

		@Override
		public void onLoadMore(int current_page) {
			// The page number comes from the listener; any value above 1 makes the response be
			// appended to the current results.
			AddPlanSearchActivity.this.mCurrentPage = current_page;
			mSearchManager.searchRecipe(mCurrentPage, RESULT_COUNT, mSearchWord, "Y");
		}

		public void clear() {
			previousTotal = 0;
			current_page = 1;
		}
	}

	/**
	 * A non-empty recipe number takes priority over the title; if both are empty, no request is
	 * sent.
	 */
	private void requestAddPlan(String recipeNo, String recipeTitle) {
		if (!StringUtils.isEmpty(recipeNo)) {
			mPlanManager.addRecipe(recipeNo, mDay, 0);
		} else if (!StringUtils.isEmpty(recipeTitle)) {
			mPlanManager.addTextItem(recipeTitle, mDay, 0);
		}
	}


}
