package com.bellerel.fastorder.Adapter.SectionList;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellerel.fastorder.Entity.Order.OrderFood;
import com.bellerel.fastorder.Entity.Store.Food;
import com.bellerel.fastorder.Entity.Store.foodDto;
import com.bellerel.fastorder.Interface.Store.onCallBackListener;
import com.bellerel.fastorder.R;
import com.bellerel.fastorder.Utils.Image.OSSImageUtil;
import com.bellerel.fastorder.Utils.ResourceManagerUtil;
import com.bellerel.fastorder.Utils.StringUtils;

import java.math.BigDecimal;
import java.util.List;

/**
 * The store menu for PinnedHeaderListView: each category is one header row followed by one row
 * per food. A food row's plus and minus change that OrderFood's count and report it to the
 * callback listener with "1" (plus) or "2" (minus); a plus also reports the food's picture and the
 * plus button's window position, where the fly-to-cart animation starts. The context must be an
 * Activity, for the image loader.
 */
public class TestSectionedAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedSectionedHeaderAdapter {

    /**
     * Told when a plus is tapped, with the food's picture and the plus button's position in the
     * window.
     */
    public interface HolderClickListener {
        void onHolderClick(Drawable drawable, int[] start_location);
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOOD = 1;

    private Context context;
    private List<foodDto> foodDtos;
    private LayoutInflater inflater;
    private onCallBackListener callBackListener;
    private HolderClickListener holderClickListener;

    public TestSectionedAdapter(Context context, List<foodDto> foodDtos) {
        this.context = context;
        this.foodDtos = foodDtos;
        this.inflater = LayoutInflater.from(context);
    }

    public void setCallBackListener(onCallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    public void setHolderClickListener(HolderClickListener holderClickListener) {
        this.holderClickListener = holderClickListener;
    }

    /**
     * The number of foods in a category, not counting its header row.
     */
    public int getCountForSection(int section) {
        return foodDtos.get(section).getFoods().size();
    }

    /**
     * The category that the row at this list position belongs to, or -1 past the last row.
     */
    @Override
    public int getSectionForPosition(int position) {
        int start = 0;
        for (int section = 0, len = foodDtos.size(); section < len; section++) {
            int rows = getCountForSection(section) + 1;
            if (position < start + rows) {
                return section;
            }
            start += rows;
        }
        return -1;
    }

    /**
     * Index of the row's food within its category, or -1 for the header row.
     */
    private int getPositionInSection(int position) {
        int start = 0;
        for (int section = 0, len = foodDtos.size(); section < len; section++) {
            int rows = getCountForSection(section) + 1;
            if (position < start + rows) {
                return position - start - 1;
            }
            start += rows;
        }
        return -1;
    }

    @Override
    public boolean isSectionHeader(int position) {
        return getPositionInSection(position) < 0;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0, len = foodDtos.size(); section < len; section++) {
            count += getCountForSection(section) + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int section = getSectionForPosition(position);
        int index = getPositionInSection(position);
        return index < 0 ? foodDtos.get(section) : foodDtos.get(section).getFoods().get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? TYPE_HEADER : TYPE_FOOD;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        if (isSectionHeader(position)) {
            View view = getSectionHeaderView(section, convertView, parent);
            // A header row may have been hidden under the pinned header before it was recycled.
            view.setVisibility(View.VISIBLE);
            return view;
        }
        return getFoodView(foodDtos.get(section).getFoods().get(getPositionInSection(position)), convertView, parent);
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_section_header, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_section_header)).setText(foodDtos.get(section).getType());
        return convertView;
    }

    private View getFoodView(final OrderFood product, View convertView, ViewGroup parent) {
        final FoodHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_section_food, parent, false);
            holder = new FoodHolder();
            holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_section_food_logo);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_section_food_name);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_section_food_price);
            holder.tv_remove = (TextView) convertView.findViewById(R.id.tv_section_food_remove);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_section_food_num);
            holder.tv_add = (TextView) convertView.findViewById(R.id.tv_section_food_add);
            convertView.setTag(holder);
        } else {
            holder = (FoodHolder) convertView.getTag();
        }
        Food food = product.getFood();
        // A food without a picture gets the default image, which also replaces a recycled row's.
        if (StringUtils.isEmpty(food.getLogoUrl())) {
            holder.iv_logo.setImageDrawable(ResourceManagerUtil.getDrawable(R.drawable.default_image));
        } else {
            OSSImageUtil.getInstance().bindImage((Activity) context, null, food.getLogoUrl(), holder.iv_logo);
        }
        holder.tv_name.setText(food.getName());
        holder.tv_price.setText("¥" + food.getPrice().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
        // The count and the minus show only once the food is in the cart.
        if (product.getNum() > 0) {
            holder.tv_num.setVisibility(View.VISIBLE);
            holder.tv_remove.setVisibility(View.VISIBLE);
            holder.tv_num.setText(String.valueOf(product.getNum()));
        } else {
            holder.tv_num.setVisibility(View.GONE);
            holder.tv_remove.setVisibility(View.GONE);
        }
        holder.tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                product.setNum(product.getNum() + 1);
                notifyDataSetChanged();
                if (callBackListener != null) {
                    callBackListener.updateProduct(product, "1");
                }
                if (holderClickListener != null) {
                    int[] start_location = new int[2];
                    v.getLocationInWindow(start_location);
                    // The animation gets its own copy of the picture, so the row's image keeps
                    // its bounds while the copy flies. A picture not loaded (yet) has no copy: the
                    // default image flies instead.
                    Drawable logo = holder.iv_logo.getDrawable();
                    Drawable.ConstantState picture = logo == null ? null : logo.getConstantState();
                    holderClickListener.onHolderClick(picture == null
                            ? ResourceManagerUtil.getDrawable(R.drawable.default_image)
                            : picture.newDrawable(context.getResources()), start_location);
                }
            }
        });
        holder.tv_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (product.getNum() > 0) {
                    product.setNum(product.getNum() - 1);
                    notifyDataSetChanged();
                    if (callBackListener != null) {
                        callBackListener.updateProduct(product, "2");
                    }
                }
            }
        });
        return convertView;
    }

    private static class FoodHolder {
        ImageView iv_logo;
        TextView tv_name;
        TextView tv_price;
        TextView tv_remove;
        TextView tv_num;
        TextView tv_add;
    }
}
