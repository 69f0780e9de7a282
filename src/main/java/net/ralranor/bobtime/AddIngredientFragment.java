/*
 * Loads recommended ingredients for the ingredient type given in the fragment arguments and shows
 * them as a stack of category blocks, each with a grid of tappable ingredient tiles. The load
 * request is sent from onActivityCreated. Its result comes back as an EventBus event, and only
 * events carrying this fragment's mFrom tag fill the container. Tapping a tile passes its
 * ingredient number to the host activity and plays an animation that hides its image. Tapping a
 * block's tail toggles between the first 10 tiles and the full list. The bus subscription lasts
 * from onCreate to onDestroy.
 */
package net.ralranor.bobtime;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import net.ralranor.bobtime.search.SearchResource;
import net.ralranor.bobtime.util.manager.RecommendManager;

public class AddIngredientFragment extends Fragment {
    private Context mContext;
    private MyApplication mApp;
    private SearchResource mResource;
    private EventBus mEventBus = EventBus.getDefault();
    private LinearLayout mLayoutContainer;
    private RecommendManager mRecommendManager;

    /**
     * Prefix for the request tag. Appending the ingredient type makes each fragment's tag
     * distinct, e.g. type "meat" gives "AddIngredientFragment | meat".
     */
    private static final String FROM = "AddIngredientFragment | ";
    private String mFrom;

    private String mIgdType;
    private int mWhere;

    // Life cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getContext();
        mApp = (MyApplication) getActivity().getApplication();
        mResource = SearchResource.getInstance(mContext);

        // Registered before the load is requested in onActivityCreated, so the result event cannot
        // be missed.
        mEventBus.register(this);

        mIgdType = getArguments().getString("igd_type");
        mFrom = FROM + mIgdType;

        // Read once here; the cast requires the host to be AddIngredientActivity. ItemView uses
        // this value to decide which flag dims a tile.
        AddIngredientActivity activity = (AddIngredientActivity) getActivity();
        mWhere = activity.mWhere;

        // setFrom returns the manager itself, so every request it sends carries this fragment's
        // tag.
        mRecommendManager = new RecommendManager(mContext).setFrom(mFrom);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_add_ingredient, container, false);
        mLayoutContainer = (LinearLayout) rootView.findViewById(R.id.layout_add_ingredient_fragment_container);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sent after onCreateView has run, so mLayoutContainer is already set when onEvent adds
        // category views to it.
        mRecommendManager.loadRecommendIngredient2(mIgdType);
    }

    @Override
    public void onDestroy() {
        mEventBus.unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(RecommendManager.LoadRecommendIngredient2Event event) {
        // The bus is shared, so results of requests made by other fragments also arrive here.
        // Those, and any result with a non-zero status, are ignored.
        if (event.getStatus() != 0 || !mFrom.equals(event.getFrom()))
            return;

        for (RecommendManager.Category category : event.mReceiveBody.categories) {
            Log.d("category_title", category.category_title);
            CategoryView categoryView = new CategoryView(mContext, category);
            mLayoutContainer.addView(categoryView);
        }
    }

    public class CategoryView extends RelativeLayout {
        private RecommendManager.Category mCategory;
        private TextView mTextTitle;
        private GridLayout mGridLayout;

        private RelativeLayout mTailLayout;
        private TextView mTextMore;

        /**
         * False means collapsed (at most 10 tiles). Each click on the tail flips it.
         */
        private boolean mOpen = false;

        public CategoryView(Context context, RecommendManager.Category category) {
            super(context);

            mCategory = category;

            LayoutInflater layoutInflater = (LayoutInflater) context.getApplicationContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            layoutInflater.inflate(R.layout.view_add_ingredient_fragment, this, true);

            mTextTitle = (TextView) findViewById(R.id.text_add_ingredient_item_title);
            mTextTitle.setText(category.category_title);

            mTailLayout = (RelativeLayout) findViewById(R.id.layout_add_ingredient_item_tail);
            mTextMore = (TextView) findViewById(R.id.text_add_ingredient_item_more);
            // An empty type gets a "see more popular ingredients" label; any other type gets "view
            // all".
            if (mIgdType.isEmpty()) {
                mTextMore.setText(mCategory.category_title + " 인기재료 더보기");
            } else {
                mTextMore.setText(mCategory.category_title + " 전체보기");
            }
            mTailLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After flipping, the label is reset and the grid is rebuilt for the new
                    // state.
                    mOpen = !mOpen;
                    if (mOpen) {
                        // While expanded, the label reads "close view all".
                        mTextMore.setText("전체보기 닫기");
                    } else if (mIgdType.isEmpty()) {
                        mTextMore.setText(mCategory.category_title + " 인기재료 더보기");
                    } else {
                        mTextMore.setText(mCategory.category_title + " 전체보기");
                    }
                    loadIngredients();
                }
            });

            mGridLayout = (GridLayout) findViewById(R.id.grid_add_ingredient_item_list);

            loadIngredients();
        }

        public void loadIngredients() {
            int i = 0;
            // Cleared first so that each toggle replaces the tiles instead of adding to them.
            mGridLayout.removeAllViews();
            for (RecommendManager.Ingredient ingredient : mCategory.ingredients) {
                Log.d("category_title", mCategory.category_title);
                ItemView itemView = new ItemView(mContext, ingredient);
                mGridLayout.addView(itemView);

                i++;

                // Collapsed view shows at most 10 ingredients
                if (!mOpen && i >= 10) {
                    break;
                }
            }
        }
    }

    public class ItemView extends LinearLayout {
        private RecommendManager.Ingredient mIngredient;
        protected TextView mTextTitle;
        protected SimpleDraweeView mImageMain;

        public ItemView(Context context, RecommendManager.Ingredient ingredient) {
            super(context);

            mIngredient = ingredient;

            LayoutInflater layoutInflater = (LayoutInflater) context.getApplicationContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            layoutInflater.inflate(R.layout.item_add_ingredient, this, true);

            mTextTitle = (TextView) findViewById(R.id.text_item_add_ingredient);
            mTextTitle.setText(ingredient.ingredient_title);

            mImageMain = (SimpleDraweeView) findViewById(R.id.image_item_add_ingredient);
            mImageMain.setImageURI(Uri.parse(ingredient.ingredient_img_url));

            // When mWhere is 2, the refrigerator flag decides; for any other value the
            // shopping-list flag does. A "Y" dims the image to alpha 50 out of 255; anything else,
            // including null, leaves it fully opaque.
            if (mWhere == 2) {
                if ("Y".equals(ingredient.refrigerator_yn)) {
                    mImageMain.setImageAlpha(50);
                } else {
                    mImageMain.setImageAlpha(255);
                }
            } else {
                if ("Y".equals(ingredient.shoppinglist_yn)) {
                    mImageMain.setImageAlpha(50);
                } else {
                    mImageMain.setImageAlpha(255);
                }
            }

            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AddIngredientActivity activity = (AddIngredientActivity) getActivity();
                    // The host activity receives only the ingredient number, and does so on every
                    // tap.
                    activity.addIngredient(mIngredient.ingredient_no);

                    Animation animation = AnimationUtils.loadAnimation(AddIngredientFragment.this.mContext,
                            R.anim.search_ingredient_click);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The image stays hidden until the grid is rebuilt, because
                            // loadIngredients creates new ItemViews with visible images.
                            mImageMain.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    mImageMain.startAnimation(animation);
                }
            });
        }
    }
}
