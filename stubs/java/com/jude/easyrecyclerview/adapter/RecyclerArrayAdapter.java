// Stand-in for EasyRecyclerView's RecyclerArrayAdapter: a list adapter whose rows are BaseViewHolders
// bound with setData, followed by one footer that shows "more" (and asks for the next page once),
// "no more" or "error", plus item clicks.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnMoreListener {
        void onMoreShow();

        void onMoreClick();
    }

    public interface OnErrorListener {
        void onErrorShow();

        void onErrorClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    // Footer states; NONE shows no footer (before any data, and after clear).
    private static final int NONE = 0;
    private static final int MORE = 1;
    private static final int NO_MORE = 2;
    private static final int ERROR = 3;

    // View types of the footer, kept away from the data rows' type 0.
    private static final int TYPE_MORE = Integer.MIN_VALUE + MORE;
    private static final int TYPE_NO_MORE = Integer.MIN_VALUE + NO_MORE;
    private static final int TYPE_ERROR = Integer.MIN_VALUE + ERROR;

    private final List<T> objects = new ArrayList<>();

    private int moreRes;
    private int noMoreRes;
    private int errorRes;
    private OnMoreListener moreListener;
    private OnErrorListener errorListener;
    private OnItemClickListener itemClickListener;

    private int state = NONE;
    /** Set once onMoreShow was called; cleared when data or the state changes. */
    private boolean loadingMore;
    private RecyclerView recyclerView;

    /**
     * The context argument is ignored, while the library keeps it for the adapter's getContext.
     */
    public RecyclerArrayAdapter(Context context) {
    }

    /** Creates the holder of a data row. */
    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    public void setMore(int layoutRes, OnMoreListener listener) {
        boolean shown = footerShown();
        moreRes = layoutRes;
        moreListener = listener;
        // Data added before the footer was set is followed by it from now on.
        if (state == NONE && !objects.isEmpty()) {
            setState(MORE);
        } else {
            notifyFooterChanged(shown);
        }
    }

    public void setNoMore(int layoutRes) {
        boolean shown = footerShown();
        noMoreRes = layoutRes;
        notifyFooterChanged(shown);
    }

    public void setError(int layoutRes, OnErrorListener listener) {
        boolean shown = footerShown();
        errorRes = layoutRes;
        errorListener = listener;
        notifyFooterChanged(shown);
    }

    /** Shows the no-more footer. */
    public void stopMore() {
        setState(NO_MORE);
    }

    /** Shows the error footer. */
    public void pauseMore() {
        setState(ERROR);
    }

    /** Shows the more footer again, which asks for more once it is shown. */
    public void resumeMore() {
        setState(MORE);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void add(T object) {
        objects.add(object);
        notifyItemInserted(objects.size() - 1);
        setState(MORE);
    }

    public void addAll(Collection<? extends T> collection) {
        int start = objects.size();
        if (collection != null) {
            objects.addAll(collection);
        }
        int added = objects.size() - start;
        if (added > 0) {
            notifyItemRangeInserted(start, added);
            setState(MORE);
        } else {
            // Nothing more came: the list has reached its end.
            setState(NO_MORE);
        }
    }

    public void remove(int position) {
        objects.remove(position);
        notifyItemRemoved(position);
    }

    public void clear() {
        int count = objects.size();
        boolean shown = footerShown();
        objects.clear();
        state = NONE;
        loadingMore = false;
        if (count > 0) {
            notifyItemRangeRemoved(0, count);
        }
        if (shown) {
            notifyItemRemoved(0);
        }
    }

    public List<T> getAllData() {
        return new ArrayList<>(objects);
    }

    public T getItem(int position) {
        return objects.get(position);
    }

    /** Number of data rows, footer excluded. */
    public int getCount() {
        return objects.size();
    }

    @Override
    public final int getItemCount() {
        return objects.size() + (footerShown() ? 1 : 0);
    }

    @Override
    public final int getItemViewType(int position) {
        if (position >= objects.size()) {
            return Integer.MIN_VALUE + state;
        }
        // Every data row gets view type 0, so OnCreateViewHolder always receives 0, while the
        // library lets subclasses give other types through getViewType.
        return 0;
    }

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_MORE || viewType == TYPE_NO_MORE || viewType == TYPE_ERROR) {
            final int footerState = viewType - Integer.MIN_VALUE;
            BaseViewHolder holder = new BaseViewHolder(parent, layoutOf(footerState));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (footerState == MORE && moreListener != null) {
                        moreListener.onMoreClick();
                    } else if (footerState == ERROR && errorListener != null) {
                        errorListener.onErrorClick();
                    }
                }
            });
            return holder;
        }
        final BaseViewHolder holder = OnCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (itemClickListener != null && position != RecyclerView.NO_POSITION && position < objects.size()) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onBindViewHolder(BaseViewHolder holder, int position) {
        if (position < objects.size()) {
            holder.setData(getItem(position));
            return;
        }
        if (state == MORE) {
            if (!loadingMore && moreListener != null) {
                loadingMore = true;
                moreListener.onMoreShow();
            }
        } else if (state == ERROR) {
            if (errorListener != null) {
                errorListener.onErrorShow();
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (this.recyclerView == recyclerView) {
            this.recyclerView = null;
        }
    }

    private int layoutOf(int footerState) {
        switch (footerState) {
            case MORE:
                return moreRes;
            case NO_MORE:
                return noMoreRes;
            case ERROR:
                return errorRes;
            default:
                return 0;
        }
    }

    private boolean footerShown() {
        return state != NONE && layoutOf(state) != 0;
    }

    private void setState(int newState) {
        boolean shown = footerShown();
        state = newState;
        loadingMore = false;
        notifyFooterChanged(shown);
    }

    /** Tells the RecyclerView how the footer changed, given whether it was shown before. */
    private void notifyFooterChanged(boolean wasShown) {
        boolean shown = footerShown();
        int position = objects.size();
        if (recyclerView != null && recyclerView.isComputingLayout()) {
            // A listener called while the footer was being bound changed the state: tell the
            // RecyclerView once its layout is done.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
            return;
        }
        if (wasShown && shown) {
            notifyItemChanged(position);
        } else if (wasShown) {
            notifyItemRemoved(position);
        } else if (shown) {
            notifyItemInserted(position);
        }
    }
}
