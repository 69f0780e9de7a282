/*
 * Shows a popup over a blurred backdrop for editing one refrigerator item, which it reads from the
 * application's temp reference. The user can choose "R" mode (a day count, edited with a number
 * field and plus/minus) or "E" mode (an expiry date picked in a dialog), move the item to another
 * location, add it to the shopping list, or delete it. Each edit is sent at once through
 * RefrigeratorManager or ShoppingManager. Results come back as EventBus events, and the onEvent
 * overloads handle them. On status 0 those handlers copy the pending values (mTmpFreshType,
 * mTmpExpDate, mPastDay, mRefriType) onto the item, then either post RefreshRefriHeaderEvent or
 * close the popup. Closing plays mAnimHide, whose end callback finishes the activity.
 */
package net.ralranor.bobtime;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.Calendar;
import java.util.GregorianCalendar;

import net.ralranor.bobtime.refrigerator.SeekBarPin;
import net.ralranor.bobtime.util.imageProcessing.blur.BlurBehind;
import net.ralranor.bobtime.util.manager.RefrigeratorManager;
import net.ralranor.bobtime.util.manager.ShoppingManager;
import net.ralranor.bobtime.util.manager.common.RefreshRefriHeaderEvent;

import org.apache.commons.lang3.StringUtils;

public class PopActivity extends AppCompatActivity {
    /**
     * Tag handed to both managers through setFrom.
     */
    private static final String FROM = "PopActivity | ";


    private MyApplication mApp;
    private Context mContext;

    private ShoppingManager mShoppingManager;
    private RefrigeratorManager mRefrigeratorManager;
    /**
     * The item being edited. The event handlers change its fields in place, and only after the
     * server reports success.
     */
    private RefrigeratorManager.Item mRefrigeratorItem;

    private String mTitle;
    private String mItemType;
    private long mExpDate;
    private long mRegDate;
    private int mPosition;
    /**
     * The location last requested in requestChangeRefriItemType. ChangeRefriTypeEvent writes it
     * onto the item.
     */
    private String mRefriType;
    private String mImagePath;


    /**
     * Pending expiry in epoch seconds, the same unit as expdt. SetExprDayEvent copies it to the
     * item on success.
     */
    private long mTmpExpDate;
    /**
     * Pending freshness mode, "R" or "E". Both SetPastDayEvent and SetExprDayEvent copy it to the
     * item on success.
     */
    private String mTmpFreshType;


    private Animation mAnimShow;
    private Animation mAnimHide;


    private LinearLayout mLayoutContentContainer;
    private RelativeLayout mLayoutActivity;
    private RelativeLayout mLayoutExprYear;
    private RelativeLayout mLayoutExprMonth;
    private RelativeLayout mLayoutExprDay;


    private SimpleDraweeView mImageIngredient;
    private TextView mTextName;
    private TextView mTextExprYear;
    private TextView mTextExprMonth;
    private TextView mTextExprDay;


    private RelativeLayout mLayoutFreshSetupTypeR;
    private RelativeLayout mLayoutFreshSetupTypeE;


    /**
     * The month here is 1-based for display. showExprDatePickerDialog subtracts 1 before handing
     * it to the dialog.
     */
    private int mNumExprYear;
    private int mNumExprMonth;
    private int mNumExprDay;


    private RadioGroup mRadioGroupFreshType;
    private EditText mEditDateNumber;
    private RelativeLayout mLayoutClickablePlusBtn;
    private RelativeLayout mLayoutClickableMinusBtn;
    private RelativeLayout mLayoutClickableChangeRefriType0;
    private RelativeLayout mLayoutClickableChangeRefriType1;
    private RelativeLayout mLayoutClickableChangeRefriType2;
    private RelativeLayout mLayoutClickableChangeRefriType3;
    private RelativeLayout mLayoutClickableDelRefriItem;
    private TextView mTextChangeClickableLayoutTitle;

    private ProgressBar mProgressBar;

    private static final String CHANGE_TO_FREDGE = "냉장실로 이동";
    private static final String CHANGE_TO_FREEZER = "냉동실로 이동";

    private static final String BLUR_COLOR = "#D5D5D5";
    private static final int BLUR_ALPHA = 60;

    private static final int ADDITIONAL_DAY = 7;
    private int mFreshDay = ADDITIONAL_DAY;
    private int mPastDay = 0;

