/*
 * Builds the request URLs and JSON bodies for calls to the browser's server API. A caller picks an
 * APIMethod, gets its URL from makeUrlForMethod by appending a versioned path to the server's full
 * address, and gets the body from makeParamsForMethod. Every body carries the client type, package
 * name and, when it can be resolved, the app version name. Server, settings and language requests
 * also send the system locale, and script requests send the script name.
 */
package org.obvolix.browser.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.obvolix.browser.settings.LBSettings;
import org.obvolix.browser.srvs.LBServer;

/**
 * класс с различными вспомогательными методами для взаимодействия с API сервера
 */
public class LBAPIUtil {

  /**
   * API_VERSION is public and built into every path below, so changing it moves all endpoints
   * together.
   */
  public static final String API_VERSION = "v1.2";
  private static final String PATH_GET_SERVERS = "/browser/api/" + API_VERSION + "/get_servers";
  private static final String PATH_GET_SETTINGS = "/browser/api/" + API_VERSION + "/get_settings";
  private static final String PATH_GET_SCRIPT = "/browser/api/" + API_VERSION + "/get_script";
  private static final String PATH_GET_TRANS_CORE = "/browser/api/" + API_VERSION + "/get_trans_core";
  private static final String PATH_GET_LANGS = "/browser/api/" + API_VERSION + "/get_langs";

  /**
   * Each constant needs both a path case in makeUrlForMethod and a branch in makeParamsForMethod.
   * Without them the URL is only the bare server address and the body is an empty string.
   */
  public enum APIMethod {
    GET_SERVERS,
    GET_SETTINGS,
    GET_SCRIPT,
    GET_TRANS_CORE,
    GET_LANGS
  }

  /**
   * генерация url запроса в принимающий сервер
   *
   * @param method метод к которому необходим запрос
   * @param server сервер на который нужен запрос
   * @return url метода сервера
   */
  public static String makeUrlForMethod(APIMethod method, LBServer server){

    // Every path starts with a slash, so the address is used as given with no separator added. For
    // example, address "A" with GET_LANGS gives "A/browser/api/v1.2/get_langs".
    String result = server.getFullAddress();

    switch (method){
      case GET_SERVERS:
        result += PATH_GET_SERVERS;
        break;
      case GET_SETTINGS:
        result += PATH_GET_SETTINGS;
        break;
      case GET_SCRIPT:
        result += PATH_GET_SCRIPT;
        break;
      case GET_TRANS_CORE:
        result += PATH_GET_TRANS_CORE;
        break;
      case GET_LANGS:
        result += PATH_GET_LANGS;
        break;
    }

    return result;
  }

  /**
   *
   * @param method метод для которого необходимо создать параметры
   * @return данные типа json с параметрами метода
   */
  public static String makeParamsForMethod(APIMethod method, Context context, Object option){
    // The empty string is returned when no branch matches the method, or when the map-to-JSON
    // conversion yields null.
    String result = "";

    // Settings are read only by the branches that add a locale.
    LBSettings settings = LBSettings.getInstance();

    if( method == APIMethod.GET_SERVERS
        || method == APIMethod.GET_SETTINGS
        ){

      Map<String, String> params = new HashMap<>();
        params.put("client", "android");
        String packName = context.getPackageName();
        params.put("pack", packName);
      try {
        // If the package lookup throws NameNotFoundException, the trace is printed and the body is
        // built without the clientvers key instead of failing.
        params.put("clientvers", context.getPackageManager().getPackageInfo(packName, 0).versionName);
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
      // Only GET_SERVERS, GET_SETTINGS and GET_LANGS send the locale.
      params.put("locale", settings.getSysLocaleCode());

      // HashMap keeps no key order, so the key order in the JSON text is not fixed.
      JSONObject jsonObject = WebUtils.mapToJSONObject(params);
      if(jsonObject != null) {
        result = jsonObject.toString();
      }
    }
    else if( method == APIMethod.GET_SCRIPT ){
      Map<String, String> params = new HashMap<>();
        params.put("client", "android");
        String packName = context.getPackageName();
        params.put("pack", packName);
      try {
        params.put("clientvers", context.getPackageManager().getPackageInfo(packName, 0).versionName);
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
      // A null option just leaves out the script key. A non-null option must be a String, or the
      // cast throws ClassCastException.
      if(option != null) {
          // в option находится имя запрашиваемого скрипта
          params.put("script", (String) option);
      }

      JSONObject jsonObject = WebUtils.mapToJSONObject(params);
      if(jsonObject != null) {
        result = jsonObject.toString();
      }
    }
    else if( method == APIMethod.GET_TRANS_CORE ){
        // The translation-core body carries only client, pack and clientvers, with no locale and
        // no script.
        Map<String, String> params = new HashMap<>();
        params.put("client", "android");
        String packName = context.getPackageName();
        params.put("pack", packName);
        try {
            params.put("clientvers", context.getPackageManager().getPackageInfo(packName, 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        JSONObject jsonObject = WebUtils.mapToJSONObject(params);
        if(jsonObject != null) {
            result = jsonObject.toString();
        }
    }
    else if( method == APIMethod.GET_LANGS ){
        Map<String, String> params = new HashMap<>();
        params.put("client", "android");
        String packName = context.getPackageName();
        params.put("pack", packName);
        try {
            params.put("clientvers", context.getPackageManager().getPackageInfo(packName, 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        params.put("locale", settings.getSysLocaleCode());

        JSONObject jsonObject = WebUtils.mapToJSONObject(params);
        if(jsonObject != null) {
            result = jsonObject.toString();
        }
    }

    return result;
  }

  /**
   *
   * @param method метод для которого необходимо создать заголовки
   * @param context контекст основной активности
   * @return заголовок http запроса типа ключ-значение
   */
  public static Map<String, String> makeHeadersForMethod(APIMethod method, Context context){
    return null;
  }
}
