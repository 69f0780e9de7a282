/*
 * Shows a bottom sheet over a blurred backdrop for one planned meal entry, either a recipe cook or
 * a text item. The previous screen hands the entry and the list of plans over through the
 * application's temporary references. onCreate reads those references and binds the shared views,
 * then calls initCookInfo or initTextItemInfo according to the entry's runtime type. Those methods
 * wire the delete button, meal radio group, notification checkbox and one DayView per plan to
 * PlanManager calls. PlanManager results arrive through the default EventBus; the onEvent handlers
 * show a toast and, for add and delete, close the sheet through the slide-out animation, whose end
 * listener finishes the activity.
 */
package net.ralranor.bobtime.planner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.ralranor.bobtime.CommentActivity;
import net.ralranor.bobtime.FriendProfileActivity;
import net.ralranor.bobtime.MyApplication;
import net.ralranor.bobtime.R;
import net.ralranor.bobtime.RecipeActivity;
import net.ralranor.bobtime.util.MyUtil;
import net.ralranor.bobtime.util.imageProcessing.blur.BlurBehind;
import net.ralranor.bobtime.util.manager.PlanManager;

import org.apache.commons.lang3.StringUtils;

public class CookInfoActivity extends AppCompatActivity {

    private MyApplication mApp;
    private Tracker mTracker;

    private Context mContext;
    private PlanManager mPlanManager;

    private RelativeLayout mLayoutActivity;
    private LinearLayout mLayoutContentContainer;
    private LinearLayout mLayoutWeekDayContainer;
    private LinearLayout mLayoutFriendsContainer;
    private RelativeLayout mLayoutRecipeInfo;
    private RelativeLayout mLayoutTalk;
    private RelativeLayout mLayoutDelete;
    private RelativeLayout mLayoutFriends;
    protected SimpleDraweeView mImageThumbnail;
    private TextView mTextRecipeTitle;
    private TextView mTextRecipeIngredients;
    private TextView mTextRecipeCodi;
    private RadioGroup mRadioGroupMeal;
    private CheckBox mCheckboxNoti;

    private Animation mAnimShow;
    private Animation mAnimHide;

    /**
     * The entry handed over by the previous screen; its runtime type decides which of mCook or
     * mTextItem is set and which init method runs.
     */
    private Object mObject;
    private PlanManager.Cook mCook;
    private PlanManager.TextItem mTextItem;

    /**
     * One Plan per selectable day, each rendered as a DayView; when null or empty, no days are
     * shown.
     */
    private ArrayList<PlanManager.Plan> mPlanList;
    private PlanManager.DayPlan mDayPlan;

    private EventBus mEventBus = EventBus.getDefault();

    /**
     * The DayView whose plan already holds this entry, set while the day views are built; a day
     * click resets its background and deletes the entry from that day before adding it to the
     * clicked one.
     */
    private DayView mSelectedDayView = null;

    // blur
    private static final int BLUR_ALPHA = 60;
    private static final String BLUR_COLOR = "#D5D5D5";

