/*
 * Turns a device section string into model-specific data: which settings screens, volume levels
 * and languages apply, a display name and background drawables. Each isXXX check is a
 * case-sensitive substring test on a non-empty section. Every lookup runs its checks in a fixed
 * order and takes the first match, so a section containing two model codes resolves to the earlier
 * one. Null, empty or unrecognised sections fall back to defaults: the 650 settings, three volume
 * levels, no languages, a default name and the default drawables. The methods share no state, so
 * they can be called in any order.
 */
package com.valsalia.mdm.relative.utilities;

import android.text.TextUtils;

import com.valsalia.mdm.relative.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * A utility class which contains static methods or constants that are used by different classes
 */
public final class FPUtil {
    /**
     * Volume level codes 0 to 3. getSupportedVolumes returns a subset of them in ascending order.
     */
    public static final int VOLUME_NORMAL = 0;
    public static final int VOLUME_MEDIUM = 1;
    public static final int VOLUME_HIGH = 2;
    public static final int VOLUME_HAC = 3;


    /**
     * Codes are matched anywhere in the section. FP_530 includes the trailing X, so a bare "530"
     * does not match, and FP_5517 is read only by is5516.
     */
    public static final String FP_530 = "530X";
    public static final String FP_580 = "580";
    public static final String FP_622 = "622";
    public static final String FP_624 = "624";
    public static final String FP_625 = "625";
    public static final String FP_628 = "628";
    public static final String FP_632 = "632";
    public static final String FP_650 = "650";
    public static final String FP_5516 = "5516";
    public static final String FP_5517 = "5517";
    public static final String FP_6520 = "6520";
    public static final String FP_6525 = "6525";
    public static final String FP_6530 = "6530";



    /**
     * Settings screen ids per model. SETTINGS_628 is the only list without assistance_button, and
     * only SETTINGS_580 adds the emergency_number, ice, white_list, safety_timer, auto_answer and
     * gps_request ids.
     */
    public static final int[] SETTINGS_530 = new int[]{R.id.language, R.id.text_size, R.id.audio_setup, R.id.assistance_button};
    public static final int[] SETTINGS_580 = new int[]{R.id.language, R.id.audio_setup, R.id.speed_dial, R.id.assistance_button,
            R.id.emergency_number, R.id.ice, R.id.white_list, R.id.safety_timer, R.id.auto_answer, R.id.gps_request};
    public static final int[] SETTINGS_622 = new int[]{R.id.language, R.id.text_size, R.id.audio_setup, R.id.speed_dial, R.id.assistance_button};
    public static final int[] SETTINGS_624 = new int[]{R.id.language, R.id.text_size, R.id.audio_setup, R.id.speed_dial, R.id.assistance_button};
    public static final int[] SETTINGS_625 = new int[]{R.id.language, R.id.text_size, R.id.audio_setup, R.id.speed_dial, R.id.assistance_button};
    public static final int[] SETTINGS_628 = new int[]{R.id.language, R.id.text_size, R.id.audio_setup, R.id.speed_dial};
    public static final int[] SETTINGS_632 = new int[]{R.id.language, R.id.text_size, R.id.audio_setup, R.id.speed_dial, R.id.assistance_button};
    public static final int[] SETTINGS_650 = new int[]{R.id.language, R.id.text_size, R.id.audio_setup, R.id.assistance_button};
    public static final int[] SETTINGS_6530 = new int[]{R.id.language, R.id.text_size, R.id.audio_setup, R.id.assistance_button};
    public static final int[] SETTINGS_6525 = new int[]{R.id.language, R.id.text_size, R.id.audio_setup, R.id.assistance_button};
    public static final int[] SETTINGS_6520 = new int[]{R.id.language, R.id.text_size, R.id.audio_setup, R.id.speed_dial, R.id.assistance_button};
    public static final int[] SETTINGS_5516 = new int[]{R.id.language, R.id.text_size, R.id.audio_setup, R.id.assistance_button};

