/*
 * Builds the user's profile screen. onCreate binds the header, the level progress bar, the weekly
 * bar chart and three horizontal lists, registers with EventBus and asks ProfileManager to load a
 * summary. The LoadSummaryEvent handler then fills every view from the received profile and
 * summary, animates the progress bar by changing its right padding, builds the chart, and either
 * attaches an adapter to each list or shows that list's empty layout. The three inner adapters
 * share the activity's helpers for ingredient text and for opening a recipe. Item clicks lead to
 * RecipeActivity or, for own recipes not yet approved, to RecipeUploadActivity.
 */
package net.ralranor.bobtime;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import net.ralranor.bobtime.profile.MyYAxisValueFormatter;
import net.ralranor.bobtime.util.MyUtil;
import net.ralranor.bobtime.util.manager.ProfileManager;
import net.ralranor.bobtime.util.manager.UploadRecipeManager;

import org.apache.commons.lang3.StringUtils;

public class MyProfileActivity extends AppCompatActivity {

	private Tracker mTracker;

	private MyApplication mApp;
	private Context mContext;

	private ProfileManager mProfileManager;
	/**
	 * mProfile and mSummary stay null until a LoadSummaryEvent with status 0 arrives, so
	 * setChartData and every other reader of them must run only from that handler.
	 */
	private ProfileManager.Profile mProfile;
	private ProfileManager.Summary mSummary;

	private RelativeLayout mLayoutHeaderBg;

	private SimpleDraweeView mImageHeaderBg, mImageHeaderPic;

	private TextView mTextHeaderNick;

	private TextView mTextMyLevelTitle, mTextMyLevelPoint;

	private LinearLayout mLayoutRecipeCnt, mLayoutBookmarkCnt, mLayoutReviewCnt;
	private TextView mTextRecipeCnt, mTextBookmarkCnt, mTextReviewCnt;

	/**
	 * Container whose right padding sets the progress bar's visible length: padding equal to the
	 * full bar width shows an empty bar, and zero padding shows a full one.
	 */
	private RelativeLayout mPointBarContainer;

	private TextView mTextCurrentTitle, mTextNextTitle, mTextStartPoint, mTextEndPoint;

	private BarChart mChart;

	/**
	 * Twelve x-axis labels, from eleven weeks ago to this week. setChartData pairs label i with
	 * week_reviews entry i, so the server list is expected oldest first.
	 */
	protected String[] mWeeks = new String[] {
			"11주전", "10주전", "9주전", "8주전", "7주전", "6주전",
			"5주전", "4주전", "3주전", "2주전", "지난주", "이번주"
	};

	private RecyclerView mRecyclerBookmark, mRecyclerReview, mRecyclerRecipe;

	private LinearLayout mLayoutEmptyBookmark, mLayoutEmptyReview, mLayoutEmptyRecipe;

	private TextView mTextBookmarkAll, mTextReviewAll, mTextRecipeAll;

	private BookmarkAdapter mAdapterBookmark;
	private ReviewAdapter mAdapterReview;
	private RecipeAdapter mAdapterRecipe;

	private EventBus mEventBus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The application context outlives this activity. It is the one passed to ProfileManager,
		// the layout managers, the adapters and the intent in startRecipeActivity.
		this.mContext = getApplicationContext();

		this.mApp = (MyApplication) getApplication();
		this.mTracker = this.mApp.getDefaultTracker();
		// A screen-view hit is sent on every onCreate, including recreation after a configuration
		// change.
		this.mTracker.enableAdvertisingIdCollection(true);
		this.mTracker.setScreenName("MyProfileActivity");
		this.mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		setContentView(R.layout.activity_my_profile);

		this.mEventBus = EventBus.getDefault();
		// Registration happens before loadSummary is called at the end of onCreate, so this
		// subscriber is already in place when a LoadSummaryEvent is posted. It is undone in
		// onDestroy.
		this.mEventBus.register(this);

