/*
 * Order-submission screen: it takes either a list of regular dishes or one promotional meal from
 * its intent, totals the price, lets the user pick a pickup slot and places the order. The
 * intent's isOnline flag chooses between two paths. The online path posts the order, fetches the
 * server price, asks for confirmation, gets a signature from the backend and runs Alipay's PayTask
 * on a worker thread, or requests a refund if the user declines. The offline path first loads the
 * customer and checks the balance against the total before posting. Each step is an xUtils
 * callback that starts the next request, and all of them share the dialogs, foodType, orderTime,
 * remark and price that initView sets up.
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
import com.bellerel.fastorder.Adapter.Order.OrderActiveDetailRVAdapter;
import com.bellerel.fastorder.Adapter.Order.OrderNormalDetailRVAdapter;
import com.bellerel.fastorder.Adapter.Order.TimeWheelAdapter;
import com.bellerel.fastorder.Entity.Customer;
import com.bellerel.fastorder.Entity.Order.OrderActiveFood;
import com.bellerel.fastorder.Entity.Order.OrderFood;
import com.bellerel.fastorder.Entity.Order.OrderTime;
import com.bellerel.fastorder.Entity.PayResult;
import com.bellerel.fastorder.Entity.VO.ActiveOrderVo;
import com.bellerel.fastorder.Entity.VO.NormalOrderVo;
import com.bellerel.fastorder.Entity.VO.OrderDetailVo;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.Date.DateUnit;
import com.bellerel.fastorder.Utils.Date.DateUtils;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.Pay.Biz_content;
import com.bellerel.fastorder.Utils.Pay.OrderInfoUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.StringUtils;
import com.bellerel.fastorder.Widget.Picker.NamePicker;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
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

/**
 * @desc：订单提交页面
 */
@ContentView(R.layout.activity_count)
public class AccountActivity extends BaseActivity {

    /**
     * The title bar views are labelled and tinted in initView; taps on the back area go to
     * rl_title_back, which getEvent handles.
     */
    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;
    /**
     * Shows the ordered items with whichever of the two adapters matches foodType.
     */
    @ViewInject(R.id.rv_foodlist)
    private RecyclerView rv_foodlist;
    /**
     * Tapping this row opens the pickup-slot picker; for a promotional meal initView makes it not
     * clickable and fills in the slot itself.
     */
    @ViewInject(R.id.rl_getfood_time)
    private RelativeLayout rl_getfood_time;
    @ViewInject(R.id.tv_getfood_time)
    private TextView tv_getfood_time;
    @ViewInject(R.id.tv_price_count)
    private TextView tv_price_count;
    /**
     * Read only in isEmpty, just before an order is built.
     */
    @ViewInject(R.id.et_remark)
    private EditText et_remark;


    /**
     * Exact order total, compared with the account balance in BalanceValidCallBack; it stays null
     * until initView computes it.
     */
    private BigDecimal price;
    /**
     * Double copy of price, used only for the text shown on screen, for example 33.0元.
     */
    private Double allPrice=0.00;//商品总价格
    /**
     * Pickup slot sent as start and over time in every order; it is null until the picker's OK or
     * the promotional branch of initView sets it, and isEmpty blocks submission while it is null.
     */
    private OrderTime orderTime;
    /**
     * foods holds the regular dishes from the intent; actives holds exactly one promotional meal,
     * and every use reads it at index 0.
     */
    private List<OrderFood> foods;
    private List<OrderActiveFood> actives;
    /**
     * Sent as the order remark when the user leaves the remark field blank.
     */
    private String remark="#";
    /**
     * Stays -1 if the foodType extra matches neither constant; in that case no adapter, price or
     * slot is set up.
     */
    private int foodType=-1;

    /**
     * Only the adapter that matches foodType is ever created.
     */
    private OrderNormalDetailRVAdapter orderDetailRVAdapter;
    private OrderActiveDetailRVAdapter orderActiveDetailRVAdapter;

