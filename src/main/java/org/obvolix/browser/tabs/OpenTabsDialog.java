/*
 * Shows the open tabs as a full-screen stack of cards in an AlertDialog and turns card taps, close
 * icons and swipes into LBTabsManager calls. show builds the dialog, binds each tab's screenshot
 * and title to a card, and wires the buttons to close the dialog, close all tabs or add a blank
 * tab. Every successful tab action then calls close, which clears both the dialog and the activity
 * reference. After that, later show calls on the same instance return null. Swipe dismissals
 * arrive through the inner StackViewTabs callbacks.
 */
package org.obvolix.browser.tabs;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.wirelesspienetwork.overview.misc.Utilities;
import com.wirelesspienetwork.overview.model.OverviewAdapter;
import com.wirelesspienetwork.overview.model.ViewHolder;
import com.wirelesspienetwork.overview.views.Overview;

import java.lang.reflect.InvocationTargetException;

import org.obvolix.browser.LBBrowser;
import org.obvolix.browser.R;
import org.obvolix.browser.view.MainActivity;

public class OpenTabsDialog {
    private MainActivity mActivity;
    private AlertDialog mDialog;
    private Overview mRecentsView;
    private StackViewTabs mStacktabs;

    public OpenTabsDialog(MainActivity act) {
        mActivity = act;
    }

    //Закрываем карту по айдишнику
    public void closeCard(int lbtabID) {
        LBTabsManager tabsManager = LBTabsManager.getInstance();
        LBTab tab = tabsManager.getTabByID(lbtabID);
        // An unknown ID leaves the tabs and the dialog as they are.
        if (tab != null) {
            tabsManager.closeTab(tab);
            //Закрываем диалоговое меню после всего этого
            close();
        }
    }

    /**
     * Used by swipe dismissal, which already holds the tab object.
     */
    public void closeCard(LBTab tab) {
        LBTabsManager tabsManager = LBTabsManager.getInstance();
        tabsManager.closeTab(tab);
        //Закрываем диалоговое меню после всего этого
        close();
    }

    public void closeAllTabs() {
        LBTabsManager tabsManager = LBTabsManager.getInstance();
        tabsManager.closeAllTabs();
        LBBrowser lbro = LBBrowser.getInstance();
        lbro.onProgressChanged(null, 100);
        //Закрываем диалоговое меню после всего этого
        close();
    }

    public void addTab() {
        LBTabsManager tabsManager = LBTabsManager.getInstance();
        tabsManager.addBlankTab();
        //Закрываем диалоговое меню после всего этого
        close();
    }

    /**
     * The ID is checked first, so an unknown one does nothing and the dialog stays open.
     */
    public void openTabWithId(int lbtabID) {
        LBTabsManager tabsManager = LBTabsManager.getInstance();
        LBTab tab = tabsManager.getTabByID(lbtabID);
        if (tab != null) {
            tabsManager.openTabWithID(lbtabID);
            //Закрываем диалоговое меню после всего этого
            close();
        }
    }

