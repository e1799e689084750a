// Stand-in for SmartRefreshLayout v1's com.scwang.smartrefresh.layout.api.RefreshHeader: the view shown above the content while it is pulled.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {

    View getView();
}
