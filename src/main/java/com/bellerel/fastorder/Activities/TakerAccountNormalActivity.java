/*
 * Checkout screen for a delivery order. It takes the food list passed in by actionStart, sums its
 * price, and lets the user pick a delivery address, team or personal delivery, a fee and a payment
 * method before submitting the order to the server. Earlier choices are read from
 * SharedPreferences under pay, isTeam, target, address_detail, taker_price and takerTeam, and are
 * written back as they change, so they carry over to the next checkout. Addresses come from the
 * /address endpoint through one of three callbacks, and each of them fills home, takerPrice or
 * homes in its own way. Confirming runs isValid and then builds a NormalTakerOrderVo. That order
 * is either pre-created and paid through Alipay (signed by the server, then PayTask on a worker
 * thread) or created and paid from the balance in one request.
 */
package com.bellerel.fastorder.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alipay.sdk.app.PayTask;
import com.bellerel.fastorder.Activities.Mine.WalletActivity;
import com.bellerel.fastorder.Activities.Team.SearchMyTeamActivity;
import com.bellerel.fastorder.Adapter.Order.HomeAddressWheelAdapter;
import com.bellerel.fastorder.Adapter.Order.OrderNormalDetailRVAdapter;
import com.bellerel.fastorder.Entity.Address;
import com.bellerel.fastorder.Entity.Mine.Team;
import com.bellerel.fastorder.Entity.Order.OrderFood;
import com.bellerel.fastorder.Entity.PayResult;
import com.bellerel.fastorder.Entity.VO.NormalTakerOrderVo;
import com.bellerel.fastorder.Entity.VO.OrderDetailVo;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.DoubleUtil;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.ListUtil;
import com.bellerel.fastorder.Utils.Pay.Biz_content;
import com.bellerel.fastorder.Utils.Pay.OrderInfoUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.SharedPreferencesUtil;
import com.bellerel.fastorder.Utils.StringUtils;
import com.bellerel.fastorder.Widget.Dialog.UpdateInfoDialog;
import com.bellerel.fastorder.Widget.Picker.NamePicker;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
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

@ContentView(R.layout.activity_taker_account)
public class TakerAccountNormalActivity extends BaseActivity {

    /**
     * Request code passed to SearchMyTeamActivity; onActivityResult matches it to read the chosen
     * team back.
     */
    public static final int TAKER_TEAM_REQUEST = 801;
    /**
     * ALIPAY and BALANCEPAY are the values held in pay and saved as text under the "pay"
     * preference; selectPay and the confirm handler switch on them.
     */
    public static final int ALIPAY = 101; //支付方式
    public static final int BALANCEPAY = 102;

    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;

    @ViewInject(R.id.rl_taker_team)
    private RelativeLayout rl_taker_team;

    @ViewInject(R.id.iv_arrow_3)
    private ImageView iv_arrow_3;

    @ViewInject(R.id.tv_home)
    private TextView tv_home;

    @ViewInject(R.id.tv_address_detail)
    private TextView tv_address_detail;

    @ViewInject(R.id.et_remark)
    private EditText et_remark;

    @ViewInject(R.id.tv_remind)
    private TextView tv_remind;

    @ViewInject(R.id.tv_price_count)
    private TextView tv_price_count;

    @ViewInject(R.id.tv_taker_price)
    private TextView tv_taker_price;

    @ViewInject(R.id.tv_taker_team)
    private TextView tv_taker_team;

    @ViewInject(R.id.taker_team)
    private TextView taker_team;

    @ViewInject(R.id.iv_tick_alipay)
    private ImageView iv_tick_alipay;

    @ViewInject(R.id.iv_tick_balance)
    private ImageView iv_tick_balance;

    @ViewInject(R.id.tv_taker_way)
    private TextView tv_taker_way;

    @ViewInject(R.id.rv_foods)
    private RecyclerView rv_foods;


    /**
     * Shared non-cancelable progress dialog, shown before each request and dismissed in that
     * request's onSuccess or onError if it is still showing.
     */
    private SweetAlertDialog dialog;
    private SweetAlertDialog warn_dialog;
    private SweetAlertDialog taker_way_dialog;
    private SweetAlertDialog successDialog;
    /**
     * Shown only when the balance request answers with status 402; unlike the other dialogs it
     * stays cancelable.
     */
    private SweetAlertDialog noEnoughDialog;

    private OrderNormalDetailRVAdapter orderDetailRVAdapter;

