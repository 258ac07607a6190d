/*
 * Shared string and integer constants: message types and keys, setting names, server status codes
 * and timeouts, extra key names, broadcast actions, request codes and metric status codes. None of
 * them holds logic. Each value must match whatever it is compared with or sent to, so changing a
 * value's text changes behaviour everywhere it is used, even when the field name stays the same.
 */
package com.valsalia.mdm.relative.utilities;

public class Constants {

    /**
     * Message type names. TYPE_PERMISSION holds the plural "PERMISSIONS" and TYPE_RELATIVE_REQUEST
     * the short form "RELREQ", so compare against these fields rather than retyped text.
     */
    public static final String TYPE_STATUS = "STATUS";
    public static final String TYPE_SETTINGS = "SETTINGS";
    public static final String TYPE_RECOMMENDATION = "RECOMMENDATION";
    public static final String TYPE_RELATIVE_REQUEST = "RELREQ";
    public static final String TYPE_PERMISSION = "PERMISSIONS";
    /**
     * Top-level field names. KEY_TYPE and RECOMMENDATION_TYPE are both "type", so either constant
     * reads the same field.
     */
    public static final String KEY_TYPE = "type";
    public static final String KEY_CMD = "cmd";
    public static final String KEY_DATA = "data";
    public static final String KEY_DATETIME = "datetime";
    public static final String RECOMMENDATION_FILENAME = "filename";
    public static final String RECOMMENDATION_TYPE = "type";
    /**
     * Recommendation type names are upper case while the quick contact types below are lower case,
     * so "APP" and "app" never compare equal.
     */
    public static final String RCMDT_APP = "APP";
    public static final String RCMDT_CONTACT = "CONTACT";
    public static final String RCMDT_PHOTO = "PHOTO";

    /**
     * Three quick contact slots. QUICK_CONTACT_*_TYPE and QUICK_DIAL_TYPE_* spell the app and
     * folder kinds differently ("app" versus "QuickDial.App"), so a value written with one set
     * won't match the other.
     */
    public static final int QUICK_CONTACT_COUNT = 3;
    public static final String QUICK_CONTACT_APP_TYPE = "app";
    public static final String QUICK_CONTACT_FOLDER_TYPE = "folder";

    public static final String QUICK_DIAL_TYPE_APP = "QuickDial.App";
    public static final String QUICK_DIAL_TYPE_FOLDER = "QuickDial.Folder";

    /**
     * Five contacts can be set for the assistance button, against three quick contacts.
     */
    public static final int ASSISTANCE_BUTTON_CONTACTS_COUNT = 5;
    public static final String SETTING_PART_FILE = "cid:";
    public static final int MAX_BRIGHTNESS_VALUE = 7;

    /**
     * Dotted setting keys. Both brightness keys start with "display.brightness", so a prefix match
     * on that text would hit both of them.
     */
    public static final String SETTING_SOUND_VOLUME = "sound.volume";
    public static final String SETTING_QUICK_CONTACTS = "quick.contacts";
    public static final String SETTING_ASSISTANCE_BUTTON_STATUS = "assistance.activation";
    public static final String SETTING_ASSISTANCE_CONTACTS = "assistance.contacts";
    public static final String SETTING_DISPLAY_BRIGHTNESS = "display.brightness";
    public static final String SETTING_DISPLAY_BRIGHTNESS_AUTO = "display.brightness.auto";


    /**
     * HTTP status codes as the server returns them: 409 Conflict for a request that already
     * exists, 405 for a user who is already a senior, 404 not found and 200 success.
     */
    public static final int REQUEST_ALREADY_EXISTS = 409;
    public static final int REQUEST_ALREADY_A_SENIOR = 405;
    public static final int REQUEST_SUCCESS = 200;
    /**
     * Both timeouts use the same unit; registration waits 15000, half the general 30000.
     */
    public static final int TIMEOUT_DELAY = 30000;
    public static final int REGISTRATION_TIMEOUT_DELAY = 15000;
    public static final int REQUEST_NOT_FOUND = 404;
    public static final String REQUEST_PROPERTY_SENIOR = "X-Mdm-Senior";

