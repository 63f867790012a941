// Stand-in for SmartRefreshLayout 1.0.5 (not served by any registry): called when a pull-down is
// released past the header height.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
