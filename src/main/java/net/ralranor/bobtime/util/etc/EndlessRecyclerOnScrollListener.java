package net.ralranor.bobtime.util.etc;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore(2), onLoadMore(3), ... when the list is scrolled to within VISIBLE_THRESHOLD
 * rows of its end. After a call it waits until the list has grown before it asks again, so a page
 * is never requested twice. Subclasses reset previousTotal to 0 and current_page to 1 to start
 * over with a new list.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    /** Item count when the last page arrived. */
    protected int previousTotal = 0;
    /** Last page asked for (or loaded first). */
    protected int current_page = 1;
    /** True from a load-more call until the list grows. */
    private boolean loading = true;

    private LinearLayoutManager mLinearLayoutManager;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = mLinearLayoutManager.getChildCount();
        int totalItemCount = mLinearLayoutManager.getItemCount();
        int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        // An empty list has no next page to fetch; its first page is requested elsewhere.
        if (!loading && totalItemCount > 0
                && (totalItemCount - visibleItemCount) <= (firstVisibleItem + VISIBLE_THRESHOLD)) {
            current_page++;
            onLoadMore(current_page);
            loading = true;
        }
    }

    public abstract void onLoadMore(int current_page);
}
