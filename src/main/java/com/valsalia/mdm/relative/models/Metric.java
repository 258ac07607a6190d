/*
 * Stores one status reading per senior and metric name in the Metrics table through ActiveAndroid,
 * and turns its stored codes into localized text. Each row holds a senior reference, a name, a
 * free-text value, a status, a display-name code and a group code. Callers usually fetch a row
 * with getMetricByNameAndSenior, set its fields and save it. Because Senior and Name form one
 * unique group with REPLACE, saving a second row for the same pair replaces the first. The display
 * queries split rows with status 1 or 2 into storage and non-storage lists by MetricGroup, and the
 * two text methods label those rows for the screen.
 */
package com.valsalia.mdm.relative.models;

import android.content.Context;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.valsalia.mdm.relative.R;
import com.valsalia.mdm.relative.utilities.Constants;

import java.util.List;

@Table(name = "Metrics")
public class Metric extends Model {

    /**
     * Unique group name shared by the Senior and Name columns, so uniqueness applies to the pair
     * and not to either column alone.
     */
    private static final String GROUP = "metric";

    /**
     * Stored as the senior's row id, which is why the static queries compare the Senior column
     * directly with a numeric id.
     */
    @Column(name = "Senior", onUniqueConflicts =  Column.ConflictAction.REPLACE, uniqueGroups = GROUP)
    private Senior senior;

    @Column(name = "Name", onUniqueConflicts =  Column.ConflictAction.REPLACE, uniqueGroups = GROUP)
    private String name;

    /**
     * Free text, and the only input to the email-draft, SMS-unread and SMS-unsent messages built
     * in getDisplayNameIdText.
     */
    @Column(name = "Value")
    private String value;

    /**
     * Only rows whose status is 1 or 2 are returned by the two display queries, and those queries
     * list 2 before 1.
     */
    @Column(name = "Status")
    private int status;

    /**
     * Code matched in getDisplayNameIdText to choose the message for this metric.
     */
    @Column(name = "DisplayNameId")
    private int displayNameId;

    /**
     * Persisted as MetricGroup, the column the storage and non-storage queries filter on.
     */
    @Column(name = "MetricGroup")
    private int group;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDisplayNameId() {
        return displayNameId;
    }

