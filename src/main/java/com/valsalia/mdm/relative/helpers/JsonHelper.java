package com.valsalia.mdm.relative.helpers;

import com.valsalia.mdm.relative.models.PhoneNumber;
import com.valsalia.mdm.relative.models.Senior;
import com.valsalia.mdm.relative.utilities.Constants;
import com.valsalia.mdm.relative.utilities.StatusManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class JsonHelper {

	/**
	 * Fields absent from the data leave the senior's current values untouched. A non-numeric value
	 * for an int field throws, and nothing here catches it.
	 */
	public static void getSettingsFromJson(JsonObject resultData, Senior senior) {
		// Check and make sure that there is something to parse
		if (!resultData.toString().equals("{}")) {
			// For each setting element, check to see if the data has that element, then set it to senior
			if (resultData.has("display.brightness")) {
				senior.setBrightness(resultData.get("display.brightness").getAsInt());
			}
			if (resultData.has("display.brightness.auto")) {
				// Only "1", in any case, turns auto brightness on. Every other value turns it off.
				senior.setIsBrightnessAuto(resultData.get("display.brightness.auto").getAsString().equalsIgnoreCase("1"));
			}
			if (resultData.has("sound.volume")) {
				senior.setVolume(resultData.get("sound.volume").getAsInt());
			}
			if (resultData.has("general.os.version")) {
				senior.setDeviceOsVersion(resultData.get("general.os.version").getAsString());
			}

			if (resultData.has("assistance.activation")) {
				senior.setAssistanceButtonStatus(resultData.get("assistance.activation").getAsInt());
			}
			// Saved before the phone rows are rebuilt, so that getId() below refers to a stored
			// row.
			senior.save();

			// Remove possibly saved contacts and refresh the list
			JsonArray assistanceButtonPhones = null;
			if (resultData.has("assistance.contacts")) {
				assistanceButtonPhones = resultData.get("assistance.contacts").getAsJsonArray();
			}

			// We always delete all previous phone numbers
			long id = senior.getId();
			PhoneNumber.deleteAllForSenior(id);
			// Recreate the five assistance phone slots, filled from the data where present
			for (int i = 0; i < Constants.ASSISTANCE_BUTTON_CONTACTS_COUNT; i++) {
				PhoneNumber phone = new PhoneNumber();
				phone.setSenior(senior);

				// With two entries in the data, slots 0 and 1 get values and slots 2 to 4 are
				// saved without one.
				if (assistanceButtonPhones != null && assistanceButtonPhones.size() > i) {
					try {
						phone.setValue(assistanceButtonPhones.get(i).getAsString());
					} catch (Exception e) {
						phone.setValue("");
					}
				}

				phone.setPosition(i);
				phone.save();
			}
		}
	}

	/**
	 * An empty object leaves the stored status as it was.
	 */
	public static void getStatusFromJson(JsonObject resultData, Senior senior) {
		// Check and make sure that there is something to parse
		if (!resultData.toString().equals("{}")) {
			StatusManager statusManager = new StatusManager();
			senior.setStatus(statusManager.computeStatus(resultData, senior));
			senior.save();
		}
	}
}
