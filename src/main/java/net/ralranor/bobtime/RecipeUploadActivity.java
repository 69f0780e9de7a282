/*
 * Lets a user build a recipe draft from main photos, a title, tags, ingredients, steps, a cooking
 * time and a description, reopen a draft to edit it or view it read-only, and send it for review.
 * Every dialog writes into the one shared model, dRecipeInformationSet, and then calls
 * requestUpdateRecipe. That call starts a server-side draft on the first change and updates it
 * after that. Server and file-upload replies come back later as EventBus events, and each is
 * handled by the onEvent overload for its event type. The activity registers on the bus in
 * onCreate and unregisters in onDestroy, so it gets replies only between those two calls.
 */
package net.ralranor.bobtime;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.liangfeizc.flowlayout.FlowLayout;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import net.ralranor.bobtime.common.BTProgressBar;
import net.ralranor.bobtime.recipe.IndicatorView;
import net.ralranor.bobtime.recipe_upload.RecipeUploadResource;
import net.ralranor.bobtime.search.Tag;
import net.ralranor.bobtime.util.MyUtil;
import net.ralranor.bobtime.util.manager.FileManager;
import net.ralranor.bobtime.util.manager.RecipeManager;
import net.ralranor.bobtime.util.manager.UploadRecipeManager;

import org.apache.commons.lang3.StringUtils;

/**
 * The intent extras "up_recipe_mode" ("new", "edit" or "read"), "recipe_no" and "start_from"
 * decide how onCreate sets the screen up and where the activity goes after a successful review
 * request.
 */
public class RecipeUploadActivity extends AppCompatActivity {
    /**
     * 상수 필드
     */
    private static final String FROM = "RecipeUploadActivity | ";
    /**
     * Each request code is used for both the permission request and the gallery pick. This lets
     * onRequestPermissionsResult reopen the picker with the same code, and lets onActivityResult
     * send the image to the main-photo upload or the step-photo upload.
     */
    private static final int CODE_GET_MAIN_PHOTO = 99;
    private static final int CODE_GET_STEP_PHOTO = 100;

    /**
     * onCreate picks one of these header titles from the mode extra. An unrecognised mode leaves
     * the header as the layout set it.
     */
    private static final String TOP_TITLE_NEW = "레시피 작성하기",
                                TOP_TITLE_EDIT = "레시피 수정하기",
                                TOP_TITLE_READ = "검수중인 레시피";

    /**
     * SendVerifyDialog puts a short prefix and the user's nickname in front of this text to build
     * its confirmation message.
     */
    private static final String WARNING_MESSAGE = "님의 레시피가 하나 늘었네요~\n" +
                                            "아래, '밥타임 등록 요청' 버튼을 누르시면 손빠르고 발빠른 밥타임 에디터가 편집/검수 후 밥타임에 등록해드립니다.";


    /**
     * View
     */
    private RelativeLayout mLayoutActivity;
    /**
     * Each view below is looked up once in onCreate. The handlers, the refresh methods and the
     * inner dialogs all read these fields, so they must not be used before setContentView has run.
     */
    private ImageButton mBtnBack;
    private TextView mTextTopTitle;
    private ViewPager mPagerMainPhotos;
    private IndicatorView mIndicatorMainPhoto;
    private LinearLayout mLayoutAddMainPhoto;
    private TextView mTextRecipeTitle;
    private ImageButton mBtnRecipeTagAdd;
    private TextView mTextRecipeTagDesc;
    private FlowLayout mLayoutRecipeTagContainer;
    private LinearLayout mLayoutRecipeIngredientContainer;
    private LinearLayout mLayoutAddRecipeIngredient;
    private LinearLayout mLayoutRecipeStepContainer;
    private LinearLayout mLayoutAddRecipeStep;
    private TextView mTextCookingTime;
    private TextView mTextRecipeDescription;
    private RelativeLayout mLayoutRecipeUpload;
    private TextView mTextWarningMessage;
    private LinearLayout mLayoutRecipeHistory;

    /**
     * Manager
     */
    private RecipeUploadResource mResource;
    /**
     * Each manager is built in onCreate with the application context and passed FROM through
     * setFrom. Their results come back as EventBus events, not as return values, and the matching
     * onEvent overloads receive them.
     */
    private UploadRecipeManager mUploadRecipeManager;
    private RecipeManager mRecipeManager;
    private FileManager mFileManager;


    /**
     * Adapter
     */
    private MainPhotoPagerAdapter mAdapaterMainPhoto;

    /**
     * Dialog
     */
    private WriteStepDialog mStepDialog;
    /**
     * A progress dialog created when the review request is sent. The EndEvent handler dismisses it
     * and sets the field back to null, whatever the result.
     */
    private BTProgressBar mProgressBar;

    /**
     * ProgressBar
     */
    private ProgressBar mProgressMainPhoto;
    /**
     * Assigned only in WriteStepDialog.onCreate, because this view belongs to the step dialog's
     * layout. It stays null until a step dialog has been shown.
     */
    private ProgressBar mProgressStepPhoto;

    /**
     * Event Flag
     */
    private boolean dStarted = false;
    /**
     * dEditable is false only in read mode or when the mode extra is unknown. It is checked by the
     * title, time, description, ingredient-list and step-row click handlers, and the photo pager
     * hides delete buttons when it is false. dStarted, declared above, turns true once a server
     * draft exists: either from edit/read mode or after a successful StartEvent.
     */
    private boolean dEditable;

    /**
     * Inner Data
     */
    private UploadRecipeManager.Recipe dRecipeInformationSet;
    /**
     * Holds only the history entries that have a non-empty description. The HistoryEvent handler
     * fills it and loadHistory turns it into rows.
     */
    private List<UploadRecipeManager.History> mRecipeHistories = new ArrayList<>();
    /**
     * The server-side recipe number. It is set by the Start, Init, Get and ForceInit replies and
     * is sent with every update, save and review request.
     */
    private String dRecipeNo;
    /**
     * The "start_from" extra. When it equals "from_main", the EndEvent handler opens
     * ProfileMyActivity before closing this screen.
     */
    private String dStartFrom;