    /**
     * True when the entry's plan_day equals today's date formatted as yyyyMMdd.
     */
    private boolean mIsTodayPlan = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();
        mApp = (MyApplication) getApplication();
        mTracker = mApp.getDefaultTracker();
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("CookInfoActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        setContentView(R.layout.activity_cook_info);

        // Registered before the null check below, so the unconditional unregister in onDestroy
        // stays balanced even when the activity finishes early.
        mEventBus.register(this);

        mObject = mApp.getTempReference();
        // After the process was killed the application holds no entry, so there is nothing to show.
        if (mObject == null) {
            finish();
            return;
        }
        // An object of neither type leaves both fields null, and neither init method runs further
        // down.
        if( mObject instanceof PlanManager.Cook )
            mCook = (PlanManager.Cook) mObject;
        else if(mObject instanceof PlanManager.TextItem )
            mTextItem = (PlanManager.TextItem) mObject;
        // Unchecked cast of the second hand-off slot; a null list is handled where the day views
        // are built.
        mPlanList = (ArrayList<PlanManager.Plan>) mApp.getTempReference2();
        // The entry's plan_day must be in the same eight-digit yyyyMMdd form for the equality test
        // to match.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
        Date currentTime = new Date ();
        String today = mSimpleDateFormat.format( currentTime );
        if( mCook != null && today.equals(mCook.plan_day) )
            mIsTodayPlan = true;
        else if( mTextItem != null && today.equals(mTextItem.plan_day) )
            mIsTodayPlan = true;

        mPlanManager = new PlanManager(mContext);

        // Draws a blurred copy of the previous screen, at alpha 60 with the grey filter colour, as
        // this window's background.
        BlurBehind.getInstance()
                .withAlpha(BLUR_ALPHA)
                .withFilterColor(Color.parseColor(BLUR_COLOR))
                .setBackground(this);

        mLayoutActivity = (RelativeLayout) findViewById(R.id.layout_cook_info_activity);
        // A tap outside the content sheet closes it with the slide-out animation. The listener
        // only runs after onCreate returns, by which time mAnimHide has been loaded.
        mLayoutActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayoutContentContainer.startAnimation(mAnimHide);
            }
        });

        mAnimShow = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_bottom);
        mAnimHide = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_of_bottom);
        mAnimHide.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // Finishing here, rather than where the close is requested, lets the slide-out play to
            // its end before the activity goes away.
            public void onAnimationEnd(Animation animation) {
                mLayoutContentContainer.setVisibility(View.GONE);
                finish();
            }

        });

        mLayoutContentContainer = (LinearLayout) findViewById(R.id.layout_cook_info_container);
        mLayoutContentContainer.startAnimation(mAnimShow);
        mLayoutContentContainer.setVisibility(View.VISIBLE);
        // Setting any click listener, even null, makes the container clickable, so taps inside the
        // sheet are consumed there instead of reaching the outer layout's close handler.
        mLayoutContentContainer.setOnClickListener(null);

        mLayoutRecipeInfo = (RelativeLayout) findViewById(R.id.layout_cook_info_recipe_info);
        mLayoutTalk =  (RelativeLayout) findViewById(R.id.layout_cook_info_talk);
        mLayoutDelete = (RelativeLayout) findViewById(R.id.layout_cook_info_delete);

        mImageThumbnail = (SimpleDraweeView) findViewById(R.id.image_cook_info_thumbnail);
        mTextRecipeTitle = (TextView) findViewById(R.id.text_cook_info_title);
        mTextRecipeCodi = (TextView) findViewById(R.id.text_cook_info_codi);
        mTextRecipeIngredients = (TextView) findViewById(R.id.text_cook_info_ingredients);
        mRadioGroupMeal = (RadioGroup) findViewById(R.id.radio_group_cook_info_meal);
        mCheckboxNoti = (CheckBox) findViewById(R.id.check_cook_info_noti_yn);

        mLayoutWeekDayContainer = (LinearLayout) findViewById(R.id.layout_cook_info_weekday_container);

        mLayoutFriendsContainer = (LinearLayout) findViewById(R.id.layout_cook_info_recipe_friends_container);
        mLayoutFriends = (RelativeLayout) findViewById(R.id.layout_cook_info_recipe_friends);

        if( mObject instanceof PlanManager.Cook )
            initCookInfo();
        else if( mObject instanceof PlanManager.TextItem )
            initTextItemInfo();

    }

    /**
     * Binds a recipe entry: recipe and comment navigation, deletion, thumbnail, title,
     * ingredients, meal and notification controls, the friends row and the day picker. Requires
     * mCook to be non-null.
     */
    private void initCookInfo() {

        mLayoutRecipeInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(mContext, RecipeActivity.class);
                // RecipeActivity receives the recipe number, codi name and title, plus the first
                // image's URL and background colour when the recipe has any images.
                intent.putExtra("recipe_no", mCook.recipe.recipe_no);
                intent.putExtra("recipe_codi", mCook.recipe.codi_name);
                intent.putExtra("recipe_name", mCook.recipe.name);
                if( mCook.recipe.imgs != null && mCook.recipe.imgs.size() > 0 ) {
                    intent.putExtra("recipe_photo_bg", mCook.recipe.imgs.get(0).img_bgcolor);
                    intent.putExtra("recipe_photo", mCook.recipe.imgs.get(0).img_url);
                }
                startActivity(intent);
            }
        });

        mLayoutTalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(mContext, CommentActivity.class);
                intent.putExtra("recipe_no", mCook.recipe.recipe_no);
                startActivity(intent);
            }
        });

        mLayoutDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Success comes back as DelRecipeEvent, whose handler shows a delete toast and
                // closes the sheet unless the event carries move_yn of Y.
                mPlanManager
                        .attachObject("recipe_no", mCook.recipe.recipe_no)
                        .attachObject("plan_day", mCook.plan_day)
                        .delRecipe(mCook.recipe.recipe_no, mCook.plan_day);
            }
        });

        PlanManager.Image img;
        // Only the first image is shown; without images the thumbnail keeps its layout default.
        if( mCook.recipe.imgs != null && mCook.recipe.imgs.size() > 0 ) {
            img = mCook.recipe.imgs.get(0);
            mImageThumbnail.setImageURI(Uri.parse(img.img_url));
        }

        mTextRecipeTitle.setText(mCook.recipe.name);

        mTextRecipeCodi.setText(mCook.recipe.codi_name);
        mTextRecipeIngredients.setText(convertIngredientsToString(mCook.recipe.ingredients));

        // plan_meal uses 1, 2 and 4 for the three radio buttons; any other value leaves none
        // checked. The check runs before the listener is attached, so restoring the state sends no
        // update.
        if( mCook.plan_meal == 4 )
            mRadioGroupMeal.check(R.id.radio_cook_info_meal_3);
        else if( mCook.plan_meal == 2 )
            mRadioGroupMeal.check(R.id.radio_cook_info_meal_2);
        else if( mCook.plan_meal == 1 )
            mRadioGroupMeal.check(R.id.radio_cook_info_meal_1);

        mRadioGroupMeal.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                // Maps the checked button back to 1, 2 or 4 and sends the whole entry state; an id
                // outside the three keeps the old plan_meal but still sends an update.
                switch(arg1) {
                    case R.id.radio_cook_info_meal_1:
                        mCook.plan_meal = 1;
                        break;
                    case R.id.radio_cook_info_meal_2:
                        mCook.plan_meal = 2;
                        break;
                    case R.id.radio_cook_info_meal_3:
                        mCook.plan_meal = 4;
                        break;
                }
                mPlanManager.updateRecipe(mCook.recipe.recipe_no, mCook.plan_day, mCook.plan_meal, mCook.noti_yn);
            }
        });

        // Set before the listener is attached, so restoring the saved flag sends no update.
        if( "Y".equals(mCook.noti_yn) )
            mCheckboxNoti.setChecked(true);

        mCheckboxNoti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes only when the stored flag actually flips between N and Y; a flag holding
                // any other value is never updated by this listener.
                if (buttonView.getId() == R.id.check_cook_info_noti_yn ) {
                    if (isChecked) {
                        if( "N".equals(mCook.noti_yn) ) {
                            mCook.noti_yn = "Y";
                            mPlanManager.updateRecipe(mCook.recipe.recipe_no, mCook.plan_day, mCook.plan_meal, mCook.noti_yn);
                        }
                    } else {
                        if( "Y".equals(mCook.noti_yn) ) {
                            mCook.noti_yn = "N";
                            mPlanManager.updateRecipe(mCook.recipe.recipe_no, mCook.plan_day, mCook.plan_meal, mCook.noti_yn);
                        }
                    }
                }
            }
        });

        FriendView friendView;
        // total is counted after each view is added and the loop stops once it exceeds 30, so at
        // most 31 friend views are shown: after the 31st add total is 31 and the test passes.
        if( mCook.friends != null && mCook.friends.size() > 0 ) {
            int total = 0;
            for(PlanManager.Friend friend : mCook.friends ) {
                friendView = new FriendView(mContext, friend);
                mLayoutFriendsContainer.addView(friendView);
                total ++;
                if( total > 30 )
                    break;
            }
        }

        // One DayView per plan in list order; each constructor may mark itself as
        // mSelectedDayView.
        if( mPlanList != null && mPlanList.size() > 0 ) {
            int i = 0;
            for(PlanManager.Plan plan : mPlanList ) {
                final DayView dayView = new DayView(mContext, plan, i++);
                mLayoutWeekDayContainer.addView(dayView);
                Log.d("plan", "day:"+plan.day);
            }
        }
    }

    /**
     * Text-item counterpart of initCookInfo: the comment and friends rows are hidden and the
     * recipe row gets no click listener, while the meal, notification and day controls write
     * through PlanManager's text-item methods. Requires mTextItem to be non-null.
     */
    private void initTextItemInfo() {

        mLayoutTalk.setVisibility(View.GONE);
        mLayoutFriends.setVisibility(View.GONE);

        mLayoutDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlanManager
                        .attachObject("text_item_no", mTextItem.text_item.text_item_no)
                        .attachObject("plan_day", mTextItem.plan_day)
                        .delTextItem(mTextItem.text_item.text_item_no, mTextItem.plan_day);
            }
        });


        // The thumbnail is set only when a URL is present; StringUtils.isEmpty also covers a null
        // URL.
        if( !StringUtils.isEmpty(mTextItem.text_item.img_url) )
            mImageThumbnail.setImageURI(Uri.parse(mTextItem.text_item.img_url));

        mTextRecipeTitle.setText(mTextItem.text_item.title);

        if( mTextItem.plan_meal == 4 )
            mRadioGroupMeal.check(R.id.radio_cook_info_meal_3);
        else if( mTextItem.plan_meal == 2 )
            mRadioGroupMeal.check(R.id.radio_cook_info_meal_2);
        else if( mTextItem.plan_meal == 1 )
            mRadioGroupMeal.check(R.id.radio_cook_info_meal_1);

        mRadioGroupMeal.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                switch(arg1) {
                    case R.id.radio_cook_info_meal_1:
                        mTextItem.plan_meal = 1;
                        break;
                    case R.id.radio_cook_info_meal_2:
                        mTextItem.plan_meal = 2;
                        break;
                    case R.id.radio_cook_info_meal_3:
                        mTextItem.plan_meal = 4;
                        break;
                }
                // Same 1, 2, 4 mapping as the recipe variant, sent through updateTextItem.
                mPlanManager.updateTextItem(mTextItem.text_item.text_item_no, mTextItem.plan_day, mTextItem.plan_meal, mTextItem.noti_yn);
            }
        });

        if( "Y".equals(mTextItem.noti_yn) )
            mCheckboxNoti.setChecked(true);

        mCheckboxNoti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.getId() == R.id.check_cook_info_noti_yn ) {
                    if (isChecked) {
                        if( "N".equals(mTextItem.noti_yn) ) {
                            mTextItem.noti_yn = "Y";
                            mPlanManager.updateTextItem(mTextItem.text_item.text_item_no, mTextItem.plan_day, mTextItem.plan_meal, mTextItem.noti_yn);
                        }
                    } else {
                        if( "Y".equals(mTextItem.noti_yn) ) {
                            mTextItem.noti_yn = "N";
                            mPlanManager.updateTextItem(mTextItem.text_item.text_item_no, mTextItem.plan_day, mTextItem.plan_meal, mTextItem.noti_yn);
                        }
                    }
                }
            }
        });


        if( mPlanList != null && mPlanList.size() > 0 ) {
            int i = 0;
            for(PlanManager.Plan plan : mPlanList ) {
                final DayView dayView = new DayView(mContext, plan, i++);
                mLayoutWeekDayContainer.addView(dayView);
            }
        }

    }


    /**
     * Joins ingredient titles with ", ", appending the separator after every item but the last:
     * titles egg and milk give "egg, milk", one title gives just that title, and an empty list
     * gives an empty string. The list must not be null, since size() is called on it directly.
     */
    private String convertIngredientsToString(List<PlanManager.Ingredient> list ) {
        StringBuilder sb = new StringBuilder();
        int s = list.size();
        for(int i=0; i < s; i++) {
            PlanManager.Ingredient ingredient = list.get(i);
            sb.append(ingredient.ingredient_title);
            if( i != (s-1) )
                sb.append(", ");
        }
        return sb.toString();
    }

    @Override
    public void onBackPressed() {
        // Back plays the slide-out instead of finishing at once; the animation's end listener
        // finishes the activity. The event handlers call this too, so they close the sheet the
        // same way.
        mLayoutContentContainer.startAnimation(mAnimHide);
    }

    @Override
    public void onDestroy() {
        mEventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Turns off the window transition, since the sheet animates itself in and out.
        overridePendingTransition(0, 0);
    }

    @Subscribe
    public void onEvent(PlanManager.AddRecipeEvent event){
        // Status 0 is treated as success. A day move ends with this add, so the toast says the
        // plan was moved and the sheet closes.
        if( event.getStatus() == 0 ) {
            Toast toast = Toast.makeText(this, "식단이 이동 되었습니다.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            onBackPressed();
        }
    }

    @Subscribe
    public void onEvent(PlanManager.DelRecipeEvent event){
        if( event.getStatus() == 0 ) {
            // move_yn of Y marks the delete that precedes an add during a day move; that delete
            // stays silent, so only the add's moved toast appears and the sheet closes once.
            String move_yn = (String) event.getAttach("move_yn");
            if( !"Y".equals(move_yn) ) {
                Toast toast = Toast.makeText(this, "식단에서 삭제 되었습니다.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                onBackPressed();
            }
        }
    }

    @Subscribe
    public void onEvent(PlanManager.AddTextItemEvent event){
        if( event.getStatus() == 0 ) {
            Toast toast = Toast.makeText(this, "식단이 이동 되었습니다.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            onBackPressed();
        }
    }

    @Subscribe
    public void onEvent(PlanManager.DelTextItemEvent event){
        if( event.getStatus() == 0 ) {
            String move_yn = (String) event.getAttach("move_yn");
            if( !"Y".equals(move_yn) ) {
                Toast toast = Toast.makeText(this, "식단에서 삭제 되었습니다.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                onBackPressed();
            }
        }
    }

    @Subscribe
    public void onEvent(PlanManager.UpdateRecipeEvent event){
        if( event.getStatus() == 0 ) {
            Toast toast = Toast.makeText(this, "설정이 변경되었습니다.", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Subscribe
    public void onEvent(PlanManager.UpdateTextItemEvent event){
        if( event.getStatus() == 0 ) {
            // Unlike the recipe variant, the response body's reason text is appended to the toast.
            Toast toast = Toast.makeText(this, "설정이 변경되었습니다." + event.mReceiveBody.reason, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }


    /**
     * One selectable day in the week row. As an inner class it reads the activity's mObject,
     * mCook, mTextItem, mPlanManager and mSelectedDayView directly, and its click moves the entry
     * to this day.
     */
    public class DayView extends RelativeLayout {
        private TextView mTextWeekName;
        private TextView mTextWeekDate;

        private PlanManager.Plan mPlan;

        public DayView(Context context, final PlanManager.Plan plan, int position) {
            super(context);

            mPlan = plan;

            LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.item_select_week_day, this, true);

            mTextWeekName = (TextView) findViewById(R.id.text_select_weekday_item_name);
            // weeknum is turned into a label by MyUtil.getWeekDay.
            mTextWeekName.setText(MyUtil.getWeekDay(plan.weeknum));

            mTextWeekDate = (TextView) findViewById(R.id.text_select_weekday_item_date);

            // highlight the day that already holds this item
            if( mObject instanceof PlanManager.Cook ) {
                // Entries are matched by recipe number; if several plans hold it, each is
                // highlighted and the last one built becomes mSelectedDayView.
                if (plan.cooks != null) {
                    for (PlanManager.Cook cook : plan.cooks) {
                        if (mCook.recipe.recipe_no.equals(cook.recipe.recipe_no) ) {
                            mSelectedDayView = this;
                            setBackgroundResource(R.drawable.background_planner_weekday_selected);
                            break;
                        }
                    }
                }
            } else if( mObject instanceof PlanManager.TextItem ) {
                if (plan.text_items != null) {
                    for (PlanManager.TextItem item : plan.text_items) {
                        if (mTextItem.text_item.text_item_no.equals(item.text_item.text_item_no) ) {
                            mSelectedDayView = this;
                            setBackgroundResource(R.drawable.background_planner_weekday_selected);
                            break;
                        }
                    }
                }
            }

            // plan.day is read as yyyyMMdd: characters 4 to 5 and 6 onward give an MM/dd label,
            // and a string shorter than six characters throws.
            mTextWeekDate.setText(plan.day.substring(4, 6)+"/"+plan.day.substring(6));

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the previous highlight before marking this view.
                    if( mSelectedDayView != null )
                        mSelectedDayView.setBackgroundResource(R.drawable.background_planner_weekday);

                    setBackgroundResource(R.drawable.background_planner_weekday_selected);

                    if( mObject instanceof PlanManager.Cook ) {
                        // move_yn of Y goes on before the delete and add, so their event handlers
                        // can tell a move from a plain delete.
                        mPlanManager.attachObject("move_yn", "Y");
                        // With no highlighted day the entry is only added to the clicked day, not
                        // deleted first.
                        if( mSelectedDayView != null ) {
                            mPlanManager
                                    .attachObject("recipe_no", mCook.recipe.recipe_no)
                                    .attachObject("plan_day", mCook.plan_day)
                                    .delRecipe(mCook.recipe.recipe_no, mCook.plan_day);
                        }
                        // Adds the recipe to the clicked day with 0 as the third argument; its
                        // success event shows the moved toast and closes the sheet.
                        mPlanManager
                                .attachObject("recipe_no", mCook.recipe.recipe_no)
                                .attachObject("plan_day", mCook.plan_day)
                                .addRecipe(mCook.recipe.recipe_no, mPlan.day, 0);
                    } else if( mObject instanceof PlanManager.TextItem ) {
                        mPlanManager.attachObject("move_yn", "Y");
                        if( mSelectedDayView != null ) {
                            mPlanManager
                                    .attachObject("text_item_no", mTextItem.text_item.text_item_no)
                                    .attachObject("plan_day", mTextItem.plan_day)
                                    .delTextItem(mTextItem.text_item.text_item_no, mTextItem.plan_day);
                        }
                        // The text item is re-added by title rather than by number, on the clicked
                        // day.
                        mPlanManager
                                .attachObject("text_item_no", mTextItem.text_item.text_item_no)
                                .attachObject("plan_day", mTextItem.plan_day)
                                .addTextItem(mTextItem.text_item.title, mPlan.day, 0);
                    }

                }
            });
        }

    }

    /**
     * One avatar and nickname for a friend listed on the recipe; clicking it opens that friend's
     * profile.
     */
    public class FriendView extends RelativeLayout {
        private PlanManager.Friend mFriend;

        protected SimpleDraweeView mImagePic;
        private TextView mTextNick;

        public FriendView(Context context, final PlanManager.Friend friend) {
            super(context);

            mFriend = friend;

            LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.item_cook_info_friend, this, true);
            mImagePic = (SimpleDraweeView) findViewById(R.id.image_cook_info_friend_pic);
            mImagePic.setImageURI(Uri.parse(mFriend.member_pic));
            mTextNick = (TextView) findViewById(R.id.text_cook_info_friend_nick);
            mTextNick.setText(mFriend.member_nick);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // startActivity resolves to the enclosing activity, since a View has no such
                    // method; the application context only names the target component.
                    final Intent intent = new Intent(CookInfoActivity.this.mContext,FriendProfileActivity.class);
                    intent.putExtra("friend_no", mFriend.member_no);
                    startActivity(intent);
                }
            });
        }

    }
}
