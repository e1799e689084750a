/*
 * Binds a user's leg-work orders to item_legwork rows and turns each order's state into a status
 * line with up to two action texts. onBindViewHolder first fills the taker, nickname, origin,
 * address, price, brief, content and time from the LegWorkDto. It then hides both options and
 * shows again only those the state allows. Confirm and cancel taps go to the listeners set through
 * the three setters. Contacting a taker opens a phone pop menu, and evaluating starts
 * LegWorkEvaluateActivity directly. Both of these, and image loading, cast the context to
 * Activity, so the adapter must be built with an Activity.
 */
package com.bellerel.fastorder.Adapter.LegWork;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellerel.fastorder.Activities.LegWork.LegWorkEvaluateActivity;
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

/**
 * Simple RecyclerView adapter.
 */
public class LegWorkRVAdapter extends AutoRVAdapter {

    /**
     * Called when a team order in state 1 is confirmed. Like the two listeners below, it is read
     * only when the tap happens, and while it is null the button does nothing.
     */
    private AdapterClickListener<LegWorkDto> confirmTeamClickListener;
    /**
     * Called when an individual taker's order in state 4 is confirmed.
     */
    private AdapterClickListener<LegWorkDto> confirmTakerClickListener;
    /**
     * Called when an order in state 1 that is not a team order is cancelled while it waits for a
     * taker.
     */
    private AdapterClickListener<LegWorkDto> cancelTakeClickListener;

