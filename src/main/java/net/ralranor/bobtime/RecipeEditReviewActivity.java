/*
 * Edits an existing recipe review's photo and text, then sends the change to the server. The
 * activity reads the review from its launch intent into one shared ReviewData object and shows
 * EditReviewFragment. Both fragments read and write that same object. Picking a photo starts an
 * upload through FileManager, whose result event fills in the image key and URL. Tapping the
 * comment area stacks WriteReviewFragment on top; its text comes back through an EventBus
 * WriteReviewEvent before that fragment is popped. The done button sends the update through
 * CommentManager and closes the activity.
 */
package net.ralranor.bobtime;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import net.ralranor.bobtime.util.MyUtil;
import net.ralranor.bobtime.util.manager.CommentManager;
import net.ralranor.bobtime.util.manager.FileManager;

import org.apache.commons.lang3.StringUtils;

/**
 * Hosts the two review-editing fragments and owns the review state they share. The fragments reach
 * its private fields by casting getActivity(), so they only work inside this activity.
 */
public class RecipeEditReviewActivity extends AppCompatActivity {

    /**
     * Request code for the gallery pick. It equals the fragment's CODE_GET_PROFILE_PHOTO (both
     * 99), so a pick launched after a permission grant passes the same check in onActivityResult.
     */
    public static final int CODE_GET_PHOTO = 99;

    private Context mContext;
    private MyApplication mApp;
    private Tracker mTracker;
    /**
     * Single instance shared by reference with both fragments, so a change made in one fragment is
     * seen by the other and saved by onSaveInstanceState.
     */
    private ReviewData mReviewData;

    private String dRecipeNo;
    private String dReviewNo;
    private String dRecipeCodiName;
    private String dRecipeName;
    private String dReviewPhotoPath;
    private String dReviewDescription;
    private String dReviewWriterNo;
    private String dReviewWriterNickName;
    private String dReviewWriterPhotoPath;

    private ImageButton mBtnBack;
    /**
     * Root layout, used by EditReviewFragment as the anchor view for its Snackbars.
     */
    private LinearLayout mLayoutActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();
        mApp = (MyApplication)getApplication();

        // Sends one screen-view hit each time onCreate runs, with advertising ID collection turned
        // on first.
        mTracker = mApp.getDefaultTracker();
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("RecipeEditReviewActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        setContentView(R.layout.activity_recipe_edit_reivew);

        // Extras not present in the intent come back as null; the text fields are later passed
        // through StringUtils.isEmpty, which treats null as empty.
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

        mReviewData = new ReviewData();

        // Starts from the review as it was passed in. dImageKey keeps its empty default because
        // the intent carries no key, only a photo path.
        mReviewData.dImagePath = dReviewPhotoPath;
        mReviewData.dDescription = dReviewDescription;
        // After recreation, the saved values replace the intent values, so an uploaded photo or
        // edited text survives rotation or process death.
        if (savedInstanceState != null) {
            mReviewData.dImageKey = savedInstanceState.getString("review_data_image_key");
            mReviewData.dImagePath = savedInstanceState.getString("review_data_image_path");
            mReviewData.dDescription = savedInstanceState.getString("review_data_description");
        }
        Log.d("review", "dImagePath:"+mReviewData.dImagePath);

        mLayoutActivity = (LinearLayout)findViewById(R.id.layout_recipe_edit_review_activity);

        mBtnBack = (ImageButton)findViewById(R.id.btn_recipe_edit_review_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // add edit review fragment
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.layout_recipe_edit_review_fragment_container, new EditReviewFragment(), "edit_review");
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Mirrors the three keys read back in onCreate; a key renamed in only one place loses that
        // field on restore.
        outState.putString("review_data_image_key", mReviewData.dImageKey);
        outState.putString("review_data_image_path", mReviewData.dImagePath);
        outState.putString("review_data_description", mReviewData.dDescription);
    }

    /**
     * Review state being edited: the server key of an uploaded photo, a displayable photo path or
     * URL, and the description text. All three start as empty strings, not null.
     */
    private class ReviewData{
        public String dImageKey;
        public String dImagePath;
        public String dDescription;
        public ReviewData(){
            dImageKey = "";
            dImagePath = "";
            dDescription = "";
        }

        /**
         * True when either a photo key or a description is present. For example, key "" and
         * description "tasty" gives false || true, so true; key "" and description "" gives false.
         */
        public boolean isComplete(){
            return !StringUtils.isEmpty(dImageKey) || !StringUtils.isEmpty(dDescription);
        }
    }

    /**
     * Shows the current photo and text, handles photo picking and upload, and sends the final
     * edit. It listens on EventBus from onCreate until onDestroy.
     */
    @SuppressLint("ValidFragment")
    public static class EditReviewFragment extends Fragment{