    /**
     * Returns one of the shared arrays above rather than a copy, so a caller that writes into it
     * changes the list for every later call. Example: "xx624yy" fails is530 through is622, matches
     * is624 and gets SETTINGS_624, while "" matches nothing and gets SETTINGS_650.
     */
    public static int[] getSupportedSettings(String deviceSection) {
        return is530(deviceSection) ? SETTINGS_530 :
                is580(deviceSection) ? SETTINGS_580 :
                        is622(deviceSection) ? SETTINGS_622 :
                                is624(deviceSection) ? SETTINGS_624 :
                                        is625(deviceSection) ? SETTINGS_625 :
                                                is628(deviceSection) ? SETTINGS_628 :
                                                        is632(deviceSection) ? SETTINGS_632 :
                                                                is650(deviceSection) ? SETTINGS_650 :
                                                                        is6530(deviceSection) ? SETTINGS_6530 :
                                                                                is6525(deviceSection) ? SETTINGS_6525 :
                                                                                        is6520(deviceSection) ? SETTINGS_6520 :
                                                                                                is5516(deviceSection) ? SETTINGS_5516 :
                                                                                                        SETTINGS_650;
    }

    /**
     * Builds a new array on each call. 622, 624, 625, 650 and 628 get all four levels; every other
     * section, empty included, gets three with VOLUME_MEDIUM left out, i.e. {0, 2, 3}.
     */
    public static Integer[] getSupportedVolumes(String deviceSection) {
        return (is622(deviceSection) || is624(deviceSection)
        || is625(deviceSection) || is650(deviceSection) || is628(deviceSection))
                ? new Integer[]{VOLUME_NORMAL, VOLUME_MEDIUM, VOLUME_HIGH, VOLUME_HAC}
                : new Integer[]{VOLUME_NORMAL, VOLUME_HIGH, VOLUME_HAC};
    }

    /**
     * Checks if the senior is using a feature phone or not
     *
     * @param deviceSection the identifier of the device
     * @return true if the senior is using a feature phone, false otherwise
     */
    public static boolean isFeaturePhone(String deviceSection) {
        // Any non-empty value counts, even one that matches no model code below.
        return !TextUtils.isEmpty(deviceSection);
    }

    /**
     * Every isXXX returns false for null or empty input before contains runs, so none of them
     * throws on null.
     */
    public static boolean is530(String deviceSection) {
        return !TextUtils.isEmpty(deviceSection) && deviceSection.contains(FP_530);
    }

    public static boolean is580(String deviceSection) {
        return !TextUtils.isEmpty(deviceSection) && deviceSection.contains(FP_580);
    }

    public static boolean is622(String deviceSection) {
        return !TextUtils.isEmpty(deviceSection) && deviceSection.contains(FP_622);
    }

    public static boolean is624(String deviceSection) {
        return !TextUtils.isEmpty(deviceSection) && deviceSection.contains(FP_624);
    }

    public static boolean is625(String deviceSection) {
        return !TextUtils.isEmpty(deviceSection) && deviceSection.contains(FP_625);
    }

    public static boolean is632(String deviceSection) {
        return !TextUtils.isEmpty(deviceSection) && deviceSection.contains(FP_632);
    }

    public static boolean is650(String deviceSection) {
        return !TextUtils.isEmpty(deviceSection) && deviceSection.contains(FP_650);
    }

    public static boolean is6530(String deviceSection) {
        return !TextUtils.isEmpty(deviceSection) && deviceSection.contains(FP_6530);
    }

    public static boolean is6525(String deviceSection) {
        return !TextUtils.isEmpty(deviceSection) && deviceSection.contains(FP_6525);
    }

    public static boolean is6520(String deviceSection) {
        return !TextUtils.isEmpty(deviceSection) && deviceSection.contains(FP_6520);
    }

    public static boolean is5516(String deviceSection) {
        // Both 5516 and 5517 sections map to the same model.
        return !TextUtils.isEmpty(deviceSection) && (deviceSection.contains(FP_5516) || deviceSection.contains(FP_5517));
    }

    public static boolean is628(String deviceSection) {
        return !TextUtils.isEmpty(deviceSection) && deviceSection.contains(FP_628);
    }


