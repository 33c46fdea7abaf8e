/*
 * Provides null-or-empty checks overloaded by argument type. Each valid returns true only when the
 * argument is non-null and holds content.
 */
package com.galnorix.xiyuanxiaoxue.utils;

import android.util.Pair;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class T {
	public static boolean valid(String pStr) {
		return pStr != null && pStr.length() > 0;
	}

	public static boolean valid(JSONObject pObj) {
		return pObj != null && pObj.length() > 0;
	}

	public static boolean valid(JSONArray pArray) {
		return pArray != null && pArray.length() > 0;
	}

	public static boolean valid(ArrayList<?> pList) {
		return pList != null && pList.size() > 0;
	}

	public static boolean valid(List<?> pList) {
		return pList != null && pList.size() > 0;
	}

	/**
	 * For references, the result is valid only while the referent has not been cleared.
	 */
	public static boolean valid(SoftReference<?> ref) {
		return ref != null && ref.get() != null;
	}

	public static boolean valid(WeakReference<?> ref) {
		return ref != null && ref.get() != null;
	}

	/**
	 * A Pair needs both of its elements to be non-null.
	 */
	public static boolean valid(Pair<?, ?> pair) {
		return pair != null && pair.first != null && pair.second != null;
	}

	/**
	 * The name must be a non-empty string, but the value only needs to be non-null, so an empty
	 * value still passes.
	 */
	public static boolean valid(NameValuePair nameValue) {
		return nameValue != null && valid(nameValue.getName())
				&& nameValue.getValue() != null;
	}
}