    /**
     * Shared progress spinner: each request shows it, and the callbacks dismiss it after checking
     * isShowing.
     */
    private SweetAlertDialog dialog;
    private SweetAlertDialog offlineDialog;
    private SweetAlertDialog onlineDialog;
    private SweetAlertDialog noEnoughDialog;
    private SweetAlertDialog successDialog;
    /**
     * Length of each pickup slot in minutes, used by getTimes.
     */
    public static final int GETMEAL_TIME_SPAN=10;
    /**
     * Values of the foodType intent extra; getIntExtra defaults to 0, so an intent without that
     * extra is treated as FOOD_NORMAL.
     */
    public static final int FOOD_NORMAL=0;
    public static final int FOOD_ACTIVE=1;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and the @Event handler, so it must run before initView
        // touches any view.
        x.view().inject(this);
        // A non-null bundle means Android is recreating this screen from saved state; instead of
        // restoring it, the code exits through AppManager and starts the package's launch activity
        // as a new task, and initView still runs on this instance afterwards.
        if (savedInstanceState != null) {
            AppManager.getAppManager().AppExit();
            Intent intent=ApplicationUtils.getContext().getPackageManager()
                    .getLaunchIntentForPackage(ApplicationUtils.getContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        initView();
    }

    /**
     * Builds every dialog once so the callbacks can reuse it, then reads the intent to choose the
     * adapter, total the price and, for a promotional meal, fix the pickup slot.
     */
    private void initView() {
        tv_title.setText("提交订单");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));
        rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left_white));

        // Not cancelable, so the spinner stays up until a callback dismisses it.
        dialog=new SweetAlertDialog(AccountActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("请稍候...");
        dialog.setCancelable(false);
        dialog.getProgressHelper().setBarColor(ResourceManagerUtil.getColor(R.color.main));

        offlineDialog=new SweetAlertDialog(AccountActivity.this, SweetAlertDialog.WARNING_TYPE);
        offlineDialog.setTitleText("该餐厅不支持在线付款");
        offlineDialog.setConfirmText("确定");
        offlineDialog.setCancelText("取消");
        offlineDialog.setContentText(ResourceManagerUtil.getString(R.string.offline_pay));
        // Confirming the offline warning only starts the balance check; the order itself is posted
        // later, from BalanceValidCallBack.
        offlineDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                offlineDialog.dismiss();
                HttpUtil.getInstance().get("/customer/info",null,new BalanceValidCallBack());
                dialog.show();
            }
        });
        offlineDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                offlineDialog.dismiss();
            }
        });

        // Its confirm and cancel listeners are attached later in PriceCallBack, because they need
        // the order id and the server price.
        onlineDialog=new SweetAlertDialog(AccountActivity.this, SweetAlertDialog.WARNING_TYPE);
        onlineDialog.setTitleText("该餐厅支持在线付款");
        onlineDialog.setContentText(ResourceManagerUtil.getString(R.string.online_pay));
        onlineDialog.setConfirmText("确定");
        onlineDialog.setCancelText("取消");

        noEnoughDialog=new SweetAlertDialog(AccountActivity.this, SweetAlertDialog.WARNING_TYPE);
        noEnoughDialog.setTitleText("账户余额不足");
        noEnoughDialog.setContentText("请您充值后再返回页面继续操作（成功取餐后扣款会返还到账户中）");
        noEnoughDialog.setConfirmText("确定");
        // Confirm opens the wallet screen without finishing this activity, so the user comes back
        // to the same order.
        noEnoughDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                noEnoughDialog.dismiss();
                WalletActivity.actionStart(AccountActivity.this);
            }
        });

        successDialog=new SweetAlertDialog(AccountActivity.this, SweetAlertDialog.SUCCESS_TYPE);
        successDialog.setTitleText("支付成功");
        successDialog.setContentText("感谢亲的使用！！请您及时取餐，以避免不必要的麻烦");
        successDialog.setConfirmText("确定");
        // Closing the success dialog also closes this screen.
        successDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                successDialog.dismiss();
                finish();
            }
        });

        rv_foodlist.setLayoutManager(new LinearLayoutManager(AccountActivity.this));

        if(getIntent().getIntExtra("foodType",0)==FOOD_NORMAL){//传入的为普通商品
            foods = (List<OrderFood>) getIntent().getSerializableExtra("orderFoods");
            orderDetailRVAdapter = new OrderNormalDetailRVAdapter(AccountActivity.this,foods);
            rv_foodlist.setAdapter(orderDetailRVAdapter);
            foodType=FOOD_NORMAL;

            // Starts from allPrice (0.00) and adds price × quantity for each dish in BigDecimal,
            // turning the sum into a double only at the end. For example, 12.5 × 2 plus 8 × 1
            // gives 33.0, shown as 33.0元.
            price=new BigDecimal(allPrice);
            for (OrderFood orderFood:foods){
                BigDecimal bigDecimal = orderFood.getFood().getPrice().multiply(new BigDecimal(orderFood.getNum()));
                price=price.add(bigDecimal);
            }
            allPrice=price.doubleValue();
            tv_price_count.setText(allPrice+"元");
        }else if(getIntent().getIntExtra("foodType",0)==FOOD_ACTIVE){//传入的为活动商品
            actives=new ArrayList<>();
            // The second actionStart puts the meal in a Bundle, so it is read through getExtras;
            // it is then wrapped in a one-element list for the adapter.
            OrderActiveFood activeMeal = (OrderActiveFood) getIntent().getExtras().getSerializable("activeMeal");
            actives.add(activeMeal);
            orderActiveDetailRVAdapter = new OrderActiveDetailRVAdapter(AccountActivity.this,actives);
            rv_foodlist.setAdapter(orderActiveDetailRVAdapter);
            foodType=FOOD_ACTIVE;

            // The total is the promotion's unit price times the chosen count, for example 15 × 2 =
            // 30.
            price=activeMeal.getActiveFoodDto().getMealActiveDto().getPrice().multiply(new BigDecimal(activeMeal.getNum()));
            allPrice=price.doubleValue();
            tv_price_count.setText(allPrice+"元");
        }

        //如果是活动套餐商品则只有一个时间选择
        if(foodType==FOOD_ACTIVE){
            // The slot is the promotion's own begin and end time, so no picker is needed and the
            // row is made unclickable.
            orderTime = new OrderTime();
            orderTime.setStartTime(actives.get(0).getActiveFoodDto().getMealActiveDto().getBeginTime());
            orderTime.setEndTime(actives.get(0).getActiveFoodDto().getMealActiveDto().getEndTime());
            rl_getfood_time.setClickable(false);
            tv_getfood_time.setText(orderTime.toString());
        }

    }

    /**
     * One handler for the back, submit and pickup-time taps, registered by x.view().inject.
     */
    @Event(value = {R.id.rl_title_back,R.id.rl_sure,R.id.rl_getfood_time})
    private void getEvent(View view){
        switch (view.getId()){
            case R.id.rl_title_back:
                finish();
                break;
            case R.id.rl_sure:
                // Submission goes ahead only when isEmpty returns true; that call also copies the
                // typed remark.
                if(isEmpty()){
                // isOnline picks the flow: online orders are posted at once and then paid through
                // Alipay, while offline orders go through the warning dialog and the balance check
                // first.
                if(getIntent().getBooleanExtra("isOnline",false)){
                    if(foodType==FOOD_NORMAL){
                        //在线支付普通餐品
                        NormalOrderVo normalOrderVo = new NormalOrderVo();
                        // 1 marks an online order; the offline path sends 0.
                        normalOrderVo.setIsOnline(Byte.valueOf("1"));
                        normalOrderVo.setStartTime(orderTime.getStartTime());
                        normalOrderVo.setOverTime(orderTime.getEndTime());
                        normalOrderVo.setRemark(remark);
                        // The store id is taken from the first dish only, so foods must not be
                        // empty.
                        normalOrderVo.setStoreId(foods.get(0).getFood().getStoreId());

                        List<OrderDetailVo> details=new ArrayList<>();
                        for(int i=0;i<foods.size();++i){
                            OrderDetailVo orderDetailVo = new OrderDetailVo();
                            orderDetailVo.setFoodid(foods.get(i).getFood().getId());
                            // Byte.valueOf throws NumberFormatException for any quantity above
                            // 127.
                            orderDetailVo.setQuantity(Byte.valueOf(String.valueOf(foods.get(i).getNum())));
                            details.add(orderDetailVo);
                        }
                        normalOrderVo.setDetails(details);

                        String normalJson = JsonUtils.objectToJson(normalOrderVo);
                        Map<String,String> map=new HashMap<>();
                        // The whole order is sent as one JSON form field; OnlineOrderCallBack
                        // carries on once the server returns an order id.
                        map.put("orderNormalVoS",normalJson);
                        HttpUtil.getInstance().post("/order/customer/create",map,new OnlineOrderCallBack());
                        dialog.show();
                    }else {
                        //在线支付活动餐品
                        ActiveOrderVo activeOrderVo = new ActiveOrderVo();
                        // Every field comes from actives.get(0), the single meal stored by
                        // initView.
                        activeOrderVo.setName(actives.get(0).getActiveFoodDto().getFood().getName());
                        activeOrderVo.setStartTime(orderTime.getStartTime());
                        activeOrderVo.setOverTime(orderTime.getEndTime());
                        activeOrderVo.setStoreId(actives.get(0).getActiveFoodDto().getMealActiveDto().getStoreId());
                        activeOrderVo.setLogoUrl(actives.get(0).getActiveFoodDto().getFood().getLogoUrl());
                        activeOrderVo.setMealActiveId(actives.get(0).getActiveFoodDto().getMealActiveDto().getId());
                        activeOrderVo.setRemark(remark);
                        activeOrderVo.setIsOnline(Byte.valueOf("1"));
                        activeOrderVo.setQuantity(Byte.valueOf(String.valueOf(actives.get(0).getNum())));
                        String activeJson = JsonUtils.objectToJson(activeOrderVo);
                        Map<String,String> map=new HashMap<>();
                        map.put("activeOrderVoS",activeJson);
                        HttpUtil.getInstance().post("/customer/order/active/create",map,new OnlineOrderCallBack());
                        dialog.show();
                    }
                }else{
                    // In the offline case nothing is sent until the user confirms the warning.
                    offlineDialog.show();
                }
                }
                break;
            case R.id.rl_getfood_time:
                // For a promotional meal the picker gets an empty list; otherwise the slots come
                // from the store hours passed to the regular actionStart.
                List<OrderTime> times=new ArrayList<>();
                if(foodType==FOOD_ACTIVE){
                    times=new ArrayList<>();
                }else if(foodType==FOOD_NORMAL){
                    times=getTimes(getIntent().getStringExtra("startTime"),getIntent().getStringExtra("overTime"));
                }

                // A new picker is built on every tap from the current time, so the slots on offer
                // move forward as time passes.
                final NamePicker<OrderTime> timePicker = new NamePicker<>(this, new TimeWheelAdapter(this, times));
                timePicker.setData(times);
                timePicker.showDialog();

                // times is reassigned above, so it is not effectively final; this copy lets the
                // anonymous listener read it.
                List<OrderTime> finalTimes = times;
                timePicker.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timePicker.cancelDialog();
                        // With no slots, OK only closes the picker and leaves orderTime as it was.
                        if(!finalTimes.isEmpty()){
                            orderTime=timePicker.getData();
                            tv_getfood_time.setText(timePicker.getData().toString());
                        }
                    }
                });
                timePicker.setCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timePicker.cancelDialog();
                    }
                });
                break;
        }
    }

    /**
     * Returns false and shows a toast while no pickup slot is chosen. Otherwise it stores the
     * trimmed remark if the field is not blank, keeps "#" for a blank field, and returns true.
     */
    private boolean isEmpty(){
        if(orderTime==null){
            Toast.makeText(getApplicationContext(),"取餐时间不能为空哦亲！！",Toast.LENGTH_SHORT).show();
            return false;
        }else if(!StringUtils.isBlank(et_remark.getText().toString())){
            remark=et_remark.getText().toString().trim();
        }
        return true;
    }

    /**
     * @desc 返回从开始时间（若已过则从当前时间）到结束时间之间、每段相距GETMEAL_TIME_SPAN分钟的取餐时间段
     */
    private List<OrderTime> getTimes(String startTime,String overTime){
        List<OrderTime> list=new ArrayList<>();
        // The current time is formatted to HH:mm:ss and parsed back with the same pattern as the
        // store times, so the comparisons use only the time of day.
        String currentTime=DateUtils.dateToString(new Date(System.currentTimeMillis()),"HH:mm:ss");
        Date startDate=DateUtils.createDate(startTime,"HH:mm:ss");
        Date nowDate=DateUtils.createDate(currentTime,"HH:mm:ss");
        Date overDate=DateUtils.createDate(overTime,"HH:mm:ss");
        // Slots start at the opening time if that is still ahead, otherwise at the current second;
        // a slot is added only if its end falls strictly before overDate.
        if(nowDate.before(startDate)){//当前时间早于开始时间
            while (true){
                // Example: start 11:00:00 and over 11:35:00 give 11:00–11:10, 11:10–11:20 and
                // 11:20–11:30; the next end, 11:40, is not before 11:35, so the loop stops. A slot
                // ending exactly at overDate is also left out.
                if(DateUtils.datePlus(startDate, DateUnit.MINUTE,GETMEAL_TIME_SPAN).before(overDate)){
                    OrderTime orderTime=new OrderTime();
                    orderTime.setStartTime(startDate);
                    orderTime.setEndTime(DateUtils.datePlus(startDate, DateUnit.MINUTE,GETMEAL_TIME_SPAN));
                    list.add(orderTime);
                    startDate= DateUtils.datePlus(startDate, DateUnit.MINUTE,GETMEAL_TIME_SPAN);
                }else {
                    break;
                }
            }
        }else {//当前时间不早于开始时间
            while (true){
                // Example: now 11:12:30 and over 11:35:00 give 11:12:30–11:22:30 and
                // 11:22:30–11:32:30. If fewer than ten minutes remain before overDate, the list
                // comes back empty.
                if(DateUtils.datePlus(nowDate, DateUnit.MINUTE,GETMEAL_TIME_SPAN).before(overDate)){
                    OrderTime orderTime=new OrderTime();
                    orderTime.setStartTime(nowDate);
                    orderTime.setEndTime(DateUtils.datePlus(nowDate, DateUnit.MINUTE,GETMEAL_TIME_SPAN));
                    list.add(orderTime);
                    nowDate= DateUtils.datePlus(nowDate, DateUnit.MINUTE,GETMEAL_TIME_SPAN);
                }else {
                    break;
                }
            }
        }
        return list;
    }

    /**
     * 支付宝支付业务
     */
    private void pay(String orderid,String allPrice,String body){

        // The passback value is a serialized JsonResult, logged and then URL-encoded as UTF-8
        // before it goes into the order parameters.
        String time = JsonUtils.objectToJson(JsonResult.build(0,"",""));
        LogUtil.i("passback："+time);
        String encodeTime="";
        try {
            // Java guarantees UTF-8 support, so this catch is not expected to run.
            encodeTime= URLEncoder.encode(time,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtil.i("encodepass："+encodeTime);
        // Business content: a 30-minute timeout, the seller id from resources, the server order id
        // as out_trade_no and the server price as total_amount, all serialized to JSON.
        Biz_content content=new Biz_content();
        content.setTimeout_express("30m");
        content.setSeller_id(ResourceManagerUtil.getString(R.string.PID));
        content.setProduct_code("QUICK_MSECURITY_PAY");
        content.setTotal_amount(allPrice);
        content.setSubject("用户下单");
        content.setBody(body);
        content.setOut_trade_no(orderid);
        String json = JsonUtils.objectToJson(content);
        LogUtil.i("json:"+json);
        // OrderInfoUtil turns the app id, the content and the passback into a parameter map, and
        // from it builds both the string to be signed (rSASign) and the unsigned order string
        // (orderParam).
        Map<String, String> params = OrderInfoUtil.buildOrderParamMap(ResourceManagerUtil.getString(R.string.APP_ID),  json,encodeTime, true);
        String rSASign = OrderInfoUtil.getSignCheck(params);
        String orderParam = OrderInfoUtil.buildOrderParam(params);
        LogUtil.i("orderParam："+rSASign);
        // The signature is requested from the backend's /alipay/sign with cookies, RSA2 and utf-8;
        // the order string waits in PayCallBack until the signature comes back.
        final String url= HttpUtil.getInstance().getResource().getProperty("base.url") + "/alipay/sign";
        RequestParams requestParams = new RequestParams(url);
        requestParams.setUseCookie(true);
        requestParams.addBodyParameter("content",rSASign);
        requestParams.addBodyParameter("charset","utf-8");
        requestParams.addBodyParameter("signType","RSA2");
        x.http().get(requestParams,new PayCallBack(orderParam));
    }

    /**
     * Second online step: on status 200 it reads the new order id and asks for that order's price,
     * leaving the spinner up. Any other status, or a network error, hides the spinner and shows a
     * toast.
     */
    private class OnlineOrderCallBack implements Callback.CommonCallback<String>{

        @Override
        public void onSuccess(String result) {
            LogUtil.i("在线支付结果："+result);
            JsonResult jsonResult = JsonResult.format(result);
            if(jsonResult.getStatus()==200){
                // The data is serialized back to JSON and read as a String to get the id.
                String orderId = JsonUtils.jsonToPojo(JsonUtils.objectToJson(jsonResult.getData()), String.class);
                Map<String,String > params=new HashMap<>();
                params.put("orderid",orderId);
                // The id goes both into the path and into a parameter; PriceCallBack keeps it for
                // the payment or the refund.
                HttpUtil.getInstance().get("/customer/order/"+orderId+"/price",params,new PriceCallBack(orderId));
            }else{
                if(dialog.isShowing()){dialog.dismiss();}
                Toast.makeText(getApplicationContext(),jsonResult.getMsg(),Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if(dialog.isShowing()){dialog.dismiss();}
            Toast.makeText(getApplicationContext(),"网络异常",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * Third online step: hides the spinner and, on status 200, wires the online dialog to this
     * order id and server price before showing it.
     */
    private class PriceCallBack implements Callback.CommonCallback<String>{

        private String orderid;

        public PriceCallBack(String orderid) {
            this.orderid = orderid;
        }

        @Override
        public void onSuccess(String result) {
            if(dialog.isShowing())dialog.dismiss();
            JsonResult jsonResult = JsonResult.format(result);
            if(jsonResult.getStatus()==200){
                // pay receives this server price, not the price field computed in initView.
                String price = JsonUtils.jsonToPojo(JsonUtils.objectToJson(jsonResult.getData()), String.class);
                // The listeners are replaced on every price response, so the dialog always acts on
                // the latest order id.
                onlineDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        onlineDialog.dismiss();
                        if(foodType==FOOD_NORMAL){
                            pay(orderid,price,"树叶在线支付订单");
                        }else{
                            pay(orderid,price,"树叶在线支付订单");
                        }
                    }
                });
                onlineDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        onlineDialog.dismiss();
                        Map<String,String> map=new HashMap<>();
                        map.put("orderid",orderid);
                        // Declining payment cancels the order that was already created;
                        // RufundCallBack closes the screen if that succeeds.
                        HttpUtil.getInstance().post("/customer/order/refund",map,new RufundCallBack());
                        dialog.show();
                    }
                });
                onlineDialog.show();
            }else{
                Toast.makeText(getApplicationContext(),jsonResult.getMsg(),Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if(dialog.isShowing())dialog.dismiss();
            Toast.makeText(getApplicationContext(),"网络异常",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * Final online step: takes the backend's signature, URL-encodes it, appends it as &sign= to
     * the order string from pay and starts Alipay with the result.
     */
    private class PayCallBack implements Callback.CommonCallback<String>{

        private String orderParam;

        public PayCallBack(String orderParam) {
            this.orderParam = orderParam;
        }

        @Override
        public void onSuccess(String result) {
            LogUtil.i("签名结果："+result);
            JsonResult jsonResult = JsonResult.format(result);
            if(jsonResult.getStatus()==200){
                String rsaSignBack = JsonUtils.jsonToPojo(JsonUtils.objectToJson(jsonResult.getData()), String.class);
                String encodeSign="";
                try {
                    encodeSign=URLEncoder.encode(rsaSignBack, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String info=orderParam+"&sign="+encodeSign;
                Log.i("info",info);
                final String orderInfo = info;
                // PayTask.payV2 blocks until the Alipay screen returns, so it runs on its own
                // thread and every UI change goes back through runOnUiThread.
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(AccountActivity.this);
                        Map<String, String> result = alipay.payV2(orderInfo,true);
                        PayResult payResult = new PayResult(result);
                        // Only the result status 9000 counts as paid. It shows the success dialog
                        // and broadcasts ORDER_UPDATE, plus RUB_UPDATE for a promotional meal; any
                        // other status shows the failure toast.
                        if (payResult.getResultStatus().equals("9000")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    successDialog.show();
                                    sendBroadcast(new Intent("com.bellerel.fastorder.ORDER_UPDATE"));
                                    if(foodType==FOOD_ACTIVE){
                                        sendBroadcast(new Intent("com.bellerel.fastorder.RUB_UPDATE"));
                                    }
                                }
                            });
                            try {
                                // After a successful payment the worker thread sleeps for one
                                // second before it ends.
                                Thread.sleep(1000);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(),"支付失败，订单已取消",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                };
                Thread payTaskThread = new Thread(payRunnable);
                payTaskThread.start();
            }else {
                Toast.makeText(getApplicationContext(),jsonResult.getMsg(),Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            Toast.makeText(getApplicationContext(),"网络异常",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }
    /**
     * Ends the decline path: on status 200 it reports the cancellation and finishes; otherwise it
     * shows the server message and stays. A network error only hides the spinner.
     */
    private class RufundCallBack implements Callback.CommonCallback<String>{
        @Override
        public void onSuccess(String result) {
            if(dialog.isShowing())dialog.dismiss();
            JsonResult jsonResult = JsonResult.format(result);
            if(jsonResult.getStatus()==200){
                Toast.makeText(ApplicationUtils.getContext(),"订单已取消",Toast.LENGTH_SHORT).show();
                finish();
            }else{
                Toast.makeText(ApplicationUtils.getContext(),jsonResult.getMsg(),Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if(dialog.isShowing())dialog.dismiss();
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * 普通商品下单页面入口
     */
    public static void actionStart(Context context, Boolean isOnline, List<OrderFood> orderFoods,
                                   String startTime, String overTime, String storeId){
        Intent intent=new Intent(context,AccountActivity.class);
        // The list is cast to Serializable, so callers must pass a serializable implementation
        // such as ArrayList, or the cast throws ClassCastException.
        intent.putExtra("orderFoods", (Serializable) orderFoods);
        intent.putExtra("isOnline",isOnline);
        intent.putExtra("foodType",FOOD_NORMAL);
        // startTime and overTime must be HH:mm:ss strings, because getTimes parses them into
        // pickup slots.
        intent.putExtra("startTime",startTime);
        intent.putExtra("overTime",overTime);
        intent.putExtra("sellerid",storeId);
        context.startActivity(intent);
    }

    /**
     * 活动商品下单页面入口
     */
    public static void actionStart(Context context, Boolean isOnline, OrderActiveFood activeFood){
        Intent intent=new Intent(context,AccountActivity.class);
        Bundle bundle=new Bundle();
        // The meal travels in a Bundle under activeMeal and is read back through getExtras in
        // initView; no store hours are passed, because the promotion carries its own times.
        bundle.putSerializable("activeMeal",activeFood);
        intent.putExtras(bundle);
        intent.putExtra("isOnline",isOnline);
        intent.putExtra("foodType",FOOD_ACTIVE);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Last offline step: on status 200 it shows the success dialog and sends the update
     * broadcasts. On failure a promotional order also sends RUB_UPDATE and closes the screen,
     * while a regular order stays open; both show the server message.
     */
    private class OfflineOrderCallBack implements Callback.CommonCallback<String>{

        @Override
        public void onSuccess(String result) {
            LogUtil.i("非在线支付订单返回结果："+result);
            if(dialog.isShowing())dialog.dismiss();
            JsonResult jsonResult = JsonResult.format(result);
            if(jsonResult.getStatus()==200){
                successDialog.show();

                sendBroadcast(new Intent("com.bellerel.fastorder.ORDER_UPDATE"));
                if(foodType==FOOD_ACTIVE){
                    sendBroadcast(new Intent("com.bellerel.fastorder.RUB_UPDATE"));
                }
            }else{
                if(dialog.isShowing())dialog.dismiss();
                if(foodType==FOOD_ACTIVE){
                    sendBroadcast(new Intent("com.bellerel.fastorder.RUB_UPDATE"));
                    finish();
                }
                Toast.makeText(getApplicationContext(),jsonResult.getMsg(),Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if(dialog.isShowing())dialog.dismiss();
            LogUtil.e(ex.toString());
            Toast.makeText(getApplicationContext(),"网络异常",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * Offline gate: reads the customer from /customer/info and posts the order only when the
     * balance covers price. With too little money it shows noEnoughDialog and sends nothing.
     */
    private class BalanceValidCallBack implements Callback.CommonCallback<String>{

        @Override
        public void onSuccess(String result) {
            JsonResult jsonResult = JsonResult.format(result);
            if(jsonResult.getStatus()==200){
                Customer customer = JsonUtils.jsonToPojo(JsonUtils.objectToJson(jsonResult.getData()), Customer.class);
                // Offline orders go ahead only if the account balance is at least price.
                if(customer.getMoney().compareTo(price)<0){
                    if(dialog.isShowing())dialog.dismiss();
                    noEnoughDialog.show();
                    return;
                }else{
                    if(foodType==FOOD_ACTIVE){
                        //只允许有一个活动套餐
                        ActiveOrderVo activeOrderVo = new ActiveOrderVo();
                        activeOrderVo.setName(actives.get(0).getActiveFoodDto().getFood().getName());
                        activeOrderVo.setStartTime(orderTime.getStartTime());
                        activeOrderVo.setOverTime(orderTime.getEndTime());
                        activeOrderVo.setStoreId(actives.get(0).getActiveFoodDto().getMealActiveDto().getStoreId());
                        activeOrderVo.setLogoUrl(actives.get(0).getActiveFoodDto().getFood().getLogoUrl());
                        activeOrderVo.setMealActiveId(actives.get(0).getActiveFoodDto().getMealActiveDto().getId());
                        activeOrderVo.setRemark(remark);
                        // 0 marks the order as not paid online.
                        activeOrderVo.setIsOnline(Byte.valueOf("0"));
                        activeOrderVo.setQuantity(Byte.valueOf(String.valueOf(actives.get(0).getNum())));
                        String activeJson = JsonUtils.objectToJson(activeOrderVo);
                        LogUtil.i("离线支付活动订单："+activeJson);
                        Map<String,String> map=new HashMap<>();
                        map.put("activeOrderVoS",activeJson);
                        // Offline promotional orders use /order/customer/active/create, a
                        // different path from the online one built in getEvent.
                        HttpUtil.getInstance().post("/order/customer/active/create",map,new OfflineOrderCallBack());
                        dialog.show();
                    }else{
                        //普通商品下单
                        NormalOrderVo normalOrderVo = new NormalOrderVo();
                        // The regular offline order is built the same way as the online one in
                        // getEvent, except for this flag and the callback.
                        normalOrderVo.setIsOnline(Byte.valueOf("0"));
                        normalOrderVo.setStartTime(orderTime.getStartTime());
                        normalOrderVo.setOverTime(orderTime.getEndTime());
                        normalOrderVo.setRemark(remark);
                        normalOrderVo.setStoreId(foods.get(0).getFood().getStoreId());

                        List<OrderDetailVo> details=new ArrayList<>();
                        for(int i=0;i<foods.size();++i){
                            OrderDetailVo orderDetailVo = new OrderDetailVo();
                            orderDetailVo.setFoodid(foods.get(i).getFood().getId());
                            orderDetailVo.setQuantity(Byte.valueOf(String.valueOf(foods.get(i).getNum())));
                            details.add(orderDetailVo);
                        }
                        normalOrderVo.setDetails(details);
                        String normalJson = JsonUtils.objectToJson(normalOrderVo);
                        Map<String,String> map=new HashMap<>();
                        map.put("orderNormalVoS",normalJson);
                        HttpUtil.getInstance().post("/order/customer/create",map,new OfflineOrderCallBack());
                        dialog.show();
                    }
                }
            }else{
                if(dialog.isShowing())dialog.dismiss();
                Toast.makeText(getApplicationContext(),jsonResult.getMsg(),Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if(dialog.isShowing())dialog.dismiss();
            Toast.makeText(getApplicationContext(),"网络请求超时",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }
}
