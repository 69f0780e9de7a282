/*
 * Shows another member's profile. onCreate binds the header views and three horizontal lists,
 * reads the friend number from the launching intent and asks ProfileManager to load that friend's
 * summary. The reply arrives as a LoadFriendSummaryEvent on the default EventBus, and onEvent uses
 * it to fill the header, the three counts and the bookmark, review and recipe lists, or to show a
 * list's empty layout instead. The activity stays registered on the bus from onCreate until
 * onDestroy. Rows in the three inner adapters open RecipeActivity through the shared
 * startRecipeActivity.
 */
package net.ralranor.bobtime;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import net.ralranor.bobtime.util.MyUtil;
import net.ralranor.bobtime.util.manager.ProfileManager;

import org.apache.commons.lang3.StringUtils;

/**
 * Binds every view in onCreate and only fills them later, when the summary event arrives, so the
 * fields below stay empty or null until then.
 */
public class FriendProfileActivity extends AppCompatActivity
{
	private Context                         mContext;
	private Tracker                         mTracker;

	private MyApplication                   mApp;
	private EventBus                        mEventBus;

	private RelativeLayout                  mLayoutHeaderBg;

	private SimpleDraweeView                mImageHeaderBg;
	private SimpleDraweeView                mImageHeaderPic;

	private TextView                        mTextHeaderNick;
	private TextView                        mTextHeaderBlog;
	private TextView                        mTextLevelTitle;

	private TextView                        mTextRecipeCnt;
	private TextView                        mTextBookmarkCnt;
	private TextView                        mTextReviewCnt;

	private LinearLayout                    mLayoutEmptyRecipe;
	private LinearLayout                    mLayoutEmptyReview;
	private LinearLayout                    mLayoutEmptyBookmark;

	private RecyclerView                    mRecyclerBookmark;
	private RecyclerView                    mRecyclerReview;
	private RecyclerView                    mRecyclerRecipe;

	private BookmarkAdapter                 mAdapterBookmark;
	private ReviewAdapter                   mAdapterReview;
	private RecipeAdapter                   mAdapterRecipe;

	/**
	 * Read from the "friend_no" intent extra; getStringExtra gives null when the extra is absent,
	 * and the value is passed to loadFriendSummary as it is.
	 */
	private String                          mFriendNo;
	private ProfileManager                  mProfileManager;
	/**
	 * Both are set only by a summary event with status 0; until then they are null, which is why
	 * the blog click listener checks mProfile first.
	 */
	private ProfileManager.Profile          mProfile;
	private ProfileManager.Summary          mSummary;

	public FriendProfileActivity()
	{
		super();
		// The bus is fetched at construction, so the register in onCreate and the unregister in
		// onDestroy act on the same instance.
		mEventBus = EventBus.getDefault();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		mContext = getApplicationContext();
		mApp = (MyApplication) getApplication();

		// Sends one screen-view hit under a fixed screen name each time the activity is created;
		// this uses only the application object, so it can run before super.onCreate and
		// setContentView.
		mTracker = mApp.getDefaultTracker();
		mTracker.enableAdvertisingIdCollection(true);
		mTracker.setScreenName("FriendProfileActivity");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_profile);
		// Registration has to happen before loadFriendSummary is called, because a non-sticky
		// event posted while this activity is off the bus would never reach onEvent.
		mEventBus.register(this);

