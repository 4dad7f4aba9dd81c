/*
 * Bridge between native code and a JavaScript core: annotated methods are callable from script,
 * while the two sendResult methods carry native replies back to it.
 */
package org.obvolix.browser.translator.core;

import android.webkit.JavascriptInterface;

public interface ICoreJSInterface
{

    /**
     * Native replies to one request, keyed by the clientData the script passed to
     * onSendHTTPRequest.
     */
    void sendResultToCoreJS(String url, String method, String result, String jsData, String clientData);

    /**
     * Packet counterpart of sendResultToCoreJS, matched by packetId and clientData.
     */
    void sendResultFromPacketToCoreJS(String requests, String packetId, String clientData);


    @JavascriptInterface
    void setHostInetConnection(String host);

    @JavascriptInterface
    void setUserAgent(String userAgent);

    @JavascriptInterface
    void onStartTransProgress();

    /**
     * Every argument arrives as a String and must be parsed natively.
     */
    @JavascriptInterface
    void onSendHTTPRequest(String url, String method, String headers, String payload, String mediaType, String jsData, String clientData);

    /**
     * Batch form: one requests string, answered together through sendResultFromPacketToCoreJS.
     */
    @JavascriptInterface
    void onSendHTTPRequestPacket(String requests, String packetId, String clientData);

    /**
     * Success and error callbacks come in single and packet pairs, each with one data string.
     */
    @JavascriptInterface
    void onSuccessFromTransRequest(String data);

    @JavascriptInterface
    void onSuccessFromTransRequestPacket(String data);

    @JavascriptInterface
    void onErrorFromTransRequest(String data);

    @JavascriptInterface
    void onErrorFromTransRequestPacket(String data);

    @JavascriptInterface
    void onTransWithDictionary(String data);

    /**
     * Result of asking the script for a page-translation URL.
     */
    @JavascriptInterface
    void onSuccessFromGetUrlForTransPage(String data);

    @JavascriptInterface
    void onErrorFromGetUrlForTransPage(String data);

}
