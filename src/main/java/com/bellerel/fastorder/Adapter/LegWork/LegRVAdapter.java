/*
 * Binds each leg-work entry to an item_leg_take row, showing the customer's logo, name, creation
 * time, origin, address, taker price and brief, plus one take action. RecyclerView calls
 * onCreateViewHolder to inflate a row and onBindViewHolder to fill it from the LegWorkDto at that
 * position. A tap on the take text passes that entry to the listener set through setTakerListener,
 * if one is set.
 */
package com.bellerel.fastorder.Adapter.LegWork;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellerel.fastorder.Adapter.RecycleView.AutoRVAdapter;
import com.bellerel.fastorder.Adapter.RecycleView.RVHolder;
import com.bellerel.fastorder.Adapter.RecycleView.ViewHolder;
import com.bellerel.fastorder.Entity.LegWorkDto;
import com.bellerel.fastorder.Interface.Adapter.AdapterClickListener;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Date.DateUtils;
import com.bellerel.fastorder.Utils.Image.OSSImageUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Simple RecyclerView adapter.
 */
public class LegRVAdapter extends AutoRVAdapter {

    /**
     * Receives the entry whose take text was tapped. It is read when the tap happens, so it can be
     * set before or after rows are bound. While it is null, the tap does nothing.
     */
    private AdapterClickListener<LegWorkDto> takerListener;


    public LegRVAdapter(Context context, List<LegWorkDto> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // ... 绑定数据
        final LegWorkDto item = (LegWorkDto) list.get(position);

        CircleImageView civ_customer_logo = (CircleImageView) holder.getImageView(R.id.civ_customer_logo);
        // An empty logo gets the default drawable explicitly, so a reused row does not keep the
        // logo of the entry it showed before. Loading a real logo casts the adapter's context to
        // Activity, so the adapter must be built with an Activity.
        if (StringUtils.isEmpty(item.getCustomerLogo())) {
            civ_customer_logo.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.default_image));
        } else {
            OSSImageUtil.getInstance().bindImage((Activity) context, null, item.getCustomerLogo(), civ_customer_logo);
        }
        // The creation time is shown to the minute.
        holder.getTextView(R.id.tv_createTime).setText(DateUtils.dateToString(item.getLegWork().getCreateTime(), "yyyy-MM-dd HH:mm"));
        holder.getTextView(R.id.tv_customer_name).setText(item.getCustomerName());
        holder.getTextView(R.id.tv_origin).setText(item.getLegWork().getOrigin());
        holder.getTextView(R.id.tv_address).setText(item.getLegWork().getAddress());
        // The price gets the yuan suffix, so a taker price of 12 reads "12元".
        String takerPrice = item.getLegWork().getTakerPrice() + "元";
        holder.getTextView(R.id.tv_taker_price).setText(takerPrice);
        holder.getTextView(R.id.tv_brief).setText(item.getLegWork().getBrief());
        // The listener is replaced on every bind and captures this position's final item, so a
        // reused row always reports the entry it currently shows.
        holder.getTextView(R.id.tv_take).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (takerListener != null) {
                    takerListener.OnClick(item);
                }
            }
        });
    }

    /**
     * Inflates the layout from onCreateViewLayoutID with the parent only for layout parameters
     * (attachToRoot false), because RecyclerView attaches the row itself.
     */
    @Override
    public RVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ... 创建 ViewHolder
        View view = LayoutInflater.from(context).inflate(onCreateViewLayoutID(viewType), parent, false);
        return new RVHolder(view);
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        // ... 返回 Item 布局
        return R.layout.item_leg_take;
    }

    public AdapterClickListener<LegWorkDto> getTakerListener() {
        return takerListener;
    }

    public void setTakerListener(AdapterClickListener<LegWorkDto> takerListener) {
        this.takerListener = takerListener;
    }
}
