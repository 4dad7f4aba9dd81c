// Stand-in for the "overview" card-stack library (com.wirelesspienetwork.overview): a small working
// replacement written for this project from its callers; not the original library's code.
package com.wirelesspienetwork.overview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.wirelesspienetwork.overview.misc.Utilities;
import com.wirelesspienetwork.overview.model.OverviewAdapter;
import com.wirelesspienetwork.overview.model.ViewHolder;

import java.util.ArrayList;
import java.util.List;

// A vertical stack of cards, one per adapter model; a card swiped sideways is dismissed.
public class Overview extends ScrollView {

    public interface RecentsViewCallbacks {
        void onCardDismissed(int position, Object model);
        void onAllCardsDismissed();
    }

    private final LinearLayout mCards;
    private final List<ViewHolder<?, ?>> mHolders = new ArrayList<>();
    private final int mTouchSlop;
    private OverviewAdapter<?, ?> mAdapter;
    private RecentsViewCallbacks mCallbacks;

    public Overview(Context context) {
        this(context, null);
    }

    public Overview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mCards = new LinearLayout(context);
        mCards.setOrientation(LinearLayout.VERTICAL);
        addView(mCards, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setCallbacks(RecentsViewCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void setTaskStack(OverviewAdapter<?, ?> stack) {
        mAdapter = stack;
        mCards.removeAllViews();
        mHolders.clear();
        String ratio = Utilities.getShadowProperty("ambientRatio");
        float shadow = ratio != null ? Float.parseFloat(ratio) : 1f;
        int gap = Math.round(8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < stack.getNumberOfItems(); i++) {
            ViewHolder<?, ?> holder = stack.createBoundViewHolder(getContext(), mCards, i);
            View card = holder.itemView;
            card.setClickable(true);
            card.setElevation(Math.max(card.getElevation(), gap / 2f) * shadow);
            card.setOnTouchListener(new SwipeListener());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(gap, gap, gap, 0);
            mCards.addView(card, lp);
            mHolders.add(holder);
        }
    }

    // Scrolls to the last card of the stack.
    public void autoScroll() {
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0, mCards.getHeight());
            }
        });
    }

    private void dismissCard(View card) {
        int position = mCards.indexOfChild(card);
        if (position < 0) {
            return;
        }
        Object model = mHolders.remove(position).model;
        mAdapter.remove(position);
        mCards.removeViewAt(position);
        if (mCallbacks != null) {
            mCallbacks.onCardDismissed(position, model);
            if (mHolders.isEmpty()) {
                mCallbacks.onAllCardsDismissed();
            }
        }
    }

    // Drags a card sideways; let go past a third of its width, it is dismissed, else it springs back.
    private class SwipeListener implements OnTouchListener {
        private float mDownX;
        private boolean mSwiping;

        @Override
        public boolean onTouch(View card, MotionEvent event) {
            float dx = event.getRawX() - mDownX;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = event.getRawX();
                    mSwiping = false;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (!mSwiping && Math.abs(dx) > mTouchSlop) {
                        mSwiping = true;
                        card.setPressed(false);
                        card.cancelLongPress();
                        card.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (mSwiping) {
                        card.setTranslationX(dx);
                        card.setAlpha(Math.max(0f, 1f - Math.abs(dx) / Math.max(1, card.getWidth())));
                    }
                    return mSwiping;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (!mSwiping) {
                        return false;
                    }
                    mSwiping = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > card.getWidth() / 3f) {
                        dismissCard(card);
                    } else {
                        card.setTranslationX(0);
                        card.setAlpha(1f);
                    }
                    return true;
                default:
                    return false;
            }
        }
    }
}
