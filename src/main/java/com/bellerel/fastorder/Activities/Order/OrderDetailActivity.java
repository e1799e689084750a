/*
 * Shows one order's detail screen: the order is fetched from the server by the "orderid" intent
 * extra, and the "storeName" extra supplies the store label. initView prepares the title bar, the
 * wait dialog and the item list, then sends the GET request. OrderDetailCallBack fills every view
 * from the parsed OrderInfoDto and wires the store row and the single option button according to
 * the order state. RufundCallBack handles the cancel request started from that button's
 * confirmation dialog, and both callbacks share wait_dialog and the state views through the
 * enclosing activity.
 */
package com.bellerel.fastorder.Activities.Order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bellerel.fastorder.Activities.BaseActivity;
import com.bellerel.fastorder.Activities.Store.StoreDetailActivity;
import com.bellerel.fastorder.Adapter.Order.OrderDetailRVAdapter;
import com.bellerel.fastorder.Entity.Order.OrderInfoDto;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.Date.DateUtils;
import com.bellerel.fastorder.Utils.DoubleUtil;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Widget.RecycleView.RecycleViewDivider;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_order_detail)
public class OrderDetailActivity extends BaseActivity {


    private OrderDetailRVAdapter adapter;   //订单详情条目适配器

    private SweetAlertDialog wait_dialog;   //等待loading框

    /**订单详情信息*/
    private OrderInfoDto order;
    /**title区域布局-----start*/
    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_tilte;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;
    /**
     * title区域布局-----end
     */

    /**订单详情区域布局-----start*/
    @ViewInject(R.id.rl_store)
    private RelativeLayout rl_store;
    /**店铺名称*/
    @ViewInject(R.id.tv_store_name)
    private TextView tv_store_name;
    @ViewInject(R.id.rv_order_detail)
    private RecyclerView rv_order_detail;
    /**取餐时间*/
    @ViewInject(R.id.tv_time_getfood)
    private TextView tv_time_getfood;
    @ViewInject(R.id.tv_secretKey)
    private TextView tv_secretKey;
    @ViewInject(R.id.tv_order_price)
    private TextView tv_order_price;
    /**订单状态*/
    @ViewInject(R.id.tv_order_state)
    private TextView tv_order_state;
    /**
     * 订单操作按钮tv
     */
    @ViewInject(R.id.tv_order_option)
    private TextView tv_order_option;
    /**
     * 订单详情区域布局-----end
     */

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initView, because initView dereferences the @ViewInject
        // fields, which stay null until then.
        x.view().inject(this);