    /**
     * Picks one slash-separated list of language_COUNTRY pairs by model. The 6530, 6525, 6520 and
     * 5516 lists are separate but identical literals, so editing one model's languages leaves the
     * others unchanged.
     */
    public static List<Locale> findLanguages(String deviceSection) {
        String languages = "";

        if (is580(deviceSection)) {
            languages = "en_GB/cs_CZ/da_DK/de_DE/es_ES/fr_FR/it_IT/is_IS/nl_NL/hu_HU/no_NO/pl_PL/pt_PT/ro_RO/fi_FI/sv_SE";
        } else if (is625(deviceSection)) {
            // The 625 list is the shortest, with five pairs.
            languages = "en_GB/fr_FR/ru_RU/ar_QA/iw_IL";
        } else if (is632(deviceSection) || is622(deviceSection) || is624(deviceSection) || is650(deviceSection) || is628(deviceSection)) {
            // Shared by 632, 622, 624, 650 and 628: the 16 pairs of the 580 list plus el_GR.
            // Because 625 is tested first, a section containing both 625 and 632 gets the
            // five-pair list.
            languages = "en_GB/cs_CZ/da_DK/de_DE/es_ES/fr_FR/it_IT/is_IS/nl_NL/hu_HU/no_NO/pl_PL/pt_PT/ro_RO/fi_FI/sv_SE/el_GR";
        } else if (is530(deviceSection)) {
            languages = "en_GB/cs_CZ/da_DK/de_DE/es_ES/fr_FR/it_IT/is_IS/nl_NL/hu_HU/no_NO/pl_PL/pt_PT/ro_RO/fi_FI/sv_SE/el_GR/et_EE/lv_LV/lt_LT/ru_RU";
        } else if (is6530(deviceSection)) {
            languages = "fr_FR/en_GB/sv_SE/de_DE/es_ES/da_DK/fi_FI/nb_NO/nl_NL/it_IT/iw_IL/ru_RU/ar_QA/cs_CZ/el_GR/hu_HU/is_IS/pl_PL/pt_PT/ro_RO/sl_SI";
        } else if (is6525(deviceSection)) {
            languages = "fr_FR/en_GB/sv_SE/de_DE/es_ES/da_DK/fi_FI/nb_NO/nl_NL/it_IT/iw_IL/ru_RU/ar_QA/cs_CZ/el_GR/hu_HU/is_IS/pl_PL/pt_PT/ro_RO/sl_SI";
        } else if (is6520(deviceSection)) {
            languages = "fr_FR/en_GB/sv_SE/de_DE/es_ES/da_DK/fi_FI/nb_NO/nl_NL/it_IT/iw_IL/ru_RU/ar_QA/cs_CZ/el_GR/hu_HU/is_IS/pl_PL/pt_PT/ro_RO/sl_SI";
        } else if (is5516(deviceSection)) {
            languages = "fr_FR/en_GB/sv_SE/de_DE/es_ES/da_DK/fi_FI/nb_NO/nl_NL/it_IT/iw_IL/ru_RU/ar_QA/cs_CZ/el_GR/hu_HU/is_IS/pl_PL/pt_PT/ro_RO/sl_SI";
        }

        List<Locale> locales = new ArrayList<Locale>();
        // Each entry needs exactly one underscore: "en_GB" gives new Locale("en", "GB"). A model
        // without languages gives an empty list.
        String[] lang = languages.isEmpty() ? new String[0] : languages.split("/");
        for (String s : lang) {
            String[] locale = s.split("_");
            locales.add(new Locale(locale[0], locale[1]));
        }

        // Sorts by each language's name as shown in the device's default locale at call time. With
        // an English default, "fr_FR" (French) comes before "de_DE" (German) even though the 580
        // list has de_DE first.
        Collections.sort(locales, new LocaleComparator(Locale.getDefault()));
        return locales;
    }

