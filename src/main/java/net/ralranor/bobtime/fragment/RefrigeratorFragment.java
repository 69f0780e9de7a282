/*
 * Shows the user's refrigerator contents as a grid grouped by storage area, with good, normal and
 * bad freshness counters in a header, and lets the user add an ingredient or photograph a food to
 * add it. onCreate registers with EventBus, and onCreateView wires the views and calls loadBody.
 * The resulting LoadEvent feeds RefriContentListAdapter.setItems, which sorts the items, inserts
 * category headers and recounts the badges. Most manager events with status 0 trigger another
 * loadBody. The photo path goes from permission checks to capture(), which writes to a temporary
 * file kept in mImageCaptureUri, then onActivityResult, PictemDialog and the FileManager upload;
 * UpPictemEvent registers the pictem and deletes the file, and AddPictemEvent reloads.
 */
package net.ralranor.bobtime.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.liangfeizc.flowlayout.FlowLayout;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import net.ralranor.bobtime.AddIngredientActivity;
import net.ralranor.bobtime.CleanRefrigeratorActivity;
import net.ralranor.bobtime.MyApplication;
import net.ralranor.bobtime.PopActivity;
import net.ralranor.bobtime.R;
import net.ralranor.bobtime.common.BTProgressBar;
import net.ralranor.bobtime.refrigerator.RefriResource;
import net.ralranor.bobtime.util.ImageUtil;
import net.ralranor.bobtime.util.MyUtil;
import net.ralranor.bobtime.util.RecyclerItemClickListener;
import net.ralranor.bobtime.util.imageProcessing.blur.BlurBehind;
import net.ralranor.bobtime.util.imageProcessing.blur.OnBlurCompleteListener;
import net.ralranor.bobtime.util.manager.FileManager;
import net.ralranor.bobtime.util.manager.RefrigeratorManager;
import net.ralranor.bobtime.util.manager.common.RefreshRefriHeaderEvent;

import org.apache.commons.lang3.StringUtils;

public class RefrigeratorFragment extends Fragment {

	/**
	 * Prefix passed to both managers through setFrom.
	 */
	private static final String FROM = RefrigeratorFragment.class.getSimpleName() + " | ";

	private Context mContext;
	private Tracker mTracker;
	private MyApplication mApp;
	private Activity mActivity;

	private RefriResource mResource;
	private RefrigeratorManager mRefrigeratorManager;
	private FileManager mFileManager;

	private RelativeLayout mLayoutEmpty;


	private RefriContentListAdapter mAdapterContentList = null;
	private RecyclerView mRecyclerContentList;

	private FloatingActionButton mFabMenu, mFabAddIngredient, mFabAddPicTem;
	private RelativeLayout mLayoutFabContainer;
	private TextView mTextFabIngredientTitle, mTextFabPicTemTitle;
	private Animation mAnimFabAddIngredientHide, mAnimFabAddIngredientShow;
	private Animation mAnimFabAddPicTemHide, mAnimFabAddPicTemShow;

	private RelativeLayout mLayoutClearButton;

	private TextView mTextGoodBadgeCount;
	private TextView mTextNormalBadgeCount;
	private TextView mTextBadBadgeCount;

	/**
	 * Last list delivered by a LoadEvent; RefreshRefriHeaderEvent recounts the header from it, and
	 * it stays null until the first load arrives.
	 */
	private List<RefrigeratorManager.Item> mRefriItems;

	/**
	 * Request code matched in onActivityResult to recognise the camera result.
	 */
	private static final int GET_IMAGE_FROME_CAMERA  = 0x63;

	private BTProgressBar mProgressBar;

	/**
	 * File Uri the camera writes to. It is written to the saved state and restored in onCreate, so
	 * it survives the fragment being recreated while the camera activity is in front; only
	 * clearTemporaryFile resets it, and only after deleting the file.
	 */
	private Uri mImageCaptureUri = null;

	public static final int PERM_REQUEST_CODE_CAMERA = 1;
	public static final int PERM_REQUEST_CODE_WRITE_EXTERNAL_STORAGE  = 2;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d("refri","onActivityResult requestCode="+requestCode +", resultCode="+resultCode +", data=" +((data==null)?"null":"not null"));

		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed capture ends here and leaves mImageCaptureUri and its file in
		// place.
		if(resultCode != Activity.RESULT_OK)
			return;