        // A non-null bundle means the activity is being recreated from saved state; AppManager's
        // AppExit is called and the package's launch intent is started in a new task, while
        // initView below still runs for this instance.
        if (savedInstanceState != null) {
            AppManager.getAppManager().AppExit();
            Intent intent = ApplicationUtils.getContext().getPackageManager().getLaunchIntentForPackage(ApplicationUtils.getContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        initView();

    }

    /**
     * Sets up the title, the wait dialog and the list, and ends by sending the GET to
     * "/order/customer/" plus the orderid extra; all remaining view content is filled
     * asynchronously in OrderDetailCallBack.
     */
    private void initView() {
        /**初始化title区域------start*/
        tv_title.setText("订单详情");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));
        rl_tilte.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left_white));
        /**
         * 初始化title区域------end
         */

        /**等待框初始化*/
        wait_dialog = new SweetAlertDialog(OrderDetailActivity.this,SweetAlertDialog.PROGRESS_TYPE);
        wait_dialog.setTitleText("请稍侯...");
        wait_dialog.setCancelable(false);
        wait_dialog.getProgressHelper().setBarColor(ResourceManagerUtil.getColor(R.color.main));

        /**
         * 订单详情区域初始化------start
         */
        rv_order_detail.setLayoutManager(new LinearLayoutManager(this));
        // Adds a vertical divider of size 10 in white between list items.
        rv_order_detail.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, 10, ResourceManagerUtil.getColor(R.color.white)));
        /**
         * 订单详情区域布局------end
         */

        /**
         * 获取订单详情
         */
        HttpUtil.getInstance().get("/order/customer/"+getIntent().getStringExtra("orderid"),null,new OrderDetailCallBack());
    }

    /**
     * Handles the title back area; the switch lists only rl_title_back, the one id bound here.
     */
    @Event(R.id.rl_title_back)
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.rl_title_back:
                this.finish();
                break;
        }
    }

    /**
     * Both extras are read later: "orderid" builds the request path and "storeName" is shown as
     * the store name, since it is not taken from the response. The Long id is stored as its String
     * form, so 42 becomes "42".
     */
    public static void actionStart(Context context, Long orderid, String storeName) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("orderid",String.valueOf(orderid));
        intent.putExtra("storeName",storeName);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Parses the order response and fills the screen; only status 200 changes the views, and any
     * other status only shows the server message.
     */
    private class OrderDetailCallBack implements Callback.CommonCallback<String>{
        @Override
        public void onSuccess(String result) {
            LogUtil.i(result);
            JsonResult jsonResult = JsonResult.format(result);
            if(jsonResult.getStatus() == 200){
                //如果返回的状态码是200
                order = JsonUtils.jsonToPojo(JsonUtils.objectToJson(jsonResult.getData()),OrderInfoDto.class);
                // The adapter receives the detail list directly; the same list is also used below
                // to compute the total.
                adapter = new OrderDetailRVAdapter(OrderDetailActivity.this,order.getDetails());
                rv_order_detail.setAdapter(adapter);
                tv_store_name.setText(getIntent().getStringExtra("storeName"));
                // The listener reads the order field when clicked, so it opens the store of the
                // order held at that moment.
                rl_store.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StoreDetailActivity.actionStart(OrderDetailActivity.this,String.valueOf(order.getOrder().getStoreId()));
                    }
                });

                // Shows the pickup window as two times of day, for example "11:30:00 - 12:00:00";
                // the dates are dropped.
                String time = DateUtils.dateToString(order.getOrder().getStartTime(),"HH:mm:ss") +" - "+ DateUtils.dateToString(order.getOrder().getOverTime(),"HH:mm:ss");
                tv_time_getfood.setText(time);
                tv_secretKey.setText(order.getOrder().getSecretKey());
                // The total is rebuilt from the items instead of being read from the order. Each
                // price is first rounded half-up to 3 decimals (12.3456 becomes 12.346), then
                // multiplied by its quantity, and the products are added one by one through
                // DoubleUtil, starting from 0.0.
                Double price_o = 0.0;
                for(int i=0 ;i<order.getDetails().size();i++){
                    price_o = (Double) DoubleUtil.sum(price_o, DoubleUtil.mul(order.getDetails().get(i).getQuantity().doubleValue(),
                            (order.getDetails().get(i).getPrice().setScale(3, BigDecimal.ROUND_HALF_UP)).doubleValue()));
                }
                // An empty detail list leaves the total at 0.0, shown as "0.0元".
                tv_order_price.setText(price_o+"元");
                // The option button is hidden first so that it is only visible for states 0 and 3
                // below; any state outside 0 to 5 leaves the state text unchanged and the button
                // hidden.
                tv_order_option.setVisibility(View.GONE);
                switch (order.getOrder().getState()){
                    // State 0 is the only case that can be cancelled: the button shows "取消" and
                    // opens a confirmation dialog that is built anew on each response.
                    case 0:
                        tv_order_state.setText(ResourceManagerUtil.getString(R.string.order_state_0));
                        tv_order_option.setText("取消");
                        tv_order_option.setVisibility(View.VISIBLE);
                        final SweetAlertDialog dialog_cancel = new SweetAlertDialog(OrderDetailActivity.this,SweetAlertDialog.WARNING_TYPE);
                        dialog_cancel.setTitleText("取消订单");
                        dialog_cancel.setContentText("确认要取消订单吗？");
                        dialog_cancel.setConfirmText("确定");
                        dialog_cancel.setCancelText("取消");
                        dialog_cancel.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // On confirm, the order id from the response (not the intent
                                // extra) is posted to the refund endpoint, and the wait dialog
                                // stays up until RufundCallBack dismisses it.
                                dialog_cancel.dismiss();
                                Map<String,String> map = new HashMap<String, String>();
                                map.put("orderid",String.valueOf(order.getOrder().getId()));
                                HttpUtil.getInstance().post("/order/customer/refund",map,new RufundCallBack());
                                wait_dialog.show();
                            }
                        });
                        dialog_cancel.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                dialog_cancel.dismiss();
                            }
                        });
                        tv_order_option.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog_cancel.show();
                            }
                        });
                        break;
                    case 1:
                        tv_order_state.setText(ResourceManagerUtil.getString(R.string.order_state_1));
                        break;
                    case 2:
                        tv_order_state.setText(ResourceManagerUtil.getString(R.string.order_state_2));
                        break;
                    // State 3 offers evaluation only while getEvaluated() is 0; any other value
                    // shows "已评价" with clicks disabled.
                    case 3:

                        tv_order_state.setText(ResourceManagerUtil.getString(R.string.order_state_3));
                        if(order.getOrder().getEvaluated() == 0) {
                            /**尚未评价，可以进行评价*/
                            tv_order_option.setText("评价");
                            tv_order_option.setVisibility(View.VISIBLE);
                            tv_order_option.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Passes the order id as a String, the store id as a Long and
                                    // the store name from the response, matching
                                    // OrderEvaluateActivity.actionStart.
                                    OrderEvaluateActivity.actionStart(OrderDetailActivity.this,
                                            String.valueOf(order.getOrder().getId()),
                                            order.getOrder().getStoreId(),
                                            order.getStoreName());
                                }
                            });
                        }else{
                            tv_order_option.setText("已评价");
                            tv_order_option.setVisibility(View.VISIBLE);
                            tv_order_option.setClickable(false);
                        }

                        break;
                    case 4:
                        tv_order_state.setText(ResourceManagerUtil.getString(R.string.order_state_4));
                        break;
                    case 5:
                        tv_order_state.setText(ResourceManagerUtil.getString(R.string.order_state_5));
                        break;
                }
            }else{
                // A non-200 status leaves the list, price and state views as they are and only
                // shows the server message.
                Toast.makeText(getApplicationContext(),jsonResult.getMsg(),Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Network failures only show a toast; the screen stays without data and there is no
            // retry.
            Toast.makeText(getApplicationContext(),"网络异常",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * Handles the reply to the cancel request and always dismisses the wait dialog first, whether
     * it succeeds or fails.
     */
    private class RufundCallBack implements Callback.CommonCallback<String>{
        @Override
        public void onSuccess(String result) {
            if(wait_dialog.isShowing()){wait_dialog.dismiss();}
            // The raw response text is shown as a toast before it is parsed.
            Toast.makeText(ApplicationUtils.getContext(),result,Toast.LENGTH_SHORT).show();
            JsonResult jsonResult = JsonResult.format(result);
            // On success, only the state text and the button change locally to the state 4 string;
            // the order is not fetched again.
            if(jsonResult.getStatus() == 200){
                Toast.makeText(ApplicationUtils.getContext(),"订单取消成功",Toast.LENGTH_SHORT).show();
                tv_order_state.setText(ResourceManagerUtil.getString(R.string.order_state_4));
                tv_order_option.setVisibility(View.GONE);
            }else{
                Toast.makeText(ApplicationUtils.getContext(),jsonResult.getMsg(),Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // On a network error, the dialog is closed without any message and the cancel button
            // stays visible, so the user can try again.
            if(wait_dialog.isShowing()){wait_dialog.dismiss();}
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }
}
