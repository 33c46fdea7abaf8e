/*
 * Holds one option of a survey question: its text, item ID and Type, plus a checked flag that
 * records whether the option is selected.
 */
package com.galnorix.xiyuanxiaoxue.bean;

/**
 * 问卷题目的选项
 */
public class XxData {
	public String Text;
	public String itemID;
	public String Type;
	private boolean checked;

	public void setText(String text) {
		Text = text;
	}

	public void setItemID(String itemID) {
		this.itemID = itemID;
	}

	public void setType(String type) {
		Type = type;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
