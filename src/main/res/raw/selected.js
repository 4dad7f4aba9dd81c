/* Reports the text selected on the page through lbcl.onReturnSelText(text, listenerID).
   LBBrowser.getJS fills in the listener id and the whole script runs as one javascript: URL,
   so it uses block comments only and ends every statement with a semicolon. */
var lbSel = window.getSelection ? window.getSelection().toString() : '';
var lbEl = document.activeElement;
if (!lbSel && lbEl && (lbEl.tagName == 'TEXTAREA' || lbEl.tagName == 'INPUT') && typeof lbEl.selectionStart == 'number') {
    lbSel = lbEl.value.substring(lbEl.selectionStart, lbEl.selectionEnd);
}
lbcl.onReturnSelText(lbSel, {listenerID});
