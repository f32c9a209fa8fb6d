/*
 * Settings screen with no members of its own; it inherits all behaviour from LibSettingActivity.
 */
package hit.sms.popup;

import lib.sms.LibSettingActivity;

public class SettingActivity extends LibSettingActivity{

}
