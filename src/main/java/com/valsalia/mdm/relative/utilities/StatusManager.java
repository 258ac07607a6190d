/*
 * Turns one JSON report of device readings into per-senior Metric records and a single overall
 * status. computeStatus stores the OS version if present, then runs ten check methods; each
 * fetches the Metric for its key and senior, resets its status to 0, sets its group, reads the
 * value through an extract helper, raises the status to 1 or 2 by thresholds, stores the value as
 * text and saves it. Each check returns the highest status among its metrics, and computeStatus
 * returns the highest of those, so the result is 0, 1 or 2. Every call saves metrics as a side
 * effect.
 */
package com.valsalia.mdm.relative.utilities;

import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.models.Metric;
import com.valsalia.mdm.relative.models.Senior;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class StatusManager {

	/**
	 * These strings serve as JSON keys; where a check reads one, the same string also names the
	 * Metric it fetches and saves for the senior.
	 */
	public static final String APPLICATION_DELETED_COUNT = "app.mobile.deleted";
	public static final String APPLICATION_COUNT = "app.mobile.installed";
	public static final String APPLICATION_RECOMMENDED_COUNT = "app.mobile.recommanded";
	public static final String APPLICATION_DOWNLOADED_COUNT = "app.mobile.downloaded";
	public static final String APPLICATION_LIST = "applications";
	public static final String BROWSER_FAVORITE_CREATED_COUNT = "browser.favorite.created.count";
	public static final String BROWSER_FAVORITE_OPENED_COUNT = "browser.favorite.opened.count";
	public static final String EMAIL_MESSAGES_COUNT = "mail.multi.account.inbox.count";
	public static final String EMAIL_MESSAGES_SENT_COUNT = "mail.multi.account.sent.count";
	public static final String EMAIL_DRAFTS_COUNT = "mail.multi.account.draft.count";
	public static final String EMAIL_ATTACHMENTS_COUNT = "mail.attachment.count";
	public static final String EMAIL_ATTACHMENT_DOWNLOAD_CLICK = "mail.download.attachment.clicked";
	public static final String EMAIL_FOLDER_SWITCH = "mail.switch.folder.count";
	public static final String EMAIL_CONTACT_ADDED = "mail.contact.add.from.email.count";
	public static final String EMAIL_ACCOUNT_COUNT = "mail.account.count";
	public static final String CALL_OUTGOING_COUNT = "call.outgoing.count";
	public static final String CALL_LOG_BUTTON_CLICK_COUNT = "call.log.button.clicked";
	public static final String CALL_PROPOSAL_CONTACT_BUTTON_CLICK_COUNT = "call.proposal.contact.button.clicked";
	public static final String CALL_VOICEMAIL_BUTTON_CLICK_COUNT = "call.voicemail.button.clicked";
	public static final String SMS_UNREAD_COUNT = "sms.unread.count";
	public static final String SMS_UNSENT_COUNT = "sms.unsent.count";
	public static final String CONTACT_COUNT = "general.contact.count";
	public static final String VOLUME_LEVEL = "general.volume.level";
	public static final String BRIGHTNESS_AUTO = "general.brightness.automatic.enable";
	public static final String BRIGHTNESS_LEVEL = "general.brightness.level";
	public static final String WIFI_REMEMBERED_COUNT = "general.wifi.network.count";
	public static final String GENERAL_OS_VERSION = "general.os.version";
	public static final String GENERAL_DATA_MEMORY_LEFT = "general.data.memory.left";
	public static final String GENERAL_SD_MEMORY_LEFT = "general.sd.memory.left";
	public static final String GENERAL_APPLICATION_MEMORY_LEFT = "general.app.memory.left";
	/**
	 * Its value is compared with Calendar.getTimeInMillis, so it is read as milliseconds since the
	 * epoch.
	 */
	public static final String LAST_CONNECTION = "last.connection";
	/**
	 * The three totals are only read as divisors for the matching left values in
	 * checkStorageStatus; this class saves no metric under them.
	 */
	public static final String GENERAL_DATA_MEMORY_TOTAL = "general.data.memory.total";
	public static final String GENERAL_SD_MEMORY_TOTAL = "general.sd.memory.total";
	public static final String GENERAL_APPLICATION_MEMORY_TOTAL = "general.app.memory.total";
	public static final String PICTURES_COUNT = "general.picture.count";
	public static final String SETTINGS_PARAMETER_CHANGED= "settings.parameter.changed";
	public static final String SETTINGS_APPLICATION_ENTERED= "settings.applications.entered";
	public static final String SETTINGS_SOUND_ENTERED= "settings.sound.entered";
	public static final String SETTINGS_DISPLAY_ENTERED= "settings.display.entered";
	public static final String SETTINGS_WALLPAPER_CHANGED= "settings.application.wallpaper.changed";

	/**
	 * Takes a report and the senior it belongs to, and returns 0, 1 or 2; jsonObject must not be
	 * null, since has() is called on it straight away.
	 */
	public int computeStatus(JsonObject jsonObject, Senior senior) {

		
		// The OS version is saved as plain text with no status and does not enter the result; an
		// absent key leaves the stored metric untouched.
		if (jsonObject.has(GENERAL_OS_VERSION)) {
			Metric m = Metric.getMetricByNameAndSenior(GENERAL_OS_VERSION, senior);
			m.setValue(jsonObject.get(GENERAL_OS_VERSION).getAsString());
			m.save();
		}
		
		
		// One slot per check; the slot order does not change the maximum, but it fixes the order
		// in which the checks save their metrics.
		int[] statusIntArray = new int[10];

		statusIntArray[0] = checkStorageStatus(jsonObject, senior);
		statusIntArray[1] = checkContactStatus(jsonObject, senior);
		statusIntArray[2] = checkCallStatus(jsonObject, senior);
		statusIntArray[3] = checkEmailAppStatus(jsonObject, senior);
		statusIntArray[4] = checkBrightnessStatus(jsonObject, senior);
		statusIntArray[5] = checkVolumeStatus(jsonObject, senior);
		statusIntArray[6] = checkWifiStatus(jsonObject, senior);
		statusIntArray[7] = checkAppsStatus(jsonObject, senior);
		statusIntArray[8] = checkSmsStatus(jsonObject, senior);
		statusIntArray[9] = checkLastConnection(jsonObject, senior);

		// overall status is the highest status of all checks
		int status = 0;

		// Every check returns 0, 1 or 2, so starting from 0 the loop gives, for example, 2 for
		// slots holding 0, 1, 0 and 2.
		for (int s : statusIntArray) {
			status = Math.max(status, s);
		}

		return status;
	}

	/**
	 * A missing key reads as 0, so an absent count takes the same branch as a real zero, which in
	 * several checks raises the status: no contact count gives 1 and no outgoing call count gives
	 * 2. A value Gson cannot read as a number throws out of computeStatus.
	 */
	private int extractInt(JsonObject jsonObject, String name) {
		return !jsonObject.has(name) ? 0 : jsonObject.get(name).getAsInt();
	}

	private long extractLong(JsonObject jsonObject, String name) {
		return !jsonObject.has(name) ? 0 : jsonObject.get(name).getAsLong();
	}
	
	private double extractDouble(JsonObject jsonObject, String name) {
		return !jsonObject.has(name) ? 0 : jsonObject.get(name).getAsDouble();
	}

	/**
	 * A missing key reads as false, which checkBrightnessStatus treats as manual brightness.
	 */
	private boolean extractBoolean(JsonObject jsonObject, String name) {
		return !jsonObject.has(name) ? false : jsonObject.get(name).getAsBoolean();
	}

	/**
	 * Drafts above 10 give 2 and 6 to 10 give 1, so 7 drafts give 1; fewer than 1 email account
	 * gives 1.
	 */
	private int checkEmailAppStatus(JsonObject jsonObject, Senior senior) {
		Metric drafts = Metric.getMetricByNameAndSenior(EMAIL_DRAFTS_COUNT, senior);

		drafts.setStatus(0);
		drafts.setGroup(Constants.METRIC_STATUS_EMAIL_DRAFT_GROUP);
		int draftsValue = extractInt(jsonObject, EMAIL_DRAFTS_COUNT);
		// The drafts display name is set whatever the count, unlike the checks that set one only
		// when they raise the status.
		drafts.setDisplayNameId(Constants.METRIC_STATUS_EMAIL_DRAFT);

		if (draftsValue > 10) {
			drafts.setStatus(2);
		} else if (draftsValue > 5) {
			drafts.setStatus(1);
		}
		drafts.setValue(String.valueOf(draftsValue));
		drafts.save();

		Metric account = Metric.getMetricByNameAndSenior(EMAIL_ACCOUNT_COUNT, senior);
		account.setStatus(0);
		account.setGroup(Constants.METRIC_STATUS_EMAIL_ACCOUNT_GROUP);
		int accountValue = extractInt(jsonObject, EMAIL_ACCOUNT_COUNT);

		// With one or more accounts the display name id is not touched, so it keeps whatever the
		// fetched metric already held.
		if (accountValue < 1) {
			account.setStatus(1);
			account.setDisplayNameId(Constants.METRIC_STATUS_EMAIL_ACCOUNT_MEDIUM);

		}
		account.setValue(String.valueOf(accountValue));
		account.save();
		return Math.max(drafts.getStatus(), account.getStatus());
	}

	/**
	 * Fewer than 5 contacts, a missing count included, gives 1; 5 or more gives 0.
	 */
	private int checkContactStatus(JsonObject jsonObject, Senior senior) {

		Metric contact = Metric.getMetricByNameAndSenior(CONTACT_COUNT, senior);
		contact.setStatus(0);
		contact.setGroup(Constants.METRIC_STATUS_CONTACTS_GROUP);
		int contactValue = extractInt(jsonObject, CONTACT_COUNT);
		if (contactValue < 5) {
			contact.setStatus(1);
			contact.setDisplayNameId(Constants.METRIC_STATUS_CONTACTS_MEDIUM);
		}
		contact.setValue(String.valueOf(contactValue));
		contact.save();

		return contact.getStatus();
	}

	/**
	 * Four metrics are scored and saved in turn: outgoing calls below 1 give 2 and 1 to 4 give 1,
	 * while no call log click, no proposal click or no voicemail click each give 1. The result is
	 * the highest of the four.
	 */
	private int checkCallStatus(JsonObject jsonObject, Senior senior) {

		// CALL OUTGOING
		Metric callOutgoing = Metric.getMetricByNameAndSenior(CALL_OUTGOING_COUNT, senior);
		callOutgoing.setStatus(0);
		callOutgoing.setGroup(Constants.METRIC_STATUS_CALL_OUTGOING_GROUP);
		int callingOutgoing = extractInt(jsonObject, CALL_OUTGOING_COUNT);

		if (callingOutgoing < 1) {
			callOutgoing.setStatus(2);
			callOutgoing.setDisplayNameId(Constants.METRIC_STATUS_CALL_OUTGOING_CRITICAL);
		} else if (callingOutgoing < 5) {
			callOutgoing.setStatus(1);
			callOutgoing.setDisplayNameId(Constants.METRIC_STATUS_CALL_OUTGOING_MEDIUM);
		}
		callOutgoing.setValue(String.valueOf(callingOutgoing));
		callOutgoing.save();

		// USING CALL LOG

		Metric clickCallLog = Metric.getMetricByNameAndSenior(CALL_LOG_BUTTON_CLICK_COUNT, senior);
		clickCallLog.setStatus(0);
		clickCallLog.setGroup(Constants.METRIC_STATUS_CALL_LOG_GROUP);
		int callLogClick = extractInt(jsonObject, CALL_LOG_BUTTON_CLICK_COUNT);

		if (callLogClick < 1) {
			clickCallLog.setStatus(1);
			clickCallLog.setDisplayNameId(Constants.METRIC_STATUS_CALL_LOG_MEDIUM);
		}
		clickCallLog.setValue(String.valueOf(callLogClick));
		clickCallLog.save();

		// DEFAULT PROPOSAL FOR CALLBACK

		Metric defaultProposal = Metric.getMetricByNameAndSenior(CALL_PROPOSAL_CONTACT_BUTTON_CLICK_COUNT, senior);
		defaultProposal.setStatus(0);
		defaultProposal.setGroup(Constants.METRIC_STATUS_CALL_PROPOSAL_GROUP);
		int defaultProposalClick = extractInt(jsonObject, CALL_PROPOSAL_CONTACT_BUTTON_CLICK_COUNT);

		if (defaultProposalClick < 1) {
			defaultProposal.setStatus(1);
			defaultProposal.setDisplayNameId(Constants.METRIC_STATUS_CALL_PROPOSAL_MEDIUM);
		}
		defaultProposal.setValue(String.valueOf(defaultProposalClick));
		defaultProposal.save();

		// VOICEMAIL AVAILABLE
		Metric voicemail = Metric.getMetricByNameAndSenior(CALL_VOICEMAIL_BUTTON_CLICK_COUNT, senior);
		voicemail.setStatus(0);
		voicemail.setGroup(Constants.METRIC_STATUS_CALL_VOICEMAIL_GROUP);
		int voicemailClick = extractInt(jsonObject, CALL_VOICEMAIL_BUTTON_CLICK_COUNT);

		// Only exactly zero raises this one, so a negative count stays at 0, while the below-1
		// tests above raise negatives too.
		if (voicemailClick == 0) {
			voicemail.setStatus(1);
			voicemail.setDisplayNameId(Constants.METRIC_STATUS_CALL_VOICE_MAIL_MEDIUM);
		}
		voicemail.setValue(String.valueOf(voicemailClick));
		voicemail.save();

		return Math.max(clickCallLog.getStatus(), Math.max(callOutgoing.getStatus(), Math.max(defaultProposal.getStatus(), voicemail.getStatus())));
	}

	private int checkAppsStatus(JsonObject jsonObject, Senior senior) {

		Metric application = Metric.getMetricByNameAndSenior(APPLICATION_COUNT, senior);
		application.setStatus(0);
		application.setGroup(Constants.METRIC_STATUS_APPS_GROUP);
		int applicationValue = extractInt(jsonObject, APPLICATION_COUNT);

		// More than 70 installed apps gives 1; this check has no level 2.
		if (applicationValue > 70) {
			application.setStatus(1);
			application.setDisplayNameId(Constants.METRIC_STATUS_APPS_MEDIUM);
		}
		application.setValue(String.valueOf(applicationValue));
		application.save();

		return application.getStatus();
	}

	/**
	 * Free space is judged as a percentage of the total: below 10 gives 2 and below 25 gives 1.
	 * For example, 2 left of 16 is 12.5 and gives 1. All three storage metrics share
	 * the storage group, R.string.status_memory_available_group.
	 */
	private int checkStorageStatus(JsonObject jsonObject, Senior senior) {

		Metric storage = Metric.getMetricByNameAndSenior(GENERAL_DATA_MEMORY_LEFT, senior);
		storage.setStatus(0);
		storage.setGroup(R.string.status_memory_available_group);
		double data_left = extractDouble(jsonObject, GENERAL_DATA_MEMORY_LEFT);
		double data_total = extractDouble(jsonObject, GENERAL_DATA_MEMORY_TOTAL);
		// A total that is absent or zero makes this NaN or Infinity; neither is below 10 or 25, so
		// the status stays 0 and the stored text is "NaN" or "Infinity".
		double data_left_value = (data_left / data_total) * 100;
		
		if (data_left_value < 10) {
			storage.setStatus(2);
			storage.setDisplayNameId(Constants.METRIC_STATUS_DATA_MEMORY_AVAILABLE_CRITICAL);
		} else if (data_left_value < 25) {
			storage.setStatus(1);
			storage.setDisplayNameId(Constants.METRIC_STATUS_DATA_MEMORY_AVAILABLE_MEDIUM);
		}
		// The stored value is the percentage, not the amount left, so 2 of 16 is saved as "12.5".
		storage.setValue(String.valueOf(data_left_value));
		storage.save();

		Metric application = Metric.getMetricByNameAndSenior(GENERAL_APPLICATION_MEMORY_LEFT, senior);
		application.setStatus(0);
		application.setGroup(R.string.status_memory_available_group);
		double application_left = extractDouble(jsonObject, GENERAL_APPLICATION_MEMORY_LEFT);
		double application_total = extractDouble(jsonObject, GENERAL_APPLICATION_MEMORY_TOTAL);
		double application_left_value = (application_left / application_total) * 100;
		
		if (application_left_value < 10) {
			application.setStatus(2);
			application.setDisplayNameId(Constants.METRIC_STATUS_USER_MEMORY_AVAILABLE_CRITICAL);
		} else if (application_left_value < 25) {
			application.setStatus(1);
			application.setDisplayNameId(Constants.METRIC_STATUS_USER_MEMORY_AVAILABLE_MEDIUM);
		}
		application.setValue(String.valueOf(application_left_value));
		application.save();

		Metric sd = Metric.getMetricByNameAndSenior(GENERAL_SD_MEMORY_LEFT, senior);
		sd.setStatus(0);
		sd.setGroup(R.string.status_memory_available_group);
		double sd_left = extractDouble(jsonObject, GENERAL_SD_MEMORY_LEFT);
		double sd_total = extractDouble(jsonObject, GENERAL_SD_MEMORY_TOTAL);
		// Unlike the two above, the SD ratio is computed only for a positive total; a missing or
		// zero total leaves status 0 and saves "0.0".
		double sd_left_value = 0;
		if (sd_total > 0) {		
			sd_left_value = (sd_left / sd_total) * 100;
			if (sd_left_value < 10) {
				sd.setStatus(2);
				sd.setDisplayNameId(Constants.METRIC_STATUS_SD_MEMORY_AVAILABLE_CRITICAL);
			} else if (sd_left_value < 25) {
				sd.setStatus(1);
				sd.setDisplayNameId(Constants.METRIC_STATUS_SD_MEMORY_AVAILABLE_MEDIUM);
			}
		}
		sd.setValue(String.valueOf(sd_left_value));		
		sd.save();

		return Math.max(storage.getStatus(), Math.max(application.getStatus(), sd.getStatus()));
	}

	/**
	 * Fewer than 1 remembered network gives 1, otherwise 0.
	 */
	private int checkWifiStatus(JsonObject jsonObject, Senior senior) {

		Metric wifi = Metric.getMetricByNameAndSenior(WIFI_REMEMBERED_COUNT, senior);
		wifi.setStatus(0);
		wifi.setGroup(Constants.METRIC_STATUS_WIFI_GROUP);
		int wifiValue = extractInt(jsonObject, WIFI_REMEMBERED_COUNT);

		if (wifiValue < 1) {
			wifi.setStatus(1);
			wifi.setDisplayNameId(Constants.METRIC_STATUS_WIFI_MEDIUM);
		}
		wifi.setValue(String.valueOf(wifiValue));
		wifi.save();

		
		return wifi.getStatus();
	}

	/**
	 * Only manual brightness is scored: with automatic on, the status is 0 whatever the level.
	 * With it off, level 0 gives 2, a negative level gives 1 and any positive level gives 0. A
	 * report with neither key reads as manual at level 0 and gives 2.
	 */
	private int checkBrightnessStatus(JsonObject jsonObject, Senior senior) {

		Metric brightness = Metric.getMetricByNameAndSenior(BRIGHTNESS_LEVEL, senior);
		brightness.setStatus(0);
		brightness.setGroup(Constants.METRIC_STATUS_BRIGHTNESS_GROUP);
		boolean brightnessAuto = extractBoolean(jsonObject, BRIGHTNESS_AUTO);
		
		int brightnessValue = extractInt(jsonObject, BRIGHTNESS_LEVEL);
		
		

		if (!brightnessAuto && brightnessValue == 0) {
			brightness.setStatus(2);
			brightness.setDisplayNameId(Constants.METRIC_STATUS_BRIGHTNESS_CRITICAL);
		} else if (!brightnessAuto && brightnessValue<0){
			brightness.setStatus(1);
			brightness.setDisplayNameId(Constants.METRIC_STATUS_BRIGHTNESS_MEDIUM);
		}
		
		
		brightness.setValue(String.valueOf(brightnessValue));
		brightness.save();


		return brightness.getStatus();
	}

	/**
	 * Level 0, or a missing key, gives 2; any other level below 3, negatives included, gives 1; 3
	 * and up gives 0, so level 2 gives 1.
	 */
	private int checkVolumeStatus(JsonObject jsonObject, Senior senior) {

		Metric volume = Metric.getMetricByNameAndSenior(VOLUME_LEVEL, senior);
		volume.setStatus(0);
		volume.setGroup(Constants.METRIC_STATUS_VOLUME_GROUP);
		
		int volumeValue = extractInt(jsonObject, VOLUME_LEVEL);
		
		if (volumeValue == 0) {
			volume.setStatus(2);
			volume.setDisplayNameId(Constants.METRIC_STATUS_VOLUME_CRITICAL);
		} else if(volumeValue  < 3){
			volume.setStatus(1);
			volume.setDisplayNameId(Constants.METRIC_STATUS_VOLUME_MEDIUM);
		}
		volume.setValue(String.valueOf(volumeValue));
		volume.save();

		
		return volume.getStatus();
	}

	/**
	 * Unread above 5 gives 2 and 2 to 5 gives 1; unsent above 8 gives 2 and 4 to 8 gives 1. So 3
	 * unread and 4 unsent give 1 each and 1 overall. Both display names are set whatever the
	 * count.
	 */
	private int checkSmsStatus(JsonObject jsonObject, Senior senior) {

		Metric messageUnread = Metric.getMetricByNameAndSenior(SMS_UNREAD_COUNT, senior);
		messageUnread.setStatus(0);
		messageUnread.setGroup(Constants.METRIC_STATUS_SMS_UNREAD_GROUP);
		int unread = extractInt(jsonObject, SMS_UNREAD_COUNT);
		messageUnread.setDisplayNameId(Constants.METRIC_STATUS_SMS_UNREAD);

		if (unread > 5) {
			messageUnread.setStatus(2);
		} else if (unread > 1) {
			messageUnread.setStatus(1);

		}

		messageUnread.setValue(String.valueOf(unread));
		messageUnread.save();

		Metric messageUnsent = Metric.getMetricByNameAndSenior(SMS_UNSENT_COUNT, senior);
		messageUnsent.setStatus(0);
		messageUnsent.setGroup(Constants.METRIC_STATUS_SMS_UNSENT_GROUP);
		int unsent = extractInt(jsonObject, SMS_UNSENT_COUNT);
		messageUnsent.setDisplayNameId(Constants.METRIC_STATUS_SMS_UNSENT);

		if (unsent > 8) {
			messageUnsent.setStatus(2);
		} else if (unsent > 3) {
			messageUnsent.setStatus(1);

		}

		messageUnsent.setValue(String.valueOf(unsent));
		messageUnsent.save();

		return Math.max(messageUnread.getStatus(), messageUnsent.getStatus());
	}

	private int checkLastConnection(JsonObject jsonObject, Senior senior) {

		Metric lastConnection = Metric.getMetricByNameAndSenior(LAST_CONNECTION, senior);
		lastConnection.setStatus(0);
		lastConnection.setGroup(Constants.METRIC_STATUS_LAST_CONNECTION_GROUP);

		
		// The first cutoff is the current time minus 5 days, in the default time zone.
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.add(Calendar.DAY_OF_YEAR, -5);
		long cutoff = calendar.getTimeInMillis();
		long lastActive = extractLong(jsonObject, LAST_CONNECTION);
		
		// A missing key or a time older than 5 days gives 2.
		if (!jsonObject.has(LAST_CONNECTION) || lastActive < cutoff ) {			
			lastConnection.setStatus(2);
			lastConnection.setDisplayNameId(Constants.METRIC_STATUS_LAST_CONNECTION_CRITICAL);
		} else {
			// Moving the same calendar 3 days forward makes the second cutoff now minus 2 days,
			// which relies on the first add already applied. A time 3 days ago falls between the
			// two and gives 1; anything within the last 2 days, or in the future, gives 0.
			calendar.add(Calendar.DAY_OF_YEAR, 3);
			cutoff = calendar.getTimeInMillis();
			if (lastActive < cutoff) {
				lastConnection.setStatus(1);
				lastConnection.setDisplayNameId(Constants.METRIC_STATUS_LAST_CONNECTION_MEDIUM);
			}
		}
		
		
		// A missing key is saved as "0".
		lastConnection.setValue(String.valueOf(lastActive));
		lastConnection.save();

		return lastConnection.getStatus();
	}
}
