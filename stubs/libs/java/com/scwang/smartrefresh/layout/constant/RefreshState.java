// Stand-in for SmartRefreshLayout 1.0.5 (not served by any registry): the states a RefreshLayout
// reports through getState(); the app compares with Refreshing and Loading.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None, ReleaseToRefresh, Refreshing, ReleaseToLoad, Loading
}
