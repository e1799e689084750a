/*
 * Shows a store's menu as two linked lists, with categories on the left and pinned-header foods on
 * the right, and keeps a shopping cart with a running quantity and price. It also sends checkout
 * to a pickup or a delivery order flow. onCreateView inflates the view once and sends an HTTP
 * request. StoreFoodCallBack turns the response into foodCategorizes, builds an animation overlay
 * and calls initData, which wires the adapters, dialogs and listeners and uses the store's hours
 * to decide whether checkout is enabled. The adapter callbacks keep foodList and the per-category
 * OrderFood counts in step, and each one ends in setPrise.
 */
package com.bellerel.fastorder.Fragments.Store;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bellerel.fastorder.Activities.AccountActivity;
import com.bellerel.fastorder.Activities.Store.StoreDetailActivity;
import com.bellerel.fastorder.Activities.TakerAccountNormalActivity;
import com.bellerel.fastorder.Adapter.SectionList.PinnedHeaderListView;
import com.bellerel.fastorder.Adapter.SectionList.ShopAdapter;
import com.bellerel.fastorder.Adapter.SectionList.TestSectionedAdapter;
import com.bellerel.fastorder.Entity.FoodDto;
import com.bellerel.fastorder.Entity.Order.OrderFood;
import com.bellerel.fastorder.Entity.Store.Food;
import com.bellerel.fastorder.Entity.Store.foodDto;
import com.bellerel.fastorder.Interface.Store.ShopToDetailListener;
import com.bellerel.fastorder.Interface.Store.onCallBackListener;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Date.DateUnit;
import com.bellerel.fastorder.Utils.Date.DateUtils;
import com.bellerel.fastorder.Utils.DoubleUtil;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.StringUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The xUtils annotations are resolved by x.view().inject in onCreateView, so the injected view
 * fields are null until then. The two callback interfaces besides View.OnClickListener are handed
 * to sectionedAdapter and shopAdapter in initData.
 */
@ContentView(R.layout.fg_food)
public class FoodFragment extends Fragment implements View.OnClickListener, onCallBackListener,ShopToDetailListener {

    /**
     * 左边分类列表
     */
    @ViewInject(R.id.classify_mainlist)
    private ListView mainlist;

    /**
     * Its rows are a header for each category followed by that category's foods, so a flat
     * position counts one extra row per earlier section.
     */
    @ViewInject(R.id.classify_morelist)
    private PinnedHeaderListView morelist;

    /**
     * Lists foodList through shopAdapter inside the cart pop-up.
     */
    @ViewInject(R.id.shopproductListView)
    private ListView shoppingListView;

    /**
     * Dim backdrop shown with the cart pop-up; tapping it hides the pop-up again in onClick.
     */
    @ViewInject(R.id.bg_layout)
    private View bg_layout;

    /**
     * Its visibility is the open or closed state of the cart pop-up that the shopping_cart click
     * toggles.
     */
    @ViewInject(R.id.cardLayout)
    private FrameLayout cardLayout;

    /**
     * Built from foodCategorizes; its per-section counts drive both the left-click jump and the
     * scroll-to-highlight sync.
     */
    private TestSectionedAdapter sectionedAdapter;
    /**
     * Checkout bar; initData greys it out and makes it unclickable when the store is not open or
     * no selling window matches.
     */
    @ViewInject(R.id.rl_settle)
    private RelativeLayout rl_settle;
    @ViewInject(R.id.parentLayout)
    private RelativeLayout parentLayout;

    /**
     * 购物车菜单出现的布局
     */
    @ViewInject(R.id.cardShopLayout)
    private LinearLayout cardShopLayout;
    /**
     * 文本提示
     */
    @ViewInject(R.id.defaultText)
    private TextView defaultText;

    @ViewInject(R.id.noData)
    private TextView noData;

    /**
     * 结算
     */
    @ViewInject(R.id.settlement)
    private TextView settlement;

