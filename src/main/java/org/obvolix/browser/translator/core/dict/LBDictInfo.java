/*
 * Header record of a dictionary, stored by Cupboard as a table row: the language pair, names,
 * version and declared word count. JsonDictHelper builds it with the full constructor from the
 * file's info object. LBDictManager reads it back by id to decide whether a dictionary is present.
 * The unique name is the key that ties the word rows to this dictionary.
 */
package org.obvolix.browser.translator.core.dict;

public class LBDictInfo {
    private String _from;
    private String _to;
    private String _name;
    private String _subName;
    /**
     * The concatenation of _name and _subName, copied into every word row as its dictionary name.
     */
    private String _uniqueName;
    private String _sinonym;
    private String _subSinonym;
    private String _version;
    /**
     * Row key; Cupboard maps the field named _id to the table's primary key.
     */
    private Long _id;
    /**
     * The number of words the file declares, used by JsonDictHelper to pace its progress
     * notifications.
     */
    private int _wordCount;

    //======================================================================================================
    public LBDictInfo() {
        _id = 0L;
        _wordCount = 0;
        _from = "";
        _to = "";
        _name = "";
        _subName = "";
        _uniqueName = "";
        _sinonym = "";
        _subSinonym = "";
        _version = "";
    }
    //======================================================================================================
    public LBDictInfo(long id, String from, String to, String name, String sub_name,
                      String sinonym, String subsinonym, String ver, int wordCount) {
        _id = id;
        _from = from;
        _to = to;
        _name = name;
        _subName = sub_name;
        _sinonym = sinonym;
        _subSinonym = subsinonym;
        _version = ver;
        _wordCount = wordCount;
        // The unique name is built only here; for example name "Main" and sub name "Short" give
        // "MainShort". Later calls to set_name or set_subName leave it unchanged.
        _uniqueName = _name + _subName;
    }
    //======================================================================================================
    public String get_from() {
        return _from;
    }
    //======================================================================================================
    public void set_from(String from) {
        this._from = from;
    }
    //======================================================================================================
    public String get_to() {
        return _to;
    }
    //======================================================================================================
    public void set_to(String to) {
        this._to = to;
    }
    //======================================================================================================
    public String get_name() {
        return _name;
    }
    //======================================================================================================
    public void set_name(String name) {
        this._name = name;
    }
    //======================================================================================================
    public String get_subName() {
        return _subName;
    }
    //======================================================================================================
    public void set_subName(String subName) {
        this._subName = subName;
    }
    //======================================================================================================
    public String get_uniqueName() {
        return _uniqueName;
    }
    //======================================================================================================
    public void set_uniqueName(String uniqueName) {
        // Overrides the derived value directly; nothing keeps it in step with _name and _subName.
        this._uniqueName = uniqueName;
    }
    //======================================================================================================
    public String get_sinonym() {
        return _sinonym;
    }
    //======================================================================================================
    public void set_sinonym(String sinonym) {
        this._sinonym = sinonym;
    }
    //======================================================================================================
    public String get_subSinonym() {
        return _subSinonym;
    }
    //======================================================================================================
    public void set_subSinonym(String subSinonym) {
        this._subSinonym = subSinonym;
    }
    //======================================================================================================
    public String get_version() {
        return _version;
    }
    //======================================================================================================
    public void set_version(String version) {
        this._version = version;
    }
    //======================================================================================================
    public int get_wordCount() {
        return _wordCount;
    }
    //======================================================================================================
    public void set_wordCount(int wordCount) {
        this._wordCount = wordCount;
    }
    //======================================================================================================
    public long get_id() {
        return _id;
    }
    //======================================================================================================
    public void set_id(long id) {
        this._id = id;
    }
    //======================================================================================================
}
