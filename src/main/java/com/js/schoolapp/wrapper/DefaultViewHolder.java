package com.js.schoolapp.wrapper;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Plain RecyclerView holder; subclasses pick their child views out of the item view.
 */
public class DefaultViewHolder extends RecyclerView.ViewHolder {

    public DefaultViewHolder(View itemView) {
        super(itemView);
    }
}