    /**
     * 购物车数量
     */
    @ViewInject(R.id.shoppingNum)
    private TextView shoppingNum;

    /**
     * 价格
     */
    @ViewInject(R.id.shoppingPrise)
    private TextView shoppingPrise;
    /**
     * 购物车图标
     */
    @ViewInject(R.id.shopping_cart)
    private ImageView shopping_cart;

    /**
     * 左边lisView
     */
    private List<String> strings;

    /**
     * 购物车列表adapter
     */
    private ShopAdapter shopAdapter;

    /**
     * 动画容器
     */
    private FrameLayout animation_viewGroup;

    /**
     * 顾客选择的商品列表
     */
    private List<OrderFood> foodList;

    /**
     * 商家接单开始时间
     */
    private Date startTime;
    /**
     * 商家接单结束时间
     */
    private Date endTime;

    /**
     * 所有的商品列表
     */
    private List<OrderFood> shopFoodsAll;
    /**
     * 分类及其商品数据
     */
    private List<foodDto> foodCategorizes;

    /**
     * 是否允许滚动，当用户点击左边listView，右边自动滚动
     */
    private boolean isScroll = true;

    /**
     * Cached root view: onCreateView inflates only while this is null, so showing the fragment
     * again reuses the view and does not request the foods again.
     */
    private View view;

    /**
     * 构造实例
     * @return
     */
    public static FoodFragment getInstance(){
        // Creates the shared instance on first call and keeps it in the static field, so every
        // later call returns the same fragment until recycleInstance runs.
        if(fragment==null){
            fragment=new FoodFragment();
        }
        return fragment;
    }

    /**
     * Only drops the static reference, so the next getInstance builds a fresh fragment; it does
     * not touch the old fragment's views.
     */
    public static  void recycleInstance(){
        if(fragment!=null){
            fragment=null;
        }
    }

    private static  FoodFragment fragment = null;

    /**
     * 动画时长
     */
    private int AnimationDuration=500;
    /**
     * Count of fly-to-cart animations in flight: raised in onAnimationStart and lowered in
     * onAnimationEnd. The overlay is cleared only when it drops back to zero.
     */
    private int number = 0;
    /**
     * True while the overlay is due for clearing. The handler resets it after removing the views,
     * and doAnim clears the overlay first when it is set.
     */
    private boolean isClean = false;
    /**
     * Message 0 empties the overlay after the current animation callback has returned. The empty
     * catch also covers the case where animation_viewGroup is still null because the foods never
     * loaded.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                try {
                    animation_viewGroup.removeAllViews();
                } catch (Exception e) {
                }
                isClean = false;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(view==null){
            // Inflates the layout named by @ContentView, fills the @ViewInject fields and binds
            // the @Event method, all before initView uses any view.
            view=x.view().inject(this, inflater, container);
            initView();
        }
        return view;
    }
    /**
     * This case takes no action; checkout is handled in onClick, which initData registers on
     * rl_settle.
     */
    @Event({R.id.rl_settle})
    private void getEvent(View view){
        switch (view.getId()){
            case R.id.rl_settle:
                break;
        }
    }

    private void initView(){
        // Reads the storeId extra from the host activity's intent. The reply arrives later in
        // StoreFoodCallBack, so the lists have no adapters until it succeeds.
        Map<String,String> parms = new HashMap<>();
        parms.put("storeId",this.getActivity().getIntent().getStringExtra("storeId"));
        HttpUtil.getInstance().get("/food/foods", parms, new StoreFoodCallBack());
    }

