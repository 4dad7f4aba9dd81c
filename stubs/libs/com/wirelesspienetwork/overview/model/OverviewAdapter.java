// Stand-in for the "overview" card-stack library (com.wirelesspienetwork.overview): a small working
// replacement written for this project from its callers; not the original library's code.
package com.wirelesspienetwork.overview.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

// Holds the models of the stack, one card each, in the order they are shown (first on top).
public abstract class OverviewAdapter<VH extends ViewHolder<? extends View, M>, M> {
    private final List<M> mItems;

    public OverviewAdapter(List<M> items) {
        mItems = new ArrayList<>(items);
    }

    public abstract VH onCreateViewHolder(Context context, ViewGroup parent);

    public abstract void onBindViewHolder(VH holder);

    public int getNumberOfItems() {
        return mItems.size();
    }

    // Creates the card of the model at position and binds it.
    public VH createBoundViewHolder(Context context, ViewGroup parent, int position) {
        VH holder = onCreateViewHolder(context, parent);
        holder.model = mItems.get(position);
        onBindViewHolder(holder);
        return holder;
    }

    public M remove(int position) {
        return mItems.remove(position);
    }
}
