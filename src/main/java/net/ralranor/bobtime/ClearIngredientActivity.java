/*
 * Shows a recipe's main and sub ingredients as tappable rows so the user can mark which ones they
 * have, then sends the changes to the refrigerator store and closes. The recipe number and both
 * ingredient lists arrive in the launching Intent, as one string and two JSON arrays, and are
 * parsed before any row is built. Every row click adds or removes its Ingredient in one shared
 * selection list. The add button compares that list with each ingredient's refrigerator flag to
 * build add and delete requests. Replies come back as EventBus events, and a success reply closes
 * the screen with a custom slide.
 */
package net.ralranor.bobtime;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import net.ralranor.bobtime.util.MyUtil;
import net.ralranor.bobtime.util.manager.RecipeManager;
import net.ralranor.bobtime.util.manager.RefrigeratorManager;

import org.apache.commons.lang3.StringUtils;

public class ClearIngredientActivity extends AppCompatActivity {

    private static final String FROM = "ClearIngredientActivity";
    private Context mContext;
    private RefrigeratorManager mRefrigeratorManager;

    private String mRecipeNo;
    /**
     * Parsed from the Intent and only ever copied afterwards, so these lists keep matching the
     * rows built from them.
     */
    private List<RecipeManager.Ingredient> dMainIngredientList;
    private List<RecipeManager.Ingredient> dSubIngredientList;
    /**
     * Ingredients currently ticked on screen, from both lists; it starts holding every sub
     * ingredient and is then edited only by row clicks.
     */
    private List<RecipeManager.Ingredient> dSelectedIngredientList;

    private Drawable mDrawableIconCheckFalse;
    private Drawable mDrawableIconCheckTrue;

    private ImageButton mBtnClose;
    private LinearLayout mLayoutMainContainer;
    private RelativeLayout mLayoutMainEmpty;
    private LinearLayout mLayoutSubContainer;
    private RelativeLayout mLayoutSubEmpty;
    private Button mBtnAddToRefrigerator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        mRefrigeratorManager = new RefrigeratorManager(mContext).setFrom(FROM);
        MyUtil.registerEventBus(this);

        setContentView(R.layout.activity_clear_ingredient);

        mDrawableIconCheckFalse = ContextCompat.getDrawable(mContext, R.drawable.icon_check_default);
        mDrawableIconCheckTrue = ContextCompat.getDrawable(mContext, R.drawable.icon_check_true);

        // Must run before initIngredientListView at the end of onCreate, which reads both
        // ingredient lists and the selection list; the views are looked up in between so the row
        // builder has its containers.
        initIngredientData();

