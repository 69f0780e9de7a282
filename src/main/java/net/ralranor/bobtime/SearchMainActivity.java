/*
 * Runs a tag-based recipe search screen. Typed text is polled every 500 ms for autocomplete
 * suggestions. A chosen suggestion, a recommended tag or a submitted keyword becomes a tag chip,
 * and every change joins all chips with commas and asks for the first page of results. Scrolling
 * near the end asks for later pages. Replies arrive as EventBus events whose handlers switch among
 * four panels: recommend, suggest, result and empty. mSelectedTagNames must stay in step with the
 * chip views in mLayoutInputTagContainer, whose last child is a non-chip view that is always kept
 * at the end.
 */
package net.ralranor.bobtime;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.ralranor.bobtime.recipe.RecipeCardLikeButton;
import net.ralranor.bobtime.recipe.RecipeFeedLikeButton;
import net.ralranor.bobtime.search.Tag;
import net.ralranor.bobtime.util.MyUtil;
import net.ralranor.bobtime.util.RecyclerItemClickListener;
import net.ralranor.bobtime.util.etc.EndlessRecyclerOnScrollListener;
import net.ralranor.bobtime.util.manager.RecipeManager;
import net.ralranor.bobtime.util.manager.SearchManager;

import org.apache.commons.lang3.StringUtils;

/**
 * Handles SearchManager and RecipeManager replies through the public onEvent overloads. They are
 * delivered only while the activity is registered on the bus, from onCreate until onDestroy.
 */
public class SearchMainActivity extends AppCompatActivity {
    private static final String TAG = "SearchMainActivity";
    /**
     * Page size sent with every search request, both the first page from doSearch and later pages
     * from onLoadMore.
     */
    private static final int RESULT_COUNT = 10;

    private Context mContext;
    private MyApplication mApp;
    /**
     * The process-wide default bus. Each onEvent overload below is picked by the event's type, so
     * two overloads must never take the same type.
     */
    private EventBus mEventBus = EventBus.getDefault();
    private Tracker mTracker;

    /* Layout and Resource */
    private EditText mEditInputTagTitle;
    private RelativeLayout mLayoutRecommend;
    private RecyclerView mRecyclerRecommend;
    private RelativeLayout mLayoutSuggest;
    private RecyclerView mRecyclerSuggest;
    private RelativeLayout mLayoutEmpty;
    private RelativeLayout mLayoutResult;
    private RecyclerView mRecyclerResult;

    private ImageButton mBtnSearch;
    private ImageButton mBtnClear;
    private ImageButton mBtnBack;
    private HorizontalScrollView mScrollInputTagContainer;
    private LinearLayout mLayoutInputTagContainer;
    private SimpleDraweeView mImageEmptyGlass;
    private SimpleDraweeView mImageNotice;
    private SimpleDraweeView mImageNoticeBlurred;

    /* Access information */
    private RecipeManager mRecipeManager;
    private SearchManager mSearchManager;
    private RecommendAdapter mAdapterRecommend;
    private SuggestAdapter mAdapterSuggest;
    private ResultAdapter mAdapterResult;

    /* Keyboard Handler */
    ScheduledFuture<?> mScheduledTask = null;
    /**
     * Static, so one scheduler thread is shared by every instance of this activity. Each instance
     * keeps its own self-rescheduling poll chain on it, and onDestroy cancels the latest future of
     * that chain.
     */
    private static final ScheduledExecutorService mWorker = Executors.newSingleThreadScheduledExecutor();
    /**
     * Poll task built in onCreate. It re-arms itself after every run, so it repeats every 500 ms
     * until its future is cancelled.
     */
    private Runnable mCheckSuggest = null;

    /* Application Data */
    private List<String> mSelectedTagNames;
    /**
     * Last text sent for autocomplete. It starts empty, so an empty input field triggers no
     * request until something has been typed.
     */
    private String mCurrentKeyword = "";
    /**
     * Page of the search in flight. A reply is handled as a new result list when this is 1 and
     * appended when it is higher. doSearch sets it to 1 and onLoadMore sets later pages.
     */
    private int mCurrentPage = 1;
    /**
     * Comma-joined tags from the last doSearch. Load-more requests reuse it, and the empty-result
     * message shows it in bold.
     */
    private String mSubmitKeyword = "";
    private MyEndlessRecyclerOnScrollListener mMyEndlessRecyclerOnScrollListener;
    /**
     * Last search reply received. The notice click listener reads it at click time, not when the
     * listener was set.
     */
    private SearchManager.RecipeSearchEvent.ReceiveBody mSearchResult;

    // RF code sent along with the next search request
    private String mRfCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();
        mApp = (MyApplication) this.getApplication();

