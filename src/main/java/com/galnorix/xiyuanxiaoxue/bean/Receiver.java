/*
 * Serializable notice recipient with a checked flag. Equality and hashing go by userIDn alone, so
 * two objects with the same ID but different nicknames or checked states count as one in sets and
 * lookups.
 */
package com.galnorix.xiyuanxiaoxue.bean;

import java.io.Serializable;

/**
 * 通知的接收人（按用户ID判断是否相同）
 */
public class Receiver implements Serializable {
	private static final long serialVersionUID = 1L;
	public String userIDn;
	public String nickName;
	private boolean checked;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public boolean equals(Object o) {
		// Equality needs a non-null userIDn on this object; otherwise the result is false.
		return o instanceof Receiver && userIDn != null && userIDn.equals(((Receiver) o).userIDn);
	}

	@Override
	public int hashCode() {
		return userIDn == null ? 0 : userIDn.hashCode();
	}
}
