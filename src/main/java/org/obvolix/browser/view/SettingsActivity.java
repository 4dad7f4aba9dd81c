/*
 * A settings screen that shows the browser's preferences and writes each change back as soon as
 * the user makes it. Each control is first set from LBSettings or LBBrowser, and only then gets
 * its listener. Switches call LBBrowser toggles or LBSettings setters. The two spinners save an
 * engine choice. Dialogs edit the default translation direction and the start page. Translator
 * controls are disabled and the direction label is replaced when LBBrowser reports that the
 * translator is not loaded.
 */
package org.obvolix.browser.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.obvolix.browser.LBBrowser;
import org.obvolix.browser.R;
import org.obvolix.browser.history.LBHistoryDBItem;
import org.obvolix.browser.notifications.LBNotification;
import org.obvolix.browser.notifications.LBNotificationManager;
import org.obvolix.browser.notifications.OperStatus;
import org.obvolix.browser.settings.LBSettings;
import org.obvolix.browser.translator.core.LBTransDir;
import org.obvolix.browser.translator.core.trans_page.GoogleTransPageEngine;
import org.obvolix.browser.translator.core.trans_page.TransPageEngine;
import org.obvolix.browser.translator.lang.LBLang;
import org.obvolix.browser.utils.WebUtils;
import org.obvolix.browser.view.transdir.LBSelTransDirDialog;
import org.obvolix.browser.view.urlsearchbar.DelayAutoCompleteTextView;
import org.obvolix.browser.view.urlsearchbar.LBAutoCompleteUrlAdapter;

/**
 * Both overridden methods, showSelectTransDirDialog and onSelectedTransDir, end by refreshing the
 * direction label from LBBrowser.getDefaultTransDir().
 */
public class SettingsActivity extends AppCompatActivity implements ISelectTransDir {

    /**
     * Anchor view passed to LBNotificationManager when the clear-cache success notification is
     * shown.
     */
    private View mRootLayout;

    private SwitchCompat mSwitchTransOFF;
    private SwitchCompat mSwitchTransTapOFF;
    private SwitchCompat mSwitchTransInlineBtnOFF;
    private SwitchCompat mSwitchSaveHist;
    private SwitchCompat mSwitchSaveCache;
    private SwitchCompat mSwitchSaveOpenTabs;
    private SwitchCompat mShowQuickHelp;
    private SwitchCompat mShowQuickTrans;

    private AppCompatSpinner mSpinnerSearchEngine;

    private TextView mTextViewTransDir;
    private TextView mTextViewStartUrl;

    /**
     * Container whose direct children are all disabled by setAvailabilityTranslatorSwitches when
     * the translator is not loaded.
     */
    private LinearLayout mTranslatorSwitches;