    public LegWorkRVAdapter(Context context, List<LegWorkDto> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // ... 绑定数据
        final LegWorkDto item = (LegWorkDto) list.get(position);

        CircleImageView taker_logo = (CircleImageView) holder.getImageView(R.id.civ_taker_logo);
        // A taker id of 0 means nobody has taken the order. The row then shows the default image
        // and the text for "no taker yet" instead of reading the taker's logo and name.
        if (item.getLegWork().getTakerId().equals(0L)) {
            taker_logo.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.default_image));
            holder.getTextView(R.id.tv_taker_name).setText("暂无捎客");
        } else {
            // A taken order with no logo still sets the default drawable, so a reused row does not
            // keep an earlier taker's logo.
            if (StringUtils.isEmpty(item.getTakerLogo())) {
                taker_logo.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.default_image));
            } else {
                OSSImageUtil.getInstance().bindImage((Activity) context, null, item.getTakerLogo(), taker_logo);
            }
            holder.getTextView(R.id.tv_taker_name).setText(item.getTakerName());
        }

        // The code treats "#" as "no nickname" and shows "无" in its place.
        if (item.getLegWork().getNickName().equals("#")) {
            holder.getTextView(R.id.tv_nick_name).setText("无");
        } else {
            holder.getTextView(R.id.tv_nick_name).setText(item.getLegWork().getNickName());
        }
        holder.getTextView(R.id.tv_origin).setText(item.getLegWork().getOrigin());

        String address = item.getLegWork().getAddress();
        String addressHide = item.getLegWork().getAddressHide();
        // When the hidden address part is not "#", it is appended in full-width parentheses, so
        // address "A" with addressHide "B" shows "A（B）".
        if (addressHide.equals("#")) {
            holder.getTextView(R.id.tv_address).setText(address);
        } else {
            address = address + "（" + addressHide + "）";
            holder.getTextView(R.id.tv_address).setText(address);
        }
        String takerPrice = item.getLegWork().getTakerPrice() + "元";
        holder.getTextView(R.id.tv_taker_price).setText(takerPrice);
        holder.getTextView(R.id.tv_brief).setText(item.getLegWork().getBrief());
        holder.getTextView(R.id.tv_content).setText(item.getLegWork().getContent());
        holder.getTextView(R.id.tv_createTime).setText(DateUtils.dateToString(item.getLegWork().getCreateTime(), "yyyy-MM-dd HH:mm"));

        TextView tv_order_option_0 = holder.getTextView(R.id.tv_order_option_0);
        TextView tv_order_option_1 = holder.getTextView(R.id.tv_order_option_1);
        TextView tv_legwork_state = holder.getTextView(R.id.tv_legwork_state);

        // Both options are hidden first because rows are reused. Each case below shows only the
        // options it needs, so states 5 and 6 and unlisted values keep both hidden.
        tv_order_option_0.setVisibility(View.GONE);
        tv_order_option_1.setVisibility(View.GONE);

        switch (item.getLegWork().getState()) {
            case 1: {
                // State 1 depends on isTeam. A team order (isTeam 1) is already on its way and
                // offers confirm plus contacting the captain through the taker's phone. Any other
                // order is still waiting for a taker and offers only cancel.
                if (item.getLegWork().getIsTeam() == 1) {
                    tv_legwork_state.setText("团队" + item.getTakerName() + "正在路上");
                    tv_order_option_0.setText("确认");
                    tv_order_option_0.setVisibility(View.VISIBLE);
                    tv_order_option_0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (confirmTeamClickListener != null) {
                                confirmTeamClickListener.OnClick(item);
                            }
                        }
                    });
                    tv_order_option_1.setText("联系队长");
                    tv_order_option_1.setVisibility(View.VISIBLE);
                    tv_order_option_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The pop menu is built with the taker's phone and shown on the
                            // context cast to Activity.
                            new TouchUsBottomPopMenu<String>(context, item.getTakerPhone()).show((Activity) context);
                        }
                    });
                } else {
                    tv_legwork_state.setText("等待捎客接单中");
                    tv_order_option_0.setText("取消");
                    tv_order_option_0.setVisibility(View.VISIBLE);
                    tv_order_option_0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (cancelTakeClickListener != null) {
                                cancelTakeClickListener.OnClick(item);
                            }
                        }
                    });
                }
                break;
            }
            // State 3 offers evaluation only for a team order that has not been evaluated. An
            // unevaluated non-team order shows no option at all.
            case 3: {
                tv_legwork_state.setText("订单已完成");
                if (item.getLegWork().getIsEvaluated() == 0) {
                    if (item.getLegWork().getIsTeam() == 1) {
                        tv_order_option_0.setText("评价");
                        tv_order_option_0.setVisibility(View.VISIBLE);
                        tv_order_option_0.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The evaluation screen receives the order id as a string and the
                                // taker id.
                                LegWorkEvaluateActivity.actionStart(context, String.valueOf(item.getLegWork().getId()), item.getLegWork().getTakerId());
                            }
                        });
                    }
                } else {
                    tv_order_option_0.setText("已评价");
                    tv_order_option_0.setVisibility(View.VISIBLE);
                    // The empty listener replaces any listener the reused view still carries, so
                    // tapping the evaluated label does nothing.
                    tv_order_option_0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
                break;
            }
            // State 4 is an individual taker on the way. Confirm goes to
            // confirmTakerClickListener, and the second option opens the pop menu with the taker's
            // phone.
            case 4: {
                tv_legwork_state.setText("捎客" + item.getTakerName() + "正在路上");
                tv_order_option_0.setText("确认");
                tv_order_option_0.setVisibility(View.VISIBLE);
                tv_order_option_0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (confirmTakerClickListener != null) {
                            confirmTakerClickListener.OnClick(item);
                        }
                    }
                });
                tv_order_option_1.setText("联系捎客");
                tv_order_option_1.setVisibility(View.VISIBLE);
                tv_order_option_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new TouchUsBottomPopMenu<String>(context, item.getTakerPhone()).show((Activity) context);
                    }
                });
                break;
            }
            case 5: {
                tv_legwork_state.setText("订单已取消发布");
                break;
            }
            case 6: {
                tv_legwork_state.setText("订单已取消");
                break;
            }
            // Unlisted states set no status text and no options.
            default:
        }
    }

    /**
     * Inflates the item layout without attaching it, because RecyclerView attaches the row itself.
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
        return R.layout.item_legwork;
    }

    public AdapterClickListener<LegWorkDto> getConfirmTeamClickListener() {
        return confirmTeamClickListener;
    }

    public void setConfirmTeamClickListener(AdapterClickListener<LegWorkDto> confirmTeamClickListener) {
        this.confirmTeamClickListener = confirmTeamClickListener;
    }

    public AdapterClickListener<LegWorkDto> getConfirmTakerClickListener() {
        return confirmTakerClickListener;
    }

    public void setConfirmTakerClickListener(AdapterClickListener<LegWorkDto> confirmTakerClickListener) {
        this.confirmTakerClickListener = confirmTakerClickListener;
    }

    public AdapterClickListener<LegWorkDto> getCancelTakeClickListener() {
        return cancelTakeClickListener;
    }

    public void setCancelTakeClickListener(AdapterClickListener<LegWorkDto> cancelTakeClickListener) {
        this.cancelTakeClickListener = cancelTakeClickListener;
    }

}
