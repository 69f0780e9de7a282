/*
 * Shows the chat-style comment thread for one recipe, whose number arrives as the "recipe_no"
 * intent extra, and lets the user post text, a gallery photo or both, optionally addressed to a
 * member picked by tapping their name. Requests go out through CommentManager, FileManager and
 * PlanManager, and their results come back as EventBus events handled by the onEvent overloads,
 * several of which accept only events whose origin tag equals FROM. The page counters mCurrentPage
 * and mTotalPage shape the comment list: they decide whether a "more comments" header row appears.
 * The flag mIsInMyTodayPlan controls the blocking overlay over the input and the delete link in
 * the footer row. EventBus registration in onCreate comes before the first load request, so the
 * load result cannot arrive before this activity is listening.
 */
package net.ralranor.bobtime;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.ralranor.bobtime.login.ChangeLoginStateEvent;
import net.ralranor.bobtime.planner.SelectWeekDayActivity;
import net.ralranor.bobtime.util.MyUtil;
import net.ralranor.bobtime.util.gcm.ReloadCommentEvent;
import net.ralranor.bobtime.util.imageProcessing.blur.BlurBehind;
import net.ralranor.bobtime.util.imageProcessing.blur.OnBlurCompleteListener;
import net.ralranor.bobtime.util.manager.CommentManager;
import net.ralranor.bobtime.util.manager.FileManager;
import net.ralranor.bobtime.util.manager.PlanManager;
import net.ralranor.bobtime.util.manager.ProfileManager;
import net.ralranor.bobtime.util.manager.common.Comment;

import org.apache.commons.lang3.StringUtils;

public class CommentActivity extends AppCompatActivity {

    /**
     * Origin tag handed to each manager through setFrom. The load, add-plan and delete-plan
     * handlers compare event.getFrom() with it, so they react only to responses to requests this
     * activity made.
     */
    private static final String FROM = "CommentActivity | ";

    /**
     * Page size sent as a string with every loadRecipeComment call.
     */
    private static final String COMMENT_COUNT = "10";

    /**
     * One request code serves both the storage permission request and the gallery pick intent, so
     * onRequestPermissionsResult and onActivityResult each check for it.
     */
    public static final int CODE_GET_PHOTO = 99;

    private Context mContext;
    private RelativeLayout mLayoutActivity;
    private LinearLayout mLayoutEmpty;
    private TextView mTextEmpty;
    private ProgressBar mProgressMoreComment;
    private LinearLayout mLayoutClickableNonUser;
    private LinearLayout mLayoutClickableNonPlan;
    private FrameLayout mLayoutUserPhotoContainer;
    private SimpleDraweeView mImageUploadPhoto;
    private ImageView mImageCancelUploadPhoto;
    private ProgressBar mProgressUploadPhoto;
    private RecyclerView mRecyclerFriend;
    private ImageButton mBtnBack;
    private RecyclerView mRecyclerComment;
    private ImageButton mBtnGallery;
    private EditText mEditInputText;
    private TextView mTextPickedNameText;
    private ImageButton mBtnSend;
    private TextView mTextCookTalkTitle;
    private SimpleDraweeView mImageRecipePhoto;

    private CommentAdapter mAdapterComment;
    private FriendAdapter mAdapterFriend;

    private CommentManager mCommentManager;
    private FileManager mFileManager;
    private PlanManager mPlanManager;

    private ProfileManager.Recipe mRecipe;
    private String mRecipeNo;
    /**
     * Page numbers as strings taken from each successful load response. getNextPage and the load
     * handler parse them, and the adapter compares them as strings. They stay null until the first
     * load succeeds.
     */
    private String mCurrentPage;
    private String mTotalPage;
    private List<CommentManager.Friend> mFriends;
    private String mToday;
    /**
     * Becomes true when the member's own friend entry is dated today or after adding the recipe to
     * today's plan, and false after deleting it. While true, the not-in-plan overlay stays hidden
     * and the footer row shows the delete link.
     */
    private boolean mIsInMyTodayPlan = false;
    /**
     * Last keyboard state seen by the layout listener, so the list scrolls only when the state
     * changes, not on every layout pass.
     */
    private boolean mIsKeyboardOpen = false;
    /**
     * Member chosen by tapping a name in the list. The comment gets the mention prefix only when
     * both this nick and mPickedMemberNo are non-empty.
     */
    private String mPickedMemberNick;
    private String mPickedMemberNo;
    /**
     * Key and URL returned by a successful photo upload. The key goes to the server with the
     * comment; the URL becomes the image of the locally inserted comment.
     */
    private String mUploadImageKey;
    private String mUploadImagePath;

    private MyApplication mApp;
    private Tracker mTracker;

