/*
 * A compound view for quick translation: it inflates its layout into itself, wires the header,
 * source field, result area and a tab bar, and hands user actions to callbacks set by the host. A
 * translate request sends the source text to the translate callback. The host later returns
 * results through setTranslatedText, which caches one plain string per slot. Tab taps switch the
 * shown result and report the tab position to the server-change callback. Focus on the source
 * field switches between an editing layout and a result layout.
 */
package org.obvolix;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.singh.daman.proprogressviews.DottedArcProgress;

import org.apache.commons.lang3.StringUtils;
import org.obvolix.browser.utils.LBViewUtil;

public class QuickTranslateView extends RelativeLayout implements ISettingTypeface
{
    private RelativeLayout      mTopHidedView;
    private CardView            mQTransRootView;
    private ImageView           mClearBtn;
    private ViewGroup           mRootLayout;
    private ImageView           mHideTransView;
    private TextView            mTitleHeader;
    private Button              mTransDirBtn;
    private EditText            mSrcText;
    private Button              mTransBtn;
    /**
     * The constructor may overwrite this default before init runs, and init is where it is applied
     * to the header panel.
     */
    private int                 mHeaderBgColor = Color.parseColor("#22000000");
    private View.OnClickListener mTransDirClickListener;
    private View.OnClickListener mHideTransViewClickListener;
    private ViewGroup            mTopContentView;
    private Activity             mActivity;
    private LinearLayout         mHeaderPanel;
    private DottedArcProgress    mTransProgress;
    /**
     * Plain-text copy of each received translation, indexed by tab position; it starts as two
     * empty strings, so tapping a tab before any result arrives shows nothing.
     */
    private String[]             mTransText;
    /**
     * Index of the result being shown; tab taps and selectTransSrvByIndex set it, and
     * setTranslatedText reads it.
     */
    private int                  mIndexSelTransText;
    private TextView             mTransResult;
    /**
     * Static, so the translate and server-change callbacks are shared by every instance of this
     * view, and the last setter wins.
     */
    private static Handler.Callback mTransClickCallback;
    private static Handler.Callback mChangeSrvCallback;
    private TabLayout               mTabChangeSrvLayout;
    private NestedScrollView.OnScrollChangeListener mScrollChangeListenerTrResult;

    public QuickTranslateView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        if (attrs != null)
        {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.QuickTranslateView,
                    0, 0);

