// Stand-in for youth banner 1.4.10 (not served by any registry): the app's image loader for banner
// pages. createImageView may return null, then the banner makes its own ImageView.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface {
    void displayImage(Context context, Object path, View imageView);

    View createImageView(Context context);
}
