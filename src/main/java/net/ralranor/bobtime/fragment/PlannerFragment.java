/*
 * Shows the current meal plan as a vertical list of recipe cards under a count header, plus a
 * slide-up bottom bar whose two tabs list two other plans and let the user move recipes into the
 * current one. Requests go out through PlannerManager, and results come back as EventBus events.
 * The onEvent handlers rebuild the adapters, and several of them call loadBody again to refresh
 * the screen. The handlers, cards and bar share mCurrentPlan, the two tab plan numbers, mEditMode
 * and mOpenBottomBar. The bus is registered in onCreate and unregistered in onDestroy, and the
 * views are wired in onActivityCreated before the first load. Cards, tabs and readyBottom all read
 * mCurrentPlan, so they need a successful LoadBodyEvent first.
 */
package net.ralranor.bobtime.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import net.ralranor.bobtime.R;
import net.ralranor.bobtime.RecipeActivity;
import net.ralranor.bobtime.util.MyUtil;
import net.ralranor.bobtime.util.etc.OnSwipeTouchListener;
import net.ralranor.bobtime.util.manager.PlannerManager;
import net.ralranor.bobtime.util.manager.ShoppingManager;

public class PlannerFragment extends Fragment {
	private static final int ACTIVE_CARD_HEIGHT = 380;
	private static final int WEEK_MON = 1;
	private static final int WEEK_TUE = 2;
	private static final int WEEK_WED = 3;
	private static final int WEEK_THU = 4;
	private static final int WEEK_FRI = 5;
	private static final int WEEK_SAT = 6;
	private static final int WEEK_SUN = 7;

	private int mDeviceWidth = 0;
	/**
	 * Plan numbers of the "B" plan (left tab) and the "D" plan (right tab), filled by the
	 * LoadBodyEvent handler; they stay empty strings until the first successful load.
	 */
	private String mLeftPlanNo = "";
	private String mRightPlanNo = "";

	private EventBus mEventBus = EventBus.getDefault();
	private PlannerManager mPlannerManager;
	private MainAdapter mMainAdapter;

	private Context mContext;
	private Activity mActivity;
	/**
	 * Plan shown in the main list, replaced on every successful LoadBodyEvent; card clicks,
	 * weekday toggles and bar additions all use its plan_no.
	 */
	private PlannerManager.Plan mCurrentPlan;

	private RelativeLayout mLayoutEditButton;
	private RelativeLayout mLayoutSubmitButton;
    public RelativeLayout       mLayoutMain;
    public RelativeLayout       mLayoutGuide;
	private RecyclerView mRecyclerBody;

	public RelativeLayout mLayoutBottomBar;
	private RelativeLayout mLayoutBarHeader;
	private TextView mTextBarTitle;
	private RecyclerView mRecyclerBar;
	private RelativeLayout mLayoutEmpty;
	private RelativeLayout mLayoutTab0;
	private RelativeLayout mLayoutTab1;
	private ImageView mImageTabIcon0;
	private TextView mTextTabName0;
	private ImageView mImageTabIcon1;
	private TextView mTextTabName1;
	private FloatingActionButton mFabAddPlan;
	private RelativeLayout mLayoutBarContainer;
	private LinearLayout mLayoutBarCloseBtn;
	private SimpleDraweeView mImageLeftMenuThumb;

	/**
	 * Read in onBindViewHolder: true makes every bound card slide open to its setup panel, false
	 * slides it shut.
	 */
	private boolean mEditMode = false;
	/**
	 * True from openBottomBar until closeBottomBar; the back key and closeBottomBar act only while
	 * it is true.
	 */
	private boolean mOpenBottomBar = false;
	/**
	 * Last close animation, kept so openBottomBar can cancel it if the bar is reopened while still
	 * sliding down.
	 */
	private ValueAnimator mBarCloseAnimator;

	class MyManager extends PlannerManager {
		public MyManager(Context context) {
			super(context);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered for the whole fragment lifetime (paired with unregister in onDestroy), so
		// events can arrive before or after the view exists.
		mEventBus.register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_planner, container, false);

		mContext = getActivity();
		mActivity = getActivity();

		// 백키 눌리면 바텀네비가 열린 상태라면 닫는다.
		view.setFocusableInTouchMode(true);
		// The root view must be focusable and hold focus to receive key events through the
		// OnKeyListener below.
		view.requestFocus();
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean rvalue = false;

				// Back is consumed only while the bottom bar is open; otherwise false is returned
				// so the activity handles back as usual.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// 여기에서는 네비게이션바가 열린 상태로 백키를 누른 것이나,
					// 닫힌 상태로 백키를 누른 것을 구분할 수 있다.
					if (mOpenBottomBar) {
						closeBottomBar();
						rvalue = true;
					}
				}

				return rvalue;
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Point size = new Point();
		// Screen width in pixels, read from the default display.
		getActivity().getWindowManager().getDefaultDisplay().getSize(size);
		mDeviceWidth = size.x;

        // 수정버튼
        mLayoutEditButton = (RelativeLayout) getView().findViewById(R.id.layout_planner_header_edit_button);
        // Entering edit mode swaps the edit button for the submit button and rebinds the item
        // rows, so onBindViewHolder sees mEditMode true and opens each card.
        mLayoutEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditMode = true;
                mLayoutEditButton.setVisibility(View.GONE);
                mLayoutSubmitButton.setVisibility(View.VISIBLE);