    /**
     * CMD_GET and CMD_POST hold the same text as REQUEST_METHOD_GET and REQUEST_METHOD_POST, so
     * string comparisons across the two sets succeed. CMD_PUT, CMD_DELETE and CMD_CONNECT have no
     * method counterpart here.
     */
    public static final String REQUEST_METHOD_POST = "POST";
    public static final String REQUEST_METHOD_GET = "GET";

    public static final String CMD_GET = "GET";
    public static final String CMD_PUT = "PUT";
    public static final String CMD_POST = "POST";
    public static final String CMD_DELETE = "DELETE";
    public static final String CMD_CONNECT = "CONNECT";

    /**
     * Extra key names. EXTRA_CREATE_SENIOR_USERNAME is plain "username" while
     * EXTRA_REQUEST_USERNAME is "userUsername", so the two carry different values.
     */
    public static final String EXTRA_REQUEST_METHOD = "method";
    public static final String EXTRA_REQUEST_URL = "url";
    public static final String EXTRA_REQUEST_IDENTIFIER = "requestId";
    public static final String EXTRA_REQUEST_FIRSTNAME = "userFirstname";
    public static final String EXTRA_REQUEST_LASTNAME = "userLastname";
    public static final String EXTRA_REQUEST_USERNAME = "userUsername";
    public static final String EXTRA_REQUEST_CONTENT = "content";
    public static final String EXTRA_REQUEST_SENIOR_USERNAME = "seniorUsername";
    public static final String EXTRA_CREATE_SENIOR_USERNAME = "username";
    public static final String EXTRA_REQUEST_REGISTRATION = "isRegistration";
    public static final String EXTRA_REQUEST_FILE_URI = "fileUri";
    public static final String EXTRA_REQUEST_FILE_PATH = "filePath";
    public static final String EXTRA_REQUEST_POSITION = "position";

    /**
     * Marker strings for a request that returned no result or no token.
     */
    public static final String RESULT_REQUEST_NULL = "noResult";
    public static final String RESULT_REQUEST_TOKEN_NULL = "noToken";

    /**
     * Android account type for Google accounts, as used with AccountManager.
     */
    public static final String ACCOUNT_TYPE = "com.google";
    public static final String EXTRA_AUTHENTICATION_ACCOUNTS = "accounts";
    public static final String EXTRA_AUTHENTICATION_ACCOUNT_SELECTED = "accountSelected";

    public static final String EXTRA_SENIOR_ID = "seniorId";
    public static final String EXTRA_IS_FIRST_PAGE = "isFirstPage";
    public static final String EXTRA_SENIOR_POSITION = "seniorPosition";

    public static final String EXTRA_POP_UP_ASSISTANCE_BUTTON_EMPTY = "phoneEmpty";
    public static final String EXTRA_SET_UP_ASSISTANCE_BUTTON_NUMBER = "phoneNumber";

    public static final String EXTRA_SHARE_APP_PACKAGE_NAME = "packageName";
    public static final String EXTRA_SHARE_APP_LABEL = "label";
    public static final String EXTRA_SETTINGS_REFRESHED = "settingsRefreshed";
    /**
     * Broadcast action names. EXTRA_SETTINGS_REFRESHED above is an extra key, not one of these
     * actions.
     */
    public static final String BROADCAST_SETTINGS_REFRESHED = "doro.mdm.relative.SETTINGS_REFRESHED";
    public static final String BROADCAST_STATUS_REFRESHED = "doro.mdm.relative.STATUS_REFRESHED";

    public static final String EXTRA_SET_UP_EMAIL_ACCOUNT_ADDRESS = "emailAddress";
    public static final String EXTRA_SET_UP_EMAIL_ACCOUNT_PASSWORD = "emailPassword";

    /**
     * Request codes 0 to 7 are unique within this set. The PICK_* codes below reuse the numbers 1
     * to 5, so a result handler must know which set it asked with before comparing.
     */
    public static final int REQUEST_CODE_EMAIL = 0;
    public static final int REQUEST_CODE_AUTHENTICATION = 1;
    public static final int REQUEST_CODE_CONTACTS = 2;
    public static final int REQUEST_CODE_CONTACT_DISABLED = 3;
    public static final int REQUEST_CODE_ASSISTANT_BUTTON_CONTACT = 4;
    public static final int REQUEST_CODE_ASSISTANT_BUTTON_NUMBER = 5;
    public static final int REQUEST_CODE_ASSISTANT_BUTTON_REMOVE = 6;
    public static final int REQUEST_CODE_SENIOR_SEND_NOTIFICATION = 7;