    private SeekBarPin mSeekPin;

    private int mIndicatorHalfWidth;
    private int mThumbWidth;

    private int mSeekInit;
    private int mSeekX;

    /**
     * One listener shared by the year, month and day fields, so all three open the same dialog.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();
        mApp = MyApplication.class.cast(getApplication());
        mRefrigeratorManager = new RefrigeratorManager(mContext).setFrom(FROM);
        mShoppingManager = new ShoppingManager(mContext).setFrom(FROM);

        // The guard prevents a second registration of the same subscriber, which EventBus rejects
        // with an exception.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        setContentView(R.layout.activity_pop);

        // Gives the activity a blurred background with alpha 60 and the grey filter color.
        BlurBehind.getInstance().withAlpha(BLUR_ALPHA).withFilterColor(Color.parseColor(BLUR_COLOR)).setBackground(this);

        mRefrigeratorItem = (RefrigeratorManager.Item) mApp.getTempReference();
        // After the process was killed the application holds no item, so there is nothing to show.
        if (mRefrigeratorItem == null) {
            finish();
            return;
        }

        mLayoutActivity = (RelativeLayout) findViewById(R.id.layout_pop_activity);
        // A tap on the area outside the content starts the slide-out. The activity closes only
        // when that animation ends.
        mLayoutActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayoutContentContainer.startAnimation(mAnimHide);
            }
        });

        mAnimShow = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_bottom);
        mAnimHide = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_of_bottom);
        // Hiding the content and calling finish in onAnimationEnd lets the slide-out play fully
        // before the activity goes away.
        mAnimHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mLayoutContentContainer.setVisibility(View.GONE);
                    finish();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
        });

        // The listeners above already refer to this field, which is safe because they only run
        // after onCreate has assigned it.
        mLayoutContentContainer = (LinearLayout) findViewById(R.id.layout_pop_content_container);
        mLayoutContentContainer.startAnimation(mAnimShow);
        mLayoutContentContainer.setVisibility(View.VISIBLE);
        mLayoutContentContainer.setOnClickListener(null); //Content 밑으로 클릭 이벤트 전파 막기

        mLayoutFreshSetupTypeR = (RelativeLayout) findViewById(R.id.layout_pop_past_date);
        mLayoutFreshSetupTypeE = (RelativeLayout) findViewById(R.id.layout_pop_expr_date);

        // The dialog reports a 0-based month, so a pick of monthOfYear 0 displays as 1. The expiry
        // request is sent right away. mTmpExpDate moves now, but the item's expdt changes only
        // when SetExprDayEvent succeeds.
        mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mNumExprYear = year;
                mNumExprMonth = monthOfYear + 1;
                mNumExprDay = dayOfMonth;

                mTextExprYear.setText(mNumExprYear + "");
                mTextExprMonth.setText(mNumExprMonth + "");
                mTextExprDay.setText(mNumExprDay + "");

                // A new GregorianCalendar keeps the current time of day. Only the year, month and
                // day are replaced, so the stored seconds include today's clock time.
                GregorianCalendar calendar = new GregorianCalendar();
                calendar.set(year, monthOfYear, dayOfMonth);
                // Dividing by 1000 turns milliseconds into seconds, matching the multiplication by
                // 1000 used when the date is loaded.
                mTmpExpDate = calendar.getTimeInMillis() / 1000;
                mRefrigeratorManager.setExprDay(mRefrigeratorItem.item_no, mTmpExpDate);
            }
        };

        mLayoutExprYear = (RelativeLayout) findViewById(R.id.layout_pop_expr_year);
        mLayoutExprYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExprDatePickerDialog();
            }
        });

        mLayoutExprMonth = (RelativeLayout) findViewById(R.id.layout_pop_expr_month);
        mLayoutExprMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExprDatePickerDialog();
            }
        });

        mLayoutExprDay = (RelativeLayout) findViewById(R.id.layout_pop_expr_day);
        mLayoutExprDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExprDatePickerDialog();
            }
        });

        mTextExprYear = (TextView) findViewById(R.id.text_pop_expr_year);
        mTextExprMonth = (TextView) findViewById(R.id.text_pop_expr_month);
        mTextExprDay = (TextView) findViewById(R.id.text_pop_expr_day);

        GregorianCalendar calendar = new GregorianCalendar();
        // Only a positive expdt (seconds, hence * 1000) seeds the calendar and mTmpExpDate.
        // Otherwise the fields show today's date and mTmpExpDate is set to it.
        if(mRefrigeratorItem.expdt > 0){
            calendar.setTimeInMillis(mRefrigeratorItem.expdt * 1000);
            mTmpExpDate = mRefrigeratorItem.expdt;
        }else{
            mTmpExpDate = calendar.getTimeInMillis() / 1000;
        }

        // Starting from the item's current mode means a day-count success before any radio change
        // leaves fresh_type as it was.
        mTmpFreshType = mRefrigeratorItem.fresh_type;

        mNumExprYear = calendar.get(Calendar.YEAR);
        mNumExprMonth = calendar.get(Calendar.MONTH) + 1;
        mNumExprDay = calendar.get(Calendar.DAY_OF_MONTH);

        mTextExprYear.setText(mNumExprYear + "");
        mTextExprMonth.setText(mNumExprMonth + "");
        mTextExprDay.setText(mNumExprDay + "");

        mImageIngredient = (SimpleDraweeView) findViewById(R.id.image_pop_ingredient);
        mImageIngredient.setImageURI(Uri.parse(mRefrigeratorItem.getImageUrl()));

        mTextName = (TextView) findViewById(R.id.text_pop_name);
        mTextName.setText(mRefrigeratorItem.getTitle());

        mRadioGroupFreshType = (RadioGroup) findViewById(R.id.radio_group_pop_fresh_type);
        // Any value other than "E", null included, selects the "R" button and shows the day-count
        // layout.
        if("E".equals(mRefrigeratorItem.fresh_type)){
            mRadioGroupFreshType.check(R.id.radio_pop_fresh_type_2);
            mLayoutFreshSetupTypeE.setVisibility(View.VISIBLE);
        }else{
            mRadioGroupFreshType.check(R.id.radio_pop_fresh_type_1);
            mLayoutFreshSetupTypeR.setVisibility(View.VISIBLE);
        }

        // Switching modes sends the current value for the new mode at once: mPastDay for "R",
        // mTmpExpDate for "E". The item's fresh_type changes only when the matching success event
        // arrives.
        mRadioGroupFreshType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                switch (arg1) {
                    case R.id.radio_pop_fresh_type_1: {
                        mLayoutFreshSetupTypeR.setVisibility(View.VISIBLE);
                        mLayoutFreshSetupTypeE.setVisibility(View.GONE);

                        mTmpFreshType = "R";
                        mRefrigeratorManager.setPastDay(mRefrigeratorItem.item_no, "" + mPastDay);


                        break;
                    }

                    case R.id.radio_pop_fresh_type_2: {
                        mLayoutFreshSetupTypeE.setVisibility(View.VISIBLE);
                        mLayoutFreshSetupTypeR.setVisibility(View.GONE);

                        mTmpFreshType = "E";
                        mRefrigeratorManager.setExprDay(mRefrigeratorItem.item_no, mTmpExpDate);
                        break;
                    }
                }
            }
        });

        // The watcher sends a request for every non-empty text change, including programmatic
        // setText calls. It is attached before the initial setText further down, so loading the
        // value fires it too.
        mEditDateNumber = (EditText) findViewById(R.id.edit_pop_date_number);
        mEditDateNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!s.toString().equals("")) {
                    requestSetPastDay();
                }
            }
        });
        // Done and Search also send the value. Returning false leaves the action unconsumed, so
        // the keyboard's default handling still runs.
        mEditDateNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEARCH) {

                    requestSetPastDay();
                }
                return false;
            }
        });


        // The sub-object holding the day count depends on item_type. Any other type leaves past
        // null.
        String past = null;

        if(StringUtils.equals(mRefrigeratorItem.item_type, "I")){
            past = mRefrigeratorItem.ingredient.past;
        }else if(StringUtils.equals(mRefrigeratorItem.item_type, "R")){
            past = mRefrigeratorItem.recipe.past;
        }else if(StringUtils.equals(mRefrigeratorItem.item_type, "P")){
            past = mRefrigeratorItem.pictem.past;
        }

        // A null or non-numeric past makes Integer.parseInt throw NumberFormatException, which
        // falls back to 0.
        try {
            mPastDay = Integer.parseInt(past);
        }catch (NumberFormatException e){
            mPastDay = 0;
            e.printStackTrace();
        }

        mEditDateNumber.setText("" + mPastDay);

        mLayoutClickablePlusBtn = (RelativeLayout) findViewById(R.id.layout_pop_date_up);
        mLayoutClickablePlusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plus button has no upper bound. It updates the field and sends the new
                // count.
                mPastDay++;
                mEditDateNumber.setText("" + mPastDay);
                mRefrigeratorManager.setPastDay(mRefrigeratorItem.item_no, "" + mPastDay);
            }
        });


        mLayoutClickableMinusBtn = (RelativeLayout) findViewById(R.id.layout_pop_date_dn);
        mLayoutClickableMinusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count cannot drop below zero. From 0, the decrement gives -1, which is reset
                // to 0, and nothing is shown or sent.
                mPastDay--;
                if(mPastDay < 0) {
                    mPastDay = 0;
                }else{
                    mEditDateNumber.setText("" + mPastDay);
                    mRefrigeratorManager.setPastDay(mRefrigeratorItem.item_no, "" + mPastDay);
                }
            }
        });

        // Buttons 0, 1 and 2 move the item to "C", "I" and "O". requestChangeRefriItemType records
        // the choice for the event handler.
        mLayoutClickableChangeRefriType0 = (RelativeLayout) findViewById(R.id.layout_clickable_pop_change_refri_type_0);
        mLayoutClickableChangeRefriType0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestChangeRefriItemType("C");
            }
        });

        mLayoutClickableChangeRefriType1 = (RelativeLayout) findViewById(R.id.layout_clickable_pop_change_refri_type_1);
        mLayoutClickableChangeRefriType1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestChangeRefriItemType("I");
            }
        });

        mLayoutClickableChangeRefriType2 = (RelativeLayout) findViewById(R.id.layout_clickable_pop_change_refri_type_2);
        mLayoutClickableChangeRefriType2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestChangeRefriItemType("O");
            }
        });

        // Button 3 adds the item to the shopping list instead of moving it.
        mLayoutClickableChangeRefriType3 = (RelativeLayout) findViewById(R.id.layout_clickable_pop_change_refri_type_3);
        mLayoutClickableChangeRefriType3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAddShoppingList();
            }
        });

        mLayoutClickableDelRefriItem = (RelativeLayout) findViewById(R.id.layout_clickable_pop_delete_refri_content);
        mLayoutClickableDelRefriItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDelRefrigeratorItem();
            }
        });

        // This block makes visible only the two destinations that differ from the current
        // location. An unrecognised refri_type makes none of them visible here.
        if(StringUtils.equals(mRefrigeratorItem.refri_type, "C")){
            mLayoutClickableChangeRefriType1.setVisibility(View.VISIBLE);
            mLayoutClickableChangeRefriType2.setVisibility(View.VISIBLE);

        }else if(StringUtils.equals(mRefrigeratorItem.refri_type, "I")){
            mLayoutClickableChangeRefriType0.setVisibility(View.VISIBLE);
            mLayoutClickableChangeRefriType2.setVisibility(View.VISIBLE);
        }else if(StringUtils.equals(mRefrigeratorItem.refri_type, "O")){
            mLayoutClickableChangeRefriType0.setVisibility(View.VISIBLE);
            mLayoutClickableChangeRefriType1.setVisibility(View.VISIBLE);
        }

        mProgressBar = (ProgressBar) findViewById(R.id.progress_pop);
    }

    /**
     * Reads the count from the text field. On a parse failure mPastDay becomes 0 and no request is
     * sent, while the field keeps its text.
     */
    private void requestSetPastDay(){
        try {
            mPastDay = Integer.parseInt(mEditDateNumber.getText().toString());
            mRefrigeratorManager.setPastDay(mRefrigeratorItem.item_no, "" + mPastDay);
        }catch (NumberFormatException e){
            mPastDay = 0;
            e.printStackTrace();
        }
    }

