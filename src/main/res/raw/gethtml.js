/* Sends the page markup through lbcl.onReturnHTMLSrc(html, listenerID).
   LBBrowser.getJS fills in the listener id and the whole script runs as one javascript: URL,
   so it uses block comments only and ends every statement with a semicolon. */
var lbHtml = document.documentElement ? document.documentElement.outerHTML : '';
if (document.doctype) {
    lbHtml = new XMLSerializer().serializeToString(document.doctype) + '\n' + lbHtml;
}
lbcl.onReturnHTMLSrc(lbHtml, {listenerID});
