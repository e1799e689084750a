/*
 * Lets a user write an errand task, choose team or personal delivery and a fee, and pay by account
 * balance or Alipay. initView builds every dialog and restores the last choices from
 * SharedPreferences. getEvent and the dialog listeners then change the shared fields isLegTeam,
 * takerPrice, pay and team. Publishing runs isValid and then a confirm dialog that builds a
 * LegWorkVo: balance payment posts the order once, while Alipay first pre-creates the order, has
 * the server sign the request, then starts the SDK on a worker thread. The network callbacks share
 * one progress dialog and end in a success dialog that broadcasts an update and closes the screen.
 */
package com.bellerel.fastorder.Activities.LegWork;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alipay.sdk.app.PayTask;
import com.bellerel.fastorder.Activities.BaseActivity;
import com.bellerel.fastorder.Activities.Mine.WalletActivity;
import com.bellerel.fastorder.Activities.Team.SearchMyTeamActivity;
import com.bellerel.fastorder.Entity.Dictionary;
import com.bellerel.fastorder.Entity.Mine.Team;
import com.bellerel.fastorder.Entity.PayResult;
import com.bellerel.fastorder.Entity.VO.LegWorkVo;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.AppManager;
import com.bellerel.fastorder.Utils.ApplicationUtils;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.Pay.Biz_content;
import com.bellerel.fastorder.Utils.Pay.OrderInfoUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.SharedPreferencesUtil;
import com.bellerel.fastorder.Utils.StringUtils;
import com.bellerel.fastorder.Widget.Dialog.UpdateInfoDialog;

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

@ContentView(R.layout.activity_legwork_edit)
public class LegWorkEditActivity extends BaseActivity {

    /**
     * 支付方式
     */
    private Integer pay = ALIPAY;
    /**
     * Payment codes held in the pay field. The chosen code is saved under the "pay" preference as
     * its decimal string, for example "102", and parsed back in initView.
     */
    public static final int ALIPAY = 101;
    public static final int BALANCEPAY = 102;

    /**
     * 请输入去向地址
     */
    @ViewInject(R.id.et_address)
    private EditText et_address;

    /**
     * 隐藏地址，默认为“#”
     */
    @ViewInject(R.id.et_address_hide)
    private EditText et_address_hide;

    /**
     * Required field: isValid rejects text that is blank after trimming and copies the untrimmed
     * text into brief.
     */
    @ViewInject(R.id.et_legwork_brief)
    private EditText et_legwork_brief;

    /**
     * Arrow on the team row. setTeam shows it and setPersonal clears it, so it marks whether the
     * row can open the team picker.
     */
    @ViewInject(R.id.iv_arrow_3)
    private ImageView iv_arrow_3;

    /**
     * The two tick icons are switched by selectPay; reset first clears both, so at most one shows
     * as selected.
     */
    @ViewInject(R.id.iv_tick_balance)
    private ImageView iv_tick_balance;

    @ViewInject(R.id.iv_tick_alipay)
    private ImageView iv_tick_alipay;

    @ViewInject(R.id.et_legwork_content)
    private EditText et_legwork_content;

    /**
     * Optional runner nickname. Its non-empty trimmed text replaces the nickName field, which
     * starts as "#", when the order is confirmed.
     */
    @ViewInject(R.id.et_nick_name)
    private EditText et_nick_name;

    /**
     * 配送队伍的显示名字
     */
    @ViewInject(R.id.tv_taker_team)
    private TextView tv_taker_team;

    /**
     * 请输入取货地址
     */
    @ViewInject(R.id.et_origin)
    private EditText et_origin;


    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;

    @ViewInject(R.id.iv_title_back)
    private ImageView iv_title_back;

    /**
     * Clickable only in team mode: setPersonal turns clicks off so the team picker cannot open,
     * and setTeam turns them back on.
     */
    @ViewInject(R.id.rl_taker_team)
    private RelativeLayout rl_taker_team;

    /**
     * Static label of the team row, greyed in personal mode. The chosen team's name goes in
     * tv_taker_team.
     */
    @ViewInject(R.id.taker_team)
    private TextView taker_team;