    /**
     * The prefix checks run first, so a section starting with "824" or "825" gets that name even
     * if it also contains another model code. "825" and "DSB0010_EU_RET" share one name, and null,
     * empty, "FUTURE" and unmatched sections all get the same default name.
     */
    public static String getStringModel(String deviceSection) {
        String strModel;
        if (TextUtils.isEmpty(deviceSection)) {
            strModel = "Doro Liberto 820";
        } else if (deviceSection.startsWith("FUTURE")) {
            strModel = "Doro Liberto 820";
        } else if (deviceSection.startsWith("HOPE")) {
            strModel = "Doro Liberto 820 Mini";
        } else if (deviceSection.startsWith("DSB0010_EU_ORF")) {
            strModel = "Doro Liberto 822";
        } else if (deviceSection.startsWith("824")) {
            strModel = "Doro Liberto 824";
        } else if (deviceSection.startsWith("825")) {
            strModel = "Doro Liberto 825";
        } else if (deviceSection.startsWith("DSB0010_EU_RET")) {
            strModel = "Doro Liberto 825";
        } else if (is530(deviceSection)) {
            strModel = "Doro PhoneEasy 530X";
        } else if (is580(deviceSection)) {
            strModel = "Doro Secure 580";
        } else if (is622(deviceSection)) {
            strModel = "Doro PhoneEasy 622";
        } else if (is624(deviceSection)) {
            strModel = "Doro PhoneEasy 624";
        } else if (is625(deviceSection)) {
            strModel = "Doro PhoneEasy 625";
        } else if (is628(deviceSection)) {
            strModel = "Doro Secure 628";
        } else if (is632(deviceSection)) {
            strModel = "Doro PhoneEasy 632";
        } else if (is650(deviceSection)) {
            strModel = "Doro Liberto 650";
        } else if (is6530(deviceSection)) {
            strModel = "Doro 6530";
        } else if (is6525(deviceSection)) {
            strModel = "Doro 6525";
        } else if (is6520(deviceSection)) {
            strModel = "Doro 6520";
        } else if (is5516(deviceSection)) {
            strModel = "Doro 5516/5517";
        } else {
            strModel = "Doro Liberto 820";
        }
        return strModel;
    }

    /**
     * Returns a new two-element array with the sharp drawable first and the blurred one second.
     * 622, 625 and 628 share one pair, 6530, 6525 and 6520 share another, and empty and unmatched
     * sections share the default pair.
     */
    public static int[] getModelBG(String deviceSection) {
        int[] res;
        if (TextUtils.isEmpty(deviceSection)) {
            res = new int[]{R.drawable.bg_device_image, R.drawable.bg_device_image_blured};

        } else if (is530(deviceSection)) {
            res = new int[]{R.drawable.bg_530x, R.drawable.bg_530x_blured};

        } else if (is580(deviceSection)) {
            res = new int[]{R.drawable.bg_580, R.drawable.bg_580_blured};

        } else if (is622(deviceSection) || is628(deviceSection)) {
            res = new int[]{R.drawable.bg_622_625, R.drawable.bg_622_625_blured};

        } else if (is624(deviceSection)) {
            res = new int[]{R.drawable.bg_624, R.drawable.bg_624_blured};

        } else if (is625(deviceSection)) {
            res = new int[]{R.drawable.bg_622_625, R.drawable.bg_622_625_blured};

        } else if (is632(deviceSection)) {
            res = new int[]{R.drawable.bg_632, R.drawable.bg_632_blured};

        } else if (is650(deviceSection)) {
            res = new int[]{R.drawable.bg_650, R.drawable.bg_650_blured};
        }
        else if (is6530(deviceSection)) {
            res = new int[]{R.drawable.bg_6530, R.drawable.bg_6530_blured};
        }
        else if (is6525(deviceSection)) {
            res = new int[]{R.drawable.bg_6530, R.drawable.bg_6530_blured};
        }
        else if (is6520(deviceSection)) {
            res = new int[]{R.drawable.bg_6530, R.drawable.bg_6530_blured};
        }
        else if (is5516(deviceSection)) {
            res = new int[]{R.drawable.bg_5516, R.drawable.bg_5516_blurred};

        } else {
            res = new int[]{R.drawable.bg_device_image, R.drawable.bg_device_image_blured};
        }

        return res;
    }

    /**
     * Orders locales by their language name rendered in the given locale, using String.compareTo,
     * so the order is case-sensitive and by UTF-16 code unit. Locales with the same language but
     * different countries compare equal and, since Collections.sort is stable, keep their input
     * order.
     */
    public static class LocaleComparator implements Comparator<Locale> {
        /**
         * Locale in which language names are rendered; the constructor sets it.
         */
        Locale locale;

        public LocaleComparator(Locale locale) {
            this.locale = locale;
        }

        @Override
        public int compare(Locale lhs, Locale rhs) {
            String lhsDisplayLanguage = lhs.getDisplayLanguage(locale);
            String rhsDisplayLanguage = rhs.getDisplayLanguage(locale);
            return lhsDisplayLanguage.compareTo(rhsDisplayLanguage);
        }
    }

}
