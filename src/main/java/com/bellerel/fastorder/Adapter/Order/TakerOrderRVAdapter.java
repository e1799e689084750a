/*
 * Binds each TakerOrderInfoDto in the adapter's list to an item_taker_order row. Each row shows
 * the first dish's name and image, the creation time, a computed total, the store and the address.
 * It then sets a status text and up to two action buttons, chosen by the order's state code and
 * its team flag. Confirm and cancel taps go to listeners set through the setters. Contact taps
 * open a bottom pop menu with the item's phone number, and evaluate taps start one of two
 * evaluation activities.
 */
package com.bellerel.fastorder.Adapter.Order;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bellerel.fastorder.Activities.MainActivity;
import com.bellerel.fastorder.Activities.Order.OrderEvaluateActivity;
import com.bellerel.fastorder.Activities.Order.TakerOrderEvaluateActivity;
import com.bellerel.fastorder.Activities.Store.StoreDetailActivity;
import com.bellerel.fastorder.Adapter.RecycleView.AutoRVAdapter;
import com.bellerel.fastorder.Adapter.RecycleView.ViewHolder;
import com.bellerel.fastorder.Entity.Order.TakerOrderInfoDto;
import com.bellerel.fastorder.Interface.Adapter.AdapterClickListener;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Date.DateUtils;
import com.bellerel.fastorder.Utils.DoubleUtil;
import com.bellerel.fastorder.Utils.Image.OSSImageUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Widget.Image.CustomImageView;
import com.bellerel.fastorder.Widget.popMenu.TouchUsBottomPopMenu;

import java.math.BigDecimal;
import java.util.List;

public class TakerOrderRVAdapter extends AutoRVAdapter {
    /**
     * Listeners start as null until a setter is called; each click handler checks for null, so an
     * unset listener makes that button do nothing.
     */
    private AdapterClickListener<TakerOrderInfoDto> confirmTeamClickListener;
    private AdapterClickListener<TakerOrderInfoDto> confirmTakerClickListener;
    private AdapterClickListener<TakerOrderInfoDto> cancelTakeClickListener;

