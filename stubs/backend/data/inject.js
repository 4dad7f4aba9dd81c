/* Stand-in for the browser's backend page script: a small working replacement written for this project.
   The app runs it on every page inside a function, with its three placeholders filled in (LBBrowser.getJS),
   through a javascript: address: so no line comments, and every statement ends with a semicolon. */
var w = window;
var d = document;
function lbWordAt(x, y) {
    var r = d.caretRangeFromPoint ? d.caretRangeFromPoint(x, y) : null;
    if (!r || r.startContainer.nodeType != 3) {
        return '';
    }
    var s = r.startContainer.data, b = r.startOffset, e = b, sep = /[\s.,;:!?()"]/;
    while (b > 0 && !sep.test(s.charAt(b - 1))) {
        b--;
    }
    while (e < s.length && !sep.test(s.charAt(e))) {
        e++;
    }
    return s.substring(b, e);
}
function lbInLink(n) {
    for (; n; n = n.parentNode) {
        if (n.nodeName == 'A') {
            return true;
        }
    }
    return false;
}
if (!w.lbTrBtn && d.body) {
    w.lbTrBtn = d.createElement('div');
    w.lbTrBtn.style.cssText = 'position:fixed;right:12px;bottom:12px;z-index:2147483647;padding:8px 12px;' +
        'border-radius:16px;background:rgba(33,150,243,0.9);color:white;font:bold 14px sans-serif;';
    w.lbTrBtn.onmousedown = w.lbTrBtn.ontouchstart = function () {
        w.lbSel = String(w.getSelection()).trim();
    };
    w.lbTrBtn.onclick = function (e) {
        var t = w.lbSel || String(w.getSelection()).trim();
        w.lbSel = '';
        e.stopPropagation();
        if (t && !w.lbTrOFF) {
            lbcl.onRequestTransText(t, 'false');
        }
    };
    d.body.appendChild(w.lbTrBtn);
    d.addEventListener('click', function (e) {
        if (w.lbTrOFF || String(w.getSelection()).trim() || lbInLink(e.target)) {
            return;
        }
        var word = lbWordAt(e.clientX, e.clientY);
        if (word) {
            lbcl.onRequestTransText(word, 'true');
        }
    }, false);
    w.lbReportSel = function (e) {
        if (e.target == w.lbTrBtn) {
            return;
        }
        setTimeout(function () {
            var t = String(w.getSelection()).trim();
            if (t) {
                lbcl.onReturnSelText(t);
            }
        }, 0);
    };
    d.addEventListener('mouseup', w.lbReportSel, false);
    d.addEventListener('touchend', w.lbReportSel, false);
}
w.lbShowTrBtn = function () {
    if (w.lbTrBtn) {
        w.lbTrBtn.style.display = (w.lbTrOFF || w.lbTrBtnHidden) ? 'none' : 'block';
    }
};
w.setLbTransOFF = function (off) {
    w.lbTrOFF = String(off) == 'true';
    w.lbShowTrBtn();
};
w.setHiddenLbTrBtn = function (hidden) {
    w.lbTrBtnHidden = String(hidden) == 'true';
    w.lbShowTrBtn();
};
w.setLbTrBtnTitle = function (title) {
    if (w.lbTrBtn) {
        w.lbTrBtn.textContent = title;
    }
};
w.clearSelection = function () {
    w.getSelection().removeAllRanges();
};
w.lbTrBtnHidden = String({hideTrButton}) == 'true';
w.setLbTransOFF({lbtrOFF});
w.setLbTrBtnTitle(String({trBtnTitle}).toUpperCase());
