package org.obvolix.browser.settings;

public class LBConst {

    /**
     * Интервалы показ формы "Оцените" или "Не нужно больше показывать"
     */
    public static class RATE {
        /**
         * The rate prompt appears after this many runs.
         */
        public static final int RATE_AFTER_COUNT_RUNS = 12;
    }

    public static class TRANS {
        /**
         * Translator choice uses these values: 0 for ProMt, 1 for Google.
         */
        public static final int PROMT = 0; //переводчик ProMt, если == 0
        public static final int GOOGLE = 1; //переводчик Google, если == 1
        /**
         * Requests to translate closer than 3000 ms apart fall within this minimum gap.
         */
        public static final long MIN_TRANS_INTERVAL = 3000; // 3 sec
        /**
         * 10 * 1000 gives 10000 ms, i.e. 10 seconds.
         */
        public static final long PROGRESS_DURATION = 10 * 1000; // 10 sec
        public static final String TR_ACTION_TITLE = "Go";
        public static final String CL_WV_ID = "lbcl";
        /**
         * URLs containing this fragment are treated as Google Translate pages.
         */
        public static final String GL_TR_URL_PATTERN = "translate.google";
    }

    public static class TABS {
        /**
         * Upper bound on open tabs.
         */
        public static final int MAX_TABS_COUNT = 9;
    }

    public static class NOTIF {
        public static final int DELAY = 2000; //задержка показа авто-скрываемого сообщения в мс
    }

    public static class HTTP {
        /**
         * The {ver} placeholder is meant to be replaced before use.
         */
        public static final String DEFAULT_UA = "Mozilla/5.0 (Linux; Android; {ver}) AppleWebKit/537 (KHTML, like Gecko) Chrome/53.0 Mobile Safari";

        public static final int CONNECT_TIMEOUT = 6000; //таймаут коннекта http
        public static final int READ_TIMEOUT = 6000; //таймаут чтения http
        /**
         * The reachability check uses shorter timeouts, 4000 ms, than normal requests at 6000 ms.
         */
        public static final int CONNECT_TIMEOUT_IC_PING = 4000; //таймаут коннекта http при проверке доступности google.com
        public static final int READ_TIMEOUT_IC_PING = 4000; //таймаут чтения http при проверке доступности google.com
        public static final String HOST_IC = "https://google.com"; //хост для проверки доступности google.com через https

        public static final String MEDIA_TYPE_JSON = "application/json; charset=utf-8"; //json content-type
        public static final String MEDIA_TYPE_TEXT_PLAIN = "text/plain"; //text content-type
    }

    public static class API {
        public static final String DEFAULT_SERVER_EU = "http://server-eu.example"; //выбор сервера для API по умолчанию
        public static final String DEFAULT_SERVER_RU = "http://server-ru.example"; //выбор сервера для API по умолчанию
        /**
         * The port is kept as a string so it can be joined onto the server address.
         */
        public static final String DEFAULT_PORT = "1818";
    }

    public static class History {
        public static final int PORTION_HISTORY_VIEWS = 12; //порция для подгрузки списка визитов при скроллинге
    }

    public static class AutoCompleteText {
        public static final int MAX_HISTORY_ITEMS = 6;
        public static final int MAX_SUGGESTIONS_ITEMS = 2;
        /**
         * 6 history items plus 2 suggestions gives 8 in total; change the parts, not this sum.
         */
        public static final int TOTAL_ITEMS = MAX_HISTORY_ITEMS + MAX_SUGGESTIONS_ITEMS;
    }

    public static class Core {
        public static final String VERSION = "1.2";
        /**
         * In milliseconds, so 1000 is one second.
         */
        public static final int TRANSLATE_HTTP_TIMEOUT = 1000; //таймаут http для перевода в мс
    }

}
