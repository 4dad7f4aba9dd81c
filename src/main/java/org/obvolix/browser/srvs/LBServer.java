/*
 * Plain data record for one backend server: address, port, locale code and a sort priority. It
 * also carries the _id key that Cupboard uses when LBServers stores it in SQLite.
 */
package org.obvolix.browser.srvs;

public class LBServer {
    @SuppressWarnings("unused")
    private Long _id;

    @SuppressWarnings("unused")
    private String _addr;

    @SuppressWarnings("unused")
    private String _port;

    @SuppressWarnings("unused")
    private String _locale;

    @SuppressWarnings("unused")
    private int _priority;

    public LBServer() {
    }

    /**
     * Leaves _id null. The priority given here is only a starting value, because
     * LBServers.sortServersByPriority overwrites it from the locale code.
     */
    public LBServer(String addr, String port, String localeCode, int priority) {
        _addr = addr;
        _port = port;
        _locale = localeCode;
        _priority = priority;
    }

    public int getPriority() {
        return _priority;
    }

    public void setPriority(int priority) {
        _priority = priority;
    }

    public String getAddr() {
        return _addr;
    }

    public void setAddr(String addr) {
        _addr = addr;
    }

    public String get_port() {
        return _port;
    }

    public void set_port(String _port) {
        this._port = _port;
    }

    public String getLocaleCode() {
        return _locale;
    }

    public void setLocaleCode(String localeCode) {
        _locale = localeCode;
    }

    public Long getId() {
        return _id;
    }

    public void setId(Long _id) {
        this._id = _id;
    }

    /**
     * Joins address and port with a colon, so "host" and "8080" give "host:8080". It returns null
     * if either part is missing rather than a partial address.
     */
    public String getFullAddress() {
        return (_addr != null && _port != null ? _addr + ":" + _port : null);
    }
}
