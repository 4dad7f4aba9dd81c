package org.obvolix.browser.translator.core;

import android.webkit.JavascriptInterface;

/**
 * Bridge between the translation script and native code; only the annotated methods can be called
 * from JavaScript.
 */
public interface ICoreJSInterface
{

    /**
     * Native replies to one request, keyed by the requestId the script passed to
     * onSendHTTPRequest.
     */
    void sendResultToCoreJS(String requestId, String result, String error, String status, String headers);

    /**
     * Reply to a packet request, keyed by the packetId from onSendHTTPRequestPacket.
     */
    void sendResultFromPacketToCoreJS(String packetId, String result, String error);


    @JavascriptInterface
    void setHostInetConnection(String host);

    @JavascriptInterface
    void setUserAgent(String userAgent);

    @JavascriptInterface
    void onStartTransProgress();

    /**
     * Every argument, including timeout, arrives as a String and must be parsed natively.
     */
    @JavascriptInterface
    void onSendHTTPRequest(String requestId, String url, String requestType, String headers, String dataSend, String timeout, String responseType);

    @JavascriptInterface
    void onSendHTTPRequestPacket(String packetId, String url, String dataSend);

    @JavascriptInterface
    void onSuccessFromTransRequest(String packetId);

    @JavascriptInterface
    void onSuccessFromTransRequestPacket(String packetId);

    @JavascriptInterface
    void onErrorFromTransRequest(String text);

    @JavascriptInterface
    void onErrorFromTransRequestPacket(String text);

    @JavascriptInterface
    void onTransWithDictionary(String t);

    @JavascriptInterface
    void onSuccessFromGetUrlForTransPage(String chunk);

    @JavascriptInterface
    void onErrorFromGetUrlForTransPage(String text);

}
