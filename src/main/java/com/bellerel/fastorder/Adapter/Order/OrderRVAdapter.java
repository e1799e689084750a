/*
 * Builds each row of an order list from an OrderInfoDto: a summary of the ordered foods, the first
 * food's image, the order and pickup times, a total computed from the details, the store name, and
 * a state label with an action that depends on the order state. An order in state 0 gets a cancel
 * action that asks for confirmation, posts the order id to the refund endpoint and shows the
 * shared wait dialog. RufundCallBack then closes that dialog and either marks the order cancelled
 * or broadcasts ORDER_UPDATE. The context must be a MainActivity, since image loading casts it.
 */
package com.bellerel.fastorder.Adapter.Order;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bellerel.fastorder.Activities.MainActivity;
import com.bellerel.fastorder.Activities.Order.OrderEvaluateActivity;
import com.bellerel.fastorder.Activities.Store.StoreDetailActivity;
import com.bellerel.fastorder.Adapter.RecycleView.AutoRVAdapter;
import com.bellerel.fastorder.Adapter.RecycleView.ViewHolder;
import com.bellerel.fastorder.Entity.Order.OrderInfoDto;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.Date.DateUtils;
import com.bellerel.fastorder.Utils.DoubleUtil;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.Image.OSSImageUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Widget.Image.CustomImageView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;

public class OrderRVAdapter extends AutoRVAdapter {
    /**
     * One blocking progress dialog shared by all rows of this adapter; a confirmed cancel shows
     * it, and RufundCallBack dismisses it in onSuccess or onError.
     */
    private SweetAlertDialog wait_dialog;

