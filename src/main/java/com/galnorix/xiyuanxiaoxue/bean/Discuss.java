/*
 * Serializable holder for one discussion entry: the poster's avatar, nickname and user id, a
 * comment id, the content, the time, and canDelete and canReply flags stored as ints. Every field
 * except mContent is public, so the content can only be reached through getmContent and
 * setmContent.
 */
package com.galnorix.xiyuanxiaoxue.bean;

import java.io.Serializable;

public class Discuss implements Serializable {
    public String userHeaderUrl;
    public String userNick;
    public int commentID;
    public int userID;
    /**
     * The permission flags are ints, not booleans, so the code that reads them decides which
     * values count as allowed.
     */
    public int canDelete;
    /**
     * This is the only private field; serialization still writes it, but outside code must go
     * through the accessors.
     */
    private String mContent;
    public String time;
    public int canReply;

    public String getmContent() {
        return mContent;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }

    public String getUserNick() {
        return userNick;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public int getCommentID() {
        return commentID;
    }

    public void setCommentID(int commentID) {
        this.commentID = commentID;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public int getCanDelete() {
        return canDelete;
    }

    public void setCanDelete(int canDelete) {
        this.canDelete = canDelete;
    }

    public int getCanReply() {
        return canReply;
    }

    public void setCanReply(int canReply) {
        this.canReply = canReply;
    }

    public String getUserHeaderUrl() {
        return userHeaderUrl;
    }

    public void setUserHeaderUrl(String userHeaderUrl) {
        this.userHeaderUrl = userHeaderUrl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
