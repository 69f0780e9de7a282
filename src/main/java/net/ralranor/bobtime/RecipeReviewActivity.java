/*
 * Shows one recipe review, the list of members who liked it and an optional bottom banner, and
 * lets the viewer like, unlike, share, edit or delete it. onCreate only registers for EventBus
 * events and attaches the RecyclerView. The header row's constructor binds the review widgets,
 * loads the intent data and sends the review, like-list and banner requests. Each @Subscribe
 * handler then updates the shared d* fields and views from a manager's reply. Because the requests
 * start only once the header exists, the replies always find the header widgets already bound.
 */
package net.ralranor.bobtime;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import net.ralranor.bobtime.util.Const;
import net.ralranor.bobtime.util.MyUtil;
import net.ralranor.bobtime.util.imageProcessing.blur.BlurBehind;
import net.ralranor.bobtime.util.imageProcessing.blur.OnBlurCompleteListener;
import net.ralranor.bobtime.util.manager.ADManager;
import net.ralranor.bobtime.util.manager.CommentManager;

import org.apache.commons.lang3.StringUtils;

public class RecipeReviewActivity extends AppCompatActivity {
    /**
     * Label passed to both managers through setFrom.
     */
    private static final String FROM = "ProfileReviewActivity | ";

    private MyApplication mApp;
    private CommentManager mCommentManager;
    private ADManager mADManager;
    private Context mContext;
    private Tracker mTracker;

    private ImageButton mBtnClose;
    private TextView mTextRecipeCodiName;
    private TextView mTextRecipeName;
    private SimpleDraweeView mImageReviewPhoto;
    private SimpleDraweeView mImageUserPhoto;
    private RelativeLayout mBtnShareSns;
    private TextView mTextUserNickName;
    private TextView mTextUserLevel;
    private TextView mTextDescription;

    /**
     * These three header widgets are assigned in HeaderHolder, not in onCreate, so they stay null
     * until the adapter inflates row 0.
     */
    private RelativeLayout mLayoutLoveItCountDesc;
    private TextView mTextLoveItCountDesc;
    private SimpleDraweeView mImageBottomBanner;

    private ADManager.ImageBanner mImageBanner;

    private RecyclerView mRecyclerBody;
    private BodyRecyclerAdapter mAdapterBody;

    private LinearLayout mLayoutLoveIt;
    private TextView mTextDoCancelLoveIt;
    /**
     * Set only from the like-list reply. It decides whether a tap on the like bar cancels the like
     * or opens the like screen.
     */
    private boolean isLoveIt = false;
    private LinearLayout mLayoutShareSns;
    private Button mBtnEdit;
    private Button mBtnDelete;

