/*
 * Drives text and page translation through a dedicated WebView that runs a translator core fetched
 * from the API servers, and also fronts the offline dictionary. load reads the language list and
 * the core HTML. translateText queues a TransCoreMsg in mMessages and calls into the core, which
 * answers through the @JavascriptInterface methods with JSON whose "id" picks the queued message.
 * The core also asks this class to make HTTP requests for it, and the answers go back through
 * runFuncInWebView. Most state is static and shared with the singleton: init must run before
 * translating, and free tears everything down so that init and getInstance build it again.
 */
package org.obvolix.browser.translator.core;

import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import java.util.ArrayList;
import java.util.Map;

import nl.qbusict.cupboard.CupboardFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.obvolix.browser.LBBrowser;
import org.obvolix.browser.R;
import org.obvolix.browser.db.LBDBManager;
import org.obvolix.browser.listeners.LBEListener;
import org.obvolix.browser.listeners.LBEListeners;
import org.obvolix.browser.listeners.LBEvent;
import org.obvolix.browser.notifications.LBNotification;
import org.obvolix.browser.notifications.OperStatus;
import org.obvolix.browser.settings.LBConst;
import org.obvolix.browser.settings.LBSettings;
import org.obvolix.browser.srvs.LBServer;
import org.obvolix.browser.translator.ITranslator;
import org.obvolix.browser.translator.PlaceTransText;
import org.obvolix.browser.translator.TransItemDBData;
import org.obvolix.browser.translator.core.dict.IDictionary;
import org.obvolix.browser.translator.core.dict.LBDictManager;
import org.obvolix.browser.translator.core.messages.TransCoreMsg;
import org.obvolix.browser.translator.core.messages.TransData;
import org.obvolix.browser.translator.core.messages.TransPageData;
import org.obvolix.browser.translator.core.messages.TransTextData;
import org.obvolix.browser.translator.lang.LBLang;
import org.obvolix.browser.translator.lang.LBLangs;
import org.obvolix.browser.utils.LBAPIUtil;
import org.obvolix.browser.utils.LBThreads;
import org.obvolix.browser.utils.TimeUtil;
import org.obvolix.browser.utils.WebUtils;
import org.obvolix.browser.view.MainActivity;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LBCoreManager
    implements ICoreJSInterface,
      ITranslator,
      IDictionary
{
  /**
   * Values of a request's "srvType" in onSendHTTPRequestPacket; only SRV_TYPE_PROMT is compared,
   * ignoring case, and any other value, this one included, takes the Google path.
   */
  public final static String SRV_TYPE_GOOGLE = "google";
  public final static String SRV_TYPE_PROMT = "promt";

  /**
   * The singleton: getInstance creates it, free sets it back to null, and it is the object
   * registered with the core WebView as the JavaScript interface.
   */
  private static LBCoreManager mInstance = null;
  /**
   * Set true only by the core page's finish-load callback in loadMainModules, so a failed or
   * pending load leaves it false and the next load tries again.
   */
  private boolean mWebViewCoreIsLoaded;
  private boolean mLangsIsLoaded;
  private static LBDictManager mDictManager;
  private LBLangs mLangs;
  /**
   * Time of the last accepted translateText call; init resets it to 0, so the first request passes
   * checkTransInterval.
   */
  private static long mLastTransTime;
  /**
   * Substring filters read from resources in init: a URL or a text containing any entry is refused
   * for translation.
   */
  private static String[] mTranUrlsFilter;
  private static String[] mTranTextFilter;
  /**
   * Requests sent to the core that still wait for a callback; each callback finds its entry by the
   * "id" in its JSON, and the text success, error and dictionary callbacks remove it.
   */
  private static ArrayList<TransCoreMsg> mMessages;
  private static LBCoreWebView mWebViewCore;
  private static MainActivity mActivity;
  private static ArrayList<Subscription> mSubscriptions;

  private LBCoreManager()
  {
  }

  /**
   * Creates the singleton lazily, together with the subscription list. It must exist before init's
   * UI task runs initCoreWebView, which registers mInstance with the WebView.
   */
  public static LBCoreManager getInstance()
  {
    if (mInstance == null) {
      mInstance = new LBCoreManager();
      mSubscriptions = new ArrayList<Subscription>();
    }
  return mInstance;
  }

  /**
   * Releases the shared state: pending messages are dropped without completing their listeners,
   * the dictionary manager is freed and the singleton is cleared, so a later getInstance gives a
   * new instance whose load fetches the core again. Expects init to have run, since mMessages is
   * cleared without a null check.
   */
  @Override
  public void free()
  {
    if (mSubscriptions != null) {
      for (Subscription sub : mSubscriptions) {
        if(sub.isUnsubscribed())
          sub.unsubscribe();
      }
      mSubscriptions.clear();
    }

    mWebViewCore = null;
    mActivity = null;
    mMessages.clear();
    if (mDictManager != null) {
      mDictManager.free();
      mDictManager = null;
    }

    mInstance = null;
  }

  /**
   * Records the activity on every call, but does the setup only the first time or after free,
   * which nulls mDictManager and so makes wasInitialized false. The WebView is built on the UI
   * thread, as Android requires for WebView work.
   */
  public static void init(final MainActivity activity) {
    mActivity = activity;
    if (!wasInitialized()) {
      mLastTransTime = 0L;
      mDictManager = LBDictManager.getInstance(activity);
      mMessages = new ArrayList();
      LBThreads.runOnUI(activity, new Runnable() {
        public void run() {
          LBCoreManager.initCoreWebView(activity);
        }
      });
      mTranUrlsFilter = activity.getResources().getStringArray(R.array.tran_urls_filter);
      mTranTextFilter = activity.getResources().getStringArray(R.array.tran_text_filter);
    }
  }

  /**
   * init sets both fields together and free nulls mDictManager, so either field being null means
   * setup still has to run.
   */
  private static boolean wasInitialized() {
    return (mDictManager != null) && (mMessages != null);
  }

  /**
   * Runs on an io thread from load and reports through listener on every path. Languages load
   * first, and a failure there ends the call with an error. The core is fetched next. When both
   * are already loaded, it reports success at once.
   */
  private void loadMainModules(final LBEListener listener) { if (!mainModulesLoaded())
    {
      if (!this.mLangsIsLoaded) {
        if (this.mLangs != null)
          this.mLangs.free();
        this.mLangs = new LBLangs();
        this.mLangs.load(mActivity);
        this.mLangsIsLoaded = this.mLangs.isLoaded();
        if (!this.mLangsIsLoaded) {
          LBEListeners.completeListener(listener, LBBrowser.createNotifForError(OperStatus.Operation.LOAD_TRANSLATOR), mActivity);
          return;
        }

        LBBrowser.getInstance().onLangsLoaded();
      }

      // Starts as true when the core is already loaded, so the no-server error check below does
      // not fire after the success report in the else branch.
      boolean webViewCoreWillBeLoaded = this.mWebViewCoreIsLoaded;
      if (!this.mWebViewCoreIsLoaded)
      {
        ArrayList<LBServer> servers = LBBrowser.getInstance().getApiServers();

        // Servers are tried in order with a blocking POST. A null or empty body moves on to the
        // next server; the first non-empty body is loaded into the core WebView and ends the loop.
        for (int i = 0; i < servers.size(); i++) {
          LBServer curServer = servers.get(i);

          final String strCore = WebUtils.sendHttpRequestSync(
                  LBAPIUtil.makeUrlForMethod(LBAPIUtil.APIMethod.GET_TRANS_CORE, curServer),
                  WebUtils.HttpMethod.POST,
                  LBAPIUtil.makeHeadersForMethod(LBAPIUtil.APIMethod.GET_TRANS_CORE, mActivity),
                  LBAPIUtil.makeParamsForMethod(LBAPIUtil.APIMethod.GET_TRANS_CORE, mActivity, null),
                  LBConst.HTTP.MEDIA_TYPE_JSON);

          if ((strCore == null) || (strCore.isEmpty()))
            continue;
          webViewCoreWillBeLoaded = true;

          // WebView calls must run on the UI thread. The listener is completed later, when the
          // core page reports that it has finished loading, not here.
          LBThreads.runOnUI(mActivity, new Runnable() {
            public void run() {
              LBEListener webViewLoadListener = new LBEListener(false, new LBEvent()
              {
                public void onResult(LBNotification result) {
                  if ((result != null) && (result.isSuccess())) {
                    mWebViewCoreIsLoaded = true;
                    LBEListeners.completeListener(listener, LBBrowser.createNotifForSuccess(OperStatus.Operation.LOAD_TRANSLATOR_CORE, null, null), mActivity);
                  } else {
                    LBEListeners.completeListener(listener, LBBrowser.createNotifForError(OperStatus.Operation.LOAD_TRANSLATOR_CORE), mActivity);
                  }
                }
              });
              mWebViewCore.setFinishLoadListener(webViewLoadListener, mActivity);

              mWebViewCore.loadData(strCore, "text/html", "UTF-8");
            }
          });
          break;
        }
      }
      else
        LBEListeners.completeListener(listener, LBBrowser.createNotifForSuccess(OperStatus.Operation.LOAD_TRANSLATOR_CORE, null, null), mActivity);

      /**
       * Если не было найдено ни одного сервера, с которого можно было бы загрузить ядро, то вывожу ошибку
       */
      if (!webViewCoreWillBeLoaded)
        LBEListeners.completeListener(listener, LBBrowser.createNotifForError(OperStatus.Operation.LOAD_TRANSLATOR_CORE), mActivity);
    }
    else
      LBEListeners.completeListener(listener, LBBrowser.createNotifForSuccess(OperStatus.Operation.LOAD_TRANSLATOR_CORE, null, null), mActivity);
  }

  private boolean mainModulesLoaded()
  {
    return (this.mWebViewCoreIsLoaded) && (this.mLangsIsLoaded);
  }

  public boolean isLoadedLangs() {
    return this.mLangsIsLoaded;
  }

  /**
   * Parses a callback's JSON and returns the pending message whose id matches "id", updated in
   * place from the rest of the JSON. Returns null on malformed JSON, a missing id, or an id no
   * longer in mMessages, for example after free cleared it.
   */
  @Nullable
  private TransCoreMsg fromJsonToCoreMessage(String jsonStr)
  {
    TransCoreMsg transCoreMsg;
    try
    {
      JSONObject jsonObj = new JSONObject(jsonStr);
      transCoreMsg = getCoreMessageById(jsonObj.getLong("id"));
      if (transCoreMsg != null)
        transCoreMsg.fromJSON(jsonObj);
    } catch (JSONException e) {
      e.printStackTrace();
      transCoreMsg = null;
    }
    return transCoreMsg;
  }

  /**
   * Linear scan that returns the first message whose data ID equals id, or null when none does.
   */
  private TransCoreMsg getCoreMessageById(long id)
  {
    TransCoreMsg result = null;
    for (TransCoreMsg curMsg : mMessages) {
      if (curMsg.data.getID() == id) {
        result = curMsg;
        break;
      }
    }
    return result;
  }

  /**
   * Calls the core's lbtr function with the message JSON and a fixed "false" flag.
   */
  private void coreTranslateText(String json) {
    String[] params = { json, "false" };

    WebUtils.runFuncInWebView("lbtr", params, mWebViewCore, mActivity);
  }

  private void coreTranslatePage(String json) {
    String[] params = { json };

    WebUtils.runFuncInWebView("getUrlForTrPage", params, mWebViewCore, mActivity);
  }

  @Override
  public LBLang getLangByCode(String code) {
    return this.mLangs == null ? null : this.mLangs.getByCode(code);
  }

  /**
   * Stores a finished translation in the history table through Cupboard; nothing is written when
   * the database or the converted item is null.
   */
  private void addTransHistoryItem(@NonNull TransCoreMsg transMsg)
  {
    SQLiteDatabase db = LBDBManager.getInstance(null).getDB();
    if (db != null) {
      TransItemDBData dbItem = transMsg.toTransDBItem();
      if (dbItem != null)
        CupboardFactory.cupboard().withDatabase(db).put(dbItem);
    }
  }

  /**
   * Sends one promt-type packet request. "payload" must be a JSON object and is sent as its text.
   * Any missing field or request failure is caught, which leaves the empty string as the result.
   */
  private String executePromtRequest(JSONObject jsonParam) {
    String result = "";
    try {
      String url = jsonParam.getString("url");
      WebUtils.HttpMethod method = WebUtils.convertStrToHttpMethod(jsonParam.getString("method"));
      String mediaType = jsonParam.getString("mediaType");

      JSONObject jsonPayload = jsonParam.getJSONObject("payload");
      String payload = jsonPayload.toString();
      Map headersMap = WebUtils.jsonArrayToMap(jsonParam.getJSONArray("headers"));

      result = WebUtils.sendHttpRequestSync(url, method, headersMap, payload, mediaType);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }

  /**
   * Works like executePromtRequest, except that "payload" may be a JSON object or, when reading it
   * as one fails, a plain string.
   */
  private String executeGoogleRequest(JSONObject jsonParam) {
    String result = "";
    try {
      String url = jsonParam.getString("url");
      WebUtils.HttpMethod method = WebUtils.convertStrToHttpMethod(jsonParam.getString("method"));
      String mediaType = jsonParam.getString("mediaType");
      String payload = "";
      try {
        JSONObject jsonPayload = jsonParam.getJSONObject("payload");
        payload = jsonPayload.toString();
      } catch (Exception e) {
        payload = jsonParam.getString("payload");
      }

      Map headersMap = WebUtils.jsonArrayToMap(jsonParam.getJSONArray("headers"));

      result = WebUtils.sendHttpRequestSync(url, method, headersMap, payload, mediaType);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }

  private void invertTransDirInGoogleRequest(JSONObject request) {
    try {
      String oldUrl = request.getString("url");
      int slIdx = oldUrl.indexOf("sl=");
      int tlIdx = oldUrl.indexOf("tl=");
      String slLang = oldUrl.substring(slIdx + 3, slIdx + 5);
      String tlLang = oldUrl.substring(tlIdx + 3, tlIdx + 5);
      oldUrl.replaceAll(oldUrl.substring(slIdx, slIdx + 4), "sl=" + tlLang);
      String newUrl = oldUrl.replaceAll(oldUrl.substring(tlIdx, tlIdx + 4), "tl=" + slLang);
      request.put("url", newUrl);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns the singleton as the core's interface, or null before getInstance or after free.
   */
  public static ICoreJSInterface getInterfaceCoreJS()
  {
    return mInstance;
  }

  /**
   * Error callback for a text request: it removes the pending message and fails its listener, and
   * a message with no listener is simply dropped. When the id is unknown, remove is handed null
   * and changes nothing.
   */
  @Override
  @JavascriptInterface
  public void onErrorFromTransRequest(String data)
  {
    TransCoreMsg transCoreMsg = fromJsonToCoreMessage(data);
    mMessages.remove(transCoreMsg);
    if ((transCoreMsg != null) && (transCoreMsg.listener != null))
      LBEListeners.completeListener(transCoreMsg.listener, LBBrowser.createNotifForError(OperStatus.Operation.TRANSLATE_TEXT), null);
  }

  @Override
  @JavascriptInterface
  public void onErrorFromTransRequestPacket(String data)
  {
    onErrorFromTransRequest(data);
  }

  /**
   * Error callback for a page-URL request. The message stays in mMessages, and the failure is
   * reported as a text-translation error.
   */
  @Override
  @JavascriptInterface
  public void onErrorFromGetUrlForTransPage(String data)
  {
    TransCoreMsg transCoreMsg = fromJsonToCoreMessage(data);
    if ((transCoreMsg != null) && (transCoreMsg.listener != null))
      LBEListeners.completeListener(transCoreMsg.listener, LBBrowser.createNotifForError(OperStatus.Operation.TRANSLATE_TEXT), null);
  }

  /**
   * Success callback for a text request. The progress indicator is stopped and the result is saved
   * to history in every case. The result reaches the caller only if getElapsedTime is at most
   * 10000 and data is set; otherwise the listener gets a null notification. With no listener, the
   * text is shown in a dialog instead.
   */
  @Override
  @JavascriptInterface
  public void onSuccessFromTransRequest(String data)
  {
    TransCoreMsg transCoreMsg = fromJsonToCoreMessage(data);
    mMessages.remove(transCoreMsg);
    if (transCoreMsg != null) {
      LBBrowser bro = LBBrowser.getInstance();
      bro.stopTransProgress(1000L);
      addTransHistoryItem(transCoreMsg);

      if ((transCoreMsg.getElapsedTime() <= 10000L) && (transCoreMsg.data != null)) {
        TransTextData transData = (TransTextData)transCoreMsg.data;
        LBNotification notif = LBBrowser.createNotifForSuccess(OperStatus.Operation.TRANSLATE_TEXT, null, transData);
        if (transCoreMsg.listener != null) {
          LBEListeners.completeListener(transCoreMsg.listener, notif, null);
        } else {
          String srcText = getSrcTransTextFromNotification(notif);
          String[] transText = getTranslatedTextFromNotification(notif);
          bro.showTranslatedText(srcText, transText, PlaceTransText.DIALOG);
        }
      }
      else {
        LBEListeners.completeListener(transCoreMsg.listener, null, null);
      }
    }
  }

  /**
   * Same flow as onSuccessFromTransRequest, except that the success notification also carries the
   * data's Google translation text.
   */
  @Override
  @JavascriptInterface
  public void onSuccessFromTransRequestPacket(String data)
  {
    TransCoreMsg transCoreMsg = fromJsonToCoreMessage(data);
    mMessages.remove(transCoreMsg);
    if (transCoreMsg != null) {
      LBBrowser bro = LBBrowser.getInstance();
      bro.stopTransProgress(1000L);
      addTransHistoryItem(transCoreMsg);

      if ((transCoreMsg.getElapsedTime() <= 10000L) && (transCoreMsg.data != null)) {
        TransTextData transData = (TransTextData)transCoreMsg.data;
        LBNotification notif = LBBrowser.createNotifForSuccess(OperStatus.Operation.TRANSLATE_TEXT, transData.getTranslatedTextGoogle(), transData);
        if (transCoreMsg.listener != null) {
          LBEListeners.completeListener(transCoreMsg.listener, notif, null);
        } else {
          String srcText = getSrcTransTextFromNotification(notif);
          String[] transText = getTranslatedTextFromNotification(notif);
          bro.showTranslatedText(srcText, transText, PlaceTransText.DIALOG);
        }
      }
      else {
        LBEListeners.completeListener(transCoreMsg.listener, null, null);
      }
    }
  }

  /**
   * Completes the listener with the translated-page URL from the message's data; the cast expects
   * a TransPageData.
   */
  @Override
  @JavascriptInterface
  public void onSuccessFromGetUrlForTransPage(String data)
  {
    TransCoreMsg transCoreMsg = fromJsonToCoreMessage(data);
    if ((transCoreMsg != null) && (transCoreMsg.listener != null)) {
      TransPageData transData = (TransPageData)transCoreMsg.data;
      LBEListeners.completeListener(transCoreMsg.listener, LBBrowser.createNotifForSuccess(OperStatus.Operation.TRANSLATE_TEXT, transData.getTargetUrl(), null), null);
    }
  }

  /**
   * Performs an HTTP request for the core and returns the body through sendResultToCoreJS, but
   * only when clientData names a pending message. If the headers cannot be parsed, no request is
   * sent and an empty result is returned. Values are escaped with escapeEcmaScript because
   * runFuncInWebView hands them to a JavaScript function.
   */
  @Override
  @JavascriptInterface
  public void onSendHTTPRequest(String url, String method, String headers, String payload, String mediaType, String jsData, String clientData)
  {
    TransCoreMsg transCoreMsg = fromJsonToCoreMessage(clientData);
    if (transCoreMsg != null) {
      Map headersMap = WebUtils.jsonStrArrayKeyValueToMap(headers);
      if (headersMap == null)
        sendResultToCoreJS(url, method, "",
          StringEscapeUtils.escapeEcmaScript(jsData),
          StringEscapeUtils.escapeEcmaScript(clientData));
      else {
        WebUtils.HttpMethod httpMethod = WebUtils.convertStrToHttpMethod(method);
        String result = WebUtils.sendHttpRequestSync(url, httpMethod, headersMap, payload, mediaType);
        // A failed request goes back as an empty string, never as null.
        if (result == null)
          result = "";
        sendResultToCoreJS(url, method,
          StringEscapeUtils.escapeEcmaScript(result),
          StringEscapeUtils.escapeEcmaScript(jsData),
          StringEscapeUtils.escapeEcmaScript(clientData));
      }
    }
  }

  /**
   * Runs a JSON array of requests one after another on the calling thread, then answers once with
   * the same array, each object holding its body under "res". It runs only when clientData matches
   * a pending message and requests is not empty.
   */
  @Override
  @JavascriptInterface
  public void onSendHTTPRequestPacket(final String requests, final String packetId, String clientData)
  {
    final TransCoreMsg transCoreMsg = fromJsonToCoreMessage(clientData);
    if ((transCoreMsg != null) && (!TextUtils.isEmpty(requests))) {
          JSONArray jsonRespArray = new JSONArray();
          try {
            JSONArray jsonRequests = new JSONArray(requests);
            for (int i = 0; i < jsonRequests.length(); i++) {
              JSONObject jsonRequest = jsonRequests.getJSONObject(i);
              // A JSON error stops the loop, but the requests already done are still sent back.
              // For example, if the third object lacks "srvType", the first two go back with their
              // results, and an unparsable array sends back an empty one.
              if (jsonRequest.getString("srvType").equalsIgnoreCase(SRV_TYPE_PROMT))
                jsonRequest.put("res", executePromtRequest(jsonRequest));
              else {
                jsonRequest.put("res", executeGoogleRequest(jsonRequest));
              }
              jsonRespArray.put(jsonRequest);
            }
          } catch (JSONException e) { e.printStackTrace(); }

          String result = jsonRespArray.toString();
          sendResultFromPacketToCoreJS(StringEscapeUtils.escapeEcmaScript(result),
                  packetId, StringEscapeUtils.escapeEcmaScript(clientData));
    }
  }

  /**
   * The core asks for a dictionary lookup instead. The pending message is removed, and its data,
   * expected to be TransTextData, goes to requestTranslateWordWithDict together with its listener.
   */
  @Override
  @JavascriptInterface
  public void onTransWithDictionary(String data)
  {
    TransCoreMsg transCoreMsg = fromJsonToCoreMessage(data);
    mMessages.remove(transCoreMsg);
    if ((transCoreMsg != null) && (transCoreMsg.listener != null))
      requestTranslateWordWithDict(transCoreMsg.data, transCoreMsg.listener);
  }

  /**
   * Stores and persists a user agent sent by the core; null or empty values are ignored.
   */
  @Override
  @JavascriptInterface
  public void setUserAgent(String userAgent)
  {
    if (!StringUtils.isEmpty(userAgent)) {
      LBSettings settings = LBSettings.getInstance();
      settings.setUserAgentForCore(userAgent);
      settings.saveUserAgentForCore();
    }
  }

  /**
   * Stores and persists the host address sent by the core; null or empty values are ignored.
   */
  @Override
  @JavascriptInterface
  public void setHostInetConnection(String ip)
  {
    if (!StringUtils.isEmpty(ip)) {
      LBSettings settings = LBSettings.getInstance();
      settings.setHostIC(ip);
      settings.saveHostIC();
    }
  }

  @Override
  @JavascriptInterface
  public void onStartTransProgress()
  {
    LBBrowser.getInstance().startTransProgress();
  }

  /**
   * Calls the core's onResultFromClientHTTPRequest with the five values in this order; callers
   * escape them first.
   */
  @Override
  public void sendResultToCoreJS(String url, String method, String result, String jsData, String clientData)
  {
    String[] params = { url, method, result, jsData, clientData };

    WebUtils.runFuncInWebView("onResultFromClientHTTPRequest", params, mWebViewCore, mActivity);
  }

  @Override
  public void sendResultFromPacketToCoreJS(String requests, String packetId, String clientData)
  {
    String[] params = { requests, packetId, clientData };

    WebUtils.runFuncInWebView("onResultFromClientHTTPRequestPacket", params, mWebViewCore, mActivity);
  }

  /**
   * Looks the source word up in the local dictionary. No entry fails the listener; a hit completes
   * it with the word as the notification text. The cast expects the TransTextData built by
   * translateText.
   */
  public void requestTranslateWordWithDict(TransData request, final LBEListener dictListener)
  {
    TransTextData transData = (TransTextData)request;
    String word = mDictManager.getTranslatedWordWithDict(transData.getSrcText());
    if (word == null) {
      LBEListeners.completeListener(dictListener, LBBrowser.createNotifForError(OperStatus.Operation.TRANSLATE_TEXT), null);
    } else {
      // The listeners show the data's translations, so the word stands in for every server.
      transData.setTranslatedText(word);
      LBEListeners.completeListener(dictListener, LBBrowser.createNotifForSuccess(OperStatus.Operation.TRANSLATE_TEXT, word, transData), null);
    }
  }

  /**
   * Asks the default page engine for the translated-page URL. Any exception keeps the input URL,
   * so translatePage then opens the same page again.
   */
  private String getUrlForTrPage(String url, LBTransDir transDir)
  {
    String trPageUrl = url;
    try {
      trPageUrl = LBSettings.getInstance().getDefaultTransPageEngine().getUrlForTrPage(url, transDir);
    } catch (Exception e) {
    }
    return trPageUrl;
  }

  private static void initCoreWebView(MainActivity activity) {
    mWebViewCore = new LBCoreWebView(activity);
    mWebViewCore.setWebChromeClient(new WebChromeClient());
    mWebViewCore.setWebViewClient(new LBCoreWebClient());
    WebSettings webSettings = mWebViewCore.getSettings();
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
      webSettings.setAllowUniversalAccessFromFileURLs(true);
    webSettings.setJavaScriptEnabled(true);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setAllowFileAccess(true);
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
      webSettings.setAllowUniversalAccessFromFileURLs(true);
    mWebViewCore.addJavascriptInterface(mInstance, LBConst.TRANS.CL_WV_ID);
  }

  /**
   * Реализация ITranslator
   */

  @Override
  public boolean isLoaded() {
    return  mainModulesLoaded();
  }

  /**
   * Runs loadMainModules on an io thread because it makes blocking network requests. The outcome
   * goes to listener, so the Observable's value and its errors are ignored.
   */
  @Override
  public void load(final MainActivity activity, final LBEListener listener) {
    Observable.create(new Observable.OnSubscribe<Boolean>()
    {
      @Override
      public void call(Subscriber<? super Boolean> subscriber) {
        loadMainModules(listener);

        subscriber.onNext(true);
        subscriber.onCompleted();
      }
    })
      .subscribeOn(Schedulers.io())
      .observeOn(Schedulers.io())
      .subscribe(
              new Action1<Boolean>()
              {
                public void call(Boolean success)
                {

                }
              }
              , new Action1<Throwable>()
              {
                public void call(Throwable throwable)
                {

                }
              });
  }

  /**
   * Queues a text request and sends it to the core. Double quotes become single quotes first, so
   * say "hi" becomes say 'hi', because in a regex replacement the backslash escapes the
   * apostrophe. Within the minimum interval nothing is sent, and the listener gets a null
   * notification. Requires init, which creates mMessages.
   */
  @Override
  public void translateText(String text, LBEListener listener) {
    LBTransDir defTransDir = LBBrowser.getDefaultTransDir();
    text = text.replaceAll("\"", "\\'");
    if (checkTransInterval()) {
      // The time is recorded before sending, so a request that later fails still counts toward the
      // interval.
      setLastTransTime(TimeUtil.getCurrentTime());

      TransData trData = new TransTextData(text, defTransDir);
      TransCoreMsg message = new TransCoreMsg(trData, listener);
      mMessages.add(message);

      String json = message.toJSON();
      coreTranslateText(json);
    }
    else if(listener != null) {
      LBEListeners.completeListener(listener, null, mActivity);
    }
  }

  /**
   * Opens the translated version of url in the active tab. Filtered URLs and an invalid default
   * direction do nothing, and an empty engine URL opens nothing.
   */
  @Override
  public void translatePage(String url)  {
    for (int i = 0; i < mTranUrlsFilter.length; i++) {
      if (url.contains(mTranUrlsFilter[i]))
        return;
    }

    LBTransDir defTransDir = LBBrowser.getDefaultTransDir();
    if (!defTransDir.isInvalid()) {
      String trPageUrl = getUrlForTrPage(url, defTransDir);
      if (!TextUtils.isEmpty(trPageUrl))
        LBBrowser.getInstance().openUrlForActiveTab(trPageUrl);
    }
  }

  /**
   * Returns false when the text contains any filter entry as a substring; with an empty filter
   * array, every text passes.
   */
  @Override
  public boolean canTranslateText(String text) {
    for (int i = 0; i < mTranTextFilter.length; i++) {
      if (text.contains(mTranTextFilter[i]))
        return false;
    }
    return true;
  }

  @Override
  public boolean canTranslatePage(String url) {
    for (int i = 0; i < mTranUrlsFilter.length; i++) {
      if (url.contains(mTranUrlsFilter[i]))
        return false;
    }
    return true;
  }

  /**
   * Requires load to have created mLangs, which getLangByCode checks and these two methods do not.
   */
  @Override
  public ArrayList<LBLang> getFromLangs()  {
    return this.mLangs.getArrayOfLangs();
  }

  @Override
  public ArrayList<LBLang> getToLangs(LBLang fromLang)  {
    return this.mLangs.getPairsForLang(fromLang);
  }

  /**
   * Any failure, such as a null notification or data of another type, gives null.
   */
  @Override
  public String getSrcTransTextFromNotification(LBNotification transNotification)  {
    try {
      TransTextData transData = (TransTextData)transNotification.getData();
      return transData != null ? transData.getSrcText() : null;
    } catch (Exception e) {
    }return null;
  }

  /**
   * Follows the same null rules as getSrcTransTextFromNotification.
   */
  @Override
  public String[] getTranslatedTextFromNotification(LBNotification transNotification)  {
    try {
      TransTextData transData = (TransTextData)transNotification.getData();
      return transData != null ? transData.getTranslatedText() : null;
    } catch (Exception e) {
    }return null;
  }

  /**
   * Реализация IDictionary
   */

  public static IDictionary getInterfaceDictionary() {
    return mInstance;
  }

  /**
   * Dictionary calls go to mDictManager, which exists only after init and before free.
   */
  @Override
  public boolean dictionaryIsLoaded() {
    return mDictManager.dictionaryIsLoaded();
  }

  @Override
  public void loadDictionary(final MainActivity activity, final LBEListener listener) {
    mDictManager.loadDictionary(activity, listener);
  }

  @Override
  public boolean translatorIsOFF() {
    return LBSettings.getInstance().isTransOFF();
  }

  @Override
  public boolean translatorIsON() {
    return !LBSettings.getInstance().isTransOFF();
  }

  @Override
  public void setTranslatorOFF() {
  }

  @Override
  public void setTranslatorON() {

  }

  /**
   * Реализация общедоступных методов для работы с классом LBCoreManager
   */

  public boolean checkTransInterval() {
    // The comparison is strict: a call exactly MIN_TRANS_INTERVAL after the last accepted one is
    // still refused.
    return TimeUtil.getCurrentTime() - mLastTransTime > LBConst.TRANS.MIN_TRANS_INTERVAL;
  }

  /**
   * translateText calls this with the current time for each accepted request.
   */
  public void setLastTransTime(long transTime) {
    mLastTransTime = transTime;
  }
}
