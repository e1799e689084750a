/*
 * Fetches one store's details by the storeId in the host activity's intent and fills the info
 * rows: order phone, school, address, opening hours, category, entry status and online status.
 * initView sends the request once, on the first view creation. StoreInfoCallBack parses a 200
 * reply into a Store and passes it to initStoreInfo; any other status shows the server message.
 * The phone row opens a contact menu with the number from StoreDetailActivity's own store, not
 * from this fetch, so this fragment must be hosted by that activity. The inflated view is cached
 * and detached in onDestroyView so it can be reused.
 */
package com.bellerel.fastorder.Fragments.Store;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellerel.fastorder.Activities.Store.StoreDetailActivity;
import com.bellerel.fastorder.Entity.Store.Store;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Date.DateUtils;
import com.bellerel.fastorder.Utils.Http.HttpUtil;
import com.bellerel.fastorder.Utils.JSON.JsonResult;
import com.bellerel.fastorder.Utils.JSON.JsonUtils;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.StringUtils;
import com.bellerel.fastorder.Widget.popMenu.TouchUsBottomPopMenu;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fg_store_info)
public class StoreInfoFragment extends Fragment {
    private static StoreInfoFragment fragment;
    @ViewInject(R.id.tv_order_phone)
    private TextView tv_order_phone;
    @ViewInject(R.id.tv_university)
    private TextView tv_university;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.tv_classify)
    private TextView tv_classify;
    @ViewInject(R.id.tv_enter)
    private TextView tv_enter;
    @ViewInject(R.id.tv_isOnline)
    private TextView tv_isOnline;
    @ViewInject(R.id.iv_isOnline)
    private ImageView iv_isOnline;

    private View view;

    public static StoreInfoFragment getInstance() {
        if (fragment == null) {
            fragment = new StoreInfoFragment();
        }
        return fragment;
    }

    public static void recycleInstance() {
        if (fragment != null) {
            fragment = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first creation inflates and fetches; later calls reuse the already filled view.
        if (view == null) {
            view = x.view().inject(this, inflater, container);
            initView();
        }
        return view;
    }

    private void initView() {
        // The store id becomes part of the URL path rather than a query parameter.
        String storeId = getActivity().getIntent().getStringExtra("storeId");
        // 获取商家信息
        HttpUtil.getInstance().get("/store/info/"+storeId,null,new StoreInfoCallBack());
    }

    private class StoreInfoCallBack implements Callback.CommonCallback<String> {
        @Override
        public void onSuccess(String s) {
            LogUtil.i("获取店铺信息"+s);
            JsonResult jsonResult = JsonResult.format(s);
            if(jsonResult.getStatus() == 200){
                Store store = JsonUtils.jsonToPojo(JsonUtils.objectToJson(jsonResult.getData()),Store.class);
                StoreInfoFragment.this.initStoreInfo(store);
            }else{
                Toast.makeText(getActivity(),jsonResult.getMsg(),Toast.LENGTH_SHORT).show();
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

    private void initStoreInfo(Store store){
        // 初始化订餐电话
        if(store.getOrderNumber() != null){
            tv_order_phone.setText(store.getOrderNumber());
        }

        // As with the phone above, a null field leaves the row's existing text in place.
        if(store.getSchool() != null){
            tv_university.setText(store.getSchool());
        }

        // Restaurant and detail are joined with no separator; if both are empty, the address is an
        // empty string.
        String address = "";
        if(!StringUtils.isEmpty(store.getRestaurant())){
            address += store.getRestaurant();
        }
        if(!StringUtils.isEmpty(store.getAddressdetail())){
            address  += store.getAddressdetail();
        }
        tv_address.setText(address);

        // 处理营业时间
        if(!StringUtils.isEmpty(store.getOperateTime())){
            String operateTimeStr = "";
            // Each time string is parsed with the pattern HH:mm:ss, reformatted as HH:mm, and then
            // read in start/end pairs.
            String[] timeStrArray = StringUtils.convertTimeStrToArray(store.getOperateTime());
            String[] newTimeStrArray = new String[timeStrArray.length];
            for(int i=0;i<timeStrArray.length;i++){
                newTimeStrArray[i] = DateUtils.dateToString(DateUtils.createDate(timeStrArray[i],"HH:mm:ss"),"HH:mm");
            }

            // For example, 08:00:00, 11:00:00, 17:00:00, 20:00:00 become "08:00 - 11:00,17:00 -
            // 20:00"; only the last pair has no trailing comma.
            for(int i=0;i<newTimeStrArray.length;i = i+2){
                if(i+2 == newTimeStrArray.length){
                    operateTimeStr += newTimeStrArray[i] + " - " + newTimeStrArray[i+1];
                }else{
                    operateTimeStr += newTimeStrArray[i] + " - " + newTimeStrArray[i+1] + ",";
                }
            }

            tv_time.setText(operateTimeStr);
        }

        if(store.getClassify() != null){
            tv_classify.setText(store.getClassify());
        }

        // Only 0 counts as not entered; any other value is shown as entered.
        if(store.getEnter() == 0){
            tv_enter.setText("未入驻（只能由捎客捎带餐品）");
        }else{
            tv_enter.setText("已入驻");
        }

        // 初始化营业状态
        if (store.getOnline() == 0) {
            // Only 0 and 1 are handled; any other value leaves the icon and text unchanged.
            iv_isOnline.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.rubfood_0));
            tv_isOnline.setText(ResourceManagerUtil.getString(R.string.store_online_0));
        }else if (store.getOnline() == 1) {
            iv_isOnline.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.rubfood_1));
            tv_isOnline.setText(ResourceManagerUtil.getString(R.string.store_online_1));
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (view != null) {
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Event(R.id.rl_order_phone)
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.rl_order_phone:
                // Casts the host to StoreDetailActivity and reads its store. With no number set, a
                // toast is shown instead of the menu.
                String orderNumber = ((StoreDetailActivity) getActivity()).getStore().getOrderNumber();
                if(orderNumber != null){
                    TouchUsBottomPopMenu<String> menu = new TouchUsBottomPopMenu<>(getActivity(),orderNumber);
                    menu.show(getActivity());
                }else{
                    Toast.makeText(getActivity(),"该商家很懒，还没设置订餐电话哦亲",Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }

    }

}
