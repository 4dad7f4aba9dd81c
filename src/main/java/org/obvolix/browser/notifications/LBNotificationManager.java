/*
 * Shows LBNotification messages as a Toast, as a Snackbar at the bottom of a root view, or as an
 * alert dialog. showNotification posts each message to the main thread after the notification's
 * delay. The Snackbar currently on screen is tracked in mCurNotification under mLockNotification,
 * and that Snackbar's dismissal callback clears it. While a Snackbar is current,
 * replaceCurrentNotification uses priority and operation to decide whether a newcomer takes the
 * bottom slot or falls back to a Toast.
 */
package org.obvolix.browser.notifications;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.obvolix.browser.LBBrowser;
import org.obvolix.browser.R;
import org.obvolix.browser.view.MainActivity;

public class LBNotificationManager {
    private static LBNotificationManager mInstance;
    private final Object mLockNotification = new Object();
    /**
     * The notification whose Snackbar is on screen, or null. Only createBottomNotification sets
     * it, and only the dismissal callback clears it.
     */
    private LBNotification mCurNotification;

    private LBNotificationManager(){

    }

    public static LBNotificationManager getInstance(){
        if (mInstance == null){
            mInstance = new LBNotificationManager();
        }
        return mInstance;
    }

    public void free(){
        mInstance = null;
    }

    /**
     * With no root view given, the Toast and Snackbar paths fall back to LBBrowser's activity and
     * root view. When nothing is current, this overload sends Place.Dialog to showDialog, whereas
     * the overload with a root view sends it to createBottomNotification.
     */
    public void showNotification(LBNotification notification){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                 // Holding the lock makes the check of mCurNotification and the choice of path a
                 // single step with respect to the dismissal callback.
                 synchronized (mLockNotification){
                    if (mCurNotification != null){
                        replaceCurrentNotification(notification, null);
                    } else {
                        if (notification.getPlace() == LBNotification.Place.Dialog){
                            showDialog(notification);
                        } else if (notification.getPlace() == LBNotification.Place.Toast){
                            showLiteTextMessage(notification, null);
                        } else {
                            createBottomNotification(notification, null);
                        }
                    }
                 }
            }
        }, notification.getDelay());
    }

    public void showNotification(LBNotification notification, View rootContainer){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (mLockNotification) {
                    if (mCurNotification != null) {
                        replaceCurrentNotification(notification, rootContainer);
                    } else if (notification.getPlace() == LBNotification.Place.Toast) {
                        showLiteTextMessage(notification, rootContainer);
                    } else {
                        createBottomNotification(notification, rootContainer);
                    }
                }
            }
        }, notification.getDelay());
    }

    /**
     * Shows a long Toast with the notification's text; null or empty text shows nothing. The
     * context comes from the root view when one is given, otherwise from LBBrowser's activity.
     */
    private void showLiteTextMessage(LBNotification notification, View rootContainer){
        String text = notification.getText();
        if ((text != null) && !text.isEmpty()) {
            Context context;
            if (rootContainer == null) {
                LBBrowser.getInstance();
                context = LBBrowser.getActivity();
            } else {
                context = rootContainer.getContext();
            }
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * The notification's data must be an LBSimpleDialogData. Its context, title and text fill a
     * non-cancelable dialog that only its single button dismisses.
     */
    private void showDialog(LBNotification notification){
        LBSimpleDialogData dData = (LBSimpleDialogData) notification.getData();
        AlertDialog.Builder builder = new AlertDialog.Builder(dData.getContext());
        builder.setTitle(dData.getTitle()).setMessage(dData.getText()).setCancelable(false).setNegativeButton("\u041e\u041a",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Records the notification as current before building the Snackbar, so a notification arriving
     * while it shows goes through replaceCurrentNotification. The notification is stored as the
     * Snackbar view's tag so the dismissal callback can tell whether this Snackbar is still the
     * current one.
     */
    private void createBottomNotification(LBNotification notification, View rootContainer){
        if (notification != null) {
            mCurNotification = notification;
            if (rootContainer == null){
                LBBrowser brow = LBBrowser.getInstance();
                rootContainer = brow.getRootViewForNotifications();
            }

            final Snackbar snackbar = Snackbar.make(rootContainer,
                    notification.getText(), notification.getDuration());
            if (snackbar != null) {
                initSnackbarLayout(snackbar, notification);

                if (notification.isAction()) {
                    snackbar.setAction(notification.getActionText(), notification.getAction());
                }
                snackbar.getView().setTag(notification);

                snackbar.addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        synchronized (mLockNotification) {
                            Object tag = snackbar.getView().getTag();
                            // A Snackbar replaced by a newer one is dismissed after
                            // mCurNotification already points at the newer notification. This
                            // identity check keeps that late dismissal from clearing the newer
                            // notification.
                            if (tag == mCurNotification) {
                                mCurNotification = null;
                            }
                        }
                    }

                    @Override
                    public void onShown(Snackbar snackbar) {
                        super.onShown(snackbar);
                    }
                });

                snackbar.show();
            }
        }
    }

    /**
     * A Dialog always opens as a dialog. Otherwise the newcomer becomes a Toast if it is itself a
     * Toast, or if the current notification has strictly higher priority and a different
     * operation; in all other cases it becomes the new Snackbar. Example: current Middle 100 for
     * LOAD_SCRIPTS and new Low 50 for TRANSLATE_TEXT gives a Toast, while the same newcomer for
     * LOAD_SCRIPTS replaces the Snackbar. This method needs a non-null mCurNotification and a
     * status on both notifications.
     */
    public void replaceCurrentNotification(LBNotification newNotification, View rootContainer){
        LBNotification.Place place = newNotification.getPlace();
        if (place == LBNotification.Place.Dialog) {
            showDialog(newNotification);
        } else
        if (((mCurNotification.getPriority() > newNotification.getPriority()) &&
                    (mCurNotification.getOperation() != newNotification.getOperation())) ||
                (place == LBNotification.Place.Toast)) {
            showLiteTextMessage(newNotification, rootContainer);
        } else {
            createBottomNotification(newNotification, rootContainer);
        }
    }

    /**
     * Styles the Snackbar from MainActivity and does nothing without an activity. It sets up to 20
     * text lines, the action color and a fixed background, but only when the text view is found.
     * When showProgress is set, it inflates notif_progress and inserts it as the layout's first
     * child.
     */
    private void initSnackbarLayout(Snackbar snackbar, LBNotification notification){
        MainActivity activity = LBBrowser.getActivity();
        if ((activity != null) && (snackbar != null) && (notification != null)) {
            Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();
            if (layout != null) {
                TextView textView = (TextView) layout.findViewById(R.id.snackbar_text);
                if (textView != null) {
                    textView.setMaxLines(20);
                    textView.setTextColor(activity.getActionsDefaultColor());
                    layout.setBackgroundColor(ContextCompat.getColor(activity, R.color.startColorOpenDrawer));
                }
              if (notification.showProgress()) {
                    try {
                        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View progressLayout = inflater.inflate(R.layout.notif_progress, null);

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.TOP;
                        progressLayout.setLayoutParams(layoutParams);

                        layout.addView(progressLayout, 0, layoutParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
