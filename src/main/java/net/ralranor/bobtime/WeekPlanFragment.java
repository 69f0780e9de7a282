/*
 * Shows one week plan as a vertical list: a header with the host's photo, nickname and
 * description, one row per planned day, and a tail button that joins every day at once. onCreate
 * reads the plan number from the arguments and builds a tag from a fixed prefix and that number.
 * onActivityCreated looks up the matching plan in the host activity's list and attaches the
 * adapter. A join click flips the day's current_planner_yn flag at once and sends an add or delete
 * request through PlanManager. The result comes back as an EventBus event whose getFrom() must
 * equal the tag: success redraws and shows a toast, failure sets the flag back.
 */
package net.ralranor.bobtime;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import net.ralranor.bobtime.util.MyUtil;
import net.ralranor.bobtime.util.manager.PlanManager;
import net.ralranor.bobtime.util.manager.WeekManager;

import org.apache.commons.lang3.StringUtils;

public class WeekPlanFragment extends Fragment {
    /**
     * Prefix of mFrom; the plan number is appended to it so that events from other plan pages are
     * ignored.
     */
    private static final String FROM = "WeekPlanFragment | ";

    private Context mContext;

    /**
     * Process-wide default bus; this fragment is registered from onCreate to onDestroy and
     * receives events only during that span.
     */
    private EventBus mEventBus = EventBus.getDefault();

    private MyApplication mApp;

    /**
     * Read from the "week_planner_no" argument, so the fragment must be created with arguments
     * that hold it; it selects both the plan shown and the event tag.
     */
    private String mWeekPlanNo;
    /**
     * Tag that matches events to this page, e.g. plan number "12" gives "WeekPlanFragment | 12".
     */
    private String mFrom;
    /**
     * Host activity, cast in onCreate, so this fragment can only live inside a WeekPlanActivity;
     * its mPlanList supplies the data.
     */
    private WeekPlanActivity mActivity;
    private PlanManager mPlanManager;

    private RecyclerView mRecyclerWeekList;
    /**
     * Stays null when no plan in the activity's list has this fragment's plan number.
     */
    private WeekAdapter mAdapterWeek;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getContext();
        mApp = (MyApplication) getActivity().getApplication();
        // Registered before any request can be sent from this page, so no result event is missed.
        mEventBus.register(this);

        mWeekPlanNo = getArguments().getString("week_planner_no");
        mFrom = FROM + mWeekPlanNo;

        mActivity = (WeekPlanActivity) getActivity();
        // The same mFrom string is compared with each event's getFrom() in the handlers below.
        mPlanManager = new PlanManager(mContext).setFrom(mFrom);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_week_plan, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Safe to look up here because onCreateView has already returned the inflated root.
        mRecyclerWeekList = (RecyclerView)getView().findViewById(R.id.recycler_week_plan);

