package com.b.a.phoneparams;

/**
 * The table the seeders fill: one row of audio-jack settings per phone model. A caller runs
 * CREATE_SQL, then the seeders.
 */
public class PhoneParameterTable {

	public static final String CREATE_SQL = "CREATE TABLE IF NOT EXISTS TB_PHONE_PARAMETER ("
			+ "modelnumber TEXT, OSname TEXT, headlength INTEGER, isSoundeffect INTEGER, inSampleF INTEGER,"
			+ " outSampleF INTEGER, sendspeed INTEGER, pausestype INTEGER, lastreading INTEGER,"
			+ " oldInSampleF INTEGER, oldOutSampleF INTEGER, oldSendspeed INTEGER, streamVolume INTEGER,"
			+ " decodeprm INTEGER, playtime INTEGER, streamVolumeflags INTEGER)";
}