        mTracker = mApp.getDefaultTracker();
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("SearchMainActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Registered before any request below is sent, so the reply events from the tag list and
        // search calls find this subscriber.
        mEventBus.register(this);

        setContentView(R.layout.activity_search_main);

        mSearchManager = new SearchManager(mContext).setFrom("SearchMainActivity");
        // Both managers are tagged with the origin "SearchMainActivity". The like handlers compare
        // event.getFrom() with that same string to tell this screen's own like requests from those
        // of other screens.
        mRecipeManager = new RecipeManager(mContext).setFrom("SearchMainActivity");
        mSelectedTagNames = new ArrayList<String>();
        mScrollInputTagContainer = (HorizontalScrollView) findViewById(R.id.scroll_result_search_recipe_input_container);
        mLayoutInputTagContainer = (LinearLayout) findViewById(R.id.layout_result_search_recipe_input_tag_container);
        mLayoutRecommend = (RelativeLayout) findViewById(R.id.layout_search_main_recommend);
        mLayoutSuggest = (RelativeLayout) findViewById(R.id.layout_search_main_suggest);
        mLayoutResult = (RelativeLayout) findViewById(R.id.layout_search_main_result);
        mLayoutEmpty = (RelativeLayout) findViewById(R.id.layout_search_main_empty);

        mRecyclerSuggest = (RecyclerView) findViewById(R.id.recycler_search_main_suggest);
        mRecyclerSuggest.setHasFixedSize(true);
        mRecyclerSuggest.setLayoutManager(new LinearLayoutManager(mContext));

        mRecyclerResult = (RecyclerView) findViewById(R.id.recycler_search_main_result);
        mRecyclerResult.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerResult.setLayoutManager(linearLayoutManager);
        // Attached to the same layout manager as the result list. doSearch calls clear() on it so
        // paging restarts with every new tag set.
        mMyEndlessRecyclerOnScrollListener = new MyEndlessRecyclerOnScrollListener(linearLayoutManager);
        mRecyclerResult.addOnScrollListener(mMyEndlessRecyclerOnScrollListener);

        mEditInputTagTitle = (EditText) findViewById(R.id.edit_search_main_input);

        mAdapterRecommend = new RecommendAdapter();
        mRecyclerRecommend = (RecyclerView) findViewById(R.id.recycler_search_main_recommend);

        // Four columns. Category headers (String items) span all 4 cells and tags take 1 each. A
        // header followed by 6 tags lays out as one full-width row, then a row of 4 tags and a row
        // of 2.
        GridLayoutManager manager = new GridLayoutManager(mContext, 4);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(mAdapterRecommend.mRecommendList.get(position) instanceof String){
                    return 4;
                } else {
                    return 1;
                }
            }
        });
        mRecyclerRecommend.setLayoutManager(manager);
        mRecyclerRecommend.setAdapter(mAdapterRecommend);
        mRecyclerRecommend.addOnItemTouchListener(
                new RecyclerItemClickListener(mContext, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, int position) {
                        // Header items are ignored. For a tag, mRfCode is set first so that the
                        // search fired by the first added tag carries it. doSearch clears it after
                        // one use, so with q "a,b" only the search for "a" sends the code.
                        Object object = mAdapterRecommend.mRecommendList.get(position);
                        if(!(object instanceof String)){
                            mRfCode = "A06,B02,C00";
                            // A non-empty q is split on commas into several chips; otherwise the
                            // tag's title becomes a single chip.
                            if(!StringUtils.isEmpty(((SearchManager.Tag) object).q)){
                                addInputTags(((SearchManager.Tag) object).q);
                            } else {
                                addInputTag(((SearchManager.Tag) object).title);
                            }
                        }
                    }
                })
        );

        mEditInputTagTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 사용자 입력 시작 전.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 사용자가 입력한 값이 변경되는 동안 호출됨.
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text brings back the search icon and returns to the recommend panel when
                // there are no chips, or to the result panel when there are. The empty-result
                // panel is not touched on this path. Any text hides those panels behind the
                // suggestion list.
                if(s.toString().equals("")) {
                    mBtnSearch.setVisibility(View.VISIBLE);
                    mBtnClear.setVisibility(View.GONE);
                    if(mSelectedTagNames.size() == 0){
                        mLayoutRecommend.setVisibility(View.VISIBLE);
                    } else {
                        mLayoutResult.setVisibility(View.VISIBLE);
                    }
                    mLayoutSuggest.setVisibility(View.GONE);
                } else {
                    mBtnSearch.setVisibility(View.GONE);
                    mBtnClear.setVisibility(View.VISIBLE);
                    mLayoutSuggest.setVisibility(View.VISIBLE);
                    mLayoutRecommend.setVisibility(View.GONE);
                    mLayoutResult.setVisibility(View.GONE);
                }
            }
        });

        mEditInputTagTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both DONE and SEARCH actions turn the typed text into a chip. Returning false
                // lets the default editor action handling continue.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String newKeyword = mEditInputTagTitle.getText().toString();
                    addInputTag(newKeyword);
                }
                return false;
            }
        });

        mEditInputTagTitle.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Backspace on key down with the cursor at position 0 removes the last chip, but
                // only when at least one chip exists. delLastTag relies on that check.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mEditInputTagTitle.getSelectionStart() == 0 && mSelectedTagNames.size() > 0) {
                        delLastTag();
                    }
                }
                return false;
            }
        });

        // Assigned after the TextWatcher is added. The watcher reads these buttons only when the
        // text changes, and nothing in onCreate changes the text.
        mBtnSearch = (ImageButton) findViewById(R.id.btn_search_main_search);
        mBtnClear = (ImageButton) findViewById(R.id.btn_search_main_clear);
        mBtnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which restores the recommend or result
                // panel.
                mEditInputTagTitle.setText("");
            }
        });

        mBtnBack = (ImageButton) findViewById(R.id.btn_search_main_back);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        mImageNotice = (SimpleDraweeView) findViewById(R.id.image_search_main_notice);
        mImageNoticeBlurred = (SimpleDraweeView) findViewById(R.id.image_search_main_notice_blurred);

        mImageEmptyGlass = (SimpleDraweeView) findViewById(R.id.image_search_main_glass);
        // A "res" scheme URI carrying the drawable id makes Fresco load a bundled resource instead
        // of a network image.
        Uri uri2 = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.image_empty_search)).build();
        mImageEmptyGlass.setImageURI(uri2);

        // Checking Suggestion
        mCheckSuggest = new Runnable() {
            @Override
            public void run() {
                // Runs on the scheduler thread. Only a text that differs from the last one sent
                // triggers autocomplete. Typing "ab" within one 500 ms window sends a single
                // request for "ab". Clearing back to "" also counts as a change and sends "".
                String newKeyword = mEditInputTagTitle.getText().toString();
                if (!newKeyword.equals(mCurrentKeyword)) {
                    mCurrentKeyword = newKeyword;
                    mSearchManager.getTagAutoComplete(mCurrentKeyword);
                }

                // Re-arms itself unconditionally. The stored future is always the latest one,
                // which is the one onDestroy cancels.
                mScheduledTask = mWorker.schedule(mCheckSuggest, 500, TimeUnit.MILLISECONDS);
            }
        };
        // Starts the polling chain 500 ms after creation.
        mScheduledTask = mWorker.schedule(mCheckSuggest, 500, TimeUnit.MILLISECONDS);

        // RF code read from the intent
        mRfCode = getIntent().getStringExtra("rf_code");

        // Processing message from MyApplication
        List<String> tempList = (List) mApp.getTempReference();
        // A tag list handed over through the application seeds the chips and starts a search
        // straight away, so the recommend panel is hidden and the add-term hint is shown.
        if(tempList != null){
            initInputTag(tempList);
            mLayoutRecommend.setVisibility(View.GONE);
            mEditInputTagTitle.setHint("검색어 추가");
        }

        // The tag list request carries the cache number saved by the last tag list reply that came
        // with data.
        requestGetTagList();
    }

    /**
     * Builds a Fresco request whose postprocessor blurs the decoded bitmap in place before
     * display. The blurred bitmap is what the view shows.
     */
    private void setBlur(SimpleDraweeView imageView, String img_url){
        Postprocessor postprocessor =
                new BasePostprocessor() {
                    @Override
                    public String getName() {
                        return "SideMenuUserPhotoPostProcessor";
                    }

                    @Override
                    public void process(Bitmap bitmap) {
                        // Six blur passes of radius 25 stack on one another, giving a much
                        // stronger blur than a single pass.
                        for(int i = 0; i < 6; i++) {
                            getEmptyBlurBackground(bitmap);
                        }
                    }
                };

        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(img_url))
                .setPostprocessor(postprocessor)
                .build();
        PipelineDraweeController draweeController = (PipelineDraweeController)
                Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .build();
        imageView.setController(draweeController);
    }

    /**
     * Blurs the given bitmap in place on API 17 and above with the RenderScript intrinsic blur at
     * radius 25, the largest radius that intrinsic accepts. The result is copied back into the
     * same bitmap, so the caller's bitmap changes. Below API 17 the bitmap is left untouched. U8_4
     * matches 4-byte-per-pixel bitmaps.
     */
    private void getEmptyBlurBackground(Bitmap sentBitmap){
        if (Build.VERSION.SDK_INT > 16) {
            Bitmap bitmap = sentBitmap;

            final RenderScript rs = RenderScript.create(mContext);
            final Allocation input = Allocation.createFromBitmap(rs, sentBitmap, Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SCRIPT);
            final Allocation output = Allocation.createTyped(rs, input.getType());
            final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

            script.setRadius(25f);
            script.setInput(input);
            script.forEach(output);

            output.copyTo(bitmap);
        }
    }

    /**
     * Sends the saved cache number, which onEvent(TagListEvent) updates whenever a reply carries a
     * tag list.
     */
    private void requestGetTagList(){
        long myCache = mApp.getCacheNum();
        mSearchManager.getTagList(myCache);
    }

    @Subscribe
    public void onEvent(SearchManager.TagListEvent event) {
        // A reply with a null taglist is answered from the JSON stored by an earlier reply. A
        // reply with data is stored as JSON along with its server_cache value for the next
        // request.
        if (event.getStatus() == 0) {
            Gson gson = new Gson();
            SearchManager.TagListEvent.ReceiveBody tagLists;
            if(event.mReceiveBody.taglist == null){
                String tags = mApp.getTagList();
                tagLists = gson.fromJson(tags, SearchManager.TagListEvent.ReceiveBody.class);
            } else {
                tagLists = event.mReceiveBody;
                String stringTaglist = gson.toJson(event.mReceiveBody);
                mApp.saveTagList(stringTaglist);
                mApp.saveCacheNum(event.mReceiveBody.server_cache);
            }

            // setItems appends to what the adapter already holds, then the whole grid is redrawn.
            mAdapterRecommend.setItems(tagLists);
            mAdapterRecommend.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onEvent(SearchManager.TagAutoCompleteEvent event) {
        // Every autocomplete reply gets a fresh adapter that replaces the previous suggestion
        // list.
        if (event.getStatus() == 0) {
            SearchManager.TagAutoCompleteEvent.ReceiveBody receiveBody = event.getRecvData();

            mAdapterSuggest = new SuggestAdapter(receiveBody.suggests);
            mRecyclerSuggest.setAdapter(mAdapterSuggest);
        }
    }

    @Subscribe
    public void onEvent(SearchManager.RecipeSearchEvent event) {
        if (event.getStatus() == 0) {
            mSearchResult = event.getRecvData();

            // Page 1 replaces the adapter with the reply's list. Later pages are appended to the
            // existing adapter's list and the whole list is redrawn.
            if(mSearchResult.total_count > 0){
                mLayoutSuggest.setVisibility(View.GONE);
                mLayoutRecommend.setVisibility(View.GONE);
                mLayoutEmpty.setVisibility(View.GONE);
                mLayoutResult.setVisibility(View.VISIBLE);

                // Results cover the screen, so the soft keyboard is closed.
                hideKeyboard();

                if(mCurrentPage == 1){
                    mAdapterResult = new ResultAdapter(mSearchResult.recipes);
                    mRecyclerResult.setAdapter(mAdapterResult);
                } else {
                    for (SearchManager.Recipe recipe : mSearchResult.recipes) {
                        mAdapterResult.addItem(recipe);
                    }
                    mAdapterResult.notifyDataSetChanged();
                }
            } else {
                // Empty View
                mLayoutSuggest.setVisibility(View.GONE);
                // Zero results show the empty panel, start three zoom animations and load the
                // notice image, if the reply carries one.
                mLayoutRecommend.setVisibility(View.GONE);
                mLayoutResult.setVisibility(View.GONE);
                mLayoutEmpty.setVisibility(View.VISIBLE);

                // 돋보기 애니메이션
                Animation aniGlass = AnimationUtils.loadAnimation(mContext, R.anim.search_glass_zoom_in);
                mImageEmptyGlass.startAnimation(aniGlass);
                aniGlass.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        TextView textEmptyComment = (TextView) findViewById(R.id.text_search_main_empty_comment);
                        textEmptyComment.setVisibility(View.GONE);

                        RelativeLayout layoutEmptyGuide = (RelativeLayout) findViewById(R.id.layout_search_main_empty_guide);
                        layoutEmptyGuide.setVisibility(View.VISIBLE);

                        TextView emptyKeyword = (TextView) findViewById(R.id.text_search_main_empty_keyword);
                        // The submitted keyword, in bold, leads a fixed message that tells the
                        // user the recipe is not yet registered.
                        emptyKeyword.setText(Html.fromHtml("<b>" + mSubmitKeyword + "</b> " +
                                "레시피가 아직 밥타임에 등록되어 있지 않습니다.<br>" +
                                "레시피 추가요청이 밥타임 에디터에게 자동으로 전달 되었습니다."));

                        RelativeLayout layoutAddRecipe = (RelativeLayout) findViewById(R.id.layout_search_main_empty_add_recipe);
                        layoutAddRecipe.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Login status check
                                if(StringUtils.equals(mApp.getLoginType(), "n")){
                                    MyUtil.createLoginDialog(SearchMainActivity.this).show();
                                } else {
                                    // 레시피 추가 페이지로 이동
                                    Intent intent = new Intent(SearchMainActivity.this, RecipeUploadActivity.class);
                                    intent.putExtra("up_recipe_mode", "new");
                                    startActivity(intent);
                                }
                            }
                        });
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                // 블러 애니메이션
                Animation aniNoticeBlurred = AnimationUtils.loadAnimation(mContext, R.anim.search_notice_blurred_zoom_in);
                mImageNoticeBlurred.startAnimation(aniNoticeBlurred);

                // 공지 애니메이션
                Animation aniNotice = AnimationUtils.loadAnimation(mContext, R.anim.search_notice_zoom_in);
                mImageNotice.startAnimation(aniNotice);
                mImageNotice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The link is read when the view is clicked, from whichever search
                        // response arrived last. A reply without a link opens nothing.
                        if (StringUtils.isEmpty(mSearchResult.notice_link_url)) return;
                        Intent it  = new Intent(Intent.ACTION_VIEW, Uri.parse(mSearchResult.notice_link_url));
                        startActivity(it);
                    }
                });

                // 공지 이미지 설정
                if(!StringUtils.isEmpty(mSearchResult.notice_img_url)) {
                    // The notice image and its blurred copy use the same URL. MyUtil.setBlur gets
                    // a strength argument of 3 for the blurred layer.
                    mImageNotice.setImageURI(Uri.parse(mSearchResult.notice_img_url));

                    // Image blur
                    MyUtil.setBlur(mContext, mImageNoticeBlurred, mSearchResult.notice_img_url, 3);
                }
            }
        }
    }

    @Subscribe
    public void onEvent(RecipeManager.LikeEvent event) {
        // Likes sent from other screens update the matching recipe in the current results: flag
        // "Y" and count up by 1, first match only. Likes sent from this screen only confirm the
        // state of the attached button.
        if (event.getStatus() == 0) {
            if(!"SearchMainActivity".equals(event.getFrom())){
                // The recipe number attached by the sending screen identifies which card to
                // update.
                String recipeNo = (String) event.peekAttach("recipe_no");

                // Before the first results there is no list to update.
                if (mAdapterResult == null) return;
                for (SearchManager.Recipe recipeListItem: mAdapterResult.mResultList) {
                    if(recipeListItem.recipe_no.equals(recipeNo)){
                        recipeListItem.iloveit_yn = "Y";
                        recipeListItem.loveit_count += 1;
                        mAdapterResult.notifyDataSetChanged();
                        break;
                    }
                }

                return;
            }


            // ResultAdapter's click attaches the pressed button under "like_button" before
            // sending, and this branch hands that button back its confirmation.
            Object likeButton = event.getAttach("like_button");
            if(likeButton instanceof RecipeFeedLikeButton){
                RecipeFeedLikeButton feedLikeButton = (RecipeFeedLikeButton)likeButton;
                feedLikeButton.setLikeOk();
            } else if(likeButton instanceof RecipeCardLikeButton){
                RecipeCardLikeButton cardLikeButton = (RecipeCardLikeButton)likeButton;
                cardLikeButton.setLikeOk();
            }
        }
    }

    @Subscribe
    public void onEvent(RecipeManager.CancelLikeEvent event) {
        // Mirror of the like handler. For other screens the matching recipe gets flag "N" and its
        // count goes down by 1. For this screen the attached button is confirmed.
        if (event.getStatus() == 0) {
            if(!"SearchMainActivity".equals(event.getFrom())){
                String recipeNo = (String) event.peekAttach("recipe_no");

                // Before the first results there is no list to update.
                if (mAdapterResult == null) return;
                for (SearchManager.Recipe recipeListItem: mAdapterResult.mResultList) {
                    if(recipeListItem.recipe_no.equals(recipeNo)){
                        recipeListItem.iloveit_yn = "N";
                        recipeListItem.loveit_count -= 1;
                        mAdapterResult.notifyDataSetChanged();
                        break;
                    }
                }

                return;
            }

            Object likeButton = event.getAttach("like_button");
            if(likeButton instanceof RecipeFeedLikeButton){
                RecipeFeedLikeButton feedLikeButton = (RecipeFeedLikeButton)likeButton;
                feedLikeButton.setLikeOk();
            } else if(likeButton instanceof RecipeCardLikeButton){
                RecipeCardLikeButton cardLikeButton = (RecipeCardLikeButton)likeButton;
                cardLikeButton.setLikeOk();
            }
        }
    }

    @Override
    public void onDestroy(){
        // Unregistering stops further event delivery. cancel(false) stops the pending poll without
        // interrupting one that is already running.
        mEventBus.unregister(this);
        if(mScheduledTask != null){
            mScheduledTask.cancel(false);
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // More than one child means at least one chip besides the kept last view. Back then clears
        // every chip and returns to the recommend panel instead of leaving the screen.
        if(mLayoutInputTagContainer.getChildCount() > 1){
            delAllTags();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Splits on commas without trimming and adds each piece, so each piece triggers its own
     * search. "a,b" searches "a" and then "a,b". Empty pieces, as in "a,,b", are skipped by
     * addInputTag.
     */
    private void addInputTags(String keyword){
        if(!StringUtils.isEmpty(keyword)) {
            String[] keywords = keyword.split(",");
            for (String input:keywords
                 ) {
                addInputTag(input);
            }
        }
    }

    private void addInputTag(String keyword) {
        // Empty keywords and keywords already present as chips are ignored, so no search is sent
        // for them.
        if (!StringUtils.isEmpty(keyword) && !mSelectedTagNames.contains(keyword)) {
            // Clearing the field fires the TextWatcher, which hides the suggestion list.
            mEditInputTagTitle.setText("");

            mSelectedTagNames.add(keyword);
            // Inserting at childCount - 1 keeps the non-chip view last, so chips appear in the
            // order they were added.
            mLayoutInputTagContainer.addView(getInputTag(keyword), mLayoutInputTagContainer.getChildCount() - 1);
            // Scrolls only after a 100 ms delay, so the layout already includes the new chip's
            // width when it scrolls to the right end.
            mScrollInputTagContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScrollInputTagContainer.fullScroll(View.FOCUS_RIGHT);
                }
            }, 100L);
            mEditInputTagTitle.setHint("검색어 추가");

            doSearch();
        }
    }

    /**
     * Adds every keyword with no empty or duplicate check and sends a single search at the end,
     * unlike addInputTag, which searches once per keyword.
     */
    private void initInputTag(List<String> keywordList) {
        for (String keyword: keywordList
             ) {
            mSelectedTagNames.add(keyword);
            mLayoutInputTagContainer.addView(getInputTag(keyword), mLayoutInputTagContainer.getChildCount() - 1);
        }

        doSearch();
    }

    private void delInputTag(Tag tag) {
        // Removal is by name from the list and by view from the container, keeping the two in
        // step.
        mSelectedTagNames.remove(tag.getName());
        mLayoutInputTagContainer.removeView(tag);

        // Removing the last chip resets the hint and panels to the start screen without searching.
        // Otherwise the remaining chips are searched again.
        if(mSelectedTagNames.size() == 0){
            mEditInputTagTitle.setHint("요리 또는 재료명으로 검색하세요");
            mLayoutSuggest.setVisibility(View.GONE);
            mLayoutResult.setVisibility(View.GONE);
            mLayoutEmpty.setVisibility(View.GONE);
            mLayoutRecommend.setVisibility(View.VISIBLE);
        } else {
            doSearch();
        }
    }

    private void delLastTag() {
        // childCount - 2 is the last chip, because the last child is always the kept non-chip
        // view. The caller must make sure at least one chip exists.
        Tag tag = (Tag) mLayoutInputTagContainer.getChildAt(mLayoutInputTagContainer.getChildCount() - 2);
        delInputTag(tag);
    }

    private void delAllTags() {
        // Removes chips from the end until only the kept view remains. Unlike delInputTag, it
        // sends no search.
        while(mLayoutInputTagContainer.getChildCount() > 1){
            Tag tag = (Tag) mLayoutInputTagContainer.getChildAt(mLayoutInputTagContainer.getChildCount() - 2);
            mSelectedTagNames.remove(tag.getName());
            mLayoutInputTagContainer.removeView(tag);
        }

        mEditInputTagTitle.setHint("요리 또는 재료명으로 검색하세요");
        mLayoutSuggest.setVisibility(View.GONE);
        mLayoutResult.setVisibility(View.GONE);
        mLayoutEmpty.setVisibility(View.GONE);
        mLayoutRecommend.setVisibility(View.VISIBLE);
    }

    /**
     * Joins the chips with commas, so ["kimchi", "pork"] becomes "kimchi,pork". It then resets
     * paging and sends the first page.
     */
    private void doSearch(){
        StringBuilder stringBuilder = new StringBuilder();

        int size = mSelectedTagNames.size();
        for (int i = 0; i < size; i++) {
            stringBuilder.append(mSelectedTagNames.get(i));

            if (i != size - 1) {
                stringBuilder.append(",");
            }
        }

        mSubmitKeyword = stringBuilder.toString();
        // Page and scroll listener are reset together, so the results of a new tag set replace the
        // old list and load-more counts from the start again.
        mCurrentPage = 1;
        mMyEndlessRecyclerOnScrollListener.clear();

        // The RF code is sent with only one search and then cleared. Later searches and all
        // load-more requests go without it.
        if(!StringUtils.isEmpty(mRfCode)) {
            mSearchManager.setRfCode(mRfCode).searchRecipe(mCurrentPage, RESULT_COUNT, mSubmitKeyword, "N");
            mRfCode = null;
        } else {
            mSearchManager.searchRecipe(mCurrentPage, RESULT_COUNT, mSubmitKeyword, "N");
        }
    }

    /**
     * Builds a chip whose click removes that same chip and searches again with the remaining tags.
     */
    private Tag getInputTag(final String tagName) {
        final Tag tag = new Tag(mContext, tagName);
        tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delInputTag(tag);
            }
        });

        return tag;
    }

    /**
     * Shows a flat list that mixes String category headers with SearchManager.Tag items. The view
     * type and the grid span are both decided by which of the two a position holds.
     */
    public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int VIEW_TYPE_CATEGORY = 1;
        private static final int VIEW_TYPE_CONTENT = 2;
        private static final int COLUMN_COUNT = 4;

        private List<Object> mRecommendList = new ArrayList<>();

        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            public TextView mTextCategoryTitle;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                mTextCategoryTitle = (TextView) itemView.findViewById(R.id.text_item_search_main_category);
            }
        }

        public class ContentViewHolder extends RecyclerView.ViewHolder {
            public SimpleDraweeView mImageContent;
            public TextView mTextContentName;

            public ContentViewHolder(View itemView) {
                super(itemView);
                mImageContent = (SimpleDraweeView) itemView.findViewById(R.id.image_search_main_tagview_main);
                mTextContentName = (TextView) itemView.findViewById(R.id.text_search_main_tagview_main);
            }
        }

        public RecommendAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            // Only the two types returned by getItemViewType are built here.
            if (viewType == VIEW_TYPE_CATEGORY) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_main_recommend_category, parent, false);
                viewHolder = new CategoryViewHolder(view);
            } else if (viewType == VIEW_TYPE_CONTENT) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_main_tagview, parent, false);
                viewHolder = new ContentViewHolder(view);
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType == VIEW_TYPE_CATEGORY) {
                CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
                String recommendCategory = (String) mRecommendList.get(position);
                viewHolder.mTextCategoryTitle.setText(recommendCategory);
            } else if (viewType == VIEW_TYPE_CONTENT) {
                ContentViewHolder viewHolder = (ContentViewHolder) holder;
                SearchManager.Tag tagItem = (SearchManager.Tag) mRecommendList.get(position);
                viewHolder.mTextContentName.setText(tagItem.title);

                // Looks for a bundled drawable named "icon_tag_" plus the tag id, for example
                // icon_tag_12 for id 12. getIdentifier returns 0 when none exists, and the tag's
                // url is loaded instead.
                int resId = getResources().getIdentifier("icon_tag_" + tagItem.id, "drawable", getPackageName());
                if(resId != 0){
                    Uri localImg = new Uri.Builder().scheme("res").path(String.valueOf(resId)).build();
                    viewHolder.mImageContent.setImageURI(localImg);
                } else {
                    viewHolder.mImageContent.setImageURI(Uri.parse(tagItem.url));
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (mRecommendList.get(position) instanceof String) {
                return VIEW_TYPE_CATEGORY;
            } else {
                return VIEW_TYPE_CONTENT;
            }
        }

        @Override
        public int getItemCount() {
            return mRecommendList.size();
        }

        /**
         * Flattens the groups in order, each title followed by its tags. A group "Meat" with tags
         * t1 and t2 adds "Meat", t1, t2.
         */
        public void setItems(SearchManager.TagListEvent.ReceiveBody recommendItems) {
            for (int i = 0; i < recommendItems.taglist.size(); i++) {
                mRecommendList.add(recommendItems.taglist.get(i).title);

                for (int j = 0; j < recommendItems.taglist.get(i).tags.size(); j++) {
                    mRecommendList.add(recommendItems.taglist.get(i).tags.get(j));
                }
            }
        }
    }

    /**
     * Keeps a reference to the reply's suggestion list rather than a copy of it. Clicking a row
     * adds that text as a chip.
     */
    public class SuggestAdapter extends RecyclerView.Adapter<SuggestAdapter.ViewHolder> {
        private List<String> mSuggestList;

        public SuggestAdapter(List<String> suggestList) {
            mSuggestList = suggestList;
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            protected TextView mTextMainTitle;
            protected TextView mTextSubTitle;
            protected Button mBtnDelete;

            public ViewHolder(View v) {
                super(v);
                v.setOnClickListener(this);
                mTextMainTitle = (TextView) v.findViewById(R.id.text_item_search_main_suggest);
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // getAdapterPosition returns a negative value for a holder that is no longer bound
                // to a position, so such clicks are dropped.
                if(position < 0 || position >= mSuggestList.size()){
                    return;
                }

                String suggest = mSuggestList.get(position);
                addInputTag(suggest);
            }
        }

        @Override
        public int getItemCount() {
            return mSuggestList.size();
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            String suggest = mSuggestList.get(i);
            viewHolder.mTextMainTitle.setText(suggest);
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // create a new view
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_search_main_suggest, viewGroup, false);
            String s = mSuggestList.get(i);

            ViewHolder viewHolder = new ViewHolder(itemView);
            return viewHolder;
        }
    }

    /**
     * Wraps the list from the first page's reply. Later pages are added to that same list through
     * addItem.
     */
    public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ViewHolder> {
        private List<SearchManager.Recipe> mResultList;

        public ResultAdapter(List<SearchManager.Recipe> resultList) {
            mResultList = resultList;
        }

        public void addItem(SearchManager.Recipe recipe) {
            mResultList.add(recipe);
        }

        /**
         * Joins the ingredient titles with ", ". An empty list gives an empty string.
         */
        private String convertIngredientsToString(List<SearchManager.IngredientItem> ingredients) {
            StringBuilder stringBuilder = new StringBuilder();

            int size = ingredients.size();
            for (int i = 0; i < size; i++) {
                stringBuilder.append(ingredients.get(i).ingredient_title);

                if (i != size - 1) {
                    stringBuilder.append(", ");
                }
            }

            return stringBuilder.toString();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView mTextRecipeCodi;
            public TextView mTextRecipeTitle;
            public TextView mTextRecipeIngredients;
            public TextView mTextUserName;
            public SimpleDraweeView mImageRecipeMainPhoto;
            public SimpleDraweeView mImageUserPhoto;
            public RecipeCardLikeButton mBtnLikeRecipe;

            public ViewHolder(View v) {
                super(v);
                v.setOnClickListener(this);

                mImageRecipeMainPhoto = (SimpleDraweeView) itemView.findViewById(R.id.image_recipe_h_card_photo);
                mTextRecipeCodi = (TextView) itemView.findViewById(R.id.text_recipe_h_card_codi);
                mTextRecipeTitle = (TextView) itemView.findViewById(R.id.text_recipe_h_card_title);
                mTextRecipeIngredients = (TextView) itemView.findViewById(R.id.text_recipe_h_card_tag);
                mImageUserPhoto = (SimpleDraweeView) itemView.findViewById(R.id.image_recipe_h_card_user_photo);
                mTextUserName = (TextView) itemView.findViewById(R.id.text_recipe_h_card_user_name);
                mBtnLikeRecipe = (RecipeCardLikeButton) itemView.findViewById(R.id.btn_recipe_h_card_like);

                mBtnLikeRecipe.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // Stale or unbound positions are ignored, as in the suggest list.
                if(position < 0 || position >= mResultList.size()){
                    return;
                }

                SearchManager.Recipe recipe = mResultList.get(position);

                // A click on the like button toggles the like. A click anywhere else on the card
                // opens the recipe.
                if(v.getId() == mBtnLikeRecipe.getId()){
                    // The attachments travel with the request, so the like event handlers can find
                    // the button and the recipe number again.
                    mRecipeManager.attachObject("like_button", mBtnLikeRecipe);
                    mRecipeManager.attachObject("recipe_no", recipe.recipe_no);
                    // The local flag is flipped before the request is sent. A "Y" recipe sends a
                    // cancel and anything else sends a like.
                    if(StringUtils.equals(recipe.iloveit_yn, "Y")){
                        recipe.iloveit_yn =  "N";
                        mRecipeManager.cancelLikeRecipe(recipe.recipe_no);
                    } else {
                        recipe.iloveit_yn =  "Y";
                        mRecipeManager.likeRecipe(recipe.recipe_no);
                    }
                } else {
                    startRecipeActivity(recipe);
                }
            }
        }

        @Override
        public int getItemCount() {
            return mResultList.size();
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            SearchManager.Recipe recipe = mResultList.get(i);
            SearchManager.Writer writer = recipe.writer;
            // The first image of the recipe is used as the card photo. A recipe without images
            // clears the photo of the recycled card.
            if (recipe.imgs != null && !recipe.imgs.isEmpty()) {
                SearchManager.Image image = recipe.imgs.get(0);
                viewHolder.mImageRecipeMainPhoto.setImageURI(Uri.parse(image.img_url));
            } else {
                viewHolder.mImageRecipeMainPhoto.setImageURI((Uri) null);
            }

            viewHolder.mTextRecipeCodi.setText(recipe.codi_name);
            viewHolder.mTextRecipeTitle.setText(recipe.name);
            viewHolder.mTextRecipeIngredients.setText(convertIngredientsToString(recipe.ingredients));

            // The writer's photo and nickname are set for every card.
            viewHolder.mImageUserPhoto.setImageURI(Uri.parse(writer.member_pic));
            viewHolder.mTextUserName.setText(writer.member_nick);

            // State and count are set on every bind, because holders are recycled between recipes.
            viewHolder.mBtnLikeRecipe.initLikeState(recipe.iloveit_yn);
            viewHolder.mBtnLikeRecipe.initLikeCount(recipe.loveit_count);
        }

        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recipe_h_card, viewGroup, false);
            SearchManager.Recipe recipe = mResultList.get(i);

            ViewHolder viewHolder = new ViewHolder(itemView);
            return viewHolder;
        }
    }

    /**
     * Passes the recipe number, codi name and name. It adds the first image's URL and background
     * colour only when the recipe has images.
     */
    public void startRecipeActivity(SearchManager.Recipe recipe){
        Intent intent = new Intent(mContext, RecipeActivity.class);
        intent.putExtra("recipe_no", recipe.recipe_no);
        intent.putExtra("recipe_codi", recipe.codi_name);
        intent.putExtra("recipe_name", recipe.name);
        if(recipe.imgs != null && recipe.imgs.size() > 0) {
            intent.putExtra("recipe_photo_bg", recipe.imgs.get(0).img_bgcolor);
            intent.putExtra("recipe_photo", recipe.imgs.get(0).img_url);
        }

        startActivity(intent);
    }

    private void showKeyboard(){
        InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks for the keyboard even without an explicit user request.
        imm.showSoftInput(mEditInputTagTitle, InputMethodManager.SHOW_FORCED);
    }

    private void hideKeyboard(){
        // Does nothing when no view has focus, since the window token comes from the focused view.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Connects the scroll-based paging in EndlessRecyclerOnScrollListener to this screen's search.
     * Each page it reports is requested with the last submitted keyword, and onEvent appends the
     * reply because the page is above 1.
     */
    class MyEndlessRecyclerOnScrollListener extends EndlessRecyclerOnScrollListener{
        public  MyEndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager){
            super(layoutManager);
        }

        @Override
        public void onLoadMore(int current_page) {
            // Storing the page first makes onEvent(RecipeSearchEvent) append the reply instead of
            // replacing the list.
            mCurrentPage = current_page;
            mSearchManager.searchRecipe(mCurrentPage, RESULT_COUNT, mSubmitKeyword, "N");
        }

        /**
         * Resets the base class's counters to a total of 0 and page 1, so paging starts over for
         * the new result list.
         */
        public void clear(){
            previousTotal = 0;
            current_page = 1;
        }
    }
}