		Uri uri;
		switch (requestCode) {
			case GET_IMAGE_FROME_CAMERA:
				// When EXTRA_OUTPUT was supplied the camera may return no data Intent, so the
				// stored Uri takes priority; data.getData() is only the fallback.
				if(mImageCaptureUri != null){
					uri = mImageCaptureUri;
				}else{
					uri = data.getData();
				}
				Log.d("refri","uri="+((uri==null)?"null":uri.toString()));
				new PictemDialog(mContext,uri).show();
				break;
		}
	}

	public void capture(){

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The current time in milliseconds in the name gives each capture its own file in external
		// storage.
		String tmpurl = "tmp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
		mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), tmpurl));

		intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
		startActivityForResult(intent, GET_IMAGE_FROME_CAMERA);

		// Collapses the expanded FAB menu at once, without animations, since the camera activity
		// now covers the screen.
		clearFabs();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int grantResults[]) {
		switch (requestCode) {
			case PERM_REQUEST_CODE_CAMERA: {
				if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					capture();
				}
				break;
			}
		}
	}

	/**
	 * Decodes the whole image and then scales it to the size from getResizingValue, with filtering
	 * off; returns null if decoding throws IOException.
	 */
	private Bitmap getResizingBitmap(Uri uri){

		int[] imageSize = getResizingValue(uri);

		Bitmap resizedBitmap = null;
		try {
			resizedBitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		resizedBitmap = Bitmap.createScaledBitmap(resizedBitmap, imageSize[0], imageSize[1], false);
		Log.d("refri","bitmap = "+resizedBitmap.toString());
		return resizedBitmap;
	}

	/**
	 * Caps the longer side at 512 and keeps the aspect ratio. For example, 2048x1536 gives ratio
	 * 0.75 and 512x384, 1000x3000 gives 0.333 and 170x512, and an 800x800 square gives 512x512.
	 * Images no larger than 512 keep their size. The array from ImageUtil is changed in place and
	 * returned.
	 */
	private int[] getResizingValue(Uri uri){
		int RESIZING_VALUE = 512;
		float ratio;

		int[] wh = ImageUtil.getImageSize(mContext,uri);

		int width  = wh[0];
		int height = wh[1];

		if(width>height){
			if(width>RESIZING_VALUE){
				// The ratio is taken in float before multiplying, and the cast then truncates, so
				// 512 * 0.3333 becomes 170.
				ratio = (float)height/width;
				wh[0] = RESIZING_VALUE;
				wh[1] = (int)(RESIZING_VALUE * ratio);
			}
		}else if(width<height){
			if(height>RESIZING_VALUE){
				ratio = (float)width/height;
				wh[0]=(int)(RESIZING_VALUE * ratio);
				wh[1]=RESIZING_VALUE;
			}
		}else{
			if(width>RESIZING_VALUE){
				wh[0]=RESIZING_VALUE;
				wh[1]=RESIZING_VALUE;
			}
		}
		return wh;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restores the pending capture Uri so onActivityResult can still find the photo after
		// recreation.
		if (savedInstanceState != null) {
			mImageCaptureUri = savedInstanceState.getParcelable("imageCaptureUri");
		}

		mContext = getContext();
		mApp = (MyApplication) getActivity().getApplication();
		mActivity = getActivity();
		mTracker = mApp.getDefaultTracker();
		// Sends a screen view hit with ad ID collection enabled each time the fragment is created.
		mTracker.enableAdvertisingIdCollection(true);
		mTracker.setScreenName("RefrigeratorFragment");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		mResource = RefriResource.getInstance(mContext);
		mRefrigeratorManager = new RefrigeratorManager(mContext).setFrom(FROM);
		mFileManager = new FileManager(mContext).setFrom(FROM);

		// EventBus Register
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_refrigerator, container, false);

		// setFabs looks its views up in the activity, not in rootView, so the FABs live in the
		// activity layout. It must run before the click listeners below, which dereference those
		// fields.
		setFabs();
		setFabsAnimation();

		mAdapterContentList = new RefriContentListAdapter();
		mRecyclerContentList = (RecyclerView) rootView.findViewById(R.id.recycler_refri_content_container);

		GridLayoutManager layoutManager = new GridLayoutManager(mContext, 5);

		final int LIST_COLUMNS = 5;

		// Category headers take the whole row
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {

				boolean isCategory = mAdapterContentList.mRefriItemsForView.get(position) instanceof String;

				return isCategory ? LIST_COLUMNS : 1;
			}
		});
		mRecyclerContentList.setLayoutManager(layoutManager);
		mRecyclerContentList.setAdapter(mAdapterContentList);

		// Taps on headers are ignored. For an item, the activity is blurred first, and only then
		// is the item stored in the application's temp reference for PopActivity to pick up.
		mRecyclerContentList.addOnItemTouchListener(new RecyclerItemClickListener(mContext, new RecyclerItemClickListener.OnItemClickListener() {
			@Override
			public void onItemClick(View view, final int position) {

				boolean isCategory = mAdapterContentList.mRefriItemsForView.get(position) instanceof String;

				if(!isCategory) {
					BlurBehind.getInstance().execute(mActivity, new OnBlurCompleteListener() {
						@Override
						public void onBlurComplete() {

							// The position was captured at tap time and is looked up again only
							// after the blur completes.
							RefrigeratorManager.Item item = (RefrigeratorManager.Item) mAdapterContentList.mRefriItemsForView.get(position);
							mApp.setTempReference(item);

							Intent intent = new Intent(mActivity, PopActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

							startActivity(intent);
						}
					});
				}
			}
		}));

		mLayoutClearButton = (RelativeLayout) rootView.findViewById(R.id.layout_refrigerator_header_clear_button);
		mLayoutClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,CleanRefrigeratorActivity.class);
				startActivity(intent);
			}
		});

		mFabAddIngredient.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, AddIngredientActivity.class);
				// Passes the extra "where" = 2 to AddIngredientActivity; its meaning is decided in
				// that activity.
				intent.putExtra("where", 2);
				startActivity(intent);
				clearFabs();
			}
		});

		mFabAddPicTem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// On Android 6 and later, storage permission is requested first and camera
				// permission second, one per tap. The storage request goes through the activity,
				// while the camera request uses the fragment's requestPermissions, so only the
				// camera result reaches onRequestPermissionsResult here.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERM_REQUEST_CODE_WRITE_EXTERNAL_STORAGE);
					} else if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[]{Manifest.permission.CAMERA}, PERM_REQUEST_CODE_CAMERA);
					} else {
						capture();
					}
				}else{
					capture();
				}
			}
		});

        mRecyclerContentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Scrolling down hides the main FAB and scrolling up shows it again; dy of 0
				// changes nothing.
				if (dy > 0) {
					mFabMenu.hide();
				} else if (dy < 0) {
					mFabMenu.show();
				}
			}
		});

        // The main FAB opens AddIngredientActivity directly with the same extra, rather than
        // expanding the menu.
        mFabMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, AddIngredientActivity.class);
                intent.putExtra("where", 2);
                startActivity(intent);
            }
        });

        mTextGoodBadgeCount = (TextView) rootView.findViewById(R.id.text_refri_badge_good_count);
		mTextNormalBadgeCount = (TextView) rootView.findViewById(R.id.text_refri_badge_normal_count);
		mTextBadBadgeCount = (TextView) rootView.findViewById(R.id.text_refri_badge_bad_count);

        mLayoutEmpty = (RelativeLayout) rootView.findViewById(R.id.layout_refri_guide);

		// The first load; its LoadEvent reaches onEvent(LoadEvent) because registration already
		// happened in onCreate.
		RefrigeratorManager refriManager = new RefrigeratorManager(mContext).setFrom(FROM);
		refriManager.loadBody();

		// The root view has to hold focus to receive key events. Back while the camera FAB is
		// visible plays the hide chain and consumes the key; otherwise back passes through.
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		rootView.setOnKeyListener( new View.OnKeyListener()
		{
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event )
			{
				if( keyCode == KeyEvent.KEYCODE_BACK && mFabAddPicTem.getVisibility() == View.VISIBLE )
				{
					mFabAddPicTem.startAnimation(mAnimFabAddPicTemHide);
					return true;
				}
				return false;
			}
		} );

		return rootView;
	}

	/**
	 * Unregisters so the bus stops delivering events to a destroyed fragment.
	 */
	@Override
	public void onDestroy() {
		// EventBus UnRegister
		EventBus.getDefault().unregister(this);

		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the capture Uri across recreation; onCreate reads the same key.
		outState.putParcelable("imageCaptureUri", mImageCaptureUri);
	}

	private void setFabs(){

		// Tapping the dimmed container collapses the menu through the hide chain. It stays
		// unclickable until the ingredient show animation starts.
		mLayoutFabContainer = (RelativeLayout) mActivity.findViewById(R.id.layout_refrigerator_fab_container);
		mLayoutFabContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFabAddPicTem.startAnimation(mAnimFabAddPicTemHide);
			}
		});
		mLayoutFabContainer.setClickable(false);

		mFabMenu = (FloatingActionButton) mActivity.findViewById(R.id.fab_refrigerator_menu);
		mFabAddIngredient = (FloatingActionButton) mActivity.findViewById(R.id.fab_refrigerator_ingredient);
		mFabAddPicTem = (FloatingActionButton) mActivity.findViewById(R.id.fab_refrigerator_camera);

		mTextFabIngredientTitle = (TextView) mActivity.findViewById(R.id.text_fab_refrigerator_ingredient_title);
		mTextFabPicTemTitle = (TextView) mActivity.findViewById(R.id.text_fab_refrigerator_camera_title);
	}

	/**
	 * Instant collapse: the views become GONE and the container is reset without running the hide
	 * animations, and the main FAB rotates back.
	 */
	private void clearFabs(){
		mLayoutFabContainer.setBackgroundColor(Color.TRANSPARENT);
		mLayoutFabContainer.setClickable(false);

		mFabAddPicTem.setVisibility(View.GONE);
		mFabAddIngredient.setVisibility(View.GONE);
		mTextFabPicTemTitle.setVisibility(View.GONE);
		mTextFabIngredientTitle.setVisibility(View.GONE);
		rotateFabBackward();
	}

	/**
	 * Chains the menu animations. Ingredient show starts the camera show when it ends. Camera hide
	 * starts ingredient hide when it ends and rotates the main FAB back, and ingredient hide
	 * finally resets the container.
	 */
	private void setFabsAnimation(){
		mAnimFabAddIngredientShow = AnimationUtils.loadAnimation(mContext, R.anim.fab_scale_up);
		mAnimFabAddIngredientShow.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mFabAddIngredient.setVisibility(View.VISIBLE);
				mLayoutFabContainer.setClickable(true);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mTextFabIngredientTitle.setVisibility(View.VISIBLE);
				mFabAddPicTem.startAnimation(mAnimFabAddPicTemShow);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		mAnimFabAddPicTemShow = AnimationUtils.loadAnimation(mContext,R.anim.fab_scale_up);
		mAnimFabAddPicTemShow.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mFabAddPicTem.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mTextFabPicTemTitle.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		mAnimFabAddPicTemHide = AnimationUtils.loadAnimation(mContext, R.anim.fab_scale_down);
		mAnimFabAddPicTemHide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mTextFabPicTemTitle.setVisibility(View.GONE);

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mFabAddPicTem.setVisibility(View.INVISIBLE);
				mFabAddIngredient.startAnimation(mAnimFabAddIngredientHide);
				rotateFabBackward();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		mAnimFabAddIngredientHide = AnimationUtils.loadAnimation(mContext, R.anim.fab_scale_down);
		mAnimFabAddIngredientHide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mTextFabIngredientTitle.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mFabAddIngredient.setVisibility(View.INVISIBLE);
				mLayoutFabContainer.setBackgroundColor(Color.TRANSPARENT);
				mLayoutFabContainer.setClickable(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	/**
	 * Rotates the main FAB to -45 degrees over 100 ms with a slight overshoot; rotateFabBackward
	 * returns it to 0.
	 */
	public void rotateFabForward() {
		ViewCompat.animate(mFabMenu)
				.rotation(-45.0F)
				.withLayer()
				.setDuration(100)
				.setInterpolator(new OvershootInterpolator(1.0f))
				.start();
	}

	public void rotateFabBackward() {
		ViewCompat.animate(mFabMenu)
				.rotation(0.0F)
				.withLayer()
				.setDuration(100)
				.setInterpolator(new OvershootInterpolator(1.0f))
				.start();
	}

	/**
	 * The event can arrive off the main thread, so the adapter and view updates are posted to the
	 * UI thread.
	 */
	@Subscribe
	public void onEvent(RefrigeratorManager.LoadEvent event)
	{
		mRefriItems = event.mReceiveBody.items;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// setItems sorts this list in place, so mRefriItems also ends up ordered by
				// refri_type.
				mAdapterContentList.setItems(mRefriItems);
				mAdapterContentList.notifyDataSetChanged();
				if(mRefriItems.isEmpty()){
					mLayoutEmpty.setVisibility(View.VISIBLE);
				}else{
					mLayoutEmpty.setVisibility(View.GONE);
				}

			}
		});
	}

	@Subscribe
	public void onEvent(RefrigeratorManager.AddEvent event)
	{
		mRefrigeratorManager.loadBody();
	}

	@Subscribe
	public void onEvent(RefrigeratorManager.MoveToRefrigeratorEvent event)
	{
		// Status 0 is treated as success; any other status leaves the list as it is.
		if(event.getStatus() == 0){
			mRefrigeratorManager.loadBody();
		}
	}

	@Subscribe
	public void onEvent(RefrigeratorManager.DelEvent event)
	{
		if(event.getStatus() == 0){
			mRefrigeratorManager.loadBody();
		}
	}

	@Subscribe
	public void onEvent(RefrigeratorManager.CleanRefriEvent event)
	{
		if(event.getStatus() == 0){
			mRefrigeratorManager.loadBody();
		}
	}

	@Subscribe
	public void onEvent(RefrigeratorManager.ChangeRefriTypeEvent event)
	{
		if(event.getStatus() == 0){
			mRefrigeratorManager.loadBody();
		}
	}

	@Subscribe
	public void onEvent(RefrigeratorManager.ChangeRefriTypeEventInClean event)
	{
		// Reloads only when the status is 0 and the response body code is also 1.
		if(event.getStatus() == 0 && event.mReceiveBody.code == 1){
			mRefrigeratorManager.loadBody();
		}
	}

	@Subscribe
	public void onEvent(FileManager.UpPictemEvent event)
	{
		if(event.getStatus() == 0){
			// The key from the upload response becomes the pictem title for the refrigerator
			// registration. The progress bar stays up until AddPictemEvent arrives.
			String pictemTitle = event.mReceiveBody.key;
			mRefrigeratorManager.addPictemFromRefrigerator(pictemTitle);
			clearTemporaryFile();

		}else{
			// Shows a failure toast and removes the progress bar. The temporary file is kept in
			// this branch.
			Toast.makeText(mContext,"등록에 실패했습니다.",Toast.LENGTH_SHORT).show();
			if(mProgressBar!=null){
				mProgressBar.dismiss();
				mProgressBar = null;
			}
		}
	}

	@Subscribe
	public void onEvent(RefrigeratorManager.AddPictemEvent event)
	{
		// The progress bar is dismissed for both success and failure of the registration.
		if(mProgressBar!=null){
			mProgressBar.dismiss();
			mProgressBar = null;
		}
		if(event.getStatus() == 0){
			mRefrigeratorManager.loadBody();

		}else{
			Toast.makeText(mContext,"등록에 실패했습니다.",Toast.LENGTH_SHORT).show();
		}
	}

	@Subscribe
	public void onEvent(RefrigeratorManager.AddItemInRecipe event)
	{
		if(event.getStatus() == 0 && event.mReceiveBody.code == 1){
			mRefrigeratorManager.loadBody();
		}
	}

	@Subscribe
	public void onEvent(RefrigeratorManager.DelItemInRecipe event)
	{
		if(event.getStatus() == 0 && event.mReceiveBody.code == 1){
			mRefrigeratorManager.loadBody();
		}
	}

	@Subscribe
	public void onEvent(RefreshRefriHeaderEvent event)
	{
		// Recounts only the header badges from the last loaded list, without rebuilding the grid.
		mAdapterContentList.updateItemFresh(mRefriItems);
	}

	@Subscribe
	public void onEvent(RefrigeratorManager.SetPastDayEvent event)
	{
		if(event.getStatus() == 0){
			// Rebinds every row so badge texts from MyUtil.getPastDay are recomputed.
			mAdapterContentList.notifyDataSetChanged();
		}
	}

	@Subscribe
	public void onEvent(RefrigeratorManager.SetExprDayEvent event)
	{
		if(event.getStatus() == 0){
			mAdapterContentList.notifyDataSetChanged();
		}
	}


	/**
	 * mRefriItemsForView mixes String headers and Item entries in display order, and
	 * getItemViewType tells them apart with instanceof String.
	 */
	private class RefriContentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private static final int COLUMN_COUNT = 5;

		private static final int VIEW_TYPE_CATEGORY = 1;
		private static final int VIEW_TYPE_CONTENT = 2;

		public List<Object> mRefriItemsForView = new ArrayList<>();

		public RefriContentListAdapter() {
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			RecyclerView.ViewHolder holder = null;

			if (viewType == VIEW_TYPE_CATEGORY) {
				View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_refrigerator_common_category, parent, false);
				holder = new CategoryViewHolder(headerView);
			} else if (viewType == VIEW_TYPE_CONTENT) {
				View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_refrigerator_content, parent, false);
				holder = new ContentViewHolder(itemView);
			}

			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

			int type = getItemViewType(position);

			if (type == VIEW_TYPE_CATEGORY) {

				CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
				categoryViewHolder.mTextCategoryTitle.setText((String) mRefriItemsForView.get(position));
			} else if (type == VIEW_TYPE_CONTENT) {

				ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
				RefrigeratorManager.Item item = (RefrigeratorManager.Item) mRefriItemsForView.get(position);
				contentViewHolder.mImageContent.setImageURI(Uri.parse(item.getImageUrl()));
				contentViewHolder.mTextContentTitle.setText(item.getTitle());

				// Items with fresh_type "E" show a battery icon from days left divided by total
				// fresh days. For example, 7 of 10 gives 0.7 and best, 3 of 10 gives 0.3 and
				// normal, and 1 of 10 or any past date gives bad. If freshDays is 0, a positive
				// diffDays gives infinity and ranks best, while zero or negative gives NaN or
				// minus infinity and ranks bad.
				if ("E".equals(item.fresh_type)) {
					contentViewHolder.mImageContentFresh.setVisibility(View.VISIBLE);
					contentViewHolder.mLayoutBadge.setVisibility(View.GONE);

					Calendar nowCal = new GregorianCalendar();
					Calendar expCal = new GregorianCalendar();
					expCal.setTimeInMillis(item.expdt*1000L);

					// expdt is in seconds, so it is multiplied by 1000L. Whole days are truncated
					// toward zero, so 36 hours ahead counts as 1 and 12 hours past counts as 0.
					long diffDays = (int)(((expCal.getTimeInMillis() - nowCal.getTimeInMillis())/1000)/(24*60*60));
					// Stays 1 when the item type is neither "I" nor "P" or parsing fails, so the
					// ratio then equals the days left.
					int freshDays = 1;
					try {
						if(StringUtils.equals(item.item_type,"I")){
							freshDays = Integer.parseInt(item.ingredient.freshday);
						}else if(StringUtils.equals(item.item_type,"P")){
							Calendar regCal = new GregorianCalendar();
							regCal.setTimeInMillis(item.regdt*1000L);
							// For "P" items, the total is the span in days between registration
							// and expiry.
							freshDays = (int)(((expCal.getTimeInMillis() - regCal.getTimeInMillis())/1000)/(24*60*60));
						}
					}catch (NumberFormatException e) {
						e.printStackTrace();
					}

					float ratio = (float)diffDays/freshDays;

					if (ratio > 0.6f) {
						contentViewHolder.mImageContentFresh.setImageDrawable(mResource.mDrawableIconBatteryBest);
					} else if (ratio > 0.2f) {
						contentViewHolder.mImageContentFresh.setImageDrawable(mResource.mDrawableIconBatteryNormal);
					} else {
						contentViewHolder.mImageContentFresh.setImageDrawable(mResource.mDrawableIconBatteryBad);
					}
				} else {
					contentViewHolder.mLayoutBadge.setVisibility(View.VISIBLE);
					contentViewHolder.mImageContentFresh.setVisibility(View.GONE);

					// Integer.parseInt throws NumberFormatException for null as well as bad text,
					// so both give yellow. An unknown item type keeps -1, and the badge is hidden.
					int noti = -1;
					try {
						if(StringUtils.equals(item.item_type,"I")){
							noti = Integer.parseInt(item.ingredient.fresh_noti);
						}else if(StringUtils.equals(item.item_type,"P")){
							noti = Integer.parseInt(item.pictem.fresh_noti);
						}
					}catch (NumberFormatException e) {
						noti = 1;
						e.printStackTrace();
					}

					if (noti == 0) {
						contentViewHolder.mLayoutBadge.setBackgroundResource(R.drawable.background_fresh_badge_green);

					} else if (noti == 1) {
						contentViewHolder.mLayoutBadge.setBackgroundResource(R.drawable.background_fresh_badge_yellow);

					} else if (noti == 2) {
						contentViewHolder.mLayoutBadge.setBackgroundResource(R.drawable.background_fresh_badge_red);
					} else {
						contentViewHolder.mLayoutBadge.setVisibility(View.GONE);
					}

					// Texts longer than two characters, such as "123", drop to 7dip so they fit
					// the badge.
					String displayPastDays = MyUtil.getPastDay(item);
					contentViewHolder.mTextBadgeCount.setText(displayPastDays);

					if(!StringUtils.isEmpty(displayPastDays) && displayPastDays.length() > 2){
						contentViewHolder.mTextBadgeCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP,7);
					}else{
						contentViewHolder.mTextBadgeCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP,9);
					}
				}
			}
		}

		@Override
		public int getItemViewType(int position) {

			return ((mRefriItemsForView.get(position) instanceof String) ? VIEW_TYPE_CATEGORY : VIEW_TYPE_CONTENT);

		}

		@Override
		public int getItemCount() {
			// Guards against a null list, reporting zero rows.
			return mRefriItemsForView == null ? 0 : mRefriItemsForView.size();
		}

		private void initDatas() {

			mRefriItemsForView.clear();

		}

		/**
		 * The order matters: clear the rows, sort the caller's list in place, build rows with
		 * headers, then recount the badges.
		 */
		public void setItems(List<RefrigeratorManager.Item> refriContentItem) {

			initDatas();

			sortByRefriType(refriContentItem);

			createCartItemsForView(refriContentItem);

			updateItemFresh(refriContentItem);
		}

		private void sortByRefriType(List<RefrigeratorManager.Item> refriContentItem) {

			Collections.sort(refriContentItem, new SortByRefriType());

		}

		private class SortByRefriType implements Comparator<RefrigeratorManager.Item> {

			@Override
			public int compare(RefrigeratorManager.Item lhs, RefrigeratorManager.Item rhs) {

				// Lexicographic order puts "C" before "I" before "O", which matches the header
				// order. Collections.sort is stable, so items keep their relative order within a
				// type.
				return lhs.refri_type.compareTo(rhs.refri_type);
			}
		}

		private void createCartItemsForView(List<RefrigeratorManager.Item> refriContentItems) {

			String tempSaveRefriType = null;

			int size = refriContentItems.size();
			for (int i = 0; i < size; i++) {

				RefrigeratorManager.Item refriItem = refriContentItems.get(i);

				if (StringUtils.equals(tempSaveRefriType, refriItem.refri_type)) {
					mRefriItemsForView.add(refriItem);

				} else {
					tempSaveRefriType = refriItem.refri_type;
					if (StringUtils.equals(refriItem.refri_type, "C")) {
						mRefriItemsForView.add("냉장실");
					}else if(StringUtils.equals(refriItem.refri_type,"I")){
						mRefriItemsForView.add("냉동실");
					}else if(StringUtils.equals(refriItem.refri_type,"O")){
						mRefriItemsForView.add("상온");
					}

					mRefriItemsForView.add(refriItem);
				}
			}
		}

		/**
		 * Uses the same 0.6 and 0.2 thresholds as onBindViewHolder and also writes fresh_code 0, 1
		 * or 2 into "E" items. Other items are counted by a fresh_noti string of "0", "1" or "2";
		 * anything else is not counted, so the three totals can sum to less than the item count.
		 */
		private void updateItemFresh(List<RefrigeratorManager.Item> refriContentItems){

			int goodCount = 0;
			int normalCount = 0;
			int badCount = 0;

			int size = refriContentItems.size();
			for (int i = 0; i < size; i++) {

				RefrigeratorManager.Item refriItem = refriContentItems.get(i);

				if ("E".equals(refriItem.fresh_type)) {


					Calendar nowCal = new GregorianCalendar();
					Calendar expCal = new GregorianCalendar();
					expCal.setTimeInMillis(refriItem.expdt*1000L);

					long diffDays = (int)(((expCal.getTimeInMillis() - nowCal.getTimeInMillis())/1000)/(24*60*60));
					int freshDays = 1;
					try {
						if(StringUtils.equals(refriItem.item_type,"I")){
							freshDays = Integer.parseInt(refriItem.ingredient.freshday);
						}else if(StringUtils.equals(refriItem.item_type,"P")){
							Calendar regCal = new GregorianCalendar();
							regCal.setTimeInMillis(refriItem.regdt*1000L);
							freshDays = (int)(((expCal.getTimeInMillis() - regCal.getTimeInMillis())/1000)/(24*60*60));
						}
					}catch (NumberFormatException e) {
						e.printStackTrace();
					}

					float ratio = (float)diffDays/freshDays;

					if (ratio  > 0.6f) {
						++goodCount;
						refriItem.fresh_code = 0;
					} else if (ratio > 0.2f) {
						++normalCount;
						refriItem.fresh_code = 1;
					} else {
						++badCount;
						refriItem.fresh_code = 2;
					}
				} else {

					String fresh_noti = null;
					if(StringUtils.equals(refriItem.item_type,"I")){
						fresh_noti = refriItem.ingredient.fresh_noti;
					}else if(StringUtils.equals(refriItem.item_type,"P")){
						fresh_noti = refriItem.pictem.fresh_noti;
					}
					if(StringUtils.equals(fresh_noti,"0")){
						++goodCount;
					}else if(StringUtils.equals(fresh_noti,"1")){
						++normalCount;
					}else if(StringUtils.equals(fresh_noti,"2")){
						++badCount;
					}
				}
			}

			mTextGoodBadgeCount.setText(String.valueOf(goodCount));
			mTextNormalBadgeCount.setText(String.valueOf(normalCount));
			mTextBadBadgeCount.setText(String.valueOf(badCount));
		}

		public class CategoryViewHolder extends RecyclerView.ViewHolder {

			public TextView mTextCategoryTitle;

			public CategoryViewHolder(View itemView) {
				super(itemView);

				mTextCategoryTitle = (TextView) itemView.findViewById(R.id.text_item_refrigerator_category_title);
			}
		}

		public class ContentViewHolder extends RecyclerView.ViewHolder {

			public SimpleDraweeView mImageContent;
			public TextView mTextContentTitle;

			public ImageView mImageContentFresh;

			public RelativeLayout mLayoutBadge;
			public TextView mTextBadgeCount;

			public ContentViewHolder(View itemView) {
				super(itemView);

				mImageContent = (SimpleDraweeView) itemView.findViewById(R.id.image_item_refrigerator_content);
				mTextContentTitle = (TextView) itemView.findViewById(R.id.text_item_refrigerator_content_title);

				mImageContentFresh = (ImageView) itemView.findViewById(R.id.image_item_refrigerator_fresh);

				mLayoutBadge = (RelativeLayout) itemView.findViewById(R.id.layout_item_refrigerator_badge);
				mTextBadgeCount = (TextView) itemView.findViewById(R.id.text_item_refrigerator_badge_count);
			}
		}
	}

	/**
	 * Resolves the Uri to a file path and deletes the file. The Uri is cleared only when the file
	 * existed, so a later call retries on the same Uri.
	 */
	public void clearTemporaryFile(){
		Log.d("refri","clearTemporaryFile1");
		if(mImageCaptureUri != null){
			Log.d("refri","clearTemporaryFile2");
			File tempFile = new File(ImageUtil.getUriRealFilePath(mContext, mImageCaptureUri));
			if(tempFile.exists()){
				Log.d("refri","clearTemporaryFile3");
				tempFile.delete();
				mImageCaptureUri = null;
				Log.d("refri","clearTemporaryFile4");
			}
			Log.d("refri","clearTemporaryFile5");
		}
	}

	/**
	 * Full-screen translucent dialog for naming a photographed food. The resized bitmap is decoded
	 * in the constructor, on the thread that creates the dialog.
	 */
	private class PictemDialog extends Dialog {

		private ImageView mImageBack;
		private ImageView mImageUserPicPhoto;
		private EditText mEditInputTitle;
		private ImageView mImageEditClear;
		private FlowLayout mLayoutAutoCompleteContainer;
		private TextView mTextDone;

		private Uri mUserPhotoUri;
		private Bitmap mUserPhotoBitmap;

		public PictemDialog(Context context,Uri photoUri) {
			super(context, android.R.style.Theme_Translucent_NoTitleBar);
			mUserPhotoUri = photoUri;
			mUserPhotoBitmap = getResizingBitmap(mUserPhotoUri);

		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.dialog_refrigerator_pictem);

			mImageBack = (ImageView) findViewById(R.id.image_dialog_refrigerator_pictem_back);
			mImageUserPicPhoto = (ImageView) findViewById(R.id.image_dialog_refrigerator_pictem_user_photo);
			mEditInputTitle = (EditText) findViewById(R.id.edit_dialog_refrigerator_pictem_input_title);
			mImageEditClear = (ImageView) findViewById(R.id.image_dialog_refrigerator_pictem_edit_clear);
			mLayoutAutoCompleteContainer = (FlowLayout) findViewById(R.id.layout_dialog_refrigerator_pictem_autocomplete_container);
			mTextDone = (TextView) findViewById(R.id.text_dialog_refrigerator_pictem_done);

			// The title defaults to today's month and day, such as "3/7", and is fully selected so
			// typing replaces it.
			SimpleDateFormat format = new SimpleDateFormat("M/d", Locale.ENGLISH);
			mEditInputTitle.setText(format.format(new Date()));
			mEditInputTitle.selectAll();

			mImageUserPicPhoto.setImageBitmap(mUserPhotoBitmap);

			mImageBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			mImageEditClear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mEditInputTitle.setText("");
				}
			});

			mTextDone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stored in the fragment field so the upload and registration event handlers
					// can dismiss it.
					mProgressBar = new BTProgressBar(mContext,"냉장고 추가중..");
					Log.d("refri","upPictemPhoto mUserPhotoUri="+mUserPhotoUri.toString());
					// Uploads the original photo Uri, not the resized bitmap, together with the
					// typed title.
					mFileManager.upPictemPhoto(mUserPhotoUri,mEditInputTitle.getText().toString());
					dismiss();
				}
			});

			addAutoComplete("밑반찬");
			addAutoComplete("내작품");
			addAutoComplete("남은음식");
			addAutoComplete("엄마표");
			addAutoComplete("배달음식");

		}

		/**
		 * The system back key deletes the temporary file before closing. The back image only
		 * dismisses the dialog, so the file remains after that path.
		 */
		@Override
		public void onBackPressed() {
			clearTemporaryFile();
			dismiss();

		}
		/**
		 * Adds a tappable tag that replaces the title with today's date plus the tag, such as "3/7
		 * " followed by the tag.
		 */
		public void addAutoComplete(final String tag){

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
			);

			TextView textView  = new TextView(mContext);
			textView.setText(tag);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			textView.setTextColor(ContextCompat.getColor(mContext,R.color.dark));
			textView.setLayoutParams(layoutParams);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					SimpleDateFormat format = new SimpleDateFormat("M/d", Locale.ENGLISH);
					mEditInputTitle.setText(format.format(new Date()) +" "+tag);
				}
			});
			mLayoutAutoCompleteContainer.addView(textView);

		}
	}
}