        mBtnClose = (ImageButton) findViewById(R.id.btn_clear_ingredient_close);
        mLayoutMainContainer = (LinearLayout) findViewById(R.id.layout_clear_ingredient_main_container);
        mLayoutMainEmpty = (RelativeLayout) findViewById(R.id.layout_clear_ingredient_main_empty);
        mLayoutSubContainer = (LinearLayout) findViewById(R.id.layout_clear_ingredient_sub_container);
        mLayoutSubEmpty = (RelativeLayout) findViewById(R.id.layout_clear_ingredient_sub_empty);
        mBtnAddToRefrigerator = (Button) findViewById(R.id.btn_clear_ingredient_add);

        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mBtnAddToRefrigerator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestClearIngredient();
            }
        });

        initIngredientListView();

    }

    // 선택한 재료를 냉장고에 추가/삭제하는 부분
    private void requestClearIngredient() {
        // 애드 코드생성
        List<String> addIngredientNoList = new ArrayList<String>();
        // Add list: ticked ingredients flagged "N". Example: main A(Y), B(N) and sub C(Y); the
        // user ticks B and leaves C ticked, so the selection is [C, B] and only B is added.
        int iSelectedInitSize = dSelectedIngredientList.size();
        for(int i = 0; i < iSelectedInitSize; i++) {
            RecipeManager.Ingredient ing = dSelectedIngredientList.get(i);
            if(StringUtils.equals("N", ing.refrigerator_yn)) {
                addIngredientNoList.add(ing.ingredient_no);
            }
        }

        // 딜리트 코드생성
        List<RecipeManager.Ingredient> unselectedMainList = new ArrayList<RecipeManager.Ingredient>(dMainIngredientList);
        List<RecipeManager.Ingredient> unselectedSubList = new ArrayList<RecipeManager.Ingredient>(dSubIngredientList);
        unselectedMainList.removeAll(dSelectedIngredientList);
        unselectedSubList.removeAll(dSelectedIngredientList);
        // After the removeAll calls the copies hold only unticked items. Those marked
        // "Y" go into the delete list. The main and sub lists stay whole, so they still match
        // the rows on screen.
        List<String> delIngredientNoList = new ArrayList<String>();
        // Continuing the example, A is the only unticked item and it is flagged "Y", so A is
        // deleted; C is kept because it is still ticked.
        int iDelMainInitSize = unselectedMainList.size();
        for(int i = 0; i < iDelMainInitSize; i++) {
            RecipeManager.Ingredient ing = unselectedMainList.get(i);
            if(StringUtils.equals("Y", ing.refrigerator_yn)) {
                delIngredientNoList.add(ing.ingredient_no);
            }
        }
        int iDelSubInitSize = unselectedSubList.size();
        for(int i = 0; i < iDelSubInitSize; i++) {
            RecipeManager.Ingredient ing = unselectedSubList.get(i);
            if(StringUtils.equals("Y", ing.refrigerator_yn)) {
                delIngredientNoList.add(ing.ingredient_no);
            }
        }
        // isExecute stays true only when no add request was sent, and that value goes to the
        // delete call, so when both lists have items the delete gets false.
        boolean isExecute = true;
        if(addIngredientNoList.size() != 0) {
            mRefrigeratorManager.setRfCode("A04,B03,C01").addItemInRecipe(mRecipeNo, addIngredientNoList);
            isExecute = false;
        }
        if(delIngredientNoList.size() != 0) {
            mRefrigeratorManager.setRfCode("A04,B03,C01").delItemInRecipe(mRecipeNo, delIngredientNoList, isExecute);
        }
        // Nothing changed, so no request is sent and no reply event will arrive; the screen closes
        // at once instead.
        if(addIngredientNoList.size() == 0 && delIngredientNoList.size() == 0) {
            onBackPressed();
        }
    }

    @Subscribe
    public void onEvent(RefrigeratorManager.AddItemInRecipe event) {
        // Success needs both a zero status and a body code of 1; any other reply keeps the screen
        // open with a retry toast.
        if(event.getStatus() == 0 && event.mReceiveBody.code == 1) {
            onBackPressed();
        }
        else {
            MyUtil.showToast(this, "다시 시도해 주세요.");
        }
    }

    @Subscribe
    public void onEvent(RefrigeratorManager.DelItemInRecipe event) {
        if(event.getStatus() == 0 && event.mReceiveBody.code == 1) {
            onBackPressed();
        }
        else {
            MyUtil.showToast(this, "다시 시도해 주세요.");
        }
    }

    private void initIngredientData() {
        Intent intent = getIntent();
        // Both JSON extras become fresh lists; the selection starts empty here and receives the
        // sub ingredients in initIngredientListView.
        mRecipeNo = intent.getStringExtra("recipe_no");
        dMainIngredientList = parsingStringToIngredient(intent.getStringExtra("recipe_main_ingre"));
        dSubIngredientList = parsingStringToIngredient(intent.getStringExtra("recipe_sub_ingre"));
        dSelectedIngredientList = new ArrayList<RecipeManager.Ingredient>();
    }

    // 뷰를 생산하는 부분
    private void initIngredientListView() {
        final LayoutInflater inflater = LayoutInflater.from(mContext);

        int iMainInitSize = dMainIngredientList.size();
        for(int i = 0; i < iMainInitSize; i++) {
            final RecipeManager.Ingredient ingredient = dMainIngredientList.get(i);
            // Inflated against the container for its layout params but not attached yet; addView
            // at the end of the loop attaches it.
            final View view = inflater.inflate(R.layout.item_clear_ingredient, mLayoutMainContainer, false);

            final ImageView imageCheckIcon = (ImageView) view.findViewById(R.id.image_item_clear_ingredient_check);
            imageCheckIcon.setImageDrawable(mDrawableIconCheckFalse);

            // Toggles this Ingredient's membership in the shared selection and switches the check
            // icon and selected state with it, so the row always mirrors the list.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(dSelectedIngredientList.contains(ingredient)) {
                        dSelectedIngredientList.remove(ingredient);
                        imageCheckIcon.setImageDrawable(mDrawableIconCheckFalse);
                        view.setSelected(false);
                    }
                    else {
                        dSelectedIngredientList.add(ingredient);
                        imageCheckIcon.setImageDrawable(mDrawableIconCheckTrue);
                        view.setSelected(true);
                    }
                }
            });

            TextView textIngredientTitle = (TextView) view.findViewById(R.id.text_item_clear_ingredient_title);
            textIngredientTitle.setText(ingredient.ingredient_title);

            mLayoutMainContainer.addView(view);
        }


        int iSubInitSize = dSubIngredientList.size();
        // Sub rows begin ticked, so every sub ingredient is selected before any click; one left
        // ticked while flagged "N" is sent to be added.
        dSelectedIngredientList.addAll(dSubIngredientList); // 보조 재료는 선택된 상태로 시작
        for(int i = 0; i < iSubInitSize; i++) {
            final RecipeManager.Ingredient ingredient = dSubIngredientList.get(i);
            final View view = inflater.inflate(R.layout.item_clear_ingredient, mLayoutSubContainer, false);

            final ImageView imageCheckIcon = (ImageView) view.findViewById(R.id.image_item_clear_ingredient_check);
            view.setSelected(true);
            imageCheckIcon.setImageDrawable(mDrawableIconCheckTrue);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(dSelectedIngredientList.contains(ingredient)) {
                        dSelectedIngredientList.remove(ingredient);
                        imageCheckIcon.setImageDrawable(mDrawableIconCheckFalse);
                        view.setSelected(false);
                    }
                    else {
                        dSelectedIngredientList.add(ingredient);
                        imageCheckIcon.setImageDrawable(mDrawableIconCheckTrue);
                        view.setSelected(true);
                    }
                }
            });

            TextView textIngredientTitle = (TextView) view.findViewById(R.id.text_item_clear_ingredient_title);
            textIngredientTitle.setText(ingredient.ingredient_title);

            mLayoutSubContainer.addView(view);
        }

        setEmptyView();
    }

    // 빈 값일경우 처리하는 부분
    private void setEmptyView() {
        // Placeholders are only ever shown, never hidden, which is enough because the lists do not
        // change once the screen is built.
        if(dMainIngredientList.isEmpty()) {
            mLayoutMainEmpty.setVisibility(View.VISIBLE);
        }
        if(dSubIngredientList.isEmpty()) {
            mLayoutSubEmpty.setVisibility(View.VISIBLE);
        }
    }

    private List<RecipeManager.Ingredient> parsingStringToIngredient(String jsonData) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type so Gson builds
        // Ingredient objects rather than plain maps.
        return gson.fromJson(jsonData, new TypeToken<List<RecipeManager.Ingredient>>(){}.getType());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so every close uses the clear ingredient animations, whether reached by
        // the close button, a success reply or the back key.
        overridePendingTransition(R.anim.clear_ingredient_in, R.anim.clear_ingredient_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this activity from the default bus so reply events stop reaching it once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
