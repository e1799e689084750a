/*
 * Shows the signed-in customer's wallet balance and runs a top-up through the Alipay SDK. On
 * creation the title bar is styled and a GET to /customer/info is sent, and BalanceNumCallBack
 * parses the returned customer and animates the balance view. A top-up flows from the amount
 * dialog to postData (POST /comsume), then RechargeCallBack passes the returned id and the typed
 * amount to recharge. recharge builds the order parameters and asks the server's /alipay/sign for
 * a signature; PayCallBack appends it and runs PayTask on a worker thread, refreshing the balance
 * after status "9000". A successful return from CashActivity also refreshes the balance.
 */
package com.bellerel.fastorder.Activities.Mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bellerel.fastorder.Activities.BaseActivity;
import com.bellerel.fastorder.Entity.Customer;
import com.bellerel.fastorder.Entity.PayResult;
import com.bellerel.fastorder.Factory.DialogFactory;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.DataUtil;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.MoneyUtils;
import com.bellerel.fastorder.Utils.Pay.Biz_content;
import com.bellerel.fastorder.Utils.Pay.OrderInfoUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Widget.Dialog.UpdateInfoDialog;
import com.bellerel.fastorder.Widget.MuliTextView.RiseNumberTextView;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 钱包界面
 */

@ContentView(R.layout.activity_wallet)
public class WalletActivity extends BaseActivity {

    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;//标题
    @ViewInject(R.id.rl_title_back)
    private RelativeLayout rl_title_back;//标题返回键区
    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;//标题返回键
    @ViewInject(R.id.tv_title)
    private TextView tv_title;//标题
    @ViewInject(R.id.rl_option)
    private RelativeLayout rl_option;//文字选项区
    @ViewInject(R.id.tv_option)
    private TextView tv_option;//文字选项
    @ViewInject(R.id.tv_balance)
    private RiseNumberTextView tv_balance;//账户余额
    @ViewInject(R.id.bt_recharge)
    private Button bt_recharge;//充值按钮

    /**
     * Passed to the balance view's setDuration each time a balance response arrives, before the
     * count animation starts.
     */
    public static final long MONEY_LOAD_TIME = 1500;