    /**
     * Shown on checkout when the store reports it is paused; orderOptionDialog offers the order
     * methods and is built in initData.
     */
    private SweetAlertDialog hurryDialog;
    private SweetAlertDialog orderOptionDialog;
    /**
     * Requires foodCategorizes to be filled and the host to be a StoreDetailActivity, since it
     * casts getActivity. onSuccess calls it after creating the animation overlay.
     */
    public void initData() {
        //商家繁忙Dialog
        hurryDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
        // Not cancelable, so the back key cannot close it and only the confirm button does.
        hurryDialog.setCancelable(false);
        hurryDialog.setConfirmText("确定");
        hurryDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                hurryDialog.dismiss();
            }
        });
        hurryDialog.setTitleText("商家繁忙");
        hurryDialog.setContentText("当前正处于商户的下单高峰期，商家暂时停止接单，请您稍候再试");

        //下单选择Dialog
        orderOptionDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE);
        orderOptionDialog.setCancelable(false);
        orderOptionDialog.setTitleText("请选择下单方式");
        //入驻餐厅可以自取，未入驻餐厅只能挎客带餐
        if (((StoreDetailActivity) getActivity()).getStore().getEnter() == 1
                ) {//入驻餐厅
            // The array is read as start/end pairs, so it must hold an even number of entries or
            // arr[i + 1] goes past its end.
            String[] arr = StringUtils.convertTimeStrToArray(((StoreDetailActivity) getActivity()).getStore().getOperateTime
                    ());

            // Formatting the current time as HH:mm:ss and parsing it back drops the date, so it
            // can be compared with opening times parsed from the same pattern.
            Date now = DateUtils.createDate(DateUtils.dateToString(new Date(System.currentTimeMillis()), "HH:mm:ss"), "HH" +
                    ":mm:ss");
            boolean isOnSellTime = false;
            //提前20分钟
            for (int i = 0; i < arr.length; i += 2) {
                Date startDate = DateUtils.createDate(arr[i], "HH:mm:ss");
                Date endDate = DateUtils.createDate(arr[i + 1], "HH:mm:ss");
                // Both comparisons are strict and the end is pulled 20 minutes earlier. For a
                // window from 10:00:00 to 21:00:00 the cutoff is 20:40, so 20:45 fails and
                // 10:00:00 exactly also fails.
                if (now.after(startDate) && now.before(DateUtils.dateMinus(endDate, DateUnit.MINUTE, 20))) {
                    isOnSellTime = true;
                    break;
                }

            }

            // Inside a window, the confirm button is pickup and the cancel button is used as a
            // second choice, delivery.
            if (isOnSellTime) {
                orderOptionDialog.setContentText("如果选择挎客带餐的话，将会在下单后尽快送达您的地址，但需要支付一点额外的费用哦亲O(∩_∩)O");
                orderOptionDialog.setConfirmText("自己取餐");
                orderOptionDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        orderOptionDialog.dismiss();
                        // startTime and endTime are set by the hours check at the end of initData,
                        // which runs before any click can reach this listener. When that check
                        // matches no window, checkout is made unclickable.
                        String st = DateUtils.dateToString(startTime, "HH:mm:ss");
                        String et = DateUtils.dateToString(endTime, "HH:mm:ss");
                        String sellerId = String.valueOf(((StoreDetailActivity) getActivity()).getStore().getSellerId());
                        if (((StoreDetailActivity) getActivity()).getStore().getOnline() == 0) {
                            //判断在线支付还是线下支付
                            AccountActivity.actionStart(getActivity(), false, foodList, st, et, sellerId);
                        } else {
                            AccountActivity.actionStart(getActivity(), true, foodList, st, et, sellerId);
                        }

                    }
                });
                // The delivery flow gets only the food list, with no time range or seller id.
                orderOptionDialog.setCancelText("挎客带餐");
                orderOptionDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        orderOptionDialog.dismiss();
                        TakerAccountNormalActivity.actionStart(getActivity(), foodList);
                    }
                });
            } else {
                // Outside every window, only pickup is offered.
                orderOptionDialog.setContentText("根据该商家的营业时间，亲只能选择自己取餐的方式哦");
                orderOptionDialog.setConfirmText("自己取餐");
                orderOptionDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        orderOptionDialog.dismiss();
                        String st = DateUtils.dateToString(startTime, "HH:mm:ss");
                        String et = DateUtils.dateToString(endTime, "HH:mm:ss");
                        String sellerId = String.valueOf(((StoreDetailActivity) getActivity()).getStore().getSellerId());
                        if (((StoreDetailActivity) getActivity()).getStore().getOnline() == 0) {
                            //判断在线支付还是线下支付
                            AccountActivity.actionStart(getActivity(), false, foodList, st, et, sellerId);
                        } else {
                            AccountActivity.actionStart(getActivity(), true, foodList, st, et, sellerId);
                        }
                    }
                });
            }
        } else {
            // Stores without enter == 1 can only use delivery. Inside a window the one button
            // starts it; outside every window the dialog only informs the user and closes.
            String[] arr = StringUtils.convertTimeStrToArray(((StoreDetailActivity) getActivity()).getStore().getOperateTime
                    ());

            Date now = DateUtils.createDate(DateUtils.dateToString(new Date(System.currentTimeMillis()), "HH:mm:ss"), "HH" +
                    ":mm:ss");
            boolean isOnSellTime = false;
            //提前20分钟
            for (int i = 0; i < arr.length; i += 2) {
                Date startDate = DateUtils.createDate(arr[i], "HH:mm:ss");
                Date endDate = DateUtils.createDate(arr[i + 1], "HH:mm:ss");
                if (now.after(startDate) && now.before(DateUtils.dateMinus(endDate, DateUnit.MINUTE, 20))) {
                    isOnSellTime = true;
                    break;
                }

            }

            if (isOnSellTime) {
                orderOptionDialog.setContentText("挎客将会在下单后尽快送达您的地址，但需要支付一点额外的费用哦亲O(∩_∩)" +
                        "O(未入驻餐厅只能选择挎客带餐)");
                orderOptionDialog.setConfirmText("挎客带餐");
                orderOptionDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        orderOptionDialog.dismiss();
                        TakerAccountNormalActivity.actionStart(getActivity(), foodList);
                    }
                });
            } else {
                orderOptionDialog.setContentText("当前时间挎客无法为您送餐，请您等待餐厅开始营业后再下单哦亲");
                orderOptionDialog.setConfirmText("确定");
                orderOptionDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        orderOptionDialog.dismiss();
                    }
                });
            }
        }


        // foodList is first created here, so onClick and the cart callbacks depend on initData
        // having run.
        foodList = new ArrayList<>();
        strings = new ArrayList<>();

        // onUpdateDetailList and onRemovePriduct change the OrderFood objects inside
        // foodCategorizes and then notify this adapter.
        sectionedAdapter = new TestSectionedAdapter(getActivity(), foodCategorizes);
        sectionedAdapter.setHolderClickListener(new TestSectionedAdapter.HolderClickListener() {

            @Override
            public void onHolderClick(Drawable img,int[] start_location) {
                // Receives the tapped item's image and its start coordinates for the fly-to-cart
                // animation.
                doAnim(img,start_location);
            }
        });
        // One left label for each category in section order, so left position i matches section i
        // on the right.
        for (foodDto foodClassify : foodCategorizes) {
            strings.add(foodClassify.getType());
        }

        morelist.setAdapter(sectionedAdapter);
        sectionedAdapter.setCallBackListener(this);
        mainlist.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.categorize_item,
                strings));
        shopAdapter = new ShopAdapter(getActivity(), foodList);
        shoppingListView.setAdapter(shopAdapter);
        shopAdapter.setShopToDetailListener(this);

        /**
         * 左边点击事件
         */
        mainlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Makes the next onScroll skip the highlight sync and only reset the flag, so the
                // jump made by setSelection does not overwrite the row just tapped.
                isScroll = false;

                for (int i = 0, length = mainlist.getChildCount(); i < length; i++) {
                    if (i == position) {
                        mainlist.getChildAt(i).setBackgroundColor(Color.rgb(255, 255, 255));
                    } else {
                        mainlist.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                    }
                }

                // Flat position of the tapped section's header: each earlier section adds its food
                // count plus one header row. With sections of 3 and 5 foods, tapping position 2
                // gives (3+1)+(5+1) = 10.
                int Number = 0;
                for (int i = 0; i < position; i++) {
                    Number += sectionedAdapter.getCountForSection(i) + 1;
                }
                morelist.setSelection(Number);
            }

        });


        // Keeps the left highlight on the category that owns the first visible row of the right
        // list.
        morelist.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (isScroll) {
                    for (int i = 0, length = mainlist.getChildCount(); i < length; i++) {
                        // firstVisibleItem is the first visible row of the pinned list. It is mapped
                        // to its category index, and that category row is highlighted on the left.
                        if (i == sectionedAdapter.getSectionForPosition(firstVisibleItem)) {
                            mainlist.getChildAt(i).setBackgroundColor(Color.rgb(255, 255, 255));
                        } else {
                            mainlist.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                        }
                    }
                } else {
                    // Consumes the one scroll event that follows a left click, then lets syncing
                    // resume.
                    isScroll = true;
                }
            }
        });

        bg_layout.setOnClickListener(this);
        rl_settle.setOnClickListener(this);
        shopping_cart.setOnClickListener(this);


        //获取当前日期  判断餐厅时间
        if (((StoreDetailActivity) getActivity()).getStore().getState() != 0) {
            boolean isOnSellTime = false;
            String[] arr = StringUtils.convertTimeStrToArray(((StoreDetailActivity) getActivity()).getStore().getOperateTime
                    ());

            //获取当前日期
            Date now = DateUtils.createDate(DateUtils.dateToString(new Date(System.currentTimeMillis()), "HH:mm:ss"), "HH" +
                    ":mm:ss");

            //提前10分钟
            for (int i = 0; i < arr.length; i += 2) {
                Date startDate = DateUtils.createDate(arr[i], "HH:mm:ss");
                Date endDate = DateUtils.createDate(arr[i + 1], "HH:mm:ss");
                // Uses a 10-minute cutoff and also accepts a time before a window's start. The
                // first match saves its bounds for checkout. With windows 10:00–14:00 and
                // 17:00–21:00, 15:30 misses the first and is before 17:00, so startTime is 17:00
                // and endTime is 21:00.
                if ((now.after(startDate) && now.before(DateUtils.dateMinus(endDate, DateUnit.MINUTE, 10))) || now.before(startDate)) {
                    //传到下单时查看时间
                    isOnSellTime = true;
                    startTime = startDate;
                    endTime = endDate;
                    break;
                } else {
                    isOnSellTime = false;
                }
            }
            // With no matching window, the bar shows a closed label and takes no clicks.
            if (!isOnSellTime) {
                settlement.setText("打烊啦");
                rl_settle.setClickable(false);
                rl_settle.setBackgroundColor(ResourceManagerUtil.getColor(R.color.split));
            }
        } else {
            settlement.setText("未开业");
            rl_settle.setClickable(false);
            rl_settle.setBackgroundColor(ResourceManagerUtil.getColor(R.color.split));
        }
    }

    /**
     * 更新购物车中商品数量
     *
     * @param data
     */
    @Override
    public void updateProduct(OrderFood data, String param) {
        // Param "1" is plus and "2" is minus. The caller has already changed data's count; this
        // only adds it to or removes it from foodList, and contains relies on OrderFood.equals.
        if (param.equals("1")) {//加号
            if (!foodList.contains(data)) {
                foodList.add(data);
            } else {
                //关联所有商品列表
                for (OrderFood food : foodList) {

                    if (data.getFood().getId() == food.getFood().getId()) {
                        food.setNum(food.getNum());
                    }
                }
            }

        } else if (param.equals("2")) {//减号
            if (foodList.contains(data)) {
                // An entry leaves the cart only once its count reaches 0.
                if (data.getNum() == 0) {//如果数量为0了就移除
                    foodList.remove(data);
                } else {//否则修改数量
                    //关联所有商品列表
                    for (OrderFood food : foodList) {
                        if (data.getFood().getId() == food.getFood().getId()) {
                            food.setNum(food.getNum());
                        }
                    }
                }

            }
        }
        // Runs for any param, including values other than "1" and "2", so the cart list and totals
        // are always redrawn.
        shopAdapter.notifyDataSetChanged();
        setPrise();
    }

    /**
     * the callback of the number from DetailList
     */
    @Override
    public void onUpdateDetailList(OrderFood data, String param) {
        // Both branches copy the cart count into every menu entry with the same food id in all
        // categories, so the menu steppers show the cart's number. shopFoodsAll ends up holding
        // the last category's list.
        if (param.equals("1")) {//加号
            //关联所有商品列表
            for (int j = 0; j < foodCategorizes.size(); j++) {
                shopFoodsAll = foodCategorizes.get(j).getFoods();
            for (OrderFood food : shopFoodsAll) {

                if (data.getFood().getId() == food.getFood().getId()) {
                    food.setNum(data.getNum());
                }
            }
            }
        } else if (param.equals("2")) {//减号
            //关联所有商品列表
            for (int j = 0; j < foodCategorizes.size(); j++) {
                shopFoodsAll = foodCategorizes.get(j).getFoods();
            for (OrderFood food : shopFoodsAll) {
                if (data.getFood().getId() == food.getFood().getId()) {
                    food.setNum(data.getNum());
                }
            }
            }

        }
        sectionedAdapter.notifyDataSetChanged();
        setPrise();

    }

    /**
     * the callback of clear data
     */
    @Override
    public void onRemovePriduct(OrderFood data) {

        // Removes data from foodList once for each menu entry with a matching id. If no menu entry
        // has that id, data stays in the cart.
        for (int j = 0; j < foodCategorizes.size(); j++) {
            shopFoodsAll = foodCategorizes.get(j).getFoods();
            for (OrderFood food : shopFoodsAll) {

                if (data.getFood().getId() == food.getFood().getId()) {
                    foodList.remove(data);
                    shopAdapter.notifyDataSetChanged();
                    food.setNum(food.getNum());
                }
            }
        }
        sectionedAdapter.notifyDataSetChanged();
        shopAdapter.notifyDataSetChanged();
        setPrise();
    }

    /**
     * 计算价格
     */
    public void setPrise() {
        // Adds num × price with the price rounded half-up to 3 decimals, through DoubleUtil. For 2
        // × 12.5 plus 1 × 3.0 this gives 28.0, shown as "¥ 28.00" with a badge of 3.
        double prise = 0;
        int quantity = 0;
        for (OrderFood product : foodList) {
            prise = DoubleUtil.sum(prise,  DoubleUtil.mul(product.getNum(),product.getFood().getPrice().setScale(3,
                    BigDecimal.ROUND_HALF_UP).doubleValue()));
            quantity += product.getNum();
        }
        // The badge and the price hide when they are zero and show otherwise.
        if (quantity > 0) {
            shoppingNum.setVisibility(View.VISIBLE);
        } else {
            shoppingNum.setVisibility(View.GONE);
        }
        if (prise > 0) {
            shoppingPrise.setVisibility(View.VISIBLE);
        } else {
            shoppingPrise.setVisibility(View.GONE);
        }
        // DecimalFormat rounds half-even by default, so the total is shown with exactly two
        // decimals.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        shoppingPrise.setText("¥ " + decimalFormat.format(prise));
        shoppingNum.setText(String.valueOf(quantity));
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the backdrop closes all three cart layers at once.
            case R.id.bg_layout:
                cardLayout.setVisibility(View.GONE);
                bg_layout.setVisibility(View.GONE);
                cardShopLayout.setVisibility(View.GONE);

                break;
            case R.id.shopping_cart:
                // Shows the empty-cart hint when nothing is selected.
                if (foodList.isEmpty() || foodList == null) {
                    defaultText.setVisibility(View.VISIBLE);

                } else {
                    defaultText.setVisibility(View.GONE);

                }
                // Opens the pop-up with the push_bottom_in animation when it is hidden, and closes
                // all layers otherwise.
                if (cardLayout.getVisibility() == View.GONE) {
                    cardLayout.setVisibility(View.VISIBLE);
                    //Animation
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_in);
                    cardShopLayout.setVisibility(View.VISIBLE);
                    cardShopLayout.startAnimation(animation);
                    bg_layout.setVisibility(View.VISIBLE);
                } else {
                    cardLayout.setVisibility(View.GONE);
                    bg_layout.setVisibility(View.GONE);
                    cardShopLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.rl_settle:
                //如果超忙了就不允许下单了
                if (((StoreDetailActivity) getActivity()).getStore().getPause() == 0) {
                    if (foodList.isEmpty()) {
                        Toast.makeText(getActivity(), "您还未选择菜品哦亲！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    orderOptionDialog.show();

                } else {
                    hurryDialog.show();
                }

                break;

        }
    }

    /**
     * 创建动画层
     */
    private FrameLayout createAnimLayout() {
        // Adds a full-screen transparent FrameLayout to the window's decor view, so the flying
        // image is not clipped by the lists. Each call adds another layer; onSuccess calls it
        // before initData so doAnim has a target.
        ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();
        FrameLayout animLayout = new FrameLayout(getActivity());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }


    private void doAnim(Drawable drawable, int[] start_location) {
        // When the overlay is marked for clearing, old views are removed before the new one is
        // added. The finally block leaves isClean true, so the next call clears it again.
        if (!isClean) {
            setAnim(drawable, start_location);
        } else {
            try {
                animation_viewGroup.removeAllViews();
                isClean = false;
                setAnim(drawable, start_location);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                isClean = true;
            }
        }
    }

    @SuppressLint("NewApi")
    private void setAnim(Drawable drawable, int[] start_location) {
        // Shrinks the image from 1.2× to 0.6× around its centre.
        Animation scaleAnimation_view = new ScaleAnimation(1.2f, 0.6f, 1.2f, 0.6f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation_view.setFillAfter(true);

        //创建第一个图片
        ImageView iview = new ImageView(getActivity());
        iview.setImageDrawable(drawable);
        // Places the image at start_location in the overlay and makes it 60% opaque.
        final View view = addViewToAnimLayout(animation_viewGroup, iview, start_location);
        view.setAlpha(0.6f);

        //计算位移
        int[] end_location = new int[2];
        settlement.getLocationInWindow(end_location);

        // endX moves the image to x = 40 and endY moves it to the settlement label's y. From (600,
        // 800) with the label at y 1700, endX is -560 and endY is 900. Linear X with accelerating
        // Y makes a falling arc.
        int endX = 0 - start_location[0] + 40;// 动画位移的X坐标
        int endY = end_location[1] - start_location[1];// 动画位移的y坐标
        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        RotateAnimation rotate = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.3f,
                Animation.RELATIVE_TO_SELF,
                0.3f);
        rotate.setFillAfter(true);

        // Passing false keeps each child's own interpolator, and the set's setDuration applies the
        // 500 ms to every child.
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(rotate);
        set.addAnimation(scaleAnimation_view);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);

        set.setDuration(AnimationDuration);// 动画的执行时间
        view.startAnimation(set);
        // 动画监听事件
        set.setAnimationListener(new Animation.AnimationListener() {
            // 动画的开始
            @Override
            public void onAnimationStart(Animation animation) {
                number++;
            }

            // 动画的结束
            @Override
            public void onAnimationEnd(Animation animation) {
                number--;

                // When the last animation in flight ends, the overlay is marked and the handler is
                // asked to clear it.
                if (number == 0) {
                    isClean = true;
                    myHandler.sendEmptyMessage(0);
                }
                // 动画结束时的处理
                ObjectAnimator animator = ObjectAnimator.ofFloat(shopping_cart, "translationY", 0, 4, -2, 0).setDuration
                        (400);
                animator.start();
                ObjectAnimator shoppingNumAnim = ObjectAnimator.ofFloat(shoppingNum, "translationY", 0, 4, -2, 0)
                        .setDuration(400);
                shoppingNumAnim.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });

    }

    /**
     * 将View添加到动画层
     * @param view
     * @param location
     * @return View
     */
    private View addViewToAnimLayout(final ViewGroup vg, final View view, int[] location) {
        // location becomes the view's left and top margins in the overlay, with WRAP_CONTENT size
        // and 5 pixels of padding on each side.
        int x = location[0];
        int y = location[1];
        vg.addView(view);
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setPadding(5, 5, 5, 5);
        view.setLayoutParams(lp);

        return view;
    }

    /**
     * 当内存不足时，清理购物车动画数据释放内存
     */
    @Override
    public void onLowMemory() {
        // Empties the overlay on low memory. Failures are only logged, and isClean ends false
        // either way.
        isClean = true;
        try {
            animation_viewGroup.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        isClean = false;
        super.onLowMemory();

    }


    @Override
    public void onDestroyView() {
        // Detaches the cached view from its old parent so the next onCreateView can attach it to a
        // new container.
        super.onDestroyView();
        if(view!=null){
            if(view.getParent()!=null){
                ((ViewGroup)view.getParent()).removeView(view);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Handles the /food/foods reply. Only status 200 fills foodCategorizes and calls initData; any
     * other status or a network error only shows a toast, which leaves the menu empty and foodList
     * null.
     */
    private class StoreFoodCallBack implements Callback.CommonCallback<String>{

        @Override
        public void onSuccess(String s) {
            JsonResult result = JsonResult.format(s);
            if(result.getStatus()==200){
                LogUtil.i("获取食物："+s);
                foodCategorizes = new ArrayList<>();
                // Serializes result.getData back to JSON and parses it again to get a typed list
                // of FoodDto.
                List<FoodDto> foodClassifies = JsonUtils.jsonToList(JsonUtils.objectToJson(result.getData()),FoodDto.class);

                for (int i=0,len=foodClassifies.size();i<len;i++){
                    List<OrderFood> foods = new ArrayList<>();
                    Food food ;
                    OrderFood orderFood;
                    for (int j=0,len2=foodClassifies.get(i).getFoods().size();j<len2;j++){
                        food = foodClassifies.get(i).getFoods().get(j);
                        // Wraps each food in an OrderFood with a count of 0, which the menu and
                        // cart adapters then change.
                        orderFood = new OrderFood();
                        orderFood.setFood(food);
                        orderFood.setNum(0);
                        foods.add(orderFood);
                    }
                    foodDto foodscategroys= new foodDto();
                    foodscategroys.setFoods(foods);
                    // Copies the category's id, name and store id into the foodDto used by the
                    // adapters.
                    foodscategroys.setId(foodClassifies.get(i).getFoodClassify().getId());
                    foodscategroys.setType(foodClassifies.get(i).getFoodClassify().getName());
                    foodscategroys.setStoreid(foodClassifies.get(i).getFoodClassify().getStoreId());
                    foodCategorizes.add(foodscategroys);
                }
                // The overlay must exist before initData, because the item-click listener set
                // there calls doAnim, which adds views to it.
                animation_viewGroup = createAnimLayout();
                initData();
            }else {
                Toast.makeText(getActivity(), result.getMsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            // On a network error only a toast is shown; initData is not called, so the lists stay
            // empty.
            Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    }
}