        LinearLayout dLayoutActivity;

        private ReviewData dReviewData;
        private String dRecipeNo;
        private String dReviewNo;

        private static final String FROM = "EditReviewFragment | ";

        private static final String NOTICE_EMPTY_DESCRIPTION = "이곳을 클릭해서 의견을 남겨주세요!";

        /**
         * Same value as CODE_GET_PHOTO, so the permission request and the photo pick share the
         * code 99.
         */
        private static final int CODE_GET_PROFILE_PHOTO = 99;

        private FileManager mFileManager;
        private CommentManager mCommentManager;

        private Button mBtnMainPhoto;
        private LinearLayout mLayoutClickableComment;
        private LinearLayout mLayoutMainPhotoEmpty;
        private SimpleDraweeView mImageMainPhoto;
        private TextView mTextComment;

        private Button mBtnDone;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The guard avoids registering twice; EventBus raises an error on a duplicate
            // registration.
            if(!EventBus.getDefault().isRegistered(this)){
                EventBus.getDefault().register(this);
            }

            mCommentManager = new CommentManager(getContext()).setFrom(FROM);
            mFileManager = new FileManager(getContext()).setFrom(FROM);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_edit_review, container, false);
            // Copies references from the host activity on each view creation; dReviewData is the
            // activity's own object, not a copy.
            dReviewData = ((RecipeEditReviewActivity)getActivity()).mReviewData;
            dRecipeNo  = ((RecipeEditReviewActivity)getActivity()).dRecipeNo;
            dReviewNo = ((RecipeEditReviewActivity)getActivity()).dReviewNo;
            dLayoutActivity = ((RecipeEditReviewActivity)getActivity()).mLayoutActivity;

            mImageMainPhoto = (SimpleDraweeView)view.findViewById(R.id.image_fragment_edit_review_main_photo);
            // Loads the existing photo right away. The "empty photo" overlay below is hidden only
            // when a path is present.
            mImageMainPhoto.setImageURI(Uri.parse(dReviewData.dImagePath));
            Log.d("review", "dImagePath:" + dReviewData.dImagePath);

            mLayoutMainPhotoEmpty = (LinearLayout)view.findViewById(R.id.layout_fragment_edit_review_main_photo_empty);
            if(!StringUtils.isEmpty(dReviewData.dImagePath)) {
                Log.d("review", "not empty dImagePath:" + dReviewData.dImagePath);
                mLayoutMainPhotoEmpty.setVisibility(View.GONE);
            }

            mBtnMainPhoto = (Button)view.findViewById(R.id.btn_fragment_edit_review_main_photo);
            mLayoutClickableComment = (LinearLayout)view.findViewById(R.id.layout_clickable_fragment_edit_review_comment);
            mTextComment = (TextView)view.findViewById(R.id.text_fragment_edit_review_comment);
            mTextComment.setText(dReviewData.dDescription);
            mBtnDone = (Button)view.findViewById(R.id.btn_fragment_edit_review_done);

            mBtnMainPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On API 23 and above, storage access needs a runtime grant. Without it, the
                    // picker is launched later from onRequestPermissionsResult instead of here.
                    if(Build.VERSION.SDK_INT >= 23){
                        if(ActivityCompat.checkSelfPermission(getContext(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
                            // requested through the fragment so the result reaches onRequestPermissionsResult below
                            requestPermissions(
                                    new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                    CODE_GET_PROFILE_PHOTO);
                        }else{
                            // Started from the fragment so the result is delivered to this
                            // fragment's onActivityResult.
                            Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(i, CODE_GET_PHOTO);
                        }
                    }else {
                        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, CODE_GET_PHOTO);
                    }
                }
            });

            mLayoutClickableComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Added over this fragment rather than replacing it, so this fragment keeps
                    // its views and EventBus registration while the writer is open.
                    fragmentTransaction.add(R.id.layout_recipe_edit_review_fragment_container, new WriteReviewFragment(), "write_review");
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Puts the writer on the back stack, so both the writer's done button
                    // (popBackStack) and the system back key return here.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });

            mBtnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request is sent and the activity finishes right away; the update result
                    // is not awaited, and the toast is shown regardless of it.
                    if(dReviewData.isComplete()){
                        requestEditReview();
                        Toast.makeText(getActivity(), "리뷰가 수정 되었습니다. 감사합니다.", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    }else{
                        Snackbar.make(dLayoutActivity, "사진을 등록해 주세요.", Snackbar.LENGTH_SHORT).show();
                    }
                }
            });

            return view;
        }

        /**
         * Receives the text typed in WriteReviewFragment. It writes the text into the shared
         * object and switches between placeholder styling (gray notice text) and normal dark text.
         */
        @Subscribe
        public void onEvent( WriteReviewEvent event ){
            dReviewData.dDescription = event.dDescription;

            // An empty or null description shows NOTICE_EMPTY_DESCRIPTION instead, while
            // dDescription itself stays empty, so isComplete still sees no text.
            if(StringUtils.isEmpty(dReviewData.dDescription)){
                mTextComment.setText(NOTICE_EMPTY_DESCRIPTION);
                mTextComment.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
            }else{
                mTextComment.setText(dReviewData.dDescription);
                mTextComment.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark));
            }
        }

        private void requestUpReviewPhoto(Uri imageUri){
            mFileManager.upRecipeReviewPhoto(imageUri);
        }

        /**
         * Result of the upload started in onActivityResult. It re-enables the done button whether
         * the upload succeeded or failed.
         */
        @Subscribe
        public void onEvent( FileManager.UpRecipeReviewPhotoEvent event ){
            mBtnDone.setEnabled(true);

            // Status 0 means success: the server key becomes what is sent with the edit, and the
            // returned URL replaces the displayed photo.
            if(event.getStatus() == 0) {
                dReviewData.dImageKey = event.mReceiveBody.key;
                dReviewData.dImagePath = event.mReceiveBody.url;

                mImageMainPhoto.setImageURI(Uri.parse(dReviewData.dImagePath));
                mLayoutMainPhotoEmpty.setVisibility(View.GONE);
            }else{
                Toast.makeText(getActivity(), "다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Sends recipe number, description, photo key and review number. The key is empty unless a
         * new photo was uploaded during this session or restored from saved state.
         */
        private void requestEditReview() {
            Log.d("review", "dRecipeNo:"+dRecipeNo);
            mCommentManager.updateRecipeReview(dRecipeNo, dReviewData.dDescription, dReviewData.dImageKey , dReviewNo );
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Pairs with the registration in onCreate, so events stop reaching a fragment that is
            // being destroyed.
            EventBus.getDefault().unregister(this);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            // A cancelled pick (any result other than RESULT_OK) does nothing.
            if (resultCode == Activity.RESULT_OK && requestCode == CODE_GET_PHOTO) {
                Snackbar.make(dLayoutActivity, "이미지 처리중입니다.", Snackbar.LENGTH_SHORT).show();
                // Done stays disabled until the upload event arrives, so an edit cannot be sent
                // without its new photo key.
                mBtnDone.setEnabled(false);

                Uri imageUri = data.getData();
                requestUpReviewPhoto(imageUri);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Launches the picker only when the single requested permission was granted. A denial
            // does nothing, and the user must tap again to be asked again.
            if(requestCode == CODE_GET_PROFILE_PHOTO && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Passes requestCode (99) on, which matches CODE_GET_PHOTO, so the result follows
                // the normal upload path.
                startActivityForResult(i, requestCode);
            }
        }
    }

    /**
     * Full-screen text editor stacked over EditReviewFragment. It returns its text only through a
     * posted WriteReviewEvent, not by writing the shared object directly.
     */
    @SuppressLint("ValidFragment")
    public static class WriteReviewFragment extends Fragment{

        private ReviewData dReviewData;

        private Button mBtnDone;
        private EditText mEditInputDesc;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_write_review, container, false);
            dReviewData = ((RecipeEditReviewActivity)getActivity()).mReviewData;

            mEditInputDesc = (EditText)view.findViewById(R.id.edit_fragment_write_review);
            mBtnDone = (Button)view.findViewById(R.id.btn_fragment_write_review_done);

            mBtnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();

                    // Posting before popping the back stack means the edit fragment, still
                    // registered underneath, updates its text before it is shown again.
                    String description = mEditInputDesc.getText().toString();
                    EventBus.getDefault().post(new WriteReviewEvent(description));
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });

            // Prefills the editor with the current description and selects all of it, so typing
            // replaces the old text at once.
            mEditInputDesc.requestFocus();
            mEditInputDesc.setText(dReviewData.dDescription);
            mEditInputDesc.selectAll();
            MyUtil.showKeyboard(getActivity());

            return view;
        }

        /**
         * Hides the soft keyboard using whichever view currently has focus; if nothing has focus
         * there is no window token to use, so it skips.
         */
        private void hideKeyboard() {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * EventBus message carrying the new description from WriteReviewFragment to
     * EditReviewFragment. It is matched by this class type, so only the subscriber taking
     * WriteReviewEvent receives it.
     */
    private static class WriteReviewEvent{
        public String dDescription;
        public WriteReviewEvent(String description){
            this.dDescription = description;
        }
    }
}
