// Stand-in for SmartRefreshLayout 1.0.5 (not served by any registry): called when a pull-up at the
// end of the content is released past the footer height.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
