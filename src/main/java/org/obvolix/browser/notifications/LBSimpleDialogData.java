/*
 * Holds, without setters, the title, message and context that showDialog reads from a
 * notification's data to build its alert dialog.
 */
package org.obvolix.browser.notifications;

import android.content.Context;

public class LBSimpleDialogData {
    private String mTitle;
    private String mText;
    private Context mContext;

    public LBSimpleDialogData(String title, String text, Context context){
        mTitle = title;
        mText = text;
        mContext = context;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getText(){
        return mText;
    }

    public Context getContext() {
        return mContext;
    }
}