            try
            {
                // The fallback equals the field default, so a missing attribute leaves the color
                // unchanged.
                mHeaderBgColor = a.getColor(R.styleable.QuickTranslateView_headerColor,  Color.parseColor("#22000000"));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Recycled in finally so the array is returned even when reading the color fails.
                a.recycle();
            }
        }

        // Must follow the attribute read, because init applies mHeaderBgColor to the header panel.
        init(context);
    }

    @Override
    protected void onLayout (boolean changed, int l, int t, int r, int b) 
    {
        super.onLayout(changed, l, t, r, b);
    }
    
    /**
     * Must be called before anything hides the soft keyboard, because hideFocusAndSoftKeyboard
     * passes mActivity to LBViewUtil.
     */
    public void setActivity(Activity activity)
    {
        mActivity = activity;
    }

    private void init(Context context)
    {
        inflate(context, R.layout.main, this);

        mTopHidedView = (RelativeLayout)findViewById(R.id.topHidedView);
        mQTransRootView = (CardView)findViewById(R.id.quick_trans_root_view);
        mTitleHeader = (TextView) findViewById(R.id.title_header);
        mHideTransView = (ImageView) findViewById(R.id.hideTransView);
        mHideTransView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // INVISIBLE keeps the card's layout space; the host's listener runs after the card
                // is hidden.
                setVisibilityQuickTransView(View.INVISIBLE);
                if (mHideTransViewClickListener != null)
                {
                    mHideTransViewClickListener.onClick(v);
                }
            }
        });

        mClearBtn = (ImageView) findViewById(R.id.clearBtn);
        mClearBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mSrcText.setText("");
                mTransResult.setText("");
            }
        });

        mSrcText = (EditText)findViewById(R.id.editTextAnyTrans);
        mTransResult = (TextView)findViewById(R.id.trans_result);
        NestedScrollView transResultScroll = (NestedScrollView) findViewById(R.id.transResultScroll);
        // The host's listener is looked up on each scroll, so it can be set or replaced at any
        // time after construction.
        transResultScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (mScrollChangeListenerTrResult != null)
                {
                    mScrollChangeListenerTrResult.onScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY);
                }
            }
        });

        mTransDirBtn = (Button)findViewById(R.id.transDirBtn);
        mTransDirBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (mTransDirClickListener != null)
                {
                    mTransDirClickListener.onClick(view);
                }
            }
        });

        mTransBtn = (Button)findViewById(R.id.transBtn);
        mTransBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onTranslateRequest();
            }
        });

        mSrcText.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                // While editing, the result is GONE and the host content above is hidden, which
                // gives the field the space; losing focus brings the result back but leaves the
                // translate button visible.
                if (hasFocus)
                {
                    mTransBtn.setVisibility(View.VISIBLE);
                    mTransDirBtn.setVisibility(View.VISIBLE);
                    mTransResult.setVisibility(View.GONE);
                    mTopHidedView.setVisibility(View.GONE);
                    mClearBtn.setVisibility(View.VISIBLE);
                }
                else
                {
                    mClearBtn.setVisibility(View.INVISIBLE);
                    mTransResult.setVisibility(View.VISIBLE);
                    mTransDirBtn.setVisibility(View.GONE);
                }
            }
        });

        mSrcText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int actionId, KeyEvent event) {
                // Only the key-down of a real Enter key translates; its key-up and IME actions that
                // arrive with a null event are ignored. Returning false lets the default handling
                // continue.
                if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    onTranslateRequest();
                }
            return false;
        }
    });

        mRootLayout = (ViewGroup)findViewById(R.id.rootLayout);
        // Any touch on the background drops focus and the keyboard; returning false leaves the
        // touch unconsumed.
        mRootLayout.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                hideFocusAndSoftKeyboard();
                return false;
            }
        });

        mHeaderPanel = (LinearLayout)findViewById(R.id.topPanel);
        mHeaderPanel.setBackgroundColor(mHeaderBgColor);

        mTransProgress = (DottedArcProgress)findViewById(R.id.quickTransProgressView);

        mTransText = new String[2];
        mTransText[0] = "";
        mTransText[1] = "";

        mTabChangeSrvLayout = (TabLayout) findViewById(R.id.tabLayoutChangeSrv);
        setupTabLayout();
    }

    private void setupTabLayout()
    {
        // Reselect is handled like select, so tapping the current tab again still refreshes the
        // text and notifies the host; unselect needs nothing.
        final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                onTabTapped(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                onTabTapped(tab);
            }
        };

        mTabChangeSrvLayout.addOnTabSelectedListener(tabSelectedListener);
    }

    private void onTabTapped(TabLayout.Tab tab)
    {
        // The cached text is shown first, then the host gets the position as an Integer in
        // msg.obj; the callback is called directly on the current thread, not posted through a
        // Handler.
        setTranslatedTextByIndex(tab.getPosition());
        if (mChangeSrvCallback != null)
        {
            Message msg = new Message();
            msg.obj = tab.getPosition();
            mChangeSrvCallback.handleMessage(msg);
        }
    }

    public void setTypeface(Typeface tf)
    {
        // Both buttons get the typeface's bold style, while the text fields and title use it as
        // given.
        mTransDirBtn.setTypeface(tf, Typeface.BOLD);
        mTransResult.setTypeface(tf);
        mSrcText.setTypeface(tf);
        mTransBtn.setTypeface(tf, Typeface.BOLD);
        mTitleHeader.setTypeface(tf);
    }

    public void setIconHideTransView(int imgResId)
    {
        mHideTransView.setImageResource(imgResId);
    }

    public void setIconClearBtn(int imgResId)
    {
        mClearBtn.setImageResource(imgResId);
    }

    public void setTransDirClickListener(View.OnClickListener listener)
    {
        mTransDirClickListener = listener;
    }

    public void setHideTransViewClickListener(View.OnClickListener listener)
    {
        mHideTransViewClickListener = listener;
    }

    public void setTranslateClickCallback(Handler.Callback callback)
    {
        mTransClickCallback = callback;
    }

    public void setChangeSrvClickCallback(Handler.Callback callback)
    {
        mChangeSrvCallback = callback;
    }

    public void setOnScrollChangeListenerTransResult(NestedScrollView.OnScrollChangeListener listener)
    {
        mScrollChangeListenerTrResult = listener;
    }

    public void setTransDirText(String text)
    {
        mTransDirBtn.setText(text);
    }

    private void onTranslateRequest()
    {
        String textToTrans = mSrcText.getText().toString();
        // Null or empty input does nothing, since StringUtils.isEmpty treats both alike; text made
        // only of whitespace is still sent.
        if (!StringUtils.isEmpty(textToTrans))
        {
            hideFocusAndSoftKeyboard();
            if (mTransClickCallback != null)
            {
                Message msg = new Message();
                msg.obj = textToTrans;
                // The result is cleared after the callback returns, so any result set
                // synchronously inside the callback is wiped; results must arrive later through
                // setTranslatedText.
                mTransClickCallback.handleMessage(msg);
                mTransResult.setText("");
            }
            // Shown here as well, in case the focus change left the result GONE.
            if (mTransResult.getVisibility() == View.GONE)
            {
                mTransResult.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Expects at least two entries and fills only the first two cache slots. The view shows the
     * Spanned at the selected index with its formatting, while the cache keeps plain strings, so
     * switching tabs later shows unformatted text. Example: with index 1, text[1] is shown, and
     * both strings are cached.
     */
    public void setTranslatedText(@NonNull Spanned[] text)
    {
        mTransText = new String[text.length];
        mTransText[0] = text[0].toString();
        mTransText[1] = text[1].toString();
        mTransResult.setText(text[mIndexSelTransText]);
        mTransResult.invalidate();
    }

    private void setTranslatedTextByIndex(int indexTranslated)
    {
        mIndexSelTransText = indexTranslated;
        // The index must lie within mTransText; only positions 0 and 1 ever get cached text.
        mTransResult.setText(mTransText[mIndexSelTransText]);
        mTransResult.invalidate();
    }

    public void selectTransSrvByIndex(int index)
    {
        mIndexSelTransText = index;
        // The index must be an existing tab position. Selecting fires the tab listener, which
        // shows the cached text and also calls the server-change callback, even if the tab was
        // already selected, because reselect is handled the same way.
        mTabChangeSrvLayout.getTabAt(index).select();
    }

    public void setContentView(@Nullable ViewGroup view)
    {
        // Previous content is always removed, so a null view just empties the area; the stored
        // reference is what setVisibilityContentView acts on.
        mTopHidedView.removeAllViews();
        if (view != null)
        {
            mTopHidedView.addView(view);
        }
        mTopContentView = view;
    }

    public void setVisibilityContentView(int visibility)
    {
        if (mTopContentView != null)
        {
            mTopContentView.setVisibility(visibility);
        }
    }

    public void setVisibilityQuickTransView(int visibility)
    {
        if (mQTransRootView != null)
        {
            mQTransRootView.setVisibility(visibility);
        }
    }

    public void setVisibilityTransProgress(int visibility)
    {
        mTransProgress.setVisibility(visibility);
    }

    public int getVisibilityTransProgress()
    {
        return mTransProgress.getVisibility();
    }

    public void collapseAndClear()
    {
        // Restores the host content and the idle layout; focus is left as it is, so the source
        // field's focus listener does not run here.
        mTopHidedView.setVisibility(View.VISIBLE);
        mClearBtn.setVisibility(View.INVISIBLE);
        mTransBtn.setVisibility(View.INVISIBLE);
        mTransResult.setText("");
        mSrcText.setText("");
    }

    private void hideFocusAndSoftKeyboard()
    {
        // The keyboard is hidden first. Clearing the field's focus then runs its focus listener,
        // which shows the result, and finally focus is handed to the root layout.
        LBViewUtil.hideSoftKeyboard(mActivity, true);
        mSrcText.clearFocus();
        mRootLayout.requestFocus();
    }
}
