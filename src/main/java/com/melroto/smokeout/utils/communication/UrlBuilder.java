/*
 * Returns fixed endpoint URLs for contact, the shop-list timestamp and the shop list; none take
 * arguments.
 */
package com.melroto.smokeout.utils.communication;

public class UrlBuilder {
	public static String getContactUrl() {
		return "https://api.example/contact";
	}

	public static String getShopListTimestampUrl() {
		return "https://api.example/shoptimestamp";
	}

	public static String getShopListURL() {
		return "https://api.example/shop";
	}
}
