// Stand-in for the "headerdialog" library (com.marcoscg.headerdialog): a small working replacement
// written for this project from its callers; not the original library's code.
package com.marcoscg.headerdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

// An AlertDialog with a coloured header (icon and source text; the icon speaks the text) over the
// translations: one radio entry per translation server, the chosen one's text shown below them.
public class HeaderDialog {
    private final Context mContext;
    private final AlertDialog.Builder mBuilder;
    private Locale mFrom;
    private Locale mTo;
    private int mColor = Color.DKGRAY;
    private Drawable mIcon;
    private CharSequence mTitle;
    private int mTitleColor = Color.WHITE;
    private int mTitleGravity = Gravity.START;
    private Spanned[] mTranslations = new Spanned[0];
    private int mSelected;
    private boolean mJustify;
    private Handler.Callback mServerCallback;
    private TextToSpeech mTts;

    public HeaderDialog(Context context) {
        mContext = context;
        mBuilder = new AlertDialog.Builder(context);
    }

    public HeaderDialog setLocale(Locale from, Locale to) {
        mFrom = from;
        mTo = to;
        return this;
    }

    public HeaderDialog setColor(int color) {
        mColor = color;
        return this;
    }

    public HeaderDialog setIcon(Drawable icon) {
        mIcon = icon;
        return this;
    }

    public HeaderDialog setTitle(CharSequence title) {
        mTitle = title;
        return this;
    }

    public HeaderDialog setTitleColor(int color) {
        mTitleColor = color;
        return this;
    }

    public HeaderDialog setTitleGravity(int gravity) {
        mTitleGravity = gravity;
        return this;
    }

    // One translation per server; defaultIndex is the one shown first.
    public HeaderDialog setTranslatedText(Spanned[] translations, int defaultIndex) {
        mTranslations = translations;
        mSelected = defaultIndex >= 0 && defaultIndex < translations.length ? defaultIndex : 0;
        return this;
    }

    public HeaderDialog justifyContent(boolean justify) {
        mJustify = justify;
        return this;
    }

    // Called with msg.obj = the Integer index of the server the user chose.
    public HeaderDialog setTransServerClickCallback(Handler.Callback callback) {
        mServerCallback = callback;
        return this;
    }

    public HeaderDialog setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        mBuilder.setPositiveButton(textId, listener);
        return this;
    }

    public AlertDialog show() {
        int pad = dp(16);
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(mContext);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(mTitleGravity);
        header.setBackgroundColor(mColor);
        header.setPadding(pad, pad, pad, pad);
        if (mIcon != null) {
            ImageView icon = new ImageView(mContext);
            icon.setImageDrawable(mIcon);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    speakTitle();
                }
            });
            header.addView(icon, new LinearLayout.LayoutParams(dp(36), dp(36)));
        }
        TextView title = new TextView(mContext);
        title.setText(mTitle);
        title.setTextColor(mTitleColor);
        title.setGravity(mTitleGravity);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        if (mFrom != null) {
            title.setTextLocale(mFrom);
        }
        header.addView(title, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(header);

        final TextView content = new TextView(mContext);
        content.setPadding(pad, pad / 2, pad, pad);
        content.setTextIsSelectable(true);
        if (mJustify && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            content.setJustificationMode(android.text.Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
        if (mTo != null) {
            content.setTextLocale(mTo);
        }
        if (mTranslations.length > 0) {
            content.setText(mTranslations[mSelected]);
        }

        RadioGroup servers = new RadioGroup(mContext);
        servers.setOrientation(RadioGroup.HORIZONTAL);
        servers.setPadding(pad, pad / 2, pad, 0);
        for (int i = 0; i < mTranslations.length; i++) {
            final int index = i;
            RadioButton entry = new RadioButton(mContext);
            entry.setId(View.generateViewId());
            entry.setText(String.valueOf(i + 1));
            servers.addView(entry);
            entry.setChecked(i == mSelected);
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelected = index;
                    content.setText(mTranslations[index]);
                    if (mServerCallback != null) {
                        Message msg = new Message();
                        msg.obj = index;
                        mServerCallback.handleMessage(msg);
                    }
                }
            });
        }
        root.addView(servers);

        ScrollView scroll = new ScrollView(mContext);
        scroll.addView(content);
        root.addView(scroll);

        mBuilder.setView(root);
        AlertDialog dialog = mBuilder.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (mTts != null) {
                    mTts.shutdown();
                    mTts = null;
                }
            }
        });
        return dialog;
    }

    private void speakTitle() {
        if (mTts != null) {
            speak();
            return;
        }
        mTts = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    speak();
                }
            }
        });
    }

    private void speak() {
        if (mTts == null || mTitle == null) {
            return;
        }
        if (mFrom != null) {
            mTts.setLanguage(mFrom);
        }
        mTts.speak(mTitle, TextToSpeech.QUEUE_FLUSH, null, "HeaderDialog");
    }

    private int dp(int value) {
        return Math.round(value * mContext.getResources().getDisplayMetrics().density);
    }
}
