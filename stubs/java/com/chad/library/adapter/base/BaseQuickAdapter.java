// Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseQuickAdapter (not served for the support library): only the members this app calls.
package com.chad.library.adapter.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.util.MultiTypeDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list the caller owns (the list passed in is kept, not copied).
 * Rows come from one layout, or from a MultiTypeDelegate's layouts per item type, and are bound by
 * convert. When the list is empty an empty view (if set) is the only row; otherwise, with a
 * load-more listener set and enabled, a footer row follows the items: binding it asks the listener
 * for more, and after loadMoreFail it shows a tap-to-retry text.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    private static final int EMPTY_VIEW = 0x10000555;
    private static final int LOAD_MORE_VIEW = 0x10000546;

    private static final int STATUS_DEFAULT = 0;
    private static final int STATUS_LOADING = 1;
    private static final int STATUS_FAIL = 2;

    private List<T> data;
    private final int layoutResId;
    private MultiTypeDelegate<T> multiTypeDelegate;

    private OnItemClickListener onItemClickListener;
    OnItemChildClickListener onItemChildClickListener;

    private View emptyView;

    private RequestLoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    private boolean loadMoreEnable;
    private boolean loading;
    private int loadMoreStatus = STATUS_DEFAULT;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return data;
    }

    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    /** Shows the given list itself (not a copy) and starts load-more afresh. */
    public void setNewData(List<T> data) {
        this.data = data == null ? new ArrayList<T>() : data;
        loading = false;
        loadMoreStatus = STATUS_DEFAULT;
        notifyDataSetChanged();
    }

    public void setMultiTypeDelegate(MultiTypeDelegate<T> multiTypeDelegate) {
        this.multiTypeDelegate = multiTypeDelegate;
    }

    public MultiTypeDelegate<T> getMultiTypeDelegate() {
        return multiTypeDelegate;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        this.onItemChildClickListener = listener;
    }

    /** The layout shown as the only row while the list is empty. */
    public void setEmptyView(int layoutResId, ViewGroup viewGroup) {
        emptyView = LayoutInflater.from(viewGroup.getContext()).inflate(layoutResId, viewGroup, false);
        notifyDataSetChanged();
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        this.loadMoreListener = listener;
        this.recyclerView = recyclerView;
        loadMoreEnable = true;
        loading = false;
        loadMoreStatus = STATUS_DEFAULT;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoadMoreEnable() {
        return loadMoreEnable;
    }

    public void setEnableLoadMore(boolean enable) {
        int before = getLoadMoreViewCount();
        loadMoreEnable = enable;
        int after = getLoadMoreViewCount();
        if (before == 1 && after == 0) {
            notifyItemRemoved(data.size());
        } else if (before == 0 && after == 1) {
            loading = false;
            loadMoreStatus = STATUS_DEFAULT;
            notifyItemInserted(data.size());
        }
    }

    /** The requested page arrived: the footer asks again the next time it is bound. */
    public void loadMoreComplete() {
        loading = false;
        loadMoreStatus = STATUS_DEFAULT;
        if (getLoadMoreViewCount() == 1) {
            notifyItemChanged(data.size());
        }
    }

    /** The requested page failed: the footer offers a retry by tap. */
    public void loadMoreFail() {
        loading = false;
        loadMoreStatus = STATUS_FAIL;
        if (getLoadMoreViewCount() == 1) {
            notifyItemChanged(data.size());
        }
    }

    private boolean isEmptyShown() {
        return emptyView != null && data.isEmpty();
    }

    private int getLoadMoreViewCount() {
        return loadMoreListener != null && loadMoreEnable && !data.isEmpty() ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        if (isEmptyShown()) {
            return 1;
        }
        return data.size() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isEmptyShown()) {
            return EMPTY_VIEW;
        }
        if (position == data.size()) {
            return LOAD_MORE_VIEW;
        }
        return multiTypeDelegate != null ? multiTypeDelegate.getDefItemViewType(data, position) : 0;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        final K holder;
        if (viewType == EMPTY_VIEW) {
            // A wrapper per holder, so the one empty view can move to whichever holder shows it.
            FrameLayout container = new FrameLayout(parent.getContext());
            container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            holder = createBaseViewHolder(container);
        } else if (viewType == LOAD_MORE_VIEW) {
            holder = createBaseViewHolder(createLoadMoreView(parent.getContext()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadMoreStatus == STATUS_FAIL && loadMoreListener != null) {
                        loading = true;
                        loadMoreStatus = STATUS_LOADING;
                        notifyItemChanged(data.size());
                        loadMoreListener.onLoadMoreRequested();
                    }
                }
            });
        } else {
            int layout = multiTypeDelegate != null ? multiTypeDelegate.getLayoutId(viewType) : layoutResId;
            holder = createBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                    }
                }
            });
        }
        holder.adapter = this;
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == EMPTY_VIEW) {
            FrameLayout container = (FrameLayout) holder.itemView;
            if (emptyView.getParent() != container) {
                if (emptyView.getParent() != null) {
                    ((ViewGroup) emptyView.getParent()).removeView(emptyView);
                }
                container.removeAllViews();
                container.addView(emptyView);
            }
        } else if (viewType == LOAD_MORE_VIEW) {
            ((TextView) holder.itemView).setText(loadMoreStatus == STATUS_FAIL
                    ? "Load failed, tap to retry" : "Loading...");
            if (loadMoreStatus == STATUS_DEFAULT && !loading) {
                loading = true;
                loadMoreStatus = STATUS_LOADING;
                // Asked after this layout pass, since the listener may change the adapter.
                Runnable request = new Runnable() {
                    @Override
                    public void run() {
                        if (loadMoreListener != null && loading) {
                            loadMoreListener.onLoadMoreRequested();
                        }
                    }
                };
                if (recyclerView != null) {
                    recyclerView.post(request);
                } else {
                    new Handler(Looper.getMainLooper()).post(request);
                }
            }
        } else {
            convert(holder, data.get(position));
        }
    }

    private View createLoadMoreView(Context context) {
        // A bare TextView whose text alone tells loading from failure. The library instead
        // inflates its LoadMoreView, by default a layout with a progress bar and separate loading,
        // failed and end views.
        TextView footer = new TextView(context);
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        footer.setPadding(padding, padding, padding, padding);
        footer.setGravity(Gravity.CENTER);
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return footer;
    }

    /** Rows are held by BaseViewHolder itself: every adapter in this app uses it as K. */
    @SuppressWarnings("unchecked")
    private K createBaseViewHolder(View view) {
        // This is always a plain BaseViewHolder cast to K, whereas the library builds K itself by
        // reflection. Here, an adapter whose K is a subclass would get a ClassCastException where
        // the row is used as K.
        return (K) new BaseViewHolder(view);
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }
}
