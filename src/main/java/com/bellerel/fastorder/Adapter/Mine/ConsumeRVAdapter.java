/*
 * Binds ConsumeRecord entries to item_consume rows, showing the amount, the goods, a creation time
 * with seconds, and a status line. Records in state 0 show as pending verification, with the
 * amount in the hint color and no sign. Any other state shows as completed, and the record's type
 * then picks a "+" or "-" sign and the matching color for both the sign and the amount.
 */
package com.bellerel.fastorder.Adapter.Mine;

import android.content.Context;
import android.widget.TextView;

import com.bellerel.fastorder.Adapter.RecycleView.AutoRVAdapter;
import com.bellerel.fastorder.Adapter.RecycleView.ViewHolder;
import com.bellerel.fastorder.Entity.Mine.ConsumeRecord;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Date.DateUtils;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;

import java.util.List;

public class ConsumeRVAdapter extends AutoRVAdapter {
    public ConsumeRVAdapter(Context context, List<ConsumeRecord> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The list is expected to hold only ConsumeRecord objects; any other element fails this
        // cast.
        ConsumeRecord item = (ConsumeRecord) list.get(position);
        TextView tv_consume = holder.getTextView(R.id.tv_consume);
        TextView tv_consume_status = holder.getTextView(R.id.tv_consume_status);
        TextView tv_mark = holder.getTextView(R.id.tv_mark);
        // Holders are reused, so the sign and the amount's color start from the layout's again.
        tv_mark.setText("");
        tv_consume.setTextColor(ResourceManagerUtil.getColor(R.color.main));
        // State 0 is the pending case. tv_mark was already cleared above, so a pending record
        // never shows a sign left over from a reused holder.
        if (item.getState() == 0x00) {
            // The amount is printed as a double, so an amount of 10 shows as "10.0".
            tv_consume.setText(String.valueOf(item.getConsume().doubleValue()));
            tv_consume.setTextColor(ResourceManagerUtil.getColor(R.color.txt_hint));
            tv_consume_status.setText("消费状态：待验证");
        } else {
            tv_consume.setText(String.valueOf(item.getConsume().doubleValue()));
            tv_consume_status.setText("消费状态：已完成");
            // Types 0, 1 and 3 show "+" in txt_main, and types 2, 4 and 5 show "-" in main. Any
            // other type shows no sign, in main.
            switch (item.getType()) {
                case 0:
                case 1:
                    tv_mark.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
                    tv_mark.setText("+");
                    tv_consume.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
                    break;
                case 4:
                case 2:
                    tv_mark.setTextColor(ResourceManagerUtil.getColor(R.color.main));
                    tv_mark.setText("-");
                    tv_consume.setTextColor(ResourceManagerUtil.getColor(R.color.main));
                    break;
                case 3:
                    tv_mark.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
                    tv_mark.setText("+");
                    tv_consume.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
                    break;
                case 5:
                    tv_mark.setTextColor(ResourceManagerUtil.getColor(R.color.main));
                    tv_mark.setText("-");
                    tv_consume.setTextColor(ResourceManagerUtil.getColor(R.color.main));
                    break;
            }
        }
        // The creation time is formatted down to seconds, for example "2020-01-02 03:04:05".
        holder.getTextView(R.id.tv_consume_time).setText(DateUtils.dateToString(item.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
        holder.getTextView(R.id.tv_consume_goods).setText(item.getGoods());
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.item_consume;
    }
}
