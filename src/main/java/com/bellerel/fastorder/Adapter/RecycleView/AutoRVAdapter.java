package com.bellerel.fastorder.Adapter.RecycleView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.List;

/**
 * Base of the app's RecyclerView adapters. A subclass names its row layout in
 * onCreateViewLayoutID and binds list.get(position) through the row's ViewHolder. Row clicks and
 * long clicks are reported like a ListView's, with a null parent, the row view and its position.
 */
public abstract class AutoRVAdapter extends RecyclerView.Adapter<RVHolder> {

    protected Context context;
    /**
     * The caller's own list object. Changing it and calling notifyDataSetChanged updates the rows.
     */
    protected List list;

    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;

    public AutoRVAdapter(Context context, List<?> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * @return the layout of one row for this view type
     */
    public abstract int onCreateViewLayoutID(int viewType);

    public abstract void onBindViewHolder(ViewHolder holder, int position);

    @Override
    public RVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(onCreateViewLayoutID(viewType), parent, false);
        return new RVHolder(view);
    }

    @Override
    public void onBindViewHolder(final RVHolder holder, int position) {
        // The row listeners are set before the subclass binds, so a subclass that sets its own
        // click handler on the row view keeps it.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        onItemClickListener.onItemClick(null, v, pos, holder.getItemId());
                    }
                }
            });
        }
        if (onItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        return onItemLongClickListener.onItemLongClick(null, v, pos, holder.getItemId());
                    }
                    return false;
                }
            });
        }
        onBindViewHolder(holder.getViewHolder(), position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }
}
