/*
 * Holds one class member: class name and id, user id, card name, avatar URL, mobile, a Popem role
 * code and a type number, each a public field with a getter and setter. Unlike ClassComment it is
 * not Serializable, so it cannot be put into an Intent extra as a Serializable.
 */
package com.galnorix.xiyuanxiaoxue.bean;

public class ClassUser {
    public String className;
    public String cardName;
    public String headerUrl;
    public int classID;
    public int userID;
    /**
     * Popem is text; ClassUserActivity reads the server key of the same name and shows "0", "1"
     * and "2" as member, administrator and head teacher.
     */
    public String popem;
    public int type;
    public String mobile;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPopem() {
        return popem;
    }

    public void setPopem(String popem) {
        this.popem = popem;
    }

    public int getClassID() {
        return classID;
    }

    public void setClassID(int classID) {
        this.classID = classID;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
