/*
 * Shows the goods of one category as a vertical list and opens a goods link when a row is tapped.
 * onCreate reads the category number from the arguments and the parent number from the hosting
 * MallActivity, builds a per-category tag and registers on the default EventBus. onActivityCreated
 * sets up the RecyclerView and only then asks MallManager for the goods; the matching
 * LoadGoodsEvent replaces the adapter's list and refreshes it. The adapter and its holder share
 * the mGoods list, which stays null, showing zero rows, until the first accepted load.
 */
package net.ralranor.bobtime;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;

import net.ralranor.bobtime.search.SearchResource;
import net.ralranor.bobtime.util.etc.EndlessRecyclerOnScrollListener;
import net.ralranor.bobtime.util.manager.BasketManager;
import net.ralranor.bobtime.util.manager.MallManager;

public class MallFragment extends Fragment {

    private static final String FROM = "MallFragment | ";

    private Context mContext;
    private MyApplication mApp;

    private EventBus mEventBus = EventBus.getDefault();

    private MallManager mMallManager;

    private String mCategoryNo;
    private String mParentNo;


    /**
     * Built as FROM plus the category number, for example "MallFragment | 12" for category "12";
     * every page's fragment receives every goods event on the shared bus, so comparing this tag
     * makes each fragment take only its own category's results.
     */
    private String mFrom;

    private RecyclerView mRecyclerItemList;
    private ItemAdapter mAdapterItem;

    private Tracker mTracker;

    private int mWhere;

    private SearchResource mResource;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getContext();
        mApp = (MyApplication) getActivity().getApplication();
        mResource = SearchResource.getInstance(mContext);

        mTracker = mApp.getDefaultTracker();
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("MallFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        mEventBus.register(this);

        // The arguments must be present, as MyPagerAdapter.getItem sets them, and the cast below
        // fails if the host is not a MallActivity.
        Bundle args = getArguments();

        final String categoryNo = args.getString("category_no");
        mCategoryNo = categoryNo;
        mFrom = FROM + mCategoryNo;
        MallActivity activity = (MallActivity)getActivity();
        // Read from the activity's public field, which its onCreate filled from the Intent before
        // any page existed.
        mParentNo = activity.mCategoryParentNo;
        mMallManager = new MallManager(mContext)
                .setFrom(mFrom);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_mall, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View view = getView();

        // recycler
        mRecyclerItemList = (RecyclerView) view.findViewById(R.id.recycler_mall_item_list);

        mAdapterItem = new ItemAdapter();

        final LinearLayoutManager llm = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);

        mRecyclerItemList.setAdapter(mAdapterItem);
        mRecyclerItemList.setLayoutManager(llm);

        // Reaching the end of the list requests nothing more, because onLoadMore is empty.
        mRecyclerItemList.addOnScrollListener(new EndlessRecyclerOnScrollListener(llm) {
            @Override
            public void onLoadMore(int current_page) {
                // do nothing
            }
        });
        // The request is made only after the adapter exists, because onEvent writes into
        // mAdapterItem.
        mMallManager.loadGoods(mParentNo,mCategoryNo);
    }
    @Override
    public void onDestroy() {
        // Balances the registration made in onCreate.
        mEventBus.unregister(this);

        super.onDestroy();
    }
    @Subscribe
    public void onEvent(MallManager.LoadGoodsEvent event) {
        // A non-zero status or another category's tag leaves the current list unchanged.
        if (event.getStatus() == 0 && mFrom.equals(event.getFrom())) {
            // The adapter keeps a reference to the received list, and notifyDataSetChanged redraws
            // every row.
            mAdapterItem.setGoods(event.mReceiveBody.goods);
            mAdapterItem.notifyDataSetChanged();
        }
        return;
    }
    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Null until setGoods is called; getItemCount, binding and click handling all treat null
         * as an empty list.
         */
        private ArrayList<BasketManager.Good> mGoods = null;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View view = inflater.inflate(R.layout.item_mall_item, parent, false);

            return new ItemHolder(view);
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            // Holders of another type, or positions outside the current list, are left as they
            // were.
            if (!(holder instanceof ItemHolder)) {
                return;
            }

            if (i >= 0) {
                if (mGoods != null && i < mGoods.size()) {
                    final ItemHolder holderItem = (ItemHolder) holder;

                    BasketManager.Good goods = mGoods.get(i);

                    holderItem.mTextTitle.setText(goods.goods_title);
                    holderItem.mTextPrice.setText(goods.goods_price_title);
                    holderItem.mImagePhoto.setImageURI(Uri.parse(goods.goods_imgurl));
                    holderItem.mImageShop.setImageURI(Uri.parse(goods.shop_imgurl));

                    // The review count arrives as a string; exactly "0" clears the label, while
                    // any other value, for example "15", is shown in bold followed by the review
                    // wording.
                    if(!"0".equals(goods.goods_review_count)) {
                        holderItem.mTextReviewInfo.setText(Html.fromHtml("<b>"+goods.goods_review_count+"</b>명의 구매리뷰"));
                    } else {
                        holderItem.mTextReviewInfo.setText("");
                    }

                }
            }
        }

        public void setGoods(ArrayList<BasketManager.Good> goods) {
            this.mGoods = goods;
        }

        @Override
        public int getItemCount() {
            return mGoods == null ? 0 : mGoods.size();
        }

        public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public SimpleDraweeView mImagePhoto;
            public SimpleDraweeView mImageShop;
            public TextView mTextTitle;
            public TextView mTextPrice;
            public TextView mTextReviewInfo;

            public ItemHolder(View view) {
                super(view);
                view.setOnClickListener(this);

                mImagePhoto = (SimpleDraweeView) view.findViewById(R.id.image_item_mall_item_main_photo);
                mImageShop = (SimpleDraweeView) view.findViewById(R.id.image_item_mall_item_shop);
                mTextTitle = (TextView)view.findViewById(R.id.text_item_mall_item_title);
                mTextPrice = (TextView)view.findViewById(R.id.text_item_mall_item_price);
                mTextReviewInfo = (TextView)view.findViewById(R.id.text_item_mall_item_review_info);

            }
            @Override
            public void onClick(View view) {
                int idx = getAdapterPosition();

                // getAdapterPosition returns -1 while the row has no position, for example during
                // a layout update, so the range check keeps the lookup inside the list.
                if( idx >= 0 && mGoods != null && idx < mGoods.size()) {

                    BasketManager.Good goods = mGoods.get(idx);

                    // The link opens in whatever app handles ACTION_VIEW, then a toast names the
                    // shop and an analytics event records the tapped goods title under
                    // CLK_MALL_GOODS.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(goods.goods_linkurl));
                    startActivity(browserIntent);
                    Toast.makeText(mContext, goods.shop_title + " 쇼핑몰로 이동합니다.", Toast.LENGTH_SHORT).show();
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("CLK_MALL_GOODS")
                            .setAction(goods.goods_title)
                            .build());
                }
            }
        }
    }
}