    /**
     * The review's data starts as intent extras and is overwritten by the GetRecipeReviewEvent
     * reply; the edit button passes these fields on as extras.
     */
    private String dRecipeNo;
    private String dRecipeCodiName;
    private String dRecipeName;
    private String dReviewNo;
    private String dReviewPhotoPath;
    private String dReviewDescription;
    private String dReviewWriterNo;
    private String dReviewWriterNickName;
    private String dReviewWriterPhotoPath;
    /**
     * No intent extra fills this field, so the level appears only after the review reply arrives.
     */
    private String dReviewWriterLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();
        mApp = (MyApplication) getApplication();
        mTracker = mApp.getDefaultTracker();
        mTracker.setScreenName("RecipeReviewActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Registers before any request can be sent; onDestroy unregisters.
        MyUtil.registerEventBus(this);

        setContentView(R.layout.activity_recipe_review);

        mCommentManager = new CommentManager(mContext)
                .setFrom(FROM);
        mADManager = new ADManager(mContext)
                .setFrom(FROM);

        mLayoutShareSns = (LinearLayout) findViewById(R.id.layout_clickable_recipe_review_share);
        mLayoutShareSns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared text is a mobile-web link built from the configured host and the
                // review number.
                String shareBody = "http://" + Const.getMWebHost() + "/rv/" + dReviewNo;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "공유하기"));
            }
        });

        mLayoutLoveIt = (LinearLayout) findViewById(R.id.layout_clickable_recipe_review_loveit);
        mLayoutLoveIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A liked review is unliked directly; otherwise the screen is blurred first, and
                // the like screen opens only when the blur completes.
                if (isLoveIt) {
                    mCommentManager.cancelRecipeCommentLoveIt(dReviewNo);
                } else {
                    // blur
                    BlurBehind.getInstance().execute(RecipeReviewActivity.this, new OnBlurCompleteListener() {
                        @Override
                        public void onBlurComplete() {
                            Intent intent = new Intent(RecipeReviewActivity.this, CommentLoveItActivity.class);
                            intent.putExtra("review_no", dReviewNo);
                            // No animation on the like screen, so it appears straight over the
                            // blurred view.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startActivity(intent);
                        }
                    });
                }
            }
        });

        // This label is part of the activity layout, not the header, so it exists before any reply
        // arrives.
        mTextDoCancelLoveIt = (TextView) findViewById(R.id.text_menu_recipe_review_loveit_title);

        // recycler view
        mRecyclerBody = (RecyclerView) findViewById(R.id.recycler_recipe_review_main);
        mRecyclerBody.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerBody.setLayoutManager(linearLayoutManager);
        // Creating the adapter starts the header's setup. HeaderHolder's constructor runs when the
        // RecyclerView first lays out row 0.
        mAdapterBody = new BodyRecyclerAdapter();
        mRecyclerBody.setAdapter(mAdapterBody);
    }

    /**
     * Called from HeaderHolder. It fills the d* fields from the extras and then asks for the full
     * review only when a review number was passed.
     */
    private void initData() {
        Intent intent = getIntent();
        dRecipeNo = intent.getStringExtra("recipe_no");
        dReviewNo = intent.getStringExtra("review_no");
        dRecipeCodiName = intent.getStringExtra("recipe_codi");
        dRecipeName = intent.getStringExtra("recipe_name");
        dReviewPhotoPath = intent.getStringExtra("review_photo");
        dReviewDescription = intent.getStringExtra("review_description");
        dReviewWriterNo = intent.getStringExtra("review_writer_no");
        dReviewWriterNickName = intent.getStringExtra("review_writer_name");
        dReviewWriterPhotoPath = intent.getStringExtra("review_writer_photo");

        if (!StringUtils.isEmpty(dReviewNo)) {
            requestGetReview();
        }
    }

    /**
     * Each field is written only when its value is non-empty, so a missing extra leaves the
     * layout's default and a later reply can fill it in. This runs once with the intent data and
     * again after every review reply.
     */
    private void initView() {
        if (!StringUtils.isEmpty(dRecipeCodiName)) {
            mTextRecipeCodiName.setText(dRecipeCodiName);
        }
        if (!StringUtils.isEmpty(dRecipeName)) {
            mTextRecipeName.setText(dRecipeName);
        }
        if (!StringUtils.isEmpty(dReviewPhotoPath)) {
            mImageReviewPhoto.setImageURI(Uri.parse(dReviewPhotoPath));
        }
        if (!StringUtils.isEmpty(dReviewWriterPhotoPath)) {
            mImageUserPhoto.setImageURI(Uri.parse(dReviewWriterPhotoPath));
        }
        if (!StringUtils.isEmpty(dReviewWriterNickName)) {
            mTextUserNickName.setText(dReviewWriterNickName);
        }
        if (!StringUtils.isEmpty(dReviewWriterLevel)) {
            mTextUserLevel.setText(dReviewWriterLevel);
        }
        if (!StringUtils.isEmpty(dReviewDescription)) {
            mTextDescription.setText(dReviewDescription);
        }
        // The viewer's own review gets the edit, delete and share controls. If the writer number
        // is still null, equals is false and they stay hidden.
        if (mApp.getMemberNo().equals(dReviewWriterNo)) {
            // 본인 리뷰면
            mBtnEdit.setVisibility(View.VISIBLE);
            mBtnDelete.setVisibility(View.VISIBLE);
            mLayoutShareSns.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the review request; the reply is handled by onEvent(GetRecipeReviewEvent).
     */
    private void requestGetReview() {
        mCommentManager.getReview(dReviewNo);
    }

    @Subscribe
    public void onEvent(CommentManager.LoadRecipeCommentLoveItEvent event) {
        // Only a successful reply with code 1 changes the screen; any other reply leaves it as it
        // was.
        if (event.getStatus() == 0) {
            CommentManager.LoadRecipeCommentLoveItEvent.ReceiveBody data = event.mReceiveBody;
            if (data.code == 1) {
                if ("Y".equals(data.i_loveit_yn)) {
                    isLoveIt = true;
                    mTextDoCancelLoveIt.setText("좋아요 취소");
                } else {
                    isLoveIt = false;
                    mTextDoCancelLoveIt.setText("도움이 되셨다면 눌러주고 가세요~");
                }
                // The count is shown in bold, e.g. a total_count of 3 renders "<b>3</b>명이 ...".
                mTextLoveItCountDesc.setText(Html.fromHtml("<b>" + data.total_count + "</b>명이 이 리뷰를 좋아합니다."));

                // With no likes, the adapter list is left unchanged and the count row is hidden.
                // The do and cancel handlers clear the list before reloading, so it is already
                // empty in that case.
                if (data.total_count > 0) {
                    mAdapterBody.setItem(data.loveits);
                    mLayoutLoveItCountDesc.setVisibility(View.VISIBLE);
                } else {
                    mLayoutLoveItCountDesc.setVisibility(View.GONE);
                }
                mAdapterBody.notifyDataSetChanged();

                // The like bar is shown only to viewers who are not the writer, and only after the
                // first successful load, so their like state is known before they can tap it.
                if (!mApp.getMemberNo().equals(dReviewWriterNo)) {
                    // 본인 리뷰 아니면
                    mLayoutLoveIt.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Subscribe
    public void onEvent(CommentManager.DoRecipeCommentLoveItEvent event) {
        // After a like is added, the list is emptied and fetched again with the same arguments, 1
        // and 10, as the header's first load.
        if (event.getStatus() == 0) {
            mAdapterBody.clearItem();
            mAdapterBody.notifyDataSetChanged();
            mCommentManager.loadRecipeCommentLoveIt(dReviewNo, 1, 10);
        }
    }

    @Subscribe
    public void onEvent(CommentManager.CancelRecipeCommentLoveItEvent event) {
        // After an unlike succeeds, the viewer gets a centered toast, then the list is cleared and
        // reloaded as after a like.
        if (event.getStatus() == 0) {
            Toast toast = Toast.makeText(this, "좋아요가 취소되었습니다", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            mAdapterBody.clearItem();
            mAdapterBody.notifyDataSetChanged();
            mCommentManager.loadRecipeCommentLoveIt(dReviewNo, 1, 10);
        }
    }

    @Subscribe
    public void onEvent(ADManager.GetReviewBannerEvent event) {
        if (event.getStatus() == 0) {
            mImageBanner = event.mReceiveBody.img_banner;
            if (mImageBanner != null) {
                Log.d("GetReviewBannerEvent", "img_url:" + mImageBanner.img_url);
                Log.d("GetReviewBannerEvent", "link_url:" + mImageBanner.link_url);

                // The banner is shown only when it has both an image and a link, because tapping
                // it opens the link.
                if (!StringUtils.isEmpty(mImageBanner.img_url)
                        && !StringUtils.isEmpty(mImageBanner.link_url)) {
                    mImageBottomBanner.setImageURI(Uri.parse(mImageBanner.img_url));

                    // Keeps the banner's aspect ratio at full screen width. Multiplying before
                    // dividing keeps integer precision: a 1080 px screen and a 720x240 banner give
                    // 1080*240/720 = 360 px.
                    Point size = new Point();
                    getWindowManager().getDefaultDisplay().getSize(size);
                    mImageBottomBanner.getLayoutParams().height
                            = size.x * mImageBanner.height / mImageBanner.width;

                    mImageBottomBanner.setVisibility(View.VISIBLE);
                    mImageBottomBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mImageBanner.link_url));
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }

    @Subscribe
    public void onEvent(CommentManager.DelRecipeReviewEvent event) {
        // Only status 0 with code 1 counts as a deletion and closes the screen; every other reply
        // shows the same retry toast.
        if (event.getStatus() == 0) {
            if (event.mReceiveBody.code == 1) {
                Toast.makeText(mContext, "삭제 되었습니다.", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(mContext, "삭제에 실패 했습니다. 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, "삭제에 실패 했습니다. 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onEvent(CommentManager.UpdateRecipeReviewEvent event) {
        // After an edit, the review is fetched again so the header shows the new text and photo.
        if (event.getStatus() == 0) {
            requestGetReview();
        }
    }

    @Subscribe
    public void onEvent(CommentManager.GetRecipeReviewEvent event) {
        // Copies the server's copy of the review over the intent values, including the writer
        // number that controls the owner buttons, then redraws the header. dRecipeNo and dReviewNo
        // are kept from the intent.
        if (event.getStatus() == 0) {
            dRecipeCodiName = event.mReceiveBody.recipe_comment.recipe.codi_name;
            dRecipeName = event.mReceiveBody.recipe_comment.recipe.name;
            dReviewPhotoPath = event.mReceiveBody.recipe_comment.img_url;
            dReviewDescription = event.mReceiveBody.recipe_comment.description;
            dReviewWriterNo = event.mReceiveBody.recipe_comment.writer.member_no;
            dReviewWriterNickName = event.mReceiveBody.recipe_comment.writer.member_nick;
            dReviewWriterPhotoPath = event.mReceiveBody.recipe_comment.writer.member_pic;
            dReviewWriterLevel = event.mReceiveBody.recipe_comment.writer.member_level_title;
            initView();
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Unregisters so that replies arriving after the screen closes are not delivered to this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Row 0 is the review header; every later row is one like, shifted by one position. For
     * example, three likes make four rows, and row 2 shows list index 1.
     */
    public class BodyRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;

        private List<CommentManager.LoveIt> mLoveItList = new ArrayList<>();

        /**
         * Adopts the given list itself as the backing list, so later clearItem and addItem calls
         * change that list.
         */
        public void setItem(List<CommentManager.LoveIt> data) {
            mLoveItList = data;
        }

        public void clearItem() {
            mLoveItList.clear();
        }

        public void addItem(CommentManager.LoveIt data) {
            mLoveItList.add(data);
        }

        @Override
        public int getItemCount() {
            // The extra row is the header, so the count is never below 1, even with no likes.
            return mLoveItList.size() + 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder holder;

            if(viewType == TYPE_HEADER) {
                View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header_recipe_review, viewGroup, false);
                holder = new HeaderHolder(layoutView);
            } else {
                View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recipe_review_loveit, viewGroup, false);
                holder = new ItemHolder(layoutView);
            }
            return holder;
        }

        /**
         * Converts an adapter position to a list index; only valid for positions of 1 or more.
         */
        private CommentManager.LoveIt getItem(int pos) {
            return mLoveItList.get(pos - 1);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof ItemHolder) {
                ItemHolder itemHolder = (ItemHolder) viewHolder;
                CommentManager.LoveIt data = getItem(position);

                // An empty picture is cleared explicitly, so a recycled row does not keep the
                // previous member's photo.
                if (!StringUtils.isEmpty(data.writer.member_pic))
                    itemHolder.mImagePic.setImageURI(Uri.parse(data.writer.member_pic));
                else
                    itemHolder.mImagePic.setImageURI((Uri) null);

                // Type "2" and type "1" select different captions; any other value leaves the
                // title text as it was.
                if ("2".equals(data.loveit_type)) {
                    itemHolder.mTextTitle.setText(Html.fromHtml("<b>" + data.writer.member_nick + "</b>님이 요리팁을 좋아합니다."));
                } else if ("1".equals(data.loveit_type)) {
                    itemHolder.mTextTitle.setText(Html.fromHtml("<b>" + data.writer.member_nick + "</b>님이 완성사진을 좋아합니다."));
                }

                // The registration time is shown as elapsed time through MyUtil.getPassTime.
                itemHolder.mTextRegdt.setText(MyUtil.getPassTime(data.recipe_comment_loveit_regdt));
            }
        }

        @Override
        public int getItemViewType(int position) {
            return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
        }

        private boolean isPositionHeader(int position) {
            return position == 0;
        }

        public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            protected SimpleDraweeView mImagePic;
            protected TextView mTextTitle;
            protected TextView mTextRegdt;

            public ItemHolder(View v) {
                super(v);
                v.setOnClickListener(this);
                mImagePic = (SimpleDraweeView) v.findViewById(R.id.image_recipe_review_loveit_pic);
                mTextTitle = (TextView) v.findViewById(R.id.text_recipe_review_loveit_title);
                mTextRegdt = (TextView) v.findViewById(R.id.text_recipe_review_loveit_regdt);
            }

            @Override
            public void onClick(View view) {
                // Subtracts one for the header. The range check also rejects NO_POSITION (-1
                // becomes -2) and positions beyond the current list.
                int pos = this.getAdapterPosition();
                pos -= 1;
                if (pos >= 0 && pos < mLoveItList.size()) {
                    CommentManager.LoveIt data = mLoveItList.get(pos);
                    Intent intent = new Intent(mContext, FriendProfileActivity.class);
                    intent.putExtra("friend_no", data.writer.member_no);
                    startActivity(intent);
                }
            }
        }

        /**
         * Besides building row 0, the constructor binds the activity's header fields, wires their
         * buttons and starts loading data, so the whole screen depends on this holder being
         * created.
         */
        public class HeaderHolder extends RecyclerView.ViewHolder {
            public HeaderHolder(View v) {
                super(v);

                mBtnClose = (ImageButton) v.findViewById(R.id.btn_recipe_review_detail_close);
                mTextRecipeCodiName = (TextView) v.findViewById(R.id.text_recipe_review_detail_codi_name);
                mTextRecipeName = (TextView) v.findViewById(R.id.text_recipe_review_detail_name);
                mImageReviewPhoto = (SimpleDraweeView) v.findViewById(R.id.image_recipe_review_detail_photo);
                mImageUserPhoto = (SimpleDraweeView) v.findViewById(R.id.image_recipe_review_detail_user_photo);
                mBtnShareSns = (RelativeLayout) v.findViewById(R.id.btn_recipe_review_share_sns);
                mBtnEdit = (Button) v.findViewById(R.id.btn_recipe_review_edit);
                mBtnDelete = (Button) v.findViewById(R.id.btn_recipe_review_delete);
                mTextUserNickName = (TextView) v.findViewById(R.id.text_recipe_review_detail_user_nickname);
                mTextUserLevel = (TextView) v.findViewById(R.id.text_recipe_review_detail_user_level);
                mTextDescription = (TextView) v.findViewById(R.id.text_recipe_review_detail_user_description);

                mLayoutLoveItCountDesc = (RelativeLayout) v.findViewById(R.id.layout_recipe_review_lovit_count_desc);
                mTextLoveItCountDesc = (TextView) v.findViewById(R.id.text_recipe_review_lovit_count_desc);
                mImageBottomBanner = (SimpleDraweeView) v.findViewById(R.id.image_recipe_review_bottom_banner);

                mImageUserPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, FriendProfileActivity.class);
                        intent.putExtra("friend_no", dReviewWriterNo);
                        startActivity(intent);
                    }
                });

                // Makes the review photo square: its height is set to the screen width.
                Point size = new Point();
                getWindowManager().getDefaultDisplay().getSize(size);
                mImageReviewPhoto.getLayoutParams().height = size.x;

                mBtnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                mBtnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the delete request at once; the screen closes only when
                        // onEvent(DelRecipeReviewEvent) reports code 1.
                        mCommentManager.delReview(dReviewNo);
                    }
                });

                mBtnEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes on the current review fields under the same extra keys initData
                        // reads, so the edit screen starts with what is shown here.
                        Intent intent = new Intent(RecipeReviewActivity.this, RecipeEditReviewActivity.class);
                        intent.putExtra("recipe_no", dRecipeNo);
                        intent.putExtra("recipe_codi", dRecipeCodiName);
                        intent.putExtra("recipe_name", dRecipeName);
                        intent.putExtra("review_no", dReviewNo);
                        intent.putExtra("review_photo", dReviewPhotoPath);
                        intent.putExtra("review_description", dReviewDescription);
                        intent.putExtra("review_writer_no", dReviewWriterNo);
                        intent.putExtra("review_writer_name", dReviewWriterNickName);
                        intent.putExtra("review_writer_photo", dReviewWriterPhotoPath);
                        startActivity(intent);
                    }
                });

                // The order matters: initData must fill dReviewNo and dRecipeNo before the
                // requests below use them, and the widgets above must be bound before initView and
                // the replies write to them.
                initData();
                initView();
                // The arguments 1 and 10 match the reloads in the like and unlike handlers.
                mCommentManager.loadRecipeCommentLoveIt(dReviewNo, 1, 10);
                mADManager.getReviewBanner(dRecipeNo, dReviewNo);
            }
        }
    }
}