    /**
     * Shows the current delivery mode, either team or personal, as set by setTeam and setPersonal.
     */
    @ViewInject(R.id.tv_taker_way)
    private TextView tv_taker_way;

    /**
     * Shows the fee with a currency suffix, or a tap prompt in team mode until the fee has been
     * fetched.
     */
    @ViewInject(R.id.tv_taker_price)
    private TextView tv_taker_price;

    /**
     * 是否由队伍接这个任务
     */
    private Byte isLegTeam = 1;

    /**
     * 跑腿的内容
     */
    private String content = "";

    /**
     * Filled by isValid from et_legwork_brief and sent in the LegWorkVo; the empty default is
     * never sent, because validation rejects a blank brief.
     */
    private String brief = "";

    /**
     * 取货地址
     */
    private String origin = "";

    /**
     * 送达地址
     */
    private String address = "";

    /**
     * 隐藏地址，默认“#”
     */
    private String addressHide = "#";

    /**
     * 跑者呢称
     */
    private String nickName = "#";

    /**
     * 选择团队的请求码
     */
    public static final int TEAM_REQUEST=701;

    /**
     * 跑腿队伍
     */
    private Team team;

    /**
     * 配送费
     */
    private Double takerPrice = 0d;

    /**
     * 进度条
     */
    private SweetAlertDialog dialog;

    /**
     * 下单成功
     */
    private SweetAlertDialog successDialog;

    /**
     * 账户余额不足
     */
    private SweetAlertDialog noEnoughDialog;

    /**
     * 选择接单方式
     */
    private SweetAlertDialog takerWayDialog;

    /**
     * 下单警告
     */
    private SweetAlertDialog warn_dialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which reads and writes the injected views straight away.
        x.view().inject(this);
        // A non-null bundle means the activity is being rebuilt by the system. Every activity is
        // then closed through AppManager and the app's launch intent is started in a new task,
        // which restarts from the entry screen.
        if (savedInstanceState != null) {
            //重启app
            AppManager.getAppManager().AppExit();
            Context context = ApplicationUtils.getContext();
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // Runs in both cases, so the rebuilt instance still sets up its views and dialogs before
        // the restart takes over.
        initView();
    }

