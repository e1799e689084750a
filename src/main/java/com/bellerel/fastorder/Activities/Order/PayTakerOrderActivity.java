/*
 * Shows a taker order that is waiting for payment and pays it either through the Alipay SDK or
 * from the account balance. initView reads the order and its detail lines from the launching
 * intent (see actionStart) and lists the lines. It then sums item prices plus the taker price into
 * allPrice and starts a countdown to the 15-minute payment deadline. The pay field and the two
 * tick images record the chosen method, and the confirm button goes through payTakerOrder unless
 * the timer shows the timeout text. Balance payment posts the order id to the server, while Alipay
 * payment builds the order string locally, has the server sign it, then runs PayTask on a worker
 * thread from PayCallBack.
 */
package com.bellerel.fastorder.Activities.Order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alipay.sdk.app.PayTask;
import com.bellerel.fastorder.Activities.BaseActivity;
import com.bellerel.fastorder.Adapter.Order.TakerOrderPayDetailRVAdapter;
import com.bellerel.fastorder.Entity.Order.OrderDetail;
import com.bellerel.fastorder.Entity.Order.TakerOrder;
import com.bellerel.fastorder.Entity.PayResult;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Date.DateUnit;
import com.bellerel.fastorder.Utils.Date.DateUtils;
import com.bellerel.fastorder.Utils.DoubleUtil;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.Pay.Biz_content;
import com.bellerel.fastorder.Utils.Pay.OrderInfoUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Widget.Text.TimerTextView;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_pay_taker_order)
public class PayTakerOrderActivity extends BaseActivity {
    /**
     * Codes for the payment method held in pay; selectPay and payTakerOrder switch on them, and
     * any other value makes both switches do nothing.
     */
    public static final int ALIPAY = 101;
    public static final int BALANCEPAY = 102;
    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_tilte;
    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.rv_order_detail)
    private RecyclerView rv_order_detail;
    private List<OrderDetail> orderDetails;
    private TakerOrderPayDetailRVAdapter takerOrderPayDetailRVAdapter;
    @ViewInject(R.id.tv_address_full)
    private TextView tv_address_full;
    @ViewInject(R.id.tv_taker_price)
    private TextView tv_taker_price;
    @ViewInject(R.id.tv_price_count)
    private TextView tv_price_count;
    @ViewInject(R.id.tv_timer)
    private TimerTextView tv_timer;
    @ViewInject(R.id.iv_tick_alipay)
    private ImageView iv_tick_alipay;
    @ViewInject(R.id.iv_tick_balance)
    private ImageView iv_tick_balance;

    private TakerOrder takerOrder;
    /**
     * Running total built once in initView from the detail lines and the taker price; it is both
     * displayed and sent as the Alipay total_amount.
     */
    private Double allPrice = 0.0;
    private SweetAlertDialog dialog;
    private SweetAlertDialog successDialog;

    /**
     * Starts as ALIPAY, so the Alipay tick is marked when the screen opens.
     */
    private Integer pay = ALIPAY;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    private void initView(){
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        // Not cancelable, so the progress dialog stays up until a callback of the balance request
        // dismisses it.
        dialog.setCancelable(false);
        dialog.setTitleText("请稍候...");

        dialog.getProgressHelper().setBarColor(ResourceManagerUtil.getColor(R.color.main));

        successDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
        successDialog.setTitleText("支付成功");
        successDialog.setContentText("请耐心等待，捎客会马上为亲送达哦");
        successDialog.setConfirmText("确定");
        // Shown only after a successful balance payment; confirming it sends TAKER_ORDER_UPDATE so
        // listeners can refresh, then closes this screen.
        successDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                successDialog.dismiss();
                sendBroadcast(new Intent("com.bellerel.fastorder.TAKER_ORDER_UPDATE"));
                finish();
            }
        });

        tv_title.setText("支付捎客订单");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));
        rl_tilte.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left_white));
        rv_order_detail.setLayoutManager(new LinearLayoutManager(this));

        // These extra keys must match the ones written by actionStart, and the rest of initView
        // needs both orderDetails and takerOrder.
        orderDetails = (List<OrderDetail>) getIntent().getSerializableExtra("orderDetails");

        takerOrderPayDetailRVAdapter = new TakerOrderPayDetailRVAdapter(this,orderDetails);
        rv_order_detail.setAdapter(takerOrderPayDetailRVAdapter);

        takerOrder = (TakerOrder) getIntent().getSerializableExtra("takerOrder");

        String address = takerOrder.getAddressTarget()+takerOrder.getAddressDetail();

        tv_address_full.setText(address);

        String takerPrice = takerOrder.getTakerPrice()+"元";
        tv_taker_price.setText(takerPrice);

        for(int i=0;i<orderDetails.size();i++){
            // setScale(3, 4) rounds each price to three decimals with BigDecimal's ROUND_HALF_UP
            // mode before it is multiplied by the quantity.
            allPrice = DoubleUtil.sum(allPrice ,DoubleUtil.mul(orderDetails.get(i).getQuantity(), orderDetails.get(i).getPrice().setScale(3,4).doubleValue()));
        }

        allPrice = DoubleUtil.sum( allPrice , takerOrder.getTakerPrice().setScale(3,4).doubleValue());

        tv_price_count.setText(""+allPrice+"元");

        int second = getRemainSecond();
        // A deadline already reached (zero or fewer seconds) still starts the timer, with a count
        // of one second instead of a non-positive count.
        if(second > 0){
            tv_timer.setSecondCount((long) second);
            tv_timer.beginRun();
        }else{
            tv_timer.setSecondCount(1L);
            tv_timer.beginRun();
        }

        selectPay();


    }

    // Orders must be paid within 15 minutes of creation
    private int getRemainSecond(){
        // The result is the seconds from now to createTime plus 15 minutes; if timeBetween
        // measures from its first date to its second, an order created 10 minutes ago leaves about
        // 300 seconds and a past deadline gives zero or less.
        Date limit = DateUtils.datePlus(takerOrder.getCreateTime(), DateUnit.MINUTE, 15);
        int second = DateUtils.timeBetween(DateUtils.now(), limit, DateUnit.SECOND);
        return second;
    }

    private void selectPay(){
        // Each case clears both ticks through reset before marking the chosen one, so only one
        // method appears selected.
        switch (pay){
            case ALIPAY:
                reset();
                iv_tick_alipay.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.tick_1));
                break;
            case BALANCEPAY:
                reset();
                iv_tick_balance.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.tick_1));
                break;
            default:
                break;
        }
    }
    private void reset(){
        iv_tick_alipay.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.tick_0));
        iv_tick_balance.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.tick_0));
    }

    private void payTakerOrder(){
        // Alipay is handled by payByAli and PayCallBack, while balance payment is handled inline
        // below.
        switch (pay){
            case ALIPAY:
                payByAli();
                break;
            case BALANCEPAY:
                // The blocking dialog goes up before the request, and both onSuccess and onError
                // dismiss it if it is still showing.
                dialog.show();
                Map<String,String> params = new HashMap<>();
                params.put("orderid",String.valueOf(takerOrder.getId()));
                HttpUtil.getInstance().post("/takerorder/customer/pay", params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if(dialog.isShowing()){
                            dialog.dismiss();
                        }
                        JsonResult res = JsonResult.format(result);
                        // Status 200 in the JSON reply means the payment was accepted; any other
                        // status shows the server's message as a toast.
                        if(res.getStatus() == 200){
                            successDialog.show();
                        }else{
                            Toast.makeText(getApplicationContext(), res.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if(dialog.isShowing()){
                            dialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), "余额支付失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                    }
                });
                break;
            default:
                break;
        }
    }

    @Event(value = {R.id.rl_title_back,R.id.rl_sure,R.id.rl_ali_pay,R.id.rl_balance})
    private void getEvent(View view) {
        switch (view.getId()){
            case R.id.rl_title_back:
                finish();
                break;
            case R.id.rl_sure:
                // The deadline check compares the timer's displayed text with 支付超时, so it depends
                // on that exact string.
                if(! tv_timer.getText().toString().equals("支付超时")){
                    payTakerOrder();
                }else{
                    Toast.makeText(getApplicationContext(), "支付超时，订单已经取消了哦亲", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rl_ali_pay:
                // Choosing a method only updates pay and the ticks; nothing is sent until the
                // confirm button.
                pay = ALIPAY;
                selectPay();
                break;
            case R.id.rl_balance:
                pay = BALANCEPAY;
                selectPay();
                break;
            default:
                break;
        }
    }
    private void payByAli(){

        // The order id is wrapped in a JsonResult, turned into JSON and URL-encoded, then passed
        // to buildOrderParamMap alongside the biz content.
        JsonResult res = JsonResult.build(0,"",takerOrder.getId());
        String msgEncode ="";
        try {
            msgEncode = URLEncoder.encode(JsonUtils.objectToJson(res),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Biz_content bizParams = new Biz_content();
        // The seller id and the app id come from string resources, and the total is the allPrice
        // computed in initView.
        bizParams.setTimeout_express("30m");
        bizParams.setSeller_id(ResourceManagerUtil.getString(R.string.PID));
        bizParams.setProduct_code("QUICK_MSECURITY_PAY");
        bizParams.setTotal_amount(allPrice.toString());
        bizParams.setSubject("捎客订单");
        Integer count = orderDetails.size();
        // The body names the first item and adds the line count when there are several, e.g. three
        // lines whose first is named Tea give Tea等3种.
        if(count > 1){
            bizParams.setBody(orderDetails.get(0).getName()+"等"+count+"种");
        }else{
            bizParams.setBody(orderDetails.get(0).getName());
        }

        // The order id also serves as the out trade number.
        bizParams.setOut_trade_no(String.valueOf(takerOrder.getId()));

        String biz_content = JsonUtils.objectToJson(bizParams);

        Map<String,String> params = OrderInfoUtil.buildOrderParamMap(ResourceManagerUtil.getString(R.string.APP_ID),biz_content,msgEncode,true);

        // signContent is the text the server signs, and orderInfo is the unsigned order string
        // that PayCallBack later extends with the signature; both come from the same params map,
        // so they describe the same order.
        String signContent = OrderInfoUtil.getSignCheck(params);

        String orderInfo = OrderInfoUtil.buildOrderParam(params);

        // The sign request uses cookies and declares UTF-8 and RSA2; its reply goes to PayCallBack
        // together with orderInfo.
        RequestParams params2 = new RequestParams(
                HttpUtil.getInstance().getResource().getProperty("base.url")+"/alipay/sign");
        params2.setUseCookie(true);
        params2.addBodyParameter("content", signContent);
        params2.addBodyParameter("charset", "utf-8");
        params2.addBodyParameter("signType", "RSA2");

        x.http().get(params2,new PayCallBack(orderInfo));
    }

    /**
     * Entry point for callers; the list passed in must be a Serializable implementation at runtime
     * for the cast to succeed.
     */
    public static void actionStart(Context context, List<OrderDetail> orderDetails, TakerOrder takerOrder) {
        final Intent intent = new Intent(context, PayTakerOrderActivity.class);
        intent.putExtra("orderDetails", (Serializable) orderDetails);
        intent.putExtra("takerOrder", takerOrder);
        context.startActivity(intent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown when the screen is destroyed.
        tv_timer.stopRun();
    }

    /**
     * Handles the server's signature reply. On status 200 it appends the signature to the stored
     * order string and starts the Alipay payment; another status or a network error only shows a
     * toast.
     */
    private class PayCallBack implements Callback.CommonCallback<String> {

        private String orderParam;

        public PayCallBack(String orderParam) {
            this.orderParam = orderParam;
        }

        @Override
        public void onSuccess(String result) {
            LogUtil.i("签名结果：" + result);

            JsonResult res = JsonResult.format(result);
            if ( res.getStatus().equals(200)) {
                String sign ="";
                try {
                    // The data field goes through JSON to be read as a String, then is URL-encoded
                    // before being appended as the sign parameter.
                    sign = URLEncoder.encode(JsonUtils.jsonToPojo(JsonUtils.objectToJson(res.getData()),String.class),"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                final String orderInfo = orderParam + "&sign=" + sign;
                Log.i("info", orderInfo);
                // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread and
                // posts its toasts back through runOnUiThread.
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(PayTakerOrderActivity.this);
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        PayResult payResult = new PayResult(result);
                        // Result status 9000 is Alipay's success code; success sends the update
                        // broadcast and closes the screen, and anything else only shows a failure
                        // toast.
                        if(payResult.getResultStatus().equals("9000")){
                            PayTakerOrderActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
                                }
                            });
                            sendBroadcast(new Intent("com.bellerel.fastorder.TAKER_ORDER_UPDATE"));
                            finish();
                        }else{
                            PayTakerOrderActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }else{
                Toast.makeText(getApplicationContext(), res.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }
}