    /**
     * Returns the shown dialog. It returns null when a dialog is already open, or when close has
     * cleared mActivity.
     */
    public AlertDialog show(int layoutRes) {
        if (mActivity != null && mDialog == null) {

            // A new callbacks object is made on each show to handle swipes on the stack.
            mStacktabs =  new StackViewTabs();
            LayoutInflater inflater = mActivity.getLayoutInflater();
            View dialoglayout = inflater.inflate(layoutRes, null);

            TextView closeDialogTextView = (TextView) dialoglayout.findViewById(R.id.closeTabsDialogTextView);
            closeDialogTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    close();
                }
            });

            TextView closeAllTabsTextView = (TextView) dialoglayout.findViewById(R.id.closeAllTabsDialogTextView);
            closeAllTabsTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    closeAllTabs();
                }
            });

            TextView addTabTextView = (TextView) dialoglayout.findViewById(R.id.addTabTextViewInDialog);
            addTabTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    addTab();
                }
            });

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
            alertDialogBuilder.setView(dialoglayout);

            mRecentsView = (Overview) dialoglayout.findViewById(R.id.open_tabs_overview);
            mRecentsView.setCallbacks(mStacktabs);
            // These flags lay the stack out as if full screen, extending behind the navigation
            // bar.
            mRecentsView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction("android.search.action.GLOBAL_SEARCH_ACTIVITY_CHANGED");

            try {
                // Sets the card library's shadow ratio to 1.5 through reflection. A failure is
                // only printed and the dialog still opens.
                Utilities.setShadowProperty("ambientRatio", String.valueOf(1.5f));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

            // The size below is applied to the window of the dialog just shown, so it comes after
            // show.
            mDialog = alertDialogBuilder.show();

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = mDialog.getWindow();
            lp.copyFrom(window.getAttributes());
            //This makes the dialog take up the full width
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height =WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);

            int colorOpenTabsBg;
            // getColor with a theme argument exists from API 23; older releases use the
            // single-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                colorOpenTabsBg = mActivity.getResources().getColor(R.color.colorOpenTabsBg, mActivity.getTheme());
            } else {
                colorOpenTabsBg = mActivity.getResources().getColor(R.color.colorOpenTabsBg);
            }

            ColorDrawable cdrw = new ColorDrawable(colorOpenTabsBg);
            // Alpha 230 of 255 leaves the background about 90% opaque.
            cdrw.setAlpha(230);
            mDialog.getWindow().setBackgroundDrawable(cdrw);

            final OverviewAdapter<ViewHolder<View, LBTab>, LBTab> stack =
                    new OverviewAdapter<ViewHolder<View, LBTab>, LBTab> (LBTabsManager.getTabsSortedByTime()) {

                        @Override
                        public ViewHolder<View, LBTab> onCreateViewHolder(Context context, ViewGroup viewGroup) {
                            //Создание View Holder
                            View v = View.inflate(context, R.layout.open_tabs_list_item, null);
                            return new ViewHolder<View, LBTab>(v);
                        }

                        @Override
                        public void onBindViewHolder(final ViewHolder<View, LBTab> holder) {
                            //Загрузить в ViewHolder данные из model используя holder.model
                            LBTab tab = holder.model;
                            if (tab != null) {
                                // The tab ID is kept on the card view, and the click listener
                                // reads it back from the tag at click time.
                                holder.itemView.setTag(R.id.ID_TAB_CARD, tab.getID());
                                Bitmap bmp = tab.getScreenShot();
                                String title = tab.getTitle();
                                ImageView screen = (ImageView) holder.itemView.findViewById(R.id.img_open_tab_item);
                                // A tab without a screenshot shows a placeholder image, and a tab
                                // without a title shows the new-tab title.
                                if (bmp != null) {
                                    screen.setImageBitmap(bmp);
                                } else {
                                    screen.setImageResource(R.mipmap.blank_img_history_item);
                                }

                                TextView txTitle = (TextView) holder.itemView.findViewById(R.id.title_open_tab_item);
                                if (title != null) {
                                    txTitle.setText(title);
                                } else {
                                    txTitle.setText(R.string.new_tab_blank_title);
                                }

                                holder.itemView.setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        int tabID = (int)v.getTag(R.id.ID_TAB_CARD);
                                        openTabWithId(tabID);
                                    }
                                });

                                ImageView closeTabImg = (ImageView) holder.itemView.findViewById(R.id.closeTabImg);
                                // The close icon stores the same tab ID under its own tag key, so
                                // taps on it close the tab instead of opening it.
                                closeTabImg.setTag(R.id.ID_CLOSE_TAB_IMG, tab.getID());
                                closeTabImg.setOnClickListener(new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        int tabID = (int)v.getTag(R.id.ID_CLOSE_TAB_IMG);
                                        closeCard(tabID);
                                    }
                                });


                            }
                        }
                    };
            mRecentsView.setTaskStack(stack);
            // The auto-scroll is posted to the main thread 50 ms later rather than run during
            // show.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRecentsView.autoScroll();
                }
            }, 50);

            return mDialog;
        } else {
            return null;
        }
    }

    /**
     * Handles swipe events from the card stack; the tag of a dismissed card is cast to the LBTab
     * it shows.
     */
    private class StackViewTabs implements Overview.RecentsViewCallbacks  {
        @Override
        public void onCardDismissed(int position, Object tag) {
            if (tag != null) {
                LBTab tb = (LBTab)tag;
                closeCard(tb);
            }
        }

        @Override
        public void onAllCardsDismissed() {
            // Dismissing every card only closes the dialog; this callback closes no tabs itself.
            close();
        }
   }

    /**
     * Dismiss runs only for a dialog that is still showing, so repeated calls do no harm. Clearing
     * mActivity means later show calls on this instance return null.
     */
    public void close() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
        mActivity = null;
    }

}