    /**
     * Only "I" items (by ingredient number) and "P" items (by title) are sent. For any other
     * item_type nothing happens, and AddEvent never closes the popup.
     */
    private void requestAddShoppingList(){
        if(StringUtils.equals(mRefrigeratorItem.item_type, "I")){
            mShoppingManager.addIngredient(mRefrigeratorItem.ingredient.ingredient_no);
        }else if(StringUtils.equals(mRefrigeratorItem.item_type, "P")){
            mShoppingManager.addEtcItem(mRefrigeratorItem.getTitle());
        }
    }

    private void requestDelRefrigeratorItem(){
        mRefrigeratorManager.delItem(mRefrigeratorItem.item_no);
    }

    /**
     * The requested type is stored first, because the change event carries only a status and the
     * handler needs to know which location to apply.
     */
    private void requestChangeRefriItemType(String changedRefriType) {
            mRefriType = changedRefriType;
            mRefrigeratorManager.changeRefriType(mRefrigeratorItem.item_no, changedRefriType);
    }

    /**
     * The dialog opens on the date currently shown, with the month converted back to 0-based.
     */
    private void showExprDatePickerDialog(){
        new DatePickerDialog(this, mDateSetListener, mNumExprYear, mNumExprMonth - 1, mNumExprDay).show();
    }

