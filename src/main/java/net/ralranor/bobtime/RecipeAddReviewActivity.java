/*
 * Collects a photo and a text comment for one recipe, then submits them as a review. The activity
 * owns a single ReviewData and adds AddReviewFragment; both fragments cast getActivity() to this
 * class to reach that object, so they can only be hosted here. Tapping the comment area stacks
 * WriteReviewFragment on top; its done button posts a WriteReviewEvent on EventBus and pops back,
 * and AddReviewFragment stores the text. Picking a photo leads to a FileManager upload whose event
 * records the image key and URL. The final button submits only when ReviewData has both a key and
 * a description.
 */
package net.ralranor.bobtime;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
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

public class RecipeAddReviewActivity extends AppCompatActivity {
    /**
     * Request code for both the storage permission request and the image picker.
     */
    public static final int CODE_GET_PHOTO = 99;

    private Tracker mTracker;
    private MyApplication mApp;
    /**
     * Application context, not the activity, so it outlives this screen.
     */
    public Context mContext;
    /**
     * Shared review state read and written by both fragments.
     */
    private ReviewData mReviewData;

    private LinearLayout mLayoutActivity;
    private ImageButton mBtnBack;

    private String dRecipeNo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        mApp = (MyApplication) getApplication();
        mTracker = mApp.getDefaultTracker();
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("RecipeAddReviewActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        setContentView(R.layout.activity_recipe_add_reivew);

        Intent intent = getIntent();
        // Recipe number from the launching intent; AddReviewFragment copies it when it builds its
        // view and sends it with the review.
        dRecipeNo = intent.getStringExtra("recipe_no");

        mReviewData = new ReviewData();

        mLayoutActivity = (LinearLayout) findViewById(R.id.layout_recipe_add_review_activity);
        mBtnBack = (ImageButton) findViewById(R.id.btn_recipe_add_review_back);

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                finish();
            }
        });

        // On recreation the fragment manager restores the fragment, so adding it again would stack
        // a duplicate.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.layout_recipe_add_review_fragment_container, new AddReviewFragment(), "add_review");
            fragmentTransaction.commit();
        }
    }

    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        // Without a focused view there is no window token to close the keyboard against.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    private class ReviewData {
        public String dImageKey = "";
        public String dImagePath = "";
        public String dDescription = "";

        public ReviewData() {
        }

        /**
         * Both the uploaded image key and the description must be non-empty; the image path is not
         * checked.
         */
        public boolean isComplete() {
            return !(StringUtils.isEmpty(dImageKey) || StringUtils.isEmpty(dDescription));
        }
    }

    @SuppressLint("ValidFragment")
    public static class AddReviewFragment extends Fragment {
        private static final String FROM = "AddReviewFragment | ";
        private static final String NOTICE_EMPTY_DESCRIPTION = "이곳을 클릭해서 의견을 남겨주세요!";
        /**
         * Equal in value to CODE_GET_PHOTO, which is the code the picker is started with, so
         * picker results reach the switch case that uses this name.
         */
        private static final int CODE_GET_PROFILE_PHOTO = 99;

        private FileManager mFileManager;

        private SimpleDraweeView mImageMainPhoto;
        private LinearLayout mLayoutMainPhotoEmpty;
        private Button mBtnMainPhoto;
        private LinearLayout mLayoutClickableComment;
        private TextView mTextComment;
        private Button mBtnDone;
        private CommentManager mCommentManager;

        private ReviewData dReviewData;
        private String dRecipeNo;
        /**
         * The activity's root layout, used as the anchor for snackbars.
         */
        LinearLayout dLayoutActivity;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // greenrobot EventBus throws if a subscriber registers twice, hence the check.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

            mCommentManager = new CommentManager(getContext()).setFrom(FROM);
            mFileManager = new FileManager(getContext()).setFrom(FROM);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_add_review, container, false);

            // These references are taken from the host activity each time the view is created, so
            // the fragment must be attached to RecipeAddReviewActivity.
            dReviewData = ((RecipeAddReviewActivity) getActivity()).mReviewData;
            dLayoutActivity = ((RecipeAddReviewActivity) getActivity()).mLayoutActivity;
            dRecipeNo = ((RecipeAddReviewActivity) getActivity()).dRecipeNo;

            mImageMainPhoto = (SimpleDraweeView) v.findViewById(R.id.image_fragment_add_review_main_photo);
            mLayoutMainPhotoEmpty = (LinearLayout) v.findViewById(R.id.layout_fragment_add_review_main_photo_empty);
            mBtnMainPhoto = (Button) v.findViewById(R.id.btn_fragment_add_review_main_photo);
            mLayoutClickableComment = (LinearLayout) v.findViewById(R.id.layout_clickable_fragment_add_review_comment);
            mTextComment = (TextView) v.findViewById(R.id.text_fragment_add_review_comment);
            mBtnDone = (Button) v.findViewById(R.id.btn_fragment_add_review_done);

            mBtnMainPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From API 23 storage access is a runtime permission; below that it is granted
                    // at install, so the picker opens directly.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // If the user grants access, onRequestPermissionsResult opens the
                            // picker, so the button need not be tapped again.
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CODE_GET_PHOTO);
                        } else {
                            Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            startActivityForResult(i, CODE_GET_PHOTO);
                        }
                    } else {
                        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, CODE_GET_PHOTO);
                    }
                }
            });

            mLayoutClickableComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // Added on top of this fragment, not replacing it, so this fragment and its
                    // subscription stay alive while the text is written; the back stack entry lets
                    // popBackStack return here.
                    fragmentTransaction.add(R.id.layout_recipe_add_review_fragment_container, new WriteReviewFragment(), "write_review");
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });

            mBtnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Submission sends the request and finishes right away; the success toast is
                    // shown without waiting for the server's reply.
                    if (((RecipeAddReviewActivity) getActivity()).mReviewData.isComplete()) {
                        requestAddReview();
                        Toast.makeText(getActivity(), "리뷰가 등록 되었습니다. 감사합니다.", Toast.LENGTH_SHORT).show();
                        getActivity().finish();
                    } else {
                        Snackbar.make(dLayoutActivity, "사진과 코멘트를 등록해 주세요.", Snackbar.LENGTH_SHORT).show();
                    }
                }
            });

            return v;
        }

        @Subscribe
        public void onEvent(WriteReviewEvent event) {
            // Stores the text even when empty, so clearing the comment also clears the saved
            // description and makes isComplete false.
            dReviewData.dDescription = event.dDescription;
            if (StringUtils.isEmpty(dReviewData.dDescription)) {
                mTextComment.setText(NOTICE_EMPTY_DESCRIPTION);
                mTextComment.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
            } else {
                mTextComment.setText(dReviewData.dDescription);
                mTextComment.setTextColor(ContextCompat.getColor(getActivity(), R.color.dark));
            }
        }

        private void requestUpReviewPhoto(Uri imageUri) {
            mFileManager.upRecipeReviewPhoto(imageUri);
        }

        @Subscribe
        public void onEvent(FileManager.UpRecipeReviewPhotoEvent event) {
            // Re-enables the done button on both success and failure, ending the lock set when the
            // photo was picked.
            mBtnDone.setEnabled(true);
            if (event.getStatus() == 0) {
                // The key is what gets submitted with the review; the URL is only used to preview
                // the uploaded image.
                dReviewData.dImageKey = event.mReceiveBody.key;
                dReviewData.dImagePath = event.mReceiveBody.url;
                mImageMainPhoto.setImageURI(Uri.parse(dReviewData.dImagePath));
                mLayoutMainPhotoEmpty.setVisibility(View.GONE);
            } else {
                Toast.makeText(getActivity(), "다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
            }
        }

        private void requestAddReview() {
            // Sends the recipe number, the description and the uploaded image key in a single
            // call.
            mCommentManager.addRecipeReview(dRecipeNo, dReviewData.dDescription, dReviewData.dImageKey);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            EventBus.getDefault().unregister(this);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    // Disables the done button until the upload event arrives, so a review cannot
                    // be submitted with the old or missing image key.
                    case CODE_GET_PROFILE_PHOTO:
                        Snackbar.make(dLayoutActivity, "이미지 처리중입니다.", Snackbar.LENGTH_SHORT).show();
                        mBtnDone.setEnabled(false);

                        Uri imageUri = data.getData();
                        requestUpReviewPhoto(imageUri);
                        break;
                }
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
            // Only a single-permission result for the picker code is handled; with a denial,
            // nothing happens and the user can tap again.
            if (requestCode == CODE_GET_PHOTO && grantResults.length == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, requestCode);
                }
            }
        }
    }

    /**
     * Carries the written text from WriteReviewFragment to AddReviewFragment over EventBus.
     */
    public static class WriteReviewEvent {
        public String dDescription;

        public WriteReviewEvent(String description) {
            dDescription = description;
        }
    }

    @SuppressLint("ValidFragment")
    public static class WriteReviewFragment extends Fragment {

        private ReviewData dReviewData;
        private EditText mEditInputDesc;
        private Button mBtnDone;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_write_review, container, false);
            dReviewData = ((RecipeAddReviewActivity) getActivity()).mReviewData;
            mEditInputDesc = (EditText) v.findViewById(R.id.edit_fragment_write_review);
            mBtnDone = (Button) v.findViewById(R.id.btn_fragment_write_review_done);

            mBtnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The keyboard is closed before the pop so it does not stay open over the add
                    // fragment.
                    hideKeyboard();
                    String description = mEditInputDesc.getText().toString();
                    // The text is posted before the pop, so the add fragment receives it while
                    // still registered.
                    EventBus.getDefault().post(new WriteReviewEvent(description));
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
            mEditInputDesc.requestFocus();
            // Prefills the saved description and selects it all, so typing replaces it and done
            // without edits resubmits it unchanged.
            mEditInputDesc.setText(dReviewData.dDescription);
            mEditInputDesc.selectAll();
            MyUtil.showKeyboard(getActivity());
            return v;
        }

        private void hideKeyboard() {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
