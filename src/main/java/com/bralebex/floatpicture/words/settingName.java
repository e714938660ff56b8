/*
 * Holds shared constants: string keys naming settings, and small integer codes for the choices
 * some of those settings take.
 */
package com.bralebex.floatpicture.words;

public interface settingName
{
	String
		SETTING_MODE="mode",
		SETTING_PLAYMODE="playmode",
		SETTING_UPDATE="updateloop",
		SETTING_ALPHALONG="trl",
		SETTING_SIZEMODE="sizemode",
		SETTING_W="w",
		SETTING_L="l",
		SETTING_ALPHA="tr",
		SETTING_CLOSEBTN_STYLE="closebtnstyle",
		SETTING_ALIGN="align";
	/**
	 * Codes restart at zero in each prefix group, so codes from different groups share values.
	 */
	int
		MODE_PIC=0,
		MODE_ALB=1,
		ALIGN_BEGIN=0,
		ALIGN_END=1,
		PLAYMODE_SEQUENCE=0,
		PLAYMODE_RAN=1,
		PLAYMODE_RAN_NOD=2,
		SIZELIMIT_W=0,
		SIZELIMIT_H=1,
		SIZELIMIT_WH=2;
}