    public OrderRVAdapter(Context context, List<OrderInfoDto> list) {
        super(context, list);
        wait_dialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        wait_dialog.setTitleText("请稍侯...");
        // With cancelling turned off, the back key does not close it, so only the refund callback
        // ends the wait.
        wait_dialog.setCancelable(false);
        // change the loading color
        wait_dialog.getProgressHelper().setBarColor(ResourceManagerUtil.getColor(R.color.main));
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.item_order;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final OrderInfoDto orderInfo = (OrderInfoDto) list.get(position);
        // secretKey
        viewHolder.getTextView(R.id.tv_secretKey).setText(orderInfo.getOrder().getSecretKey());
        // get number of foods
        final Integer details_size = Integer.valueOf(orderInfo.getDetails().size());
        // Each order needs at least one detail, because index 0 is read without a check; with
        // three details the text is the first food's name followed by "等3种菜品".
        if (details_size == 1) {
            viewHolder.getTextView(R.id.tv_food).setText(orderInfo.getDetails().get(0).getName());
        } else {
            viewHolder.getTextView(R.id.tv_food).setText(orderInfo.getDetails().get(0).getName() + "等" + details_size + "种菜品");
        }
        // get the food logo and set it
        CustomImageView iv_food = (CustomImageView) viewHolder.getImageView(R.id.iv_food);
        // A logo URL of "#" marks a food without an image and gets the bundled food drawable
        // instead of a remote load; any other value is loaded through OSSImageUtil.
        if (orderInfo.getDetails().get(0).getLogoUrl().equals("#")) {
            iv_food.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.food));
        } else {
            OSSImageUtil.getInstance().bindImage((MainActivity) context, null, orderInfo.getDetails().get(0).getLogoUrl
                    (), iv_food);
        }
        // set the order time
        viewHolder.getTextView(R.id.tv_order_time).setText(DateUtils.dateToString(orderInfo.getOrder().getCreateTime(), "yyyy-MM-dd HH:mm"));
        // calculate the price
        Double total = 0.0;
        // The running total starts at 0.0 and each detail adds its quantity times its price,
        // rounded half-up to three decimals, through DoubleUtil.mul and DoubleUtil.sum; the result
        // is printed with Java's default double text plus "元".
        for (int i = 0; i < details_size; i++) {
            total = DoubleUtil.sum(total, DoubleUtil.mul(orderInfo.getDetails().get(i).getQuantity().doubleValue(), (orderInfo.getDetails().get(i).getPrice().setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue())));
        }
        // set the total price
        viewHolder.getTextView(R.id.tv_order_price).setText(total + "元");
        // set the time
        String takeFoodTime = DateUtils.dateToString(orderInfo.getOrder().getStartTime(), "HH:mm:ss") + " - " + DateUtils.dateToString(orderInfo.getOrder().getOverTime(), "HH:mm:ss");
        // Only clock times are shown, start then over time, for example "11:30:00 - 12:00:00"; the
        // dates are left out.
        viewHolder.getTextView(R.id.tv_time_getfood).setText(takeFoodTime);
        // to show the store
        viewHolder.getTextView(R.id.tv_store_name).setText(orderInfo.getStoreName());
        // Tapping the store area opens StoreDetailActivity for this order's storeId, passed as a
        // string.
        viewHolder.get(R.id.rl_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreDetailActivity.actionStart(context, String.valueOf(orderInfo.getOrder().getStoreId()));
            }
        });
        // to set the option
        final TextView tv_option = viewHolder.getTextView(R.id.tv_order_option);
        final TextView tv_statue = viewHolder.getTextView(R.id.tv_order_state);
        // set the count down time
        final TextView tv_count_down = viewHolder.getTextView(R.id.tv_count_down);
        // Rows are recycled, so the countdown and option views are hidden first and each state
        // below turns on only what it needs; otherwise a reused row could keep a button from
        // another order.
        tv_count_down.setVisibility(View.GONE);
        // hide the textView
        tv_option.setVisibility(View.GONE);
        // States 0 to 5 each take their label from order_state_0 to order_state_5; for any other
        // value the label keeps whatever text the recycled row last had.
        switch (orderInfo.getOrder().getState()) {
            case 0:
                tv_statue.setText(ResourceManagerUtil.getString(R.string.order_state_0));
                tv_option.setText("取消");
                tv_option.setVisibility(View.VISIBLE);
                // cancel the order
                final SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                dialog.setTitleText("取消订单");
                dialog.setContentText("确认要取消订单吗？");
                dialog.setConfirmText("确定");
                dialog.setCancelText("取消");
                dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        dialog.dismiss();
                        // The order id goes out as the "orderid" parameter to
                        // /order/customer/refund, and the wait dialog is shown right after the
                        // post call.
                        Map<String, String> parameter = new HashMap<>();
                        parameter.put("orderid", String.valueOf(orderInfo.getOrder().getId()));
                        // The callback gets this row's order and views so it can update the state and
                        // option text directly.
                        HttpUtil.getInstance().post("/order/customer/refund", parameter, new RufundCallBack(orderInfo, tv_statue, tv_option));
                        wait_dialog.show();
                    }
                });
                dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        dialog.dismiss();
                    }
                });
                // set it
                tv_option.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The option button only opens the dialog; nothing is sent until the user
                        // confirms.
                        dialog.show();
                    }
                });
                break;
            case 1:
                tv_statue.setText(ResourceManagerUtil.getString(R.string.order_state_1));
                break;
            case 2:
                tv_statue.setText(ResourceManagerUtil.getString(R.string.order_state_2));
                break;
            case 3:
                tv_statue.setText(ResourceManagerUtil.getString(R.string.order_state_3));
                // In state 3, an evaluated flag of 0 offers an evaluate action that opens
                // OrderEvaluateActivity with the order id, store id and store name; any other
                // value shows the already-evaluated text.
                if (orderInfo.getOrder().getEvaluated() == 0) {
                    tv_option.setText("评价");
                    tv_option.setVisibility(View.VISIBLE);
                    tv_option.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderEvaluateActivity.actionStart(context, String.valueOf(orderInfo.getOrder().getId()), orderInfo.getOrder().getStoreId(), orderInfo.getStoreName());
                        }
                    });
                } else {
                    tv_option.setText("已评价");
                    tv_option.setVisibility(View.VISIBLE);
                    // An empty listener replaces whatever click handler the recycled view held, so
                    // tapping the already-evaluated text does nothing.
                    tv_option.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
                break;
            case 4:
                tv_statue.setText(ResourceManagerUtil.getString(R.string.order_state_4));
                break;
            case 5:
                tv_statue.setText(ResourceManagerUtil.getString(R.string.order_state_5));
                // set the count down text view
                tv_count_down.setVisibility(View.VISIBLE);
                // The timer runs 3 × 60 × 1000 = 180000 ms in total and ticks every 1000 ms.
                new CountDownTimer(3 * 60 * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {

                    }
                }.start();
                break;
        }
    }

    private class TempCallBack implements Callback.CommonCallback<String> {
        @Override
        public void onSuccess(String result) {

        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {

        }

        @Override
        public void onCancelled(Callback.CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * Handles the refund reply for one row, using the order and the views captured at bind time.
     */
    private class RufundCallBack implements Callback.CommonCallback<String> {
        /**
         * The order and the two views are captured when the row is bound, so the reply updates
         * this order even if the list has changed since.
         */
        private OrderInfoDto orderInfo;
        private TextView tv_order_state;
        private TextView tv_order_option;

        public RufundCallBack(OrderInfoDto orderInfo, TextView tv_order_state, TextView tv_order_option) {
            this.orderInfo = orderInfo;
            this.tv_order_state = tv_order_state;
            this.tv_order_option = tv_order_option;
        }

        @Override
        public void onSuccess(String json) {
            // The wait dialog is closed before the reply is parsed, so a reply with any status
            // ends the blocking spinner.
            if (wait_dialog.isShowing()) {
                wait_dialog.dismiss();
            }
            JsonResult result = JsonResult.format(json);
            // Status 200 sets the order to state 4 and hides its option; the rows are bound again
            // from the orders, so a row recycled meanwhile shows its own order. Otherwise the server
            // message is shown and an ORDER_UPDATE broadcast asks for the list to refresh.
            if (result.getStatus() == 200) {
                Toast.makeText(ApplicationUtils.getContext(), "订单取消成功", Toast.LENGTH_SHORT).show();
                tv_order_state.setText(ResourceManagerUtil.getString(R.string.order_state_4));
                tv_order_option.setVisibility(View.GONE);
                orderInfo.getOrder().setState((byte) 4);
                notifyDataSetChanged();
            } else {
                // On a non-200 status the server's message text is shown in a short toast.
                Toast.makeText(ApplicationUtils.getContext(), result.getMsg(), Toast.LENGTH_SHORT).show();
                // broadcast that the order list needs updating
                context.sendBroadcast(new Intent("com.bellerel.fastorder.ORDER_UPDATE"));
            }
        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            // On a network error only the dialog closes; the order stays in state 0 with its
            // cancel button, so the user can try again.
            if (wait_dialog.isShowing()) {
                wait_dialog.dismiss();
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    }
}
