/*
 * Shows the items stored in a refrigerator-like list so the user can tick some and either delete
 * them or move them to the freezer. onCreate picks a layout, binds the views, subscribes this
 * activity to events and calls requestLoadItemList. The LoadToCleanEvent handler sorts the items
 * by refri_type and flattens them into dItemListForView, with a header String before each new
 * type, and the grid adapter draws that list. A tap toggles an item in dSelectedItemList, and the
 * buttons send delete or move requests built from that list. The acknowledgement events drop the
 * selected items, clear the selection and reload the list.
 */
package net.ralranor.bobtime;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class CleanRefrigeratorActivity extends AppCompatActivity {

    /**
     * Passed to RefrigeratorManager.setFrom in onCreate.
     */
    private static final String FROM = "CleanRefrigeratorActivity | ";

    // Variable
    private List<RefrigeratorManager.Item> dSelectedItemList;

    // Data
    private List<Object> dItemListForView;

    // Controller
    private Context mContext;
    private MyApplication mApp;
    private Tracker mTracker;

    // Resource
    private RefriResource mResource;

    // Manager
    private RefrigeratorManager mRefrigeratorManager;

    // Adapter
    private RefriContentListAdapter mAdapterContentList;

    // Layout
    private RecyclerView mRecyclerContentList;
    private LinearLayout mLayoutEmpty;
    private RelativeLayout mLayoutDeleteAll;
    private RelativeLayout mLayoutMoveSelect;
    private RelativeLayout mLayoutDeleteSelect;

    // Button
    private ImageButton mImageCloseIcon;

    // TextView
    private TextView mTextNotice;

    private TextView mTextMoveSelectTitle;
    private TextView mTextDeleteSelectTitle;

    // Init Activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Init Controller, Resource, Manager
        mContext = getApplicationContext();
        mApp = (MyApplication)getApplication();

        // GA
        mTracker = mApp.getDefaultTracker();
        // Enables advertising-id collection on the Analytics tracker and sends one screen-view hit
        // for this screen on each onCreate.
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("CleanRefrigeratorActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Reset the Badge Count for App Icon
        MyUtil.updateBadgeCount(mApp, 0);

        mResource = RefriResource.getInstance(mContext);
        mRefrigeratorManager = new RefrigeratorManager(mContext).setFrom(FROM);

        // Create Data
        dSelectedItemList = new ArrayList<>();
        dItemListForView = new ArrayList<>();

        // Register Event Bus
        MyUtil.registerEventBus(this);

        // Get Intent Extra
        String cleanRefrigeratorType = getIntent().getStringExtra("clean_refri_type");

        // Create Layout
        if ("EXIT".equals(cleanRefrigeratorType)) {
            // The "EXIT" type only swaps the layout, so both layouts must contain every id bound
            // below, because the findViewById results are used without null checks.
            setContentView(R.layout.activity_clean_refrigerator_exit);
        } else {
            setContentView(R.layout.activity_clean_refrigerator);
        }


        // Bind Layout
        mImageCloseIcon = (ImageButton) findViewById(R.id.btn_clean_refri_close);
        mImageCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTextNotice = (TextView) findViewById(R.id.text_clean_refri_notice);
        mAdapterContentList = new RefriContentListAdapter();
        mRecyclerContentList = (RecyclerView)findViewById(R.id.recycler_clean_refri_content_container);
        mLayoutEmpty = (LinearLayout) findViewById(R.id.layout_clean_refri_empty);
        mLayoutDeleteAll = (RelativeLayout)findViewById(R.id.layout_plan_header_delete_all);
        mLayoutMoveSelect = (RelativeLayout)findViewById(R.id.layout_plan_header_move_select);
        mLayoutDeleteSelect = (RelativeLayout)findViewById(R.id.layout_plan_header_delete_select);
        mTextMoveSelectTitle = (TextView)findViewById(R.id.text_plan_header_move_select_title);
        mTextDeleteSelectTitle = (TextView)findViewById(R.id.text_plan_header_delete_select_title);

        // Create Layout Manager for RecyclerView
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, RefriContentListAdapter.COLUMN_COUNT);
        // Header Strings span all COLUMN_COUNT (5) columns and items take one each. For example,
        // ["냉장실", a, b, "냉동실", c] becomes a full-width header, a row holding a and b, another
        // header, then c.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return dItemListForView.get(position) instanceof String ? RefriContentListAdapter.COLUMN_COUNT : 1;
            }
        });

        mRecyclerContentList.setLayoutManager(gridLayoutManager);
        mRecyclerContentList.setAdapter(mAdapterContentList);
        mRecyclerContentList.addOnItemTouchListener(new RecyclerItemClickListener(mContext, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // 만약 카테고리 아이템이라면 클릭이벤트 취소
                if (dItemListForView.get(position) instanceof String) {
                    // Returning here also keeps setSelectedData from casting a header String to
                    // Item.
                    return;
                }

                // 선택된 Refri Item을 데이터 셋에 Setting
                setSelectedData(position);

                // Rebinds only the tapped cell, so its check mark follows the new selection state.
                mAdapterContentList.notifyItemChanged(position);

                // 선택된 아이템이 있다면 활성화
                if (dSelectedItemList.isEmpty()) {
                    // setButtonEnable only changes colours and backgrounds. The click listeners
                    // stay attached whatever the selection holds.
                    setButtonEnable(false);
                } else {
                    setButtonEnable(true);
                }
            }
        }));

        mLayoutDeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects every item currently shown, then issues the same delete request as the
                // selective delete.
                requestDeleteAllItem();
            }
        });
        mLayoutDeleteSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDeleteRefriItem();
            }
        });
        mLayoutMoveSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever dSelectedItemList holds, even when it is empty, because the
                // listener is never detached.
                requestAddToFreezer();
            }
        });

        // Show Notice Message with Intent
        String cleanRefriNotice = getIntent().getStringExtra("clean_refri_notice");

        // A non-empty "clean_refri_notice" extra replaces the default prompt. Either way the
        // notice is made visible.
        if (!StringUtils.isEmpty(cleanRefriNotice)) {
            mTextNotice.setText(cleanRefriNotice);
            mTextNotice.setVisibility(View.VISIBLE);
        } else {
            // Using Default Notice Message
            mTextNotice.setText("정리할 재료를 선택하세요!");
            mTextNotice.setVisibility(View.VISIBLE);
        }

        // Request List Of Fridge Contents
        requestLoadItemList();
    }

    // Request Delete Refri Item
    private void requestDeleteRefriItem() {
        // 선택된 아이템의 item_no 목록을 만들어 RefriManager의 cleanItems로 전달한다.
        List<String> selectedItemNoList = new ArrayList<>();

        // The request carries only the item_no of each selected item, in selection order.
        for (int i = 0, s = dSelectedItemList.size(); i < s; i++) {
            RefrigeratorManager.Item selectedItem = dSelectedItemList.get(i);
            selectedItemNoList.add(selectedItem.item_no);
        }

        // The result comes back asynchronously as a CleanRefriEvent, handled by onEvent below.
        mRefrigeratorManager.cleanItems(selectedItemNoList);
    }

    // Request Delete All Items
    private void requestDeleteAllItem() {
        // Select All Items in ListForView
        dSelectedItemList.clear();

        for (int i = 0, s = dItemListForView.size(); i < s; i++) {
            Object object = dItemListForView.get(i);
            if (object instanceof RefrigeratorManager.Item) {
                RefrigeratorManager.Item refriItem = (RefrigeratorManager.Item) object;
                dSelectedItemList.add(refriItem);
            }
        }

        // Server Request
        requestDeleteRefriItem();
    }

    // Send Request Delete Refri item && Receive Acknowledge
    @Subscribe
    public void onEvent(RefrigeratorManager.CleanRefriEvent cleanRefriEvent) {

        // Success requires both a status of 0 and a body code of 1. On any other result the
        // selection is kept, so the user can press the button again.
        if (cleanRefriEvent.getStatus() == 0 &&
                cleanRefriEvent.mReceiveBody.code == 1) {

            // Removing and notifying updates the grid at once. requestLoadItemList then clears the
            // list anyway and fetches it fresh from the manager.
            dItemListForView.removeAll(dSelectedItemList);
            dSelectedItemList.clear();

            mAdapterContentList.notifyDataSetChanged();

            // Set Button Status
            setButtonEnable(false);

            // Request to LoadItem List
            requestLoadItemList();

        } else {

            MyUtil.showToast(CleanRefrigeratorActivity.this, "다시 시도해 주세요.");
        }
    }

    // Request Add to Freezer
    private void requestAddToFreezer() {
        // 'I' : 냉동실, 'C' : 냉장실, 'O' : 상온
        List<RefrigeratorManager.NumToSet> numToSetList = new ArrayList<>();

        for (int i = 0, s = dSelectedItemList.size(); i < s; i++) {
            RefrigeratorManager.Item selectedItem = dSelectedItemList.get(i);
            // Pairs each selected item_no with "I", the freezer code, as the target type.
            RefrigeratorManager.NumToSet numToSet = mRefrigeratorManager.getNumToSet(selectedItem.item_no, "I");

            numToSetList.add(numToSet);
        }

        // Send Request to Server
        mRefrigeratorManager.changeRefriTypeInClean(numToSetList);
    }

    // Send Request for Add to Freezer && Receive Acknowledge
    @Subscribe
    public void onEvent(RefrigeratorManager.ChangeRefriTypeEventInClean changeRefriTypeEventInClean) {

        // Uses the same success test and the same removal, clear and reload steps as the delete
        // acknowledgement.
        if (changeRefriTypeEventInClean.getStatus() == 0 &&
                changeRefriTypeEventInClean.mReceiveBody.code == 1) {

            dItemListForView.removeAll(dSelectedItemList);
            dSelectedItemList.clear();

            mAdapterContentList.notifyDataSetChanged();

            // Set Button Status
            setButtonEnable(false);

            // Request to Load Item List
            requestLoadItemList();

        } else {

            MyUtil.showToast(CleanRefrigeratorActivity.this, "다시 시도해 주세요.");
        }
    }

    /**
     * Empties the grid before the request, so stale cells are not shown while the reply is
     * pending. createCartItemsForView only appends, so it depends on this clear.
     */
    private void requestLoadItemList() {

        // ListForView 정리
        dItemListForView.clear();
        mAdapterContentList.notifyDataSetChanged();

        // Server Request
        mRefrigeratorManager.loadBodyToClean();
    }

    // Data Load && Receive Acknowledge
    @Subscribe
    public void onEvent(RefrigeratorManager.LoadToCleanEvent loadToCleanEvent) {

        // Runs when the manager posts the list to clean. A failure shows a toast and leaves the
        // grid empty.
        if (loadToCleanEvent.getStatus() == 0 &&
                loadToCleanEvent.mReceiveBody.code == 1) {

            if(loadToCleanEvent.mReceiveBody.items.isEmpty()) {

                // With no items, the empty layout is shown and the grid stays empty after the
                // earlier clear.
                mLayoutEmpty.setVisibility(View.VISIBLE);
                mAdapterContentList.notifyDataSetChanged();

            } else {

                // Sorting ListItem
                sortByRefriType(loadToCleanEvent.mReceiveBody.items);

                // Create CartItem ListForView
                createCartItemsForView(loadToCleanEvent.mReceiveBody.items);

                mAdapterContentList.notifyDataSetChanged();
            }

        } else {

            MyUtil.showToast(CleanRefrigeratorActivity.this, "다시 시도해 주세요.");
        }
    }

    @Override
    public void onDestroy() {
        // Un-Register Event Bus
        EventBus.getDefault().unregister(this);
        // Unregisters from the default EventBus, so the onEvent handlers stop being called once
        // the activity is destroyed.
        super.onDestroy();
    }

    private void sortByRefriType(List<RefrigeratorManager.Item> refriContentItem) {

        Collections.sort(refriContentItem, new SortByRefriType());
    }

    /**
     * Orders items by String.compareTo on refri_type, so "C" sorts before "I" and "I" before "O".
     * Collections.sort is stable, so items of equal type keep their received order. A null
     * refri_type on the left side throws NullPointerException.
     */
    private class SortByRefriType implements Comparator<RefrigeratorManager.Item> {

        @Override
        public int compare(RefrigeratorManager.Item lhs, RefrigeratorManager.Item rhs) {
            return lhs.refri_type.compareTo(rhs.refri_type);
        }
    }


    private void createCartItemsForView(List<RefrigeratorManager.Item> refriContentItems) {

        // Starting from null makes the first item take the else branch unless its own refri_type
        // is null, in which case it is added without a header.
        String tempSaveRefriType = null;

        for (int i = 0, s = refriContentItems.size(); i < s; i++) {
            RefrigeratorManager.Item refriItem = refriContentItems.get(i);

            if (StringUtils.equals(tempSaveRefriType, refriItem.refri_type)) {
                dItemListForView.add(refriItem);
            } else {
                tempSaveRefriType = refriItem.refri_type;

                if (StringUtils.equals(refriItem.refri_type, "C")) {
                    dItemListForView.add("냉장실");
                } else if (StringUtils.equals(refriItem.refri_type, "I")) {
                    dItemListForView.add("냉동실");
                } else if (StringUtils.equals(refriItem.refri_type, "O")) {
                    dItemListForView.add("상온");
                }

                dItemListForView.add(refriItem);
            }
        }
    }

    // 선택된 아이템 셋팅
    private void setSelectedData(int position) {

        // The cast assumes position holds an Item. The click handler returns earlier for header
        // Strings.
        RefrigeratorManager.Item selectedItem = (RefrigeratorManager.Item) dItemListForView.get(position);

        // 이미 선택된 item이면 dSelectedItemList에서 삭제하고
        // 선택되지 않은 item이면 dSelectedItemList에 추가한다.
        if (dSelectedItemList.contains(selectedItem)) {
            dSelectedItemList.remove(selectedItem);
        } else {
            dSelectedItemList.add(selectedItem);
        }
    }

    // 버튼 활성화 및 비활성화
    private void setButtonEnable(boolean isEnable) {

        if (isEnable) {
            mLayoutMoveSelect.setBackgroundResource(R.drawable.selector_white_rect_box);
            mLayoutDeleteSelect.setBackgroundResource(R.drawable.selector_white_rect_box);
            mTextMoveSelectTitle.setTextColor(ContextCompat.getColor(mContext, R.color.dark));
            mTextDeleteSelectTitle.setTextColor(ContextCompat.getColor(mContext, R.color.dark));
        } else {
            mLayoutMoveSelect.setBackgroundResource(R.drawable.background_white_rect_box_disabled);
            mLayoutDeleteSelect.setBackgroundResource(R.drawable.background_white_rect_box_disabled);
            mTextMoveSelectTitle.setTextColor(ContextCompat.getColor(mContext, R.color.light_gray));
            mTextDeleteSelectTitle.setTextColor(ContextCompat.getColor(mContext, R.color.light_gray));
        }
    }


    private class RefriContentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Also read by the GridLayoutManager and the span lookup in onCreate, so headers always
         * fill exactly one row.
         */
        private static final int COLUMN_COUNT = 5;

        private static final int VIEW_TYPE_CATEGORY = 1;
        private static final int VIEW_TYPE_CONTENT = 2;

        public RefriContentListAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only the two view types returned by getItemViewType are handled. Any other value
            // would return null.
            RecyclerView.ViewHolder viewHolder = null;

            if (viewType == VIEW_TYPE_CATEGORY) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_refrigerator_common_category, parent, false);
                viewHolder = new CategoryViewHolder(v);
            } else if (viewType == VIEW_TYPE_CONTENT) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_refrigerator_clean_content, parent, false);
                viewHolder = new ContentViewHolder(v);
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            int viewType = getItemViewType(position);

            if (viewType == VIEW_TYPE_CATEGORY) {
                CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;

                categoryViewHolder.mTextCategoryTitle.setText((String) dItemListForView.get(position));
            } else if (viewType == VIEW_TYPE_CONTENT) {
                ContentViewHolder contentViewHolder = (ContentViewHolder) holder;

                RefrigeratorManager.Item refriContentItem = (RefrigeratorManager.Item) dItemListForView.get(position);

                // Set Image
                contentViewHolder.mImageContent.setImageURI(Uri.parse(refriContentItem.getImageUrl()));

                // Set Title
                contentViewHolder.mTextContentTitle.setText(refriContentItem.getTitle());

                // Set Check Status
                if (dSelectedItemList.contains(refriContentItem)) {
                    contentViewHolder.mImageCheck.setVisibility(View.VISIBLE);
                } else {
                    contentViewHolder.mImageCheck.setVisibility(View.GONE);
                }

                // Set Rotten Status
                int freshNotice = -1;
                if (StringUtils.equals(refriContentItem.item_type, "I")) {
                    freshNotice = Integer.parseInt(refriContentItem.ingredient.fresh_noti);
                } else if (StringUtils.equals(refriContentItem.item_type, "P")) {
                    freshNotice = Integer.parseInt(refriContentItem.pictem.fresh_noti);
                }

                // Set Color for Badge View && Visibility
                contentViewHolder.mLayoutBadge.setVisibility(View.VISIBLE);
                if (freshNotice == Const.REFRI_FRESH_BEST ) { // 0 일때 -> 녹색
                    contentViewHolder.mLayoutBadge.setBackgroundResource(R.drawable.background_fresh_badge_green);
                } else if (freshNotice == Const.REFRI_FRESH_NORMAL) {    // 1 일때 -> 노란색
                    contentViewHolder.mLayoutBadge.setBackgroundResource(R.drawable.background_fresh_badge_yellow);
                } else if (freshNotice == Const.REFRI_FRESH_BAD) {    // 2 일때 -> 빨간색
                    contentViewHolder.mLayoutBadge.setBackgroundResource(R.drawable.background_fresh_badge_red);
                } else {                    // 그 외 (-1 포함) -> 배지 숨김
                    contentViewHolder.mLayoutBadge.setVisibility(View.GONE);
                }

                // Set Past Day
                String pastDay = MyUtil.getPastDay(refriContentItem);
                contentViewHolder.mTextBadgeCount.setText(pastDay);

                // 글자 수가 2자를 넘어가면 글씨 크기를 작게한다.
                if (!StringUtils.isEmpty(pastDay) && pastDay.length() > 2) {
                    contentViewHolder.mTextBadgeCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7);
                } else {
                    contentViewHolder.mTextBadgeCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                }
            }
        }

        // RecyclerView에 등록될 ViewType을 결정해준다.
        @Override
        public int getItemViewType(int position) {

            // dItemListForView에서 (String) Category이면 Category_ViewType
            // dItemListForView에서 (Item)이면 Content_ViewType
            return dItemListForView.get(position) instanceof String ? VIEW_TYPE_CATEGORY : VIEW_TYPE_CONTENT;
        }

        @Override
        public int getItemCount() {
            // Returns 0 when the list is null, although onCreate creates it before the adapter is
            // attached.
            return dItemListForView == null ? 0 : dItemListForView.size();
        }

        // ContentViewHolder
        public class ContentViewHolder extends RecyclerView.ViewHolder {
            public SimpleDraweeView mImageContent;
            public RelativeLayout mLayoutBadge;
            public TextView mTextBadgeCount;
            public ImageView mImageCheck;
            public TextView mTextContentTitle;

            public ContentViewHolder(View itemView) {
                super(itemView);

                mImageContent = (SimpleDraweeView) itemView.findViewById(R.id.image_item_clean_refri_content);
                mLayoutBadge = (RelativeLayout) itemView.findViewById(R.id.layout_item_clean_refri_content_badge);
                mTextBadgeCount = (TextView) itemView.findViewById(R.id.text_item_clean_refri_content_badge_count);
                mImageCheck = (ImageView) itemView.findViewById(R.id.image_item_clean_refri_content_check);
                // The check icon drawable comes from RefriResource and is set once per holder.
                // onBindViewHolder only toggles its visibility.
                mImageCheck.setImageDrawable(mResource.mDrawableIconSelect);
                mTextContentTitle = (TextView) itemView.findViewById(R.id.text_item_clean_refri_content_title);
            }
        }

        // CategoryViewHolder
        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            public TextView mTextCategoryTitle;

            public CategoryViewHolder(View itemView) {
                super(itemView);

                // The header text is set in onBindViewHolder from the String entry at that
                // position.
                mTextCategoryTitle = (TextView)itemView.findViewById(R.id.text_item_refrigerator_category_title);

            }
        }
    }
}