		ImageButton backButton = (ImageButton) findViewById(R.id.btn_my_profile_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 프로필 헤더 정보
		this.mLayoutHeaderBg = (RelativeLayout) findViewById(R.id.layout_my_profile_header_bg);

		this.mImageHeaderBg = (SimpleDraweeView) findViewById(R.id.image_my_profile_header_bg);
		this.mImageHeaderPic = (SimpleDraweeView) findViewById(R.id.image_my_profile_header_pic);
		this.mTextHeaderNick = (TextView) findViewById(R.id.text_my_profile_header_nick);

		this.mTextMyLevelTitle = (TextView) findViewById(R.id.text_my_profile_header_level_title);
		this.mTextMyLevelPoint = (TextView) findViewById(R.id.text_my_profile_level_point_tip_point);

		this.mLayoutRecipeCnt = (LinearLayout) findViewById(R.id.layout_my_profile_header_my_recipe_cnt);
		// The header count blocks and the matching "all" links further down open the same three
		// list screens: recipes, bookmarks and reviews.
		this.mLayoutRecipeCnt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyProfileActivity.this, ProfileMyActivity.class);
				startActivity(intent);
			}
		});

		this.mLayoutBookmarkCnt = (LinearLayout) findViewById(R.id.layout_my_profile_header_bookmark_recipe_cnt);
		this.mLayoutBookmarkCnt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyProfileActivity.this, ProfileBookActivity.class);
				startActivity(intent);
			}
		});

		this.mLayoutReviewCnt = (LinearLayout) findViewById(R.id.layout_my_profile_header_review_recipe_cnt);
		this.mLayoutReviewCnt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyProfileActivity.this, ProfileReviewActivity.class);
				startActivity(intent);
			}
		});

		this.mTextRecipeCnt = (TextView) findViewById(R.id.text_my_profile_header_my_recipe_cnt);
		this.mTextBookmarkCnt = (TextView) findViewById(R.id.text_my_profile_header_bookmark_recipe_cnt);
		this.mTextReviewCnt = (TextView) findViewById(R.id.text_my_profile_header_review_recipe_cnt);

		this.mTextRecipeAll = (TextView) findViewById(R.id.text_my_profile_my_recipe_all);
		this.mTextRecipeAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyProfileActivity.this, ProfileMyActivity.class);
				startActivity(intent);
			}
		});

		this.mTextBookmarkAll = (TextView) findViewById(R.id.text_my_profile_bookmark_recipe_all);
		this.mTextBookmarkAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyProfileActivity.this, ProfileBookActivity.class);
				startActivity(intent);
			}
		});

		this.mTextReviewAll = (TextView) findViewById(R.id.text_my_profile_review_recipe_all);
		this.mTextReviewAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyProfileActivity.this, ProfileReviewActivity.class);
				startActivity(intent);
			}
		});

		// 포인트 프로그래스바
		this.mPointBarContainer = (RelativeLayout) findViewById(R.id.layout_my_profile_level_progress_bar_container);
		// The full bar width is 100dp, converted to pixels. onEvent recomputes the same value for
		// its animation.
		int maxBar = MyUtil.dp2px(mContext, 100);
		// Starting with right padding equal to the full width shows an empty bar. The animator in
		// onEvent begins from this padding, so the bar grows from zero.
		this.mPointBarContainer.setPadding(0, 0, maxBar, 0);

		this.mTextCurrentTitle = (TextView) findViewById(R.id.text_my_profile_level_info_left_title);
		this.mTextNextTitle = (TextView) findViewById(R.id.text_my_profile_level_info_right_title);
		this.mTextStartPoint = (TextView) findViewById(R.id.text_my_profile_level_info_start_point);
		this.mTextEndPoint = (TextView) findViewById(R.id.text_my_profile_level_info_end_point);

		// 주간 통계 바 차트
		this.mChart = (BarChart) findViewById(R.id.chart_my_profile_weekly_statistic);
		this.mChart.setDrawBarShadow(false);
		this.mChart.setDrawValueAboveBar(true);
		this.mChart.setDescription("");
		this.mChart.setPinchZoom(false);
		// MPAndroidChart draws value labels only while fewer than this many entries are visible,
		// so all 12 weekly bars keep their numbers.
		this.mChart.setMaxVisibleValueCount(60);
		this.mChart.setDrawGridBackground(false);

		XAxis xAxis = this.mChart.getXAxis();  // 그래프 아래쪽 X축
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setSpaceBetweenLabels(3);

		// The formatter is attached to the left axis, but that axis's labels are switched off at
		// the end of this block, so its output is not drawn.
		YAxisValueFormatter custom = new MyYAxisValueFormatter();

		YAxis leftAxis = this.mChart.getAxisLeft();  // 그래프 왼쪽 Y축
		leftAxis.setLabelCount(8, false);
		leftAxis.setValueFormatter(custom);
		leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		leftAxis.setSpaceTop(15f);  // 최대값과 y축의 천장 사이 여백

		YAxis rightAxis = this.mChart.getAxisRight();  // 그래프 오른쪽 Y축
		// With the right axis disabled, only the left axis sets the vertical scale, and its labels
		// are hidden as well.
		rightAxis.setEnabled(false);

		Legend legend = this.mChart.getLegend();
		legend.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);  // 범례
		legend.setForm(Legend.LegendForm.SQUARE);
		legend.setFormSize(9f);
		legend.setTextSize(11f);
		legend.setXEntrySpace(4f);  // 범례 - 막대 색 간의 간격

		this.mChart.getAxisLeft().setDrawLabels(false);  // 왼쪽 라벨 숨김


		this.mRecyclerBookmark = (RecyclerView) findViewById(R.id.recycler_my_profile_bookmark_recipe);
		// Each list scrolls horizontally. setHasFixedSize tells RecyclerView that adapter changes
		// do not alter the list's own size, which saves relayout passes.
		this.mRecyclerBookmark.setHasFixedSize(true);
		this.mRecyclerBookmark.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

		this.mRecyclerReview = (RecyclerView) findViewById(R.id.recycler_my_profile_review_recipe);
		this.mRecyclerReview.setHasFixedSize(true);
		this.mRecyclerReview.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

		this.mRecyclerRecipe = (RecyclerView) findViewById(R.id.recycler_my_profile_my_recipe);
		this.mRecyclerRecipe.setHasFixedSize(true);
		this.mRecyclerRecipe.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));


		this.mLayoutEmptyRecipe = (LinearLayout) findViewById(R.id.layout_my_profile_my_recipe_empty);
		this.mLayoutEmptyReview = (LinearLayout) findViewById(R.id.layout_my_profile_review_recipe_empty);
		this.mLayoutEmptyBookmark = (LinearLayout) findViewById(R.id.layout_my_profile_bookmark_recipe_empty);

		this.mProfileManager = new ProfileManager(mContext);
		// The result comes back as a LoadSummaryEvent to onEvent. Until then, the views keep their
		// layout defaults.
		this.mProfileManager.loadSummary();
	}

	/**
	 * Builds the weekly bar chart from mSummary.week_reviews. If the list is null or empty, it
	 * returns before setData, so the chart keeps no data. It must be called only after onEvent has
	 * set mSummary.
	 */
	private void setChartData() {
		if (this.mSummary.week_reviews == null || this.mSummary.week_reviews.size() <= 0)
			return;

		// All twelve labels are always added, whatever the number of weekly entries, so the x axis
		// keeps its twelve slots.
		ArrayList<String> xVals = new ArrayList<>();
		for (int i = 0; i < mWeeks.length; i++)
			xVals.add(mWeeks[i]);

		ArrayList<BarEntry> yVals1 = new ArrayList<>();

		int max = 0;
		for (int i = 0; i < this.mSummary.week_reviews.size(); i++) {
			ProfileManager.WeeklyReview review = this.mSummary.week_reviews.get(i);
			if (review.review_cnt > max)
				max = review.mypoint;

			// BarEntry takes the value first and the x index second. The week's mypoint is placed
			// at index i, so entry 0 sits under the "11주전" label.
			yVals1.add(new BarEntry(review.mypoint, i));
		}

		BarDataSet set1 = new BarDataSet(yVals1, "요리내공 포인트");
		// Part of each x slot is left as space between bars, which makes the bars narrower than
		// their slots.
		set1.setBarSpacePercent(35f);
		// All bars share a single color, and the set's label is what the legend below the chart
		// shows.
		set1.setColor(Color.parseColor("#80DB45"));

		ArrayList<IBarDataSet> dataSets = new ArrayList<>();
		dataSets.add(set1);

		BarData data = new BarData(xVals, dataSets);
		data.setValueTextSize(10f);
		// Value labels are floored to whole numbers, and zero is blanked so empty weeks show no
		// number. For example, 3.7 shows as "3", while 0.4 floors to "0" and shows nothing.
		data.setValueFormatter(new ValueFormatter() {
			@Override
			public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
				String retNum = String.valueOf((int) Math.floor(value));
				if ("0".equals(retNum))
					retNum = "";
				return retNum;
			}
		});
		this.mChart.setData(data);
		// invalidate forces a redraw with the new data.
		this.mChart.invalidate();
	}

	/**
	 * Opens RecipeActivity for any recipe from the three lists, passing its number, codi name and
	 * name as extras. It is public so the inner adapters' click handlers can call it.
	 */
	public void startRecipeActivity(ProfileManager.Recipe recipe) {
		final Intent intent = new Intent(mContext, RecipeActivity.class);
		intent.putExtra("recipe_no", recipe.recipe_no);
		intent.putExtra("recipe_codi", recipe.codi_name);
		intent.putExtra("recipe_name", recipe.name);
		// Photo extras are added only when the recipe has at least one image, and only the first
		// image's URL and background color are sent. Without images, RecipeActivity gets no photo
		// extras.
		if (recipe.imgs != null && recipe.imgs.size() > 0) {
			intent.putExtra("recipe_photo_bg", recipe.imgs.get(0).img_bgcolor);
			intent.putExtra("recipe_photo", recipe.imgs.get(0).img_url);
		}

		startActivity(intent);
	}

	/**
	 * Joins the ingredient titles with ", " and adds no separator after the last one. For example,
	 * titles egg and rice give "egg, rice". An empty list gives an empty string.
	 */
	private String convertIngredientsToString(List<ProfileManager.Ingredient> ingredients) {
		StringBuilder stringBuilder = new StringBuilder();
		int size = ingredients.size();
		for (int i = 0; i < size; i++) {
			ProfileManager.Ingredient ingredient = ingredients.get(i);
			stringBuilder.append(ingredient.ingredient_title);
			if (i != size - 1)
				stringBuilder.append(", ");
		}
		return stringBuilder.toString();
	}

	/**
	 * Does the same join as convertIngredientsToString, but for plain strings. It is used for
	 * recipes whose content comes from the parsed upload data.
	 */
	private String appendAllIngredientsToString(List<String> ingredients) {
		StringBuilder stringBuilder = new StringBuilder();
		int size = ingredients.size();
		for (int i = 0; i < size; i++) {
			String ingredient = ingredients.get(i);
			stringBuilder.append(ingredient);
			if (i != size - 1)
				stringBuilder.append(", ");
		}
		return stringBuilder.toString();
	}

	@Override
	public void onDestroy() {
		// Unregistering before super.onDestroy stops the bus from delivering events to a destroyed
		// activity and from keeping a reference to it.
		mEventBus.unregister(this);

		super.onDestroy();
	}

	@Subscribe
	public void onEvent(final ProfileManager.LoadSummaryEvent event) {
		if (event.getStatus() == 0) {
			final ProfileManager.LoadSummaryEvent.ReceiveBody recvData = event.getRecvData();

			Gson gson = new Gson();
			// Logs the summary as JSON for debugging.
			Log.d("recvData.summary", gson.toJson(recvData.summary));

			this.mProfile = recvData.profile;
			this.mSummary = recvData.summary;

			this.mTextHeaderNick.setText(this.mProfile.nick);

			// The background and the round picture load the same profile image URL. setBlur is
			// then applied to the background view with that URL.
			this.mImageHeaderBg.setImageURI(Uri.parse(this.mProfile.pic));
			this.mImageHeaderPic.setImageURI(Uri.parse(this.mProfile.pic));
			MyUtil.setBlur(mContext, this.mImageHeaderBg, this.mProfile.pic, 1);

			this.mTextMyLevelTitle.setText(this.mSummary.current_level.title);
			// Numbers are concatenated onto "" so setText gets a String and not an int, which
			// TextView would treat as a resource id.
			this.mTextMyLevelPoint.setText("" + this.mSummary.mypoint);

			this.mTextCurrentTitle.setText(this.mSummary.current_level.title);
			this.mTextNextTitle.setText(this.mSummary.next_level.title);
			this.mTextStartPoint.setText("" + this.mSummary.current_level.start_point);
			this.mTextEndPoint.setText("" + this.mSummary.next_level.start_point);

			this.mTextRecipeCnt.setText("" + this.mSummary.reg_recipe_cnt);
			this.mTextBookmarkCnt.setText("" + this.mSummary.bookmark_recipe_cnt);
			this.mTextReviewCnt.setText("" + this.mSummary.review_recipe_cnt);

			// Progress Bar Animation
			final int maxBar = MyUtil.dp2px(mContext, 100);
			final int maxPoint = this.mSummary.next_level.start_point - this.mSummary.current_level.start_point;
			final int toPoint = this.mSummary.mypoint - this.mSummary.current_level.start_point;
			final int tarBar = ((maxPoint - toPoint) * maxBar) / maxPoint;

			// The animation starts from the container's current right padding, so it begins at the
			// empty-bar value set in onCreate. It ends at tarBar and eases over 500ms.
			PropertyValuesHolder moveBar = PropertyValuesHolder.ofInt("moveBar", this.mPointBarContainer.getPaddingRight(), tarBar);
			ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(moveBar);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int moveBar = (int) animation.getAnimatedValue("moveBar");

					// Each frame resets only the right padding, so the bar's visible length
					// follows the animated value.
					mPointBarContainer.setPadding(0, 0, moveBar, 0);
					mPointBarContainer.invalidate();
				}
			});
			animator.setDuration(500);
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.start();

			// This runs after mSummary has been assigned above, which setChartData requires.
			setChartData();

			// A non-empty list gets an adapter. An empty one shows its empty layout and removes
			// the RecyclerView from the layout with GONE. The same rule is repeated for reviews
			// and own recipes.
			if (recvData.bookmarks.size() > 0) {
				this.mAdapterBookmark = new BookmarkAdapter(mContext, recvData.bookmarks);
				this.mRecyclerBookmark.setAdapter(this.mAdapterBookmark);
			} else {
				this.mLayoutEmptyBookmark.setVisibility(View.VISIBLE);
				this.mRecyclerBookmark.setVisibility(View.GONE);
			}

			if (recvData.reviews.size() > 0) {
				this.mAdapterReview = new ReviewAdapter(mContext, recvData.reviews);
				this.mRecyclerReview.setAdapter(this.mAdapterReview);
			} else {
				this.mLayoutEmptyReview.setVisibility(View.VISIBLE);
				this.mRecyclerReview.setVisibility(View.GONE);
			}

			if (recvData.recipes.size() > 0) {
				this.mAdapterRecipe = new RecipeAdapter(mContext, recvData.recipes);
				this.mRecyclerRecipe.setAdapter(this.mAdapterRecipe);
			} else {
				this.mLayoutEmptyRecipe.setVisibility(View.VISIBLE);
				this.mRecyclerRecipe.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Binds bookmarked recipes into item_my_profile_recipe rows. It holds the list passed in, not
	 * a copy, and clicks use that same list to find the recipe to open.
	 */
	public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.ViewHolder> {

		private Context mConext;
		private ArrayList<ProfileManager.Bookmark> mBookmarkList;

		public BookmarkAdapter(Context context, ArrayList<ProfileManager.Bookmark> bookmarkList) {
			super();

			this.mConext = context;
			this.mBookmarkList = bookmarkList;
		}

		public void addItem(ProfileManager.Bookmark bookmark) {
			this.mBookmarkList.add(bookmark);
		}

		@Override
		public int getItemCount() {
			return this.mBookmarkList.size();
		}

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, final int position) {
			ProfileManager.Bookmark bookmark = this.mBookmarkList.get(position);

			// The main image is set only when the recipe has at least one image, and cleared
			// otherwise.
			if (bookmark.recipe.imgs != null && bookmark.recipe.imgs.size() > 0) {
				ProfileManager.Image image = bookmark.recipe.imgs.get(0);
				viewHolder.mImageMain.setImageURI(Uri.parse(image.img_url));
			} else {
				viewHolder.mImageMain.setImageURI((Uri) null);
			}

			viewHolder.mTextTitle.setText(bookmark.recipe.name);
			viewHolder.mTextCodi.setText(bookmark.recipe.codi_name);
			// Ingredient titles are joined into one comma-separated line by the outer activity's
			// helper.
			viewHolder.mTextIngredients.setText(convertIngredientsToString(bookmark.recipe.ingredients));

			// The writer's picture and nickname come from the bookmarked recipe's writer object.
			viewHolder.mImageWriterPic.setImageURI(Uri.parse(bookmark.recipe.writer.member_pic));
			viewHolder.mTextWriterName.setText(bookmark.recipe.writer.member_nick);
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			// attachToRoot is false because RecyclerView adds the row itself. The parent is still
			// passed so the row's layout params resolve.
			View itemView = LayoutInflater.
					from(viewGroup.getContext()).
					inflate(R.layout.item_my_profile_recipe, viewGroup, false);

			return new ViewHolder(itemView);
		}

		public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

			protected SimpleDraweeView mImageMain;
			protected TextView mTextTitle, mTextCodi, mTextIngredients;

			protected SimpleDraweeView mImageWriterPic;
			protected TextView mTextWriterName;

			public ViewHolder(View v) {
				super(v);
				// The whole row is clickable, and the holder is its own listener.
				v.setOnClickListener(this);

				this.mImageMain = (SimpleDraweeView) v.findViewById(R.id.image_my_profile_recipe_main);
				this.mTextTitle = (TextView) v.findViewById(R.id.text_my_profile_recipe_title);
				this.mTextCodi = (TextView) v.findViewById(R.id.text_my_profile_recipe_codi);
				this.mTextIngredients = (TextView) v.findViewById(R.id.text_my_profile_recipe_ingredients);

				this.mImageWriterPic = (SimpleDraweeView) v.findViewById(R.id.image_my_profile_writer_pic);
				this.mTextWriterName = (TextView) v.findViewById(R.id.text_my_profile_review_writer_name);
			}

			@Override
			public void onClick(View view) {
				// getAdapterPosition can return -1 while the layout is changing, so the bounds
				// check below skips clicks that no longer match a row.
				final int i = getAdapterPosition();

				if (i >= 0 && i < mBookmarkList.size()) {
					ProfileManager.Bookmark bookmark = mBookmarkList.get(i);

					startRecipeActivity(bookmark.recipe);
				}
			}
		}
	}

	/**
	 * Binds the user's reviews into item_my_profile_review rows. Each row shows the review image
	 * and text next to the reviewed recipe's first picture and title, and a click opens that
	 * recipe.
	 */
	public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ViewHolder> {

		private Context mConext;
		private ArrayList<ProfileManager.Review> mReviewList;

		public ReviewAdapter(Context context, ArrayList<ProfileManager.Review> reviewList) {
			super();

			this.mConext = context;
			this.mReviewList = reviewList;
		}

		public void addItem(ProfileManager.Review review) {
			this.mReviewList.add(review);
		}

		@Override
		public int getItemCount() {
			return this.mReviewList.size();
		}

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, final int position) {
			ProfileManager.Review review = this.mReviewList.get(position);
			// The review image URL is parsed without a null check, unlike the recipe picture
			// below.
			viewHolder.mImageMain.setImageURI(Uri.parse(review.img_url));
			viewHolder.mTextDescription.setText(review.description);

			// The recipe picture is set only when the recipe has images, and cleared otherwise. The
			// review image, description and recipe title are always set.
			if (review.recipe.imgs != null && review.recipe.imgs.size() > 0) {
				ProfileManager.Image image = review.recipe.imgs.get(0);
				viewHolder.mImageRecipePic.setImageURI(Uri.parse(image.img_url));
			} else {
				viewHolder.mImageRecipePic.setImageURI((Uri) null);
			}

			viewHolder.mTextRecipeTitle.setText(review.recipe.name);
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View itemView = LayoutInflater.
					from(viewGroup.getContext()).
					inflate(R.layout.item_my_profile_review, viewGroup, false);

			return new ViewHolder(itemView);
		}

		public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

			protected SimpleDraweeView mImageMain;
			protected TextView mTextDescription;

			protected SimpleDraweeView mImageRecipePic;
			protected TextView mTextRecipeTitle;

			public ViewHolder(View v) {
				super(v);
				v.setOnClickListener(this);

				this.mImageMain = (SimpleDraweeView) v.findViewById(R.id.image_my_profile_review_main);
				this.mTextDescription = (TextView) v.findViewById(R.id.text_my_profile_review_description);
				this.mImageRecipePic = (SimpleDraweeView) v.findViewById(R.id.image_my_profile_review_recipe_pic);
				this.mTextRecipeTitle = (TextView) v.findViewById(R.id.text_my_profile_review_recipe_title);
			}

			@Override
			public void onClick(View view) {
				final int i = getAdapterPosition();

				if (i >= 0 && i < mReviewList.size()) {
					ProfileManager.Review review = mReviewList.get(i);

					startRecipeActivity(review.recipe);
				}
			}
		}
	}

	/**
	 * Binds the user's own recipes. Approved recipes (check_status "A") show server fields; all
	 * others show the content parsed from their upload JSON. Clicks route by the same status.
	 */
	public class RecipeAdapter extends RecyclerView.Adapter<RecipeAdapter.ViewHolder> {

		private Context mConext;
		private ArrayList<ProfileManager.Recipe> mRecipeList;

		public RecipeAdapter(Context context, ArrayList<ProfileManager.Recipe> recipeList) {
			super();

			this.mConext = context;
			this.mRecipeList = recipeList;

			// Each recipe's ucc_data JSON is parsed once here into its data field as an
			// UploadRecipeManager.Recipe. This changes the objects in the list passed in, and
			// onBindViewHolder reads that field for recipes that are not approved.
			Gson gson = new Gson();
			for (int i = 0; i < this.mRecipeList.size(); i++)
				this.mRecipeList.get(i).data = gson.fromJson(this.mRecipeList.get(i).ucc_data, UploadRecipeManager.Recipe.class);
		}

		public void addItem(ProfileManager.Recipe recipe) {
			this.mRecipeList.add(recipe);
		}

		@Override
		public int getItemCount() {
			return this.mRecipeList.size();
		}

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, final int position) {
			ProfileManager.Recipe recipe = this.mRecipeList.get(position);

			// StringUtils.equals is null-safe, so a null check_status goes to the else branch the
			// same way as any value other than "A".
			if (StringUtils.equals(recipe.check_status, "A")) {
				if (recipe.imgs != null && recipe.imgs.size() > 0) {
					ProfileManager.Image image = recipe.imgs.get(0);
					viewHolder.mImageMain.setImageURI(Uri.parse(image.img_url));
				} else {
					viewHolder.mImageMain.setImageURI((Uri) null);
				}

				viewHolder.mTextTitle.setText(recipe.name);
				viewHolder.mTextCodi.setText(recipe.codi_name);
				viewHolder.mTextIngredients.setText(convertIngredientsToString(recipe.ingredients));
			} else {
				// Recipes that are not approved take their picture, title and ingredients from the
				// parsed upload data. Only the first uploaded image is shown, and the view is
				// cleared when there is none.
				if (recipe.data.imgs != null && recipe.data.imgs.size() > 0)
					viewHolder.mImageMain.setImageURI(Uri.parse(recipe.data.imgs.get(0).url));
				else
					viewHolder.mImageMain.setImageURI((Uri) null);

				viewHolder.mTextTitle.setText(recipe.data.title);
				viewHolder.mTextIngredients.setText(appendAllIngredientsToString(recipe.data.ingredients));

				// "Y" shows the under-review label and "N" the in-progress label. Any other value
				// clears the codi text.
				if (StringUtils.equals(recipe.ucc_open_yn, "Y"))
					viewHolder.mTextCodi.setText("검수중인 레시피");
				else if (StringUtils.equals(recipe.ucc_open_yn, "N"))
					viewHolder.mTextCodi.setText("작성중인 레시피");
				else
					viewHolder.mTextCodi.setText("");
			}
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View itemView = LayoutInflater.
					from(viewGroup.getContext()).
					inflate(R.layout.item_my_profile_recipe, viewGroup, false);

			return new ViewHolder(itemView);
		}

		public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

			protected SimpleDraweeView mImageMain;
			protected TextView mTextTitle, mTextCodi, mTextIngredients;

			public ViewHolder(View v) {
				super(v);
				v.setOnClickListener(this);

				this.mImageMain = (SimpleDraweeView) v.findViewById(R.id.image_my_profile_recipe_main);
				this.mTextTitle = (TextView) v.findViewById(R.id.text_my_profile_recipe_title);
				this.mTextCodi = (TextView) v.findViewById(R.id.text_my_profile_recipe_codi);
				this.mTextIngredients = (TextView) v.findViewById(R.id.text_my_profile_recipe_ingredients);
			}

			@Override
			public void onClick(View view) {
				final int i = getAdapterPosition();

				if (i >= 0 && i < mRecipeList.size()) {
					ProfileManager.Recipe recipe = mRecipeList.get(i);

					// Approved recipes open RecipeActivity. Otherwise, ucc_open_yn "Y" opens
					// RecipeUploadActivity in read mode from my recipes, "N" opens it in edit
					// mode, and any other value does nothing.
					if (StringUtils.equals(recipe.check_status, "A")) {
						startRecipeActivity(recipe);
					} else {
						if (StringUtils.equals(recipe.ucc_open_yn, "Y")) {
							final Intent intent = new Intent(MyProfileActivity.this, RecipeUploadActivity.class);
							intent.putExtra("up_recipe_mode", "read");
							intent.putExtra("start_from", "from_myrecipes");
							intent.putExtra("recipe_no", recipe.recipe_no);
							startActivity(intent);
						} else if (StringUtils.equals(recipe.ucc_open_yn, "N")) {
							final Intent intent = new Intent(MyProfileActivity.this, RecipeUploadActivity.class);
							intent.putExtra("up_recipe_mode", "edit");
							intent.putExtra("start_from", "from_main");
							intent.putExtra("recipe_no", recipe.recipe_no);
							startActivity(intent);
						}
					}
				}
			}
		}
	}
}
