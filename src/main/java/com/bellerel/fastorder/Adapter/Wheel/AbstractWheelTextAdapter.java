package com.bellerel.fastorder.Adapter.Wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellerel.fastorder.Interface.WheelView.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the wheel adapters whose items are single lines of text. Subclasses give the count and
 * the text of each item; every item is shown as one centred TextView made in code, and the empty
 * rows that pad the wheel are blank TextViews of the same height.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    private static final int TEXT_COLOR = 0xFF585858;
    private static final int TEXT_SIZE_SP = 18;
    private static final int PADDING_DP = 10;

    protected Context context;
    private List<DataSetObserver> observers;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /**
     * @return the text shown for the item at index
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView textView = getTextView(cachedView);
        CharSequence text = getItemText(index);
        textView.setText(text);
        return textView;
    }

    @Override
    public View getEmptyItem(View cachedView, ViewGroup parent) {
        TextView textView = getTextView(cachedView);
        textView.setText("");
        return textView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (observers == null) {
            observers = new ArrayList<>();
        }
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

    private TextView getTextView(View cachedView) {
        if (cachedView instanceof TextView) {
            return (TextView) cachedView;
        }
        TextView textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(TEXT_COLOR);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        textView.setLines(1);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP,
                context.getResources().getDisplayMetrics());
        textView.setPadding(0, padding, 0, padding);
        return textView;
    }
}
