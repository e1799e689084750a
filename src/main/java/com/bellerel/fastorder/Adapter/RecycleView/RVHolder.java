package com.bellerel.fastorder.Adapter.RecycleView;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The RecyclerView holder of AutoRVAdapter. It carries the row's ViewHolder, through which the
 * adapters look up and bind the row's views.
 */
public class RVHolder extends RecyclerView.ViewHolder {
    private final ViewHolder viewHolder;

    public RVHolder(View itemView) {
        super(itemView);
        viewHolder = new ViewHolder(itemView);
    }

    public ViewHolder getViewHolder() {
        return viewHolder;
    }
}