		// Back Button Listener
		ImageButton back = (ImageButton) findViewById(R.id.btn_friend_profile_back);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		mLayoutHeaderBg             = (RelativeLayout) findViewById(R.id.layout_friend_profile_header_bg);
		mImageHeaderBg              = (SimpleDraweeView) findViewById(R.id.image_friend_profile_header_bg);
		mImageHeaderPic             = (SimpleDraweeView) findViewById(R.id.image_friend_profile_header_pic);
		mTextHeaderNick             = (TextView) findViewById(R.id.text_friend_profile_header_nick);
		mTextLevelTitle             = (TextView) findViewById(R.id.text_friend_profile_header_level_title);
		mTextHeaderBlog             = (TextView) findViewById(R.id.text_friend_profile_header_blog);
		mTextHeaderBlog.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Before the summary arrives mProfile is null, so an early tap does nothing; an
				// empty blog string does nothing too.
				if(mProfile != null && !StringUtils.isEmpty(mProfile.blog)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mProfile.blog));
					try {
						startActivity(intent);
					}
					catch(ActivityNotFoundException e) {
						// If no installed app can view the blog URI, the tap is only logged, so
						// the activity does not crash.
						Log.d("FriendProfileActivity", "No activity for blog uri", e);
					}
				}
			}
		});
		mTextRecipeCnt            = (TextView) findViewById(R.id.text_friend_profile_header_my_recipe_cnt);
		mTextBookmarkCnt = (TextView) findViewById(R.id.text_friend_profile_header_bookmark_recipe_cnt);
		mTextReviewCnt           = (TextView) findViewById(R.id.text_friend_profile_header_review_recipe_cnt);
		mRecyclerBookmark = (RecyclerView) findViewById(R.id.recycler_friend_profile_bookmark_recipe);
		// Each of the three lists scrolls horizontally. setHasFixedSize tells RecyclerView that
		// changes to the items will not change the list's own size.
		mRecyclerBookmark.setHasFixedSize(true);
		mRecyclerBookmark.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
		mRecyclerReview = (RecyclerView) findViewById(R.id.recycler_friend_profile_review_recipe);
		mRecyclerReview.setHasFixedSize(true);
		mRecyclerReview.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
		mRecyclerRecipe = (RecyclerView) findViewById(R.id.recycler_friend_profile_my_recipe);
		mRecyclerRecipe.setHasFixedSize(true);
		mRecyclerRecipe.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

		mLayoutEmptyRecipe = (LinearLayout) findViewById(R.id.layout_friend_profile_my_recipe_empty);
		mLayoutEmptyReview = (LinearLayout) findViewById(R.id.layout_friend_profile_review_recipe_empty);
		mLayoutEmptyBookmark = (LinearLayout) findViewById(R.id.layout_friend_profile_bookmark_recipe_empty);

		mFriendNo = getIntent().getStringExtra("friend_no");

		mProfileManager = new ProfileManager(mContext);
		// Sends the request; the reply is handled in onEvent below.
		mProfileManager.loadFriendSummary(mFriendNo);
	}

	/**
	 * Handles the reply to loadFriendSummary. Only status 0 is acted on; any other status leaves
	 * the screen as laid out, with empty header texts and no adapters. The method touches views,
	 * so the event must be delivered on the main thread.
	 */
	@Subscribe
	public void onEvent(ProfileManager.LoadFriendSummaryEvent event)
	{
		if(event.getStatus() == 0) {
			ProfileManager.LoadFriendSummaryEvent.ReceiveBody recvData = event.getRecvData();

			Gson gson = new Gson();
			// Logs the summary and profile as JSON for debugging; neither the logging nor the Gson
			// instance affects what is shown.
			Log.d("recvData.summary", gson.toJson(recvData.summary));

			mProfile = recvData.profile;
			mSummary = recvData.summary;

			Log.d("recvData.profile", gson.toJson(mProfile));

			mTextHeaderNick.setText(mProfile.nick);
			// The same profile picture feeds both the background and the avatar; the background is
			// then passed to MyUtil.setBlur with the argument 1.
			mImageHeaderBg.setImageURI(Uri.parse(mProfile.pic));
			mImageHeaderPic.setImageURI(Uri.parse(mProfile.pic));
			// Without a blog the view is made INVISIBLE rather than GONE, so it keeps its space in
			// the header layout.
			if(!StringUtils.isEmpty(mProfile.blog)) {
				mTextHeaderBlog.setText(mProfile.blog);
			}
			else {
				mTextHeaderBlog.setVisibility(View.INVISIBLE);
			}

			MyUtil.setBlur(mContext, mImageHeaderBg, mProfile.pic, 1);

			// Assumes the summary carries a non-null current_level.
			mTextLevelTitle.setText(mSummary.current_level.title);
			// Each count is joined to an empty string so that setText gets a CharSequence; an int
			// passed directly would be read as a string resource id. For example, reg_recipe_cnt 3
			// is shown as "3".
			mTextRecipeCnt.setText(""+ mSummary.reg_recipe_cnt);
			mTextBookmarkCnt.setText("" + mSummary.bookmark_recipe_cnt);
			mTextReviewCnt.setText("" + mSummary.review_recipe_cnt);

			// A null or empty list hides its recycler and shows the matching empty layout. A
			// non-empty list gets a new adapter instead. Reviews and recipes below follow the same
			// rule.
			if(recvData.bookmarks != null && recvData.bookmarks.size() > 0) {
				mAdapterBookmark = new BookmarkAdapter(mContext, recvData.bookmarks);
				mRecyclerBookmark.setAdapter(mAdapterBookmark);
			}
			else {
				mLayoutEmptyBookmark.setVisibility(View.VISIBLE);
				mRecyclerBookmark.setVisibility(View.GONE);
			}

			if(recvData.reviews != null && recvData.reviews.size() > 0) {
				mAdapterReview = new ReviewAdapter(mContext, recvData.reviews);
				mRecyclerReview.setAdapter(mAdapterReview);
			}
			else {
				mLayoutEmptyReview.setVisibility(View.VISIBLE);
				mRecyclerReview.setVisibility(View.GONE);
			}

			if(recvData.recipes != null && recvData.recipes.size() > 0) {
				mAdapterRecipe = new RecipeAdapter(mContext, recvData.recipes);
				mRecyclerRecipe.setAdapter(mAdapterRecipe);
			}
			else {
				mLayoutEmptyRecipe.setVisibility(View.VISIBLE);
				mRecyclerRecipe.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Unregisters to match the register in onCreate, so the bus no longer holds this activity or
	 * sends events to its destroyed views.
	 */
	@Override
	public void onDestroy()
	{
		mEventBus.unregister(this);
		super.onDestroy();
	}

	/**
	 * Shared by the row clicks of all three adapters. It always passes the recipe number,
	 * codi_name and name. When the recipe has at least one image, it also passes that first
	 * image's img_bgcolor and URL; with no images, those two extras are left out.
	 */
	public void startRecipeActivity(ProfileManager.Recipe recipe)
	{
		Intent intent = new Intent(mContext, RecipeActivity.class);
		intent.putExtra("recipe_no", recipe.recipe_no);
		intent.putExtra("recipe_codi", recipe.codi_name);
		intent.putExtra("recipe_name", recipe.name);

		if(recipe.imgs != null && recipe.imgs.size() > 0) {
			intent.putExtra("recipe_photo_bg", recipe.imgs.get(0).img_bgcolor);
			intent.putExtra("recipe_photo", recipe.imgs.get(0).img_url);
		}

		startActivity(intent);
	}

	/**
	 * Joins each ingredient_title with ", ", adding no separator after the last one. For titles A,
	 * B and C the result is "A, B, C"; an empty list gives an empty string. The list must not be
	 * null.
	 */
	private String convertIngredientsToString(List<ProfileManager.Ingredient> ingredients)
	{
		StringBuilder builder = new StringBuilder();
		int size = ingredients.size();
		for(int i = 0 ; i < size ; i++) {
			builder.append(ingredients.get(i).ingredient_title);
			if(i != size - 1) {
				builder.append(", ");
			}
		}
		return builder.toString();
	}

	/**
	 * Adapter over the friend's bookmarks. Each row shows the bookmarked recipe and its writer in
	 * the item_my_profile_recipe layout. The adapter keeps the list it was given, not a copy.
	 */
	public class BookmarkAdapter extends RecyclerView.Adapter<BookmarkAdapter.ViewHolder>
	{
		private ArrayList<ProfileManager.Bookmark> mBookmarkList;
		private Context mConext;

		public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
		{
			protected SimpleDraweeView mImageMain;
			protected TextView mTextTitle;
			protected TextView mTextCodi;
			protected TextView mTextIngredients;
			protected SimpleDraweeView mImageWriterPic;
			protected TextView mTextWriterName;

			public ViewHolder(View v) {
				super(v);

				v.setOnClickListener(this);

				mImageMain = (SimpleDraweeView) v.findViewById(R.id.image_my_profile_recipe_main);
				mTextTitle = (TextView) v.findViewById(R.id.text_my_profile_recipe_title);
				mTextCodi = (TextView) v.findViewById(R.id.text_my_profile_recipe_codi);
				mTextIngredients = (TextView) v.findViewById(R.id.text_my_profile_recipe_ingredients);
				mImageWriterPic = (SimpleDraweeView) v.findViewById(R.id.image_my_profile_writer_pic);
				mTextWriterName = (TextView) v.findViewById(R.id.text_my_profile_review_writer_name);
			}

			@Override
			public void onClick(View v) {
				// getAdapterPosition returns NO_POSITION (-1) while the adapter is updating, and
				// the bounds check also drops any position outside the list, so such clicks are
				// ignored.
				final int position = getAdapterPosition();

				if(position < 0 || position >= mBookmarkList.size()) {
					return;
				}

				ProfileManager.Bookmark bookmark = mBookmarkList.get(position);
				startRecipeActivity(bookmark.recipe);
			}
		}

		public BookmarkAdapter(Context context, ArrayList<ProfileManager.Bookmark> bookmarkList) {
			this.mConext = context;
			this.mBookmarkList = bookmarkList;
		}

		/**
		 * Appends to the held list without notifying the adapter, so the caller must notify
		 * RecyclerView before the new row appears.
		 */
		public void addItem(ProfileManager.Bookmark bookmark) {
			this.mBookmarkList.add(bookmark);
		}

		@Override
		public int getItemCount() {
			return mBookmarkList.size();
		}

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, int i) {
			ProfileManager.Bookmark bookmark = mBookmarkList.get(i);

			Gson gson = new Gson();
			// Logs each bookmark as JSON every time a row is bound.
			Log.d("recvData.bookmark", gson.toJson(bookmark));

			// A row is filled only when the recipe has at least one image. Otherwise every field
			// is cleared, which also wipes values left over from a recycled holder. Assumes
			// bookmark.recipe and its writer are non-null.
			if(bookmark.recipe.imgs != null && bookmark.recipe.imgs.size() > 0) {
				ProfileManager.Image image = bookmark.recipe.imgs.get(0);
				viewHolder.mImageMain.setImageURI(Uri.parse(image.img_url));
				viewHolder.mTextTitle.setText(bookmark.recipe.name);
				viewHolder.mTextCodi.setText(bookmark.recipe.codi_name);
				viewHolder.mTextIngredients.setText(convertIngredientsToString(bookmark.recipe.ingredients));
				viewHolder.mImageWriterPic.setImageURI(Uri.parse(bookmark.recipe.writer.member_pic));
				viewHolder.mTextWriterName.setText(bookmark.recipe.writer.member_nick);
			}
			else {
				viewHolder.mImageMain.setImageURI((Uri) null);
				viewHolder.mTextTitle.setText("");
				viewHolder.mTextCodi.setText("");
				viewHolder.mTextIngredients.setText("");
				viewHolder.mImageWriterPic.setImageURI((Uri) null);
				viewHolder.mTextWriterName.setText("");
			}
		}

		@Override
		public BookmarkAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			// Inflates with attachToRoot false, because RecyclerView attaches the row view itself.
			View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_profile_recipe, viewGroup, false);
			BookmarkAdapter.ViewHolder viewHolder = new BookmarkAdapter.ViewHolder(itemLayoutView);
			return viewHolder;
		}
	}

	/**
	 * Adapter over the friend's reviews. Each row shows the review's own image and description,
	 * plus the first image and name of the reviewed recipe; a click opens that recipe.
	 */
	public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ViewHolder>
	{
		private ArrayList<ProfileManager.Review> mReviewList;
		private Context mConext;

		public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
		{
			protected SimpleDraweeView mImageMain;
			protected TextView mTextDescription;
			protected SimpleDraweeView mImageRecipePic;
			protected TextView mTextRecipeTitle;

			public ViewHolder(View v) {
				super(v);

				v.setOnClickListener(this);

				mImageMain = (SimpleDraweeView) v.findViewById(R.id.image_my_profile_review_main);
				mTextDescription = (TextView) v.findViewById(R.id.text_my_profile_review_description);
				mImageRecipePic = (SimpleDraweeView) v.findViewById(R.id.image_my_profile_review_recipe_pic);
				mTextRecipeTitle = (TextView) v.findViewById(R.id.text_my_profile_review_recipe_title);
			}

			@Override
			public void onClick(View v) {
				final int position = getAdapterPosition();

				// Ignores NO_POSITION and out-of-range positions, as the bookmark rows do.
				if(position < 0 || position >= mReviewList.size()) {
					return;
				}

				ProfileManager.Review review = mReviewList.get(position);
				startRecipeActivity(review.recipe);
			}
		}

		public ReviewAdapter(Context context, ArrayList<ProfileManager.Review> reviewList) {
			this.mConext = context;
			this.mReviewList = reviewList;
		}

		public void addItem(ProfileManager.Review review) {
			this.mReviewList.add(review);
		}

		@Override
		public int getItemCount() {
			return mReviewList.size();
		}

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, int i) {
			ProfileManager.Review review = mReviewList.get(i);
			// The review image and description are set regardless of the recipe's images; only the
			// recipe thumbnail and title depend on the check below.
			viewHolder.mImageMain.setImageURI(Uri.parse(review.img_url));
			viewHolder.mTextDescription.setText(review.description);

			if(review.recipe.imgs != null && review.recipe.imgs.size() > 0) {
				ProfileManager.Image image = review.recipe.imgs.get(0);
				viewHolder.mImageRecipePic.setImageURI(Uri.parse(image.img_url));
				viewHolder.mTextRecipeTitle.setText(review.recipe.name);
			}
			else {
				viewHolder.mImageRecipePic.setImageURI((Uri) null);
				viewHolder.mTextRecipeTitle.setText("");
			}
		}

		@Override
		public ReviewAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_profile_review, viewGroup, false);
			ViewHolder viewHolder = new ViewHolder(itemLayoutView);
			return viewHolder;
		}
	}

	/**
	 * Adapter over the friend's own recipes. It uses the same item layout as bookmarks but binds
	 * only the image, title, codi name and ingredients; the layout's writer views are never looked
	 * up.
	 */
	public class RecipeAdapter extends RecyclerView.Adapter<RecipeAdapter.ViewHolder>
	{
		private ArrayList<ProfileManager.Recipe> mRecipeList;
		private Context mConext;

		public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
		{
			protected SimpleDraweeView mImageMain;
			protected TextView mTextTitle;
			protected TextView mTextCodi;
			protected TextView mTextIngredients;

			public ViewHolder(View v) {
				super(v);

				v.setOnClickListener(this);

				mImageMain = (SimpleDraweeView) v.findViewById(R.id.image_my_profile_recipe_main);
				mTextTitle = (TextView) v.findViewById(R.id.text_my_profile_recipe_title);
				mTextCodi = (TextView) v.findViewById(R.id.text_my_profile_recipe_codi);
				mTextIngredients = (TextView) v.findViewById(R.id.text_my_profile_recipe_ingredients);
			}

			@Override
			public void onClick(View v) {
				final int position = getAdapterPosition();

				if(position < 0 || position >= mRecipeList.size()) {
					return;
				}

				ProfileManager.Recipe recipe = mRecipeList.get(position);
				startRecipeActivity(recipe);
			}
		}

		public RecipeAdapter(Context context, ArrayList<ProfileManager.Recipe> recipeList) {
			this.mConext = context;
			this.mRecipeList = recipeList;
		}

		public void addItem(ProfileManager.Recipe recipe) {
			this.mRecipeList.add(recipe);
		}

		@Override
		public int getItemCount() {
			return mRecipeList.size();
		}

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, int i) {
			ProfileManager.Recipe recipe = mRecipeList.get(i);

			// As with bookmarks, a recipe without images gets all four fields cleared, so a
			// recycled row keeps no stale content.
			if(recipe.imgs != null && recipe.imgs.size() > 0) {
				ProfileManager.Image image = recipe.imgs.get(0);
				viewHolder.mImageMain.setImageURI(Uri.parse(image.img_url));
				viewHolder.mTextCodi.setText(recipe.codi_name);
				viewHolder.mTextTitle.setText(recipe.name);
				viewHolder.mTextIngredients.setText(convertIngredientsToString(recipe.ingredients));
			}
			else {
				viewHolder.mImageMain.setImageURI((Uri) null);
				viewHolder.mTextCodi.setText("");
				viewHolder.mTextTitle.setText("");
				viewHolder.mTextIngredients.setText("");
			}
		}

		@Override
		public RecipeAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_profile_recipe, viewGroup, false);
			ViewHolder viewHolder = new ViewHolder(itemLayoutView);
			return viewHolder;
		}
	}
}
