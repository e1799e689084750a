// Stand-in for SmartRefreshLayout v1's com.scwang.smartrefresh.layout.api.RefreshLayout: the layout that asks for a refresh.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
