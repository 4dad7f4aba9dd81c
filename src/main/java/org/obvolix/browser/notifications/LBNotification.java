/*
 * Holds the settings of one user-facing message: where it appears, how long it stays, its
 * priority, text, optional action, progress flag, delay and attached data, plus an OperStatus for
 * the operation it reports. LBNotificationManager reads these values to pick a Toast, Snackbar or
 * dialog, and to decide whether a new message replaces the current one.
 */
package org.obvolix.browser.notifications;

import android.support.design.widget.Snackbar;
import android.view.View;

public class LBNotification {
    /**
     * These values are the Snackbar length constants, so they can be passed straight to
     * Snackbar.make.
     */
    public static class Duration{
        public static final int Short = Snackbar.LENGTH_SHORT;
        public static final int Long = Snackbar.LENGTH_LONG;
        public static final int Infinite = Snackbar.LENGTH_INDEFINITE;
    }

    /**
     * Higher numbers rank above lower ones when the manager compares the current notification with
     * a new one; for example, HIGH 150 outranks Middle 100.
     */
    public static class Priority{
        public static final int HIGH = 150;
        public static final int VERY_HIGH = 200;
        public static final int Middle = 100;
        public static final int Low = 50;
    }

    public enum Type{
        TextNotification,
        Action
    }

    public enum Place{
        Toast,
        Snackbar,
        Dialog
    }

    private Type mType;
    private Place mPlace;
    private int mPriority;
    private OperStatus mStatus;
    private int mDuration;
    private String mText;
    private View.OnClickListener mAction;
    private String mActionText;
    private boolean mIsVisible;
    private boolean mShowProgress;
    private Object mData;
    private int mDelay;

    public View.OnClickListener getAction() {
        return mAction;
    }

    /**
     * Setting an action also sets the type, overriding any earlier setType. A non-null listener
     * makes the type Action, and null makes it TextNotification.
     */
    public void setAction(View.OnClickListener action) {
        mAction = action;
        if (mAction != null){
            mType = Type.Action;
        } else {
            mType = Type.TextNotification;
        }
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type type) {
        mType = type;
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    public void setVisible(boolean visible) {
        mIsVisible = visible;
    }

    public Object getData() {
        return mData;
    }

    public void setData(Object data) {
        mData = data;
    }

    public Place getPlace() {
        return mPlace;
    }

    public void setPlace(Place place) {
        mPlace = place;
    }

    public int getPriority(){
        return mPriority;
    }

    public void setPriority(int priority){
        mPriority = priority;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public String getActionText() {
        return mActionText;
    }

    public void setActionText(String actionText) {
        mActionText = actionText;
    }

    public boolean isAction(){
        return (mType == Type.Action);
    }

    public boolean showProgress(){
        return mShowProgress;
    }

    public void setShowProgress(boolean show){
        mShowProgress = show;
    }

    public OperStatus getStatus(){
        return mStatus;
    }

    public void setStatus(OperStatus status){
        mStatus = status;
    }

    /**
     * These three methods delegate to the status, so setStatus must be called before any of them.
     */
    public boolean isError(){
        return mStatus.isError();
    }

    public boolean isSuccess(){
        return mStatus.isSuccess();
    }

    public int getOperation(){
        return mStatus.getOperation();
    }

    /**
     * Delay in milliseconds before the manager posts the notification to the main thread.
     */
    public void setDelay(int delay){
        mDelay = delay;
    }

    public int getDelay() {
        return mDelay;
    }
}