    /**
     * Set only by BalanceNumCallBack from the parsed Customer, so it stays null until the first
     * successful balance response.
     */
    private BigDecimal myMoney; //我的余额

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, because every @ViewInject field is null until injection and
        // initView dereferences them.
        x.view().inject(this);
        // A non-null bundle means the activity is being recreated rather than freshly opened; the
        // code then closes every activity tracked by AppManager and relaunches the app's launch
        // intent as a new task, yet still falls through to initView on this instance.
        if (savedInstanceState != null) {
            //结束所有的activity
            AppManager.getAppManager().AppExit();
            Intent intent = ApplicationUtils.getContext().getPackageManager().getLaunchIntentForPackage(ApplicationUtils.getContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        initView();

    }

    /**
     * 初始化View
     */
    private void initView() {
        tv_title.setText("我的钱包");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.black));
        rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.white));
        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left));
        rl_title_back.setBackground(ResourceManagerUtil.getDrawable(R.drawable.rl_0));
        tv_option.setText("查看明细");
        tv_option.setTextColor(ResourceManagerUtil.getColor(R.color.txt_pro));
        rl_option.setBackground(ResourceManagerUtil.getDrawable(R.drawable.rl_0));

        //获取余额信息
        HttpUtil.getInstance().get("/customer/info", null, new BalanceNumCallBack());
    }

    /**
     * 提交充值数据
     */

    private void postData(String money) {
        // userType is fixed at "1", consume is the trimmed string exactly as typed, and goods is a
        // fixed label; the same amount string is handed to RechargeCallBack so it can later become
        // the Alipay total_amount.
        Map<String, String> params = new HashMap<>();
        params.put("userType", String.valueOf(1));
        params.put("consume", money);
        params.put("goods", "树叶余额");
        HttpUtil.getInstance().post("/comsume", params, new RechargeCallBack(money));
    }

    /**
     * 响应各种事件
     *
     * @param view
     */
    @Event(value = {R.id.bt_cash, R.id.bt_recharge, R.id.rl_option, R.id.rl_title_back})
    private void getEvent(View view) {
        // Only the four ids listed in @Event reach this switch; bt_recharge is the only branch
        // that does more than navigate.
        switch (view.getId()) {
            case R.id.bt_cash:
                CashActivity.actionStart(WalletActivity.this);
                break;
            case R.id.bt_recharge:
                // The factory result for 102 is cast directly, so if it returned a different
                // dialog class this line would throw ClassCastException.
                final UpdateInfoDialog moneyDialog = (UpdateInfoDialog) DialogFactory.createDialog(102, WalletActivity.this);
                moneyDialog.setTitleText("账户充值");
                moneyDialog.getEdit().setHintTextColor(ResourceManagerUtil.getColor(R.color.txt_hint));
                moneyDialog.getEdit().setHint("请输入充值金额");
                moneyDialog.getEdit().setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                moneyDialog.setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes before validation, so a rejected amount also closes it
                        // and the user must tap recharge again.
                        moneyDialog.dismiss();
                        // Only text that MoneyUtils.isNumber accepts starts a request; anything
                        // else produces a toast and no network call.
                        if (MoneyUtils.isNumber(moneyDialog.getText().trim())) {
                            postData(moneyDialog.getText().trim());
                        } else {
                            Toast.makeText(WalletActivity.this.getApplicationContext(), "亲输入的金额不合法哦！", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                moneyDialog.setCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moneyDialog.dismiss();

                    }
                });
                moneyDialog.show();


                break;
            case R.id.rl_option:
                MineConsumeActivity.actionStart(WalletActivity.this);
                break;
            case R.id.rl_title_back:
                finish();
                break;
        }
    }

    /**
     * 充值
     *
     * @param userid
     */
    private void recharge(String userid, String totalPrice) {
        // The passback carries DataUtil's user id wrapped in a JsonResult with status 1 and an
        // empty message, serialized to JSON and URL-encoded as UTF-8; note this differs from the
        // userid parameter, which is the id returned by /comsume.
        String passBack = JsonUtils.objectToJson(JsonResult.build(1, "", DataUtil.getUserid()));
        LogUtil.i("passback：" + passBack);
        // If encoding throws, encodepass stays at its initial value and the order is still built
        // and sent.
        String encodepass = "";
        try {
            encodepass = URLEncoder.encode(passBack, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtil.i("encodepass：" + encodepass);
        Biz_content biz_content = new Biz_content();
        // total_amount is the amount string as the user typed it, and out_trade_no is the id from
        // /comsume, so each top-up order number comes from the server.
        biz_content.setTimeout_express("30m");
        biz_content.setSeller_id(ResourceManagerUtil.getString(R.string.PID));
        biz_content.setProduct_code("QUICK_MSECURITY_PAY");
        biz_content.setTotal_amount(totalPrice);
        biz_content.setSubject("用户充值");
        biz_content.setBody("树叶余额");
        biz_content.setOut_trade_no(userid);
        String json = JsonUtils.objectToJson(biz_content);
        LogUtil.i("json:" + json);
        // The string to sign and the final order string are both built from this one params map,
        // so the signature the server returns covers the same parameters that PayTask later
        // receives.
        Map<String, String> params = OrderInfoUtil.buildOrderParamMap(ResourceManagerUtil.getString(R.string.APP_ID), json, encodepass, true);
        String orderParam = OrderInfoUtil.getSignCheck(params);
        final String orderInfo = OrderInfoUtil.buildOrderParam(params);
        LogUtil.i("orderParam：" + orderParam);
        // The signature is computed on the server at base.url plus /alipay/sign with the session
        // cookie, declaring utf-8 and RSA2, instead of signing on the device.
        RequestParams requestParams = new RequestParams(HttpUtil.getInstance().getResource().getProperty("base.url") + "/alipay/sign");
        requestParams.setUseCookie(true);
        requestParams.addBodyParameter("content", orderParam);
        requestParams.addBodyParameter("charset", "utf-8");
        requestParams.addBodyParameter("signType", "RSA2");

        // The unsigned order string travels with the callback so the signature can be appended
        // once it returns.
        x.http().get(requestParams, new PayCallBack(orderInfo));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The balance is reloaded only for the CASH_REQUEST code combined with a CASH_SUCCESS
        // result; every other result leaves the displayed balance unchanged.
        if (requestCode == CashActivity.CASH_REQUEST && resultCode == CashActivity.CASH_SUCCESS) {
            //获取余额信息
            HttpUtil.getInstance().get("/customer/info", null, new BalanceNumCallBack());
        }

    }


    /**
     * Static launcher so callers need not build the intent themselves.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, WalletActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 签名回调
     */
    private class PayCallBack implements Callback.CommonCallback<String> {

        /**
         * Holds the unsigned order string built by OrderInfoUtil.buildOrderParam, despite the
         * field name.
         */
        private String orderParam;

        public PayCallBack(String orderParam) {
            this.orderParam = orderParam;
        }

        @Override
        public void onSuccess(final String result) {
            LogUtil.i("签名结果：" + result);
            JsonResult jsonResult = JsonResult.format(result);
            // On status 200 the data field is round-tripped through JSON into a String,
            // URL-encoded and appended; for example an order string "a=1&b=2" becomes
            // "a=1&b=2&sign=" followed by the encoded signature.
            if (jsonResult.getStatus() == 200) {
                String encodeSign = "";
                try {
                    encodeSign = URLEncoder.encode(JsonUtils.jsonToPojo(JsonUtils.objectToJson(jsonResult.getData()), String.class), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                final String orderInfo = orderParam + "&sign=" + encodeSign;
                Log.i("info", orderInfo);
                // payV2 blocks until the Alipay flow ends, so it runs on a new thread instead of
                // the UI thread.
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(WalletActivity.this);
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        PayResult payResult = new PayResult(result);
                        String resultStatus = payResult.getResultStatus();
                        // Only the exact status "9000" counts as success; any other status,
                        // including a user cancel, shows the failure toast.
                        if (resultStatus.equals("9000")) {
                            // The pay runnable is on a worker thread, so toasts are posted back to
                            // the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(WalletActivity.this.getApplicationContext(), "充值成功", Toast.LENGTH_SHORT).show();
                                }
                            });
                            try {
                                // Waits one second on the worker thread before requesting the new
                                // balance; an interruption is only logged and the request is still
                                // sent.
                                Thread.sleep(1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            //获取余额信息
                            HttpUtil.getInstance().get("/customer/info", null, new BalanceNumCallBack());
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(WalletActivity.this.getApplicationContext(), "充值失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                };
                // 在子线程中调用支付
                Thread payThread = new Thread(payRunnable);
                payThread.start();

            } else {
                // A non-200 signing response shows the server message and no payment is started.
                Toast.makeText(WalletActivity.this.getApplicationContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Network errors, cancellation and completion of the signing request are ignored, so a
         * failed sign call gives the user no feedback.
         */
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }

    }

    /**
     * 获取余额回调
     */
    private class BalanceNumCallBack implements Callback.CommonCallback<String> {

        @Override
        public void onSuccess(String result) {
            LogUtil.i("余额界面获取结果" + result);
            JsonResult jsonResult = JsonResult.format(result);
            // Non-200 responses show the server message and leave both myMoney and the displayed
            // number unchanged.
            if (jsonResult.getStatus() == 200) {
                Customer customer = JsonUtils.jsonToPojo(JsonUtils.objectToJson(jsonResult.getData()), Customer.class);
                myMoney = customer.getMoney();
                // The BigDecimal is narrowed to float only for the animation while myMoney keeps
                // the exact value; number and duration are set before start is called.
                tv_balance.withNumber(myMoney.floatValue());
                tv_balance.setDuration(MONEY_LOAD_TIME);
                tv_balance.start();
            } else {
                Toast.makeText(WalletActivity.this.getApplicationContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Unlike the other callbacks, a failed balance request is reported to the user, using
            // the exception's cause in the text.
            Toast.makeText(WalletActivity.this.getApplicationContext(), "获取余额信息失败：" + ex.getCause(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * 充值逻辑回调
     */
    private class RechargeCallBack implements Callback.CommonCallback<String> {
        /**
         * Keeps the amount from postData across the asynchronous round trip so it can become the
         * order total.
         */
        private String money;
        public RechargeCallBack(String money) {
            this.money=money;
        }
        @Override
        public void onSuccess(String result) {
            LogUtil.i(result);
            JsonResult jsonResult = JsonResult.format(result);
            if (jsonResult.getStatus() == 200) {
                // The returned data is read as a plain string and used as the order's out_trade_no
                // in recharge.
                String userid = JsonUtils.jsonToPojo(JsonUtils.objectToJson(jsonResult.getData()), String.class);
                recharge(userid, money);
            } else {
                Toast.makeText(WalletActivity.this.getApplicationContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Errors, cancellation and completion of the /comsume request are ignored, so a failure
         * here ends the top-up silently.
         */
        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }

}
