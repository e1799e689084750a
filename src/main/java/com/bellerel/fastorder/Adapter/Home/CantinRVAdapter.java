/*
 * Displays canteen choices from Dictionary entries as labels and highlights the entry whose value
 * equals the selected canteen string. The selection lives in the canteen field, set by the
 * constructor and changeable through setCanteen. A new selection shows only once the rows are
 * bound again.
 */
package com.bellerel.fastorder.Adapter.Home;

import android.content.Context;
import android.widget.TextView;

import com.bellerel.fastorder.Adapter.RecycleView.AutoRVAdapter;
import com.bellerel.fastorder.Adapter.RecycleView.ViewHolder;
import com.bellerel.fastorder.Entity.Dictionary;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;

import java.util.List;

public class CantinRVAdapter extends AutoRVAdapter {
    /**
     * Holds the selected canteen value, which is compared with each entry's getDicValue. It must
     * be non-null, because equals is called on it for every row.
     */
    private String canteen;

    public CantinRVAdapter(Context context, List<Dictionary> list,String canteen) {
        super(context, list);
        this.canteen=canteen;
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.item_cantin;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {
        final Dictionary dictionary=(Dictionary) list.get(pos);
        TextView tv = holder.getTextView(R.id.tv_cantin_option);
        // Both branches set the background, text colour and text so that recycled rows always get
        // a consistent style. A non-match uses the _0 drawable with the main colour, and the match
        // uses the _1 drawable with white text.
        if (!canteen.equals(dictionary.getDicValue())){
            tv.setBackground(ResourceManagerUtil.getDrawable(R.drawable.tv_cantin_option_0));
            tv.setTextColor(ResourceManagerUtil.getColor(R.color.main));
            tv.setText(dictionary.getDicValue());
        }else {
            tv.setBackground(ResourceManagerUtil.getDrawable(R.drawable.tv_cantin_option_1));
            tv.setTextColor(ResourceManagerUtil.getColor(R.color.white));
            tv.setText(dictionary.getDicValue());
        }
    }

    public String getCanteen() {
        return canteen;
    }

    public void setCanteen(String canteen) {
        this.canteen = canteen;
    }
}
