// Stand-in for SmartRefreshLayout v1's com.scwang.smartrefresh.layout.header.FalsifyHeader: a blank refresh header.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class FalsifyHeader extends View implements RefreshHeader {

    public FalsifyHeader(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        return this;
    }
}