    public static final int PICK_APPLICATION = 1;
    public static final int PICK_CONTACT = 2;
    public static final int PICK_IMAGE = 3;
    public static final int PICK_ASSISTANT_BUTTON_MENU = 4;
    public static final int PICK_ASSISTANT_BUTTON_NUMBER = 5;

    /**
     * Metric status codes 1 to 15 name groups and 16 to 39 name entries, listed in the same order
     * as the groups; for example, group 4 (outgoing calls) has entries 19 and 20. The ranges don't
     * overlap, so any code of 15 or less is a group.
     */
    public static final int METRIC_STATUS_EMAIL_DRAFT_GROUP = 1;
    public static final int METRIC_STATUS_EMAIL_ACCOUNT_GROUP = 2;
    public static final int METRIC_STATUS_CONTACTS_GROUP = 3;
    public static final int METRIC_STATUS_CALL_OUTGOING_GROUP = 4;
    public static final int METRIC_STATUS_CALL_LOG_GROUP = 5;
    public static final int METRIC_STATUS_CALL_PROPOSAL_GROUP = 6;
    public static final int METRIC_STATUS_CALL_VOICEMAIL_GROUP = 7;
    public static final int METRIC_STATUS_APPS_GROUP = 8;
    public static final int METRIC_STATUS_MEMORY_AVAILABLE_GROUP = 9;
    public static final int METRIC_STATUS_WIFI_GROUP = 10;
    public static final int METRIC_STATUS_BRIGHTNESS_GROUP = 11;
    public static final int METRIC_STATUS_VOLUME_GROUP = 12;
    public static final int METRIC_STATUS_SMS_UNREAD_GROUP = 13;
    public static final int METRIC_STATUS_SMS_UNSENT_GROUP = 14;
    public static final int METRIC_STATUS_LAST_CONNECTION_GROUP = 15;
    public static final int METRIC_STATUS_EMAIL_DRAFT = 16;
    public static final int METRIC_STATUS_EMAIL_ACCOUNT_MEDIUM = 17;
    public static final int METRIC_STATUS_CONTACTS_MEDIUM = 18;
    public static final int METRIC_STATUS_CALL_OUTGOING_CRITICAL = 19;
    public static final int METRIC_STATUS_CALL_OUTGOING_MEDIUM = 20;
    public static final int METRIC_STATUS_CALL_LOG_MEDIUM = 21;
    public static final int METRIC_STATUS_CALL_PROPOSAL_MEDIUM = 22;
    public static final int METRIC_STATUS_CALL_VOICE_MAIL_MEDIUM = 23;
    public static final int METRIC_STATUS_APPS_MEDIUM = 24;
    public static final int METRIC_STATUS_DATA_MEMORY_AVAILABLE_CRITICAL = 25;
    public static final int METRIC_STATUS_DATA_MEMORY_AVAILABLE_MEDIUM = 26;
    public static final int METRIC_STATUS_USER_MEMORY_AVAILABLE_CRITICAL = 27;
    public static final int METRIC_STATUS_USER_MEMORY_AVAILABLE_MEDIUM = 28;
    public static final int METRIC_STATUS_SD_MEMORY_AVAILABLE_CRITICAL = 29;
    public static final int METRIC_STATUS_SD_MEMORY_AVAILABLE_MEDIUM = 30;
    public static final int METRIC_STATUS_WIFI_MEDIUM = 31;
    public static final int METRIC_STATUS_BRIGHTNESS_CRITICAL = 32;
    public static final int METRIC_STATUS_BRIGHTNESS_MEDIUM = 33;
    public static final int METRIC_STATUS_VOLUME_CRITICAL = 34;
    public static final int METRIC_STATUS_VOLUME_MEDIUM = 35;
    public static final int METRIC_STATUS_SMS_UNREAD = 36;
    public static final int METRIC_STATUS_SMS_UNSENT = 37;
    public static final int METRIC_STATUS_LAST_CONNECTION_CRITICAL = 38;
    public static final int METRIC_STATUS_LAST_CONNECTION_MEDIUM = 39;

}
