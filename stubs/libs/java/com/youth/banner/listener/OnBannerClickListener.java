// Stand-in for youth banner 1.4.10 (not served by any registry): click on a banner page; the
// position is 1-based, as in that release's deprecated listener.
package com.youth.banner.listener;

public interface OnBannerClickListener {
    void OnBannerClick(int position);
}