    /**
     * Received as a Serializable extra; the total loop, getHome, getHomes, payByAli and the order
     * builder all read foods.get(0) for the store id or name, so the list is expected to be
     * non-empty.
     */
    private List<OrderFood> foods;

    /**
     * Address whose target matches the tv_home text; its target and origin go into the order. Set
     * by the picker, TeamPriceCallBack or OriginAddressCallBack, and null until one of them finds
     * a match.
     */
    private Address home; //送达地址
    private String addressDetail;
    /**
     * Restored from the "takerTeam" JSON and replaced by onActivityResult; may be null, which
     * isValid rejects in team mode.
     */
    private Team team; //配送团队

    /**
     * Cache for the address picker, filled by AddressCallBack; rl_home only refetches while it is
     * empty.
     */
    private List<Address> homes; //地址列表

    /**
     * Defaults to 101, the ALIPAY value, so Alipay is ticked when no "pay" preference is saved.
     */
    private Integer pay = 101;//支付方式
    /**
     * 1 for team delivery, 0 for personal; only setTeam and setPersonal change it. It is sent as
     * is in the order and decides the success text and whether the fee comes from the address
     * price.
     */
    private Byte isTeam = 1; //是否团队
    /**
     * Delivery fee. 0.0 means not set yet, for both isValid and the team-price lookup in getEvent.
     */
    private Double takerPrice = 0.0;//接单价格
    /**
     * Sum of the food prices, computed once in initView; every shown total and the Alipay amount
     * are allPrice plus takerPrice via DoubleUtil.sum.
     */
    private Double allPrice = 0.0;//总订单价格
    /**
     * Sent as "#" when the remark box is blank, because isValid overwrites it only with non-blank
     * text.
     */
    private String remark = "#";//代拿备注

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before initView, which touches the injected views.
        x.view().inject(this);
        // A non-null bundle means the process was killed and this screen recreated, so the app
        // exits its activities through AppManager and relaunches its launcher intent instead of
        // restoring state; initView still runs afterwards.
        if (savedInstanceState != null) {
            //系统杀死了重新启动
            AppManager.getAppManager().AppExit();
            Intent intent = ApplicationUtils.getContext().getPackageManager()
                    .getLaunchIntentForPackage(ApplicationUtils.getContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        initView();
    }

    /**
     * Order matters: the progress dialog is built before the isTeam branch may show it, and foods
     * is read before the total loop and before getHome uses the store id. Address responses are
     * handled after this method returns, by which time tv_home holds the saved target that the
     * callbacks compare against.
     */
    private void initView() {

        //设置标题栏
        tv_title.setText("提交订单");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));
        rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left_white));
        //请稍后对话框初始化
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setCancelable(false);
        dialog.setTitleText("请稍候...");
        dialog.getProgressHelper().setBarColor(ResourceManagerUtil.getColor(R.color.main));

        tv_remind.setText("");

        //获取团队
        String jsonTeam = SharedPreferencesUtil.getData("takerTeam", "");
        // team may stay null when no team was saved; setTeam, the display code below and isValid
        // all allow for that.
        team = JsonUtils.jsonToPojo(jsonTeam, Team.class);
        homes = new ArrayList<>();

        //接收食物列表
        foods = (List<OrderFood>) getIntent().getSerializableExtra("orderFoods");

        //设置支付方式
        if (!StringUtils.isEmpty(SharedPreferencesUtil.getData("pay", ""))) {
            pay = Integer.valueOf(SharedPreferencesUtil.getData("pay", ""));
            selectPay();
        } else {
            selectPay();
        }

        if (team != null) {
            this.tv_taker_team.setText(team.getName());
        }

        //计算总价
        for (int i = 0; i < foods.size(); i++) {
            allPrice = DoubleUtil.sum(allPrice, DoubleUtil.mul(foods.get(i).getNum(), foods.get(i).getFood().getPrice().setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue()));
        }
        tv_price_count.setText(allPrice + "元");


        //是否团队接单
        String isTeamJson = SharedPreferencesUtil.getData("isTeam", "");
        if (!StringUtils.isEmpty(isTeamJson)) {
            if (isTeamJson.equals("true")) {
                setTeam();
            } else {
                dialog.show();
                getHome(new OriginAddressCallBack());
            }
        } else {
            tv_taker_way.setText("团队");
            tv_taker_price.setText("点击获取");
        }

        // Delivery-way dialog: confirm means team, cancel means personal. It is opened from
        // rl_taker_way only once an address is chosen.
        taker_way_dialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
        taker_way_dialog.setTitleText("配送方式");
        taker_way_dialog.setCancelable(false);
        taker_way_dialog.setContentText("请亲选择个人配送或者团队配送哦");
        taker_way_dialog.setConfirmText("团队");
        taker_way_dialog.setCancelText("个人");
        // Choosing team resets takerPrice to 0, so the next tap on rl_taker_price fetches the team
        // fee from the address list again; the choice is saved as "true".
        taker_way_dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                taker_way_dialog.dismiss();
                setTeam();
                takerPrice = 0.0d;
                SharedPreferencesUtil.putData("isTeam", String.valueOf(true));
            }
        });
        // Choosing personal with no resolved home fetches addresses and leaves the switch to
        // OriginAddressCallBack. Otherwise it switches now and restores the last personal fee from
        // "taker_price", or 0. For example, a saved "5.0" with allPrice 28.0 shows 5.0元 and a
        // total of 33.0元. "false" is saved in both cases.
        taker_way_dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                taker_way_dialog.dismiss();
                if (home == null) {
                    dialog.show();
                    getHome(new OriginAddressCallBack());
                } else {
                    setPersonal();
                    if (!StringUtils.isEmpty(SharedPreferencesUtil.getData("taker_price", ""))) {
                        takerPrice = Double.parseDouble(SharedPreferencesUtil.getData("taker_price", ""));
                        tv_taker_price.setText(String.valueOf(takerPrice) + "元");
                        tv_price_count.setText(String.valueOf(DoubleUtil.sum(allPrice, takerPrice)) + "元");
                    } else {
                        takerPrice = 0.0d;
                        tv_taker_price.setText(String.valueOf(takerPrice) + "元");
                        tv_price_count.setText(String.valueOf(DoubleUtil.sum(allPrice, takerPrice)) + "元");
                    }

                }
                SharedPreferencesUtil.putData("isTeam", String.valueOf(false));
            }
        });

        //下单成功对话框
        successDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
        successDialog.setTitleText("支付成功");
        successDialog.setConfirmText("确定");
        successDialog.setCancelable(false);
        successDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                successDialog.dismiss();
                sendBroadcast(new Intent("com.bellerel.fastorder.TAKER_ORDER_UPDATE"));
                TakerAccountNormalActivity.this.finish();
            }
        });

        noEnoughDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        noEnoughDialog.setTitleText("账户余额不足");
        noEnoughDialog.setContentText("请您充值后再返回页面继续操作");
        noEnoughDialog.setConfirmText("确定");
        // Confirm sends the user to WalletActivity to top up; this screen stays open so the order
        // can be retried.
        noEnoughDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                noEnoughDialog.dismiss();
                WalletActivity.actionStart(TakerAccountNormalActivity.this);
            }
        });

        //确认信息对话框
        warn_dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        warn_dialog.setCancelable(false);
        warn_dialog.setTitleText("确认下单");
        warn_dialog.setContentText("亲，确认信息都没有问题了吗？");
        warn_dialog.setConfirmText("确定");
        warn_dialog.setCancelText("取消");
        warn_dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                warn_dialog.dismiss();
                NormalTakerOrderVo takerOrderVo = new NormalTakerOrderVo();
                // takerId is the chosen team's id for team delivery and 0 for personal delivery.
                if (isTeam == 1) {
                    takerOrderVo.setTakerId(team.getId());
                } else {
                    takerOrderVo.setTakerId(0l);
                }
                takerOrderVo.setAddressTarget(home.getTarget());
                takerOrderVo.setAddressOrigin(home.getOrigin());
                // The double fee goes through BigDecimal and is rounded half-up to 2 decimals, so
                // 5.0 becomes 5.00 and 3.125 becomes 3.13.
                takerOrderVo.setTakerPrice(new BigDecimal(takerPrice).setScale(2, BigDecimal.ROUND_HALF_UP));
                takerOrderVo.setAddressDetail(addressDetail);
                takerOrderVo.setRemark(remark);
                takerOrderVo.setIsTeam(isTeam);
                // The store id is taken from the first food only, so all foods are treated as
                // coming from one store.
                takerOrderVo.setStoreId(foods.get(0).getFood().getStoreId());
                List<OrderDetailVo> orderDetails = new ArrayList<>();
                for (OrderFood food : foods) {
                    OrderDetailVo orderDetail = new OrderDetailVo();
                    orderDetail.setFoodid(food.getFood().getId());
                    // Each count goes through its text form into a Byte, so it must lie within
                    // -128 to 127 or Byte.valueOf throws.
                    orderDetail.setQuantity(Byte.valueOf(String.valueOf(food.getNum())));
                    orderDetails.add(orderDetail);
                }
                takerOrderVo.setDetails(orderDetails);
                // ALIPAY first pre-creates the order on the server, whose id becomes the trade
                // number; BALANCEPAY creates and pays in one request. Any other value sends
                // nothing.
                switch (pay) {
                    case ALIPAY:
                        dialog.show();
                        createPreTakerOrder(takerOrderVo);
                        break;
                    case BALANCEPAY:
                        dialog.show();
                        payByBalance(takerOrderVo);
                        break;
                    default:
                        break;
                }

            }
        });
        warn_dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                warn_dialog.dismiss();
            }
        });

        //地址初始化
        String target = SharedPreferencesUtil.getData("target", "");
        if (!StringUtils.isEmpty(target)) {
            tv_home.setText(target);
        } else {
            tv_home.setText("未填写");
        }
        if (StringUtils.isEmpty(SharedPreferencesUtil.getData("address_detail", ""))) {
            tv_address_detail.setText("未填写");
        } else {
            addressDetail = SharedPreferencesUtil.getData("address_detail", "");
            tv_address_detail.setText(addressDetail);
        }

        //食物列表初始化
        rv_foods.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the same foods list that is submitted.
        orderDetailRVAdapter = new OrderNormalDetailRVAdapter(this, foods);
        rv_foods.setAdapter(orderDetailRVAdapter);

    }


    //个人配送方式
    private void setPersonal() {
        isTeam = 0;
        iv_arrow_3.setImageDrawable(null);
        rl_taker_team.setClickable(false);
        tv_taker_team.setText("");
        tv_remind.setText(ResourceManagerUtil.getString(R.string.remind));
        taker_team.setTextColor(ResourceManagerUtil.getColor(R.color.txt_pro));
        tv_taker_way.setText("个人");
    }


    //团队配送方式
    private void setTeam() {
        isTeam = 1;
        iv_arrow_3.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_right));
        rl_taker_team.setClickable(true);
        if (team != null) {
            tv_taker_team.setText(team.getName());
        }else{
            tv_taker_team.setText("");
        }
        tv_remind.setText("");
        tv_taker_team.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
        taker_team.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
        tv_taker_way.setText("团队");
        tv_taker_price.setText("点击获取");
    }


    /**
     * Sends the whole order as JSON in the single form field "takerOrderNormalVoS";
     * PreTakerOrderCallBack receives the new order id and hands it to payByAli.
     */
    private void createPreTakerOrder(NormalTakerOrderVo takerOrderNormalVo) {
        String takerOrderNormalVoS = JsonUtils.objectToJson(takerOrderNormalVo);
        Map<String, String> params = new HashMap<>();
        params.put("takerOrderNormalVoS", takerOrderNormalVoS);
        HttpUtil.getInstance().post("/takerorder/customer/pre/create", params, new PreTakerOrderCallBack());

    }

    //支付宝支付
    private void payByAli(long id) {
        JsonResult jsonResult = JsonResult.build(0, "", id);
        String jsonString = JsonUtils.objectToJson(jsonResult);
        // If encoding fails, the empty string is what gets passed on.
        String encodedJson = "";
        try {
            encodedJson = URLEncoder.encode(jsonString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.e("json", jsonString);
        //签名
        Biz_content biz_content = new Biz_content();
        biz_content.setTimeout_express("30m");
        biz_content.setSeller_id(ResourceManagerUtil.getString(R.string.PID));
        biz_content.setProduct_code("QUICK_MSECURITY_PAY");
        // The amount charged is goods plus fee, for example 28.0 + 5.0 gives "33.0".
        biz_content.setTotal_amount(String.valueOf(DoubleUtil.sum(allPrice, takerPrice)));
        biz_content.setSubject("捎客订单");
        // The body names the first food and adds "等N种" when there are more, so three foods
        // starting with noodles read "noodles等3种".
        Integer foodNum = foods.size();
        if (foodNum > 1) {
            biz_content.setBody(foods.get(0).getFood().getName() + "等" + foodNum + "种");
        } else {
            biz_content.setBody(foods.get(0).getFood().getName());
        }
        // The trade number is the server order id, which ties the payment to the order pre-created
        // in createPreTakerOrder.
        biz_content.setOut_trade_no(String.valueOf(id));

        String biz_content_json = JsonUtils.objectToJson(biz_content);
        Map<String, String> sign_map = OrderInfoUtil.buildOrderParamMap(ResourceManagerUtil.getString(R.string.APP_ID), biz_content_json, encodedJson, true);
        String orderSignCheck = OrderInfoUtil.getSignCheck(sign_map);
        String orderParam = OrderInfoUtil.buildOrderParam(sign_map);


        // Goes through x.http() directly to send a GET with cookies, building the URL from the
        // base.url property of HttpUtil's resources.
        RequestParams requestParams = new RequestParams(HttpUtil.getInstance().getResource().getProperty("base.url") + "/alipay/sign");
        requestParams.setUseCookie(true);
        requestParams.addBodyParameter("content", orderSignCheck);
        requestParams.addBodyParameter("charset", "utf-8");
        requestParams.addBodyParameter("signType", "RSA2");
        x.http().get(requestParams, new PayCallBack(orderParam));
    }

    //余额支付
    private void payByBalance(NormalTakerOrderVo takerOrderVo) {
        String takerOrderNormalVoS = JsonUtils.objectToJson(takerOrderVo);
        Map<String, String> params = new HashMap<>();
        params.put("takerOrderNormalVoS", takerOrderNormalVoS);
        HttpUtil.getInstance().post("/takerorder/customer/create", params, new TakerOrderCallBack());
    }

    /**
     * Keeps the unsigned order parameters until the server returns the signature, then starts the
     * Alipay payment.
     */
    private class PayCallBack implements Callback.CommonCallback<String> {

        private String orderParam;

        public PayCallBack(String orderParam) {
            this.orderParam = orderParam;
        }

        @Override
        public void onSuccess(String result) {
            LogUtil.i("签名结果：" + result);
            JsonResult jsonResult = JsonResult.format(result);
            // The data field is serialized and parsed back as a String to unwrap the signature
            // from the generic data object.
            if (jsonResult.getStatus() == 200) {
                String data = JsonUtils.objectToJson(jsonResult.getData());
                String sign = JsonUtils.jsonToPojo(data, String.class);
                // The signature is URL-encoded to match the encoded parameters in orderParam; if
                // encoding fails, an empty signature is sent.
                try {
                    sign = URLEncoder.encode(sign, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    sign = "";
                }
                final String orderInfo = orderParam + "&" + "sign=" + sign;
                Log.i("info", orderInfo);
                // PayTask.payV2 blocks while the Alipay screens run, so it runs on a new thread
                // and hands its outcome back to the UI thread through runOnUiThread.
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(TakerAccountNormalActivity.this);
                        Map<String, String> result = alipay.payV2(orderInfo, true);

                        PayResult payResult = new PayResult(result);
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (resultStatus.equals("9000")) {
                            //支付成功
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isTeam == 1) {
                                        successDialog.setContentText("下单成功，请耐心等待，捎客团队会马上为您送达哦");
                                        successDialog.show();
                                    } else {
                                        successDialog.setContentText("发布成功，请等待捎客接单哦亲");
                                        successDialog.show();
                                    }
                                }
                            });

                        } else {
                            // 判断resultStatus 为非9000则代表支付失败
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                };

                // 在子线程中调用支付
                Thread payThread = new Thread(payRunnable);
                payThread.start();

            } else {
                // A non-200 signing response shows the server message and starts no payment.
                Toast.makeText(getApplicationContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {

        }

        @Override
        public void onCancelled(Callback.CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * Closes the progress dialog before the Alipay step; on status 200 the data holds the new
     * order id, which is passed on to payByAli.
     */
    private class PreTakerOrderCallBack implements Callback.CommonCallback<String> {
        @Override
        public void onSuccess(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            JsonResult jsonResult = JsonResult.format(result);
            if (jsonResult.getStatus() == 200) {
                long id = (Long) jsonResult.getData();
                payByAli(id);

            } else {
                Toast.makeText(getApplicationContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * Maps the balance-payment reply: 200 shows the success dialog with text chosen by isTeam, 402
     * shows the insufficient-balance dialog, and any other status toasts the server message.
     */
    private class TakerOrderCallBack implements Callback.CommonCallback<String> {
        @Override
        public void onSuccess(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            JsonResult jsonResult = JsonResult.format(result);
            if (jsonResult.getStatus() == 200) {
                if (isTeam == 1) {
                    successDialog.setContentText("下单成功，请耐心等待，捎客团队会马上为您送达哦");
                    successDialog.show();
                } else {
                    successDialog.setContentText("发布成功，请等待捎客接单哦亲");
                    successDialog.show();
                }
            } else if (jsonResult.getStatus() == 402) {
                noEnoughDialog.show();
            } else {
                Toast.makeText(getApplicationContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    }


    /**
     * Clears both ticks through reset and marks the current method; a pay value that matches
     * neither constant leaves the icons as they were.
     */
    private void selectPay() {
        switch (pay) {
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

    /**
     * get home's addresses
     */
    private void getHomes() {
        Map<String, String> params = new HashMap<>();
        params.put("storeid", String.valueOf(foods.get(0).getFood().getStoreId()));
        HttpUtil.getInstance().get("/address", params, new AddressCallBack());
    }

    /**
     * Sends the same request as getHomes, but the caller picks the callback: OriginAddressCallBack
     * to restore personal mode, or TeamPriceCallBack to fetch the team fee.
     */
    private void getHome(org.xutils.common.Callback.CommonCallback<String> commonCallback) {
        Map<String, String> params = new HashMap<>();
        params.put("storeid", String.valueOf(foods.get(0).getFood().getStoreId()));
        HttpUtil.getInstance().get("/address", params, commonCallback);
    }

    /**
     * Resolves home by matching each address target against the shown tv_home text, with the last
     * match winning. It then uses that address's price, rounded half-up to 3 decimals, as the team
     * fee. A price of 4.5 with allPrice 28.0 shows 4.5元 and a total of 32.5元.
     */
    private class TeamPriceCallBack implements Callback.CommonCallback<String> {
        @Override
        public void onSuccess(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            JsonResult jsonResult = JsonResult.format(result);
            if (jsonResult.getStatus() == 200) {
                String addresses = JsonUtils.objectToJson(jsonResult.getData());
                List<Address> addressList = JsonUtils.jsonToList(addresses, Address.class);
                for (Address address : addressList) {
                    if (address.getTarget().equals(tv_home.getText().toString())) {
                        home = address;
                    }
                }
                if (home != null) {
                    takerPrice = home.getPrice().setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
                    tv_taker_price.setText(String.valueOf(takerPrice) + "元");
                    tv_price_count.setText(String.valueOf(DoubleUtil.sum(allPrice, takerPrice)) + "元");
                } else {
                    // No address matches the saved target, so the label goes back to the
                    // placeholder and the saved target is cleared, which makes the user pick
                    // again.
                    tv_home.setText("未填写");
                    SharedPreferencesUtil.putData("target", "");
                }
            } else {
                Toast.makeText(getApplicationContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * Resolves home the same way as TeamPriceCallBack, then switches to personal mode with the
     * saved personal fee, or 0 if none is saved. When the request fails, "isTeam" is saved as
     * "true", so the next opening of this screen starts in team mode.
     */
    private class OriginAddressCallBack implements Callback.CommonCallback<String> {
        @Override
        public void onSuccess(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            JsonResult jsonResult = JsonResult.format(result);
            if (jsonResult.getStatus() == 200) {
                String addresses = JsonUtils.objectToJson(jsonResult.getData());
                List<Address> addressList = JsonUtils.jsonToList(addresses, Address.class);
                for (Address address : addressList) {
                    if (address.getTarget().equals(tv_home.getText().toString())) {
                        home = address;
                    }
                }
                if (home != null) {
                    setPersonal();
                    if (!StringUtils.isEmpty(SharedPreferencesUtil.getData("taker_price", ""))) {
                        takerPrice = Double.parseDouble(SharedPreferencesUtil.getData("taker_price", ""));
                        tv_taker_price.setText(String.valueOf(takerPrice) + "元");
                        tv_price_count.setText(String.valueOf(DoubleUtil.sum(allPrice, takerPrice)) + "元");
                    } else {
                        takerPrice = 0.0d;
                        tv_taker_price.setText(String.valueOf(takerPrice) + "元");
                        tv_price_count.setText(String.valueOf(DoubleUtil.sum(allPrice, takerPrice)) + "元");
                    }
                } else {
                    tv_home.setText("未填写");
                    SharedPreferencesUtil.putData("target", "");
                }
            } else {
                Toast.makeText(getApplicationContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
                SharedPreferencesUtil.putData("isTeam", String.valueOf(true));
            }
        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
            SharedPreferencesUtil.putData("isTeam", String.valueOf(true));
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * Fills homes from the response through ListUtil.reconvertList and opens the picker; on
     * failure the cache stays empty, so the next rl_home tap fetches again.
     */
    private class AddressCallBack implements Callback.CommonCallback<String> {
        @Override
        public void onSuccess(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            JsonResult jsonResult = JsonResult.format(result);
            if (jsonResult.getStatus() == 200) {
                String addresses = JsonUtils.objectToJson(jsonResult.getData());
                List<Address> addressList = JsonUtils.jsonToList(addresses, Address.class);
                ListUtil.reconvertList(homes, addressList);
                showHomePicker();
            } else {
                Toast.makeText(getApplicationContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * On OK, the chosen Address becomes home and its target is saved under "target". In team mode
     * the fee is taken from the address price at once; in personal mode the entered fee is kept.
     */
    private void showHomePicker() {
        final NamePicker picker = new NamePicker(this, new HomeAddressWheelAdapter(this, homes));
        picker.setData(homes);
        picker.showDialog();
        picker.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                picker.cancelDialog();
                home = (Address) picker.getData();
                tv_home.setText(home.getTarget());
                SharedPreferencesUtil.putData("target", home.getTarget());
                if (isTeam == 1) {
                    takerPrice = home.getPrice().setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
                    tv_taker_price.setText(String.valueOf(takerPrice) + "元");
                    tv_price_count.setText(String.valueOf(DoubleUtil.sum(allPrice, takerPrice)) + "元");
                }
            }
        });
        picker.setCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                picker.cancelDialog();
            }
        });
    }

    /**
     * Unticks both payment icons so that selectPay can tick exactly one.
     */
    private void reset() {
        iv_tick_alipay.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.tick_0));
        iv_tick_balance.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.tick_0));
    }

    /**
     * Checks the address label, the detail text, a non-zero fee and, in team mode, a chosen team,
     * in that order. The first failure toasts and returns false. The remark is copied only once
     * every check passes.
     */
    private boolean isValid() {
        if (tv_home.getText().toString().equals("未填写")) {
            Toast.makeText(getApplicationContext(), "请选择送达地址哦亲！！", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (StringUtils.isEmpty(addressDetail)) {
            Toast.makeText(getApplicationContext(), "请填写详细地址哦亲！！", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Double.equals with 0.0d, so a fee that was never set or was reset by the team choice
        // fails here.
        if (takerPrice.equals(0.0d)) {
            Toast.makeText(getApplicationContext(), "请点击捎带价格填写酬劳哦亲！！", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (team == null && isTeam == 1) {
            Toast.makeText(getApplicationContext(), "请选择配送团队哦亲", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!StringUtils.isBlank(et_remark.getText().toString())) {
            remark = et_remark.getText().toString();
        }

        return true;
    }

    /**
     * xUtils routes clicks on every listed view id to this method.
     */
    @Event({R.id.rl_title_back, R.id.rl_balance, R.id.rl_home, R.id.rl_sure,
            R.id.rl_ali_pay, R.id.rl_taker_team, R.id.rl_taker_way, R.id.rl_taker_price, R.id.rl_address_detail})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.rl_title_back:
                this.finish();
                break;
            case R.id.rl_address_detail:
                // Detail-address dialog, prefilled with the current value. Blank input is
                // rejected; otherwise the trimmed text is shown and saved under "address_detail".
                final UpdateInfoDialog detailDialog = new UpdateInfoDialog(this);
                detailDialog.setTitleText("详细地址");
                detailDialog.getEdit().setHintTextColor(ResourceManagerUtil.getColor(R.color.txt_hint));
                detailDialog.getEdit().setHint("楼号+门牌号（X号楼XXX）");
                if (!StringUtils.isEmpty(addressDetail)){
                    detailDialog.getEdit().setText(addressDetail);
                }
                detailDialog.setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        detailDialog.dismiss();
                        if (StringUtils.isBlank(detailDialog.getText())) {
                            Toast.makeText(getApplicationContext(), "详细地址不能为空哦亲", Toast.LENGTH_SHORT).show();
                        } else {
                            addressDetail = detailDialog.getText().trim();
                            SharedPreferencesUtil.putData("address_detail", addressDetail);
                            tv_address_detail.setText(addressDetail);
                        }
                    }
                });
                detailDialog.setCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        detailDialog.dismiss();
                    }
                });
                detailDialog.show();
                break;
            case R.id.rl_taker_team:
                // Opens team search with the saved "university" value; the chosen team comes back
                // through onActivityResult.
                SearchMyTeamActivity.actionStart(this, SharedPreferencesUtil.getData("university", ""), TAKER_TEAM_REQUEST);
                break;
            case R.id.rl_taker_way:
                if (tv_home.getText().toString().equals("未填写")) {
                    Toast.makeText(getApplicationContext(), "请先选择送达地址哦亲", Toast.LENGTH_LONG).show();
                } else {
                    taker_way_dialog.show();
                }
                break;
            case R.id.rl_taker_price:
                if (tv_home.getText().toString().equals("未填写")) {
                    Toast.makeText(getApplicationContext(), "请先选择送达地址哦亲", Toast.LENGTH_SHORT).show();
                } else {
                    // Team mode fetches the fee only while it is still 0, so once it is known a
                    // further tap does nothing; personal mode opens the fee entry dialog.
                    if (isTeam == 1) {
                        if (takerPrice.equals(0.0d)) {
                            dialog.show();
                            getHome(new TeamPriceCallBack());
                        }
                    } else {
                        final UpdateInfoDialog takerPriceDialog = new UpdateInfoDialog(this);
                        takerPriceDialog.setTitleText("填写酬劳");
                        takerPriceDialog.getEdit().setHintTextColor(ResourceManagerUtil.getColor(R.color.txt_hint));
                        takerPriceDialog.getEdit().setHint("最低金额1元");
                        if (takerPrice > 0.0) {
                            takerPriceDialog.getEdit().setText(String.valueOf(takerPrice));
                        }
                        takerPriceDialog.setConfirmClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (StringUtils.isBlank(takerPriceDialog.getText())) {
                                    Toast.makeText(getApplicationContext(), "捎带价格不能为空哦亲", Toast.LENGTH_SHORT).show();
                                } else {
                                    takerPriceDialog.dismiss();
                                    try {
                                        // Text that is not a number is caught and toasted, and
                                        // values below 1 are rejected. For example, "0.5" is
                                        // refused, while "2" becomes 2.0, updates both labels and
                                        // is saved as "2.0" under "taker_price".
                                        Double price = Double.valueOf(takerPriceDialog.getText().trim());
                                        if (price >= 1) {
                                            takerPrice = price;
                                            tv_taker_price.setText(String.valueOf(takerPrice) + "元");
                                            tv_price_count.setText(String.valueOf(DoubleUtil.sum(allPrice, takerPrice)) + "元");
                                            SharedPreferencesUtil.putData("taker_price", String.valueOf(takerPrice));
                                        } else {
                                            Toast.makeText(getApplicationContext(), "最低金额不能低于1元哦亲", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(getApplicationContext(), "输入不合法哦亲", Toast.LENGTH_LONG).show();
                                    }

                                }
                            }
                        });
                        takerPriceDialog.setCancelClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                takerPriceDialog.dismiss();
                            }
                        });
                        takerPriceDialog.show();
                    }
                }
                break;
            case R.id.rl_home:
                // The first tap fetches addresses while showing progress; later taps reuse the
                // cached homes.
                if (homes.isEmpty()) {
                    getHomes();
                    dialog.show();
                } else {
                    showHomePicker();
                }
                break;

            // The choice is saved as the text "101" or "102" so that initView can restore it next
            // time.
            case R.id.rl_ali_pay:
                pay = ALIPAY;
                selectPay();
                SharedPreferencesUtil.putData("pay", String.valueOf(ALIPAY));
                break;
            case R.id.rl_balance:
                pay = BALANCEPAY;
                selectPay();
                SharedPreferencesUtil.putData("pay", String.valueOf(BALANCEPAY));
                break;
            case R.id.rl_sure:
                // The confirmation dialog opens only after isValid passes, and its confirm button
                // is what actually submits the order.
                if (isValid()) {
                    warn_dialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the team from the "team" extra only when the result is OK, shows its name and saves it
     * as JSON under "takerTeam", which initView reads on the next opening.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == TAKER_TEAM_REQUEST) {
            if (resultCode == SearchMyTeamActivity.RESULT_OK) {
                team = (Team) intent.getSerializableExtra("team");
                tv_taker_team.setText(team.getName());
                SharedPreferencesUtil.putData("takerTeam", JsonUtils.objectToJson(team));
            }
        }
    }

    /**
     * The list travels as the "orderFoods" extra and must be Serializable at runtime because of
     * the cast; initView casts it back.
     */
    public static void actionStart(Context context, List<OrderFood> list) {
        Intent intent = new Intent(context, TakerAccountNormalActivity.class);
        intent.putExtra("orderFoods", (Serializable) list);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