    /**
     * Builds the screen, wires every listener, then starts the first comment load and installs the
     * keyboard listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context feeds the managers, the adapters and the permission check, while
        // explicit activity references are used wherever a permission request or activity start
        // needs them.
        mContext = getApplicationContext();
        mApp = (MyApplication) getApplication();

        /* Google Analytics */
        mTracker = mApp.getDefaultTracker();
        // Reports a screen view hit to Google Analytics for this screen.
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("CommentActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Today as an eight-digit year-month-day string. FriendAdapter compares each friend's day
        // with it to choose the highlighted background.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
        Date currentTime = new Date();
        mToday = mSimpleDateFormat.format(currentTime);

        mCommentManager = new CommentManager(mContext).setFrom(FROM);
        mFileManager = new FileManager(mContext).setFrom(FROM);
        mPlanManager = new PlanManager(mContext).setFrom(FROM);

        // The guard prevents a second registration, which EventBus would reject. onDestroy
        // unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        setContentView(R.layout.activity_comment);

        // The recipe number drives every request and filters ReloadCommentEvent. Empty upload key
        // and path mean no photo is attached.
        mRecipeNo = getIntent().getStringExtra("recipe_no");
        mUploadImageKey = "";
        mUploadImagePath = "";

        mLayoutActivity = (RelativeLayout) findViewById(R.id.layout_comment_activity);
        mLayoutEmpty = (LinearLayout) findViewById(R.id.layout_comment_empty);
        mTextEmpty = (TextView) findViewById(R.id.text_comment_empty);

        mBtnBack = (ImageButton) findViewById(R.id.btn_comment_back);

        mAdapterComment = new CommentAdapter();
        mRecyclerComment = (RecyclerView) findViewById(R.id.recycler_comment_content);
        mRecyclerComment.setAdapter(mAdapterComment);
        mRecyclerComment.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        mRecyclerFriend = (RecyclerView) findViewById(R.id.recycler_comment_friends);
        // The friend row's size does not change with its content, so RecyclerView can skip
        // remeasuring it.
        mRecyclerFriend.setHasFixedSize(true);
        mRecyclerFriend.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

        mLayoutClickableNonUser = (LinearLayout) findViewById(R.id.layout_clickable_comment_non_register_user);
        mLayoutClickableNonPlan = (LinearLayout) findViewById(R.id.layout_clickable_comment_non_plan_user);

        // Tapping the overlay adds the recipe to today's plan. The recipe number and day are
        // attached to the manager before the call, and the result comes back as
        // PlanManager.AddRecipeEvent.
        mLayoutClickableNonPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String today = MyUtil.getToday();

                mPlanManager.attachObject("recipe_no", mRecipeNo);
                mPlanManager.attachObject("plan_day", today);

                mPlanManager.addRecipe(mRecipeNo, today, 0);
            }
        });

        mBtnGallery = (ImageButton) findViewById(R.id.btn_comment_gallery);
        mEditInputText = (EditText) findViewById(R.id.edit_comment_text);
        mTextPickedNameText = (TextView) findViewById(R.id.text_comment_picked_name);
        mBtnSend = (ImageButton) findViewById(R.id.btn_comment_send);
        mLayoutUserPhotoContainer = (FrameLayout) findViewById(R.id.layout_comment_upload_photo_container);
        mImageUploadPhoto = (SimpleDraweeView) findViewById(R.id.image_comment_upload_photo);
        mImageCancelUploadPhoto = (ImageView) findViewById(R.id.image_comment_upload_photo_cancel);
        mProgressUploadPhoto = (ProgressBar) findViewById(R.id.progress_comment_upload_photo);
        mTextCookTalkTitle = (TextView) findViewById(R.id.text_comment_title);
        mImageRecipePhoto = (SimpleDraweeView) findViewById(R.id.image_comment_recipe_photo);

        mImageRecipePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommentActivity.this, RecipeActivity.class);
                intent.putExtra("recipe_no", mRecipeNo);
                startActivity(intent);
            }
        });

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Backspace pressed with the cursor at the very start of the text removes the picked
        // mention name, because there is nothing left to delete in the field itself. Returning
        // false lets the EditText still process the key as usual.
        mEditInputText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mEditInputText.getSelectionStart() == 0) {
                        if (!StringUtils.isEmpty(mPickedMemberNick) || !StringUtils.isEmpty(mPickedMemberNo)) {
                            mPickedMemberNick = "";
                            mPickedMemberNo = "";
                            mTextPickedNameText.setText("");
                            mTextPickedNameText.setVisibility(View.GONE);
                        }
                    }
                }
                return false;
            }
        });

        mBtnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 23 on, storage access is a runtime permission. Without it, the request
                // is made first, and onRequestPermissionsResult opens the picker once it is
                // granted. Older versions go straight to the gallery picker.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(CommentActivity.this,
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, CODE_GET_PHOTO);
                    } else {
                        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, CODE_GET_PHOTO);
                    }
                } else {
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, CODE_GET_PHOTO);
                }
            }
        });

        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A photo counts as attached only once its upload has succeeded and set
                // mUploadImageKey. A photo still uploading therefore counts as absent here.
                final boolean isInputEmpty = StringUtils.isEmpty(mEditInputText.getText().toString());
                final boolean isUploadImageEmpty = StringUtils.isEmpty(mUploadImageKey);

                if (isInputEmpty && isUploadImageEmpty) {
                    Snackbar.make(mLayoutActivity, "쿡톡 또는 사진선택을 해주세요.", Snackbar.LENGTH_SHORT).show();
                } else {
                    MyUtil.hideKeyboard(CommentActivity.this);

                    // Only the preview is hidden. The upload key and path remain set until the
                    // add-comment result clears them.
                    if (mLayoutUserPhotoContainer.getVisibility() == View.VISIBLE) {
                        mLayoutUserPhotoContainer.setVisibility(View.GONE);
                    }

                    // With a picked member, the text gets a prefix of the form "{{no,nick}} ". For
                    // example, member number 12 with nick chef and the text hi gives "{{12,chef}}
                    // hi". At bind time the adapter passes the description to
                    // MyUtil.getParsedComment and shows the first element in bold.
                    if (StringUtils.isEmpty(mPickedMemberNo) || StringUtils.isEmpty(mPickedMemberNick)) {
                        requestAddComment(mEditInputText.getText().toString(), mUploadImageKey);
                    } else {
                        requestAddComment("{{" + mPickedMemberNo + "," + mPickedMemberNick + "}} " + mEditInputText.getText().toString(), mUploadImageKey);
                    }
                }
            }
        });

        // Cancelling clears the stored key and path, so the next send carries no photo, and clears
        // the preview image.
        mImageCancelUploadPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLayoutUserPhotoContainer.getVisibility() == View.VISIBLE) {
                    mLayoutUserPhotoContainer.setVisibility(View.GONE);
                    mUploadImagePath = "";
                    mUploadImageKey = "";
                    mImageUploadPhoto.setImageURI(Uri.parse(""));
                }
            }
        });

        // Login type "n" shows an overlay over the input that opens LoginActivity.
        // ChangeLoginStateEvent hides it again.
        if (StringUtils.equals(mApp.getLoginType(), "n")) {
            mLayoutClickableNonUser.setVisibility(View.VISIBLE);
        } else {
            mLayoutClickableNonUser.setVisibility(View.GONE);
        }

        mLayoutClickableNonUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommentActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });

        // Loads the first page; the response handler sets up the adapter's page state.
        requestLoadComments();
        setKeyboardListener();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Returns current page plus one, or -1 once that would exceed the total. For example, current
     * "2" with total "3" gives 3, and current "3" with total "3" gives 4, which becomes -1. Both
     * page strings must already be set by a load; only the more-comments row calls this, and that
     * row exists only after a load.
     */
    private int getNextPage() {
        int nextPage = Integer.parseInt(mCurrentPage) + 1;
        if (nextPage > Integer.parseInt(mTotalPage)) {
            nextPage = -1;
        }
        return nextPage;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs only for a completed pick. It shows the preview container with a spinner, then
        // hands the picked content Uri to FileManager. The outcome arrives as
        // UpRecipeCommentEvent.
        if (resultCode == RESULT_OK) {
            if (requestCode == CODE_GET_PHOTO) {
                Snackbar.make(mLayoutActivity, "이미지 처리중입니다.", Snackbar.LENGTH_SHORT).show();
                mLayoutUserPhotoContainer.setVisibility(View.VISIBLE);
                mProgressUploadPhoto.setVisibility(View.VISIBLE);

                Uri imageUri = data.getData();
                mFileManager.upRecipeCommentPhoto(imageUri);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Opens the picker only when exactly one result came back and it is a grant. A denial does
        // nothing.
        if (requestCode == CODE_GET_PHOTO) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, requestCode);
            }
        }
    }

    /**
     * Treats the window as having a soft keyboard when the root view is more than 200 px taller
     * than the content view. For example, 1920 minus 1100 is 820, which counts as open. On each
     * open or close transition, the comment list scrolls to its end. A difference of exactly 200
     * changes nothing.
     */
    public void setKeyboardListener() {
        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                        if (heightDiff > 200) {
                            if (!CommentActivity.this.mIsKeyboardOpen) {
                                mIsKeyboardOpen = true;
                                mRecyclerComment.smoothScrollToPosition(mAdapterComment.getItemCount());
                            }
                        } else if (heightDiff < 200) {
                            if (CommentActivity.this.mIsKeyboardOpen) {
                                mIsKeyboardOpen = false;
                                mRecyclerComment.smoothScrollToPosition(mAdapterComment.getItemCount());
                            }
                        }
                    }
                });
    }

    /**
     * Hides the soft keyboard from whichever view has focus. It does nothing when no view is
     * focused.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(CommentActivity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * A login state change only ever hides the login overlay; nothing here shows it again.
     */
    @Subscribe
    public void onEvent(ChangeLoginStateEvent event) {
        modifyLoginView();
    }

    private void modifyLoginView() {
        if (mLayoutClickableNonUser.getVisibility() == View.VISIBLE) {
            mLayoutClickableNonUser.setVisibility(View.GONE);
        }
    }

    /**
     * The spinner is hidden in both cases. Status 0 stores the upload key and URL and shows the
     * preview with its cancel icon. Any other status hides the container and asks the user to pick
     * again.
     */
    @Subscribe
    public void onEvent(FileManager.UpRecipeCommentEvent event) {
        if (mProgressUploadPhoto.getVisibility() == View.VISIBLE) {
            mProgressUploadPhoto.setVisibility(View.GONE);
        }

        if (event.getStatus() == 0) { // 성공
            mUploadImageKey = event.mReceiveBody.key;
            mUploadImagePath = event.mReceiveBody.url;

            mImageUploadPhoto.setImageURI(Uri.parse(mUploadImagePath));
            mImageCancelUploadPhoto.setVisibility(View.VISIBLE);
        } else {
            Snackbar.make(mLayoutActivity, "이미지 처리를 실패했습니다. 다시 이미지를 선택해 주세요.", Snackbar.LENGTH_SHORT).show();
            if (mLayoutUserPhotoContainer.getVisibility() == View.VISIBLE) {
                mLayoutUserPhotoContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requests page "0". The response handler tells a first page apart by the page number the
     * server returns being 1, not by this argument.
     */
    private void requestLoadComments() {
        mCommentManager.loadRecipeComment(mRecipeNo, "0", COMMENT_COUNT);
    }

    /**
     * -1 from getNextPage means no older page exists. The header spinner is hidden and a snackbar
     * is shown instead of making a request.
     */
    private void requestMoreLoadComment(int nextPage) {
        if (nextPage != -1) {
            mCommentManager.loadRecipeComment(mRecipeNo, String.valueOf(nextPage), COMMENT_COUNT);
        } else {
            if (mProgressMoreComment.getVisibility() == View.VISIBLE) {
                mProgressMoreComment.setVisibility(View.GONE);
            }

            Snackbar.make(mLayoutActivity, "댓글이 없습니다.", Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * A push-triggered reload for this same recipe fetches the first page again. The handler then
     * replaces the whole list through loadComment.
     */
    @Subscribe
    public void onEvent(ReloadCommentEvent event) {
        if (event.mRecipeNo.equals(this.mRecipeNo)) {
            mCommentManager.loadRecipeComment(mRecipeNo, "0", COMMENT_COUNT);
        }
    }

    @Subscribe
    public void onEvent(CommentManager.LoadRecipeCommentEvent event) {
        if (event.getStatus() == 0 && FROM.equals(event.getFrom())) {
            // The not-in-plan overlay is raised on every successful load unless the login overlay
            // already covers the input or the member is already in today's plan. On page 1 the
            // friend loop below hides it again when the member's own entry is for today.
            if (mLayoutClickableNonUser.getVisibility() != View.VISIBLE && !mIsInMyTodayPlan) {
                mLayoutClickableNonPlan.setVisibility(View.VISIBLE);

                Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.comment_input_block_up);
                mLayoutClickableNonPlan.startAnimation(animation);
            }

            // Title and header photo come from the recipe in every successful response. The recipe
            // is expected to carry at least one image.
            mRecipe = event.mReceiveBody.recipe;
            mTextCookTalkTitle.setText("쿡톡 - " + mRecipe.name);
            mImageRecipePhoto.setImageURI(Uri.parse(mRecipe.imgs.get(0).img_url));

            List<Comment> recipeComments = event.mReceiveBody.recipe_comments;
            // Both page values are stored before the adapter is touched, because its item count,
            // view types and comment lookup read them.
            mCurrentPage = event.mReceiveBody.page;
            mTotalPage = event.mReceiveBody.total_page;

            final int currentPage = Integer.parseInt(mCurrentPage);
            // Page 1 replaces the list, rebuilds the friend row and scrolls to the newest comment.
            // Later pages put the older batch in front of what is shown. The scroll keeps the view
            // near where the user was: with 10 older comments it goes to position 12.
            if (currentPage == 1) {
                mAdapterComment.loadComment(recipeComments);
                mFriends = event.mReceiveBody.friends;
                if (mFriends != null && mFriends.size() > 0) {
                    mAdapterFriend = new FriendAdapter(mContext, event.mReceiveBody.friends);
                    mRecyclerFriend.setAdapter(mAdapterFriend);
                    mRecyclerFriend.setVisibility(View.VISIBLE);

                    // The member counts as in today's plan when their own friend entry has today's
                    // date. That hides the overlay just raised above.
                    final String member_no = mApp.getMemberNo();
                    for (CommentManager.Friend friend : mFriends) {
                        if (friend.member_no.equals(member_no) && StringUtils.equals(friend.day, MyUtil.getToday())) {
                            mIsInMyTodayPlan = true;
                            mLayoutClickableNonPlan.setVisibility(View.GONE);
                            break;
                        }
                    }
                } else {
                    mRecyclerFriend.setVisibility(View.GONE);
                }
                mRecyclerComment.smoothScrollToPosition(mAdapterComment.getItemCount());
            } else {
                if (mProgressMoreComment.getVisibility() == View.VISIBLE) {
                    mProgressMoreComment.setVisibility(View.GONE);
                }

                mAdapterComment.loadPrevComment(recipeComments);
                mRecyclerComment.scrollToPosition(recipeComments.size() + 2);
            }

            // Any comments hide the empty-state layout. An empty page only sets the empty-state
            // text.
            if (!recipeComments.isEmpty()) {
                this.removeEmptyView();
            } else {
                mTextEmpty.setText("등록된 쿡톡 대화가 없습니다.");
            }
        }
    }

    /**
     * Inserts a local comment at the bottom built from the current input, nickname, profile photo
     * and the upload URL, with regdt in seconds since the epoch. It then sends the request with
     * that same Comment object. Before the first load, the adapter ignores the insert.
     */
    private void requestAddComment(String description, String imageKey) {
        final Comment recipeComment = mCommentManager.getRecipeCommentInstance();
        recipeComment.description = description;
        recipeComment.img_url = mUploadImagePath;
        recipeComment.regdt = System.currentTimeMillis() / 1000L;
        recipeComment.writer.member_nick = mApp.getNickName();
        recipeComment.writer.member_pic = mApp.getProfilePhotoPath();

        mAdapterComment.addUploadComment(recipeComment);

        // With neither text nor image key, a snackbar is shown and no request is made.
        if (StringUtils.isEmpty(description) && StringUtils.isEmpty(imageKey)) {
            Snackbar.make(mLayoutActivity, "댓글을 입력해 주세요.", Snackbar.LENGTH_SHORT).show();
        } else {
            imageKey = StringUtils.isEmpty(imageKey) ? "" : imageKey;
            // After the request starts, the input and picked mention are reset. The upload key and
            // path stay set until AddRecipeCommentEvent reports success.
            mCommentManager.addRecipeComment(mRecipeNo, description, imageKey, recipeComment);
            mRecyclerComment.smoothScrollToPosition(mAdapterComment.getItemCount());
            mEditInputText.setText("");
            mTextPickedNameText.setVisibility(View.GONE);
            mTextPickedNameText.setText("");
            mPickedMemberNick = "";
            mPickedMemberNo = "";
            this.removeEmptyView();
        }
    }

    /**
     * Only a successful add clears the photo key and path. After a failure they stay set, so the
     * next send reuses the same uploaded photo.
     */
    @Subscribe
    public void onEvent(CommentManager.AddRecipeCommentEvent event) {
        if (event.getStatus() == 0) {
            mUploadImagePath = "";
            mUploadImageKey = "";
            MyUtil.showToast(this, "오늘 같이 요리하는 분들에게 알림이 전달 되었습니다");
        }
    }

    /**
     * After adding the recipe to today's plan, the friend row is reloaded, the overlay is removed,
     * and all rows are rebound so the footer shows its delete link.
     */
    @Subscribe
    public void onEvent(PlanManager.AddRecipeEvent event) {
        if (event.getStatus() == 0 && FROM.equals(event.getFrom())) {
            mCommentManager.loadRecipeFriendList(mRecipeNo);
            mIsInMyTodayPlan = true;
            mLayoutClickableNonPlan.setVisibility(View.GONE);
            mAdapterComment.notifyDataSetChanged();
            MyUtil.showToast(this, "오늘 식단에 메뉴가 등록되었습니다. 이제 대화에 참여하실수 있습니다.");
        }
    }

    /**
     * Mirror of the add case: the overlay returns and the rebind hides the footer's delete link.
     */
    @Subscribe
    public void onEvent(PlanManager.DelRecipeEvent event) {
        if (event.getStatus() == 0 && FROM.equals(event.getFrom())) {
            mCommentManager.loadRecipeFriendList(mRecipeNo);
            mIsInMyTodayPlan = false;
            mLayoutClickableNonPlan.setVisibility(View.VISIBLE);
            mAdapterComment.notifyDataSetChanged();
            MyUtil.showToast(this, "오늘 식단에서 메뉴가 삭제되었습니다.");
        }
    }

    /**
     * Builds the friend adapter when none exists and the list is non-empty. Otherwise it swaps the
     * new list into the existing adapter and redraws it. Visibility of the row is changed only
     * when the adapter is first created.
     */
    @Subscribe
    public void onEvent(CommentManager.LoadRecipeFriendListEvent event) {
        if (event.getStatus() == 0) {
            // 처음 불러올 때 함께하는 친구가 없어 어댑터가 아직 없는 경우
            if (mAdapterFriend == null) {
                if (event.mReceiveBody.friends != null && event.mReceiveBody.friends.size() > 0) {
                    mAdapterFriend = new FriendAdapter(mContext, event.mReceiveBody.friends);
                    mRecyclerFriend.setAdapter(mAdapterFriend);
                    mRecyclerFriend.setVisibility(View.VISIBLE);
                }
                return;
            }
            mAdapterFriend.mFriendList = event.mReceiveBody.friends;
            mAdapterFriend.notifyDataSetChanged();
        }
    }

    /**
     * Hides the empty-state layout if it is showing; posting a comment and any non-empty load both
     * call it.
     */
    private void removeEmptyView() {
        if (mLayoutEmpty.getVisibility() == View.VISIBLE) {
            mLayoutEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Row layout depends on the page state. When older pages remain, row 0 is the more-comments
     * header, then come the comments, then the add-to-plan footer. On the last page, or with total
     * "0", there is no header. For example, with 10 comments, page "1" of "3", there are 12 rows:
     * header 0, comments 1-10, footer 11. With page "3" of "3" there are 11 rows. An empty list
     * shows no rows at all, not even the footer.
     */
    private class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_COMMENT = 1;
        private static final int TYPE_MORE_COMMENT = 2;
        private static final int TYPE_ADD_TO_PLAN = 3;

        private List<Comment> mRecipeComments;
        private List<Integer> mFailedViewIds = new ArrayList<>();
        private HashMap<Long, String> mImageKeyMap = new HashMap<Long, String>();

        public CommentAdapter() {
            super();
        }

        /**
         * Returns null for an unknown view type; only the three TYPE constants are produced by
         * getItemViewType.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            View view;

            if (viewType == TYPE_COMMENT) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_content, parent, false);
                viewHolder = new CommentViewHolder(view);
            } else if (viewType == TYPE_MORE_COMMENT) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_content_more, parent, false);
                viewHolder = new MoreCommentViewHolder(view);
            } else if (viewType == TYPE_ADD_TO_PLAN) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_add_plan, parent, false);
                viewHolder = new AddPlanViewHolder(view);
            }
            return viewHolder;
        }

        /**
         * Header rows need no binding. Footer rows refresh their delete link from
         * mIsInMyTodayPlan, so a notifyDataSetChanged after a plan change updates it.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final int viewType = getItemViewType(position);
            if (viewType == TYPE_COMMENT) {
                CommentViewHolder viewHolder = (CommentViewHolder) holder;
                Comment comment = getComment(position);

                // 사용자 사진
                viewHolder.mImageUserPhoto.setImageURI(Uri.parse(comment.writer.member_pic));
                viewHolder.mTextUserName.setText(comment.writer.member_nick);

                // 사용자 이름
                if (StringUtils.isEmpty(comment.writer.member_nick)) {
                    viewHolder.mTextUserName.setText("");
                } else {
                    viewHolder.mTextUserName.setText(comment.writer.member_nick);
                }

                // 사용자 등급
                viewHolder.mTextUserLevel.setText(comment.writer.member_level_title);

                // 말풍선 내용
                if (StringUtils.isEmpty(comment.description)) {
                    viewHolder.mTextComment.setVisibility(View.GONE);
                } else {
                    viewHolder.mTextComment.setVisibility(View.VISIBLE);
                    // MyUtil.getParsedComment splits the stored description into two parts. The
                    // first is shown bold ahead of the second, which is how a mention prefix gets
                    // displayed.
                    final String[] displayInfo = MyUtil.getParsedComment(comment.description);
                    viewHolder.mTextComment.setText(Html.fromHtml("<b>" + displayInfo[0] + "</b>" + displayInfo[1]));
                }

                // 몇 분전 글인지
                viewHolder.mTextPassedTime.setText(MyUtil.getPassTime(comment.regdt));

                // 댓글 사진
                if (!StringUtils.isEmpty(comment.img_url)) {
                    viewHolder.mImageCommentPhoto.setVisibility(View.VISIBLE);
                    viewHolder.mImageCommentPhoto.setImageURI(Uri.parse(comment.img_url));
                } else {
                    viewHolder.mImageCommentPhoto.setVisibility(View.GONE);
                }
            } else if (viewType == TYPE_ADD_TO_PLAN) {
                AddPlanViewHolder viewHolder = (AddPlanViewHolder) holder;
                if (mIsInMyTodayPlan) {
                    viewHolder.mTextDelPlan.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mTextDelPlan.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Maps an adapter position to a list index by subtracting one when the header row is
         * present.
         */
        public Comment getComment(int position) {
            Comment comment;
            if (mTotalPage.equals("0") || StringUtils.equals(mCurrentPage, mTotalPage)) {
                comment = mRecipeComments.get(position);
            } else {
                comment = mRecipeComments.get(position - 1);
            }
            return comment;
        }

        @Override
        public int getItemCount() {
            int itemCount = 0;

            if (mRecipeComments != null && mRecipeComments.size() != 0) {
                if (mTotalPage.equals("0") || StringUtils.equals(mCurrentPage, mTotalPage)) {
                    itemCount = mRecipeComments.size() + 1;
                } else {
                    itemCount = mRecipeComments.size() + 2;
                }
            }
            return itemCount;
        }

        /**
         * The footer sits at index size when there is no header, and at size plus 1 when there is
         * one.
         */
        @Override
        public int getItemViewType(int position) {
            int viewType = TYPE_ADD_TO_PLAN;

            if (mTotalPage.equals("0") || StringUtils.equals(mCurrentPage, mTotalPage)) {
                if (position == mRecipeComments.size()) {
                    viewType = TYPE_ADD_TO_PLAN;
                } else {
                    viewType = TYPE_COMMENT;
                }
            } else {
                if (position == 0) {
                    viewType = TYPE_MORE_COMMENT;
                } else if (position == mRecipeComments.size() + 1) {
                    viewType = TYPE_ADD_TO_PLAN;
                } else {
                    viewType = TYPE_COMMENT;
                }
            }
            return viewType;
        }

        /**
         * Inserting each element at index 0 reverses the server's order. For example, [a, b, c] is
         * shown as c, b, a from top to bottom.
         */
        public void loadComment(List<Comment> recipeComments) {
            mRecipeComments = new ArrayList<Comment>();
            for (int i = 0; i < recipeComments.size(); i++) {
                mRecipeComments.add(0, recipeComments.get(i));
            }

            notifyDataSetChanged();
        }

        /**
         * Prepends an older batch, reversed in the same way, ahead of the comments already shown.
         * It requires a prior loadComment, since the list is only created there.
         */
        public void loadPrevComment(List<Comment> recipeComments) {
            for (int i = 0; i < recipeComments.size(); i++) {
                mRecipeComments.add(0, recipeComments.get(i));
            }
            notifyDataSetChanged();
        }

        /**
         * Appends a locally posted comment at the bottom. Before the first load the list is null
         * and the call does nothing.
         */
        public void addUploadComment(Comment recipeComment) {
            if (mRecipeComments != null) {
                mRecipeComments.add(recipeComment);
                notifyDataSetChanged();
            }
        }

        /**
         * Footer row whose link removes the recipe from today's plan. The result arrives as
         * PlanManager.DelRecipeEvent.
         */
        public class AddPlanViewHolder extends RecyclerView.ViewHolder {

            public TextView mTextDelPlan;

            public AddPlanViewHolder(View itemView) {
                super(itemView);
                mTextDelPlan = (TextView) itemView.findViewById(R.id.text_item_comment_del_plan);
                mTextDelPlan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String today = MyUtil.getToday();

                        mPlanManager.attachObject("recipe_no", mRecipeNo);
                        mPlanManager.attachObject("plan_day", today);

                        mPlanManager.delRecipe(mRecipeNo, today);
                    }
                });

                if (mIsInMyTodayPlan) {
                    mTextDelPlan.setVisibility(View.VISIBLE);
                } else {
                    mTextDelPlan.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Each new header holder publishes its spinner through the activity's mProgressMoreComment
         * field. This lets the load handler and requestMoreLoadComment hide it, so the field
         * refers to the most recently created header.
         */
        public class MoreCommentViewHolder extends RecyclerView.ViewHolder {

            public ProgressBar mProgressBar;
            public LinearLayout mLayoutMore;

            public MoreCommentViewHolder(View itemView) {
                super(itemView);
                mProgressBar = (ProgressBar) itemView.findViewById(R.id.progress_item_comment_more);
                CommentActivity.this.mProgressMoreComment = mProgressBar;

                mLayoutMore = (LinearLayout) itemView.findViewById(R.id.layout_item_comment_more);
                mLayoutMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mProgressMoreComment.setVisibility(View.VISIBLE);
                        hideKeyboard();
                        requestMoreLoadComment(getNextPage());
                    }
                });
            }
        }

        /**
         * One listener serves the user photo, comment photo and name views, and onClick tells them
         * apart by view id.
         */
        public class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public SimpleDraweeView mImageUserPhoto;
            public SimpleDraweeView mImageCommentPhoto;
            public TextView mTextUserName;
            public TextView mTextUserLevel;
            public TextView mTextComment;
            public TextView mTextPassedTime;

            public CommentViewHolder(View itemView) {
                super(itemView);

                mImageUserPhoto = (SimpleDraweeView) itemView.findViewById(R.id.image_item_comment_user_photo);
                mImageUserPhoto.setOnClickListener(this);

                mImageCommentPhoto = (SimpleDraweeView) itemView.findViewById(R.id.image_item_comment_photo);
                mImageCommentPhoto.setOnClickListener(this);

                mTextUserName = (TextView) itemView.findViewById(R.id.text_item_comment_user_name);
                mTextUserName.setOnClickListener(this);

                mTextUserLevel = (TextView) itemView.findViewById(R.id.text_item_comment_user_level);
                mTextComment = (TextView) itemView.findViewById(R.id.text_item_comment_text);
                mTextPassedTime = (TextView) itemView.findViewById(R.id.text_item_comment_passed_time);
            }

            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                // Rejects NO_POSITION (-1) while a layout change is pending. Up to size covers the
                // last comment when a header shifts positions by one.
                if (position >= 0 && position <= mRecipeComments.size()) {
                    Comment comment = getComment(position);

                    // Photo opens the writer's profile, name picks the writer for a mention, and
                    // comment photo opens the review screen. The large image URL is used when
                    // present, otherwise the regular one.
                    if (view.getId() == mImageUserPhoto.getId()) { // 사용자 사진 클릭 이벤트
                        Intent intent = new Intent(mContext, FriendProfileActivity.class);
                        intent.putExtra("friend_no", comment.writer.member_no);
                        startActivity(intent);
                    } else if (view.getId() == mTextUserName.getId()) {
                        mPickedMemberNo = comment.writer.member_no;
                        mPickedMemberNick = comment.writer.member_nick;
                        mTextPickedNameText.setText(mPickedMemberNick);
                        mTextPickedNameText.setVisibility(View.VISIBLE);
                    } else if (view.getId() == mImageCommentPhoto.getId()) {
                        Intent intent = new Intent(CommentActivity.this, RecipeReviewActivity.class);

                        intent.putExtra("recipe_no", mRecipe.recipe_no);
                        intent.putExtra("recipe_codi", mRecipe.codi_name);
                        intent.putExtra("recipe_name", mRecipe.name);

                        intent.putExtra("review_no", comment.recipe_comment_no);

                        if (!StringUtils.isEmpty(comment.big_img_url)) {
                            intent.putExtra("review_photo", comment.big_img_url);
                        } else {
                            intent.putExtra("review_photo", comment.img_url);
                        }

                        intent.putExtra("review_description", comment.description);
                        intent.putExtra("review_writer_no", comment.writer.member_no);
                        intent.putExtra("review_writer_name", comment.writer.member_nick);
                        intent.putExtra("review_writer_photo", comment.writer.member_pic);

                        startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Horizontal row of members cooking this recipe. Its list is replaced directly by the friend
     * list handler.
     */
    public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.ViewHolder> {

        private Context mConext;
        private List<CommentManager.Friend> mFriendList;

        public FriendAdapter(Context context, List<CommentManager.Friend> friendList) {
            super();
            mConext = context;
            mFriendList = friendList;
        }

        public void addItem(CommentManager.Friend friend) {
            mFriendList.add(friend);
        }

        @Override
        public int getItemCount() {
            return mFriendList.size();
        }

        @Override
        public void onBindViewHolder(FriendAdapter.ViewHolder viewHolder, int i) {
            final CommentManager.Friend friend = mFriendList.get(i);

            viewHolder.mImagePic.setImageURI(Uri.parse(friend.member_pic));
            viewHolder.mTextNick.setText(friend.member_nick);

            // A friend whose planned day equals today gets the highlighted tip background.
            if (mToday.equals(friend.day)) {
                viewHolder.mLayoutWeekdayTip.setBackgroundResource(R.drawable.background_comment_weekday_tip_today);
            } else {
                viewHolder.mLayoutWeekdayTip.setBackgroundResource(R.drawable.background_comment_weekday_tip);
            }

            // MyUtil.getWeekDay turns the entry's weeknum into the tip label.
            viewHolder.mTextWeekdayTip.setText(MyUtil.getWeekDay(friend.weeknum));
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_comment_friend, viewGroup, false);
            return new ViewHolder(itemView);
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            protected SimpleDraweeView mImagePic;
            protected TextView mTextNick;
            protected RelativeLayout mLayoutWeekdayTip;
            protected TextView mTextWeekdayTip;

            public ViewHolder(View v) {
                super(v);
                v.setOnClickListener(this);

                mImagePic = (SimpleDraweeView) v.findViewById(R.id.image_comment_friend_pic);
                mTextNick = (TextView) v.findViewById(R.id.text_comment_friend_nick);
                mLayoutWeekdayTip = (RelativeLayout) v.findViewById(R.id.layout_comment_friend_weekday_tip);
                mTextWeekdayTip = (TextView) v.findViewById(R.id.text_comment_friend_weekday_tip);
            }

            /**
             * Opens the tapped friend's profile. The bounds check skips clicks while the adapter
             * position is unresolved.
             */
            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                if (position >= 0 && position < mFriendList.size()) {
                    CommentManager.Friend friend = mFriendList.get(position);

                    Intent intent = new Intent(mContext, FriendProfileActivity.class);
                    intent.putExtra("friend_no", friend.member_no);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Blurs the current screen first, and only when the blur completes opens SelectWeekDayActivity
     * for this recipe without a transition animation.
     */
    private void requestAddToPlan() {
        BlurBehind.getInstance().execute(CommentActivity.this, new OnBlurCompleteListener() {
            @Override
            public void onBlurComplete() {
                Intent intent = new Intent(CommentActivity.this, SelectWeekDayActivity.class);
                intent.putExtra("recipe_no", mRecipeNo);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });
    }
}
