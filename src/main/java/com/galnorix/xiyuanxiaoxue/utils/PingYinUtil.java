/*
 * Turns Chinese characters into lower-case pinyin without tone marks, one character at a time,
 * through pinyin4j.
 */
package com.galnorix.xiyuanxiaoxue.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class PingYinUtil {

	private static HanyuPinyinOutputFormat format() {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		return format;
	}

	/**
	 * Returns null both for characters that have no reading and when the format is rejected, so
	 * callers treat the two cases the same.
	 */
	private static String[] readings(char c) {
		try {
			return PinyinHelper.toHanyuPinyinStringArray(c, format());
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}

	/**
	 * 汉字取其第一个读音，其他字符原样保留
	 */
	public static String getPingYin(String inputString) {
		StringBuilder output = new StringBuilder();
		// The input is trimmed first. For example, " 张三 " becomes zhangsan, while "A1" stays A1.
		for (char c : inputString.trim().toCharArray()) {
			String[] pinyin = readings(c);
			output.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
		}
		return output.toString();
	}

	/**
	 * 首字是否为多音字
	 */
	public static boolean isMultiPinYin(String inputString) {
		String name = inputString.trim();
		if (name.length() == 0) {
			return false;
		}
		// Only the first character after trimming is checked. A non-Chinese first character has
		// null readings and so gives false.
		String[] pinyin = readings(name.charAt(0));
		if (pinyin == null) {
			return false;
		}
		String first = pinyin[0];
		// Readings are compared as strings because, once tones are removed, the readings can
		// repeat the same syllable. Only a different syllable counts as a second reading.
		for (String p : pinyin) {
			if (!p.equals(first)) {
				return true;
			}
		}
		return false;
	}
}
