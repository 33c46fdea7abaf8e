/*
 * Holds one survey question: its Type code, its text, its ID and its list of options, all filled
 * through setters. The class comment gives the codes 1, 2 and 3.
 */
package com.galnorix.xiyuanxiaoxue.bean;

import java.util.List;

/**
 * 问卷题目：Type 1 单选，2 多选，3 文字
 */
public class TiData {
	public String Type;
	public String Name;
	public String QuestionID;
	public List<XxData> datas;

	public void setType(String type) {
		Type = type;
	}

	public void setName(String name) {
		Name = name;
	}

	public void setQuestionID(String questionID) {
		QuestionID = questionID;
	}

	public void setDatas(List<XxData> datas) {
		this.datas = datas;
	}
}
