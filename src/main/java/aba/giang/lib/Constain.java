/*
 * Shared constants: the platform SMS_DELIVER, SMS_RECEIVED and PHONE_STATE broadcast action
 * strings, plus the integer DISTANCE_TIME.
 */
package aba.giang.lib;

public class Constain {
	public static final String SMS_RECEIVED_ACTION_4_4 = "android.provider.Telephony.SMS_DELIVER";
	public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	public static final int DISTANCE_TIME = 10;
	public static final String CALL_RECEIVED_ACTION = "android.intent.action.PHONE_STATE";
}
