package org.obvolix.browser.translator;

import android.support.annotation.NonNull;

import nl.qbusict.cupboard.annotation.Index;

import org.obvolix.browser.translator.core.LBTransDir;

/**
 * класс котрый используется для хранения записей, и их истории на устройстве android.
 */
public class TransItemDBData
{
    /**
     * Written only by the default value and never read through a getter.
     */
    private String theme = ""; // вообще не используется

    /**
     * В конструкторе с параметрами не задается
     */
    private Long _id;

    /**
     * Indexed so history records can be looked up or sorted by time.
     */
    @Index
    private long date;

    /* переводимые тексты */
    @Index
    private String dst;  // в конструкторе с параметрами не задается
    /**
     * Each translated field is indexed so stored history can be searched by any of them.
     */
    @Index
    private String src;
    /* направление перевода */
    @Index
    private String dstLang;
    @Index
    private String srcLang;
    /* переводы */
    @Index
    private String promt;
    @Index
    private String google;

    @Index
    private String version;
    /**
     * Has no index, so queries that filter on it scan every row.
     */
    private boolean manual;

    public TransItemDBData()
    {
        // The empty constructor sets the id to 0 and all texts to empty strings, so getters never
        // return null here.
        _id = 0L;
        date = 0L;
        dst = "";
        src = "";
        dstLang = "";
        srcLang = "";
        promt = "";
        google = "";
    }

    /**
     * This constructor leaves _id and dst as null, so get_id and get_dst return null for such
     * records.
     */
    public TransItemDBData(String _src, String _promt, String _google, String _srcLang, String _dstLang, long _date, String _version, boolean _manual)
    {
        date = _date;
        promt = _promt;
        google = _google;

        src = _src;

        dstLang = _dstLang;
        srcLang = _srcLang;

        version = _version;
        manual = _manual;

    }


    /**
     * Language codes come from transDir, so transDir must not be null.
     */
    public TransItemDBData(String _src, String _promt, String _google, @NonNull LBTransDir transDir, long _date, String _version, boolean _manual)
    {
        // The source language code goes to srcLang and the target code to dstLang.
        this(_src, _promt, _google, transDir.getFromLangCode(), transDir.getToLangCode(), _date, _version, _manual);
    }


    /**
     * id
     */
    public Long get_id()
    {
        return _id;
    }

    /**
     * Время
     */
    public long get_date()
    {
        return date;
    }

    /**
     * Текст на языке источника
     */
    public String get_src()
    {
        return src;
    }

    /**
     * Текст на языке назначения
     */
    public String get_dst()
    {
        return dst;
    }

    /**
     * Перевод полученный с помощью PROMT
     */
    public String get_promt()
    {
        return promt;
    }

    /**
     * Перевод полученный с помощью google
     */
    public String get_google()
    {
        return google;
    }

    /**
     * Язык источника
     */
    public String get_srcLang()
    {
        return srcLang;
    }

    /**
     * язык назначения
     */
    public String get_dstLang()
    {
        return dstLang;
    }

    public String getVersion()
    {
        return version;
    }

    public boolean isManual()
    {
        return manual;
    }

}
