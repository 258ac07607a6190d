package com.valsalia.mdm.relative.utilities;

public final class PhoneNumbers {

    private PhoneNumbers() {
    }

    /**
     * A number as picked from the contacts, reduced to the dialable characters stored in the
     * settings: digits, * and #, with a leading + kept. "+33 (0)6 12-34.56" gives "+3306123456".
     */
    public static String clean(String number) {
        String digits = number.replaceAll("[^0-9*#]", "");
        return number.trim().startsWith("+") ? "+" + digits : digits;
    }
}
