/*
 * Shows stored ingredients in a five-column grid grouped under storage-type headers, lets the user
 * tap items to mark them, and sends the marked items to be cleaned. Data moves through EventBus:
 * requestLoadItemList asks RefrigeratorManager for the list, and the LoadToCleanEvent handler
 * sorts it by refri_type and flattens it into dItemListForView. That list mixes header Strings and
 * Item objects, and both the span lookup and the adapter branch on instanceof String. Taps collect
 * items in dSelectedItemList, the delete button sends their item numbers, and a successful
 * CleanRefriEvent drops them and reloads. Back and the exit button call finishAffinity, which also
 * finishes the activities below this one that share its affinity.
 */
package net.ralranor.bobtime;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.ralranor.bobtime.refrigerator.RefriResource;
import net.ralranor.bobtime.util.Const;
import net.ralranor.bobtime.util.MyUtil;
import net.ralranor.bobtime.util.RecyclerItemClickListener;
import net.ralranor.bobtime.util.manager.RefrigeratorManager;

import org.apache.commons.lang3.StringUtils;

public class ExitRefrigeratorActivity extends AppCompatActivity {
    private Context mContext;
    /**
     * Flattened grid contents: a String entry is a storage-type header and any other entry is a
     * RefrigeratorManager.Item. It is cleared on every reload.
     */
    private List<Object> dItemListForView;
    private ImageButton mImageCloseIcon;
    private TextView mTextNotice;
    private RelativeLayout mLayoutDeleteSelect;
    private TextView mTextDeleteSelectTitle;
    private TextView mTextMoveSelectTitle;
    private RelativeLayout mLayoutAdd;
    private RelativeLayout mLayoutExit;
    private Tracker mTracker;
    private RecyclerView mRecyclerContentList;
    private LinearLayout mLayoutEmpty;
    private RefriContentListAdapter mAdapterContentList;
    private RefrigeratorManager mRefrigeratorManager;
    /**
     * Items tapped since the last successful clean, in tap order. Their item_no values are what
     * the delete button sends.
     */
    private List<RefrigeratorManager.Item> dSelectedItemList;
    private MyApplication mApp;
    private RefriResource mResource;
    /**
     * Tag handed to RefrigeratorManager.setFrom so the manager knows which screen made the
     * request.
     */
    private static final String FROM = "ExitRefrigeratorActivity | ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();

        //GA 관련
        mApp = (MyApplication) getApplication();
        mTracker = mApp.getDefaultTracker();

