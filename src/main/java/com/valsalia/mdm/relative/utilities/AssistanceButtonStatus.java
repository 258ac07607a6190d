/*
 * Integer codes for the assistance button's off and on states.
 */
package com.valsalia.mdm.relative.utilities;

public class AssistanceButtonStatus {
    public static final int OFF = 0x00;
    public static final int ON_3 = 0x02;
    public static final int ON_NORMAL = 0x01;
}
