// Stand-in for APST's com.lhh.apst.library.AdvancedPagerSlidingTabStrip: a row of icon tabs for a ViewPager, with badges.
package com.lhh.apst.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab per page of the pager's adapter, which must be an IconTabProvider: its title under its
 * icon, the select icon on the current page. A tap on a tab shows its page.
 */
public class AdvancedPagerSlidingTabStrip extends LinearLayout {

    private final List<TextView> titles = new ArrayList<>();
    private final List<TextView> dots = new ArrayList<>();
    private ViewPager pager;

    public AdvancedPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        removeAllViews();
        titles.clear();
        dots.clear();
        int padding = dp(4);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            FrameLayout tab = new FrameLayout(getContext());
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    pager.setCurrentItem(position);
                }
            });

            TextView title = new TextView(getContext());
            title.setText(pager.getAdapter().getPageTitle(i));
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, padding, 0, padding);
            title.setCompoundDrawablePadding(padding);
            tab.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            TextView dot = new TextView(getContext());
            dot.setTextColor(Color.WHITE);
            dot.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            dot.setGravity(Gravity.CENTER);
            dot.setMinWidth(dp(16));
            dot.setPadding(dp(4), 0, dp(4), 0);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.RED);
            background.setCornerRadius(dp(8));
            dot.setBackground(background);
            dot.setVisibility(GONE);
            FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    dp(16), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            dotParams.leftMargin = dp(16);
            dotParams.topMargin = dp(2);
            tab.addView(dot, dotParams);

            titles.add(title);
            dots.add(dot);
            // Each tab takes an equal share of the strip's width in this stub, and the strip never
            // scrolls, unlike the library's strip, which is a horizontal scroll view.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIcons();
            }
        });
        showIcons();
    }

    public void showDot(int index, String text) {
        dots.get(index).setText(text);
        dots.get(index).setVisibility(VISIBLE);
    }

    public void hideDot(int index) {
        dots.get(index).setVisibility(GONE);
    }

    private void showIcons() {
        IconTabProvider provider = (IconTabProvider) pager.getAdapter();
        for (int i = 0; i < titles.size(); i++) {
            int icon = i == pager.getCurrentItem() ? provider.getPageSelectIcon(i) : provider.getPageIcon(i);
            Drawable drawable = ContextCompat.getDrawable(getContext(), icon);
            Rect bounds = provider.getPageIconBounds(i);
            drawable.setBounds(bounds);
            titles.get(i).setCompoundDrawables(null, drawable, null, null);
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public interface IconTabProvider {

        Integer getPageIcon(int position);

        Integer getPageSelectIcon(int position);

        Rect getPageIconBounds(int position);
    }
}
