// Stand-in for EasyRecyclerView's EasyRecyclerView: a RecyclerView inside a SwipeRefreshLayout,
// with an empty view ("No data") that shows instead of the list on request.
package com.jude.easyrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class EasyRecyclerView extends FrameLayout {

    private final SwipeRefreshLayout swipeRefresh;
    private final RecyclerView recyclerView;
    private final TextView emptyView;

    private RecyclerView.Adapter adapter;
    /** Any change of the adapter's data stops the spinner and shows the list again. */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            dataChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            dataChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            dataChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            dataChanged();
        }
    };

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefresh = new SwipeRefreshLayout(context);
        // Pulling does nothing until a refresh listener is set.
        swipeRefresh.setEnabled(false);
        recyclerView = new RecyclerView(context);
        recyclerView.setClipToPadding(false);
        swipeRefresh.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeRefresh, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        emptyView = new TextView(context);
        // The empty view is a fixed text, and any empty layout given in the XML attributes is
        // ignored, while the library inflates the empty layout named there.
        emptyView.setText("No data");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
        }
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        showRecycler();
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        recyclerView.setLayoutManager(manager);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        swipeRefresh.setEnabled(true);
        swipeRefresh.setOnRefreshListener(listener);
    }

    public void setRefreshing(boolean refreshing) {
        swipeRefresh.setRefreshing(refreshing);
    }

    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    /** Hides the list and shows the empty view. */
    public void showEmpty() {
        recyclerView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /** Hides the empty view and shows the list. */
    public void showRecycler() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public SwipeRefreshLayout getSwipeToRefresh() {
        return swipeRefresh;
    }

    /**
     * This always shows the list, even when the adapter has no items, so only an explicit
     * showEmpty brings up the empty view, while the library shows the empty view by itself when
     * the adapter's data is empty.
     */
    private void dataChanged() {
        swipeRefresh.setRefreshing(false);
        showRecycler();
    }
}