    public TakerOrderRVAdapter(Context context, List<TakerOrderInfoDto> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The list is cast per row, so it must hold only TakerOrderInfoDto entries.
        final TakerOrderInfoDto item = (TakerOrderInfoDto) this.list.get(position);

        // The details list must hold at least one entry, since the first dish's name, logo and
        // price are read by index 0.
        Integer sCount = item.getDetails().size();
        if (sCount == 1) {
            holder.getTextView(R.id.tv_food).setText(item.getDetails().get(0).getName());
        } else {
            // With three details the text is the first dish's name, then the suffix, then 3, so
            // one name stands for the whole order.
            holder.getTextView(R.id.tv_food).setText(item.getDetails().get(0).getName()+"等"+sCount+"种菜品");
        }

        CustomImageView customImageView = (CustomImageView) holder.getImageView(R.id.iv_food);
        // A logo URL of "#" marks a dish with no image, so the bundled food drawable is used
        // instead of loading from OSS.
        if(item.getDetails().get(0).getLogoUrl().equals("#")){
            customImageView.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.food));
        }else {
            // This branch casts the context to MainActivity, so the adapter must be built with
            // that activity whenever a real logo URL can appear.
            OSSImageUtil.getInstance().bindImage((MainActivity)this.context,null, item.getDetails().get(0).getLogoUrl(), customImageView);
        }
        holder.getTextView(R.id.tv_order_time).setText(DateUtils.dateToString(item.getTakerOrder().getCreateTime(), "yyyy-MM-dd HH:mm"));

        // The total is the sum of quantity times unit price, with each price rounded half-up to 3
        // decimals, plus the taker fee. For example, 2 × 12.5 + 1 × 8 = 33, plus a 3 fee, shows
        // 36.0元.
        Double sum = 0.0d;

        for (int i = 0; i < sCount; i++) {
            sum = DoubleUtil.sum(sum,
                    DoubleUtil.mul(item.getDetails().get(i).getQuantity().doubleValue(), item.getDetails().get(i).getPrice().setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())
            );
        }
        // The rounded taker fee is kept so the same value is both added to the total and shown on
        // its own in tv_taker_price.
        Double takerPrice = item.getTakerOrder().getTakerPrice().setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
        sum = DoubleUtil.sum(sum, takerPrice);
        holder.getTextView(R.id.tv_order_price).setText(sum + "元");
        holder.getTextView(R.id.tv_store_name).setText(item.getStore().getName());
        // Tapping the store row opens the store detail page, using the order's storeId as a
        // string.
        holder.get(R.id.rl_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreDetailActivity.actionStart(context, String.valueOf(item.getTakerOrder().getStoreId()));
            }
        });
        holder.getTextView(R.id.tv_taker_price).setText(takerPrice + "元");
        holder.getTextView(R.id.tv_address).setText(item.getTakerOrder().getAddressTarget());
        holder.getTextView(R.id.tv_address_detail).setText(item.getTakerOrder().getAddressDetail());

        TextView optionZero = holder.getTextView(R.id.tv_order_option_0);
        TextView optionOne = holder.getTextView(R.id.tv_order_option_1);
        TextView state = holder.getTextView(R.id.tv_order_state);

        // Rows are recycled, so both option buttons are hidden first and each state case shows
        // only the buttons it needs.
        optionZero.setVisibility(View.GONE);
        optionOne.setVisibility(View.GONE);
        // State codes: 1 waiting, 3 finished, 4 taker on the way, 5 publishing cancelled, 6 cancelled
        switch (item.getTakerOrder().getState()) {
            case 1:
                // A team flag of 1 shows the team name with a confirm action and a contact-leader
                // action. Other orders get only a cancel action, which goes to
                // cancelTakeClickListener.
                if (item.getTakerOrder().getIsTeam() == 1) {
                    state.setText("团队" + item.getTeamName() + "正在路上");
                    optionZero.setText("确认");
                    optionZero.setVisibility(View.VISIBLE);
                    optionZero.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (confirmTeamClickListener != null) {
                                confirmTeamClickListener.OnClick(item);
                            }
                        }
                    });
                    optionOne.setText("联系队长");
                    optionOne.setVisibility(View.VISIBLE);
                    optionOne.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The context is cast to Activity to show the pop menu, so the adapter
                            // needs an Activity context.
                            new TouchUsBottomPopMenu(context, item.getPhone()).show((Activity) context);
                        }
                    });
                } else {
                    state.setText("等待捎客接单中");
                    optionZero.setText("取消");
                    optionZero.setVisibility(View.VISIBLE);
                    optionZero.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (cancelTakeClickListener != null) {
                                cancelTakeClickListener.OnClick(item);
                            }
                        }
                    });
                }
                break;
            case 4:
                // State 4 names the taker and offers confirm, which goes to
                // confirmTakerClickListener rather than the team listener, plus a contact button.
                state.setText("捎客" + item.getTakerName() + "正在路上");
                optionZero.setText("确认");
                optionZero.setVisibility(View.VISIBLE);
                optionZero.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (confirmTakerClickListener != null) {
                            confirmTakerClickListener.OnClick(item);
                        }
                    }
                });
                optionOne.setVisibility(View.VISIBLE);
                optionOne.setText("联系捎客");
                optionOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new TouchUsBottomPopMenu(context, item.getPhone()).show((Activity)context);
                    }
                });
                break;
            case 3:
                // An evaluated value of 0 offers the evaluate action. Team orders start
                // TakerOrderEvaluateActivity with the takerId added; others start
                // OrderEvaluateActivity without it.
                if (item.getTakerOrder().getEvaluated() == 0) {
                    if (item.getTakerOrder().getIsTeam() == 1) {
                        state.setText("订单已完成（" + item.getTeamName() + "）");
                    } else {
                        state.setText("订单已完成（" + item.getTakerName() + "）");
                    }
                    optionZero.setText("评价");
                    optionZero.setVisibility(View.VISIBLE);
                    optionZero.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(item.getTakerOrder().getIsTeam() == 1) {
                                TakerOrderEvaluateActivity.actionStart(context, String.valueOf(item.getTakerOrder().getId()), item.getStore().getId(), item.getStore().getName(), item.getTakerOrder().getTakerId());
                            }else {
                                OrderEvaluateActivity.actionStart(context, String.valueOf(item.getTakerOrder().getId()), item.getStore().getId(), item.getStore().getName());
                            }
                        }
                    });
                } else {
                    if (item.getTakerOrder().getIsTeam() == 1) {
                        state.setText("订单已完成（" + item.getTeamName() + "）");
                        // Evaluated team orders keep the button visible with a no-op listener.
                        // This replaces any handler a recycled view still carries from an earlier
                        // binding.
                        optionZero.setText("已评价");
                        optionZero.setVisibility(View.VISIBLE);
                        optionZero.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    } else {
                        // Evaluated non-team orders show only the status text, with both buttons
                        // left hidden.
                        state.setText("订单已完成（" + item.getTakerName() + "）");
                    }
                }
                break;
            // Both cancelled states show status text only, with no actions.
            case 6:
                state.setText("订单已取消");
                break;
            case 5:
                state.setText("订单已取消发布");
                break;
        }

    }

    public AdapterClickListener<TakerOrderInfoDto> getConfirmTeamClickListener() {
        return confirmTeamClickListener;
    }

    /**
     * The click handlers read this field when the tap happens, so a listener set after binding
     * still applies to rows already on screen.
     */
    public void setConfirmTeamClickListener(AdapterClickListener<TakerOrderInfoDto> confirmTeamClickListener) {
        this.confirmTeamClickListener = confirmTeamClickListener;
    }

    public AdapterClickListener<TakerOrderInfoDto> getConfirmTakerClickListener() {
        return confirmTakerClickListener;
    }

    public void setConfirmTakerClickListener(AdapterClickListener<TakerOrderInfoDto> confirmTakerClickListener) {
        this.confirmTakerClickListener = confirmTakerClickListener;
    }

    public AdapterClickListener<TakerOrderInfoDto> getCancelTakeClickListener() {
        return cancelTakeClickListener;
    }

    public void setCancelTakeClickListener(AdapterClickListener<TakerOrderInfoDto> cancelTakeClickListener) {
        this.cancelTakeClickListener = cancelTakeClickListener;
    }

    /**
     * Every view type inflates the same row layout.
     */
    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.item_taker_order;
    }


}