    private void initView() {
        tv_title.setText("发布任务");
        tv_title.setTextColor(ResourceManagerUtil.getColor(R.color.white));
        rl_title.setBackgroundColor(ResourceManagerUtil.getColor(R.color.main));
        iv_title_back.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_left_white));

        //进度条
        dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        // Cannot be cancelled by the user. The price fetch, pre-create and balance-pay callbacks
        // each dismiss it if it is showing.
        dialog.setCancelable(false);
        dialog.setTitleText("请稍候...");
        dialog.getProgressHelper().setBarColor(ResourceManagerUtil.getColor(R.color.main));

        //下单成功对话框初始化
        successDialog = new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE);
        successDialog.setTitleText("支付成功");
        successDialog.setConfirmText("确定");
        successDialog.setCancelable(false);
        successDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // After dismissing, the broadcast lets listeners reload their task lists, and
                // finish closes this screen. The same dialog ends both the balance path and the
                // Alipay path.
                successDialog.dismiss();
                //通知主页面刷新
                sendBroadcast(new Intent("com.bellerel.fastorder.LEG_WORK_UPDATE"));
                finish();
            }
        });

        //账户余额不足
        noEnoughDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        noEnoughDialog.setTitleText("账户余额不足");
        noEnoughDialog.setContentText("请您充值后再返回页面继续操作");
        noEnoughDialog.setConfirmText("确定");
        noEnoughDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                noEnoughDialog.dismiss();
                // Opens the wallet to top up. This screen stays open, so the user can return and
                // publish again.
                WalletActivity.actionStart(LegWorkEditActivity.this);
            }
        });

        //配送方式选择
        takerWayDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
        takerWayDialog.setTitleText("配送方式");
        takerWayDialog.setCancelable(false);
        takerWayDialog.setContentText("请亲选择个人配送或者团队配送哦");
        takerWayDialog.setConfirmText("团队");
        takerWayDialog.setCancelText("个人");
        takerWayDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                takerWayDialog.dismiss();
                // Team mode: the fee is reset to 0 and the label returns to the tap prompt.
                // getEvent then fetches the team fee only while takerPrice is 0, and isValid
                // refuses a 0 fee.
                setTeam();
                takerPrice = 0d;
                // Stored as the string "true" or "false"; initView reads it back to restore the
                // mode.
                SharedPreferencesUtil.putData("isLegTeam", "true");
            }
        });
        takerWayDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                takerWayDialog.dismiss();
                setPersonal();
                // Personal mode reuses the last fee typed in: for example a stored "2.5" becomes
                // 2.5 and shows as "2.5元". With nothing stored the fee becomes 0, which isValid
                // rejects until the user enters one.
                if (!StringUtils.isEmpty(SharedPreferencesUtil.getData("leg_price", ""))) {
                    takerPrice = Double.parseDouble(SharedPreferencesUtil.getData("leg_price", ""));
                    tv_taker_price.setText(String.valueOf(takerPrice) + "元");
                } else {
                    takerPrice = 0d;
                    tv_taker_price.setText(String.valueOf(takerPrice) + "元");
                }
                SharedPreferencesUtil.putData("isLegTeam", "false");
            }
        });

        //下单警告对话框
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

                // Built only after isValid has run, so content, brief, origin and address hold the
                // latest validated text.
                LegWorkVo legWorkVo = new LegWorkVo();

                legWorkVo.setContent(content);

                legWorkVo.setBrief(brief);

                legWorkVo.setIsTeam(isLegTeam);

                legWorkVo.setOrigin(origin);

                legWorkVo.setAddress(address);

                // Turns the double into a two-decimal amount. For example 1.5 becomes 1.50, and
                // 3.0 becomes 3.00.
                legWorkVo.setTakerPrice(new BigDecimal(takerPrice).setScale(2, BigDecimal.ROUND_HALF_UP));

                legWorkVo.setUniversity(SharedPreferencesUtil.getData("university", ""));

                // Team mode sends the chosen team's id. isValid has already refused a null team in
                // this mode. Personal mode sends 0 as the taker id.
                if (isLegTeam == 1) {
                    legWorkVo.setTakerId(team.getId());
                } else {
                    legWorkVo.setTakerId(0l);
                }

                // Only non-empty trimmed text replaces addressHide; otherwise the field keeps its
                // current value, which starts as "#".
                if (!StringUtils.isEmpty(et_address_hide.getText().toString().trim())) {
                    addressHide = et_address_hide.getText().toString().trim();
                }
                legWorkVo.setAddressHide(addressHide);

                if (!StringUtils.isEmpty(et_nick_name.getText().toString().trim())) {
                    nickName = et_nick_name.getText().toString().trim();
                }
                legWorkVo.setNickName(nickName);

                //保存数据在本地
                if (!nickName.equals("#")) {
                    // The "#" placeholder is never saved, so a later visit restores only real
                    // values typed in by the user.
                    SharedPreferencesUtil.putData("leg_nick_name", nickName);
                }

                if (!addressHide.equals("#")) {
                    SharedPreferencesUtil.putData("leg_address_hide", addressHide);
                }

                // Both addresses are saved on every confirm and put back into their fields by
                // initView next time.
                SharedPreferencesUtil.putData("leg_address", address);
                SharedPreferencesUtil.putData("leg_origin", origin);

                // The progress dialog is shown before either request and closed by that request's
                // callback. A pay value other than the two known codes sends nothing.
                switch (pay) {
                    case ALIPAY:
                        dialog.show();
                        createPreLegWork(legWorkVo);
                        break;
                    case BALANCEPAY:
                        dialog.show();
                        payByBalance(legWorkVo);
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

        //初始化团队显示
        team = JsonUtils.jsonToPojo(SharedPreferencesUtil.getData("legTeam", ""), Team.class);
        // The team saved as JSON by onActivityResult is restored here; with no stored JSON the
        // team stays null and the name stays blank.
        if (team != null) {
            tv_taker_team.setText(team.getName());
        }

        // This local string is the saved mode preference and hides the Byte field of the same name
        // inside this method. The field keeps its default of 1 unless setPersonal runs.
        String isLegTeam = SharedPreferencesUtil.getData("isLegTeam", "");
        if (!StringUtils.isEmpty(isLegTeam)) {
            if (isLegTeam.equals("true")) {
                setTeam();
            } else {
                setPersonal();
                if (!StringUtils.isEmpty(SharedPreferencesUtil.getData("leg_price", ""))) {
                    takerPrice = Double.parseDouble(SharedPreferencesUtil.getData("leg_price", ""));
                    tv_taker_price.setText(takerPrice + "元");
                } else {
                    takerPrice = 0d;
                    tv_taker_price.setText(takerPrice + "元");
                }
            }
        } else {
            // No mode saved yet: the labels show team mode, which matches the field's default of
            // 1, and the fee still has to be fetched.
            tv_taker_way.setText("团队");
            tv_taker_price.setText("点击获取");
        }

        // Restores the saved payment code; otherwise ALIPAY stays the default. selectPay runs in
        // both branches so one tick always shows for a known code.
        if (!StringUtils.isEmpty(SharedPreferencesUtil.getData("pay", ""))) {
            pay = Integer.valueOf(SharedPreferencesUtil.getData("pay", ""));
            selectPay();
        } else {
            selectPay();
        }

        //赋值
        et_address_hide.setText(SharedPreferencesUtil.getData("leg_address_hide", ""));

        // Refill the address and nickname fields from the values saved when the last order was
        // confirmed.
        et_address.setText(SharedPreferencesUtil.getData("leg_address", ""));

        et_origin.setText(SharedPreferencesUtil.getData("leg_origin", ""));

        et_nick_name.setText(SharedPreferencesUtil.getData("leg_nick_name", ""));
    }

    /**
     * Switches to personal delivery: the team row is disabled, the team name is cleared and its
     * label greyed. The fee is not changed here; callers set takerPrice themselves.
     */
    private void setPersonal() {
        isLegTeam = 0;
        iv_arrow_3.setImageDrawable(null);
        rl_taker_team.setClickable(false);
        tv_taker_team.setText("");
        taker_team.setTextColor(ResourceManagerUtil.getColor(R.color.txt_pro));
        tv_taker_way.setText("个人");
    }

    /**
     * Switches to team delivery and shows the remembered team, if any. The fee label goes back to
     * the prompt, but takerPrice itself is left to the caller.
     */
    private void setTeam() {
        isLegTeam = 1;
        iv_arrow_3.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.arrow_right));
        rl_taker_team.setClickable(true);
        if (team != null) {
            tv_taker_team.setText(team.getName());
        } else {
            tv_taker_team.setText("");
        }
        tv_taker_team.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
        taker_team.setTextColor(ResourceManagerUtil.getColor(R.color.txt_main));
        tv_taker_way.setText("团队");

        tv_taker_price.setText("点击获取");
    }

    /**
     * 选择支付项
     */
    private void selectPay() {
        // Updates the ticks from the pay field. Callers set pay first, and the codes are then
        // saved to preferences in getEvent.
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
     * 所有支付取未选中状态
     */
    private void reset() {
        // Clears both ticks so that selectPay can mark exactly one.
        iv_tick_alipay.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.tick_0));
        iv_tick_balance.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.tick_0));
    }

    /**
     * 获取配送费
     */
    private void getTeamPrice(String university) {
        // Asks the server for the team delivery fee of the given university; PriceCallBack stores
        // it in takerPrice.
        Map<String, String> map = new HashMap<>();
        map.put("university", university);
        HttpUtil.getInstance().get("/app/leg/price", map, new PriceCallBack());
    }

    /**
     * 预创建订单
     */
    private void createPreLegWork(LegWorkVo legWorkVo) {

        // The whole order is sent as one JSON string in the "legWorkVoS" form field. On success
        // the server returns the order number, which PreLegWorkCallBack passes to payByAli.
        String jsonObj = JsonUtils.objectToJson(legWorkVo);

        Map<String, String> map = new HashMap<>();
        map.put("legWorkVoS", jsonObj);

        HttpUtil.getInstance().post("/legwork/customer/pre/create", map, new PreLegWorkCallBack());
    }

    /**
     * 支付宝支付
     *
     * @param orderId 预创建订单的编号
     */
    private void payByAli(long orderId) {
        // 订单信息
        String bizContent = JsonUtils.objectToJson(JsonResult.build(3, "", orderId)); //业务信息编码

        // The JSON built from the JsonResult is URL-encoded as UTF-8 before it goes into the order
        // parameters; if encoding fails, an empty string is passed instead.
        String orderId_encode = "";
        try {
            orderId_encode = URLEncoder.encode(bizContent, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.e("json", bizContent);
        Biz_content biz_content = new Biz_content();
        biz_content.setTimeout_express("30m");
        biz_content.setSeller_id(ResourceManagerUtil.getString(R.string.PID));
        biz_content.setProduct_code("QUICK_MSECURITY_PAY");
        // The amount is the raw double as text: a fee of 5.0 is sent as "5.0".
        biz_content.setTotal_amount(String.valueOf(takerPrice));
        biz_content.setSubject("跑腿订单");
        biz_content.setBody("跑腿酬劳");
        // The server-side order number from the pre-create call links this payment to that order.
        biz_content.setOut_trade_no(String.valueOf(orderId));

        String orderInfo = JsonUtils.objectToJson(biz_content);   // 订单业务信息

        // getSignCheck yields the string the server must sign, and buildOrderParam yields the
        // order string that the signature is later appended to.
        Map<String, String> params = OrderInfoUtil.buildOrderParamMap(ResourceManagerUtil.getString(R.string.APP_ID), orderInfo, orderId_encode, true);
        String signCheck = OrderInfoUtil.getSignCheck(params);   // 待签名字符串

        String info = OrderInfoUtil.buildOrderParam(params);     //订单信息字符串

        // 客户端请求后台进行签名
        RequestParams requestParams = new RequestParams(HttpUtil.getInstance().getResource().getProperty("base.url") + "/alipay/sign");
        // The server signs the content with charset utf-8 and signType RSA2; cookies are sent with
        // the request.
        requestParams.setUseCookie(true);
        requestParams.addBodyParameter("content", signCheck);
        requestParams.addBodyParameter("charset", "utf-8");
        requestParams.addBodyParameter("signType", "RSA2");

        // The unsigned order string travels with the callback so it can be joined with the
        // returned signature.
        x.http().get(requestParams, new PayCallBack(info));
    }

    /**
     * 余额支付
     *
     * @param legWorkVo 跑腿订单信息
     */
    private void payByBalance(LegWorkVo legWorkVo) {
        // Same JSON payload as createPreLegWork but a different endpoint, which creates and pays
        // the order in one call; the reply is handled by LegWorkCallBack.
        String jsonObj = JsonUtils.objectToJson(legWorkVo);

        Map<String, String> map = new HashMap<>();
        map.put("legWorkVoS", jsonObj);

        HttpUtil.getInstance().post("/legwork/customer/create", map, new LegWorkCallBack());
    }

    /**
     * xUtils wires this method as the click handler for every listed view id when the activity is
     * injected.
     */
    @Event(value = {R.id.rl_title_back, R.id.rl_taker_team, R.id.rl_taker_way, R.id.rl_balance,
            R.id.rl_ali_pay, R.id.bt_publish, R.id.rl_taker_price})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.rl_title_back:
                finish();
                break;
            case R.id.rl_taker_team:
                SearchMyTeamActivity.actionStart(this, SharedPreferencesUtil.getData("university", ""), TEAM_REQUEST);
                break;
            case R.id.rl_taker_way:
                takerWayDialog.show();
                break;
            case R.id.rl_taker_price:
                // Personal mode lets the user type a fee. Team mode instead fetches the fixed team
                // fee from the server.
                if (isLegTeam == 0) {
                    final UpdateInfoDialog takerPriceDialog = new UpdateInfoDialog(this);
                    takerPriceDialog.setTitleText("填写酬劳");
                    takerPriceDialog.getEdit().setHintTextColor(ResourceManagerUtil.getColor(R.color.txt_hint));
                    takerPriceDialog.getEdit().setHint("最低金额1元");
                    // Prefills the dialog with the current fee when one is already set.
                    if (takerPrice>0d){
                        takerPriceDialog.getEdit().setText(String.valueOf(takerPrice));
                    }
                    takerPriceDialog.setConfirmClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (StringUtils.isBlank(takerPriceDialog.getText())) {
                                Toast.makeText(getApplicationContext(), "捎带价格不能为空哦亲", Toast.LENGTH_SHORT).show();
                            } else {
                                // The dialog closes before parsing, so an invalid entry shows a
                                // toast and leaves takerPrice unchanged.
                                takerPriceDialog.dismiss();
                                try {
                                    // For example "0.5" parses but is below 1 and is refused;
                                    // "abc" throws and is caught; "3" is accepted as 3.0, shown as
                                    // "3.0元" and saved under leg_price.
                                    Double price=Double.valueOf(takerPriceDialog.getText().trim());
                                    if (price>=1){
                                        takerPrice=price;
                                        tv_taker_price.setText(String.valueOf(takerPrice) + "元");
                                        SharedPreferencesUtil.putData("leg_price", String.valueOf(takerPrice));
                                    }else{
                                        Toast.makeText(getApplicationContext(), "最低金额不能低于1元哦亲", Toast.LENGTH_SHORT).show();
                                    }
                                }catch (Exception e){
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
                } else {
                    //点击获取配送价格
                    if (takerPrice.equals(0d)) {
                        // Fetches only while no fee is known, so repeated taps after a successful
                        // fetch do nothing.
                        dialog.show();
                        getTeamPrice(SharedPreferencesUtil.getData("university", ""));
                    }
                }
                break;
            case R.id.rl_balance:
                // Saved as the string "102" so that initView selects balance payment next time.
                pay = BALANCEPAY;
                selectPay();
                SharedPreferencesUtil.putData("pay", String.valueOf(BALANCEPAY));
                break;
            case R.id.rl_ali_pay:
                pay = ALIPAY;
                selectPay();
                SharedPreferencesUtil.putData("pay", String.valueOf(ALIPAY));
                break;
            case R.id.bt_publish:
                // The confirm dialog opens only after every check passes; the order itself is
                // built in its confirm listener.
                if (isValid()) {
                    warn_dialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 提交前校验输入
     */
    private boolean isValid() {

        // Checks run in order and stop at the first failure. A passed check still stores its
        // field, even if a later one fails.
        if (StringUtils.isEmpty(et_legwork_brief.getText().toString().trim())) {
            Toast.makeText(getApplicationContext(), "任务简述不能为空哦亲！！", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            brief = et_legwork_brief.getText().toString();
        }

        if (StringUtils.isEmpty(et_legwork_content.getText().toString().trim())) {
            Toast.makeText(getApplicationContext(), "任务内容不能为空哦亲！！", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            content = et_legwork_content.getText().toString();
        }

        if (StringUtils.isEmpty(et_origin.getText().toString().trim())) {
            Toast.makeText(getApplicationContext(), "请填写起始地址哦亲！！", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            origin = et_origin.getText().toString();
        }

        if (StringUtils.isEmpty(et_address.getText().toString().trim())) {
            Toast.makeText(getApplicationContext(), "请填写送达区域哦亲！！", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            address = et_address.getText().toString();
        }

        // A fee of 0 means none has been fetched or typed yet, in either mode.
        if (takerPrice.equals(0d)) {
            Toast.makeText(getApplicationContext(), "请点击捎带价格填写酬劳哦亲！！", Toast.LENGTH_SHORT).show();
            return false;
        }

        // In team mode a team must be chosen, either from the picker or restored from preferences.
        if (team == null && isLegTeam == 1) {
            Toast.makeText(getApplicationContext(), "请选择配送团队哦亲", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TEAM_REQUEST:
                // Only a successful pick from the team search updates the team. Its name is shown,
                // and it is saved as JSON under legTeam so initView can restore it.
                if (resultCode == SearchMyTeamActivity.RESULT_OK){
                    team=(Team) data.getSerializableExtra("team");
                    tv_taker_team.setText(team.getName());
                    //保存已选择的跑腿团队
                    SharedPreferencesUtil.putData("legTeam",JsonUtils.objectToJson(team));
                }
                break;
                default:
                    break;
        }
    }

    /**
     * 创建订单的callback
     */
    private class LegWorkCallBack implements Callback.CommonCallback<String> {
        @Override
        public void onSuccess(String result) {
            // Handles the reply to a balance-paid order: status 200 shows the success dialog with
            // text for the current mode, 402 opens the top-up prompt, and any other status shows
            // the server message.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            JsonResult jsonResult = JsonResult.format(result);
            if (jsonResult.getStatus() == 200) {
                if (isLegTeam == 1) {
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
            // Any transport failure ends with the same short toast, and the user can publish
            // again.
            Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException e) {
        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * 进行订单预处理后的回调
     */
    private class PreLegWorkCallBack implements Callback.CommonCallback<String> {
        @Override
        public void onSuccess(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // On status 200 the data is cast to long and used as the order number for Alipay. The
            // progress dialog is already closed, so the signing step runs without it.
            JsonResult jsonResult = JsonResult.format(result);
            if (jsonResult.getStatus() == 200) {
                long orderId = (long) jsonResult.getData();
                payByAli(orderId);//支付宝支付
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
        public void onCancelled(CancelledException e) {
        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * 获取配送价格的callback
     */
    private class PriceCallBack implements Callback.CommonCallback<String> {
        @Override
        public void onSuccess(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            JsonResult jsonResult = JsonResult.format(result);
            if (jsonResult.getStatus() == 200) {
                // The data object is turned back into JSON and parsed as a Dictionary. Its value
                // is read as a double, so for example "3" becomes 3.0 and is shown as "3.0元".
                Dictionary dictionary = JsonUtils.jsonToPojo(JsonUtils.objectToJson(jsonResult.getData()), Dictionary.class);
                takerPrice = Double.valueOf(dictionary.getDicValue());
                tv_taker_price.setText(String.valueOf(takerPrice) + "元");
                String text = "您所在大学团队的配送价格为" + String.valueOf(takerPrice) + "元";
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable throwable, boolean isOnCallback) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // The exception's own text is shown instead of a fixed message.
            Toast.makeText(getApplicationContext(), throwable.toString(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(CancelledException e) {
        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * 后台签名后的回调，签名成功则调起支付宝支付
     */
    private class PayCallBack implements Callback.CommonCallback<String> {

        /**
         * The unsigned order string from payByAli, kept until the signature arrives.
         */
        private String orderParam;

        public PayCallBack(String orderParam) {
            this.orderParam = orderParam;
        }

        @Override
        public void onSuccess(String result) {
            LogUtil.i("签名结果：" + result);
            JsonResult jsonResult = JsonResult.format(result);
            if (jsonResult.getStatus() == 200) {
                String sign_encode = "";
                try {
                    // The signature in the reply's data is URL-encoded as UTF-8 and appended as
                    // the final sign parameter; if encoding fails, an empty signature is appended.
                    String sign = JsonUtils.jsonToPojo(JsonUtils.objectToJson(jsonResult.getData()), String.class);
                    sign_encode = URLEncoder.encode(sign, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                final String orderInfo = orderParam + "&" + "sign=" + sign_encode;
                Log.i("info", orderInfo);
                Runnable payRunnable = new Runnable() {

                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(LegWorkEditActivity.this);
                        // payV2 blocks until the payment flow ends and returns its result as a
                        // map, which PayResult reads. The true argument is passed straight to the
                        // SDK.
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        PayResult payResult = new PayResult(result);
                        // Only a result status of "9000" counts as success. Both outcomes switch
                        // back to the UI thread before touching dialogs or toasts.
                        if (payResult.getResultStatus().equals("9000")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isLegTeam == 1) {
                                        successDialog.setContentText("下单成功，请耐心等待，捎客团队会马上为您送达哦");
                                        successDialog.show();
                                    } else {
                                        successDialog.setContentText("发布成功，请等待捎客接单哦亲");
                                        successDialog.show();
                                    }
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                };
                // 必须异步调用
                Thread payThread = new Thread(payRunnable);
                // A plain new thread runs the payment, so the main thread stays free while payV2
                // blocks.
                payThread.start();
            } else {
                Toast.makeText(getApplicationContext(), jsonResult.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {

        }

        @Override
        public void onCancelled(CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * Starts this screen from any context; no extras are passed, since all state is restored from
     * preferences.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, LegWorkEditActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
