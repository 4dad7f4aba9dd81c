/*
 * Holds one saved web page: its title, its original URL and the path of its local copy, each
 * starting as an empty string.
 */
package org.obvolix.browser.saved_pages;

import org.obvolix.browser.utils.TimeUtil;

public class SavedPage {

    /**
     * The id defaults to the current time from TimeUtil, so each new page gets a key without a
     * database lookup.
     */
    private Long _id = getNewId();
    private String title = "";
    private String url = "";
    private String filePath = "";

    public static Long getNewId() {
        return TimeUtil.getCurrentTime();
    }

//setters & getters

    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        this._id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String _title) {
        this.title = _title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String _url) {
        this.url = _url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String _filePath) {
        this.filePath = _filePath;
    }
}
