package net.ralranor.bobtime.refrigerator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import net.ralranor.bobtime.R;
import net.ralranor.bobtime.util.MyUtil;

/**
 *  Refrigerator 에서 사용하는 리소스 및 상수 변수 관리
 */
public class RefriResource {

    /**
     * The singleton is built from the first Context passed in. Later contexts are ignored, so all
     * pixel sizes follow that first context's display.
     */
    private static RefriResource instance = null;

    public int mDP_30;
    public int mDP_10;

    public Drawable mDrawableIconPlus; //플러스 아이콘
    public Drawable mDrawableIconClean; //수정 아이콘
    public Drawable mDrawableIconTrash; //쓰레기통 아이콘

    public Drawable mDrawableIconSelect;//재료 선택 아이콘
    public Drawable mDrawableIconBatteryBest; //배터리 상태(좋음)
    public Drawable mDrawableIconBatteryNormal;//배터리 상태(보통)
    public Drawable mDrawableIconBatteryBad; //배터리 상태(나쁨)

    //아이템 콘텐츠 이미지 지름
    public static float CONTENT_IMAGE_DIAMETER; //현재 설정 상태 60DP

    public Animation mAnimationClick;//냉장고 재료 클릭 시 애니메이션


    private RefriResource(Context context) {
        mDrawableIconPlus = ContextCompat.getDrawable(context, R.drawable.icon_plus);
        mDrawableIconClean = ContextCompat.getDrawable(context, R.drawable.icon_edit);
        mDrawableIconTrash = ContextCompat.getDrawable(context, R.drawable.icon_trash);
        mDrawableIconSelect = ContextCompat.getDrawable(context, R.drawable.icon_select);
        mDrawableIconBatteryBest = ContextCompat.getDrawable(context, R.drawable.icon_battery_3);
        mDrawableIconBatteryNormal = ContextCompat.getDrawable(context, R.drawable.icon_battery_2);
        mDrawableIconBatteryBad = ContextCompat.getDrawable(context, R.drawable.icon_battery_1);

        mAnimationClick= AnimationUtils.loadAnimation(context, R.anim.search_ingredient_click);

        mDP_30 = MyUtil.dp2px(context, 30);
        mDP_10 = MyUtil.dp2px(context, 10);

        CONTENT_IMAGE_DIAMETER = MyUtil.dp2px(context, 60);
    }

    /**
     * synchronized ensures that concurrent first calls create only one instance.
     */
    public static synchronized RefriResource getInstance(Context context) {
        if (instance == null) {
            instance = new RefriResource(context);
        }
        return instance;
    }

    /**
     * 클릭 애니메이션 셋팅
     * 클릭 애니메이션 결과값을 리턴
     */
    public Animation getClickAnimation(final View view) {
        // Each call loads its own Animation, so every clicked view is set INVISIBLE when its
        // animation ends.
        Animation animationClick = AnimationUtils.loadAnimation(view.getContext(), R.anim.search_ingredient_click);
        animationClick.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE hides the view but keeps its layout space.
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return animationClick;
    }
}
