/*
 * Hosts a RecyclerView in an optional swipe-to-refresh container and handles three things:
 * switching between the list and an empty view, requesting the next page as the user nears the
 * end, and tracking when data was last refreshed so callers can tell if it is stale. Subclasses
 * opt into paging by overriding canLoadMore and onLoadMore and handle pulls in onRefresh. The
 * adapter is held in a field and reattached whenever the view is recreated, and the refresh time
 * is kept across saved state.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.View;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.views.adapters.LoadMoreAdapter;
import com.weldaza.fma.views.sessiontypes.decoration.SeparatorDecoration;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class RefreshableListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String SAVED_STATE_TIMESTAMP = "ScheduleMainAbstract.SAVED_STATE_TIMESTAMP";
    /**
     * Five minutes, 300000 ms; data refreshed longer ago than this counts as stale.
     */
    private static final int REFRESH_INTERVAL_MS = (int) TimeUnit.MINUTES.toMillis(5);

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView mRecyclerView;
    private Adapter<? extends ViewHolder> listAdapter;
    private View emptyView;
    private boolean hasMore;
    /**
     * Set when a page load starts and blocks further scroll-triggered loads until
     * setLoadingMore(false) or onPause clears it.
     */
    private boolean loadingMore;
    /**
     * Wall-clock milliseconds of the last refresh; 0 means none recorded, which isDataStale treats
     * as fresh unless the list is empty.
     */
    private long lastRefreshMillis;

    @Override
    public void onPause() {
        super.onPause();

        // Clearing both flags means a load cut short by pausing does not leave paging blocked
        // after resume.
        setRefreshing(false);
        setLoadingMore(false);
        getDialogHelper().dismissProgressDialog();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            lastRefreshMillis = savedInstanceState.getLong(SAVED_STATE_TIMESTAMP);
        }

        // The empty view is found first because setupViews ends with updateVisibility, which reads
        // it.
        setupEmptyView(view);
        setupViews(view);

        // The adapter field outlives the view, so a recreated view gets the earlier adapter back.
        if (listAdapter != null) {
            setListAdapter(listAdapter);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong(SAVED_STATE_TIMESTAMP, lastRefreshMillis);
        super.onSaveInstanceState(outState);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setRefreshing(boolean refreshing) {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(refreshing);
        }
    }

    public boolean isRefreshing() {
        return swipeRefresh != null ? swipeRefresh.isRefreshing() : false;
    }

    public View getEmptyView() {
        return emptyView;
    }

    protected void updateVisibility() {
        // Show the list view if its adapter has any items, if pagination is in use or if there is no empty view
        int count = 0;
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            count = mRecyclerView.getLayoutManager().getItemCount();
        }
        boolean hasData = true;
        // While more pages are expected, or with no empty view, the list stays visible even at
        // zero items so scrolling can still request pages.
        if (!hasMore && emptyView != null) {
            hasData = count > 0;
        }

        // When a swipe container exists it is hidden or shown as a whole instead of the list
        // alone.
        if (swipeRefresh != null) {
            swipeRefresh.setVisibility(hasData ? View.VISIBLE : View.GONE);
        } else if (mRecyclerView != null) {
            mRecyclerView.setVisibility(hasData ? View.VISIBLE : View.GONE);
        }

        if (emptyView != null) {
            emptyView.setVisibility(hasData ? View.GONE : View.VISIBLE);
        }
    }

    protected void setupEmptyView(View view) {
        emptyView = view.findViewById(android.R.id.empty);
        if (emptyView != null) {
            if (emptyView instanceof TextView) {
                // Set an exclamation icon above the empty text if the view is a TextView
                IconDrawable drawable = new IconDrawable(getActivity(), FontAwesomeIcons.fa_exclamation_circle)
                        .colorRes(R.color.menuPrimaryText)
                        .sizeDp(150);
                ((TextView) emptyView).setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            }
            // Starts hidden; updateVisibility decides later whether it shows.
            emptyView.setVisibility(View.GONE);
        }
    }

    public void addItemDivider(RecyclerView view) {
        view.addItemDecoration(new SeparatorDecoration(getContext()));
    }

    public void setupViews(View view) {
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeResources(R.color.primaryAction, R.color.navigationBarBackground, R.color.neutralAction, R.color.contactAction);
            swipeRefresh.setOnRefreshListener(this);
        }

        // The layout must hold a RecyclerView with android.R.id.list, since it is used straight
        // away.
        mRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);

        addItemDivider(mRecyclerView);
        mRecyclerView.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // Skips scroll events during a refresh or page load, so only one load is
                        // requested at a time.
                        if (!isRefreshing() && !loadingMore) {  // not already refreshing
                            // The list must use a LinearLayoutManager for this cast.
                            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            int totalItemCount = layoutManager.getItemCount();
                            int lastItem = layoutManager.findLastVisibleItemPosition();
                            if (canLoadMore()) {
                                // If not loading more, preload data when there are only 3 items left to show
                                if (lastItem + 3 >= totalItemCount) {
                                    // Set before onLoadMore so scroll events raised during the
                                    // call are ignored; setLoadingMore then passes the state to a
                                    // LoadMoreAdapter.
                                    loadingMore = true;
                                    onLoadMore();
                                    setLoadingMore(true);
                                }
                            }
                        } // not refreshing
                    }
                }
        );

        updateVisibility();
    }

    /**
     * Changing hasMore can flip between list and empty view, so visibility is recomputed.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        updateVisibility();
    }

    public void setListAdapter(Adapter<? extends ViewHolder> adapter) {
        this.listAdapter = adapter;

        if (mRecyclerView != null) {
            // Before the view exists the adapter is only stored; onViewCreated attaches it later.
            mRecyclerView.setAdapter(adapter);
        }
        updateVisibility();
    }

    public Adapter<? extends ViewHolder> getListAdapter() {
        return listAdapter;
    }

    protected void onLoadMore() { }

    protected boolean canLoadMore() {
        return false;
    }

    @Override
    public void onRefresh() { }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * Any other adapter type sees no change; only this fragment's flag is updated.
     */
    public void setLoadingMore(boolean isLoadingMore) {
        loadingMore = isLoadingMore;
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null
            && recyclerView.getAdapter() != null
            && recyclerView.getAdapter() instanceof LoadMoreAdapter)
        {
            ((LoadMoreAdapter) recyclerView.getAdapter()).setLoadingMore(isLoadingMore);
        }
    }

    public void markRefreshed() {
        lastRefreshMillis = Calendar.getInstance().getTime().getTime();
    }

    public boolean isDataStale() {
        long now = Calendar.getInstance().getTime().getTime();
        int listCount = listAdapter != null ? listAdapter.getItemCount() : 0;
        // && binds before ||, so this is true whenever the list is empty, and otherwise only when
        // a refresh was recorded more than 300000 ms ago.
        return lastRefreshMillis > 0 && now - lastRefreshMillis > REFRESH_INTERVAL_MS ||
                listCount == 0;
    }

    public void expireData() {
        markRefreshed();
        // Moves the timestamp 300001 ms back, so the elapsed time already exceeds the interval
        // while staying above 0, and isDataStale returns true.
        lastRefreshMillis -= (REFRESH_INTERVAL_MS + 1);
    }
}