    /**
     * 어플리케이션
     */
    private Context mContext;
    private MyApplication mApp;
    private Tracker mTracker;
    /**
     * Sets up analytics, the managers, the shared model and the bus registration before the layout
     * and listeners. The mode extra is read last, so any fetch it starts is issued only after
     * every handler that its reply will touch is in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        mApp = (MyApplication)getApplication();

        mTracker = mApp.getDefaultTracker();
        // Sends one screen-view hit to Google Analytics each time the activity is created, with
        // advertising-ID collection turned on for this tracker.
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("RecipeUploadActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mUploadRecipeManager = new UploadRecipeManager(mContext).setFrom(FROM);
        mRecipeManager = new RecipeManager(mContext).setFrom(FROM);
        mFileManager = new FileManager(mContext).setFrom(FROM);
        mResource = RecipeUploadResource.getInstance(mContext);

        // Starts from an empty model taken from the manager. In edit and read mode,
        // initWritingState replaces it when the GetEvent reply carries non-empty ucc_data.
        dRecipeInformationSet = mUploadRecipeManager.getRecipeInstance();

        // greenrobot EventBus throws if the same subscriber registers twice, so registration
        // happens only when not already registered.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        setContentView(R.layout.activity_recipe_upload);

        mLayoutActivity = (RelativeLayout)findViewById(R.id.layout_recipe_upload_activity);

        mTextTopTitle = (TextView)findViewById(R.id.text_recipe_upload_top_title);
        mBtnBack = (ImageButton)findViewById(R.id.btn_recipe_upload_go_back);

        mPagerMainPhotos = (ViewPager)findViewById(R.id.pager_recipe_upload_main_photo_container);
        mIndicatorMainPhoto = (IndicatorView)findViewById(R.id.indicator_recipe_upload_main_photo);
        mProgressMainPhoto = (ProgressBar)findViewById(R.id.progress_recipe_upload_main_photo);
        mAdapaterMainPhoto = new MainPhotoPagerAdapter();

        mLayoutAddMainPhoto = (LinearLayout)findViewById(R.id.layout_clickable_recipe_upload_add_main_photo);

        mTextRecipeTitle = (TextView)findViewById(R.id.text_recipe_upload_title);

        mBtnRecipeTagAdd = (ImageButton)findViewById(R.id.btn_recipe_upload_add_tag);
        mTextRecipeTagDesc = (TextView)findViewById(R.id.text_recipe_upload_tag_desc);
        mLayoutRecipeTagContainer = (FlowLayout)findViewById(R.id.layout_recipe_upload_tag_container);

        mLayoutRecipeIngredientContainer = (LinearLayout)findViewById(R.id.layout_recipe_upload_ingredient_container);
        mLayoutAddRecipeIngredient = (LinearLayout)findViewById(R.id.layout_clickable_recipe_upload_add_ingredient);

        mLayoutRecipeStepContainer = (LinearLayout)findViewById(R.id.layout_recipe_upload_step_container);
        mLayoutAddRecipeStep = (LinearLayout)findViewById(R.id.layout_clickable_recipe_upload_add_step);

        mTextCookingTime = (TextView)findViewById(R.id.text_recipe_upload_cooking_time);
        mTextRecipeDescription = (TextView)findViewById(R.id.text_recipe_upload_description);

        mLayoutRecipeUpload = (RelativeLayout)findViewById(R.id.layout_clickable_recipe_upload_send);
        mTextWarningMessage = (TextView)findViewById(R.id.text_recipe_upload_warning_message);
        mLayoutRecipeHistory = (LinearLayout)findViewById(R.id.layout_history_content);

        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecipeUploadActivity.this.finish();
            }
        });

        // The indicator follows the pager: selecting page n highlights indicator n. Scroll
        // callbacks are not needed for this.
        mPagerMainPhotos.setAdapter(mAdapaterMainPhoto);
        mPagerMainPhotos.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mIndicatorMainPhoto.setCurrentIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // On Android 6.0 (API level M) and later, storage permission is checked at runtime. If it
        // is missing, it is requested with CODE_GET_MAIN_PHOTO and onRequestPermissionsResult
        // opens the picker after a grant. Below M the permission is granted at install, so the
        // picker opens at once.
        mLayoutAddMainPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(mContext,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat
                                .requestPermissions
                                        (
                                                RecipeUploadActivity.this,
                                                new String[]
                                                        {
                                                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                        },
                                                CODE_GET_MAIN_PHOTO
                                        );

                    } else {
                        Intent i = new Intent(Intent.ACTION_PICK, MediaStore
                                .Images.Media.EXTERNAL_CONTENT_URI);

                        startActivityForResult(i, CODE_GET_MAIN_PHOTO);
                    }
                } else {
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore
                            .Images.Media.EXTERNAL_CONTENT_URI);

                    startActivityForResult(i, CODE_GET_MAIN_PHOTO);
                }
            }
        });

        // The title, time and description dialogs open only when dEditable is true. The tag,
        // add-ingredient and add-step buttons skip this check because read mode hides them
        // instead.
        mTextRecipeTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dEditable){
                    WriteTitleDialog dialog = new WriteTitleDialog(RecipeUploadActivity.this);
                    dialog.show();
                }
            }
        });

        // The tag dialog edits dRecipeInformationSet.tags directly and rebuilds the activity's
        // chips when it is left.
        mBtnRecipeTagAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WriteTagDialog dialog = new WriteTagDialog(RecipeUploadActivity.this);
                dialog.show();
            }
        });

        mLayoutAddRecipeIngredient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WriteIngredientDialog dialog = new WriteIngredientDialog(RecipeUploadActivity.this);
                dialog.show();
            }
        });

        // The steps list is created here if it is null, because WriteStepDialog.onCreate calls
        // indexOf and size on it. The fresh step from getStepInstance is not in the list, so the
        // dialog finds index -1 and treats the step as new.
        mLayoutAddRecipeStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dRecipeInformationSet.steps == null)
                    dRecipeInformationSet.steps = new ArrayList<>();
                mStepDialog = new WriteStepDialog(RecipeUploadActivity.this
                        ,mUploadRecipeManager.getStepInstance());
                mStepDialog.show();
            }
        });

        mTextCookingTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dEditable){
                    WriteTimeDialog dialog = new WriteTimeDialog(RecipeUploadActivity.this);
                    dialog.show();
                }
            }
        });

        mTextRecipeDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dEditable){
                    WriteDescriptionDialog dialog = new WriteDescriptionDialog(RecipeUploadActivity.this);
                    dialog.show();
                }
            }
        });

        // Only checks the required parts and opens the confirmation dialog. The review request
        // itself is sent from SendVerifyDialog.
        mLayoutRecipeUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestEndRecipe();
            }
        });

        // Tapping the ingredient list itself also opens the ingredient editor, but only when
        // editable, because in read mode the list must stay view-only.
        mLayoutRecipeIngredientContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dEditable){
                    WriteIngredientDialog dialog = new WriteIngredientDialog(RecipeUploadActivity.this);
                    dialog.show();
                }
            }
        });

        // With "new", dStarted stays false, so the first change starts a draft. With "edit" or
        // "read", dStarted is set and both the history and the recipe for "recipe_no" are fetched.
        // With a missing or unknown mode, dEditable stays false and no fetch happens.
        Intent intent = getIntent();

        String mode = intent.getStringExtra("up_recipe_mode");
        dStartFrom = intent.getStringExtra("start_from");

        if(StringUtils.equals(mode, "new")){
            mTextTopTitle.setText(TOP_TITLE_NEW);
            dEditable = true;
        } else if(StringUtils.equals(mode, "edit")){
            dStarted = true;
            mTextTopTitle.setText(TOP_TITLE_EDIT);
            String recipeNo = intent.getStringExtra("recipe_no");
            requestGetRecipeHistory(recipeNo);
            requestGetRecipe(recipeNo);
            dEditable = true;
        } else if(StringUtils.equals(mode, "read")){
            dStarted = true;
            String recipeNo = intent.getStringExtra("recipe_no");
            requestGetRecipeHistory(recipeNo);
            requestGetRecipe(recipeNo);
            dEditable = false;
            mTextTopTitle.setText(TOP_TITLE_READ);
            // Read mode hides every add and send control, so those handlers need no dEditable
            // check of their own.
            mLayoutRecipeUpload.setVisibility(View.GONE);
            mTextWarningMessage.setVisibility(View.GONE);
            mLayoutAddMainPhoto.setVisibility(View.GONE);
            mBtnRecipeTagAdd.setVisibility(View.GONE);
            mLayoutAddRecipeIngredient.setVisibility(View.GONE);
            mLayoutAddRecipeStep.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the gallery picker only when exactly one result came back and it is a grant. The same
     * request code is passed on, so onActivityResult sends the image to the right upload. A
     * denial, or any other request code, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == CODE_GET_MAIN_PHOTO ||requestCode == CODE_GET_STEP_PHOTO ){
            if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED ){
                Intent i = new Intent(Intent.ACTION_PICK, MediaStore
                        .Images.Media.EXTERNAL_CONTENT_URI);

                startActivityForResult(i, requestCode);
            }
        }
    }

    /**
     * Only a successful pick with one of the two photo codes is handled. Cancelled picks and other
     * codes are ignored. The picked image's content Uri goes to FileManager, and the upload result
     * arrives later as an UpRecipeMainPhotoEvent or UpRecipeStepPhotoEvent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK && (requestCode == CODE_GET_MAIN_PHOTO ||requestCode == CODE_GET_STEP_PHOTO)){
            Snackbar.make(mLayoutActivity, "이미지 처리중입니다.", Snackbar.LENGTH_SHORT).show();
            Uri imageUri = data.getData();

            if(requestCode == CODE_GET_MAIN_PHOTO){
                requestUploadMainPhoto(imageUri);
            } else if(requestCode == CODE_GET_STEP_PHOTO){
                requestUploadStepPhoto(imageUri);
            }
        }

    }

    /**
     * 히스토리 바인딩
     */
    private void loadHistory() {
        // Inflates one row per stored history entry and appends it. Rows already shown are not
        // cleared first, so each call adds to the existing list. An entry of type "E" gets one
        // label and any other type gets the other.
        for(int i = 0 ; i < mRecipeHistories.size(); i++){
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_history_content, null, false);
            UploadRecipeManager.History history = mRecipeHistories.get(i);

            TextView textView = (TextView)view.findViewById(R.id.text_item_history_text);
            textView.setText(history.ucc_recipe_description);

            textView = (TextView)view.findViewById(R.id.text_item_history_user_name);
            if(StringUtils.equals(history.ucc_history_type, "E"))
                textView.setText("나의 코멘트");
            else
                textView.setText("에디터의 코멘트");

            textView = (TextView)view.findViewById(R.id.text_item_history_passed_time);
            textView.setText(MyUtil.getPassTime(history.ucc_history_regdt));

            mLayoutRecipeHistory.addView(view);
        }
    }

    /**
     * 레시피 시작
     */
    private void requestStartUploadRecipe() {
        // Asks the server to create a draft. The StartEvent reply supplies the recipe number.
        mUploadRecipeManager.startUpload();
    }
    /**
     * On success, marks the draft as started, keeps its number, and sends the current model at
     * once, so the change that caused the start is saved too. On failure dStarted stays false, and
     * the next change tries to start again.
     */
    @Subscribe
    public void onEvent(UploadRecipeManager.StartEvent event){
        if(event.getStatus() == 0){
            dStarted = true;
            dRecipeNo = event.mReceiveBody.recipe_no;
            mUploadRecipeManager.updateRecipe(dRecipeNo , dRecipeInformationSet);
        }
    }

    /**
     * 레시피 생성
     */
    private void requestInitRecipe(){
        // Its InitEvent only records recipe_no. Unlike StartEvent, it neither sets dStarted nor
        // sends the model.
        mUploadRecipeManager.initUplaod();
    }
    @Subscribe
    public void onEvent(UploadRecipeManager.InitEvent event){
        if(event.getStatus() == 0){
            dRecipeNo = event.mReceiveBody.recipe_no;
        }
    }

    /**
     * 레시피 가져오기
     */
    private void requestLoadRecipe(String recipeNo){
        mRecipeManager.loadRecipe(recipeNo);
    }
    @Subscribe
    public void onEvent(RecipeManager.LoadRecipeEvent event){
        if(event.getStatus() == 0){
            if(event.mReceiveBody.code == 1){
                RecipeManager.Recipe recipe = event.mReceiveBody.recipe;
            }
        }
    }

    /**
     * 레시피 가져오기-업로드
     */
    private void requestGetRecipe(String recipeNo){
        mUploadRecipeManager.getRecipe(recipeNo);
    }
    /**
     * On success, keeps the recipe number and rebuilds the whole form from the reply through
     * initWritingState. A failed reply leaves the form empty.
     */
    @Subscribe
    public void onEvent(UploadRecipeManager.GetEvent event){
        if(event.getStatus() == 0){
            dRecipeNo = event.mReceiveBody.recipe_no;
            initWritingState(event);
        }
    }

    /**
     * 레시피 강제 초기화
     */
    private void requestForceInitRecipe() {
        // Its ForceInitEvent reply, like InitEvent, only records the recipe number.
        mUploadRecipeManager.forceInitUplaod();
    }
    @Subscribe
    public void onEvent(UploadRecipeManager.ForceInitEvent event){
        if(event.getStatus() == 0){
            dRecipeNo = event.mReceiveBody.recipe_no;
        }
    }

    /**
     * Every edit path calls only this method. Before a draft exists it starts one, and the
     * StartEvent handler then sends the model. After that it sends the model under dRecipeNo.
     */
    private void requestUpdateRecipe() {
        if(!dStarted)
            requestStartUploadRecipe();
        else {
            mUploadRecipeManager.updateRecipe(dRecipeNo, dRecipeInformationSet);
        }
    }
    /**
     * The update result is only written to the log. The user sees nothing either way.
     */
    @Subscribe
    public void onEvent(UploadRecipeManager.UpdateEvent event){
        if(event.getStatus() == 0){
            Log.d("update", "recipe update complete");
        } else {
            Log.d("update", "recipe update error");
        }
    }

    /**
     * 레시피 저장
     */
    private void requestSaveRecipe() {
        // Checks the required parts in a fixed order: photos, title, tags, ingredients, steps,
        // description. Only the first missing part gets a toast, and the save request is sent only
        // when all are present. A list counts as missing when it is null or empty, and a string
        // when it is null or "".
        boolean doPass = true;
        if(dRecipeInformationSet.imgs == null || dRecipeInformationSet.imgs.size() == 0){
            doPass = false; Toast.makeText(this, "레시피 사진을 등록해 주세요.", Toast.LENGTH_SHORT).show();
        } else if(StringUtils.isEmpty(dRecipeInformationSet.title)){
            doPass = false; Toast.makeText(this, "레시피 제목을 등록해 주세요.", Toast.LENGTH_SHORT).show();
        } else if(dRecipeInformationSet.tags == null || dRecipeInformationSet.tags.size() == 0){
            doPass = false; Toast.makeText(this, "레시피 태그를 등록해 주세요.", Toast.LENGTH_SHORT).show();
        } else if(dRecipeInformationSet.ingredients == null || dRecipeInformationSet.ingredients.size() == 0){
            doPass = false; Toast.makeText(this, "레시피 재료를 등록해 주세요.", Toast.LENGTH_SHORT).show();
        } else if(dRecipeInformationSet.steps == null || dRecipeInformationSet.steps.size() == 0){
            doPass = false; Toast.makeText(this, "레시피 조리과정을 등록해 주세요.", Toast.LENGTH_SHORT).show();
        } else if(StringUtils.isEmpty(dRecipeInformationSet.description)){
            doPass = false; Toast.makeText(this, "레시피 소개글을 등록해 주세요.", Toast.LENGTH_SHORT).show();
        }

        if(doPass){
            mUploadRecipeManager.saveRecipe(dRecipeNo, dRecipeInformationSet);
        }
    }
    /**
     * On success, opens RecipeActivity for this recipe number and closes the form, so going back
     * does not return to the finished draft.
     */
    @Subscribe
    public void onEvent(UploadRecipeManager.SaveEvent event){
        if(event.getStatus() == 0){
            Toast.makeText(this, "레시피가 등록되었습니다.", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, RecipeActivity.class);
            intent.putExtra("recipe_no", dRecipeNo);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 레시피 종료
     */
    private void requestEndRecipe() {
        // Runs the same checks as requestSaveRecipe, except that tags are not required here. For
        // example, a draft with two photos and a title but no ingredients and no steps stops at
        // the ingredient toast only, because the checks are an else-if chain.
        boolean doPass = true;
        if(dRecipeInformationSet.imgs == null || dRecipeInformationSet.imgs.size() == 0){
            doPass = false; Toast.makeText(this, "레시피 사진을 등록해 주세요.", Toast.LENGTH_SHORT).show();
        } else if(StringUtils.isEmpty(dRecipeInformationSet.title)){
            doPass = false; Toast.makeText(this, "레시피 제목을 등록해 주세요.", Toast.LENGTH_SHORT).show();
        } else if(dRecipeInformationSet.ingredients == null || dRecipeInformationSet.ingredients.size() == 0){
            doPass = false; Toast.makeText(this, "레시피 재료를 등록해 주세요.", Toast.LENGTH_SHORT).show();
        } else if(dRecipeInformationSet.steps == null || dRecipeInformationSet.steps.size() == 0){
            doPass = false; Toast.makeText(this, "레시피 조리과정을 등록해 주세요.", Toast.LENGTH_SHORT).show();
        } else if(StringUtils.isEmpty(dRecipeInformationSet.description)){
            doPass = false; Toast.makeText(this, "레시피 소개글을 등록해 주세요.", Toast.LENGTH_SHORT).show();
        }

        if(doPass){
            SendVerifyDialog dialog = new SendVerifyDialog(this);
            dialog.show();
        }
    }
    /**
     * The progress dialog is closed whatever the status, so a failed request does not leave the
     * screen blocked. Only success closes the form. When the flow began from the main screen,
     * ProfileMyActivity is opened first.
     */
    @Subscribe
    public void onEvent(UploadRecipeManager.EndEvent event){
        if(mProgressBar != null){
            mProgressBar.dismiss();
            mProgressBar = null;
        }

        if(event.getStatus() == 0){
            Toast.makeText(this, "검수 요청이 완료 되었습니다.", Toast.LENGTH_SHORT).show();
            if(StringUtils.equals(dStartFrom, "from_main")){
                Intent intent = new Intent(this, ProfileMyActivity.class);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
        }
    }

    /**
     * 히스토리 가져오기
     */
    private void requestGetRecipeHistory(String recipeNo) {
        // The HistoryEvent reply fills mRecipeHistories and triggers loadHistory.
        mUploadRecipeManager.historyRecipe(recipeNo);
    }
    @Subscribe
    public void onEvent(UploadRecipeManager.HistoryEvent event){
        // Entries with an empty description are dropped before display. For example, three entries
        // where the second has no description give two rows.
        if(event.getStatus() == 0){

                for(int i = 0; i < event.mReceiveBody.histories.size(); i++){
                    if(!StringUtils.isEmpty(event.mReceiveBody.histories.get(i).ucc_recipe_description))
                        mRecipeHistories.add(event.mReceiveBody.histories.get(i));
                }
                loadHistory();
        }
    }


    /**
     * 메인 사진 업로드
     */
    private void requestUploadMainPhoto(Uri photoUri){
        // FileManager uploads the picked image. Its UpRecipeMainPhotoEvent reply carries the
        // stored key and url that the model keeps.
        mFileManager.upRecipeMainPhoto(photoUri);
    }
    /**
     * The spinner is hidden and the add button re-enabled whatever the status, so the photo area
     * stays usable after a failed upload.
     */
    @Subscribe
    public void onEvent(FileManager.UpRecipeMainPhotoEvent event){
        if(mProgressMainPhoto.getVisibility() == View.VISIBLE)
            mProgressMainPhoto.setVisibility(View.GONE);

        if(event.getStatus() == 0){
            String imageKey = event.mReceiveBody.key;
            String imagePath = event.mReceiveBody.url;
            // addPhoto appends to the model, adds an indicator and sends an update, so the size
            // read below already includes the new photo. For example, after a third photo the size
            // is 3 and the pager scrolls to item 2.
            UploadRecipeManager.Image photo = mUploadRecipeManager.getImageInstance(imageKey, imagePath);

            mAdapaterMainPhoto.addPhoto(photo);

            List<UploadRecipeManager.Image> mainPhotoList = dRecipeInformationSet.imgs;
            mPagerMainPhotos.setCurrentItem(mainPhotoList.size() - 1 , true);

            // A height of 0 means the pager has no visible area, either before it was laid out
            // with content or after the last photo was deleted. Its height is then set to the
            // screen width.
            int pagerHeight = mPagerMainPhotos.getHeight();

            if(pagerHeight == 0){
                mPagerMainPhotos.getLayoutParams().height = MyUtil.getScreenWidth(mContext);
            }

            if(mIndicatorMainPhoto.getVisibility() == View.GONE){
                mIndicatorMainPhoto.setVisibility(View.VISIBLE);
            }
        } else {
            Snackbar.make(mLayoutActivity, "이미지 처리 실패 - 다시 작업해주세요.", Snackbar.LENGTH_SHORT).show();
        }

        mLayoutAddMainPhoto.setEnabled(true);
    }

    /**
     * 스탭 사진 업데이트
     */
    private void requestUploadStepPhoto(Uri photoUri) {
        // The open step dialog is passed with the upload, so the reply handler can get it back
        // with getAttach("dialog") and give the image to that same dialog.
        mFileManager.upRecipeStepPhoto(photoUri, mStepDialog);
    }
    @Subscribe
    public void onEvent(FileManager.UpRecipeStepPhotoEvent event){
        if(mProgressStepPhoto.getVisibility() == View.VISIBLE)
            mProgressStepPhoto.setVisibility(View.GONE);

        // Success only fills the dialog's pending key and path and shows the preview. The step
        // object itself changes only when the dialog is saved.
        if(event.getStatus() == 0){
            String imageKey = event.mReceiveBody.key;
            String imagePath = event.mReceiveBody.url;
            WriteStepDialog dialog = (WriteStepDialog) event.getAttach("dialog");
            dialog.setImageData(imageKey, imagePath);
        } else {
            Snackbar.make(mLayoutActivity, "이미지 처리 실패 - 다시 작업해주세요.", Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * 메인사진 새로고침
     */
    private void refreshMainPhoto() {
        // Used after a recipe is loaded. It shows the first photo, adds one indicator per photo
        // and sets the pager height to the screen width. For a null or empty list it does nothing
        // and the pager keeps its layout size.
        if(dRecipeInformationSet.imgs != null && !dRecipeInformationSet.imgs.isEmpty()){
            mAdapaterMainPhoto.notifyDataSetChanged();
            mPagerMainPhotos.setCurrentItem(0);
            int size = dRecipeInformationSet.imgs.size();
            for(int i = 0; i < size; i++){
                mIndicatorMainPhoto.addIndicator();
            }

            mIndicatorMainPhoto.setCurrentIndicator(0);
            mIndicatorMainPhoto.setVisibility(View.VISIBLE);
            mPagerMainPhotos.getLayoutParams().height = MyUtil.getScreenWidth(mContext);
        }
    }

    /**
     * 태그 새로고침
     */
    private void refreshTags() {
        // Rebuilds the chips from scratch on every call, so the activity always shows the current
        // state of the list.
        List<String> tagTitleList = dRecipeInformationSet.tags;

        if(tagTitleList != null && tagTitleList.size() > 0){
            mLayoutRecipeTagContainer.removeAllViews();

            int size = tagTitleList.size();

            for(int i = 0; i < size; i++){
                String tagTitle = tagTitleList.get(i);
                Tag tag = new Tag(mContext, tagTitle);
                tag.setNonClickable();

                // Each chip is inserted at index 0, so chips appear in reverse list order: tags
                // [a, b, c] show as c, b, a. These chips cannot be clicked. Removal happens only
                // in WriteTagDialog.
                mLayoutRecipeTagContainer.addView(tag,0);
            }

            if(mLayoutRecipeTagContainer.getVisibility() == View.GONE){
                mLayoutRecipeTagContainer.setVisibility(View.VISIBLE);
                mTextRecipeTagDesc.setVisibility(View.GONE);
            }
        } else {
            if(mLayoutRecipeTagContainer.getVisibility() == View.VISIBLE){
                mLayoutRecipeTagContainer.setVisibility(View.GONE);
                mTextRecipeTagDesc.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 재료 새로고침
     */
    private void refreshIngredient() {
        // The last row has its divider hidden. Delete buttons are hidden because deletion happens
        // in WriteIngredientDialog. A null or empty list leaves the container empty.
        mLayoutRecipeIngredientContainer.removeAllViews();
        if(dRecipeInformationSet.ingredients != null && dRecipeInformationSet.ingredients.size() > 0){
            int size = dRecipeInformationSet.ingredients.size();
            for(int i = 0; i < size; i++){
                String ingredient = dRecipeInformationSet.ingredients.get(i);

                View view = LayoutInflater.from(mContext)
                        .inflate(R.layout.item_recipe_upload_ingredient, mLayoutRecipeIngredientContainer, false);

                TextView textIngredientTitle = (TextView)view.findViewById(R.id.text_item_recipe_upload_ingredient_title);
                ImageButton btnDeleteIngredient = (ImageButton)view.findViewById(R.id.btn_item_recipe_upload_ingredient_delete);

                textIngredientTitle.setText(ingredient);
                btnDeleteIngredient.setVisibility(View.GONE);

                mLayoutRecipeIngredientContainer.addView(view);

                if(i == size - 1){
                    View divider = view.findViewById(R.id.view_item_recipe_upload_ingredient_divider);
                    divider.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 조리과정 새로고침
     */
    private void refreshStep() {
        // Appends one row per step without clearing the container first, so removeStep clears it
        // before calling this. A null list adds nothing.
        if(dRecipeInformationSet.steps != null ){
            int size = dRecipeInformationSet.steps.size();
            for(int i = 0; i < size; i++){
                UploadRecipeManager.Step stepData = dRecipeInformationSet.steps.get(i);

                View newView = LayoutInflater.from(mContext)
                        .inflate(R.layout.item_recipe_upload_step,
                                mLayoutRecipeStepContainer,
                                false);

                final View mView = newView;
                final SimpleDraweeView imageStepPhoto = (SimpleDraweeView)newView.findViewById(R.id.image_item_recipe_upload_step_photo);
                TextView textStepDescription = (TextView)newView.findViewById(R.id.text_item_recipe_upload_step_desc);
                View viewDivider = newView.findViewById(R.id.view_item_recipe_upload_step_divider);

                newView.setClickable(true);

                // Every step must already have at least one image entry, because imgs.get(0) is
                // read. WriteStepDialog adds an empty one to any step it opens with none.
                if(!StringUtils.isEmpty(stepData.imgs.get(0).url)){
                    imageStepPhoto.setImageURI(Uri.parse(stepData.imgs.get(0).url));
                }

                if(!StringUtils.isEmpty( stepData.description)){
                    // Numbering starts at 1. The step at index 0 shows "1. " followed by its text,
                    // because i + 1 is added as an int before the string is joined.
                    textStepDescription.setText(i + 1 + ". " + stepData.description);
                }

                newView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(dEditable){
                            // The row's position is looked up at click time, not captured when the
                            // row is built. It matches the model index only as long as rows and
                            // steps stay in the same order.
                            int index = mLayoutRecipeStepContainer.indexOfChild(mView);
                            mStepDialog = new WriteStepDialog(RecipeUploadActivity.this,
                                    dRecipeInformationSet.steps.get(index));
                            mStepDialog.show();
                        }
                    }
                });

                // Every row except the last one shows its divider.
                if(i != size - 1)
                    viewDivider.setVisibility(View.VISIBLE);

                mLayoutRecipeStepContainer.addView(newView);
            }

        }
    }

    /**
     * ucc_data holds the draft as JSON shaped like UploadRecipeManager.Recipe, and Gson builds a
     * new model from it.
     */
    private void initWritingState(UploadRecipeManager.GetEvent event) {

        Gson gson = new Gson();
        // When ucc_data is empty, the empty model from onCreate is kept.
        if(!StringUtils.isEmpty(event.mReceiveBody.ucc_data))
            dRecipeInformationSet = gson.fromJson(event.mReceiveBody.ucc_data, UploadRecipeManager.Recipe.class);

        refreshMainPhoto();

        // A text field is set, and its colour darkened, only when the model has a value for it, so
        // empty fields keep their grey placeholder.
        if(!StringUtils.isEmpty(dRecipeInformationSet.title)){
            mTextRecipeTitle.setText(dRecipeInformationSet.title);
            mTextRecipeTitle.setTextColor(ContextCompat.getColor(mContext, R.color.dark));
        }

        refreshTags();

        refreshIngredient();

        refreshStep();

        if(!StringUtils.isEmpty(dRecipeInformationSet.cooking_time)){
            mTextCookingTime.setText(dRecipeInformationSet.cooking_time);
            mTextCookingTime.setTextColor(ContextCompat.getColor(mContext, R.color.dark));
        }

        if(!StringUtils.isEmpty(dRecipeInformationSet.description)){
            mTextRecipeDescription.setText(dRecipeInformationSet.description);
            mTextRecipeDescription.setTextColor(ContextCompat.getColor(mContext, R.color.dark));
        }
    }

    /**
     * Unregistering stops bus events from reaching this activity after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        System.gc();
        super.onDestroy();
    }

    /**
     * Pages are read directly from dRecipeInformationSet.imgs, so the model list is the adapter's
     * data. Any change to that list must be followed by notifyDataSetChanged.
     */
    private class MainPhotoPagerAdapter extends PagerAdapter{

        /**
         * POSITION_NONE makes ViewPager rebuild every page on notifyDataSetChanged. This keeps
         * each page's captured position, and so its delete handler, in line with the list after a
         * removal.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_recipe_upload_main_photo, container, false);

            SimpleDraweeView imageMainPhoto = (SimpleDraweeView)view.findViewById(R.id.image_item_recipe_upload_main_photo);
            ImageButton btnDelete = (ImageButton)view.findViewById(R.id.btn_item_recipe_upload_main_photo_delete);

            if(!dEditable) btnDelete.setVisibility(View.INVISIBLE);

            UploadRecipeManager.Image mainPhotoImage = dRecipeInformationSet.imgs.get(position);
            imageMainPhoto.setImageURI(Uri.parse(mainPhotoImage.url));

            // Deleting the last photo sets the pager height to 0 and hides the indicator. The next
            // successful upload finds height 0 and restores it.
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delPhoto(position);
                    if(dRecipeInformationSet.imgs.size() == 0){
                        mPagerMainPhotos.getLayoutParams().height = 0;
                        mIndicatorMainPhoto.setVisibility(View.GONE);
                    }
                }
            });

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return dRecipeInformationSet.imgs == null ? 0 : dRecipeInformationSet.imgs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Creates the list on first use, adds one indicator so the indicator count matches the
         * photo count, refreshes the pages and saves the draft.
         */
        public void addPhoto(UploadRecipeManager.Image photo){
            if(dRecipeInformationSet.imgs == null){
                dRecipeInformationSet.imgs = new ArrayList<>();
            }

            dRecipeInformationSet.imgs.add(photo);
            mIndicatorMainPhoto.addIndicator();
            notifyDataSetChanged();

            requestUpdateRecipe();
        }

        /**
         * Removes the photo and its indicator at the same index, then refreshes the pages and
         * saves the draft.
         */
        public void delPhoto(int position){
            dRecipeInformationSet.imgs.remove(position);
            mIndicatorMainPhoto.delIndicator(position);
            notifyDataSetChanged();

            requestUpdateRecipe();
        }
    }

    /**
     * A full-screen tag editor that changes the model's tag list directly. The activity's chips
     * are rebuilt by refreshTags when the dialog is left with its back button or the system back
     * key.
     */
    private class WriteTagDialog extends Dialog{

        /**
         * Views
         */
        public ImageButton mBtnBack;
        public FlowLayout mLayoutDialogTagContainer;
        public EditText mEditInputTag;
        public RelativeLayout mLayoutClickableAddTag;
        public TextView mTextTagDesc;
        public ScrollView mScrollWriteTagDialog;
        /**
         * The list is created here so that the add and remove handlers never see null.
         */
        public WriteTagDialog(Context context) {
            super(context, android.R.style.Theme_Translucent_NoTitleBar);

            if(dRecipeInformationSet.tags == null ){
                dRecipeInformationSet.tags = new ArrayList<>();
            }
        }

        /**
         * 뭔가 사라졌을 때는 태그를 무조건 리프레시해야함
         */
        @Override
        public void onBackPressed() {
            refreshTags();
            super.onBackPressed();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_up_recipe_tag);

            mScrollWriteTagDialog = (ScrollView)findViewById(R.id.scroll_dialog_up_recipe_tag);
            mBtnBack = (ImageButton)findViewById(R.id.btn_dialog_up_recipe_tag_back);
            mTextTagDesc = (TextView)findViewById(R.id.edit_dialog_up_recipe_tag_description);
            mLayoutDialogTagContainer = (FlowLayout)findViewById(R.id.layout_dialog_up_recipe_tag_tag_container);
            mEditInputTag = (EditText)findViewById(R.id.edit_dialog_up_recipe_tag_input);
            mLayoutClickableAddTag = (RelativeLayout)findViewById(R.id.layout_clickable_dialog_up_recipe_tag_add);

            mBtnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshTags();
                    WriteTagDialog.this.dismiss();
                }
            });

            mLayoutClickableAddTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Non-empty input is added to the model, shown as a chip, and the field is
                    // cleared. Empty input only shows a toast. A tag equal to an existing one is
                    // still added.
                    String input = mEditInputTag.getText().toString();
                    if(!StringUtils.isEmpty(input)){
                        dRecipeInformationSet.tags.add(input);
                        addTagToDialog(input);
                        mEditInputTag.setText("");
                    } else {
                        Toast.makeText(mContext, "태그를 입력해 주세요.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Shows the existing tags when the dialog opens. Each addTagToDialog call also
            // requests a draft update, so opening with three tags sends three update requests.
            if(dRecipeInformationSet.tags != null && dRecipeInformationSet.tags.size() > 0){
                int size = dRecipeInformationSet.tags.size();
                for(int i = 0; i < size; i++){
                    addTagToDialog(dRecipeInformationSet.tags.get(i));
                }
            }
        }

        private void addTagToDialog(String tagTitle){
            final Tag tag = new Tag(mContext, tagTitle);

            tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // List.remove(Object) deletes the first equal string. If the same tag appears
                    // twice, tapping either chip removes the first one from the model and the
                    // tapped chip from the view.
                    dRecipeInformationSet.tags.remove(tag.getName());
                    mLayoutDialogTagContainer.removeView(tag);

                    // When the last chip is removed, the empty container is hidden and the hint
                    // text is shown again.
                    if(mLayoutDialogTagContainer.getChildCount() == 0){
                        mLayoutDialogTagContainer.setVisibility(View.GONE);
                        mTextTagDesc.setVisibility(View.VISIBLE);
                    }

                    requestUpdateRecipe();
                }
            });

            if(mLayoutDialogTagContainer.getVisibility() == View.GONE){
                mLayoutDialogTagContainer.setVisibility(View.VISIBLE);
                mTextTagDesc.setVisibility(View.GONE);
            }
            mLayoutDialogTagContainer.addView(tag,0);

            requestUpdateRecipe();
        }
    }

    /**
     * Edits the title. The activity's title text and its colour are updated here directly, not
     * through a refresh method.
     */
    private class WriteTitleDialog extends Dialog{

        public EditText mEditInputTitle;
        public LinearLayout mLayoutClickableSave;

        public WriteTitleDialog(Context context) {
            super(context, android.R.style.Theme_Translucent_NoTitleBar);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_up_recipe_title);
            mEditInputTitle = (EditText)findViewById(R.id.edit_dialog_up_recipe_title_input);
            mLayoutClickableSave = (LinearLayout)findViewById(R.id.layout_clickable_dialog_up_recipe_title_save);

            if(!StringUtils.isEmpty(dRecipeInformationSet.title)){
                mEditInputTitle.setText(dRecipeInformationSet.title);

            }

            mLayoutClickableSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String input = mEditInputTitle.getText().toString();

                    // Empty input before a draft exists just closes the dialog. After a draft
                    // exists, it clears the title, shows the grey placeholder again and saves, so
                    // an existing title can be erased.
                    if(StringUtils.isEmpty(input)){
                        if(!dStarted){
                            WriteTitleDialog.this.dismiss();
                            return;
                        } else {
                            input = "레시피 제목을 입력해주세요";
                            mTextRecipeTitle.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                            dRecipeInformationSet.title = "";
                        }
                    } else {
                        mTextRecipeTitle.setTextColor(ContextCompat.getColor(mContext, R.color.dark));
                        dRecipeInformationSet.title = input;
                    }

                    mTextRecipeTitle.setText(input);
                    requestUpdateRecipe();
                    WriteTitleDialog.this.dismiss();
                }
            });

            // Selecting the prefilled text means typing replaces it instead of adding to it.
            mEditInputTitle.selectAll();
        }
    }

    /**
     * Works like WriteTitleDialog for the description, including the rule that empty input only
     * closes the dialog before a draft exists.
     */
    private class WriteDescriptionDialog extends Dialog{

        public EditText mEditInputDescription;
        public LinearLayout mLayoutClickableSave;

        public WriteDescriptionDialog(Context context) {
            super(context, android.R.style.Theme_Translucent_NoTitleBar);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_up_recipe_description);
            mEditInputDescription = (EditText)findViewById(R.id.edit_dialog_up_recipe_desc_input);
            mLayoutClickableSave = (LinearLayout)findViewById(R.id.layout_clickable_dialog_up_recipe_desc_save);

            if(!StringUtils.isEmpty(dRecipeInformationSet.description)){
                mEditInputDescription.setText(dRecipeInformationSet.description);
            }

            mLayoutClickableSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String input = mEditInputDescription.getText().toString();
                    if(StringUtils.isEmpty(input)){
                        if(!dStarted){
                            WriteDescriptionDialog.this.dismiss();
                            return;
                        } else {
                            input = "레시피에 대해 자랑해 주세요.";
                            mTextRecipeDescription.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                            dRecipeInformationSet.description = "";
                        }
                    } else {
                        mTextRecipeDescription.setTextColor(ContextCompat.getColor(mContext, R.color.dark));
                        dRecipeInformationSet.description = input;
                    }

                    mTextRecipeDescription.setText(input);
                    requestUpdateRecipe();
                    WriteDescriptionDialog.this.dismiss();
                }
            });

            mEditInputDescription.selectAll();

        }
    }

    /**
     * An ingredient editor that changes the model list directly and saves after each add or
     * delete. The activity's list is rebuilt by refreshIngredient when the dialog is saved or left
     * with the back key.
     */
    private class WriteIngredientDialog extends Dialog{
        /**
         * View
         */
        public EditText mEditInputIngredient;
        public RelativeLayout mLayoutClickableAdd;
        public LinearLayout mLayoutClickableSave;
        public LinearLayout mLayoutIngredientContainer;
        public TextView mTextIngredientDesc;
        public ScrollView mScrollIngredientDialog;

        public WriteIngredientDialog(Context context) {
            super(context, android.R.style.Theme_Translucent_NoTitleBar);
            // The list is created here so that the add and delete handlers never see null.
            if(dRecipeInformationSet.ingredients == null){
                dRecipeInformationSet.ingredients = new ArrayList<String>();
            }
        }

        /**
         * 뭔가 사라졌을 때는 재료를 무조건 리프레시해야함
         */
        @Override
        public void onBackPressed() {
            refreshIngredient();
            super.onBackPressed();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_up_recipe_ingredient);
            mEditInputIngredient = (EditText)findViewById(R.id.edit_dialog_up_recipe_ingredient_input);
            mLayoutClickableAdd = (RelativeLayout)findViewById(R.id.layout_clickable_dialog_up_recipe_ingredient_add);
            mScrollIngredientDialog = (ScrollView)findViewById(R.id.scroll_dialog_up_recipe_ingredient);
            mTextIngredientDesc = (TextView)findViewById(R.id.edit_dialog_up_recipe_ingredient_description);
            mLayoutIngredientContainer = (LinearLayout)findViewById(R.id.layout_dialog_up_recipe_tag_ingredient_container);
            mLayoutClickableSave = (LinearLayout)findViewById(R.id.layout_clickable_dialog_up_recipe_ingredient_save);

            mLayoutClickableSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshIngredient();
                    WriteIngredientDialog.this.dismiss();
                }
            });


            mLayoutClickableAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String input = mEditInputIngredient.getText().toString();
                    if(!StringUtils.isEmpty(input)){
                        dRecipeInformationSet.ingredients.add(input);
                        addIngredientToDialog(input);
                        requestUpdateRecipe();

                        mEditInputIngredient.setText("");
                        // The scroll is posted so it runs after the new row is laid out. Called at
                        // once, fullScroll would still use the old content height.
                        mScrollIngredientDialog.post(new Runnable() {
                            @Override
                            public void run() {
                                mScrollIngredientDialog.fullScroll(ScrollView.FOCUS_DOWN);
                            };
                        });
                    } else {
                        Toast.makeText(mContext, "재료를 입력해 주세요.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            if(dRecipeInformationSet.ingredients != null && dRecipeInformationSet.ingredients.size() > 0){
                int size = dRecipeInformationSet.ingredients.size();
                for(int i = 0; i < size; i++){
                    addIngredientToDialog(dRecipeInformationSet.ingredients.get(i));
                }
            }
        }

        /**
         * Keeps only the last row's divider hidden. The new row's divider is hidden and the
         * previous last row's divider is shown before the new row is appended. For example, with
         * rows A and B (B's divider hidden), adding C shows B's divider and hides C's.
         */
        private void addIngredientToDialog(String ingredient) {
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_recipe_upload_ingredient,
                            mLayoutIngredientContainer,
                            false);

            final TextView textIngredientTitle = (TextView)view
                    .findViewById(R.id.text_item_recipe_upload_ingredient_title);

            ImageButton btnDeleteIngredient = (ImageButton)view
                    .findViewById(R.id.btn_item_recipe_upload_ingredient_delete);

            View divider = view.findViewById(R.id.view_item_recipe_upload_ingredient_divider);

            textIngredientTitle.setText(ingredient);
            btnDeleteIngredient.setImageDrawable(mResource.mDrawableIconX);
            btnDeleteIngredient.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Removes the first entry equal to this row's text, so with duplicate
                    // ingredients the first copy leaves the model.
                    dRecipeInformationSet.ingredients.remove(textIngredientTitle.getText().toString());
                    int index = mLayoutIngredientContainer.indexOfChild(view);

                    // When the last of several rows is removed, the row above it becomes last and
                    // its divider is hidden. Removing a middle row or the only row changes no
                    // dividers.
                    if(index == mLayoutIngredientContainer.getChildCount() - 1
                      && mLayoutIngredientContainer.getChildCount() > 1){
                        View divider = mLayoutIngredientContainer.getChildAt(index -1)
                                .findViewById(R.id.view_item_recipe_upload_ingredient_divider);
                        divider.setVisibility(View.GONE);
                    }

                    mLayoutIngredientContainer.removeView(view);

                    // When no rows remain, the container is swapped for the hint text, as
                    // addIngredientToDialog does in reverse.
                    if(mLayoutIngredientContainer.getChildCount() == 0){
                        mLayoutIngredientContainer.setVisibility(View.GONE);
                        mTextIngredientDesc.setVisibility(View.VISIBLE);
                    }
                    requestUpdateRecipe();
                }
            });

            divider.setVisibility(View.GONE);

            if(mLayoutIngredientContainer.getVisibility() == View.GONE){
                mLayoutIngredientContainer.setVisibility(View.VISIBLE);
                mTextIngredientDesc.setVisibility(View.GONE);
            }

            if(mLayoutIngredientContainer.getChildCount() != 0) {
                View beforeViewDivider = mLayoutIngredientContainer
                        .getChildAt(mLayoutIngredientContainer.getChildCount() - 1)
                        .findViewById(R.id.view_item_recipe_upload_ingredient_divider);

                beforeViewDivider.setVisibility(View.VISIBLE);
            }

            mLayoutIngredientContainer.addView(view);
        }
    }

    /**
     * Edits the cooking time as free text. The value is stored exactly as typed, without parsing.
     */
    private class WriteTimeDialog extends Dialog{
        /**
         * View
         */
        public ImageButton mBtnBack;
        public EditText mEditInputTime;
        public RelativeLayout mLayoutClickableDone;

        public WriteTimeDialog(Context context) {
            super(context, android.R.style.Theme_Translucent_NoTitleBar);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_up_recipe_time);
            mBtnBack = (ImageButton)findViewById(R.id.btn_dialog_up_recipe_time_back);
            mEditInputTime = (EditText)findViewById(R.id.edit_dialog_up_recipe_time_input);
            mLayoutClickableDone = (RelativeLayout)findViewById(R.id.layout_clickable_dialog_up_recipe_time_done);

            if(!StringUtils.isEmpty(dRecipeInformationSet.cooking_time)){
                mEditInputTime.setText(dRecipeInformationSet.cooking_time);
            }

            mBtnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WriteTimeDialog.this.dismiss();
                }
            });

            mLayoutClickableDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String input = mEditInputTime.getText().toString();

                    // Unlike the title and description dialogs, empty input here always clears the
                    // time and saves, whatever dStarted is.
                    if(StringUtils.isEmpty(input)){
                        input = "조리 시간 (예 : 15분)";
                        mTextCookingTime.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                        dRecipeInformationSet.cooking_time = "";
                    } else {
                        mTextCookingTime.setTextColor(ContextCompat.getColor(mContext, R.color.dark));
                        dRecipeInformationSet.cooking_time = input;
                    }

                    mTextCookingTime.setText(input);
                    requestUpdateRecipe();
                    WriteTimeDialog.this.dismiss();
                }
            });

            mEditInputTime.selectAll();
        }
    }

    /**
     * Edits one step. The picked image's key and path are held in the pending fields until save,
     * so closing the dialog without saving leaves the step's image unchanged.
     */
    private class WriteStepDialog extends Dialog{

        public TextView mTextStepNo;
        public TextView mTextStepPosition;
        public TextView mTextStepTotalCount;
        public SimpleDraweeView mImageStepPhoto;
        public EditText mEditStepDescription;
        public LinearLayout mLayoutClickableSave;
        public Button mBtnDeleteStep;

        /**
         * When editing, this is the model's own step object, so saveData changes the list entry in
         * place. When adding, it is a fresh object that addStep appends.
         */
        public UploadRecipeManager.Step mData;
        /**
         * 데이터 인덱스
         * 새로 추가되는 스탭은 -1이 기본값임.
         */
        public int mDataIndex;

        /**
         * 임시 데이터
         */
        public String mTempDescription, mTempImagePath, mTempImageKey;
        /**
         * Makes sure imgs[0] exists, because the dialog and the step rows always read and write
         * the first image. onCreate repeats the same guard.
         */
        public WriteStepDialog(Context context, UploadRecipeManager.Step original) {
            super(context, android.R.style.Theme_Translucent_NoTitleBar);
            mData = original;

            if(mData.imgs.isEmpty()){
                mData.imgs.add(mUploadRecipeManager.getImageInstance("", ""));
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_up_recipe_step);
            mTextStepNo = (TextView)findViewById(R.id.text_dialog_up_recipe_step_num_notice);
            mTextStepPosition = (TextView)findViewById(R.id.text_dialog_up_recipe_step_current_position);
            mTextStepTotalCount = (TextView)findViewById(R.id.text_dialog_up_recipe_step_total_count);
            mImageStepPhoto = (SimpleDraweeView)findViewById(R.id.image_dialog_up_recipe_step_photo);
            mEditStepDescription = (EditText)findViewById(R.id.edit_dialog_up_recipe_step_desc);
            mBtnDeleteStep = (Button)findViewById(R.id.btn_dialog_up_recipe_step_delete);

            mProgressStepPhoto = (ProgressBar)findViewById(R.id.progress_dialog_up_recipe);

            mLayoutClickableSave = (LinearLayout)findViewById(R.id.layout_clickable_dialog_up_recipe_step_save);

            if(mData.imgs.isEmpty()){
                mData.imgs.add(mUploadRecipeManager.getImageInstance("", ""));
            }

            initData(mData.imgs.get(0).key
                    ,mData.imgs.get(0).url
                    ,mData.description
            );

            // indexOf compares with equals. A result of -1 means this step is not in the list yet
            // and will be added on save.
            mDataIndex = dRecipeInformationSet.steps.indexOf(mData);


            String no;
            String maxNo;
            // With 3 existing steps, a new step shows "4" and "/4". Editing the second step shows
            // "2" and "/3".
            if(mDataIndex == -1){
                no = String.valueOf(dRecipeInformationSet.steps.size() + 1);
                maxNo = String.valueOf(dRecipeInformationSet.steps.size() + 1);
            } else{
                no = String.valueOf(mDataIndex + 1);
                maxNo = String.valueOf(dRecipeInformationSet.steps.size());
            }

            if(!StringUtils.isEmpty(mTempImagePath)){
                mImageStepPhoto.setImageURI(Uri.parse(mTempImagePath));
            }

            if(!StringUtils.isEmpty(mTempDescription)){
                mEditStepDescription.setText(mTempDescription);
            }

            mTextStepNo.setText(no);
            mTextStepPosition.setText(no);
            mTextStepTotalCount.setText("/" + maxNo);

            // Follows the same permission-then-picker flow as the main photo, with
            // CODE_GET_STEP_PHOTO. The upload reply goes to mStepDialog, which is set every time a
            // step dialog is opened.
            mImageStepPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ActivityCompat.checkSelfPermission(mContext,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat
                                    .requestPermissions
                                            (
                                                    RecipeUploadActivity.this,
                                                    new String[]
                                                            {
                                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                            },
                                                    CODE_GET_STEP_PHOTO
                                            );

                        } else {
                            Intent i = new Intent(Intent.ACTION_PICK, MediaStore
                                    .Images.Media.EXTERNAL_CONTENT_URI);

                            startActivityForResult(i, CODE_GET_STEP_PHOTO);
                        }
                    } else {
                        Intent i = new Intent(Intent.ACTION_PICK, MediaStore
                                .Images.Media.EXTERNAL_CONTENT_URI);

                        startActivityForResult(i, CODE_GET_STEP_PHOTO);
                    }
                }
            });

            mLayoutClickableSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A step with neither a photo nor a description is dropped if it is new and
                    // left unchanged if it already exists. Otherwise mDataIndex decides between
                    // adding and modifying.
                    if(isEmptyStep()){
                        WriteStepDialog.this.dismiss();
                    } else {
                        // add
                        if(mDataIndex == -1){
                            addStep();
                            WriteStepDialog.this.dismiss();
                        } else { // modify
                            modifyStep();
                            WriteStepDialog.this.dismiss();
                        }
                    }
                }
            });

            // Deletes the step and closes the dialog. For a new step not yet in the list,
            // removeStep changes nothing.
            mBtnDeleteStep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeStep();
                    WriteStepDialog.this.dismiss();
                }
            });
        }

        /**
         * 사진 처리
         */
        public void setImageData(String imageKey, String imagePath){
            // Called from the step-photo reply. It only updates the pending values and the
            // preview. saveData copies them into the step.
            mTempImageKey = imageKey;
            mTempImagePath = imagePath;
            mImageStepPhoto.setImageURI(Uri.parse(imagePath));

        }

        /**
         * Builds the new row directly instead of calling refreshStep, and saves the draft after
         * the step is appended.
         */
        public void addStep(){
            // 데이터 보장
            saveData();

            // 레이아웃 추가
            final View newView = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_recipe_upload_step,
                            mLayoutRecipeStepContainer,
                            false);

            final SimpleDraweeView imageStepPhoto = (SimpleDraweeView)newView.findViewById(R.id.image_item_recipe_upload_step_photo);
            TextView textStepDescription = (TextView)newView.findViewById(R.id.text_item_recipe_upload_step_desc);

            newView.setClickable(true);

            if(!StringUtils.isEmpty(mData.imgs.get(0).url)){
                imageStepPhoto.setImageURI(Uri.parse(mData.imgs.get(0).url));
            }

            if(!StringUtils.isEmpty(mData.description)){
                // The number is computed before mData is appended, so with 2 existing steps the
                // new row reads "3. " followed by its text.
                textStepDescription.setText(dRecipeInformationSet.steps.size() + 1 + ". " + mData.description);
            }

            newView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(dEditable){
                        int index = mLayoutRecipeStepContainer.indexOfChild(newView);
                        mStepDialog = new WriteStepDialog(RecipeUploadActivity.this
                                ,dRecipeInformationSet.steps.get(index));
                        mStepDialog.show();
                    }
                }
            });

            // Turns on the current last row's divider, so that only the new last row has none.
            int stepViewCount = mLayoutRecipeStepContainer.getChildCount();
            if(stepViewCount != 0){
                int lastIndex = stepViewCount - 1;
                View viewDivider = mLayoutRecipeStepContainer.getChildAt(lastIndex)
                        .findViewById(R.id.view_item_recipe_upload_step_divider);
                viewDivider.setVisibility(View.VISIBLE);
            }


            // 그냥 바로 추가하고
            dRecipeInformationSet.steps.add(mData);

            mLayoutRecipeStepContainer.addView(newView);

            requestUpdateRecipe();
        }

        /**
         * Copies the dialog's values into the step and redraws its existing row in place.
         */
        public void modifyStep(){

            saveData();

            // mDataIndex is used as the row index too, which relies on rows and steps being in the
            // same order. Empty values below reset the row's image and text.
            View view = mLayoutRecipeStepContainer.getChildAt(mDataIndex);

            SimpleDraweeView imageStepPhoto = (SimpleDraweeView)view.findViewById(R.id.image_item_recipe_upload_step_photo);
            TextView textStepDescription = (TextView)view.findViewById(R.id.text_item_recipe_upload_step_desc);

            if(!StringUtils.isEmpty(mData.imgs.get(0).url)){
                imageStepPhoto.setImageURI(Uri.parse(mData.imgs.get(0).url));
            } else {
                imageStepPhoto.setImageURI(Uri.parse(""));
            }

            if(!StringUtils.isEmpty(mData.description)){
                textStepDescription.setText(mDataIndex + 1 + ". " + mData.description);
            } else {
                textStepDescription.setText("");
            }

        requestUpdateRecipe();
        }

        /**
         * Removes the step by index, then clears and rebuilds every row with refreshStep so
         * numbers and dividers are worked out again. For example, removing step 2 of 3 turns the
         * old step 3 into "2. ".
         */
        public void removeStep(){
            if(dRecipeInformationSet.steps.contains(mData)){
                dRecipeInformationSet.steps.remove(mDataIndex);
                mLayoutRecipeStepContainer.removeAllViews();
                requestUpdateRecipe();
                refreshStep();
            }
        }

        /**
         * Copies the step's current values into the pending fields that the dialog edits.
         */
        public void initData(String imageKey, String imagePath, String description){
            mTempImageKey = imageKey;
            mTempImagePath = imagePath;
            mTempDescription = description;
        }

        /**
         * Writes the pending image and the typed description into the step's first image and its
         * description.
         */
        public void saveData(){
            mData.imgs.get(0).key = mTempImageKey;
            mData.imgs.get(0).url = mTempImagePath;
            mData.description = mEditStepDescription.getText().toString();
        }

        /**
         * A step counts as empty only when both the pending image path and the typed description
         * are empty. The non-short-circuit & evaluates both sides but gives the same result as &&.
         */
        public boolean isEmptyStep(){
            String description = mEditStepDescription.getText().toString();
            return(StringUtils.isEmpty(mTempImagePath)
               & StringUtils.isEmpty(description));
        }
    }

    /**
     * The last confirmation before the review request. The optional note is typed here and sent
     * with the request.
     */
    private class SendVerifyDialog extends Dialog{

        public ImageButton mBtnBack;
        public EditText mEditInputConfirm;
        public RelativeLayout mLayoutClickableDone;
        public TextView mTextWarningMessage;

        public SendVerifyDialog(Context context) {
            super(context, android.R.style.Theme_Translucent_NoTitleBar);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_up_recipe_confirm);
            mBtnBack = (ImageButton)findViewById(R.id.btn_dialog_up_recipe_confirm_back);
            mEditInputConfirm = (EditText)findViewById(R.id.edit_dialog_up_recipe_confirm_input);
            mLayoutClickableDone = (RelativeLayout)findViewById(R.id.layout_clickable_dialog_up_recipe_confirm_done);
            mTextWarningMessage = (TextView)findViewById(R.id.text_dialog_up_recipe_warning_message);

            // The nickname comes from the application object and goes between the prefix and
            // WARNING_MESSAGE.
            mTextWarningMessage.setText("와우! " + mApp.getNickName()
                                                       + WARNING_MESSAGE);
            mBtnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SendVerifyDialog.this.dismiss();
                }
            });

            mLayoutClickableDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The progress dialog is kept in the activity's field so the EndEvent handler
                    // can dismiss it when the reply arrives.
                    mProgressBar = new BTProgressBar(SendVerifyDialog.this.getContext(), "레시피 등록중..");
                    String message = null;
                    // A blank note is sent as null, not as an empty string.
                    if(!StringUtils.isEmpty(mEditInputConfirm.getText().toString())){
                        message = mEditInputConfirm.getText().toString();
                    }
                    mUploadRecipeManager.uploadEndRecipe(dRecipeNo, dRecipeInformationSet, message);
                    SendVerifyDialog.this.dismiss();
                }
            });

            mEditInputConfirm.selectAll();
        }
    }
}
