/*
 * Shows the caller's OrderFood list in a ListView and lets each row change its food's count in
 * place. A row is inflated once, and its views are kept in a CartHolder set as the row's tag. Each
 * bind reads the food at its position and attaches new plus and minus handlers bound to that food.
 * A tap edits the OrderFood itself, redraws the list and then informs the listener, which shares
 * the same list object.
 */
package com.bellerel.fastorder.Adapter.SectionList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bellerel.fastorder.Entity.Order.OrderFood;
import com.bellerel.fastorder.Interface.Store.ShopToDetailListener;
import com.bellerel.fastorder.R;

import java.math.BigDecimal;
import java.util.List;

/**
 * The cart list: one row per chosen food with its name, price and count. Plus and minus change
 * the count and report it to the listener with "1" (plus) or "2" (minus); a minus that brings the
 * count to 0 reports the food as removed instead, and the listener takes it out of the list.
 */
public class ShopAdapter extends BaseAdapter {

    private List<OrderFood> foods;
    private LayoutInflater inflater;
    private ShopToDetailListener shopToDetailListener;

    public ShopAdapter(Context context, List<OrderFood> foods) {
        this.foods = foods;
        this.inflater = LayoutInflater.from(context);
    }

    public void setShopToDetailListener(ShopToDetailListener shopToDetailListener) {
        this.shopToDetailListener = shopToDetailListener;
    }

    @Override
    public int getCount() {
        return foods.size();
    }

    @Override
    public Object getItem(int position) {
        return foods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when a food is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CartHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_shop_cart, parent, false);
            holder = new CartHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_shop_cart_name);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_shop_cart_price);
            holder.tv_remove = (TextView) convertView.findViewById(R.id.tv_shop_cart_remove);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_shop_cart_num);
            holder.tv_add = (TextView) convertView.findViewById(R.id.tv_shop_cart_add);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the CartHolder tagged when it was inflated.
            holder = (CartHolder) convertView.getTag();
        }
        final OrderFood product = foods.get(position);
        holder.tv_name.setText(product.getFood().getName());
        // The price is rounded half up to two places, then turned into a double, which drops
        // trailing zeros: 12.50 shows as ¥12.5, and 3.456 as ¥3.46.
        holder.tv_price.setText("¥" + product.getFood().getPrice().setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
        holder.tv_num.setText(String.valueOf(product.getNum()));
        // Handlers are replaced on every bind, so a recycled row acts only on the food it now
        // shows.
        holder.tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                product.setNum(product.getNum() + 1);
                // The list is redrawn before the listener runs, so the new count appears even when
                // no listener is set.
                notifyDataSetChanged();
                if (shopToDetailListener != null) {
                    shopToDetailListener.onUpdateDetailList(product, "1");
                }
            }
        });
        holder.tv_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                product.setNum(product.getNum() - 1);
                notifyDataSetChanged();
                if (shopToDetailListener != null) {
                    // This is checked after the decrement: a count of 1 becomes 0, and the food is
                    // reported as removed instead of updated.
                    if (product.getNum() == 0) {
                        shopToDetailListener.onRemovePriduct(product);
                    } else {
                        shopToDetailListener.onUpdateDetailList(product, "2");
                    }
                }
            }
        });
        return convertView;
    }

    private static class CartHolder {
        TextView tv_name;
        TextView tv_price;
        TextView tv_remove;
        TextView tv_num;
        TextView tv_add;
    }
}
