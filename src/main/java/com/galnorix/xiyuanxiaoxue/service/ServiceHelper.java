package com.galnorix.xiyuanxiaoxue.service;

public class ServiceHelper {

	public static String URls = "https://notify-portal.example/api/";
	
	public static String URlsh = "https://notify-portal.example/Hybrid/";
	public static String URL(String url) {
		String URl;
		URl = URls + url;
		return URl;
	}

	public static String URL() {
		String URl;
		URl = URls;
		return URl;
	}
	
	public static String URLh(String url) {
		String URl;
		URl = URlsh + url;
		return URl;
	}
	
	public static String URLh() {
		String URl;
		URl = URlsh;
		return URl;
	}
}
