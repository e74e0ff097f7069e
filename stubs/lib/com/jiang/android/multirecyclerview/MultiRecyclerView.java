/*
 * Stand-in for com.jiang.android.multirecyclerview, which no registry serves: written here from
 * the app's calls. A RecyclerView that shows one of four states. In CONTENT it shows the adapter
 * given to config(), followed by a "loading more" row while load-more is on; reaching that row
 * asks the OnLoadMoreListener for more, once, until loadMoreComplete(). LOADING, EMPTY and ERROR
 * show a single full-size row instead; a tap on it goes to the OtherStateBindImpl (to retry).
 */
package com.jiang.android.multirecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jiang.android.multirecyclerview.adapter.BaseViewHolder;
import com.jiang.android.multirecyclerview.inter.OnLoadMoreListener;

public class MultiRecyclerView extends RecyclerView {

    public enum ViewState {LOADING, CONTENT, EMPTY, ERROR}

    private static final int TYPE_STATE = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    private ViewState viewState = ViewState.CONTENT;
    private boolean loadMoreEnabled;
    private boolean loadingMore;
    private OnLoadMoreListener onLoadMoreListener;
    private OtherStateBindImpl otherStateBindListener;

    public MultiRecyclerView(Context context) {
        super(context);
    }

    public MultiRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void config(LayoutManager layoutManager, Adapter adapter) {
        setLayoutManager(layoutManager);
        setAdapter(new StateAdapter(adapter));
    }

    public void config(Adapter adapter) {
        config(new LinearLayoutManager(getContext()), adapter);
    }

    public ViewState getViewState() {
        return viewState;
    }

    public void setViewState(ViewState viewState) {
        this.viewState = viewState;
        notifyWrapper();
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
        notifyWrapper();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void loadMoreComplete() {
        loadingMore = false;
        notifyWrapper();
    }

    public void setOtherStateBindListener(OtherStateBindImpl otherStateBindListener) {
        this.otherStateBindListener = otherStateBindListener;
    }

    private void notifyWrapper() {
        if (getAdapter() instanceof StateAdapter) {
            getAdapter().notifyDataSetChanged();
        }
    }

    private View stateView(ViewGroup parent) {
        LinearLayout layout = new LinearLayout(parent.getContext());
        layout.setGravity(Gravity.CENTER);
        layout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getHeight() > 0 ? parent.getHeight() : ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setMinimumHeight((int) (160 * getResources().getDisplayMetrics().density));
        return layout;
    }

    private class StateAdapter extends Adapter<ViewHolder> {
        private final Adapter inner;

        StateAdapter(Adapter inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        private boolean hasFooter() {
            return loadMoreEnabled && inner.getItemCount() > 0;
        }

        @Override
        public int getItemCount() {
            if (viewState != ViewState.CONTENT) {
                return 1;
            }
            return inner.getItemCount() + (hasFooter() ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (viewState != ViewState.CONTENT) {
                return TYPE_STATE;
            }
            return position < inner.getItemCount() ? inner.getItemViewType(position) : TYPE_FOOTER;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_STATE) {
                return new BaseViewHolder(stateView(parent));
            }
            if (viewType == TYPE_FOOTER) {
                LinearLayout footer = new LinearLayout(parent.getContext());
                footer.setGravity(Gravity.CENTER);
                footer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                footer.addView(new ProgressBar(parent.getContext()));
                return new BaseViewHolder(footer);
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == TYPE_STATE) {
                bindState((BaseViewHolder) holder);
            } else if (type == TYPE_FOOTER) {
                if (!loadingMore && onLoadMoreListener != null) {
                    loadingMore = true;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onLoadMoreListener.onLoadMore();
                        }
                    });
                }
            } else {
                inner.onBindViewHolder(holder, position);
            }
        }

        private void bindState(BaseViewHolder holder) {
            final ViewState state = viewState;
            LinearLayout layout = (LinearLayout) holder.itemView;
            layout.removeAllViews();
            if (state == ViewState.LOADING) {
                layout.addView(new ProgressBar(layout.getContext()));
            } else {
                TextView text = new TextView(layout.getContext());
                text.setText(state == ViewState.EMPTY ? "暂无数据" : "加载失败，点击重试");
                text.setTextColor(0xFF999999);
                layout.addView(text);
            }
            layout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (otherStateBindListener != null) {
                        otherStateBindListener.onItemClick(v, state);
                    }
                }
            });
            if (otherStateBindListener != null) {
                otherStateBindListener.onBindView(holder, state);
            }
        }
    }
}
