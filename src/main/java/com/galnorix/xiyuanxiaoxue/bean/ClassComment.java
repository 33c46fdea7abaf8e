/*
 * Holds one record's avatar URL, article id, remark, time, isComment flag and card name, and is
 * Serializable so it can travel in an Intent extra or a Bundle. The fields are public and also
 * exposed through getters and setters, so both ways of access read and write the same values.
 */
package com.galnorix.xiyuanxiaoxue.bean;

import java.io.Serializable;

public class ClassComment implements Serializable {
    public String userHeaderUrl;
    public int articleID;
    public String remark;
    public String time;
    /**
     * Kept as a String, not a boolean, so callers compare its text.
     */
    public String isComment;
    public String userCardName;

    public String getIsComment() {
        return isComment;
    }

    public void setIsComment(String isComment) {
        this.isComment = isComment;
    }

    public int getArticleID() {
        return articleID;
    }

    public void setArticleID(int articleID) {
        this.articleID = articleID;
    }

    public String getUserCardName() {
        return userCardName;
    }

    public void setUserCardName(String userCardName) {
        this.userCardName = userCardName;
    }

    public String getUserHeaderUrl() {
        return userHeaderUrl;
    }

    public void setUserHeaderUrl(String userHeaderUrl) {
        this.userHeaderUrl = userHeaderUrl;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