                mMainAdapter.beginEdit();
            }
        });

        // 완료버튼
        mLayoutSubmitButton = (RelativeLayout) getView().findViewById(R.id.layout_planner_header_submit_button);
        mLayoutSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditMode = false;
                mLayoutSubmitButton.setVisibility(View.GONE);
                mLayoutEditButton.setVisibility(View.VISIBLE);

                mMainAdapter.finishEdit();
                // After leaving edit mode the whole body is requested again, so weekday changes
                // made on the cards are reloaded from the manager.
                mPlannerManager.loadBody();
            }
        });

        // 'MAIN' 컨테이너
        mLayoutMain = (RelativeLayout) getView().findViewById(R.id.linear_planner_plan_item_conainer);
        mLayoutGuide = (RelativeLayout) getView().findViewById(R.id.layout_planner_guide);

        mRecyclerBody = (RecyclerView) getView().findViewById(R.id.recycler_fragment_planner_body);
        mRecyclerBody.setHasFixedSize(true);
        mRecyclerBody.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        // dy is the vertical scroll delta: content moving up (dy > 0) hides the FAB, moving down
        // shows it, and zero leaves it as is.
        mRecyclerBody.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy)  {
                    super.onScrolled(recyclerView, dx, dy);

                    if (dy > 0) {
                        mFabAddPlan.hide();
                    }
                    else if (dy < 0) {
                        mFabAddPlan.show();
                    }
                }
            });

        // 'BAR' 컨테이너
        mLayoutBottomBar = (RelativeLayout) getActivity().findViewById(R.id.relative_fragment_planner_bottom);

        mLayoutBarContainer = (RelativeLayout) getActivity().findViewById(R.id.relative_fragment_planner_bar_container);
		// The bar container is pushed down by the pixel value dp2px returns for 150 using top
		// padding, with the same amount as negative bottom padding so its content shifts without
		// changing height. If that value were 300, padding would be top 300 and bottom -300;
		// openBottomBar animates top back to 0.
		int pad = MyUtil.dp2px(mContext, 150.0F);
		mLayoutBarContainer.setPadding(0, pad, 0, pad * -1);

        // 바 헤더가부분 처리
        mLayoutBarHeader = (RelativeLayout) getActivity().findViewById(R.id.relative_fragment_planner_bottom_bar_header);
        // 바 헤더의 메시지
        mTextBarTitle = (TextView) getActivity().findViewById(R.id.text_fragment_planner_bottom_bar_header_title);
        // 리사이클러뷰
        mRecyclerBar = (RecyclerView) getActivity().findViewById(R.id.recycler_fragment_planner_bottom_bar_body);
        mRecyclerBar.setHasFixedSize(true); // for optimize
        // Horizontal list for the recipes of the plan chosen by the bar tabs; its adapter is set
        // in the LoadInfoEvent handler.
        mRecyclerBar.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // 컨텐츠가 없을 때 보여줄 부분
        mLayoutEmpty = (RelativeLayout) getActivity().findViewById(R.id.layout_fragment_planner_bottom_bar_empty);

        // 바 헤더의 탭 관련 처리
        // 탭1(하트)
        mLayoutTab0 = (RelativeLayout) getActivity().findViewById(R.id.relative_fragment_planner_bottom_bar_tab_0);
        mLayoutTab0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectBottomMenu(0);
                }
            });
        mImageTabIcon0 = (ImageView) getActivity().findViewById(R.id.image_fragment_planner_bottom_bar_tab_0_icon);
        mTextTabName0 = (TextView) getActivity().findViewById(R.id.text_fragment_planner_bottom_bar_tab_0_title);
        // 탭2(체크)
        mLayoutTab1 = (RelativeLayout) getActivity().findViewById(R.id.relative_fragment_planner_bottom_bar_tab_1);
        mLayoutTab1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectBottomMenu(1);
                }
            });
        mImageTabIcon1 = (ImageView) getActivity().findViewById(R.id.image_fragment_planner_bottom_bar_tab_1_icon);
        mTextTabName1 = (TextView) getActivity().findViewById(R.id.text_fragment_planner_bottom_bar_tab_1_title);

        // 바 헤더의 닫기 부분 처리
        mLayoutBarCloseBtn = (LinearLayout) getActivity().findViewById(R.id.linear_fragment_planner_bottom_left_bar_header_close_btn);
        mLayoutBarCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeBottomBar();
                }
            });

        // FAB
        mFabAddPlan = (FloatingActionButton) getActivity().findViewById(R.id.fab_planner_add_plan);
        // The FAB opens the bar on tab 0, whose recipes can then be moved into the current plan.
        mFabAddPlan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBottomBar();
                }
            });

		// Loading starts only after every view above is assigned, since the LoadBodyEvent handler
		// writes to mLayoutMain, mLayoutGuide and mRecyclerBody.
		mPlannerManager = new PlannerManager(mContext);
		mPlannerManager.loadBody();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("", "PlannerFragment onResume ");
	}

	@Override
	public void onDestroy() {
		// Unregistered before super.onDestroy so no further events reach this fragment once it is
		// gone.
		mEventBus.unregister(this);
		super.onDestroy();
	}

	/**
	 * Opens the bar only when the current plan has no recipes; mCurrentPlan must already be
	 * loaded.
	 */
	public void readyBottom() {
		// 비어 있는 경우만 유도함
		if (mCurrentPlan.recipes == null || mCurrentPlan.recipes.size() == 0) {
			openBottomBar();
		}
	}

	public void clearBottom() {
		mLayoutBottomBar.setVisibility(View.GONE);
	}

	/**
	 * Slides the bar layout up from one full height of itself below its place to its place in 100
	 * ms. fillAfter holds the end position, and the end listener then clears the animation so the
	 * view keeps its normal layout.
	 */
	public void showBottomBar() {
		mLayoutBottomBar.setVisibility(View.VISIBLE);

		// from bottom to top
		AnimationSet aniSet = new AnimationSet(false);
		aniSet.setFillAfter(true);

		TranslateAnimation trans = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
														  Animation.RELATIVE_TO_SELF, 1, Animation.ABSOLUTE, 0);
		trans.setInterpolator(new DecelerateInterpolator());
		trans.setDuration(100);
		aniSet.addAnimation(trans);
		aniSet.setStartOffset(0);
		mLayoutBottomBar.startAnimation(aniSet);

		// 애니메이션 리스너
		aniSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mLayoutBottomBar.clearAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}

	/**
	 * Only 0 and 1 do anything. The chosen tab gets the highlighted background, dark icon and dark
	 * text, and the other is reset to white. Each tab asks the manager to load its plan (left "B"
	 * or right "D" from the last body load), with plan_no attached. The bar list itself is filled
	 * only when the LoadInfoEvent handler runs.
	 */
	public void selectBottomMenu(int num) {
		if (num == 0) {
			mLayoutTab0.setBackgroundResource(R.drawable.background_planner_tab_menu);

			// 좌측 탭 선택시 왼쪽 플랜이 로드되어야 한다.
			mPlannerManager.attachObject("plan_no", mLeftPlanNo).loadPlan(mLeftPlanNo);

			mLayoutTab1.setBackgroundResource(0);
			mTextBarTitle.setText("아래 메뉴중에서 골라보세요!");
			mImageTabIcon0.setImageResource(R.drawable.icon_heart_2b);
			mImageTabIcon1.setImageResource(R.drawable.icon_check_2w);
			mTextTabName0.setTextColor(Color.parseColor("#1A1A1A"));
			mTextTabName1.setTextColor(Color.parseColor("#FFFFFF"));
		}
		else if (num == 1) {
			mLayoutTab1.setBackgroundResource(R.drawable.background_planner_tab_menu);

			// 우측 탭 선택시 오른쪽 플랜이 로드되어야 한다.
			mPlannerManager.attachObject("plan_no", mRightPlanNo).loadPlan(mRightPlanNo);

			mLayoutTab0.setBackgroundResource(0);
			mTextBarTitle.setText("아래 메뉴중에서 골라보세요!");
			mImageTabIcon0.setImageResource(R.drawable.icon_heart_2w);
			mImageTabIcon1.setImageResource(R.drawable.icon_check_2b);
			mTextTabName0.setTextColor(Color.parseColor("#FFFFFF"));
			mTextTabName1.setTextColor(Color.parseColor("#1A1A1A"));
		}
	}

	/**
	 * Always starts on tab 0, then slides the bar container from its current top padding to 0 over
	 * 300 ms.
	 */
	public void openBottomBar() {
		selectBottomMenu(0);

		// Cancelling a running ValueAnimator also calls its onAnimationEnd, so the close listener
		// hides the bar here; the bar is made visible again on the next line for that reason.
		if (mBarCloseAnimator != null) {
			mBarCloseAnimator.cancel();
		}
		mLayoutBottomBar.setVisibility(View.VISIBLE);

		// Starting from the current padding rather than from the full offset lets a reopen
		// continue from wherever an interrupted close stopped.
		PropertyValuesHolder to = PropertyValuesHolder.ofInt("top", mLayoutBarContainer.getPaddingTop(), 0);
		ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(to);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int top = (int) animation.getAnimatedValue("top");
				// Negative bottom padding equal to the top padding keeps the content height fixed
				// while it moves.
				mLayoutBarContainer.setPadding(0, top, 0, top * -1);
				mLayoutBarContainer.invalidate();
			}
		});
		animator.setDuration(300);
		animator.setInterpolator(new AccelerateDecelerateInterpolator());
		animator.start();

		// Set right away, not when the animation ends, so a back press during the slide still
		// closes the bar.
		mOpenBottomBar = true;
	}

	/**
	 * Does nothing when the bar is not open. Otherwise it animates the top padding from 0 to the
	 * offset of 150 dp used in onActivityCreated and hides the whole bottom layout once the slide
	 * ends.
	 */
	public void closeBottomBar() {

		// 오픈 상태라면
		if (mOpenBottomBar) {
			PropertyValuesHolder to = PropertyValuesHolder.ofInt("top", 0, MyUtil.dp2px(mContext, 150.0F));
			ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(to);
			mBarCloseAnimator = animator;
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int top = (int) animation.getAnimatedValue("top");
					mLayoutBarContainer.setPadding(0, top, 0, top * -1);
					mLayoutBarContainer.invalidate();
				}
			});
			animator.setDuration(300);
			animator.setInterpolator(new AccelerateDecelerateInterpolator());
			animator.start();

			// The end listener may be attached after start() because it still runs before the
			// animation's final frame.
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					mLayoutBottomBar.setVisibility(View.GONE);
				}
			});

			mOpenBottomBar = false;
		}
	}

	/**
	 * Main list of the current plan: position 0 is a header showing the recipe count, and
	 * positions 1..n are recipe cards. Because of the header, adapter position p maps to mDataList
	 * index p - 1. For example, three recipes give four rows, and row 2 shows mDataList.get(1).
	 */
	public class MainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private static final int TYPE_HEADER = 0;
		private static final int TYPE_ITEM = 1;
		private ArrayList<MyData> mDataList = new ArrayList<MyData>();

		/**
		 * Wraps each recipe in its own MyData in list order; the list passed in is not kept.
		 */
		public MainAdapter(ArrayList<PlannerManager.Recipe> recipeList) {
			int size = recipeList.size();
			for (int idx = 0; idx < size; idx++) {
				mDataList.add(new MyData(recipeList.get(idx)));
			}
		}
		
		/**
		 * Appends without notifying the RecyclerView; the caller must refresh the list itself.
		 */
		public void addItem(PlannerManager.Recipe recipe) {
			mDataList.add(new MyData(recipe));
		}

		/**
		 * position is an adapter position, so the data index is position - 1. The removal is
		 * announced at the adapter position, and the following rows are rebound so their positions
		 * line up.
		 */
		public void removeAt(int position) {
			mDataList.remove(position - 1);
			notifyItemRemoved(position);
			notifyItemRangeChanged(position, mDataList.size()+1);
		}

		/**
		 * Both methods only rebind the item rows (starting after the header); onBindViewHolder
		 * then opens or closes each card according to mEditMode.
		 */
		public void beginEdit() {
			notifyItemRangeChanged(1, mDataList.size()+1);
		}
		public void finishEdit() {
			notifyItemRangeChanged(1, mDataList.size()+1);
		}

		@Override
		public int getItemCount() {
			// One extra row for the header, so an empty plan still yields a count of 1.
			return mDataList.size() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
		}

		private boolean isPositionHeader(int position) {
			return position == 0;
		}

		/**
		 * Header-adjusted lookup; position 0 would give index -1, so this is called only for item
		 * rows.
		 */
		private MyData getItem(int position) {
			return mDataList.get(position - 1);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			if (viewHolder instanceof ItemHolder) {
				ItemHolder holder = (ItemHolder)viewHolder;
				MyData data = getItem(position);

				// The first image of each recipe is the thumbnail, so every recipe here needs at
				// least one image.
				PlannerManager.Image img = data.mRecipe.imgs.get(0);
				holder.mImageMain.setImageURI(Uri.parse(img.img_url));
				holder.mTextTitle.setText(data.mRecipe.name);
				// The first line lists ingredients whose refrigerator_yn is not "N", the second
				// those whose value is not "Y"; see convertIngredientsToString.
				holder.mTextIngredients1.setText(convertIngredientsToString(data.mRecipe.ingredients, true));
				holder.mTextIngredients2.setText(convertIngredientsToString(data.mRecipe.ingredients, false));

				// Each weekday flagged "Y" shows its large marker and the selected background on
				// its small box. Any other value, null included, hides the marker and uses the
				// plain background. Each of the seven days is set both ways so recycled holders
				// never keep an old state.
				if ("Y".equals(data.mRecipe.mon)) {
					holder.mBigMon.setVisibility(View.VISIBLE);
					holder.mSmallMon.setBackgroundResource(R.drawable.background_planner_weekday_selected);
				}
				else {
					holder.mBigMon.setVisibility(View.GONE);
					holder.mSmallMon.setBackgroundResource(R.drawable.background_planner_weekday);
				}
				if ("Y".equals(data.mRecipe.tue)) {
					holder.mBigTue.setVisibility(View.VISIBLE);
					holder.mSmallTue.setBackgroundResource(R.drawable.background_planner_weekday_selected);
				}
				else {
					holder.mBigTue.setVisibility(View.GONE);
					holder.mSmallTue.setBackgroundResource(R.drawable.background_planner_weekday);
				}
				if ("Y".equals(data.mRecipe.wed)) {
					holder.mBigWed.setVisibility(View.VISIBLE);
					holder.mSmallWed.setBackgroundResource(R.drawable.background_planner_weekday_selected);
				}
				else {
					holder.mBigWed.setVisibility(View.GONE);
					holder.mSmallWed.setBackgroundResource(R.drawable.background_planner_weekday);
				}
				if ("Y".equals(data.mRecipe.thu)) {
					holder.mBigThu.setVisibility(View.VISIBLE);
					holder.mSmallThu.setBackgroundResource(R.drawable.background_planner_weekday_selected);
				}
				else {
					holder.mBigThu.setVisibility(View.GONE);
					holder.mSmallThu.setBackgroundResource(R.drawable.background_planner_weekday);
				}
				if ("Y".equals(data.mRecipe.fri)) {
					holder.mBigFri.setVisibility(View.VISIBLE);
					holder.mSmallFri.setBackgroundResource(R.drawable.background_planner_weekday_selected);
				}
				else {
					holder.mBigFri.setVisibility(View.GONE);
					holder.mSmallFri.setBackgroundResource(R.drawable.background_planner_weekday);
				}
				if ("Y".equals(data.mRecipe.sat)) {
					holder.mBigSat.setVisibility(View.VISIBLE);
					holder.mSmallSat.setBackgroundResource(R.drawable.background_planner_weekday_selected);
				}
				else {
					holder.mBigSat.setVisibility(View.GONE);
					holder.mSmallSat.setBackgroundResource(R.drawable.background_planner_weekday);
				}
				if ("Y".equals(data.mRecipe.sun)) {
					holder.mBigSun.setVisibility(View.VISIBLE);
					holder.mSmallSun.setBackgroundResource(R.drawable.background_planner_weekday_selected);
				}
				else {
					holder.mBigSun.setVisibility(View.GONE);
					holder.mSmallSun.setBackgroundResource(R.drawable.background_planner_weekday);
				}

				// Edit mode is applied on every bind, so beginEdit and finishEdit take effect
				// through the rebind they trigger.
				if (mEditMode) {
					holder.openView(position);
				}
				else {
					holder.closeView(position);
				}
			}
			else if (viewHolder instanceof HeaderHolder) {
				HeaderHolder holder = (HeaderHolder)viewHolder;

				// Header text is the recipe count followed by a Korean label meaning "menus
				// registered".
				holder.mTextCount.setText(mDataList.size() + "개의 메뉴 등록");
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			// create a new view
			RecyclerView.ViewHolder viewHolder;

			if (viewType == TYPE_ITEM) {
				View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_planner_main, viewGroup, false);
				viewHolder = new ItemHolder(view);
			}
			else if (viewType == TYPE_HEADER) {
				View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header_planner, viewGroup, false);
				viewHolder = new HeaderHolder(view);
			}
			else {
				// Only the two types from getItemViewType are expected; any other value is treated
				// as a programming error.
				throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
			}

			return viewHolder;
		}

		public class HeaderHolder extends RecyclerView.ViewHolder {
			private TextView mTextCount;

			public HeaderHolder(View itemView) {
				super(itemView);

				mTextCount = (TextView) itemView.findViewById(R.id.text_planner_header_title);
			}
		}

		/**
		 * One recipe card. The body can slide right to reveal a setup panel with Done, Trash and
		 * seven weekday boxes. A single click handler is registered on the card, thumbnail, Done,
		 * Trash and the weekday boxes, and it dispatches by view id.
		 */
		public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			/**
			 * Whether this holder's body is slid open; openView and closeView check it so repeated
			 * calls do not restart the animation.
			 */
			private boolean mOpen;
			/**
			 * Set when a weekday is toggled and consumed by toggleView, which then reloads the
			 * body once.
			 */
			private boolean mChangeSetting;

			private RelativeLayout mLayoutBody;

			private SimpleDraweeView mImageMain;
			private TextView mTextTitle;
			private TextView mTextIngredients1;
			private TextView mTextIngredients2;

			private RelativeLayout mLayoutDone;
			private RelativeLayout mLayoutTrash;
			private RelativeLayout mLayoutSetup;
			// 아래 요일 아이콘은 선택된 요일일 때만 보이게 한다.
			private RelativeLayout mBigMon;
			private RelativeLayout mBigTue;
			private RelativeLayout mBigWed;
			private RelativeLayout mBigThu;
			private RelativeLayout mBigFri;
			private RelativeLayout mBigSat;
			private RelativeLayout mBigSun;

			// 요일 박스에 따른 모드 표시 레이아웃
			private RelativeLayout mSmallMon;
			private RelativeLayout mSmallTue;
			private RelativeLayout mSmallWed;
			private RelativeLayout mSmallThu;
			private RelativeLayout mSmallFri;
			private RelativeLayout mSmallSat;
			private RelativeLayout mSmallSun;

			public ItemHolder(View itemView) {
				super(itemView);

				mOpen = false;
				mChangeSetting = false; // 설정이 변경됨을 표시

				itemView.setOnClickListener(this);

				mLayoutBody = (RelativeLayout) itemView.findViewById(R.id.layout_planner_main_body);
				mImageMain = (SimpleDraweeView) itemView.findViewById(R.id.image_planner_recipe_item_thumbnail);
				mImageMain.setOnClickListener(this);
				mTextTitle = (TextView) itemView.findViewById(R.id.text_planner_main_info_title);
				mTextIngredients1 = (TextView) itemView.findViewById(R.id.text_planner_main_info_having);
				mTextIngredients2 = (TextView) itemView.findViewById(R.id.text_planner_main_info_not_having);
				mLayoutDone = (RelativeLayout) itemView.findViewById(R.id.layout_planner_main_done_box);
				mLayoutDone.setOnClickListener(this);
				mLayoutTrash = (RelativeLayout) itemView.findViewById(R.id.layout_planner_main_trash_box);
				mLayoutTrash.setOnClickListener(this);
				mLayoutSetup = (RelativeLayout) itemView.findViewById(R.id.layout_planner_main_setup);

				mBigMon = (RelativeLayout) itemView.findViewById(R.id.layout_planner_main_header_week_mon);
				mBigTue = (RelativeLayout) itemView.findViewById(R.id.layout_planner_main_header_week_tue);
				mBigWed = (RelativeLayout) itemView.findViewById(R.id.layout_planner_main_header_week_wed);
				mBigThu = (RelativeLayout) itemView.findViewById(R.id.layout_planner_main_header_week_thu);
				mBigFri = (RelativeLayout) itemView.findViewById(R.id.layout_planner_main_header_week_fri);
				mBigSat = (RelativeLayout) itemView.findViewById(R.id.layout_planner_main_header_week_sat);
				mBigSun = (RelativeLayout) itemView.findViewById(R.id.layout_planner_main_header_week_sun);

				mSmallMon = (RelativeLayout) itemView.findViewById(R.id.layout_planner_main_setup_week_mon);
				mSmallMon.setOnClickListener(this);
				mSmallTue = (RelativeLayout) itemView.findViewById(R.id.layout_planner_main_setup_week_tue);
				mSmallTue.setOnClickListener(this);
				mSmallWed = (RelativeLayout) itemView.findViewById(R.id.layout_planner_main_setup_week_wed);
				mSmallWed.setOnClickListener(this);
				mSmallThu = (RelativeLayout) itemView.findViewById(R.id.layout_planner_main_setup_week_thu);
				mSmallThu.setOnClickListener(this);
				mSmallFri = (RelativeLayout) itemView.findViewById(R.id.layout_planner_main_setup_week_fri);
				mSmallFri.setOnClickListener(this);
				mSmallSat = (RelativeLayout) itemView.findViewById(R.id.layout_planner_main_setup_week_sat);
				mSmallSat.setOnClickListener(this);
				mSmallSun = (RelativeLayout) itemView.findViewById(R.id.layout_planner_main_setup_week_sun);
				mSmallSun.setOnClickListener(this);
			} 

			@Override
			public void onClick(View view) {
				// The row may already be removed or still pending layout; NO_POSITION means there
				// is no data to act on.
				int position = getAdapterPosition();
				if (position == RecyclerView.NO_POSITION) {
					return;
				}
				// Header rows never use ItemHolder, so position is at least 1 and the index p - 1
				// is valid.
				MyData data = getItem(position);

				// Done attaches reason "DONE" and the recipe number before deleting. The
				// DelRecipeEvent handler reads these to add the recipe to the "D" plan, so the
				// attachments must be set before delRecipe is called.
				if (view.getId() == mLayoutDone.getId()) {
					mPlannerManager.attachObject("reason", "DONE");
					mPlannerManager.attachObject("recipe_no", data.mRecipe.recipe_no);
					mPlannerManager.delRecipe(data.mRecipe.recipe_no, mCurrentPlan.plan_no);
					removeAt(position);
				}
				else if (view.getId() == mLayoutTrash.getId()) {
					// Trash deletes from the current plan and removes the row immediately, without
					// waiting for the server result.
					mPlannerManager.attachObject("recipe_no", data.mRecipe.recipe_no);
					mPlannerManager.delRecipe(data.mRecipe.recipe_no, mCurrentPlan.plan_no);
					removeAt(position);
				}
				else if (view.getId() == mSmallMon.getId()) {
					toggleWeekDay(data, WEEK_MON);
				}
				else if (view.getId() == mSmallTue.getId()) {
					toggleWeekDay(data, WEEK_TUE);
				}
				else if (view.getId() == mSmallWed.getId()) {
					toggleWeekDay(data, WEEK_WED);
				}
				else if (view.getId() == mSmallThu.getId()) {
					toggleWeekDay(data, WEEK_THU);
				}
				else if (view.getId() == mSmallFri.getId()) {
					toggleWeekDay(data, WEEK_FRI);
				}
				else if (view.getId() == mSmallSat.getId()) {
					toggleWeekDay(data, WEEK_SAT);
				}
				else if (view.getId() == mSmallSun.getId()) {
					toggleWeekDay(data, WEEK_SUN);
				}
				else if (view.getId() == mImageMain.getId()) {
					// Tapping the thumbnail opens the recipe screen even while the card is open.
					Intent intent = new Intent(mContext, RecipeActivity.class);
					intent.putExtra("recipe_no", data.mRecipe.recipe_no);
					startActivity(intent);					
				}
				else if (mOpen == false) {
					// Reached for taps on the card itself; the recipe opens only while the card is
					// closed, so in edit mode a tap on the body does nothing.
					Intent intent = new Intent(mContext, RecipeActivity.class);
					intent.putExtra("recipe_no", data.mRecipe.recipe_no);
					startActivity(intent);					
				}
			}

			/**
			 * Flips one weekday flag and updates this holder's views to match: "Y" becomes "N",
			 * and any other value, null included, becomes "Y". Then the whole recipe is sent to
			 * the manager.
			 */
			public void toggleWeekDay(MyData data, int whichDay) {
				// 요일 선택 상태와 요일 아이콘 보이기/숨기기를 함께 토글
				switch (whichDay) {
				case WEEK_MON:
					if ("Y".equals(data.mRecipe.mon)) {
						data.mRecipe.mon = "N";
						mBigMon.setVisibility(View.GONE);
						mSmallMon.setBackgroundResource(R.drawable.background_planner_weekday);
					}
					else {
						data.mRecipe.mon = "Y";
						mBigMon.setVisibility(View.VISIBLE);
						mSmallMon.setBackgroundResource(R.drawable.background_planner_weekday_selected);
					}
					break;
				case WEEK_TUE:
					if ("Y".equals(data.mRecipe.tue)) {
						data.mRecipe.tue = "N";
						mBigTue.setVisibility(View.GONE);
						mSmallTue.setBackgroundResource(R.drawable.background_planner_weekday);
					}
					else {
						data.mRecipe.tue = "Y";
						mBigTue.setVisibility(View.VISIBLE);
						mSmallTue.setBackgroundResource(R.drawable.background_planner_weekday_selected);
					}
					break;
				case WEEK_WED:
					if ("Y".equals(data.mRecipe.wed)) {
						data.mRecipe.wed = "N";
						mBigWed.setVisibility(View.GONE);
						mSmallWed.setBackgroundResource(R.drawable.background_planner_weekday);
					}
					else {
						data.mRecipe.wed = "Y";
						mBigWed.setVisibility(View.VISIBLE);
						mSmallWed.setBackgroundResource(R.drawable.background_planner_weekday_selected);
					}
					break;
				case WEEK_THU:
					if ("Y".equals(data.mRecipe.thu)) {
						data.mRecipe.thu = "N";
						mBigThu.setVisibility(View.GONE);
						mSmallThu.setBackgroundResource(R.drawable.background_planner_weekday);
					}
					else {
						data.mRecipe.thu = "Y";
						mBigThu.setVisibility(View.VISIBLE);
						mSmallThu.setBackgroundResource(R.drawable.background_planner_weekday_selected);
					}
					break;
				case WEEK_FRI:
					if ("Y".equals(data.mRecipe.fri)) {
						data.mRecipe.fri = "N";
						mBigFri.setVisibility(View.GONE);
						mSmallFri.setBackgroundResource(R.drawable.background_planner_weekday);
					}
					else {
						data.mRecipe.fri = "Y";
						mBigFri.setVisibility(View.VISIBLE);
						mSmallFri.setBackgroundResource(R.drawable.background_planner_weekday_selected);
					}
					break;
				case WEEK_SAT:
					if ("Y".equals(data.mRecipe.sat)) {
						data.mRecipe.sat = "N";
						mBigSat.setVisibility(View.GONE);
						mSmallSat.setBackgroundResource(R.drawable.background_planner_weekday);
					}
					else {
						data.mRecipe.sat = "Y";
						mBigSat.setVisibility(View.VISIBLE);
						mSmallSat.setBackgroundResource(R.drawable.background_planner_weekday_selected);
					}
					break;
				case WEEK_SUN:
					if ("Y".equals(data.mRecipe.sun)) {
						data.mRecipe.sun = "N";
						mBigSun.setVisibility(View.GONE);
						mSmallSun.setBackgroundResource(R.drawable.background_planner_weekday);
					}
					else {
						data.mRecipe.sun = "Y";
						mBigSun.setVisibility(View.VISIBLE);
						mSmallSun.setBackgroundResource(R.drawable.background_planner_weekday_selected);
					}
					break;
				}
				// updateRecipe takes only the recipe, so the current plan number is written into
				// it first to say which plan the change belongs to.
				data.mRecipe.plan_no = mCurrentPlan.plan_no; // 중요!

				// 업데이트 전송
				mPlannerManager.updateRecipe(data.mRecipe);

				// 설정 내용이 변경되었음을 표시한다.
				mChangeSetting = true;
			}

			/**
			 * Chooses close or open from the MyData flag of the current adapter position. If a
			 * weekday was toggled since the last reload, it asks for one body reload and clears
			 * the flag.
			 */
			public void toggleView(int position) {
				int currPosition = getAdapterPosition();
				MyData data = getItem(currPosition);

				if (data.mOpen) {
					closeView(currPosition);
				}
				else {
					openView(currPosition);
				}

				// 설정 변경되었다면(요일만 먼저)
				if (mChangeSetting) {
					mPlannerManager.loadBody();
					mChangeSetting = false;
				}
			}

			/**
			 * Slides the body right by the screen width minus 110 dp while the setup panel plays
			 * its "in" animation. With a width of 1080 px and 110 dp equal to 330 px, the body
			 * moves 750 px. Calling it while already open does nothing.
			 */
			public void openView(final int position) {
				int currPosition = getAdapterPosition();
				MyData data = getItem(currPosition);

				if (mOpen == false) {
					mLayoutSetup.setVisibility(View.VISIBLE);

					// 열기 애니메이션 시작 
					Point size = new Point();
					getActivity().getWindowManager().getDefaultDisplay().getSize(size);
					int dwidth = size.x;
					// The distance is computed from the current display size on every open rather
					// than from the stored mDeviceWidth.
					PropertyValuesHolder to = PropertyValuesHolder.ofInt("move", 0, dwidth - MyUtil.dp2px(mContext, 110.0F));
					ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(to);
	    			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	    				@Override
	    				public void onAnimationUpdate(ValueAnimator animation) {
	    					int move = (int) animation.getAnimatedValue("move");
	    					// Moving the body with left padding and equal negative right padding
	    					// keeps its width, so the card slides instead of shrinking.
	    					mLayoutBody.setPadding(move, 0, move * -1, 0);
	    					mLayoutBody.invalidate();
	    				}
	    			});
	    			animator.setDuration(300);
	    			animator.setInterpolator(new AccelerateDecelerateInterpolator());
	    			animator.start();
	    			
	    			Animation ani = AnimationUtils.loadAnimation(mContext, R.anim.planner_setup_in);
	    			mLayoutSetup.startAnimation(ani);

	    			// 보여지는 상태로
	    			mOpen = mOpen ? false : true;
				}
			}

			/**
			 * Reverse of openView: animates the left padding from its current value back to 0. The
			 * setup panel is hidden only when the slide ends, so it stays visible while the body
			 * covers it.
			 */
			public void closeView(final int position) {
				if (mOpen) {
					int currPosition = getAdapterPosition();
					MyData data = getItem(currPosition);

					PropertyValuesHolder to = PropertyValuesHolder.ofInt("move", mLayoutBody.getPaddingLeft(), 0);
					ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(to);
	    			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	    				@Override
	    				public void onAnimationUpdate(ValueAnimator animation) {
	    					int move = (int) animation.getAnimatedValue("move");
	    					mLayoutBody.setPadding(move, 0, move * -1, 0);
	    					mLayoutBody.invalidate();
	    				}
	    			});
	    			animator.setDuration(300);
	    			animator.setInterpolator(new AccelerateDecelerateInterpolator());
	    			animator.start();
	    			animator.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
	    					mLayoutSetup.setVisibility(View.GONE);
						}
	    			});
	    			
	    			Animation ani = AnimationUtils.loadAnimation(mContext, R.anim.planner_setup_out);
	    			mLayoutSetup.startAnimation(ani);

	    			// 닫혀지는 상태로
	    			mOpen = mOpen ? false : true;
				}
			}
		}

		/**
		 * Per-recipe row data: the recipe as received from the manager, which toggleWeekDay edits
		 * in place, plus an open flag.
		 */
		public class MyData {
			PlannerManager.Recipe mRecipe;
			private boolean mOpen;

			public MyData(PlannerManager.Recipe recipe) {
				mRecipe = recipe;

				mOpen = false;
			}
		}
	}

	/**
	 * Bottom-bar list of the plan chosen by a tab. A tap or an upward swipe moves a recipe into
	 * the current plan, and the close button deletes it from the bar plan.
	 */
	public class BarAdapter extends RecyclerView.Adapter<BarAdapter.ViewHolder> {
		private Context mConext;
		private PlannerManager.Plan mPlan;
		private ArrayList<PlannerManager.Recipe> mRecipeList;

		public BarAdapter(Context context, PlannerManager.Plan plan) {
			mConext = context;
			mPlan = plan;

			// The adapter holds plan.recipes itself, so addItem and removeAt change that plan
			// object's list.
			mRecipeList = plan.recipes;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			// create a new view
			View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_planner_bar, viewGroup, false);
			ViewHolder viewHolder = new ViewHolder(itemLayoutView);

			return viewHolder;
		}

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, int i) {
			// addToPlan leaves its slide-away animation applied through fillAfter, so a recycled
			// view is cleared here or it would be drawn at the end of that animation.
			viewHolder.mMyView.clearAnimation();
			PlannerManager.Recipe recipe = mRecipeList.get(i);
			PlannerManager.Image img = recipe.imgs.get(0);
			viewHolder.mImageMain.setImageURI(Uri.parse(img.img_url));
			viewHolder.mTextTitle.setText(recipe.name);
		}

		@Override
		public int getItemCount() {
			return mRecipeList.size();
		}

		public void addItem(PlannerManager.Recipe recipe) {
			mRecipeList.add(recipe);
		}

		public void removeAt(int position) {
			// Bar positions have no header, so the adapter position is the list index directly.
			mRecipeList.remove(position);
			notifyItemRemoved(position);
			notifyItemRangeChanged(position, mRecipeList.size());
		}

		/**
		 * Bar card: thumbnail, title and a close button. The whole card responds to a click or an
		 * upward swipe, both of which move the recipe into the current plan.
		 */
		public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			protected SimpleDraweeView mImageMain;
			protected RelativeLayout mRelativeCloseBtn;
			protected TextView mTextTitle;

			protected View mMyView;
			protected boolean mIsDeleted;

			public ViewHolder(View itemView) {
				super(itemView);

				mMyView = itemView;
				mIsDeleted = false; // 삭제여부

				// A plain tap on the card moves it into the current plan, the same as swiping it
				// up.
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addToPlan();
					}
				});

				// An upward swipe shows a short toast with the position and then moves the recipe.
				itemView.setOnTouchListener(new OnSwipeTouchListener(mContext) {
					@Override
					public boolean onSwipeTop() {
						Toast.makeText(mConext, "ITEM PRESSED = " + String.valueOf(getAdapterPosition()), Toast.LENGTH_SHORT).show();
						addToPlan();
						return true;
					}
				});
				
				mImageMain = (SimpleDraweeView) itemView.findViewById(R.id.image_planner_bar_item_thumbnail);
				mTextTitle = (TextView) itemView.findViewById(R.id.text_planner_bar_item_title);
				
				mRelativeCloseBtn = (RelativeLayout) itemView.findViewById(R.id.relative_planner_bar_item_close);
				mRelativeCloseBtn.setOnClickListener(this);
				
				// Square corners (radius 0) with a white border of 3 px around the thumbnail.
				RoundingParams roundingParams = RoundingParams.fromCornersRadius(0);
				roundingParams.setBorder( Color.rgb(255, 255, 255), 3 );
				roundingParams.setRoundAsCircle(false);
				mImageMain.getHierarchy().setRoundingParams(roundingParams);
			}

			@Override
			public void onClick(View view) {
				int position = getAdapterPosition();
 				PlannerManager.Recipe recipe = mRecipeList.get(position);

 				Log.d("aaa", "mPlan.plan_no:" + mPlan.plan_no);

 				// The close button deletes the recipe from the bar's own plan, not from the
 				// current plan; any other clicked view moves it into the current plan.
 				if (view.getId() == mRelativeCloseBtn.getId()) {
 					mPlannerManager.delRecipe(recipe.recipe_no, mPlan.plan_no);
 					removeAt(position);
 				}
 				else {
 					addToPlan();
 				}
			}

			int mSwipedIndex = 0;
			/**
			 * Sends the recipe to the current plan, plays a slide-up animation and removes the
			 * row. The position is stored in mSwipedIndex before anything else, so the same index
			 * is used to read the recipe and to remove it.
			 */
			public void addToPlan() {
				mSwipedIndex = getAdapterPosition();
	            PlannerManager.Recipe recipe = mRecipeList.get(mSwipedIndex);

	            // 메인 목록 추가(C:Current plan)
	            // 중요! 현재 플랜에 추가해야 한다.
				mPlannerManager.attachObject("plan_no", mCurrentPlan.plan_no);
				// Type "C" marks an addition to the current plan. The AddRecipeEvent handler
				// compares the attached plan_no, or this type, with mCurrentPlan to decide whether
				// to reload the main list.
				mPlannerManager.addRecipe(recipe.recipe_no, "", "C");
	            
               	// 카드 이동 애니메이션 처리
				AnimationSet aniSet = new AnimationSet(false);
				aniSet.setFillAfter(true);

				// Moves the card up by the full height of its parent over 300 ms; the row is
				// removed from the data right after the animation starts, not when it ends.
				TranslateAnimation trans = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
												  Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_PARENT, -1);
				trans.setInterpolator(new DecelerateInterpolator());
				trans.setDuration(300);
				aniSet.addAnimation(trans);
				aniSet.setStartOffset(0);
				mMyView.startAnimation(aniSet);

				// 애니메이션 리스너
				aniSet.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {

					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});

				// 아이템 개체 삭제
				removeAt(mSwipedIndex);
			}
		}
	}

	/**
	 * Joins the titles of the selected ingredients with ", ", or returns a Korean word meaning
	 * "none" if nothing matches. true keeps every ingredient whose refrigerator_yn is not "N", and
	 * false keeps every one that is not "Y". For A:"Y", B:"N" and C:null, true gives "A, C" and
	 * false gives "B, C". A value that is neither "Y" nor "N" appears in both lists.
	 */
	private String convertIngredientsToString(List<PlannerManager.Ingredient> ingredients, boolean bFlag) {
		StringBuilder sb = new StringBuilder();

		int size = ingredients.size();
		for (int idx = 0; idx < size; idx++) {
			PlannerManager.Ingredient ing = ingredients.get(idx);

			// The two tests are not complements of each other; only "Y" and "N" separate the
			// lists.
			if (bFlag ?
					"N".equals(ing.refrigerator_yn) == false :
					"Y".equals(ing.refrigerator_yn) == false) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(ingredients.get(idx).ingredient_title);
			}
		}

		// An empty list, or one with no matches, yields the placeholder word rather than an empty
		// string.
		if (sb.length() == 0) {
			sb.append("없음");
		}

		return sb.toString();
	}


	@Subscribe
	public void onEvent(PlannerManager.LoadBodyEvent event) {
		// Only status 0 is acted on; any other status leaves the current screen and plan numbers
		// unchanged.
		if (event.getStatus() == 0) {
			PlannerManager.LoadBodyEvent.ReceiveBody recvData = event.getRecvData();

			// Replaced before anything else, since card clicks, weekday toggles and bar additions
			// all read it.
			mCurrentPlan = recvData.current_plan;

			// 우/좌 장바구니에 대해 plan_no를 얻는다.
			// 현재 장바구니를 찾아서 저장해두어야 함.
			ArrayList<PlannerManager.Plan> mPlanList = recvData.plans;
			// If several plans share a type, the last one wins; a type missing from the list
			// leaves the previous plan number in place.
			for (PlannerManager.Plan plan : mPlanList) {
				if ("B".equals(plan.type)) {
					// 왼쪽 플랜
					mLeftPlanNo = plan.plan_no;

				}
				else if ("D".equals(plan.type)) {
					// 오른쪽 플랜
					mRightPlanNo = plan.plan_no;
				}
			}

			// 리스트에 아답터를 붙임
			if ((mCurrentPlan.recipes != null) &&
				(mCurrentPlan.recipes.size() > 0)) {
				// A fresh MainAdapter is built on every load, so card open state lives only in the
				// new holders and mEditMode decides how they bind.
				mLayoutMain.setVisibility(View.VISIBLE);
				mLayoutGuide.setVisibility(View.GONE);

				mMainAdapter = new MainAdapter(recvData.current_plan.recipes);
				mRecyclerBody.setAdapter(mMainAdapter);
			}
			else {
				mLayoutMain.setVisibility(View.GONE);
				mLayoutGuide.setVisibility(View.VISIBLE);

				// The event can arrive while the fragment has no view, so the view lookup is
				// skipped in that case.
				if (getView() == null) {
					return;
				}
				SimpleDraweeView imageEmpty = (SimpleDraweeView) getView().findViewById(R.id.image_planner_guide_empty);
				// The guide image is loaded through a "res" scheme URI whose path is the
				// drawable's resource id, which is the form SimpleDraweeView accepts for local
				// resources.
				Uri uri = new Uri.Builder()
								   .scheme("res")
								   .path(String.valueOf(R.drawable.image_empty_planner))
								   .build();
				imageEmpty.setImageURI(uri);
			}
		}
	}

	@Subscribe
	public void onEvent(PlannerManager.LoadInfoEvent event) {
		if (event.getStatus() == 0) {
			PlannerManager.LoadInfoEvent.ReceiveBody recvData = event.getRecvData();

			// 레시피가 있을 때와 없기 때문에 보여줄 화면이 구분된다.
			if (recvData.plan.recipe_total_cnt > 0) {
				// The choice rests on the plan's recipe_total_cnt, not on the size of its recipe
				// list, which the new BarAdapter uses for its row count.
				mRecyclerBar.setVisibility(View.VISIBLE);
				mLayoutEmpty.setVisibility(View.GONE);

				// 리스트에 아답터를 붙임
				BarAdapter barAdapter = new BarAdapter(mContext, recvData.plan);
				mRecyclerBar.setAdapter(barAdapter);
			}
			else {
				mRecyclerBar.setVisibility(View.GONE);
				mLayoutEmpty.setVisibility(View.VISIBLE);
			}
		}
	}


	@Subscribe
	public void onEvent(PlannerManager.UpdateRecipeEvent event) {
		Log.d("", "PlannerFragment onEvent UpdateRecipeEvent ");

		// Success is logged and nothing else is done; the card views were already changed in
		// toggleWeekDay.
		if (event.getStatus() == 0) {

		}
	}

	@Subscribe
	public void onEvent(PlannerManager.AddRecipeEvent event) {
		Log.d("", "PlannerFragment onEvent AddRecipeEvent ");

		// Reloads the main list only when the addition targeted the shown plan. That is the case
		// when the attached plan_no equals the current plan's, or when both the current plan and
		// the event have type "C". Because && binds tighter than ||, the type test is one
		// alternative on its own.
		if (event.getStatus() == 0) {
			// 아이템 추가가 완료되면 다시 목록을 호출해 준다.
			String plan_no = (String) event.getAttach("plan_no");

			Log.d("", "plan_no:" + plan_no);
			Log.d("", "mCurrentPlan.plan_no:" + mCurrentPlan.plan_no);
			if (mCurrentPlan.plan_no.equals(plan_no) ||
				"C".equals(mCurrentPlan.type) && "C".equals(event.mPlanType)) {
				// 현재 플랜이 추가 대상일 때만 갱신한다.
				mPlannerManager.loadBody();
			}
		}
	}

	@Subscribe
	public void onEvent(PlannerManager.DelRecipeEvent event) {
		Log.d("", "PlannerFragment onEvent DelRecipeEvent ");

		if (event.getStatus() == 0) {
			// reason is attached only by the Done button, so a plain Trash deletion ends here.
			String reason = (String) event.getAttach("reason");
			if ("DONE".equals(reason)) {
				// 식사로 처리된 경우
				String recipeNo = (String) event.getAttach("recipe_no");
				// Done finishes in two steps: delete from the current plan first, then on success
				// add the recipe to the "D" plan, which is the right tab.
				mPlannerManager.addRecipe(recipeNo, "", "D"); // 식사메뉴로 보낸다.
			}
		}
	}

	@Subscribe
	public void onEvent(ShoppingManager.AddEvent event) {
		Log.d("", "PlannerFragment onEvent AddRecipeEvent ");

		// A successful shopping-list addition also triggers a reload of the main list.
		if (event.getStatus() == 0) {
			// 아이템 추가가 완료되면 다시 목록을 호출해 준다.
			mPlannerManager.loadBody();
		}
	}
}