        // The loop does not stop at the first match: if two plans share the number, the adapter
        // ends up built from the last one.
        if (mActivity.mPlanList != null) {
            for (WeekManager.Plan plan : mActivity.mPlanList) {
                if (mWeekPlanNo.equals(plan.week_planner_no)) {
                    mAdapterWeek = new WeekAdapter(mContext, plan);

                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);

                    mRecyclerWeekList.setAdapter(mAdapterWeek);
                    mRecyclerWeekList.setLayoutManager(mLayoutManager);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before super so that no event reaches a destroyed fragment.
        mEventBus.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(PlanManager.AddRecipeEvent event) {
        // Status 0 is the only status that shows a toast. On any other status the join flag that
        // the click flipped goes back, and the list is redrawn from it.
        if (event.getStatus() == 0) {
            // Events from other pages are dropped even when they succeed.
            if (mFrom.equals(event.getFrom())) {
                mAdapterWeek.notifyDataSetChanged();

                Toast.makeText(mContext, "식단에 등록되었습니다.", Toast.LENGTH_SHORT).show();
            }
        } else if (mFrom.equals(event.getFrom())) {
            // A failed add restores "N", since the click set the flag to "Y"; the recipe and day
            // come from the first entry of the request that was sent.
            mAdapterWeek.setJoin(event.mSendData.recipes.get(0).recipe_no, event.mSendData.recipes.get(0).day, "N");
        }
    }

    @Subscribe
    public void onEvent(PlanManager.DelRecipeEvent event) {
        // Mirrors the add handler: success redraws and toasts, while a failed cancel restores "Y",
        // which the click had cleared to "N".
        if (event.getStatus() == 0) {
            if (mFrom.equals(event.getFrom())) {
                mAdapterWeek.notifyDataSetChanged();

                Toast.makeText(mContext, "식단등록이 취소 되었습니다.", Toast.LENGTH_SHORT).show();
            }
        } else if (mFrom.equals(event.getFrom())) {
            mAdapterWeek.setJoin(event.mSendData.recipes.get(0).recipe_no, event.mSendData.recipes.get(0).day, "Y");
        }
    }

    /**
     * Positions run header at 0, weeks at 1..n, tail at n+1; with 7 weeks there are 9 positions
     * and position 8 is the tail.
     */
    public class WeekAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_TAIL = 2;

        private Context mContext;

        private ArrayList<WeekManager.Week> mWeekList;

        private WeekManager.Plan mPlan;

        public WeekAdapter(Context context, WeekManager.Plan plan) {
            mContext = context;

            mPlan = plan;
        }

        /**
         * Sets the join flag of the week that holds the recipe on the day, once a request for it
         * has failed, and redraws the list.
         */
        public void setJoin(String recipeNo, String day, String yn) {
            // Matches on both recipe number and day, because the same recipe can sit on two days;
            // every matching week is set, not only the first.
            for (WeekManager.Week week : mPlan.weeks) {
                if (StringUtils.equals(week.recipe.recipe_no, recipeNo) && StringUtils.equals(week.day, day)) {
                    week.current_planner_yn = yn;
                }
            }
            notifyDataSetChanged();
        }

        // Create new views (invoked by the layout manager)
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // create a new view
            RecyclerView.ViewHolder vh;

            // The type comes from getItemViewType, so the header and tail views are built once per
            // holder.
            if (viewType == TYPE_HEADER) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.header_week_plan, parent, false);

                vh = new HeaderHolder(v);

            } else if (viewType == TYPE_TAIL) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.tail_week_plan, parent, false);

                vh = new TailHolder(v);

            } else {
                    // create a new view
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_week_plan, parent, false);

                vh = new ItemHolder(v);

            }

            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Header and tail fill their views in their constructors, so binding only has to
            // handle item rows and a redraw does not refresh them.
            if (holder instanceof ItemHolder) {
                ItemHolder itemHolder = (ItemHolder) holder;

                WeekManager.Week week = getItem(position);

                Log.d("WeekPlanFragment", "week.name:" + week.name);
                Log.d("WeekPlanFragment", "week.day:" + week.day);
                Log.d("WeekPlanFragment", "week.weeknum:" + week.weeknum);

                // Only the first image is shown. A null or empty list clears the image view.
                if (week.recipe.imgs != null && !week.recipe.imgs.isEmpty()) {
                    WeekManager.Image photo = week.recipe.imgs.get(0);
                    itemHolder.mMainImage.setImageURI(Uri.parse(photo.img_url));
                } else {
                    // The cast selects the Uri overload and clears the image a recycled row may
                    // still hold.
                    itemHolder.mMainImage.setImageURI((Uri) null);
                }

                // An empty name clears the text, so a recycled row never keeps the previous row's
                // value.
                if (!StringUtils.isEmpty(week.recipe.codi_name)) {
                    itemHolder.mTextCodi.setText(Html.fromHtml(week.recipe.codi_name));
                } else {
                    itemHolder.mTextCodi.setText("");
                }
                itemHolder.mTextName.setText(Html.fromHtml(week.recipe.name));
                // Lists the ingredient titles joined by commas under the name.
                itemHolder.mTextDescription.setText(convertIngredientsToString(week.recipe.ingredients));

                // yes: on, no: off
                if (StringUtils.equals(week.current_planner_yn, "Y")) {
                    // Any value other than "Y", including null, falls to the gray join style
                    // below.
                    itemHolder.mLayoutJoin.setBackgroundResource(R.drawable.background_yellow_round_12);
                    itemHolder.mIconJoin.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_plan_white));
                    itemHolder.mTextJoin.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                    itemHolder.mTextJoin.setText("취소");
                } else {
                    itemHolder.mLayoutJoin.setBackgroundResource(R.drawable.background_gray_round_12);
                    itemHolder.mIconJoin.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_plan));
                    itemHolder.mTextJoin.setTextColor(ContextCompat.getColor(mContext, R.color.dark));
                    itemHolder.mTextJoin.setText("참여");
                }

                // 만료일 체크
                if (Integer.parseInt(week.day) < Integer.parseInt(mPlan.current.day)){
                    itemHolder.mLayoutJoin.setVisibility(View.GONE);
                    itemHolder.mTextExpired.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.mLayoutJoin.setVisibility(View.VISIBLE);
                    itemHolder.mTextExpired.setVisibility(View.GONE);
                }

                itemHolder.mTextWeekDay.setText(MyUtil.getWeekDay(week.weeknum));
                // Splits an eight-character day string 4-2-2 and joins it with dashes; a string
                // shorter than six characters throws StringIndexOutOfBoundsException.
                String yy = week.day.substring(0, 4);
                String mm = week.day.substring(4, 6);
                String dd = week.day.substring(6);
                itemHolder.mTextDate.setText(yy + "-" + mm + "-" + dd);

                // Weeknum 6 gets the blue badge, 7 the red one, and every other value the orange
                // one.
                if (week.weeknum == 6) {
                    itemHolder.mLayoutWeekDay.setBackgroundResource(R.drawable.background_weekday_blue);
                } else if (week.weeknum == 7) {
                    itemHolder.mLayoutWeekDay.setBackgroundResource(R.drawable.background_weekday_red);
                } else {
                    itemHolder.mLayoutWeekDay.setBackgroundResource(R.drawable.background_weekday_orange);
                }

            }
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // The two extra positions are the header and the tail, so an empty plan still shows
            // both.
            return mPlan.weeks.size() + 2;
        }

        private boolean isPositionHeader(int position) {
            return position == 0;
        }

        private boolean isPositionTail(int position) {
            // Any position past the last week is the tail, e.g. with 5 weeks position 6.
            return position > mPlan.weeks.size();
        }

        @Override
        public int getItemViewType(int position) {
            return isPositionHeader(position) ? TYPE_HEADER : isPositionTail(position) ? TYPE_TAIL : TYPE_ITEM;
        }

        private WeekManager.Week getItem(int position) {
            // Removes the header offset: position 1 maps to index 0 of mPlan.weeks.
            return mPlan.weeks.get(position - 1);
        }

        private String convertIngredientsToString(List<WeekManager.Ingredient> ingredients) {
            StringBuilder builder = new StringBuilder();

            // Commas go only between titles: ["a", "b"] gives "a, b", one title gives just that
            // title and an empty list gives "".
            int size = ingredients.size();

            // add ingredient items
            for (int i = 0; i < size; i++) {
                builder.append(ingredients.get(i).ingredient_title);

                if (i != size - 1) {
                    builder.append(", ");
                }
            }

            return builder.toString();
        }

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class HeaderHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {

            /**
             * Header views are filled once from mPlan when the holder is created.
             */
            private SimpleDraweeView mMainImage;
            private TextView mTextHostNick;
            private TextView mTextHostComment;

            public HeaderHolder(View v) {
                super(v);

                v.setOnClickListener(this);

                mMainImage = (SimpleDraweeView) v.findViewById(R.id.image_header_week_plan_host_photo);

                // With an empty or null picture the image is left as the layout sets it.
                if (!StringUtils.isEmpty(mPlan.friend.member_pic)) {
                    mMainImage.setImageURI(Uri.parse(mPlan.friend.member_pic));
                }

                mTextHostNick = (TextView) v.findViewById(R.id.text_header_week_plan_host_nick);
                // Html.fromHtml renders the nickname in bold inside the fixed text.
                mTextHostNick.setText(Html.fromHtml("쿠킹매니저 <b>" + mPlan.friend.member_nick + "</b>님"));

                mTextHostComment = (TextView) v.findViewById(R.id.text_header_week_plan_host_comment);
                mTextHostComment.setText(mPlan.description);
            }

            @Override
            public void onClick(View view) {
            }
        }

        public class TailHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {

            private SimpleDraweeView mMainImage;
            private TextView mTextAddAllButton;

            public TailHolder(View v) {
                super(v);

                v.setOnClickListener(this);

                mTextAddAllButton = (TextView) v.findViewById(R.id.text_tail_week_plan_addall);
                // Button text carries the host's nickname; set once at creation like the header.
                mTextAddAllButton.setText(mPlan.friend.member_nick + "님과 이번주 같이 요리하기");
            }

            @Override
            public void onClick(View view) {
                // Every week is marked "Y" and an add request is sent for it, whatever its current
                // flag; the list is only redrawn when each success event arrives.
                for (WeekManager.Week week : mPlan.weeks) {
                    mPlanManager.attachObject("recipe_no", week.recipe.recipe_no);
                    week.current_planner_yn = "Y";
                    mPlanManager.addRecipe(week.recipe.recipe_no, week.day, 0);
                }
            }
        }

        /**
         * Both the whole row and its join layout use this listener, and the clicked view's id
         * decides which action runs.
         */
        public class ItemHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {

            private SimpleDraweeView mMainImage;
            private TextView mTextName;
            private TextView mTextCodi;
            private TextView mTextDescription;
            private RelativeLayout mLayoutJoin;
            private TextView mTextJoin;
            private ImageView mIconJoin;
            private RelativeLayout mLayoutWeekDay;
            private TextView mTextWeekDay;
            private TextView mTextExpired;
            private TextView mTextDate;

            public ItemHolder(View v) {
                super(v);

                v.setOnClickListener(this);

                mMainImage = (SimpleDraweeView) v.findViewById(R.id.image_week_plan_photo);
                mTextCodi = (TextView) v.findViewById(R.id.text_week_plan_codi);
                mTextName = (TextView) v.findViewById(R.id.text_week_plan_title);
                mTextDescription = (TextView) v.findViewById(R.id.text_week_plan_description);

                mLayoutJoin = (RelativeLayout) v.findViewById(R.id.layout_week_plan_join);
                mLayoutJoin.setOnClickListener(this);
                mTextJoin = (TextView) v.findViewById(R.id.text_week_plan_join);
                mIconJoin = (ImageView) v.findViewById(R.id.image_week_plan_join);
                mLayoutWeekDay = (RelativeLayout) v.findViewById(R.id.layout_week_plan_weekday);
                mTextWeekDay = (TextView) v.findViewById(R.id.text_week_plan_weekday);
                mTextExpired = (TextView) v.findViewById(R.id.text_week_plan_expired);
                mTextDate = (TextView) v.findViewById(R.id.text_week_plan_date);

            }

            /**
             * A position of -1 or lower (including NO_POSITION) and anything past the last week
             * are both ignored. The flag is flipped locally before the request is sent, and set
             * back if it fails. The matching event then redraws the button from that flag. A flag
             * that is neither "Y" nor "N" makes a join click do nothing.
             */
            @Override
            public void onClick(View view) {
                // index into mPlan.weeks (header excluded)
                int position = getAdapterPosition() - 1;

                // 0 ~ mPlan.weeks.size() - 1
                if (position >= 0 && position < mPlan.weeks.size()) {
                    // getItem subtracts the header itself, so it takes the raw adapter position
                    // and returns the same week that the checked index points to.
                    WeekManager.Week week = getItem(getAdapterPosition());

                    if (view.getId() == mLayoutJoin.getId()) {
                        // The recipe number is attached before either request, and the day only
                        // before a cancel.
                        mPlanManager.attachObject("recipe_no", week.recipe.recipe_no);

                        // Y: cancel
                        // N: join
                        if (StringUtils.equals(week.current_planner_yn, "Y")) {
                            mPlanManager.attachObject("plan_day", week.day);
                            week.current_planner_yn = "N";
                            mPlanManager.delRecipe(week.recipe.recipe_no, week.day);
                        } else if (StringUtils.equals(week.current_planner_yn, "N")) {
                            week.current_planner_yn = "Y";
                            mPlanManager.addRecipe(week.recipe.recipe_no, week.day, 0);
                        }
                    } else {
                        // Any click outside the join layout opens the recipe screen; the photo
                        // extras are added only when the recipe has at least one image, so the
                        // receiver can get none.
                        Intent intent = new Intent(mContext, RecipeActivity.class);
                        intent.putExtra("recipe_no", week.recipe.recipe_no);
                        intent.putExtra("recipe_codi", week.recipe.codi_name);
                        intent.putExtra("recipe_name", week.recipe.name);
                        intent.putExtra("rf_code", "A00,B01,C00");
                        if (week.recipe.imgs != null && week.recipe.imgs.size() > 0) {
                            intent.putExtra("recipe_photo_bg", week.recipe.imgs.get(0).img_bgcolor);
                            intent.putExtra("recipe_photo", week.recipe.imgs.get(0).img_url);
                        }
                        startActivity(intent);
                    }
                }
            }
        }
    }

}
