/*
 * One dictionary entry, stored as a Cupboard table row: a word and its translation, tagged with
 * the unique name of the dictionary it came from.
 */
package org.obvolix.browser.translator.core.dict;

import nl.qbusict.cupboard.annotation.Index;

public class LBDictWord
{
    /**
     * Position of the entry in the file's words array, set by JsonDictHelper counting up from 0.
     * It is also the row key, since Cupboard maps the _id field to the primary key.
     */
    @Index
    private Long _id;
    @Index
    private String _dictName;
    /**
     * Indexed because getTranslatedWordWithDict looks rows up by _word. It is stored as written in
     * the file, while lookups use a lowercased, trimmed word.
     */
    @Index
    private String _word;
    /**
     * The translation text that the dictionary lookup returns.
     */
    private String _tran;

    //===============================================================================================
    public LBDictWord()
    {
        _id = 0L;
        _dictName = "";
        _word = "";
        _tran = "";
    }
    //===============================================================================================
    public LBDictWord(long id, String dictInfoName, String word, String tran)
    {
        this._id = id;
        this._dictName = dictInfoName;
        this._word = word;
        this._tran = tran;
    }
    //===============================================================================================
    public Long get_id()
    {
        return _id;
    }
//================================================================================================
    public void set_id(Long _id)
    {
        this._id = _id;
    }
    //================================================================================================
    public String get_dictName()
    {
        return _dictName;
    }
    //================================================================================================
    public void set_dictName(String _dictName)
    {
        this._dictName = _dictName;
    }
    //================================================================================================
    public String get_word()
    {
        return _word;
    }
    //================================================================================================
    public void set_word(String _word)
    {
        this._word = _word;
    }
    //================================================================================================
    public String get_tran()
    {
        return _tran;
    }
    //================================================================================================
    public void set_tran(String _tran)
    {
        this._tran = _tran;
    }
    //================================================================================================
}