    public void setDisplayNameId(int displayNameId) {
        this.displayNameId = displayNameId;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public Senior getSenior() {
        return senior;
    }

    public void setSenior(Senior senior) {
        this.senior = senior;
    }

    /**
     * Maps group codes 1 to 15 (storage: R.string.status_memory_available_group) to a localized
     * label. Any other value, including 0 for a group never set, yields an empty string.
     */
    public String getGroupText(Context c) {
        // Starts as an empty string, so an unmatched group returns "" and never null.
        String text = "";
        switch (group) {
            case Constants.METRIC_STATUS_EMAIL_DRAFT_GROUP:
                text = c.getString(R.string.status_email_draft_group);
                break;
            case Constants.METRIC_STATUS_EMAIL_ACCOUNT_GROUP:
                text = c.getString(R.string.status_email_account_group);
                break;
            case Constants.METRIC_STATUS_CONTACTS_GROUP:
                text = c.getString(R.string.status_contacts_group);
                break;
            case Constants.METRIC_STATUS_CALL_OUTGOING_GROUP:
                text = c.getString(R.string.status_call_outgoing_group);
                break;
            case Constants.METRIC_STATUS_CALL_LOG_GROUP:
                text = c.getString(R.string.status_call_log_group);
                break;
            case Constants.METRIC_STATUS_CALL_PROPOSAL_GROUP:
                text = c.getString(R.string.status_call_proposal_group);
                break;
            case Constants.METRIC_STATUS_CALL_VOICEMAIL_GROUP:
                text = c.getString(R.string.status_call_voicemail_group);
                break;
            case Constants.METRIC_STATUS_APPS_GROUP:
                text = c.getString(R.string.status_apps_group);
                break;
            // This case compares the group with the string resource id itself rather than with a
            // Constants code, so the memory label appears only when the stored group equals that
            // resource id.
            case R.string.status_memory_available_group:
                text = c.getString(R.string.status_memory_available_group);
                break;
            case Constants.METRIC_STATUS_WIFI_GROUP:
                text = c.getString(R.string.status_wifi_group);
                break;
            case Constants.METRIC_STATUS_BRIGHTNESS_GROUP:
                text = c.getString(R.string.status_brightness_group);
                break;
            case Constants.METRIC_STATUS_VOLUME_GROUP:
                text = c.getString(R.string.status_volume_group);
                break;
            case Constants.METRIC_STATUS_SMS_UNREAD_GROUP:
                text = c.getString(R.string.status_sms_unread_group);
                break;
            case Constants.METRIC_STATUS_SMS_UNSENT_GROUP:
                text = c.getString(R.string.status_sms_unsent_group);
                break;
            case Constants.METRIC_STATUS_LAST_CONNECTION_GROUP:
                text = c.getString(R.string.status_last_connection_group);
                break;
        }
        return text;
    }

    /**
     * Maps displayNameId to a localized message, or to "" when no case matches. Three cases (email
     * draft, SMS unread and SMS unsent) pass getValue() as a format argument, so the stored value
     * is placed into the message text. For example, a value of "3" fills the unread-SMS template
     * with 3, while the other cases ignore value entirely.
     */
    public String getDisplayNameIdText(Context c) {
        String text = "";
        switch (displayNameId) {
            case Constants.METRIC_STATUS_EMAIL_DRAFT:
                text = c.getString(R.string.status_email_draft, getValue());
                break;
            case Constants.METRIC_STATUS_EMAIL_ACCOUNT_MEDIUM:
                text = c.getString(R.string.status_email_account_medium);
                break;
            case Constants.METRIC_STATUS_CONTACTS_MEDIUM:
                text = c.getString(R.string.status_contacts_medium);
                break;
            case Constants.METRIC_STATUS_CALL_OUTGOING_CRITICAL:
                text = c.getString(R.string.status_call_outgoing_critical);
                break;
            case Constants.METRIC_STATUS_CALL_OUTGOING_MEDIUM:
                text = c.getString(R.string.status_call_outgoing_medium);
                break;
            case Constants.METRIC_STATUS_CALL_LOG_MEDIUM:
                text = c.getString(R.string.status_call_log_medium);
                break;
            case Constants.METRIC_STATUS_CALL_PROPOSAL_MEDIUM:
                text = c.getString(R.string.status_call_proposal_medium);
                break;
            case Constants.METRIC_STATUS_CALL_VOICE_MAIL_MEDIUM:
                text = c.getString(R.string.status_call_voice_mail_medium);
                break;
            case Constants.METRIC_STATUS_APPS_MEDIUM:
                text = c.getString(R.string.status_apps_medium);
                break;
            case Constants.METRIC_STATUS_DATA_MEMORY_AVAILABLE_CRITICAL:
                text = c.getString(R.string.status_data_memory_available_critical);
                break;
            case Constants.METRIC_STATUS_DATA_MEMORY_AVAILABLE_MEDIUM:
                text = c.getString(R.string.status_data_memory_available_medium);
                break;
            case Constants.METRIC_STATUS_USER_MEMORY_AVAILABLE_CRITICAL:
                text = c.getString(R.string.status_user_memory_available_critical);
                break;
            case Constants.METRIC_STATUS_USER_MEMORY_AVAILABLE_MEDIUM:
                text = c.getString(R.string.status_user_memory_available_medium);
                break;
            case Constants.METRIC_STATUS_SD_MEMORY_AVAILABLE_CRITICAL:
                text = c.getString(R.string.status_sd_memory_available_critical);
                break;
            case Constants.METRIC_STATUS_SD_MEMORY_AVAILABLE_MEDIUM:
                text = c.getString(R.string.status_sd_memory_available_medium);
                break;
            case Constants.METRIC_STATUS_WIFI_MEDIUM:
                text = c.getString(R.string.status_wifi_medium);
                break;
            case Constants.METRIC_STATUS_BRIGHTNESS_CRITICAL:
                text = c.getString(R.string.status_brightness_critical);
                break;
            case Constants.METRIC_STATUS_BRIGHTNESS_MEDIUM:
                text = c.getString(R.string.status_brightness_medium);
                break;
            case Constants.METRIC_STATUS_VOLUME_CRITICAL:
                text = c.getString(R.string.status_volume_critical);
                break;
            case Constants.METRIC_STATUS_VOLUME_MEDIUM:
                text = c.getString(R.string.status_volume_medium);
                break;
            case Constants.METRIC_STATUS_SMS_UNREAD:
                text = c.getString(R.string.status_sms_unread, getValue());
                break;
            case Constants.METRIC_STATUS_SMS_UNSENT:
                text = c.getString(R.string.status_sms_unsent, getValue());
                break;
            case Constants.METRIC_STATUS_LAST_CONNECTION_CRITICAL:
                text = c.getString(R.string.status_last_connection_critical);
                break;
            case Constants.METRIC_STATUS_LAST_CONNECTION_MEDIUM:
                text = c.getString(R.string.status_last_connection_medium);
                break;
        }
        return text;
    }

    /**
     * Query
     */
    public static List<Metric> getAllForSenior(long seniorId) {
        // Returns every metric of the senior, whatever its status, in no particular order.
        return new Select().from(Metric.class).where("Senior = " + seniorId).execute();
    }

    /**
     * Looks up the metric by name for the senior, binding the name as a query parameter. If no row
     * exists, it returns a new unsaved Metric that has only senior and name set, so status is 0
     * and the row stays out of both display queries until a caller sets status to 1 or 2 and saves
     * it.
     */
    public static Metric getMetricByNameAndSenior(String metricName, Senior senior) {
        Metric metric =  new Select().from(Metric.class)
                .where("Senior = " + senior.getId() + " AND Name = ?", metricName).executeSingle();
        if (metric == null) {
            metric = new Metric();
            metric.setSenior(senior);
            metric.setName(metricName);
        }

        return metric;
    }

    // 2131034342 is the group value used for storage metrics
    public static List<Metric> getMetricsToDisplayWithoutStorage(long seniorId) {
        // Non-storage metrics that need attention: status 1 or 2, any group other than the storage
        // value, highest status first.
        return new Select().from(Metric.class)
                .where("Senior = " + seniorId + " AND MetricGroup != 2131034342"
                        +" AND (Status = 1 OR Status = 2)").orderBy("Status DESC").execute();
    }

    /**
     * Storage counterpart of the previous query, with the same status filter and order, so the two
     * lists together cover every status 1 or 2 row of the senior.
     */
    public static List<Metric> getStorageMetricsToDisplay(long seniorId) {
        return new Select().from(Metric.class)
                .where("Senior = " + seniorId + " AND MetricGroup = 2131034342"
                        +" AND (Status = 1 OR Status = 2)")
                .orderBy("Status DESC")
                .execute();
    }

    /**
     * Delete
     */
    public static void deleteAllForSenior(long seniorId) {
        // Removes only this senior's metrics and leaves other seniors' rows in place.
        new Delete().from(Metric.class).where("Senior = " + seniorId).execute();
    }

    public static void deleteAll() {
        // Empties the whole Metrics table for all seniors.
        new Delete().from(Metric.class).execute();
    }
}
