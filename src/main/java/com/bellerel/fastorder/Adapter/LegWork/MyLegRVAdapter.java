/*
 * Binds each LegWorkDto in the list to an item_my_leg row, showing the customer's logo, name and
 * phone, the nickname, address, origin, price, brief, content and creation time. The item's state
 * decides whether a status footer, an option footer with cancel and request buttons, or neither is
 * shown. Clicks on those buttons go to the two listeners held in fields and set through the
 * setters. The fields are read when a click happens, so a listener set after rows are bound still
 * receives clicks.
 */
package com.bellerel.fastorder.Adapter.LegWork;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.bellerel.fastorder.Widget.popMenu.TouchUsBottomPopMenu;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MyLegRVAdapter extends AutoRVAdapter {

    /**
     * Called with the row's item when its cancel button is tapped; null means cancel taps do
     * nothing.
     */
    private AdapterClickListener<LegWorkDto> cancelListener;
    /**
     * Called with the row's item when its request button is tapped; null means request taps do
     * nothing.
     */
    private AdapterClickListener<LegWorkDto> requestListener;

    public MyLegRVAdapter(Context context, List<LegWorkDto> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The item is final because the click listeners below capture it, so each listener acts on
        // the item bound at this position.
        final LegWorkDto item = (LegWorkDto) list.get(position);
        CircleImageView circleImageView = (CircleImageView) holder.getImageView(R.id.civ_customer_logo);
        // An empty logo URL shows the bundled default image. Otherwise the image is loaded through
        // OSSImageUtil, which casts the context to Activity, so the adapter must be built with an
        // Activity context.
        if (StringUtils.isEmpty(item.getCustomerLogo())) {
            circleImageView.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.default_image));
        } else {
            OSSImageUtil.getInstance().bindImage((Activity) context, null, item.getCustomerLogo(), circleImageView);
        }
        holder.getTextView(R.id.tv_customer_name).setText(item.getCustomerName());
        // The value "#" marks a missing nickname and is shown as "无". The nickname must be
        // non-null, because equals is called on it.
        if (item.getLegWork().getNickName().equals("#")) {
            holder.getTextView(R.id.tv_nick_name).setText("无");
        } else
            holder.getTextView(R.id.tv_nick_name).setText(item.getLegWork().getNickName());
        TextView tv_phone = holder.getTextView(R.id.tv_customer_phone);
        tv_phone.setText(item.getCustomerPhone());
        // Tapping the phone number opens a TouchUsBottomPopMenu for that number, shown over the
        // Activity that the context is cast to.
        tv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TouchUsBottomPopMenu<>(context, item.getCustomerPhone()).show((Activity) context);
            }
        });
        // setFlags replaces the paint's whole flag set with the underline flag alone.
        tv_phone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        String address = item.getLegWork().getAddress();
        String addressHide = item.getLegWork().getAddressHide();
        // The value "#" means there is no extra address part. Otherwise the part is appended in
        // full-width parentheses, so address "A" with addressHide "B" shows "A（B）". addressHide
        // must be non-null.
        if (addressHide.equals("#")) {
            holder.getTextView(R.id.tv_address).setText(address);
        } else {
            StringBuilder res = new StringBuilder();
            res.append(address)
                    .append("（")
                    .append(addressHide)
                    .append("）");
            holder.getTextView(R.id.tv_address).setText(res.toString());
        }
        holder.getTextView(R.id.tv_origin).setText(item.getLegWork().getOrigin());
        // The price is followed by the yuan sign, so a taker price of 12 shows as "12元".
        StringBuilder res = new StringBuilder();
        res.append(item.getLegWork().getTakerPrice())
                .append("元");
        holder.getTextView(R.id.tv_taker_price).setText(res.toString());
        holder.getTextView(R.id.tv_brief).setText(item.getLegWork().getBrief());
        holder.getTextView(R.id.tv_content).setText(item.getLegWork().getContent());
        holder.getTextView(R.id.tv_createTime).setText(DateUtils.dateToString(item.getLegWork().getCreateTime(), "yyyy-MM-dd HH:mm"));
        RelativeLayout optionLayout = (RelativeLayout) holder.get(R.id.rl_option);
        RelativeLayout stateLayout = (RelativeLayout) holder.get(R.id.rl_state);
        // Both footers are hidden first because holders are reused. Only states 3, 4 and 6 reveal
        // one, so any other state shows neither footer.
        optionLayout.setVisibility(View.GONE);
        stateLayout.setVisibility(View.GONE);
        // State 3 shows the completed text, state 6 shows the cancelled text, and state 4 shows
        // the cancel and request buttons.
        switch (item.getLegWork().getState()) {
            case 3:
                stateLayout.setVisibility(View.VISIBLE);
                holder.getTextView(R.id.tv_leg_work_state).setText("订单已完成");
                break;
            case 4:
                optionLayout.setVisibility(View.VISIBLE);
                // The listeners are reattached on every bind so that a reused holder reports its
                // current item rather than the one it showed before.
                holder.getTextView(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cancelListener != null) {
                            cancelListener.OnClick(item);
                        }
                    }
                });
                holder.getTextView(R.id.tv_request).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (requestListener != null) {
                            requestListener.OnClick(item);
                        }
                    }
                });
                break;
            case 6:
                stateLayout.setVisibility(View.VISIBLE);
                holder.getTextView(R.id.tv_leg_work_state).setText("订单已取消");
                break;
        }
    }

    @Override
    public RVHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the layout comes
        // from onCreateViewLayoutID.
        View view = LayoutInflater.from(this.context).inflate(this.onCreateViewLayoutID(viewType), parent, false);
        return new RVHolder(view);
    }

    public AdapterClickListener<LegWorkDto> getCancelListener() {
        return cancelListener;
    }

    public void setCancelListener(AdapterClickListener<LegWorkDto> cancelListener) {
        this.cancelListener = cancelListener;
    }

    public AdapterClickListener<LegWorkDto> getRequestListener() {
        return requestListener;
    }

    public void setRequestListener(AdapterClickListener<LegWorkDto> requestListener) {
        this.requestListener = requestListener;
    }

    /**
     * Every view type uses the same row layout.
     */
    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.item_my_leg;
    }
}
