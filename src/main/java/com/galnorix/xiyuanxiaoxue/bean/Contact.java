/*
 * Plain holder for one phone contact: id, name, number, pinyin and group letter, plus a checked
 * flag for selection lists.
 */
package com.galnorix.xiyuanxiaoxue.bean;

/**
 * 手机联系人
 */
public class Contact {
	public long id;
	public String name;
	public String number;
	public String pinyin;
	/** 分组字母 */
	public String catalog;
	private boolean checked;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
