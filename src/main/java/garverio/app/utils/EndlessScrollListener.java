package garverio.app.utils;

import android.widget.AbsListView;

/**
 * Asks for the next page when the list comes within visibleThreshold items of its end. After a
 * request was started, it asks again only once the item count has grown.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private int visibleThreshold;
    /**
     * loading starts true, so the first non-empty list counts as page 1. Example: 10 items give
     * currentPage 1 and then onLoadMore(2, 10).
     */
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    /**
     * True while waiting for the item count to grow.
     */
    private boolean loading = true;

    public EndlessScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The list was emptied or shortened: count the growth from the new size.
        if (totalItemCount < previousTotalItemCount) {
            previousTotalItemCount = totalItemCount;
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }
        // Example: 20 items, first visible 12, 5 visible, threshold 3. 12 + 5 + 3 = 20 ≥ 20, so
        // the next page is asked for.
        if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            // When this returns false, loading stays false and the next scroll callback asks
            // again.
            loading = onLoadMore(currentPage + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Returns true only if more data is actually being loaded.
     */
    public abstract boolean onLoadMore(int page, int totalItemsCount);
}