    /**
     * Status 0 counts as success. Any other status is ignored and the popup stays open.
     */
    @Subscribe
    public void onEvent(final ShoppingManager.AddEvent e) {
        if (e.getStatus() == 0) {
            Toast.makeText(PopActivity.this, "장보기 메모에 추가했습니다.", Toast.LENGTH_SHORT).show();
            mLayoutContentContainer.startAnimation(mAnimHide);
        }
    }

    /**
     * A successful delete closes the popup, since the item no longer exists to edit.
     */
    @Subscribe
    public void onEvent(final RefrigeratorManager.DelEvent e) {
        if (e.getStatus() == 0) {
            Toast.makeText(PopActivity.this, "냉장고에서 삭제되었습니다.", Toast.LENGTH_SHORT).show();
            mLayoutContentContainer.startAnimation(mAnimHide);
        }
    }

    /**
     * A successful move closes the popup.
     */
    @Subscribe
    public void onEvent(final RefrigeratorManager.ChangeRefriTypeEvent e) {
        if (e.getStatus() == 0) {
            Toast.makeText(PopActivity.this, "재료가 이동 되었습니다.", Toast.LENGTH_SHORT).show();
            // The item takes the location that was requested for the move.
            mRefrigeratorItem.refri_type = mRefriType;
            mLayoutContentContainer.startAnimation(mAnimHide);
        }
    }

