/*
 * Holds one question: its id, its content text, an int type and two string lists, num and
 * singlenum, each with a getter and setter.
 */
package com.galnorix.xiyuanxiaoxue.bean;

import java.util.List;

public class QuestionRes {
    public List<String> num;
    /**
     * The field name is capitalised, so setQuestionID can assign it without "this": the lowercase
     * parameter does not shadow it.
     */
    public String QuestionID;
    public String quesContent;
    public int type;
    public List<String> singlenum;

    public List<String> getSinglenum() {
        return singlenum;
    }

    public void setSinglenum(List<String> singlenum) {
        this.singlenum = singlenum;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getQuesContent() {
        return quesContent;
    }

    public void setQuesContent(String quesContent) {
        this.quesContent = quesContent;
    }

    public String getQuestionID() {
        return QuestionID;
    }

    public void setQuestionID(String questionID) {
        QuestionID = questionID;
    }

    public List<String> getNum() {
        return num;
    }

    public void setNum(List<String> num) {
        this.num = num;
    }
}