    /**
     * Assigned partway through initViews. It must be set before the switches and spinners read
     * their initial state from it, and the delayed spinner listeners also use it.
     */
    private LBSettings mSettings;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.settings_activity );
        // Must run after setContentView, because every findViewById inside it looks up views from
        // that layout.
        initViews();
    }

    private void initViews() {
        mRootLayout = findViewById( R.id.settings_activity_root_view );
        ImageView imageViewCloseSettings = (ImageView) findViewById( R.id.buttonCloseSettings );
        imageViewCloseSettings.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                finish();
            }
        } );

        mTranslatorSwitches = (LinearLayout) findViewById( R.id.settingTranslatorSwitches );

        mShowQuickHelp = (SwitchCompat) findViewById( R.id.switchShowQuickHelp );
        // The switch is checked before its listener exists. Restoring the saved state therefore
        // does not call setShowQuickHelp again.
        mShowQuickHelp.setChecked( LBBrowser.getInstance().needShowQuickHelp() );
        mShowQuickHelp.setOnCheckedChangeListener(
                new SwitchCompat.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                        LBBrowser.getInstance().setShowQuickHelp( isChecked );
                    }
                } );

        mShowQuickTrans = (SwitchCompat) findViewById( R.id.switchShowQuickTrans );
        mShowQuickTrans.setChecked( LBBrowser.getInstance().needShowQuickTrans() );
        mShowQuickTrans.setOnCheckedChangeListener(
                new SwitchCompat.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                        LBBrowser.getInstance().setShowQuickTrans( isChecked );
                    }
                } );

        // From here on, initial switch and spinner states come from this instance rather than from
        // LBBrowser getters.
        mSettings = LBSettings.getInstance();

        CompoundButton.OnCheckedChangeListener chHistoryListener =
            new SwitchCompat.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                    // History and cache toggles go through static LBBrowser methods. Any saving is
                    // left to those methods, unlike the open-tabs switch, which saves settings
                    // here.
                    LBBrowser.setSaveHistory( isChecked );
                }
            };

        CompoundButton.OnCheckedChangeListener chCacheListener =
            new SwitchCompat.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                    LBBrowser.setSaveCache( isChecked );
                }
            };

        // Inverted meaning: a checked switch turns the translator off, and an unchecked one turns
        // it back on.
        CompoundButton.OnCheckedChangeListener chTransOFF =
            new SwitchCompat.OnCheckedChangeListener() {
                public void onCheckedChanged( CompoundButton button, boolean isChecked ) {
                    LBBrowser lbro = LBBrowser.getInstance();
                    if ( isChecked )
                        lbro.setTranslatorOFF();
                    else
                        lbro.setTranslatorON();
                }
            };

        CompoundButton.OnCheckedChangeListener chTransTapOFF =
            new SwitchCompat.OnCheckedChangeListener() {
                public void onCheckedChanged( CompoundButton button, boolean isChecked ) {
                    LBBrowser lbro = LBBrowser.getInstance();
                    if ( isChecked )
                        lbro.setTransOnTapIsOFF();
                    else
                        lbro.setTransOnTapIsON();
                }
            };

        CompoundButton.OnCheckedChangeListener chTransInlineBtnOFF =
            new SwitchCompat.OnCheckedChangeListener() {
                public void onCheckedChanged( CompoundButton button, boolean isChecked ) {
                    LBBrowser lbro = LBBrowser.getInstance();
                    if ( isChecked )
                        lbro.setHiddenInlineTransButton();
                    else
                        lbro.setShowInlineTransButton();
                }
            };

        // Fetches LBSettings again instead of using mSettings. Every toggle is persisted at once
        // with save().
        CompoundButton.OnCheckedChangeListener chSaveOpenTabs =
                new SwitchCompat.OnCheckedChangeListener() {
                    public void onCheckedChanged( CompoundButton button, boolean isChecked ) {
                        LBSettings settings = LBSettings.getInstance();
                        settings.setSaveOpenTabs( isChecked );
                        settings.save();
                    }
                };

        // Each switch below follows the same order as the quick-help switch: set the stored value,
        // then attach the listener. That order keeps the initial setChecked from writing the value
        // straight back.
        mSwitchSaveOpenTabs = (SwitchCompat) findViewById( R.id.switchSaveOpanTabs );
        mSwitchSaveOpenTabs.setChecked( mSettings.isSaveOpenTabs() );
        mSwitchSaveOpenTabs.setOnCheckedChangeListener( chSaveOpenTabs );
        mSwitchSaveHist = (SwitchCompat) findViewById( R.id.switchSaveHistory );
        mSwitchSaveHist.setChecked( mSettings.isSaveHistory() );
        mSwitchSaveCache = (SwitchCompat) findViewById( R.id.switchSaveCache );
        mSwitchSaveCache.setChecked( mSettings.isSaveCache() );
        mSwitchSaveHist.setOnCheckedChangeListener( chHistoryListener );
        mSwitchSaveCache.setOnCheckedChangeListener( chCacheListener );

        Button clearAll = (Button) findViewById( R.id.btnClearCache );
        clearAll.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    clearAllClick();
                }
            } );

        mTextViewTransDir = (TextView) findViewById( R.id.tvTransDir );
        ViewGroup transDirLayout = (ViewGroup) findViewById( R.id.transDirectionLayoutSettings );
        transDirLayout.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    showSelectTransDirDialog();
                }
            } );

        // Runs before the translator switches are built. If the translator is not loaded, the
        // label shows the "not available" text rather than a direction.
        updateTextViewTransDir( LBBrowser.getDefaultTransDir() );

        mSwitchTransOFF = (SwitchCompat) findViewById( R.id.switchTransOFF );
        mSwitchTransOFF.setChecked( mSettings.isTransOFF() );
        mSwitchTransOFF.setOnCheckedChangeListener( chTransOFF );

        mSwitchTransTapOFF = (SwitchCompat) findViewById( R.id.switchTransWordTap );
        mSwitchTransTapOFF.setChecked( mSettings.isTransTapOFF() );
        mSwitchTransTapOFF.setOnCheckedChangeListener( chTransTapOFF );

        mSwitchTransInlineBtnOFF = (SwitchCompat) findViewById( R.id.switchTransInlineBtnOFF );
        mSwitchTransInlineBtnOFF.setChecked( mSettings.isHiddenTransInlineButton() );
        mSwitchTransInlineBtnOFF.setOnCheckedChangeListener( chTransInlineBtnOFF );

        mTextViewStartUrl = (TextView) findViewById( R.id.tvEditStartPage );
        ViewGroup llContEditStartPage = (ViewGroup) findViewById( R.id.homePageLayoutSettings );
        llContEditStartPage.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    showEditStartPageDialog();
                }
            } );

        mSpinnerSearchEngine = (AppCompatSpinner) findViewById( R.id.spinnerSearchEngine );
        // The stored value is used directly as the spinner position, so the order of the spinner's
        // entries must match the indices LBSettings stores.
        mSpinnerSearchEngine.setSelection( mSettings.getDefSearchEngine() );
        // the selection listener is attached only after a 1 second delay
        mSpinnerSearchEngine.postDelayed(
            new Runnable() {

                public void run() {
                    mSpinnerSearchEngine.setOnItemSelectedListener(
                        new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected( AdapterView<?> parent, View view,
                                                        int position, long id ) {
                                // The raw position is stored and persisted on every selection,
                                // including re-selecting the same entry.
                                mSettings.setDefSearchEngine( position );
                                mSettings.save();
                            }

                            @Override
                            public void onNothingSelected( AdapterView<?> parent ) {
                            }
                        } );
                }
            }, 1000 );

        // When there is no default engine, this whole block is skipped. That spinner then keeps
        // its layout default, and nothing chosen in it is saved.
        TransPageEngine defTrPageEngine = mSettings.getDefaultTransPageEngine();
        if ( defTrPageEngine != null ) {
            final AppCompatSpinner transPageSpinner = (AppCompatSpinner) findViewById( R.id.spinnerTransPageEngine );
            // set default selection for spinner
            transPageSpinner.setSelection(
                defTrPageEngine instanceof GoogleTransPageEngine ? 0 : 1 );
            // the selection listener is attached only after a 1 second delay
            transPageSpinner.postDelayed(
                new Runnable() {

                    public void run() {
                        transPageSpinner.setOnItemSelectedListener(
                            new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected( AdapterView<?> parent, View view,
                                                            int position, long id ) {
                                    // The entry's display text serves as the engine name. If it
                                    // equals the current engine's name ignoring case, nothing is
                                    // written, so re-selecting the current engine leaves the
                                    // manual-change flag untouched. For example, current "Google"
                                    // and selected "google" returns early.
                                    String sSelEngine =
                                        transPageSpinner.getSelectedItem().toString();
                                    TransPageEngine curEngine = mSettings.getDefaultTransPageEngine();
                                    if ( curEngine.getName().equalsIgnoreCase( sSelEngine ) )
                                        return;
                                    mSettings.setDefaultTransPageEngine( sSelEngine );
                                    // Records that the engine was chosen by the user, then
                                    // persists both values with a single save().
                                    mSettings.setManuallyChangedTransPageEngine( true );
                                    mSettings.save();
                                }

                                @Override
                                public void onNothingSelected( AdapterView<?> parent ) {

                                }
                            } );
                    }
                }, 1000
            );
        }

        // Called last, after every switch in the container has been set up, so the disabling it
        // applies is not overridden by later setup.
        setAvailabilityTranslatorSwitches();
        updateTextViewStartPage();
    }

    /**
     * Only ever disables the container's children. Nothing here enables them again, so they stay
     * disabled for the life of this activity once the translator is found unloaded.
     */
    private void setAvailabilityTranslatorSwitches() {
        LBBrowser bro = LBBrowser.getInstance();
        if ( !bro.translatorIsLoaded() )
            for ( int i = 0; i < mTranslatorSwitches.getChildCount(); i++ )
                mTranslatorSwitches.getChildAt( i ).setEnabled( false );
    }

    @Override
    public void showSelectTransDirDialog() {
        LBBrowser bro = LBBrowser.getInstance();
        // Any exception from building or showing the dialog is caught and printed, so a failure
        // leaves the screen as it was.
        try {
            if ( bro.translatorIsLoaded() ) {
                LBSelTransDirDialog dialog = new LBSelTransDirDialog( this );
                // On dismissal the label is rebuilt from the stored default direction, whatever
                // the dialog did. Cancelling just redraws the same text.
                dialog.setOnDismissListener(
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss( DialogInterface dialog ) {
                            updateTextViewTransDir( LBBrowser.getDefaultTransDir() );
                        }

                    } );
                dialog.showDialog( this );
            } else {
                // With no translator loaded, no dialog is opened. A TRANSLATOR_BLOCK error
                // notification is shown instead.
                LBNotificationManager.getInstance().showNotification(
                    LBBrowser.createNotifForError( OperStatus.Operation.TRANSLATOR_BLOCK,
                        SettingsActivity.this ) );
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the label "from arrow to" from the two languages' names. Either side falls back to
     * the "undefined" string when its language is null. If the translator is not loaded, the given
     * direction is not read at all.
     */
    private void updateTextViewTransDir( LBTransDir transDir ) {
        LBBrowser bro = LBBrowser.getInstance();
        if ( bro.translatorIsLoaded() ) {
            LBLang fromLang = transDir.getFromLang();
            String sFromLang;
            if ( fromLang == null )
                sFromLang = getString( R.string.undefined );
            else
                sFromLang = fromLang.getName();

            LBLang toLang = transDir.getToLang();
            String sToLang;
            if ( toLang == null )
                sToLang = getString( R.string.undefined );
            else
                sToLang = toLang.getName();

            String arrow = getString( R.string.right_arrow );
            // The leading U+200E left-to-right mark keeps "from" on the left and "to" on the right
            // even when the UI runs right-to-left.
            mTextViewTransDir.setText( "\u200E" + sFromLang + " " + arrow + " " + sToLang );
        } else
            mTextViewTransDir.setText( getString( R.string.translator_not_available ) );
    }

    @Override
    public void onSelectedTransDir( LBLang from, LBLang to ) {
        updateTextViewTransDir( LBBrowser.getDefaultTransDir() );
    }

    /**
     * Any start page that WebUtils.urlIsEmpty treats as empty is shown as the "undefined" string
     * rather than as raw text.
     */
    private void updateTextViewStartPage() {
        String startUrl = mSettings.getStartPage();
        if ( !WebUtils.urlIsEmpty( startUrl ) )
            mTextViewStartUrl.setText( startUrl );
        else
            mTextViewStartUrl.setText( getString( R.string.undefined ) );
    }

    /**
     * Opens a dialog to edit the start page, prefilled with the stored value. Suggestions come
     * from LBAutoCompleteUrlAdapter.
     */
    public void showEditStartPageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder( this, R.style.AlertDialogCustom );
        builder.setTitle( getString( R.string.home_page_title ) );

        RelativeLayout contentView = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.edit_home_page, null );
        final DelayAutoCompleteTextView input =
                contentView.findViewById( R.id.homePageEditText );
        final ImageView clearBtn = contentView.findViewById( R.id.clearHomePage );
        input.setAdapter( new LBAutoCompleteUrlAdapter( this, false ) );
        input.setText( mSettings.getStartPage() );
        input.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick( AdapterView<?> parent, View view, int position,
                                             long id ) {
                        // The cast assumes every adapter item is an LBHistoryDBItem. A suggestion
                        // with a null URL leaves the typed text unchanged.
                        LBHistoryDBItem historyItem =
                                (LBHistoryDBItem) parent.getItemAtPosition( position );
                        String url = historyItem.getUrl();
                        if ( url != null )
                            input.setText( url );
                    }
                } );
        input.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange( View v, boolean hasFocus ) {
                        // The clear button is visible only while the field has focus; INVISIBLE
                        // keeps its layout space when hidden.
                        clearBtn.setVisibility( hasFocus ? View.VISIBLE : View.INVISIBLE );
                    }
                } );
        clearBtn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        input.setText( "" );
                    }
                } );

        builder.setView( contentView );
        final SettingsActivity activity = this;

        builder.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick( DialogInterface dialog, int which ) {
                // Surrounding spaces are trimmed first. An empty result skips checkUrlPrefix, so
                // an empty field is saved as an empty start page instead of being prefixed.
                String inputTxt = input.getText().toString().trim();
                if ( !inputTxt.isEmpty() )
                    inputTxt = WebUtils.checkUrlPrefix( inputTxt );
                // A non-empty URL that URLUtil rejects only raises a toast. AlertDialog buttons
                // dismiss the dialog by default, so the typed text is discarded and the stored
                // start page is kept.
                if ( !WebUtils.urlIsEmpty( inputTxt ) && !URLUtil.isValidUrl( inputTxt ) ) {
                    Toast toast = Toast.makeText( activity,
                            getString( R.string.insert_correct_url ), Toast.LENGTH_LONG );
                    toast.show();
                } else {
                    // The null branch stores an empty string in place of null.
                    mSettings.setStartPage( inputTxt != null ? inputTxt : "" );
                    // Persists only the start page through saveStartPage, then redraws the label
                    // from the stored value.
                    mSettings.saveStartPage();
                    updateTextViewStartPage();
                }
            }
        } );
        builder.setNegativeButton( getString( R.string.cancel ),
                new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog, int which ) {
                        dialog.cancel();
                    }
                } );
        builder.show();
    }

    /**
     * Clears through LBBrowser, then shows a short, middle-priority success notification anchored
     * to mRootLayout. The notification follows whenever clearCacheAndHistory returns normally.
     */
    private void clearAllClick() {
        LBBrowser.clearCacheAndHistory();
        final LBNotification notif = new LBNotification();
        notif.setDuration( LBNotification.Duration.Short );
        notif.setText( getString( R.string.success_clear ) );
        notif.setPriority( LBNotification.Priority.Middle );
        notif.setStatus( OperStatus.makeSuccess( OperStatus.Operation.OTHER ) );
        notif.setVisible( true );
        LBNotificationManager.getInstance().showNotification( notif, mRootLayout );
    }

}
