package com.bellerel.fastorder.Adapter.RecycleView;

import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Looks up the views of one list row by id. Each view is found once and kept, so rebinding a
 * recycled row does not search the view tree again.
 */
public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    public ViewHolder(View convertView) {
        this.convertView = convertView;
    }

    /**
     * Returns the view with this id inside the row (the row itself if it carries the id), or null
     * if the row has none.
     */
    public View get(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public TextView getTextView(int id) {
        return (TextView) get(id);
    }

    public ImageView getImageView(int id) {
        return (ImageView) get(id);
    }

    public Button getButton(int id) {
        return (Button) get(id);
    }
}
