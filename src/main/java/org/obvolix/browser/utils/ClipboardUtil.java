/*
 * Copies text to and reads text from the system clipboard, choosing the old text-only clipboard
 * below Honeycomb and the ClipData-based clipboard from Honeycomb on. Reading and the emptiness
 * check apply the same rule: only a non-empty text counts as content.
 */
package org.obvolix.browser.utils;

import android.content.ClipData;
import android.content.Context;
import android.text.ClipboardManager;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;
import org.obvolix.browser.R;

public class ClipboardUtil {
	@SuppressWarnings("deprecation")
    public static void setText(Context context, String text) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            // pre-Honeycomb
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        }
        else {
            // Honeycomb+
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) 
            		context.getSystemService(Context.CLIPBOARD_SERVICE);                        
            // The same string is stored as both the plain text and the HTML text of the clip.
            ClipData clip = ClipData.newHtmlText("html source", text, text);
            clipboard.setPrimaryClip(clip);
        }          
    }
    
    @SuppressWarnings("deprecation")
    public static String getText(Context context) {
        CharSequence text = null;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            // pre-Honeycomb
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard.hasText()) {
            	text = clipboard.getText();
            	if(text != null && text.length() != 0)
            		return clipboard.getText().toString();
            }
                
        }
        else {
            // Honeycomb+
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
            		context.getSystemService(Context.CLIPBOARD_SERVICE);                        
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
            	// Only the first clip item is read. coerceToText turns a URI or intent item into
            	// text as well, so such clips also count as text.
            	text = clip.getItemAt(0).coerceToText(context);
            	if (text != null && text.length() != 0)
            		return text.toString();                
            }
        }
        return null;
    }
    
    @SuppressWarnings("deprecation")
    public static boolean isEmpty(Context context) {
        CharSequence text = null;
        boolean bRet = true;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            // pre-Honeycomb
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard.hasText()) {
            	text = clipboard.getText();
            	if(text != null && text.length() != 0)
            		bRet = false;
            }   
        }
        else {
            // Honeycomb+
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
            		context.getSystemService(Context.CLIPBOARD_SERVICE);                        
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
            	text = clip.getItemAt(0).coerceToText(context);
            	if (text != null && text.length() != 0)
            		bRet = false;
            }
        }
        return bRet;
    }

	/**
	 * Null or empty text is ignored, with no clipboard write and no toast. Otherwise the toast
	 * confirms the copy.
	 */
	public static void copyTextToClipboard(String text,
                                           Context context) {
		if(!StringUtils.isEmpty(text)) {
		    ClipboardUtil.setText(context, text);

			Toast toast = Toast.makeText(context,  context
					.getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT);
			toast.show();					
		}
	}
}
