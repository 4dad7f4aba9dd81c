package org.obvolix.browser.translator.lang;

/**
 * One translator language, stored as a Cupboard entity (the language cache). _index keeps the
 * position the backend listed it at; equality is by reference (see LBLangs).
 */
public class LBLang {
    @SuppressWarnings("unused")
    private Long _id;

    @SuppressWarnings("unused")
    private int _index;

    private String _code;

    private String _name;

    private String _enName;

    public LBLang() {
    }

    public LBLang(int index, String code, String name, String enName) {
        _index = index;
        _code = code;
        _name = name;
        _enName = enName;
    }

    public String getCode() {
        return _code;
    }

    /**
     * The language's own (native) name.
     */
    public String getName() {
        return _name;
    }

    public String getEnName() {
        return _enName;
    }
}