    /**
     * The count goes into the sub-object that matches item_type. fresh_noti from the response is
     * copied only for "I" and "P" items. RefreshRefriHeaderEvent tells other subscribers to redraw
     * the header.
     */
    @Subscribe
    public void onEvent(RefrigeratorManager.SetPastDayEvent event) {
        if(event.getStatus() == 0){
            // 성공했을때
            mRefrigeratorItem.fresh_type = mTmpFreshType;
            if(StringUtils.equals(mRefrigeratorItem.item_type, "I")){
                mRefrigeratorItem.ingredient.past = "" + mPastDay;
                mRefrigeratorItem.ingredient.fresh_noti = event.mReceiveBody.fresh_noti;
            }else if(StringUtils.equals(mRefrigeratorItem.item_type, "R")){
                mRefrigeratorItem.recipe.past = "" + mPastDay;
            }else if(StringUtils.equals(mRefrigeratorItem.item_type, "P")){
                mRefrigeratorItem.pictem.past = "" + mPastDay;
                mRefrigeratorItem.pictem.fresh_noti = event.mReceiveBody.fresh_noti;
            }

            EventBus.getDefault().post(new RefreshRefriHeaderEvent());
        }
    }

    /**
     * The pending date and mode are copied together, because switching to "E" and picking a date
     * both go through this event.
     */
    @Subscribe
    public void onEvent(RefrigeratorManager.SetExprDayEvent event) {
        if(event.getStatus() == 0){
            mRefrigeratorItem.fresh_type = mTmpFreshType;
            mRefrigeratorItem.expdt = mTmpExpDate;
            EventBus.getDefault().post(new RefreshRefriHeaderEvent());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Turning off the window transition leaves the slide animation as the only visible effect.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        // This pairs with the registration in onCreate. That registration happens before the
        // null-item check, so an early finish still unregisters here.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called. The slide-out plays first, and its end callback finishes the
        // activity.
        mLayoutContentContainer.startAnimation(mAnimHide);
    }
}
