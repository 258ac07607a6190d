/*
 * Builds server-relative request paths by appending fixed segments to "/relative/".
 * Senior-specific paths all start from "/relative/seniors/<username>" and add a suffix. Refresh,
 * photo and contact paths extend those suffixes further. Each segment carries its own slashes and
 * nothing inserts separators, so the segment constants and the append order together decide the
 * final path.
 */
package com.valsalia.mdm.relative.helpers;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlHelper {
	private static final String REQUEST_URL_REGISTRATION = "register";
	public static final String REQUEST_URL_TEST_SENIOR = "/test/notification/";
	public static final String REQUEST_URL_RELATIVE_ME = "me";
	public static final String REQUEST_URL_SENIORS = "seniors/";
	private static final String REQUEST_URL_DEVICE_SETTINGS = "/settings";
	private static final String REQUEST_URL_DEVICE_METRICS = "/status";
	private static final String REQUEST_URL_REFRESH = "/refresh";
	private static final String REQUEST_URL_FILES = "/files/";
	private static final String REQUEST_URL_RECOMMENDATION = "/recommendation";
	private static final String REQUEST_URL_RECOMMENDATION_CONTACT = "/contact/";
	private static final String REQUEST_URL_RECOMMENDATION_PHOTO = "/photo/";
	private static final String REQUEST_URL_RECOMMENDATION_APP = "/app";
	private static final String REQUEST_URL_NOTIFICATIONS = "notifications";

	/**
	 * Every builder starts with this prefix, so changing it moves all endpoints at once.
	 */
	public final static String REQUEST_URL_BASE = "/relative/";

	public static String getRegistrationUrl() {
		StringBuilder url = new StringBuilder();
		url.append(REQUEST_URL_BASE).append(REQUEST_URL_REGISTRATION);
		return url.toString();
	}

	/**
	 * Returns the builder rather than a string so callers can keep appending. For username "u1" it
	 * holds "/relative/seniors/u1"; the username is appended without encoding.
	 */
	private static StringBuilder getSeniorBaseUrl(String username) {
		StringBuilder url = new StringBuilder();
		url.append(REQUEST_URL_BASE).append(REQUEST_URL_SENIORS).append(username);
		return url;
	}

	/**
	 * Connection requests and senior info resolve to the same path.
	 */
	public static String getConnectionRequestUrl(String username) {
		return getSeniorBaseUrl(username).toString();
	}

	/**
	 * Yields "/relative/seniors/" with a trailing slash and no username.
	 */
	public static String getListSeniorsUrl() {
		StringBuilder url = new StringBuilder();
		url.append(REQUEST_URL_BASE).append(REQUEST_URL_SENIORS);
		return url.toString();
	}

	public static String getSeniorInfoUrl(String username) {
		return getConnectionRequestUrl(username);
	}

	public static String getDeviceMetricsUrl(String username) {
		StringBuilder url = getSeniorBaseUrl(username);
		url.append(REQUEST_URL_DEVICE_METRICS);
		return url.toString();
	}

	/**
	 * Example: username "u1" gives "/relative/seniors/u1/status/refresh".
	 */
	public static String getRefreshDeviceMetricsUrl(String username) {
		return getDeviceMetricsUrl(username) + REQUEST_URL_REFRESH;
	}

	public static String getDeviceSettingsUrl(String username) {
		StringBuilder url = getSeniorBaseUrl(username);
		url.append(REQUEST_URL_DEVICE_SETTINGS);
		return url.toString();
	}

	/**
	 * Example: username "u1" gives "/relative/seniors/u1/settings/refresh".
	 */
	public static String getRefreshDeviceSettingsUrl(String username) {
		return getDeviceSettingsUrl(username) + REQUEST_URL_REFRESH;
	}

	/**
	 * The file name is appended as given, without URL encoding.
	 */
	public static String getQuickContactsUrl(String username, String fileName) {
		StringBuilder url = getSeniorBaseUrl(username);
		url.append(REQUEST_URL_FILES).append(fileName);
		return url.toString();
	}

	private static StringBuilder getRecommendationUrl(String username) {
		StringBuilder url = getSeniorBaseUrl(username);
		url.append(REQUEST_URL_RECOMMENDATION);
		return url;
	}

	public static String getRecommendationAppUrl(String username) {
		StringBuilder url = getRecommendationUrl(username);
		url.append(REQUEST_URL_RECOMMENDATION_APP);
		return url.toString();
	}

	/**
	 * Unlike the other file paths, the file name is UTF-8 URL-encoded, so spaces and slashes
	 * become escapes. If encoding fails, the error is logged and the photo segment is dropped,
	 * leaving "/relative/seniors/<username>/recommendation".
	 */
	public static String getRecommendationPhotoUrl(String username, String fileName) {
		StringBuilder url = getRecommendationUrl(username);

		try {
			String picturePath = URLEncoder.encode(fileName, "UTF-8");
			url.append(REQUEST_URL_RECOMMENDATION_PHOTO).append(picturePath);
		} catch (UnsupportedEncodingException e) {
			Log.e("Share image", e.getMessage());
		}

		return url.toString();
	}

	/**
	 * Example: "u1" and "c.vcf" give "/relative/seniors/u1/recommendation/contact/c.vcf", with the
	 * name left unencoded.
	 */
	public static String getRecommendationContactUrl(String username, String fileName) {
		StringBuilder url = getRecommendationUrl(username);
		url.append(REQUEST_URL_RECOMMENDATION_CONTACT).append(fileName);
		return url.toString();
	}

	/**
	 * Not tied to a senior; always "/relative/notifications".
	 */
	public static String getNotificationsUrl() {
		StringBuilder url = new StringBuilder();
		url.append(REQUEST_URL_BASE).append(REQUEST_URL_NOTIFICATIONS);
		return url.toString();
	}
}
