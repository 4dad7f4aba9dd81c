// Stand-in for the "overview" card-stack library (com.wirelesspienetwork.overview): a small working
// replacement written for this project from its callers; not the original library's code.
package com.wirelesspienetwork.overview.model;

import android.view.View;

public class ViewHolder<V extends View, M> {
    public final V itemView;
    public M model;

    public ViewHolder(V view) {
        itemView = view;
    }
}
