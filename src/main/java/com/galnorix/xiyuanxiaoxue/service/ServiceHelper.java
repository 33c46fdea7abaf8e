/*
 * Joins relative endpoint paths onto two fixed base addresses, one for API calls and one for
 * hybrid pages, adding no separator between them.
 */
package com.galnorix.xiyuanxiaoxue.service;

public class ServiceHelper {

	public static String URls = "https://notify-portal.example/api/";
	
	public static String URlsh = "https://notify-portal.example/Hybrid/";
	public static String URL(String url) {
		return URls + url;
	}

	public static String URL() {
		return URls;
	}
	
	public static String URLh(String url) {
		return URlsh + url;
	}
	
	public static String URLh() {
		return URlsh;
	}
}
