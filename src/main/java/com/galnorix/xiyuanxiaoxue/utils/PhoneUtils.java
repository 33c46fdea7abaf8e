/*
 * Cleans a phone string down to eleven digits beginning with 1, or returns null when that cannot
 * be done.
 */
package com.galnorix.xiyuanxiaoxue.utils;

public class PhoneUtils {
	public static String mobileIt(String strPhone){
		if (strPhone == null || strPhone.length()<11)
			return null;
		String strRet = "";
		int index = 0;
		// A leading +86 is skipped before the digits are collected.
		if (strPhone.startsWith("+86"))
			index = 3;
		for (; index < strPhone.length(); index++) {
			char c = strPhone.charAt(index);
			if (c >= '0' && c <= '9')
				strRet += c;
		}
		if (strRet.length() < 11 || strRet.charAt(0) != '1')
			return null;
		if (strRet.length()>11)
			strRet = strRet.substring(0, 11);
		return strRet;
	}
}