        // A screen-view hit is sent each time the activity is created, not only on first launch.
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("ExitRefrigeratorActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mResource = RefriResource.getInstance(mContext);
        mRefrigeratorManager = new RefrigeratorManager(mContext).setFrom(FROM);
        dSelectedItemList = new ArrayList<>();
        dItemListForView = new ArrayList<>();

        // Registration happens before requestLoadItemList at the end of onCreate, so the load's
        // LoadToCleanEvent can reach this activity's handlers.
        MyUtil.registerEventBus(this);

        //화면 뷰 연결
        setContentView(R.layout.activity_exit_refrigerator);

        mImageCloseIcon = (ImageButton) findViewById(R.id.btn_exit_refri_close);
        mImageCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTextNotice = (TextView) findViewById(R.id.text_exit_refri_notice);

        //컨텐츠 부분 어댑터
        mAdapterContentList = new RefriContentListAdapter();

        mRecyclerContentList = (RecyclerView) findViewById(R.id.recycler_exit_refri_content_container);
        mLayoutEmpty = (LinearLayout) findViewById(R.id.layout_exit_refri_empty);
        mLayoutAdd = (RelativeLayout) findViewById(R.id.layout_exit_refrigerator_add);
        mLayoutExit = (RelativeLayout) findViewById(R.id.layout_plan_header_exit_select);

        mLayoutDeleteSelect = (RelativeLayout) findViewById(R.id.layout_plan_header_delete_select);
        mTextDeleteSelectTitle = (TextView) findViewById(R.id.text_plan_header_delete_select_title);

        // The 5 columns here must match the 5 returned by the span lookup, or header rows would
        // not fill a whole line.
        GridLayoutManager manager = new GridLayoutManager(mContext, 5);

        //카테고리 헤더는 한 줄 전체를 차지
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header takes all 5 spans, which forces the next item onto a new row. For
                // example, [header, item, item, header, item] lays out as the header, a row of two
                // items, the second header, then a row with one item.
                return (dItemListForView.get(position) instanceof String) ? 5 : 1;
            }
        });

        //재료 그리드
        mRecyclerContentList.setLayoutManager(manager);
        mRecyclerContentList.setAdapter(mAdapterContentList);
        mRecyclerContentList.addOnItemTouchListener(new RecyclerItemClickListener(mContext, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps on headers are ignored; deleteItem's cast to Item relies on this check.
                if (!(dItemListForView.get(position) instanceof String)) {
                    FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.layout_item_clean_refri_content_frame);
                    Animation aniClick = mResource.getClickAnimation(frameLayout);

                    frameLayout.startAnimation(aniClick);

                    // deleteItem sets item.deleted before the rebind, so notifyItemChanged redraws
                    // the cell with its frame hidden.
                    deleteItem(position);

                    mAdapterContentList.notifyItemChanged(position);
                }
            }
        }));

        //재료 추가
        mLayoutAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddIngredientActivity.class);

                intent.putExtra("where", 2);
                startActivity(intent);
            }
        });

        //선택한 재료 삭제
        mLayoutDeleteSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDeleteRefriItem();
            }
        });

        //나가기
        mLayoutExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitApp();
            }
        });

        //안내 문구 표시, 전달받은 문구가 없으면 기본 문구
        String notice = getIntent().getStringExtra("clean_refri_notice");
        // StringUtils.isEmpty is true for both null and "", so a missing extra also falls back to
        // the default notice.
        if(!StringUtils.isEmpty(notice)) {
            mTextNotice.setText(Html.fromHtml(notice));
            mTextNotice.setVisibility(View.VISIBLE);
        } else {
            mTextNotice.setText("정리할 재료를 선택하세요!");
            mTextNotice.setVisibility(View.VISIBLE);
        }

        //냉장고 데이터 가져오기
        requestLoadItemList();
    }

    private void requestDeleteRefriItem() {
        // item_no values are collected in the order the items were tapped; an empty selection
        // sends an empty list.
        List<String> selectedItemNos = new ArrayList<>();
        int size = dSelectedItemList.size();
        for(int i = 0; i < size; i++) {
            RefrigeratorManager.Item item = dSelectedItemList.get(i);
            selectedItemNos.add(item.item_no);
        }

        // Sends the item_no of every selected item. The outcome arrives as
        // CleanRefriEvent.
        mRefrigeratorManager.cleanItems(selectedItemNos);
    }

    @Subscribe
    public void onEvent(RefrigeratorManager.CleanRefriEvent e) {
        // Success needs both the transport status 0 and a body code of 1; any other combination
        // only shows a retry toast and keeps the selection.
        if(e.getStatus() == 0 && e.mReceiveBody.code == 1) {
            //선택한 재료가 지워졌을 경우
            dItemListForView.removeAll(dSelectedItemList);
            dSelectedItemList.clear();

            mAdapterContentList.notifyDataSetChanged();
            // Puts the delete button back to its disabled look now that the selection is empty.
            setButtonEnable(false);

            requestLoadItemList();
        } else {
            MyUtil.showToast(this, "다시 시도해 주세요.");
        }
    }

    private void requestLoadItemList() {
        // Clearing and notifying before the request keeps the grid from showing stale items while
        // the load is pending.
        dItemListForView.clear();
        mAdapterContentList.notifyDataSetChanged();
        mRefrigeratorManager.loadBodyToClean();
    }

    @Subscribe
    public void onEvent(RefrigeratorManager.LoadToCleanEvent e) {
        // A failed load leaves the list empty, as cleared by requestLoadItemList.
        if(e.getStatus() == 0 && e.mReceiveBody.code == 1) {
            //데이터 갱신
            dItemListForView.clear();

            // The list was already cleared above, so an empty result shows only the empty-state
            // layout.
            if(e.mReceiveBody.items.isEmpty()) {
                mLayoutEmpty.setVisibility(View.VISIBLE);
                mAdapterContentList.notifyDataSetChanged();
            } else {
                if(mLayoutEmpty.getVisibility() != View.GONE) {
                    mLayoutEmpty.setVisibility(View.GONE);
                }

                //보관타입으로 정렬
                sortByRefriType(e.mReceiveBody.items);
                createCartItemsForView(e.mReceiveBody.items);

                mAdapterContentList.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters so EventBus stops delivering load and clean events to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void sortByRefriType(List<RefrigeratorManager.Item> refriContentItem) {
        // Collections.sort is stable, so items of one type keep the server's order. String
        // ordering puts "C" before "I" before "O".
        Collections.sort(refriContentItem, new SortByRefriType());
    }

    private void createCartItemsForView(List<RefrigeratorManager.Item> refriContentItems) {
        // Starting at null makes the first item always open a group, unless its own refri_type is
        // null.
        String tempSaveRefriType = null;
        int size = refriContentItems.size();
        for(int i = 0; i < size; i++) {
            RefrigeratorManager.Item refriItem = refriContentItems.get(i);

            //보관 타입이 비었거나, 달라서 새로 추가해야할 경우
            if(!StringUtils.equals(tempSaveRefriType, refriItem.refri_type)) {
                tempSaveRefriType = refriItem.refri_type; //보관 타입 등록
                if(StringUtils.equals(refriItem.refri_type, "C")) {
                    dItemListForView.add("냉장실"); //헤더 추가
                } else if(StringUtils.equals(refriItem.refri_type, "I")) {
                    dItemListForView.add("냉동실");
                } else if(StringUtils.equals(refriItem.refri_type, "O")) {
                    dItemListForView.add("상온");
                }

                dItemListForView.add(refriItem); //아이템 추가
            } else {
                dItemListForView.add(refriItem); //아이템 추가
            }
        }
    }

    private class SortByRefriType implements Comparator<RefrigeratorManager.Item> {
        @Override
        public int compare(RefrigeratorManager.Item lhs, RefrigeratorManager.Item rhs) {
            // Calls compareTo on lhs.refri_type, so refri_type must be non-null.
            return lhs.refri_type.compareTo(rhs.refri_type);
        }
    }

    private class RefriContentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * getItemViewType returns one of these two values for every position.
         */
        private static final int VIEW_TYPE_CATEGORY = 1;
        private static final int VIEW_TYPE_CONTENT = 2;

        private static final int COLUMN_COUNT = 5;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Would stay null only for a view type other than the two constants, which
            // getItemViewType never returns.
            RecyclerView.ViewHolder viewHolder = null;
            View v;

            if(viewType == VIEW_TYPE_CATEGORY) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_refrigerator_common_category, parent, false);
                viewHolder = new CategoryViewHolder(v);
            } else if(viewType == VIEW_TYPE_CONTENT) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_refrigerator_clean_content, parent, false);
                viewHolder = new ContentViewHolder(v);
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType == VIEW_TYPE_CATEGORY) {
                CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
                viewHolder.mTextCategoryTitle.setText((String) dItemListForView.get(position));
            } else if (viewType == VIEW_TYPE_CONTENT) {
                ContentViewHolder viewHolder = (ContentViewHolder) holder;
                RefrigeratorManager.Item item = (RefrigeratorManager.Item) dItemListForView.get(position);

                viewHolder.mImageContent.setImageURI(Uri.parse(item.getImageUrl()));
                viewHolder.mTextContentTitle.setText(item.getTitle());

                // INVISIBLE rather than GONE keeps the cell's space, so a marked item leaves a
                // blank slot and later cells don't shift until the next reload.
                if(item.deleted) {
                    viewHolder.mLayoutFrame.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.mLayoutFrame.setVisibility(View.VISIBLE);
                }

                // Item type "I" reads freshness from ingredient and "P" from pictem; both must
                // hold a decimal integer, because parseInt throws otherwise. For other item types
                // -1 stays and, unless it equals one of the freshness constants, hides the badge.
                int freshNotice = -1;
                if (StringUtils.equals(item.item_type, "I")) {
                    freshNotice = Integer.parseInt(item.ingredient.fresh_noti);
                } else if (StringUtils.equals(item.item_type, "P")) {
                    freshNotice = Integer.parseInt(item.pictem.fresh_noti);
                }
                // The badge is made visible first because recycled holders may carry GONE from an
                // earlier bind.
                viewHolder.mLayoutBadge.setVisibility(View.VISIBLE);
                if (freshNotice == Const.REFRI_FRESH_BEST) {
                    viewHolder.mLayoutBadge.setBackgroundResource(R.drawable.background_fresh_badge_green);
                } else if (freshNotice == Const.REFRI_FRESH_NORMAL) {
                    viewHolder.mLayoutBadge.setBackgroundResource(R.drawable.background_fresh_badge_yellow);
                } else if (freshNotice == Const.REFRI_FRESH_BAD) {
                    viewHolder.mLayoutBadge.setBackgroundResource(R.drawable.background_fresh_badge_red);
                } else {
                    viewHolder.mLayoutBadge.setVisibility(View.GONE);
                }

                String text = MyUtil.getPastDay(item);
                viewHolder.mTextBadgeCount.setText(text);

                // Longer badge text gets a smaller font to fit the badge. For example, "12" is
                // drawn at 9dip and "123" at 7dip; empty text uses 9dip.
                if(!StringUtils.isEmpty(text) && text.length() > 2) {
                    viewHolder.mTextBadgeCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
                } else {
                    viewHolder.mTextBadgeCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Uses the same instanceof String test as the span lookup, so headers are both
            // full-width and bound as categories.
            return dItemListForView.get(position) instanceof String ? VIEW_TYPE_CATEGORY : VIEW_TYPE_CONTENT;
        }

        @Override
        public int getItemCount() {
            // Null-guarded, although onCreate sets dItemListForView before the adapter is
            // attached.
            return dItemListForView == null ? 0 : dItemListForView.size();
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            public TextView mTextCategoryTitle;

            public CategoryViewHolder(View itemView) {
                super(itemView);

                mTextCategoryTitle = (TextView) itemView.findViewById(R.id.text_item_refrigerator_category_title);
            }
        }

        public class ContentViewHolder extends RecyclerView.ViewHolder {
            public FrameLayout mLayoutFrame;
            public SimpleDraweeView mImageContent;
            public RelativeLayout mLayoutBadge;
            public TextView mTextBadgeCount;
            public ImageView mImageCheck;
            public TextView mTextContentTitle;

            public ContentViewHolder(View itemView) {
                super(itemView);

                mLayoutFrame = (FrameLayout) itemView.findViewById(R.id.layout_item_clean_refri_content_frame);
                mImageContent = (SimpleDraweeView) itemView.findViewById(R.id.image_item_clean_refri_content);
                mLayoutBadge = (RelativeLayout) itemView.findViewById(R.id.layout_item_clean_refri_content_badge);
                mTextBadgeCount = (TextView) itemView.findViewById(R.id.text_item_clean_refri_content_badge_count);
                mImageCheck = (ImageView) itemView.findViewById(R.id.image_item_clean_refri_content_check);
                // Each content holder shows the shared select icon drawable held by RefriResource.
                mImageCheck.setImageDrawable(mResource.mDrawableIconSelect);
                mTextContentTitle = (TextView) itemView.findViewById(R.id.text_item_clean_refri_content_title);
            }
        }
    }

    private void deleteItem(int position) {
        // The cast assumes the position holds an Item, which the tap listener checks before
        // calling.
        RefrigeratorManager.Item item = (RefrigeratorManager.Item) dItemListForView.get(position);
        // onBindViewHolder reads this flag to hide the frame; it stays set on this Item object
        // until a reload replaces the list.
        item.deleted = true;
        dSelectedItemList.add(item);

        // delItem is called on every tap, separately from the batch cleanItems call that the
        // delete button makes later.
        mRefrigeratorManager.delItem(item.item_no);
    }

    /**
     * Changes only the background and title colour; the click listener stays attached in both
     * states.
     */
    private void setButtonEnable(boolean enable) {
        if(enable) {
            mLayoutDeleteSelect.setBackgroundResource(R.drawable.selector_white_rect_box);
            mTextDeleteSelectTitle.setTextColor(ContextCompat.getColor(mContext, R.color.dark));
        } else {
            mLayoutDeleteSelect.setBackgroundResource(R.drawable.background_white_rect_box_disabled);
            mTextDeleteSelectTitle.setTextColor(ContextCompat.getColor(mContext, R.color.light_gray));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animations turns off the transition when this activity goes to the
        // background.
        overridePendingTransition(0, 0);
    }

    // 뒤로가기 시 앱 종료
    @Override
    public void onBackPressed(){
        // Back goes through exitApp, so it leaves the whole affinity stack instead of only this
        // screen.
        exitApp();
    }

    public void exitApp() {
        // finishAffinity finishes this activity and the activities directly below it in the task
        // that share its affinity.
        finishAffinity();
    }
}
